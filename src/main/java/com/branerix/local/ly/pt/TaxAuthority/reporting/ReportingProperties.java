/*
 * Loads the reporting settings from a properties file into a singleton and hands them out through
 * getters that read related keys lazily, in groups. The file name comes from the props.file system
 * property or the constructor's default, and getNewInstance drops the cached instance so the next
 * construction rereads the file. Each group loader (folders, XML extensions, SOAP credentials,
 * endpoints, retry settings) fills its fields on first use, keyed off one field being null, and
 * later calls return the cached values. Static helpers rename files by swapping or stripping
 * extensions and by appending a timestamp.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting;

import com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap.WSAuthenticationCypherUtil;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ReportingProperties implements ReportingConstants {
	
	private static Logger log = Logger
			.getLogger(ReportingProperties.class);

	/**
	 * Shared singleton; null means the next getInstance call builds a new object and loads the
	 * file again.
	 */
	protected static ReportingProperties instance = null;
	protected static String propsDirName = null;
	/**
	 * Resolved once per JVM run and never reset, so getNewInstance rereads the same file name even
	 * if props.file has changed since.
	 */
	private static String propsFileName = null;
	protected Properties props = null;

	private String inboxFolder = null;
	private String registeredArchiveFolder = null;
	private String unregisteredArchiveFolder = null;
	private String registeredOutboxFolder = null;
	private String unregisteredOutboxFolder = null;

	private String soapUser = null;
	private String soapPassword = null;

	private String serviceEndpointInvoiceTest = null;
	private String serviceEndpointTransportationTest = null;
	private String serviceEndpointInvoiceLive = null;
	private String serviceEndpointTransportationLive = null;

	/**
	 * Null until getServiceEndpointProperties runs; the test-or-live choice is then fixed for this
	 * instance.
	 */
	private Boolean  testInvoiceService;
	private Boolean  testTransportationService;
	
	/**
	 * Zero means not yet read; see getEmptyInboxSleepTime for when it is cached.
	 */
	private long emptyInboxSleepTime;

	private String xmlInboxExtension = null;
	private String xmlHistoryExtension = null;
	private String xmlInProgressExtension = null;
	private String xmlResponseExtension = null;

	/**
	 * Null until getRetryProperties has run, and it marks the whole retry group as loaded.
	 */
	private Integer shortRetryIntervalInteger;
	/**
	 * The two interval defaults are seconds and become milliseconds when getRetryProperties runs:
	 * 10 becomes 10000 and 300 becomes 300000.
	 */
	private int shortRetryInterval = 10;
	private int longRetryInterval = 300;
	private int shortRetryAttempts = 6;
	private int longRetryAttempts = 30;

	// This section is for implementing the Singleton pattern
	// ------------------------------------------------------
	protected ReportingProperties() throws ReportingException {
		super();
		log.info(">>> Constructor");
		loadInstance("Reporting");
		log.info("<<< Constructor");
	}

	/**
	 * Get a new instance. It can be used to reload the properties after a
	 * change.
	 * 
	 * @return the {@link ReportingProperties} class singleton.
	 * @throws ReportingException
	 */
	public static ReportingProperties getNewInstance() throws
			ReportingException {
		log.info(">>> getNewInstance");
		// Clearing first forces getInstance to construct, which rereads the file; anyone still
		// holding the old object keeps its cached values.
		instance = null;
		instance = getInstance();
		log.info("<<< getNewInstance");
		return instance;
	}

	/**
	 * @return the {@link ReportingProperties} class singleton.
	 * @throws ReportingException
	 */
	public static ReportingProperties getInstance() throws
		ReportingException {
		log.info(">>> getInstance");
		String errorText = null;
		if (instance == null) {
			try {
				// Any failure, including the ReportingException thrown by loadInstance, is wrapped
				// again with the get-properties error code, so callers see two layers of message.
				instance = new ReportingProperties();
			}
			catch (Exception e) {
				errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_GET_REPORTING_PROPERTIES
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
	 *            - file name used when no "props.file" system property is set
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
				propsFileName = System.getProperty("props.file");
				if (propsFileName == null) {
					propsFileName = dftPropsFile;
				}
			}
			props = new Properties();
			// A relative name resolves against the process working directory, and the default
			// "Reporting" is used as is, with no extension appended.
			FileInputStream propsFile = new FileInputStream(propsFileName);
			props.load(propsFile);
			propsFile.close();
		}
		catch (Exception e) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_LOAD_REPORTING_PROPERTIES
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
		// No dot (index -1) or only a leading dot (index 0) yields an empty string rather than the
		// input: "invoice" and ".xml" both give "".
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
		// Only the last extension is replaced: "a.b.xml" with "xml-inprogress" becomes
		// "a.b.xml-inprogress", while "invoice" with "xml" becomes ".xml" because removeExtension
		// returned "".
		String newName = removeExtension(oldName) + "." + newExt;
		log.info("<<< changeExtension:" + newName);
		return newName;
	}

	protected String getProperty(String key) {
		return getProperty(key, false);
	}

	protected String getProperty(String key, boolean logOpt) {
		// Properties.getProperty gives null for an absent key; callers decide whether that means a
		// default or an error.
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

		// Only an absent key fails here; a key present with an empty value passes through as "".
		if (value == null) {
			errorText = ReportingException.ErrorCodes.EXCEPTION_MISSING_MANDATORY_KEY.getText(key);
			log.error(errorText);
			throw new ReportingException(errorText);
		}
		return value;
	}
	
	
	private void getFolders() throws ReportingException {
		// inboxFolder marks the group as loaded; all five keys are mandatory and the first missing
		// one throws with its key in the message.
		if(inboxFolder == null) {
			inboxFolder = getMandatoryProperty("InboxFolder");
			registeredArchiveFolder = getMandatoryProperty("RegisteredArchiveFolder");
			unregisteredArchiveFolder = getMandatoryProperty("UnregisteredArchiveFolder");
			registeredOutboxFolder = getMandatoryProperty("RegisteredOutboxFolder");
			unregisteredOutboxFolder = getMandatoryProperty("UnregisteredOutboxFolder");
		}
	}

	public String getInboxFolder() throws ReportingException {
		getFolders();
		return inboxFolder;
	}

	public String getRegisteredArchiveFolder() throws ReportingException {
		getFolders();
		return registeredArchiveFolder;
	}

	public String getUnregisteredArchiveFolder() throws ReportingException {
		getFolders();
		return unregisteredArchiveFolder;
	}

	public String getRegisteredOutboxFolder() throws ReportingException {
		getFolders();
		return registeredOutboxFolder;
	}

	public String getUnregisteredOutboxFolder() throws ReportingException {
		getFolders();
		return unregisteredOutboxFolder;
	}

	public String changeToXMLInboxExtension(String oldName)
			throws ReportingException {
		return changeExtension(oldName, getXMLInboxExtension());
	}

	public String changeToXMLInProgressExtension(String oldName)
			throws ReportingException {
		return changeExtension(oldName, getXMLInProgressExtension());
	}

	private String getXMLInProgressExtension()
			throws ReportingException {
		getXMLFileProps();
		return xmlInProgressExtension;
	}

	public String convertHistoryFileName(String oldName)
			throws ReportingException {
		log.info(">>> convertHistoryFileName:" + oldName);
		// Example: "inv.xml" becomes "inv_" followed by 17 timestamp digits and then ".xml" with
		// the default history extension.
		String newName = addTimeStampToFileName(oldName);
		newName = newName + '.' + getXMLHistoryExtension();
		log.info("<<< convertHistoryFileName:" + newName);
		return newName;
	}

	public String convertResponseFileName(String oldName)
			throws ReportingException {
		log.info(">>> convertResponseFileName:" + oldName);
		String newName = addTimeStampToFileName(oldName);
		newName = newName + '.' + getXMLResponseExtension();
		log.info("<<< convertResponseFileName:" + newName);
		return newName;
	}

	private String addTimeStampToFileName(String oldName)
			throws ReportingException {
		log.info(">>> addTimeStampToFileName:" + oldName);
		String newName = null;
		// A name without a dot gives -1, and substring then throws
		// StringIndexOutOfBoundsException, so callers must pass a name with an extension.
		int dotPos = oldName.lastIndexOf(".");
		newName = oldName.substring(0, dotPos);
		// Yields 17 digits, two each for year, month, day, hour, minute and second, then the
		// milliseconds padded to five, so two calls in the same millisecond give the same name.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyMMddHHmmssSSSSS");
		String timeStampString = timeStampFormat.format(new Date());
		newName = newName + "_" + timeStampString;
		log.info("<<< addTimeStampToFileName:" + newName);
		return newName;
	}
	
	
	public String getXMLInboxExtension() throws ReportingException {
		getXMLFileProps();
		return xmlInboxExtension;
	}

	public String getXMLHistoryExtension() throws ReportingException {
		getXMLFileProps();
		return xmlHistoryExtension;
	}

	public String getXMLResponseExtension() throws ReportingException {
		getXMLFileProps();
		return xmlResponseExtension;
	}

	private void getXMLFileProps()
			throws ReportingException {
		// xmlHistoryExtension marks the group as loaded; every key here is optional and defaults
		// to "xml", except the in-progress one.
		if (xmlHistoryExtension == null) {
			xmlHistoryExtension = getProperty("XMLHistoryExtension");
			if (xmlHistoryExtension == null) {
				xmlHistoryExtension = "xml";
			}
			xmlInProgressExtension = getProperty("XMLInProgressExtension");
			if (xmlInProgressExtension == null) {
				xmlInProgressExtension = "xml-inprogress";
			}
			xmlResponseExtension = getProperty("XMLResponseExtension");
			if (xmlResponseExtension == null) {
				xmlResponseExtension = "xml";
			}
			xmlInboxExtension = getProperty("XMLInboxExtension");
			if (xmlInboxExtension == null) {
				xmlInboxExtension = "xml";
			}
		}
	}

	private void getAuthenticationProperties() throws ReportingException {
		if(soapUser == null) {
			soapUser = getMandatoryProperty("SoapUser");
			// The stored value is passed through WSAuthenticationCypherUtil.desDecrypt, and only
			// the result is cached.
			soapPassword = WSAuthenticationCypherUtil.desDecrypt(getMandatoryProperty("SoapPassword"));
		}
	}

	public String getSoapUser() throws ReportingException {
		getAuthenticationProperties();
		return soapUser;
	}

	public String getSoapPassword() throws ReportingException {
		getAuthenticationProperties();
		return soapPassword;
	}

	
	private void getServiceEndpointProperties() throws ReportingException {
		// All four endpoints are mandatory even though each getter returns just one of its pair,
		// so a missing live URL also fails when running against test.
		if(serviceEndpointInvoiceTest == null) {
			serviceEndpointInvoiceTest = getMandatoryProperty("ServiceEndpointInvoiceTest");
			serviceEndpointTransportationTest = getMandatoryProperty("ServiceEndpointTransportationTest");
			serviceEndpointInvoiceLive = getMandatoryProperty("ServiceEndpointInvoiceLive");
			serviceEndpointTransportationLive = getMandatoryProperty("ServiceEndpointTransportationLive");
			testInvoiceService =  getControlFlag("TestInvoiceService", DFT_TEST_INVOICE_SERVICE);
			testTransportationService =  getControlFlag("TestTransportationService", DFT_TEST_TRANSPORTATION_SERVICE);
		}
	}
	
	public String getServiceEndpointInvoice() throws ReportingException {
		getServiceEndpointProperties();
		// Unboxes the flag loaded above; it chooses test over live until getNewInstance builds a
		// new object.
		if(testInvoiceService) {
			return serviceEndpointInvoiceTest;
		}
		return serviceEndpointInvoiceLive;
	}

	public String getServiceEndpointTransportation() throws ReportingException {
		getServiceEndpointProperties();
		if(testTransportationService) {
			return serviceEndpointTransportationTest;
		}
		return serviceEndpointTransportationLive;
	}

	public long getEmptyInboxSleepTime() throws ReportingException {
		// Only a positive value is cached, so a configured 0 or a negative value is reread and
		// reparsed on every call.
		if(emptyInboxSleepTime > 0) {
			return emptyInboxSleepTime;
		}
		String emptyInboxSleepSeconds = getProperty("EmptyInboxSleepSeconds");
		if(emptyInboxSleepSeconds == null) {
			emptyInboxSleepTime = 60000L;
		}
		else {
			// The key is in seconds, so "30" gives 30000 ms; a non-numeric value throws
			// NumberFormatException, and with no key the result is 60000 ms.
			emptyInboxSleepTime = Long.parseLong(emptyInboxSleepSeconds) * 1000;
		}
		return emptyInboxSleepTime;
	}

	public boolean isTestInvoiceService() throws ReportingException {
		getServiceEndpointProperties();
		return testInvoiceService;
	}

	public boolean isTestTransportationService() throws ReportingException {
		getServiceEndpointProperties();
		return testTransportationService;
	}

	private Boolean getControlFlag(String propertyName, Boolean defaultValue) {
		String controlFlagString = getProperty(propertyName);
		Boolean controlFlag;
		if (controlFlagString == null) {
			controlFlag = defaultValue;
		} else {
			// Boolean.valueOf is true only for "true" in any case, so "yes" or "1" give false
			// rather than the default.
			controlFlag = Boolean.valueOf(controlFlagString.toLowerCase());
		}
		return controlFlag;
	}

	public void getRetryProperties() throws ReportingException {
		if (shortRetryIntervalInteger == null) {
			// Interval keys are in seconds and are stored in milliseconds, while the attempt
			// counts are kept as read.
			shortRetryInterval = getIntProperty("ShortRetryInterval", shortRetryInterval) * 1000;
			shortRetryIntervalInteger = shortRetryInterval;
			longRetryInterval = getIntProperty("LongRetryInterval", longRetryInterval) * 1000;
			shortRetryAttempts = getIntProperty("ShortRetryAttempts", shortRetryAttempts);
			longRetryAttempts = getIntProperty("LongRetryAttempts", longRetryAttempts);
		}
	}

	public int getShortRetryInterval() throws ReportingException {
		getRetryProperties();
		return shortRetryInterval;
	}

	public int getLongRetryInterval() throws ReportingException {
		getRetryProperties();
		return longRetryInterval;
	}

	public int getShortRetryAttempts() throws ReportingException {
		getRetryProperties();
		return shortRetryAttempts;
	}

	public int getLongRetryAttempts() throws ReportingException {
		getRetryProperties();
		return longRetryAttempts;
	}

	private int getIntProperty(String propertyKey, int dftValue) {
		String propertyValueString = getProperty(propertyKey, false);
		int propertyValue = dftValue;
		if (propertyValueString != null) {
			// A non-numeric value throws NumberFormatException, which getRetryProperties does not
			// catch.
			propertyValue = Integer.parseInt(propertyValueString);
		}
		return propertyValue;
	}
}
