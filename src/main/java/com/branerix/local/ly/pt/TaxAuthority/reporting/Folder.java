package com.branerix.local.ly.pt.TaxAuthority.reporting;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * A folder of the reporting service: the inbox, an outbox or an archive.
 */
public class Folder implements ReportingConstants {

	private static Logger log = Logger.getLogger(Folder.class);

	protected File folder;

	protected ReportingProperties props;

	/**
	 * @param folderName
	 *            - path of the folder; it is created when missing
	 * @throws ReportingException
	 */
	public Folder(String folderName) throws ReportingException {
		log.info(">>> Constructor:" + folderName);
		props = ReportingProperties.getInstance();
		folder = new File(folderName);
		folder.mkdirs();
		if (!folder.isDirectory()) {
			String errorText = ReportingException.ErrorCodes.EXCEPTION_FOLDER_NOT_AVAILABLE.getText(folder.getAbsolutePath());
			log.error(errorText);
			throw new ReportingException(errorText);
		}
		log.info("<<< Constructor");
	}
}
