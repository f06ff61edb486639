package com.branerix.local.ly.pt.TaxAuthority.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.ws.Endpoint;
import javax.xml.ws.handler.Handler;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the AT's invoice and transport document services, not the
 * AT's: serves both over HTTPS on localhost, requires a client certificate
 * and checks the WS-Security header of each request.
 * <p>
 * Start: java -cp "target/classes:target/test-classes:target/lib/*"
 * com.branerix.local.ly.pt.TaxAuthority.stubs.ATStandIn stubs/stand-in.properties
 * </p>
 */
public class ATStandIn {

	private final HttpsServer server;

	private ATStandIn(HttpsServer server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/stand-in.properties")) {
			settings.load(in);
		}
		ATStandIn standIn = start(settings);
		System.out.println("AT stand-in serving https://localhost:" + standIn.getPort()
				+ "/faturas and /documentosTransporte");
	}

	/**
	 * Starts the stand-in with its settings: Port (0 for a free one), SoapUser,
	 * SoapPassword, KeyStorePath, KeyStorePassword, TrustStorePath,
	 * TrustStorePassword.
	 */
	public static ATStandIn start(Properties settings) throws Exception {
		KeyStore keyStore = load(settings.getProperty("KeyStorePath"), "PKCS12", settings.getProperty("KeyStorePassword"));
		char[] keyPassword = settings.getProperty("KeyStorePassword").toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, keyPassword);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load(settings.getProperty("TrustStorePath"), "JKS", settings.getProperty("TrustStorePassword")));
		final SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		// Binds to localhost only, unlike the AT's public endpoints, so the service's settings
		// must point at localhost and this port. Port 0 takes a free port, which getPort reads
		// back.
		HttpsServer server = HttpsServer.create(
				new InetSocketAddress("localhost", Integer.parseInt(settings.getProperty("Port", "0"))), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters sslParameters = sslContext.getDefaultSSLParameters();
				sslParameters.setNeedClientAuth(true);
				params.setSSLParameters(sslParameters);
			}
		});
		// The key of the key store's first alias decrypts each request's Nonce, so that alias must
		// hold the server's key pair.
		PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), keyPassword);
		SecurityHandler securityHandler = new SecurityHandler(privateKey,
				settings.getProperty("SoapUser"), settings.getProperty("SoapPassword"));
		publish(server, "/faturas", new FaturasStandIn(), securityHandler);
		publish(server, "/documentosTransporte", new DocumentosTransporteStandIn(), securityHandler);
		server.start();
		return new ATStandIn(server);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@SuppressWarnings("rawtypes")
	private static void publish(HttpsServer server, String path, Object implementor, SecurityHandler securityHandler) {
		Endpoint endpoint = Endpoint.create(implementor);
		List<Handler> chain = Collections.<Handler> singletonList(securityHandler);
		endpoint.getBinding().setHandlerChain(chain);
		endpoint.publish(server.createContext(path));
	}

	private static KeyStore load(String path, String type, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, password.toCharArray());
		}
		return keyStore;
	}
}
