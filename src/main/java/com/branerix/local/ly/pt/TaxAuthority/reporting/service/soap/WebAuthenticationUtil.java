package com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingConstants;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.WebSecurityProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * Set the web service authentication information.
 * 
 */
public class WebAuthenticationUtil implements ReportingConstants {
	private static Logger log = Logger.getLogger(WebAuthenticationUtil.class);

	// Cached trust and key managers, loaded on first use.
	public static TrustManager[] trustManagers;
	public static KeyManager[] testKeyManagers;
	public static KeyManager[] liveKeyManagers;

	private static WebSecurityProperties props;

	/**
	 * Get the key managers for the test or live service keystore.
	 * 
	 * @param testService whether the test service is used
	 * @return array of key managers
	 * @throws ReportingException
	 */
	public static KeyManager[] getKeyManagers(boolean testService) throws ReportingException {
		log.info(">>> getKeyManagers");
		
		if (testService)
		{
			testKeyManagers = getKeyManagers(testService, testKeyManagers);
			log.info("<<< getKeyManagers");
			return testKeyManagers; 
		}
		else
		{
			liveKeyManagers = getKeyManagers(testService, liveKeyManagers);
			log.info("<<< getKeyManagers");
			return liveKeyManagers; 
		}
	}
	
	private static KeyManager[] getKeyManagers(boolean testService, KeyManager[] keyManagers) throws ReportingException {
		log.info(">>> getKeyManagers");
		
		if (keyManagers != null)
		{
			log.info("<<< getKeyManagers: Previously loaded");
			return keyManagers; 
		}

		props = WebSecurityProperties.getInstance();
		char[] pfxPassword = props.getPfxKeyStorePassword(testService);
		KeyStore keyStore = getPfxKeyStore(props, pfxPassword, testService);
		
		try {
			KeyManagerFactory kmf = getKeyManagerFactory();
			kmf.init(keyStore, pfxPassword);
			
			keyManagers = kmf.getKeyManagers();
		} catch (NoSuchAlgorithmException nsAlgoEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_NO_SUCH_ALGORITHM_EXCEPTION
					.getText(nsAlgoEx.getLocalizedMessage());
			log.error(errorText, nsAlgoEx);
			throw new ReportingException(errorText);
		} catch (UnrecoverableKeyException unrecoverKeyEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_UNRECOVERABLE_KEY_EXCEPTION
					.getText(unrecoverKeyEx.getLocalizedMessage());
			log.error(errorText, unrecoverKeyEx);
			throw new ReportingException(errorText);
		} catch (KeyStoreException ksEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_KEY_STORE_EXCEPTION
					.getText(ksEx.getLocalizedMessage());
			log.error(errorText, ksEx);
			throw new ReportingException(errorText);
		}
		
		log.info("<<< getKeyManagers");
		return keyManagers; 
	}

	/**
	 * Get the trust managers for the trust store.
	 * 
	 * @return array of trust managers
	 * @throws ReportingException
	 */
	public static TrustManager[] getTrustManagers() throws ReportingException {
		log.info(">>> getTrustManagers");
		
		if (trustManagers != null)
		{
			log.info("<<< getTrustManagers: Previously loaded");
			return trustManagers; 
		}

		props = WebSecurityProperties.getInstance();
		char[] trustPassword = props.getTrustStorePassword();
		KeyStore keyStore = getTrustKeyStore(props, trustPassword);

		try {
			TrustManagerFactory tmf = getTrustManagerFactory();
			tmf.init(keyStore);
			trustManagers = tmf.getTrustManagers();
		} catch (KeyStoreException ksEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_KEY_STORE_EXCEPTION
					.getText(ksEx.getLocalizedMessage());
			log.error(errorText, ksEx);
			throw new ReportingException(errorText);
		}
		
		log.info("<<< getTrustManagers");
		return trustManagers;
	}

	/**
	 * Load the key manager factory. May load SunX509, or the equivalent IbmX509.
	 * 
	 * @return the key manager factory instance
	 * @throws ReportingException
	 */
	public static KeyManagerFactory getKeyManagerFactory() throws ReportingException {
		log.info(">>> getKeyManagerFactory");
		
		KeyManagerFactory kmf;
		try {
			kmf = KeyManagerFactory.getInstance("SunX509");
		} catch (NoSuchAlgorithmException ex) {
			try {
				// Try IBM variant
				kmf = KeyManagerFactory.getInstance("IbmX509");
			} catch (NoSuchAlgorithmException nsAlgoEx) {
				String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_NO_SUCH_ALGORITHM_EXCEPTION
						.getText(nsAlgoEx.getLocalizedMessage());
				log.error(errorText, nsAlgoEx);
				throw new ReportingException(errorText);
			}
		}
		
		log.info("<<< getKeyManagerFactory");
		return kmf;
	}

	/**
	 * Load the trust manager factory. May load SunX509, or the equivalent IbmX509.
	 * 
	 * @return the trust manager factory instance
	 * @throws ReportingException
	 */
	public static TrustManagerFactory getTrustManagerFactory() throws ReportingException {
		log.info(">>> getTrustManagerFactory");
		
		TrustManagerFactory tmf;
		try {
			tmf = TrustManagerFactory.getInstance("SunX509");
		} catch (NoSuchAlgorithmException ex) {
			try {
				// Try IBM variant
				tmf = TrustManagerFactory.getInstance("IbmX509");
			} catch (NoSuchAlgorithmException nsAlgoEx) {
				String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_NO_SUCH_ALGORITHM_EXCEPTION
						.getText(nsAlgoEx.getLocalizedMessage());
				log.error(errorText, nsAlgoEx);
				throw new ReportingException(errorText);
			}
		}

		log.info("<<< getTrustManagerFactory");
		return tmf;
	}

	/**
	 * Load the trusted certificates from the configured trust store.
	 * 
	 * @param props
	 *            The app's web security configuration.
	 * @param keyStorePassword
	 *            keystore password.
	 * @return the keystore containing the trusted cert(s).
	 * @throws ReportingException
	 */
	private static KeyStore getTrustKeyStore(WebSecurityProperties props, char[] keyStorePassword) throws ReportingException {
		log.info(">>> getTrustKeyStore");

		String filePath = props.getTrustStorePath();
		String instanceType = "JKS";
		
		KeyStore keyStore = getKeyStore(filePath, instanceType, keyStorePassword);
		
		log.info("<<< getTrustKeyStore");
		return keyStore;
	}
	
	/**
	 * Load the private key and certificate from the configured PFX keystore.
	 * 
	 * @param props
	 *            The app's web security configuration.
	 * @param keyStorePassword
	 *            keystore password.
	 * @param testService
	 *            whether the test service keystore is used.
	 * @return the keystore with key and certificate.
	 * @throws ReportingException
	 */
	private static KeyStore getPfxKeyStore(WebSecurityProperties props, char[] keyStorePassword, boolean testService) throws ReportingException {
		log.info(">>> getPfxKeyStore");

		String filePath = props.getPfxKeyStorePath(testService);
		String instanceType = "pkcs12";
		
		KeyStore keyStore = getKeyStore(filePath, instanceType, keyStorePassword);
		
		log.info("<<< getPfxKeyStore");
		return keyStore;
	}

	/**
	 * Load the keystore from the file.
	 * @param filePath path of the keystore file
	 * @param instanceType keystore type
	 * @param keyStorePassword password of the keystore
	 * @return loaded keystore instance
	 * @throws ReportingException
	 */
	private static KeyStore getKeyStore(String filePath, String instanceType, char[] keyStorePassword) throws ReportingException {
		log.info(">>> getKeyStore");
		
		KeyStore ks = null;
		try {
			File file = new File(filePath);
			FileInputStream fileInputStream = new FileInputStream(file);
			ks = KeyStore.getInstance(instanceType);
			ks.load(fileInputStream, keyStorePassword);
		}
		catch (FileNotFoundException fnfEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_FILE_NOT_FOUND_EXCEPTION
					.getText(fnfEx.getLocalizedMessage());
			log.error(errorText, fnfEx);
			throw new ReportingException(errorText);
		}
		catch (KeyStoreException ksEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_KEY_STORE_EXCEPTION
					.getText(ksEx.getLocalizedMessage());
			log.error(errorText, ksEx);
			throw new ReportingException(errorText);
		} catch (NoSuchAlgorithmException nsAlgoEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_NO_SUCH_ALGORITHM_EXCEPTION
					.getText(nsAlgoEx.getLocalizedMessage());
			log.error(errorText, nsAlgoEx);
			throw new ReportingException(errorText);
		} catch (CertificateException certEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_CERTIFICATE_EXCEPTION
					.getText(certEx.getLocalizedMessage());
			log.error(errorText, certEx);
			throw new ReportingException(errorText);
		} catch (IOException ioEx) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_IO_EXCEPTION
					.getText(ioEx.getLocalizedMessage());
			log.error(errorText, ioEx);
			throw new ReportingException(errorText);
		}
		
		log.info("<<< getKeyStore");
		return ks;
	}
}
