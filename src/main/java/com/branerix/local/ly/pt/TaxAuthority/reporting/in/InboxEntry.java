/*
 * Wraps one inbox XML file and drives it through renames, a SOAP service call and archiving. The
 * constructor records the file and loads the shared reporting properties; setInProgress,
 * unsetInProgress and the history rename in archive each move the file through renameFile and
 * replace the stored file, so every later step works on the current path. Subclasses provide
 * callService and set the endpoint and test flag that configureWSBindingProvider applies to a
 * port. getSoapFaultCode turns a SOAP fault into the integer code that subclasses use to classify
 * a failed call.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.in;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingConstants;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingProperties;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.ArchiveFolder;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.Response;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap.HeaderHandler;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap.LoggerHandler;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap.SSLSetter;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.soap.SOAPFault;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public abstract class InboxEntry implements ReportingConstants {

  /**
   * Inbox file wrapped by this entry.
   */
  private File inboxFile;

  /**
   * Initial name of the file.
   */
  private String originalFileName;

  /**
   * Reporting properties
   */
  protected ReportingProperties props;

  private static Logger log = Logger.getLogger(InboxEntry.class);

  /**
   * Set by each subclass constructor from its own properties, after the super constructor has
   * loaded props; it is passed to configureWSBindingProvider to choose the SSL setup.
   */
  protected boolean testService;

  /**
   * Endpoint address written into the port's request context when a subclass first builds its
   * port.
   */
  protected String serviceEndpoint;

  /**
   * Creates a new InboxEntry.
   * @param inboxFile inbox XML file.
   */
  public InboxEntry(File inboxFile) throws ReportingException {
    if (log.isInfoEnabled()) {
      log.info(">>> Constructor:" + inboxFile.getAbsolutePath());
    }
    this.inboxFile = inboxFile;
    // The first name is kept apart because inboxFile is replaced on every rename, so getName still
    // reports the name the file had when it was picked up.
    this.originalFileName = inboxFile.getName();
    try {
      // Any failure to load the properties is rethrown as a ReportingException with the cause
      // kept, so no entry exists without props.
      props = ReportingProperties.getInstance();
    } catch (ReportingException e) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_GET_REPORTING_PROPERTIES.getText(e.getLocalizedMessage());
      log.error(errorText);
      throw new ReportingException(errorText, e);
    }
    log.info("<<< Constructor");
  }

  public void setInProgress() throws ReportingException {
    log.info(">>> setInProgress");
    // The properties derive the in-progress path from the current absolute path; unsetInProgress
    // reverses this with the inbox extension.
    String inProgressFileName = props.changeToXMLInProgressExtension(inboxFile.getAbsolutePath());
    inboxFile = renameFile(inboxFile, inProgressFileName);
    log.info("<<< setInProgress");
  }

  public void unsetInProgress() throws ReportingException {
    log.info(">>> unsetInProgress");
    String inboxFileName = props.changeToXMLInboxExtension(inboxFile.getAbsolutePath());
    inboxFile = renameFile(inboxFile, inboxFileName);
    log.info("<<< unsetInProgress");
  }

  private void setToHistory() throws ReportingException {
    log.info(">>> setToHistory");
    String historyFileName = props.convertHistoryFileName(inboxFile.getAbsolutePath());
    inboxFile = renameFile(inboxFile, historyFileName);
    log.info("<<< setToHistory");
  }

  /**
   * Renames a file.
   * @param sourceFile the file to move
   * @param targetFileName the target name to rename the file
   * @return the new file
   * @throws ReportingException
   */
  private static File renameFile(File sourceFile, String targetFileName) throws ReportingException {
    log.info(">>> renameFile:" + sourceFile.getAbsolutePath() + " to:" + targetFileName);
    File targetFile = new File(targetFileName);
    // An existing target stops the move with a ReportingException and leaves the source where it
    // is, so no file is ever overwritten.
    if (targetFile.exists()) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FILE_EXISTS.getText(targetFileName);
      log.error(errorText);
      throw new ReportingException(errorText);
    }
    try {
      FileUtils.moveFile(sourceFile, targetFile);
    } catch (IOException e) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FILE_RENAME_FAILED.getText(sourceFile.getAbsolutePath(), targetFileName);
      log.error(errorText);
      throw new ReportingException(errorText);
    }
    return targetFile;
  }

  /**
   * Method to call the appropriate service.
   * @throws ReportingException
   */
  public abstract Response callService() throws ReportingException;

  /**
   * Archives this inbox entry into the given folder.
   * @param archiveFolder destination folder for this inbox entry.
   */
  public void archive(ArchiveFolder archiveFolder) throws ReportingException {
    log.info(">>> archive");
    try {
      // The file is renamed to its history name first, and the renamed file is what the archive
      // folder receives; if the rename fails, nothing is handed over.
      setToHistory();
      archiveFolder.receiveFile(inboxFile);
    } catch (ReportingException taxEx) {
      log.error(taxEx.getMessage(), taxEx);
      throw taxEx;
    }
    log.info("<<< archive");
  }

  public String getName() {
    // Stays the same across renames, unlike the wrapped file's current name.
    return originalFileName;
  }

  protected static void configureWSBindingProvider(WSBindingProvider bp,
      String serviceEndpoint, boolean testService) throws ReportingException {
    log.info(">>> configureWSBindingProvider");
    SSLSetter.setSSLConnection(bp, testService);
    HeaderHandler headerHandler = new HeaderHandler();
    LoggerHandler loggerHandler = new LoggerHandler();
    @SuppressWarnings("unchecked")
    List<Handler> chain = bp.getBinding().getHandlerChain();
    chain.add(headerHandler);
    chain.add(loggerHandler);
    bp.getBinding().setHandlerChain(chain);
    bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, serviceEndpoint);
    log.info("<<< configureWSBindingProvider");
  }

  protected int getSoapFaultCode(SOAPFault fault) throws ReportingException {
    log.info(">>> getSoapFaultCode");
    String soapTokenizer = "\\|";
    String soapFaultCode = "Codigo:";
    // Fallback code returned when neither the fault code nor the fault string yields a number;
    // subclasses use the same value for transport and generic failures.
    int soapFault = -1002;
    try {
      // A numeric fault code is taken first; a non-numeric one is logged and the fallback is kept,
      // so the fault string can still override it below.
      soapFault = Integer.parseInt(fault.getFaultCode());
    } catch (NumberFormatException nfEx) {
      log.error("Caught number format exception trying to convert fault code to integer:" + fault.getFaultCode());
    }
    String faultString = fault.getFaultString();
    if ((faultString == null) || (faultString.length() == 0)) {
      log.info("<<< getSoapFaultCode: No fault string returning:-1002");
      return soapFault;
    }

    // the fault string may carry the code in a "Codigo:" token
    String[] faultTextTokens = faultString.split(soapTokenizer);
    // Example: "Erro|Codigo: 13|x" splits on the literal bar into three tokens; in "Codigo: 13"
    // the match is at 0, the index moves past the 7 characters of "Codigo:", and " 13" trimmed
    // parses to 13.
    for (String faultTextToken : faultTextTokens) {
      int beginIndex = faultTextToken.indexOf(soapFaultCode);
      if (beginIndex >= 0) {
        log.debug("Try to extract fault code from:" + faultTextToken);
        beginIndex += soapFaultCode.length();
        if (beginIndex <= faultTextToken.length()) {
          try {
            soapFault = Integer.parseInt(faultTextToken.substring(beginIndex).trim());
            // The first token that parses wins; a token whose tail is not a number is skipped, and
            // if none parses, the code from the fault code or the fallback is returned.
            break;
          } catch (NumberFormatException nfEx) {
            log.info("Caught number format exception trying to extract fault code from:" + faultTextToken);
            continue;
          }
        }
      }
    }
    log.info("<<< getSoapFaultCode:" + soapFault);
    return soapFault;
  }
}
