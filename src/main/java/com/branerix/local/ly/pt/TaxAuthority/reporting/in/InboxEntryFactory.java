/*
 * Turns an inbox file into the matching inbox entry by unmarshalling it with JAXB and choosing the
 * entry type from the class of the result. One factory instance, created on first use, holds the
 * JAXB context and unmarshaller built for the packages in JAXB_PATH. getInstance must succeed
 * before convertEntry can run, and convertEntry calls deserialize before it picks the subclass.
 * Each failure is logged and raised as a ReportingException.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.in;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingConstants;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.RegisterInvoiceType;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.StockMovement;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class InboxEntryFactory implements ReportingConstants {

  private static Logger log = Logger.getLogger(InboxEntryFactory.class);

  /**
   * Filled lazily by getInstance and then reused, so the JAXB context is built once per run.
   */
  protected static InboxEntryFactory instance = null;

  /**
   * Built from JAXB_PATH, so only types bound in those packages can be read from inbox files.
   */
  private JAXBContext jaxbContext;

  private Unmarshaller jaxbUnmarshaller;

  private InboxEntryFactory() throws ReportingException {
    log.info(">>> Constructor");
    // create JAXB context and unmarshaller
    try {
      jaxbContext = JAXBContext.newInstance(JAXB_PATH);
      jaxbUnmarshaller = jaxbContext.createUnmarshaller();
    } catch (JAXBException jaxbEx) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_CREATE_UNMARSHALLER.getText("com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation");
      log.error(errorText, jaxbEx);
      throw new ReportingException(errorText);
    }
    log.info("<<< Constructor");
  }

  public static InboxEntryFactory getInstance() throws ReportingException {
    log.info(">>> getInstance");
    // A failed construction leaves instance null, so the next call tries again; any exception is
    // wrapped with its cause.
    if (instance == null) {
      try {
        instance = new InboxEntryFactory();
      } catch (Exception e) {
        String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_GET_INBOX_ENTRY_FACTORY.getText(e.getLocalizedMessage());
        log.error(errorText);
        throw new ReportingException(errorText, e);
      }
    }
    log.info("<<< getInstance");
    return instance;
  }

  /**
   * Converts an inbox file into an inbox entry, to include de-serialization.
   * @param file inbox file.
   * @return inbox entry.
   * @throws ReportingException 
   */
  public InboxEntry convertEntry(File file) throws ReportingException {
    if (log.isInfoEnabled()) {
      log.info(">>> convertEntry:" + file.getName());
    }
    Object deserialized = deserialize(file);
    // Invoice registrations and stock movements are the two supported roots; each becomes the
    // entry that calls its own service.
    if (deserialized instanceof RegisterInvoiceType) {
      if (log.isInfoEnabled()) {
        log.info("<<< convertEntry:" + deserialized.getClass().getName());
      }
      return new InvoiceInboxEntry(file, (RegisterInvoiceType) deserialized);
    } else if (deserialized instanceof StockMovement) {
      if (log.isInfoEnabled()) {
        log.info("<<< convertEntry:" + deserialized.getClass().getName());
      }
      return new TransportationInboxEntry(file, (StockMovement) deserialized);
    }
    // Any other bound type is rejected with its class name in the message.
    String errorText = ReportingException.ErrorCodes.EXCEPTION_DESERIALIZED_OBJECT_UNSUPPORTED.getText(deserialized.getClass().getName());
    log.error(errorText);
    throw new ReportingException(errorText);
  }

  /**
   * Deserializes an inbox file into an object.
   * @param inboxFile the inbox file to de-serialize.
   * @return the object resulting from the de-serialization.
   */
  private Object deserialize(File inboxFile) throws ReportingException {
    if (log.isInfoEnabled()) {
      log.info(">>> deserialize:" + inboxFile.getName());
    }
    Object deserializedFile;
    try {
      // The unmarshaller returns the root wrapped in a JAXBElement; getValue unwraps the bound
      // object used for the type check.
      JAXBElement<?> jaxbObject = (JAXBElement<?>) jaxbUnmarshaller.unmarshal(inboxFile);
      deserializedFile = jaxbObject.getValue();
    } catch (JAXBException jaxbEx) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_DESERIALIZE_FILE.getText(inboxFile.getAbsolutePath());
      log.error(errorText, jaxbEx);
      throw new ReportingException(errorText);
    }
    log.info("<<< deserialize");
    return deserializedFile;
  }
}
