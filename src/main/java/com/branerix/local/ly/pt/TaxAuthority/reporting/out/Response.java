/*
 * Base class for response types that write a web-service result object as XML into an outbox.
 * Subclass constructors pass the object up and call setJaxbMarshaller, which builds one
 * JAXBContext and one Marshaller on first use and shares them with every subclass. The subclass
 * serialize then wraps the object in a JAXBElement and calls the protected serialize, which
 * derives the file name from the inbox entry and marshals to that file. Four flags record how the
 * result was classified; this class only stores and returns them.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.out;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingConstants;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.in.InboxEntry;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

public abstract class Response implements ReportingConstants
{
  private Object responseObject;
  private static Logger log = Logger.getLogger(Response.class);
  // Setup for JAXB
  private static JAXBContext jaxbContext;
  /**
   * Static and shared by all responses. It stays null until setJaxbMarshaller succeeds, and the
   * protected serialize relies on it being set.
   */
  private static Marshaller jaxbMarshaller;

  private boolean accepted;
  private boolean authenticationIssue;
  private boolean dataIssue;
  private boolean serviceIssue;

  public Response(Object responseObject) throws ReportingException
  {
    if (log.isInfoEnabled())
      log.info(">>> Constructor:" + responseObject.getClass().getName());

    this.responseObject = responseObject;

    log.info("<<< Constructor");
  }

  protected static void setJaxbMarshaller() throws ReportingException
  {
    log.info(">>> setJaxbMarshaller");
    try
    {
      // Each null check builds its object only once, so later constructor calls reuse the context
      // and the marshaller. After a failed attempt the field stays null, and the next call tries
      // again.
      if (jaxbContext == null)
        jaxbContext = JAXBContext.newInstance(JAXB_PATH);
      if (jaxbMarshaller == null)
      {
        jaxbMarshaller = jaxbContext.createMarshaller();
        // Formatted output makes the written XML indented and line-broken.
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      }
    }
    catch (JAXBException jaxbEx)
    {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_CREATE_MARSHALLER.getText(JAXB_PATH);
      log.error(errorText, jaxbEx);
      throw new ReportingException(errorText);
    }
    log.info("<<< setJaxbMarshaller");
  }

  protected void serialize(InboxEntry inboxEntry, OutboxFolder outboxFolder, final JAXBElement<?> jaxbElement) throws ReportingException
  {
    if (log.isInfoEnabled())
      log.info(">>> serialize: Inbox entry:" + inboxEntry.getName() + ", declared type:" + jaxbElement.getDeclaredType().getName());

    String targetFileName = outboxFolder.convertFileName(inboxEntry.getName());
    File targetFile = new File(targetFileName);
    // An existing response file is never overwritten; the call fails with the file-exists error
    // before any marshalling.
    if (targetFile.exists())
    {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FILE_EXISTS.getText(targetFileName);
      log.error(errorText);
      throw new ReportingException(errorText);
    }
    try
    {
      jaxbMarshaller.marshal(jaxbElement, targetFile);
    }
    catch (JAXBException jaxbEx)
    {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FAILED_TO_SERIALIZE_OBJECT.getText(jaxbElement.getDeclaredType().getName(), targetFileName);
      log.error(errorText, jaxbEx);
      // The JAXBException is logged with its stack trace but is not attached to the thrown
      // exception.
      throw new ReportingException(errorText);
    }
    log.info("<<< serialize");
  }
  protected Object getResponseObject()
  {
    return this.responseObject;
  }

  public abstract void serialize(InboxEntry inboxEntry, OutboxFolder outboxFolder)
    throws ReportingException;

  public boolean isAccepted() {
    return this.accepted;
  }

  public void setAccepted(boolean accepted) {
    this.accepted = accepted;
  }

  public boolean isAuthenticationIssue() {
    return this.authenticationIssue;
  }

  public void setAuthenticationIssue(boolean authenticationIssue) {
    this.authenticationIssue = authenticationIssue;
  }

  public boolean isDataIssue() {
    return this.dataIssue;
  }

  public void setDataIssue(boolean dataIssue) {
    this.dataIssue = dataIssue;
  }

  public boolean isServiceIssue() {
    return this.serviceIssue;
  }

  public void setServiceIssue(boolean serviceIssue) {
    this.serviceIssue = serviceIssue;
  }
}
