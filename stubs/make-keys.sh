#!/usr/bin/env bash
# Keys for the stand-in for the AT's services (stubs/) and for the reporting client, made with keytool
# into keys/ (git-ignored); a complete keys/ is left as it is. Every store's password is "changeit".
#   at-server.p12  the stand-in's key pair, certificate for localhost (its TLS identity; decrypts the Nonce)
#   at-server.cer  that certificate: WebSecurity's SSLCertificatePath (encrypts the Nonce)
#   truststore.jks that certificate: WebSecurity's TrustStorePath
#   client.p12     the client's key pair: WebSecurity's TestPfxKeyStorePath and LivePfxKeyStorePath
#   at-trust.jks   the client's certificate, trusted by the stand-in
set -e
cd "$(dirname "$0")/.."
[ -f keys/at-trust.jks ] && exit 0
rm -rf keys && mkdir keys && cd keys
pass=changeit
keytool -genkeypair -alias at -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost \
  -storetype PKCS12 -keystore at-server.p12 -storepass $pass
keytool -exportcert -rfc -alias at -keystore at-server.p12 -storepass $pass -file at-server.cer
keytool -importcert -noprompt -alias at -file at-server.cer -storetype JKS -keystore truststore.jks -storepass $pass
keytool -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Reporting client" \
  -storetype PKCS12 -keystore client.p12 -storepass $pass
keytool -exportcert -rfc -alias client -keystore client.p12 -storepass $pass -file client.cer
keytool -importcert -noprompt -alias client -file client.cer -storetype JKS -keystore at-trust.jks -storepass $pass
