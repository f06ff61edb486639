package com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingConstants;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.sun.xml.ws.developer.JAXWSProperties;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.log4j.Logger;

/**
 * Sets up the SSL context used for the secure communication with the web service.
 */
public class SSLSetter implements ReportingConstants{
	private static Logger log = Logger.getLogger(SSLSetter.class);
	
	private static SSLContext testSSLContext;
	private static SSLContext liveSSLContext;
	
	/**
	 * Initialize the SSL communication configuration for a web service using BindingProvider interface.
	 * @param bp
	 * @param testService
	 * @throws ReportingException
	 */
	public static void setSSLConnection(WSBindingProvider bp, boolean testService) throws ReportingException {
		log.info(">>> setSSLConnection");
		SSLContext sslContext = getSSLContext(testService);
		bp.getRequestContext().put(JAXWSProperties.SSL_SOCKET_FACTORY, sslContext.getSocketFactory());
		log.info("<<< setSSLConnection");
	}
	
	
	/**
	 * Get the context for the test or the live service.
	 * @param testService
	 * @return
	 * @throws ReportingException
	 */
	private static SSLContext getSSLContext(boolean testService) throws ReportingException {
		log.info(">>> getSSLContext: is test=" + testService);
		if (testService) {
			testSSLContext = getSSLContext(testService, testSSLContext);
			log.info("<<< getSSLContext");
			return testSSLContext;
		} else {
			liveSSLContext = getSSLContext(testService, liveSSLContext);
			return liveSSLContext;
		}
	}

	
	/**
	 * Get the certificates used for security interaction. 
	 * @param testService
	 * @param sslContext
	 * @return
	 * @throws ReportingException
	 */
	private static SSLContext getSSLContext(boolean testService, SSLContext sslContext) throws ReportingException {
		log.info(">>> getSSLContext");
		if (sslContext != null) {
			// Have context for this service (test or live) already, return 
			log.info("<<< getSSLContext: Previously loaded");
			return sslContext;
		}
		else {
			/* Dont need to do this every time, so lets do in once */
			TrustManager[] trustManagers = WebAuthenticationUtil.getTrustManagers();
			KeyManager[] keyManagers = WebAuthenticationUtil.getKeyManagers(testService);

			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(keyManagers, trustManagers, null);
			} catch (NoSuchAlgorithmException nsAlgoEx) {
				String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_NO_SUCH_ALGORITHM_EXCEPTION.getText(nsAlgoEx.getLocalizedMessage());
				log.error(errorText, nsAlgoEx);
				throw new ReportingException(errorText);
			} catch (KeyManagementException keymanEx) {
				String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SET_SSL_KEY_MANAGEMENT_EXCEPTION.getText(keymanEx.getLocalizedMessage());
				log.error(errorText, keymanEx);
				throw new ReportingException(errorText);
			}
		}
		log.info("<<< getSSLContext");
		return sslContext;
	}	
}
