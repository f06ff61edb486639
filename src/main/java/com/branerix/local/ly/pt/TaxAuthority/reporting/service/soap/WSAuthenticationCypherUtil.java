/*
 * Performs the cryptography for web-service authentication headers: RSA encryption with a public
 * key read from an X.509 certificate file, AES encryption of credentials under a per-request key,
 * and a DES scheme that turns text into a hex string and back. generateRequestKey returns a
 * 128-bit AES key whose bytes can go to cypherCredential or cypherCredentialBuffer to encrypt a
 * credential, and to cypherRequestKey, with the key from getPublicKey, to encrypt that key itself.
 * The public key, the properties and the key generator are static fields built on first use.
 * Failures in the certificate, AES and RSA paths go through handleException, which always throws
 * ReportingException; the DES methods wrap their own failures.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.WebSecurityProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Provides functionality for the classes to help the soap header setting functionality.
 */
public class WSAuthenticationCypherUtil {
	
	/**
	 * Parts of the AES transformation; prepareCipher joins them with slashes into
	 * "AES/ECB/PKCS5Padding", and the algorithm part alone names the key type for SecretKeySpec
	 * and KeyGenerator.
	 */
	private enum AESConfiguration {		
		CIPHER_ALGORITHM("AES"),
		CIPHER_MODE("ECB"),
		CIPHER_PADDING("PKCS5Padding");
	    
	    private String value;

	    private AESConfiguration(String value) {
	        this.value = value;
	    }

	    public String getValue() {
	        return value;
	    }
	}
	
	/**
	 * Only the algorithm name is given, so the provider's default mode and padding for RSA apply
	 * in cypherRequestKey.
	 */
	private enum RSAConfiguration {		
		CIPHER_ALGORITHM("RSA");
	    	    
	    private String value;

	    private RSAConfiguration(String value) {
	        this.value = value;
	    }

	    public String getValue() {
	        return value;
	    }
	}

	private static Logger log = Logger.getLogger(WSAuthenticationCypherUtil.class);

    /**
     * Created and set to 128 bits on the first generateRequestKey call, then reused for every
     * later key.
     */
    private static KeyGenerator keyGenerator;
    /**
     * Cached by getPublicKeyFromKeystore; once set, getPublicKey never reads the certificate file
     * again.
     */
    private static PublicKey publicKey;
    private static WebSecurityProperties props;
    /**
     * Parsed two characters at a time into the 8-byte DES key shared by desEncrypt and desDecrypt,
     * so both must use the same text for a round trip to work.
     */
    private final static String hexKey = "0123456789ABCDEF";
    
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private WSAuthenticationCypherUtil() {
    	
    }

	/**
	 * Gets public key from cached value or Keystore.
	 * 
	 * @return PublicKey public key.
	 * @throws ReportingException
	 */
    public static PublicKey getPublicKey() throws ReportingException {
        log.info(">>> getPublicKey");

        // A key cached by an earlier call is returned without touching the file system.
        if (publicKey != null) {
            log.info("<<< getPublicKey");
            return publicKey;
        }

        getPublicKeyFromKeystore();
        
        log.info("<<< getPublicKey");
        return publicKey;
    }

    /**
     * Gets public key from keystore.
     * 
     * @throws ReportingException
     */
    private static void getPublicKeyFromKeystore() throws ReportingException {
        log.info(">>> getPublicKeyFromKeystore");

        // Properties are fetched once and kept for later reloads.
        if (props == null) {
            props = WebSecurityProperties.getInstance();
        }

        String keyStorePath = props.getSSLCertificateFilePath();

        try {
            Certificate cert = getCertificate(keyStorePath);
            // The key comes straight from the certificate, so the file at this path must be a
            // certificate that CertificateFactory can parse, not a keystore.
            publicKey = cert.getPublicKey();

            log.info("<<< getPublicKeyFromKeystore");
        }
        catch (Exception ex) {
            handleException(ex);
        }
    }
    
    /**
     * Gets the Certificate from the specified location.
     * 
     * @param keyStorePath - Path for the certificate
     * @return Certificate - certificate 
     * @throws ReportingException
     */
    public static Certificate getCertificate(String keyStorePath) throws ReportingException {
        log.info(">>> getCertificate");

        File file = new File(keyStorePath);

        try {
            FileInputStream fis = new FileInputStream(file);
            // A missing file raises FileNotFoundException when the stream opens, and unparsable
            // content raises CertificateException; handleException maps each to its own error
            // text.
            CertificateFactory certF = CertificateFactory.getInstance("X.509");
            Certificate cert = certF.generateCertificate(fis);

            log.info("<<< getPublicKeyFromKeystore");
            return cert;
        } catch (Exception ex) {
            handleException(ex);
            // handleException always throws, so this return exists only because the compiler
            // cannot see that.
            return null;
        }
    }

    /**
     * Cyphers the request key.
     * 
     * @param publicKey - publickey to encrypt the request key
     * @param requestKey - unencrypted request key
     * @return requestKey in encrypted form
     * @throws ReportingException
     */
    public static byte[] cypherRequestKey(PublicKey publicKey,  byte[] requestKey) throws ReportingException {
        log.info(">>> cypherRequestKey");

        try {
        	// A new Cipher is built per call, so no cipher state is shared between callers.
        	Cipher cipher = Cipher.getInstance(RSAConfiguration.CIPHER_ALGORITHM.getValue());

        	cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            log.info("<<< cypherRequestKey");
            return cipher.doFinal(requestKey);
        }
        catch (Exception ex) {
            handleException(ex);

            log.info("<<< cypherRequestKey returning null");
            return null;
        }
    }

    /**
     * Cyphers the credential. Both (Username and Password) clubbed and encrypted together.
     * 
     * @param requestKey - request key
     * @param credential - unencrypted credential
     * @return encrypted credential
     * @throws ReportingException
     */
    public static byte[] cypherCredential(byte[] requestKey, String credential) throws ReportingException {
        log.info(">>> cypherCredential");

        // Any failure building the cipher is thrown here by prepareCipher, so encrCipher is
        // non-null past this point.
        Cipher encrCipher = prepareCipher(requestKey);
        
        log.info("<<< cypherCredential");
        
        try {
            // The credential is encoded as UTF-8 before encryption; with PKCS5 padding a 20-byte
            // credential gives 32 bytes of ciphertext, and a 16-byte one also gives 32 because a
            // full pad block is added.
            return encrCipher.doFinal(credential.getBytes("UTF-8"));
        }
        catch (Exception ex) {
            handleException(ex);

            log.info("<<< cypherCredential returning null");
            return null;
        }
    }
    
    /**
     * Same as cypherCredential but takes bytes already encoded by the caller, so no charset
     * conversion happens here.
     */
    public static byte[] cypherCredentialBuffer(byte[] requestKey, byte[] credential) throws ReportingException {
        log.info(">>> cypherCredentialBuffer");

        Cipher encrCipher = prepareCipher(requestKey);

        log.info("<<< cypherCredentialBuffer");
        
        try {
            return encrCipher.doFinal(credential);
        }
        catch (Exception ex) {
            handleException(ex);

            log.info("<<< cypherCredentialBuffer returning null");
            return null;
        }
    }

	public static Cipher prepareCipher(byte[] requestKey) throws ReportingException {
		log.info(">>> prepareCipher");
        Cipher cipher = null;
        
        try {
        	cipher = Cipher.getInstance(AESConfiguration.CIPHER_ALGORITHM.getValue() + "/" + AESConfiguration.CIPHER_MODE.getValue() + "/" + AESConfiguration.CIPHER_PADDING.getValue());
        	// requestKey must be 16, 24 or 32 bytes for AES; any other length makes init fail with
        	// InvalidKeyException, which handleException turns into its invalid-key error.
        	cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(requestKey, AESConfiguration.CIPHER_ALGORITHM.getValue()));
        } catch (Exception ex) {
        	handleException(ex);     	
        } 
        log.info("<<< prepareCipher");
		return cipher;
	}

    /**
     * Generates the request key.
     * @return encoded request key.
     * @throws ReportingException
     */
    public static byte[] generateRequestKey() throws ReportingException {
        log.info(">>> generateRequestKey");

        if (keyGenerator == null) {
            try {
            	keyGenerator = KeyGenerator.getInstance(AESConfiguration.CIPHER_ALGORITHM.getValue());
            } catch (Exception ex) {
            	handleException(ex);
            }

            // Reached only when getInstance succeeded, since handleException throws on failure;
            // the result is a 16-byte key.
            keyGenerator.init(128);
        }

        Key keyToBeWrapped = keyGenerator.generateKey();

        log.info("<<< generateRequestKey");
        // Returns the raw key bytes, which prepareCipher accepts back as a SecretKeySpec.
        return keyToBeWrapped.getEncoded();
    }
    
    /**
     * Encrypts the parameter using DES. This algorithm uses the inbuilt DES
     * algorithm but also takes care of the zero padding.
     * @param message - Message to be encrypted
     * @return encrypted message as hex string
     * @throws ReportingException
     */
    public static String desEncrypt(String message) throws ReportingException {
    	if (log.isInfoEnabled()) {
    		log.info(">>> Entered desEncrypt");
    	}
		
    	String encryptedMsg = "";

		try {
			int msgLength = message.length();
			// Pads to a multiple of the 8-byte DES block because the cipher below uses NoPadding;
			// for 13 characters, 13 % 8 = 5, so 8 - 5 = 3 zero characters are added to reach 16,
			// while 16 characters get none.
			int msgPadding = msgLength % 8;
			
			if (msgPadding > 0) {
				msgPadding = 8 - msgPadding;
			}
    	
			char[] extraPadding = new char[msgPadding];

			for (int i = 0; i < msgPadding; i++) {
				extraPadding[i] = (char) 0;
			}

			message = message + new String(extraPadding);

			byte[] byteKey = new byte[8];

			// Each pair of hex characters becomes one byte, so 16 characters fill the 8-byte key.
			for (int i = 0; i < 8; i++) {
				byteKey[i] = (byte) Integer.parseInt(hexKey.substring(i * 2, i * 2 + 2), 16);
			}

        	DESKeySpec desKeySpec = new DESKeySpec(byteKey);
        	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        	SecretKey myKey = keyFactory.generateSecret(desKeySpec);

			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, myKey);

			// Padding counts characters, but encryption uses bytes in the platform default
			// charset, so each character must encode to one byte for the length to stay a multiple
			// of 8; otherwise doFinal throws and the failure is rethrown as ReportingException.
			byte[] cipherText = c.doFinal(message.getBytes());

			for (int i = 0; i < cipherText.length; i++) {
				// Masking with 0xff makes the byte unsigned, 0 to 255; a value below 16 yields one
				// hex digit and gets a leading zero, so byte 10 gives "0a" and byte -1 gives "ff".
				String hexChar = Integer.toHexString(cipherText[i] & 0xff);
				if (hexChar.length() == 1) {
					hexChar = "0" + hexChar;
				}

				encryptedMsg += hexChar;
			}
		} catch (Exception ex) {
    		log.error(ex.getLocalizedMessage(), ex);
			throw new ReportingException(ex.getLocalizedMessage());
        }

    	if (log.isInfoEnabled()) {
    		log.info("<<< Leaving desEncrypt");
    	}
    	
    	return encryptedMsg;
	}
    
    /**
     * Decrypts the parameter using DES. This algorithm uses the inbuilt DES
     * algorithm and drops the zero padding.
     * @param hexMessage - Message to be decrypted, as hex string
     * @return decrypted message
     * @throws ReportingException
     */
    public static String desDecrypt(String hexMessage) throws ReportingException {
    	if (log.isInfoEnabled()) {
    		log.info(">>> Entered desDecrypt");
    	}    	
      
    	String decryptedMsg = "";
    	
    	try {
    		byte[] byteKey = new byte[8];

			for (int i = 0; i < 8; i++) {
				byteKey[i] = (byte) Integer.parseInt(hexKey.substring(i * 2, i * 2 + 2), 16);
			}
			
        	DESKeySpec desKeySpec = new DESKeySpec(byteKey);
        	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        	SecretKey myKey = keyFactory.generateSecret(desKeySpec);
        	
			int msgLength = hexMessage.length();
			// Two hex characters make one byte, so 32 characters give 16 bytes; an odd trailing
			// character is ignored.
			byte[] byteMessage = new byte[msgLength/2];

			for (int i = 0; i < msgLength / 2; i++) {
				byteMessage[i] = (byte) Integer.parseInt(hexMessage.substring(i * 2, i * 2 + 2), 16);
			}

			Cipher d = Cipher.getInstance("DES/ECB/NoPadding");			
			d.init(Cipher.DECRYPT_MODE, myKey);
	
			byte[] text = d.doFinal(byteMessage);
			for (int i = 0; i < text.length; i++) {
				int ascValue = text[i];

				// Zero bytes are dropped wherever they appear, not just at the end, which removes
				// the padding added by desEncrypt along with any zero inside the text.
				if (ascValue != 0) {
					char charValue = (char) ascValue;
					decryptedMsg = decryptedMsg + charValue;
				}
			}
        } catch (Exception ex) {
        	log.error(ex.getLocalizedMessage(), ex);
    		throw new ReportingException(ex.getLocalizedMessage());
        }

    	if (log.isInfoEnabled()) {
    		log.info("<<< Leaving desDecrypt");
    	}
    	
    	return decryptedMsg;
    }

	/**
	 * Exception handling.
	 * 
	 * @param ex - cause exception
	 * @throws ReportingException - new exception
	 */
	private static void handleException(Exception ex) throws ReportingException {
		log.info(">>> handleException");

		String errorText = null;

		// Any exception type not listed leaves errorText null, so the thrown ReportingException
		// then has a null message.
		if (ex instanceof BadPaddingException) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_BAD_PADDING_EXCEPTION
					.getText(ex.getLocalizedMessage());
		} else if (ex instanceof CertificateException) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_CERTIFICATE_EXCEPTION
					.getText(ex.getLocalizedMessage());
		} else if (ex instanceof FileNotFoundException) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_FILE_NOT_FOUND_EXCEPTION
					.getText(ex.getLocalizedMessage());
		} else if (ex instanceof IllegalBlockSizeException) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_ILLEGAL_BLOCK_SIZE_EXCEPTION
					.getText(ex.getLocalizedMessage());
		} else if (ex instanceof InvalidKeyException) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_INVALID_KEY_EXCEPTION
					.getText(ex.getLocalizedMessage());
		} else if (ex instanceof NoSuchAlgorithmException) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_NO_SUCH_ALGORITHM_EXCEPTION
					.getText(ex.getLocalizedMessage());
		} else if (ex instanceof NoSuchPaddingException) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_NO_SUCH_PADDING_EXCEPTION
					.getText(ex.getLocalizedMessage());
		} else if (ex instanceof UnsupportedEncodingException) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SOAP_HEADER_UNSUPPORTED_ENCODING_EXCEPTION
					.getText(ex.getLocalizedMessage());
		}

		log.error(errorText, ex);
		log.info("<<< handleException");

		// Always throws, so every caller stops here on failure and never returns the value that
		// follows the call.
		throw new ReportingException(errorText);
	}
}
