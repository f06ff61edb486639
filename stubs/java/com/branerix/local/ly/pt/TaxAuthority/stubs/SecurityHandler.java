package com.branerix.local.ly.pt.TaxAuthority.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;
import javax.xml.ws.soap.SOAPFaultException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the AT's services, not the AT's: checks the wss:Security
 * UsernameToken of each request and refuses a failed one with a SOAP fault
 * whose fault string carries "Codigo: N": 50 no header, 11 a Nonce it cannot
 * decrypt into a key, 99 a wrong user, password or digest.
 */
public class SecurityHandler implements SOAPHandler<SOAPMessageContext> {

	private static final String WSS_NS = "http://schemas.xmlsoap.org/ws/2002/12/secext";

	private final PrivateKey privateKey;
	private final String user;
	private final String password;

	public SecurityHandler(PrivateKey privateKey, String user, String password) {
		this.privateKey = privateKey;
		this.user = user;
		this.password = password;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext smc) {
		if ((Boolean) smc.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)) {
			return true;
		}
		int code;
		try {
			code = check(smc.getMessage().getSOAPHeader());
		} catch (SOAPException e) {
			code = 50;
		}
		if (code != 0) {
			try {
				throw new SOAPFaultException(SOAPFactory.newInstance().createFault(
						"Autenticacao recusada | Codigo: " + code + " | " + (code == 50 ? "Sem cabecalho de seguranca"
								: code == 11 ? "Chave simetrica invalida" : "Utilizador ou senha invalidos"),
						new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Client")));
			} catch (SOAPException e) {
				throw new IllegalStateException(e);
			}
		}
		return true;
	}

	/**
	 * @return 0 when the header's user, password and digest are right, else
	 *         the refusal's code
	 */
	private int check(SOAPHeader header) {
		Element token = header == null ? null : child(header, "UsernameToken");
		if (token == null) {
			return 50;
		}
		Cipher aes;
		byte[] key;
		try {
			Cipher rsa = Cipher.getInstance("RSA");
			rsa.init(Cipher.DECRYPT_MODE, privateKey);
			key = rsa.doFinal(decode(child(token, "Nonce").getTextContent()));
			aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		} catch (Exception e) {
			return 11;
		}
		// Any missing element, or a password or digest that fails to decrypt, gives 99, the same
		// code as a wrong password, so these faults cannot tell those cases apart.
		try {
			Element passwordElement = child(token, "Password");
			String sentPassword = new String(aes.doFinal(decode(passwordElement.getTextContent())), StandardCharsets.UTF_8);
			byte[] digest = aes.doFinal(decode(passwordElement.getAttribute("Digest")));
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(key);
			sha1.update(child(token, "Created").getTextContent().getBytes(StandardCharsets.UTF_8));
			sha1.update(password.getBytes(StandardCharsets.UTF_8));
			boolean valid = user.equals(child(token, "Username").getTextContent().trim())
					&& password.equals(sentPassword) && MessageDigest.isEqual(sha1.digest(), digest);
			return valid ? 0 : 99;
		} catch (Exception e) {
			return 99;
		}
	}

	private static Element child(Element parent, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS(WSS_NS, localName);
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	private static byte[] decode(String base64) {
		return Base64.getMimeDecoder().decode(base64.trim());
	}

	@Override
	public boolean handleFault(SOAPMessageContext smc) {
		return true;
	}

	@Override
	public void close(MessageContext mc) {
	}

	@Override
	public Set<QName> getHeaders() {
		return null;
	}
}
