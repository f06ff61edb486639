/*
 * Loads keystore, truststore and certificate settings from a properties file into a singleton, in
 * the same way as ReportingProperties, but resolved through the web.security.props.file system
 * property with "WebSecurity" as the default file name. All seven authentication keys are
 * mandatory and are read together on the first getter call, with the three passwords passed
 * through desDecrypt and kept as char arrays. Getters taking a testService flag choose between the
 * test and live keystores, and getNewInstance forces the file to be read again.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting;

import com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap.WSAuthenticationCypherUtil;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class WebSecurityProperties implements ReportingConstants {
	
	private static Logger log = Logger
			.getLogger(WebSecurityProperties.class);

	/**
	 * Null means the next getInstance call builds a new object and rereads the file.
	 */
	protected static WebSecurityProperties instance = null;
	protected static String propsDirName = null;
	/**
	 * Set once per JVM run and not cleared by getNewInstance, so a reload reads the same file.
	 */
	private static String propsFileName = null;
	protected Properties props = null;

	private String sslCertificateFilePath = null; 
	
	private String testPfxKeyStorePath = null; 
	private char[] testPfxKeyStorePassword = null; 
	private String livePfxKeyStorePath = null; 
	private char[] livePfxKeyStorePassword = null; 

	private String trustStorePath = null; 
	private char[] trustStorePassword = null; 

	// This section is for implementing the Singleton pattern
	// ------------------------------------------------------
	protected WebSecurityProperties() throws ReportingException {
		super();
		log.info(">>> Constructor");
		loadInstance("WebSecurity");
		log.info("<<< Constructor");
	}

	/**
	 * Get a new instance. It can be used to reload the properties after a
	 * change.
	 * 
	 * @return the {@link WebSecurityProperties} class singleton.
	 * @throws ReportingException
	 */
	public static WebSecurityProperties getNewInstance() throws
			ReportingException {
		log.info(">>> getNewInstance");
		// Clearing first makes getInstance construct again; earlier holders keep the old object
		// and its cached passwords.
		instance = null;
		instance = getInstance();
		log.info("<<< getNewInstance");
		return instance;
	}

	/**
	 * @return the {@link WebSecurityProperties} class singleton.
	 * @throws ReportingException
	 */
	public static WebSecurityProperties getInstance() throws
		ReportingException {
		log.info(">>> getInstance");
		String errorText = null;
		if (instance == null) {
			try {
				// Failures from loadInstance arrive wrapped once and are wrapped again with the
				// web-security error code.
				instance = new WebSecurityProperties();
			}
			catch (Exception e) {
				errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_GET_WEB_SECURITY_PROPERTIES
					.getText(e.getLocalizedMessage());
				log.error(errorText);
				throw new ReportingException(errorText, e);
			}
		}
		log.info("<<< getInstance");
		return instance;
	}

	/**
	 * Load the properties from the configured properties file.
	 * 
	 * @param dftPropsFile
	 *            - file name used when no "web.security.props.file" system
	 *            property is set
	 * @throws ReportingException
	 */
	private void loadInstance(String dftPropsFile)
		throws ReportingException {

		log.info(">>>" + " loadInstance:" + dftPropsFile);
		String errorText = null;
		try {
			if (propsDirName == null) {
				propsDirName = System.getProperty("props.dir");
				if (propsDirName == null) {
					propsDirName = "cfg";
				}
			}
			if (propsFileName == null) {
				propsFileName = System.getProperty("web.security.props.file");
				if (propsFileName == null) {
					propsFileName = dftPropsFile;
				}
			}
			props = new Properties();
			// A relative name resolves against the working directory, and "WebSecurity" is used
			// without any extension.
			FileInputStream propsFile = new FileInputStream(propsFileName);
			props.load(propsFile);
			propsFile.close();
		}
		catch (Exception e) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_LOAD_WEB_SECURITY_PROPERTIES
					.getText(e.getLocalizedMessage());
			log.error(errorText, e);
			throw new ReportingException(errorText, e);
		}

		log.info("<<< loadInstance");
	}

	/**
	 * Remove extension from name
	 * 
	 * @param oldName
	 *            - name that may have an extension
	 * 
	 * @return the name without the extension
	 */
	public static String removeExtension(String oldName) {
		log.info(">>> removeExtension:" + oldName);
		if (oldName == null) {
			log.info("<<< removeExtension");
			return null;
		}
		String newName = null;
		int dotPos = oldName.lastIndexOf(".");
		// Same rule as the reporting helper: no dot or only a leading dot gives "", so "cert"
		// becomes "" and changeExtension then yields ".ext".
		if (dotPos <= 0) {
			log.info("<<< removeExtension \"\"");
			return "";
		}
		newName = oldName.substring(0, dotPos);
		log.info("<<< removeExtension:" + newName);
		return newName;
	}

	/**
	 * Change extension of a file name
	 * 
	 * @param oldName
	 *            - name that may have an extension
	 * @param newExt
	 *            - the new extension
	 * 
	 * @return an name with the new extension
	 */
	public static String changeExtension(String oldName, String newExt) {
		log.info(">>> changeExtension. Old name:" + oldName + ",  new extension:"
			+ newExt);
		if (oldName == null) {
			log.info("<<< changeExtension");
			return null;
		}
		if (newExt == null) {
			log.info("<<< changeExtension:" + oldName);
			return oldName;
		}
		String newName = removeExtension(oldName) + "." + newExt;
		log.info("<<< changeExtension:" + newName);
		return newName;
	}

	protected String getProperty(String key) {
		return getProperty(key, false);
	}

	protected String getProperty(String key, boolean logOpt) {
		String value = props.getProperty(key);
		if (logOpt) {
			log.debug("Property " + key + "=" + value);
		}
		return value;
	}

	protected String getMandatoryProperty(String key) throws ReportingException {
		return getMandatoryProperty(key, false);
	}

	protected String getMandatoryProperty(String key, boolean logOpt)
			throws ReportingException {
		String errorText;
		String value = getProperty(key, logOpt);

		// An empty value is accepted; only an absent key throws, naming the key.
		if (value == null) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_MISSING_MANDATORY_KEY.getText(key);
			log.error(errorText);
			throw new ReportingException(errorText);
		}
		return value;
	}
	
	
	private void getAuthenticationProperties() throws ReportingException {
		// sslCertificateFilePath marks the group as loaded; if any key is missing, the first one
		// missing throws ReportingException.
		if(sslCertificateFilePath == null) {
			sslCertificateFilePath = getMandatoryProperty("SSLCertificatePath");
			testPfxKeyStorePath = getMandatoryProperty("TestPfxKeyStorePath");
			// Each stored password goes through WSAuthenticationCypherUtil.desDecrypt, and only
			// the decrypted text, as a char array, is kept.
			testPfxKeyStorePassword = WSAuthenticationCypherUtil.desDecrypt(getMandatoryProperty("TestPfxKeyStorePassword")).toCharArray();
			livePfxKeyStorePath = getMandatoryProperty("LivePfxKeyStorePath");
			livePfxKeyStorePassword = WSAuthenticationCypherUtil.desDecrypt(getMandatoryProperty("LivePfxKeyStorePassword")).toCharArray();
			trustStorePath = getMandatoryProperty("TrustStorePath");
			trustStorePassword = WSAuthenticationCypherUtil.desDecrypt(getMandatoryProperty("TrustStorePassword")).toCharArray();
		}
	}

	public String getSSLCertificateFilePath() throws ReportingException {
		getAuthenticationProperties();
		return sslCertificateFilePath;
	}
	
	public String getPfxKeyStorePath(boolean testService) throws ReportingException {
		getAuthenticationProperties();
		// The caller's flag decides here, unlike ReportingProperties, which reads its test flags
		// from the file.
		if(testService) {
			return testPfxKeyStorePath;
		}
		return livePfxKeyStorePath;
	}
	
	public char[] getPfxKeyStorePassword(boolean testService) throws ReportingException {
		getAuthenticationProperties();
		if(testService) {
			// Returns the cached array itself, so a caller that clears or changes it affects every
			// later caller of this instance.
			return testPfxKeyStorePassword;
		}
		return livePfxKeyStorePassword;
	}
	
	public String getTrustStorePath() throws ReportingException {
		getAuthenticationProperties();
		return trustStorePath;
	}

	public char[] getTrustStorePassword() throws ReportingException {
		getAuthenticationProperties();
		return trustStorePassword;
	}

}
