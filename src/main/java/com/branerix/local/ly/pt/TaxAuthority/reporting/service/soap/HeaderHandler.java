/*
 * Adds a WS-Security UsernameToken header to each outgoing SOAP message as a JAX-WS handler, and
 * leaves inbound messages and faults unchanged. For each outbound message, handleMessage draws a
 * fresh symmetric key and one UTC timestamp and builds four elements from them. These are the
 * password encrypted with the key, a SHA-1 digest of key, timestamp and password also encrypted
 * with the key, the key encrypted with a public key as the nonce, and the timestamp in clear. The
 * password is read from the reporting properties once at construction, while the user name is read
 * again for every message. A static SOAPFactory, replaced by getSoapFactory at the start of each
 * outbound message, is used by every element-building method, so it must be set before any of them
 * run.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingProperties;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Class used for the manipulation of the soap header for Web Service Interaction.
 * <pre>
 * {@code
 * <wss:Security xmlns:wss="http://schemas.xmlsoap.org/ws/2002/12/secext">
 *     <wss:UsernameToken>
 *         <wss:Username>...</wss:Username>
 *         <wss:Password Digest="JiVYjeUAkmIMdO69ynrFz9UZnSf=">6P0hh5BM3MExBbTxrrdUIA==</wss:Password>
 *         <wss:Nonce>sNGF9jPINUwKkmEUPMNCJ8Jt13OmlWXDJZ0rjR/TF4tYO5wj8RfH0UOvLUylE8lt8OCzOcW6ycDx6ebxrjHaphO7CKZcBUMMUlX2dOu05DenS34J5bWGI60V1VI09hCPYv95mWkT4Coioivy30UqTUMGiKwHpfHZeBo/rgj3par4y+y1kfFTnklLJuT7DLVzn531FK+Vt/e2iZs1GAVjVh7By38yC2WHD0EPYbMNvdUirvX6ePnQL05cDntsawN2cg7UCxALR/sLz1S8qUv/0BR6avB7gC5i9PcjHZnXGOwAr+8/u0Y0CVuTMf8mhdiviZal6RkntXeNZsrXamB3VQ==</wss:Nonce>
 *         <wss:Created>2001-12-17T09:42:00Z</wss:Created>
 *     </wss:UsernameToken>
 * </wss:Security>
 * }
 * </pre>
 *
 */
public class HeaderHandler implements SOAPHandler<SOAPMessageContext>{
	private static Logger log = Logger.getLogger(HeaderHandler.class);
	private ReportingProperties props;
	/**
	 * Every element made by createSOAPElement gets this namespace and prefix, which produces names
	 * such as wss:Security and wss:Nonce.
	 */
	private static final String AUTH_NS = "http://schemas.xmlsoap.org/ws/2002/12/secext";
	private static final String AUTH_PREFIX = "wss";
	/**
	 * Clear password, fixed at construction; both getEncodedPassword and buildPasswordDigest use
	 * it.
	 */
	private String password;
	/**
	 * Static, so all instances and threads share it, and each outbound message replaces it.
	 */
	private static SOAPFactory soapFactory;

	/**
	 * Class Constructor. Gets the reporting properties and reads the SOAP password from them.
	 * @throws ReportingException
	 */
	public HeaderHandler() throws ReportingException {
		log.info(">>> Constructor");
		try {
			props = ReportingProperties.getInstance();
		}
		catch (ReportingException e){
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_GET_REPORTING_PROPERTIES.getText(e.getLocalizedMessage());
			log.error(errorText);
			// The original exception is passed as the cause here, unlike the element builders
			// below, which only log theirs.
			throw new ReportingException(errorText,e);
		}
		// Read once, so this instance does not see later changes to the properties.
		password = props.getSoapPassword();
		log.info("<<< Constructor");
	}

	/**
	 * Used to handle possible exceptions of the SOAPMessage while sent or while received.
	 * @param smc Message that containts information for interception or manipulation.
	 */
	@Override
	public boolean handleFault(SOAPMessageContext smc) {
		// Returning true lets fault processing go on to the other handlers with the fault
		// unchanged.
		return true;
	}

	/**
	 * Close the resources for the handled Messages.
	 * @param mc Message that containsthe references to be closed.
	 */
	@Override
	public void close(MessageContext mc) {

	}

	/**
	 * Handles the security elements encapsulated in the header.
	 * Context smc is the middle ware context that allows manipulating (insertion / removal) of elements in the soap header.
	 * The handler executes the procces of insertion of the authorization element in the soap header.
	 */
	public boolean handleMessage(SOAPMessageContext smc) {
		log.info(">>> handleMessage");
		// True for requests being sent; inbound messages skip header insertion and just return
		// true.
		boolean outbound = (Boolean) smc.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
		log.debug("direction:" + outbound);
		
		// insert header of the security handler
		if (outbound){
			try {
				// A new key for each message; it encrypts both the password and the digest, and is
				// itself sent, encrypted, as the nonce.
				byte[] symmetricKey = generateAESKey();
			
				// One timestamp feeds both the digest input and the Created element, so the two
				// always carry the same string.
				String clearTimestamp = getTimestamp();

				SOAPEnvelope envelope = smc.getMessage().getSOAPPart().getEnvelope();

				// Must run before any createSOAPElement call, because those calls read the static
				// factory this sets.
				getSoapFactory();

				SOAPElement securityElement = createSOAPElement("Security");

				SOAPElement userNameTokenElement = createSOAPElement("UsernameToken");
				SOAPElement userNameElement = getUserNameElement();
				SOAPElement passwordElement = getPasswordElement(symmetricKey, clearTimestamp);
				SOAPElement nonceElement = getNonceElement(symmetricKey);
				SOAPElement createdElement = getCreatedElement(clearTimestamp);

				// Append order fixes the XML order: Username, Password, Nonce, Created.
				userNameTokenElement.addChildElement(userNameElement);
				userNameTokenElement.addChildElement(passwordElement);
				userNameTokenElement.addChildElement(nonceElement);
				userNameTokenElement.addChildElement(createdElement);
				
				//<wss:Security xmlns:wss="http://schemas.xmlsoap.org/ws/2002/12/secext">
				//     <wss:UsernameToken>
				securityElement.addChildElement(userNameTokenElement);
				
				SOAPHeader sh = envelope.getHeader();
				// Some envelopes come without a header, so one is created here before the Security
				// element is attached.
				if (sh == null)
					sh = envelope.addHeader();
				sh.addChildElement(securityElement);		        
				
			} catch (Exception ex){
				// On any failure the message is still sent, without a Security element, because
				// the method returns true either way.
				log.error("Could not intercept and add WS Security Header", ex);
			}
		}
		
		// finally return
		log.info("<<< handleMessage");
		return true;
	}


	public Set<QName> getHeaders() {
		// Null declares no header QNames that this handler processes.
		return null;
	}

	private static byte[] generateAESKey() throws ReportingException{
		// The key length is whatever WSAuthenticationCypherUtil produces; this class copes with
		// any length.
		return WSAuthenticationCypherUtil.generateRequestKey();
	}

	/**
	 * A single S prints milliseconds without padding, so 5 ms gives ".5Z" and 120 ms gives
	 * ".120Z", making the string 22 to 24 characters long.
	 */
	private final static SimpleDateFormat TIMESTAMP_FORMATER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
	
	static {
		// Formatting in UTC makes the literal Z suffix correct whatever the JVM's default zone is.
		TIMESTAMP_FORMATER.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Return the ISO 8601 representation of the UTC date+time.
	 * 
	 * @return
	 * @throws ParseException
	 */
	private static synchronized String getTimestamp() throws ParseException{
		// Synchronized on the class because the shared SimpleDateFormat holds mutable state and is
		// not safe for concurrent use.
		log.info(">>> getTimestamp");

		//Set Z unit time
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		String timeStamp = TIMESTAMP_FORMATER.format(c.getTime());
		
		log.info("<<< getTimestamp:" + timeStamp);
		return timeStamp;
	}

	/**
	 * A SOAPException from creating the factory becomes a ReportingException; the original is
	 * logged but not chained.
	 */
	private static void getSoapFactory() throws ReportingException {
		log.info(">>> getSoapFactory");
		if (null != soapFactory)
			log.info("<<< getSoapFactory: reusing existing factory");
		try {
			soapFactory = SOAPFactory.newInstance();
		} catch (SOAPException soapEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_SOAP_EXCEPTION.getText(soapEx.getLocalizedMessage());
			log.error(errorText, soapEx);
			throw new ReportingException(errorText);
		}
		log.info("<<< getSoapFactory");
	}

	private SOAPElement getUserNameElement() throws ReportingException {
		log.info(">>> getUserNameElement");
		//	 <wss:Username>...</wss:Username>
		SOAPElement userNameElement;
		// Read on each call, unlike the password, which is fixed at construction.
		String userName = props.getSoapUser();
		log.debug("Username:" + userName);

		try {
			userNameElement = createSOAPElement("Username");
			userNameElement.addTextNode(userName);
		} catch (SOAPException soapEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_SOAP_EXCEPTION.getText(soapEx.getLocalizedMessage());
			log.error(errorText, soapEx);
			throw new ReportingException(errorText);
		}
		log.info("<<< getUserNameElement");
		return userNameElement;
	}


	private SOAPElement getPasswordElement(byte[] symmetricKey, String clearTimestamp) throws ReportingException {
		log.info(">>> getPasswordElement");
		SOAPElement passwordElement = null;
		
		//<wss:Password Digest="JiVYjeUAkmIMdO69ynrFz9UZnSf="> 6P0hh5BM3MExBbTxrrdUIA==</wss:Password
		String encodedPassword = getEncodedPassword(symmetricKey, clearTimestamp);
		// Both calls use the key and timestamp passed in from handleMessage; the encrypted
		// password becomes the element text and the encrypted digest becomes the Digest attribute.
		String encodedDigest = getPasswordDigest(symmetricKey, clearTimestamp);
		
		try {
			passwordElement = createSOAPElement("Password");
			log.debug("Add password:" + encodedPassword);
			
			passwordElement.addTextNode(encodedPassword); // 6P0hh5BM3...
			
			log.debug("Add digest:" + encodedDigest);
			// createName with only a local name gives an unqualified Digest attribute, not a
			// wss-prefixed one.
			passwordElement.addAttribute(soapFactory.createName("Digest"),encodedDigest); // Digest=wdhoAEsNHMqZJWuVemboC152uwo=
		} catch (SOAPException soapEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_SOAP_EXCEPTION.getText(soapEx.getLocalizedMessage());
			log.error(errorText, soapEx);
			throw new ReportingException(errorText);
		}
		log.info("<<< getPasswordElement");
		return passwordElement;
	}

	/**
	 * returns an encoded buffer of the encrypted password
	 * @param symetricKey
	 * @return
	 * @throws ReportingException 
	 */
	private String getEncodedPassword(byte[] symetricKey,  String clearTimestamp) throws ReportingException {
		log.info(">>> getEncodedPassword");
		// The password is encrypted with the per-message key, so the same password yields
		// different text on every message.
		byte[] encryptedPassword = WSAuthenticationCypherUtil.cypherCredential(symetricKey,password);
		log.debug("Encrypted Password:" + encryptedPassword);

		String b64EncryptedPassword = Base64.encodeBase64String(encryptedPassword);
		log.debug("Base64 Encrypted Password:" + b64EncryptedPassword);
		log.info("<<< getEncodedPassword");
		return b64EncryptedPassword;
	}

	/**
	 * 
	 * @param symetricKey
	 * @param clearTimestamp
	 * @return
	 * @throws ReportingException
	 */
	private String getPasswordDigest(byte[] symetricKey, String clearTimestamp) throws ReportingException {
		log.info(">>> getPasswordDigest");
		// The digest is taken over the clear password and only then encrypted with the same key.
		byte[] computedDigest = buildPasswordDigest(symetricKey, clearTimestamp, password);
		log.debug("Computed Digest:" + computedDigest);
		byte[] encryptedDigest = WSAuthenticationCypherUtil.cypherCredentialBuffer(symetricKey, computedDigest);
		String b64EncryptedDigest = Base64.encodeBase64String(encryptedDigest);
		log.debug("Base64 Encrypted Digest:" + b64EncryptedDigest);
		log.info("<<< getPasswordDigest");
		return b64EncryptedDigest;
	}

	private byte[] buildPasswordDigest(byte[] simetricKey, String timestamp, String password) throws ReportingException {
		log.info(">>> buildPasswordDigest");
		//Compute HashedBuffer 
		byte[] bytesNonce = simetricKey;
		byte[] bytesCreated;
		byte[] bytesPassword;
		try {
			bytesCreated = timestamp.getBytes("UTF-8");
			bytesPassword = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException unsuppEncodEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_UNSUPPORTED_ENCODING_EXCEPTION.getText(unsuppEncodEx.getLocalizedMessage());
			log.error(errorText, unsuppEncodEx);
			throw new ReportingException(errorText);
		}
		// For example, a 16-byte key, a 23-character timestamp and an 8-character ASCII password
		// give a 47-byte buffer, with the timestamp at offset 16 and the password at offset 39.
		byte[] digestInput = new byte[bytesNonce.length + bytesCreated.length + bytesPassword.length];

		// The order is key bytes, then timestamp, then password; any change to this order changes
		// the digest.
		System.arraycopy(bytesNonce, 0, digestInput, 0, bytesNonce.length);
		System.arraycopy(bytesCreated, 0, digestInput, bytesNonce.length, bytesCreated.length);
		System.arraycopy(bytesPassword, 0, digestInput, bytesNonce.length + bytesCreated.length, bytesPassword.length);

		MessageDigest md;
		try {
			// SHA-1 produces a 20-byte digest whatever the input length.
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException noSuchAlgEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_NO_SUCH_ALGORITHM_EXCEPTION.getText(noSuchAlgEx.getLocalizedMessage());
			log.error(errorText, noSuchAlgEx);
			throw new ReportingException(errorText);
		}
		log.info("<<< buildPasswordDigest");
		// The raw digest is returned; getPasswordDigest encrypts it and encodes it in Base64.
		return md.digest(digestInput);
	}

	private SOAPElement getNonceElement(byte[] symmetricKey) throws ReportingException {
		log.info(">>> getNonceElement");
		SOAPElement nonceElement = null;
		
		String encodedNonce = getEncodedNonce(symmetricKey);

		try {
			nonceElement = createSOAPElement("Nonce");
			nonceElement.addTextNode(encodedNonce);

		} catch (SOAPException soapEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_SOAP_EXCEPTION.getText(soapEx.getLocalizedMessage());
			log.error(errorText, soapEx);
			throw new ReportingException(errorText);
		}
		log.info("<<< getNonceElement");
		return nonceElement;
	}

	private String getEncodedNonce(byte[] symetricKey) throws ReportingException {
		log.info(">>> getEncodedNonce");
		PublicKey publicKey = WSAuthenticationCypherUtil.getPublicKey();
		// The symmetric key is encrypted with the public key from WSAuthenticationCypherUtil, so
		// the nonce carries the key used for the password and digest.
		byte[] encryptedSymetricKey = WSAuthenticationCypherUtil.cypherRequestKey(publicKey, symetricKey);
		log.debug("Encrypted Symmetric Key:" + encryptedSymetricKey);

		String b64EncryptedSymmetricKey = Base64.encodeBase64String(encryptedSymetricKey);
		log.debug("Base 64 Encrypted Symmetric Key:" + b64EncryptedSymmetricKey);
		log.info("<<< getEncodedNonce");
		return b64EncryptedSymmetricKey;
	}
	
	private SOAPElement getCreatedElement(String clearTimestamp) throws ReportingException {
		log.info(">>> getCreatedElement");
		SOAPElement createdElement = null;
		try {
			createdElement = createSOAPElement("Created");
			log.debug("Created:" + clearTimestamp);
			// Created carries the timestamp in clear, the same string that was hashed into the
			// digest.
			createdElement.addTextNode(clearTimestamp);
		} catch (SOAPException soapEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_SOAP_EXCEPTION.getText(soapEx.getLocalizedMessage());
			log.error(errorText, soapEx);
			throw new ReportingException(errorText);
		}
		log.info("<<< getCreatedElement");
		return createdElement;
	}

	private static SOAPElement createSOAPElement(String localName) throws ReportingException {
        try {
			    // This relies on soapFactory having been set by getSoapFactory; it is null until
			    // the first outbound message is handled.
			    SOAPElement soapElement = soapFactory.createElement(localName, AUTH_PREFIX, AUTH_NS);
			 return soapElement;
		} catch (SOAPException soapEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_SOAP_EXCEPTION.getText(soapEx.getLocalizedMessage());
			log.error(errorText, soapEx);
			throw new ReportingException(errorText);
		}
    }

}
