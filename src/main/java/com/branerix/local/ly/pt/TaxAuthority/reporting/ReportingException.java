/*
 * Defines the one checked exception the reporting service throws, together with the catalog of its
 * message texts. A caller picks an ErrorCodes constant, fills its placeholders with getText and
 * hands the result to a constructor. Folder does this when mkdirs leaves no directory, and
 * Reporting.serve does it when the service stays unavailable. Reporting.run then logs the message
 * and returns status 1.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting;

import java.text.MessageFormat;

/**
 * Error raised by the reporting service; its text comes from {@link ErrorCodes}.
 */
public class ReportingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportingException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception as the cause, so the log shows its stack trace along with the
	 * coded message.
	 */
	public ReportingException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The errors of the reporting service, each with its message text.
	 */
	public enum ErrorCodes {
		/**
		 * Each text is a MessageFormat pattern. {0} and {1} take the getText arguments by
		 * position, so a caller must pass the arguments in the order the text names them.
		 */
		EXCEPTION_FAILED_TO_GET_REPORTING_PROPERTIES("Failed to get the reporting properties: {0}"),
		EXCEPTION_FAILED_TO_LOAD_REPORTING_PROPERTIES("Failed to load the reporting properties: {0}"),
		EXCEPTION_FAILED_TO_GET_WEB_SECURITY_PROPERTIES("Failed to get the web security properties: {0}"),
		EXCEPTION_FAILED_TO_LOAD_WEB_SECURITY_PROPERTIES("Failed to load the web security properties: {0}"),
		EXCEPTION_MISSING_MANDATORY_KEY("Missing mandatory key: {0}"),
		EXCEPTION_FOLDER_NOT_AVAILABLE("Folder is not available: {0}"),
		EXCEPTION_FILE_EXISTS("File already exists: {0}"),
		EXCEPTION_FILE_MOVE_FAILED("Failed to move file {0} to {1}"),
		EXCEPTION_FILE_RENAME_FAILED("Failed to rename file {0} to {1}"),
		EXCEPTION_FAILED_TO_GET_INBOX_ENTRY_FACTORY("Failed to get the inbox entry factory: {0}"),
		EXCEPTION_FAILED_TO_CREATE_UNMARSHALLER("Failed to create the unmarshaller for: {0}"),
		EXCEPTION_FAILED_TO_CREATE_MARSHALLER("Failed to create the marshaller for: {0}"),
		EXCEPTION_FAILED_TO_DESERIALIZE_FILE("Failed to deserialize file: {0}"),
		EXCEPTION_DESERIALIZED_OBJECT_UNSUPPORTED("Deserialized object is not supported: {0}"),
		EXCEPTION_FAILED_TO_SERIALIZE_OBJECT("Failed to serialize {0} to file {1}"),
		EXCEPTION_CLIENT_TRANSPORT_EXCEPTION("Client transport exception: {0}"),
		EXCEPTION_SERVER_SOAP_FAULT_EXCEPTION("Server SOAP fault: {0}"),
		EXCEPTION_GENERIC_EXCEPTION("Exception calling the service: {0}"),
		EXCEPTION_SOAP_EXCEPTION("SOAP exception: {0}"),
		EXCEPTION_FAILED_TO_SET_SOAP_HEADER_BAD_PADDING_EXCEPTION("Failed to set the SOAP header, bad padding: {0}"),
		EXCEPTION_FAILED_TO_SET_SOAP_HEADER_CERTIFICATE_EXCEPTION("Failed to set the SOAP header, certificate: {0}"),
		EXCEPTION_FAILED_TO_SET_SOAP_HEADER_FILE_NOT_FOUND_EXCEPTION("Failed to set the SOAP header, file not found: {0}"),
		EXCEPTION_FAILED_TO_SET_SOAP_HEADER_ILLEGAL_BLOCK_SIZE_EXCEPTION("Failed to set the SOAP header, illegal block size: {0}"),
		EXCEPTION_FAILED_TO_SET_SOAP_HEADER_INVALID_KEY_EXCEPTION("Failed to set the SOAP header, invalid key: {0}"),
		EXCEPTION_FAILED_TO_SET_SOAP_HEADER_NO_SUCH_ALGORITHM_EXCEPTION("Failed to set the SOAP header, no such algorithm: {0}"),
		EXCEPTION_FAILED_TO_SET_SOAP_HEADER_NO_SUCH_PADDING_EXCEPTION("Failed to set the SOAP header, no such padding: {0}"),
		EXCEPTION_FAILED_TO_SET_SOAP_HEADER_UNSUPPORTED_ENCODING_EXCEPTION("Failed to set the SOAP header, unsupported encoding: {0}"),
		EXCEPTION_FAILED_TO_SET_SSL_CERTIFICATE_EXCEPTION("Failed to set SSL, certificate: {0}"),
		EXCEPTION_FAILED_TO_SET_SSL_FILE_NOT_FOUND_EXCEPTION("Failed to set SSL, file not found: {0}"),
		EXCEPTION_FAILED_TO_SET_SSL_IO_EXCEPTION("Failed to set SSL, I/O error: {0}"),
		EXCEPTION_FAILED_TO_SET_SSL_KEY_MANAGEMENT_EXCEPTION("Failed to set SSL, key management: {0}"),
		EXCEPTION_FAILED_TO_SET_SSL_KEY_STORE_EXCEPTION("Failed to set SSL, key store: {0}"),
		EXCEPTION_FAILED_TO_SET_SSL_NO_SUCH_ALGORITHM_EXCEPTION("Failed to set SSL, no such algorithm: {0}"),
		EXCEPTION_FAILED_TO_SET_SSL_UNRECOVERABLE_KEY_EXCEPTION("Failed to set SSL, unrecoverable key: {0}"),
		/**
		 * Raised by Reporting.serve only after callService has used up both its short and its long
		 * retry rounds; {0} is the entry name.
		 */
		EXCEPTION_SERVICE_UNAVAILABLE("Service still unavailable after all retries: {0}");

		/**
		 * Set once per constant by the constructor and never changed afterwards.
		 */
		private String text;

		private ErrorCodes(String text) {
			this.text = text;
		}

		/**
		 * @param args
		 *            - the values put into the message text
		 * @return the message text with its values
		 */
		public String getText(String... args) {
			// Prefixes the constant's name so each logged message can be traced to its code. For
			// example, EXCEPTION_FILE_MOVE_FAILED.getText("a.xml", "archive") gives
			// "EXCEPTION_FILE_MOVE_FAILED: Failed to move file a.xml to archive". MessageFormat
			// leaves a placeholder that has no argument as written, so getText() with no values
			// keeps "{0}" in the text, and extra arguments are ignored. The cast passes the String
			// array as the argument list itself.
			return name() + ": " + MessageFormat.format(text, (Object[]) args);
		}
	}
}
