/*
 * Sends one deserialized invoice registration to the invoice SOAP service and turns the reply into
 * a Response. The constructor takes the test flag and endpoint from the invoice properties.
 * callService gets the shared port, calls registerInvoice, and on any exception builds a synthetic
 * reply whose code is the SOAP fault code or -1002. The return code then sets exactly one of the
 * accepted, authentication, data or service flags.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.in;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.InvoiceResponse;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.Response;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.Faturas;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.Faturas_Service;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.RegisterInvoiceResponseType;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.RegisterInvoiceType;
import com.sun.xml.ws.client.ClientTransportException;
import com.sun.xml.ws.developer.WSBindingProvider;
import com.sun.xml.ws.fault.ServerSOAPFaultException;

import java.io.File;
import java.math.BigInteger;

import javax.xml.soap.SOAPFault;

import org.apache.log4j.Logger;

public class InvoiceInboxEntry extends InboxEntry {

  private RegisterInvoiceType registerInvoiceType;

  private static Logger log = Logger.getLogger(InvoiceInboxEntry.class);

  /**
   * Static, so one configured port is shared by all invoice entries; it carries the endpoint and
   * test flag of the entry that built it.
   */
  private static Faturas soap;

  public InvoiceInboxEntry(File inboxFile, RegisterInvoiceType registerInvoiceType) throws ReportingException {
    super(inboxFile);
    log.info(">>> constructor");
    this.registerInvoiceType = registerInvoiceType;
    this.testService = props.isTestInvoiceService();
    this.serviceEndpoint = props.getServiceEndpointInvoice();
    log.info("<<< constructor");
  }

  @Override
  public Response callService() throws ReportingException {
    log.info(">>> callService");
    RegisterInvoiceResponseType riResponse;
    try {
      // Storing the result here is what makes later calls reuse the port, because getSoap returns
      // a new, unsaved port until this field is set.
      soap = getSoap();
      riResponse = soap.registerInvoice(registerInvoiceType);
    } catch (ClientTransportException clientTransportEx) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_CLIENT_TRANSPORT_EXCEPTION.getText(clientTransportEx.getLocalizedMessage());
      // Transport failures get -1002, which falls into whichever category holds that code, and
      // into a service issue if none does.
      riResponse = setResponseStatus(errorText, -1002);
    } catch (ServerSOAPFaultException soapFaultEx) {
      SOAPFault fault = soapFaultEx.getFault();
      String errorText = ReportingException.ErrorCodes.EXCEPTION_SERVER_SOAP_FAULT_EXCEPTION.getText(fault.getFaultString());
      // The code comes from getSoapFaultCode, so a fault string such as "Codigo: 13" yields 13 for
      // the classification below.
      riResponse = setResponseStatus(errorText, getSoapFaultCode(fault));
    } catch (Exception ex) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_GENERIC_EXCEPTION.getText(ex.getLocalizedMessage());
      riResponse = setResponseStatus(errorText, -1002);
    }
    log.debug("Response:" + riResponse.getReturnCode());
    Response response = new InvoiceResponse(riResponse);
    log.debug("Response:" + riResponse.getReturnCode());
    BigInteger returnCode = BigInteger.valueOf(riResponse.getReturnCode());
    // The sets are checked in order; the first that contains the code sets its flag, and any code
    // in none of them is a service issue.
    if (InvoiceResponse.SUCCESSES.contains(returnCode)) {
      response.setAccepted(true);
    } else if (InvoiceResponse.AUTHENTICATION_ISSUES.contains(returnCode)) {
      response.setAuthenticationIssue(true);
    } else if (InvoiceResponse.DATA_ISSUES.contains(returnCode)) {
      response.setDataIssue(true);
    } else {
      response.setServiceIssue(true);
    }
    log.info("<<< callService");
    return response;
  }

  private RegisterInvoiceResponseType setResponseStatus(String errorText, int errorCode) {
    log.error(errorText);
    RegisterInvoiceResponseType riResponse = new RegisterInvoiceResponseType();
    riResponse.setReturnCode(errorCode);
    riResponse.setReturnMessage(errorText);
    return riResponse;
  }

  private Faturas getSoap() throws ReportingException {
    log.info(">>> getSoap");
    // Once the port is cached, later entries reuse it even if their own endpoint or test flag
    // differ.
    if (soap != null) {
      log.info("<<< getSoap: Exists");
      return soap;
    }
    Faturas_Service service = new Faturas_Service();
    Faturas soap = service.getFaturasSOAP();
    WSBindingProvider bp = (WSBindingProvider) soap;
    configureWSBindingProvider(bp, serviceEndpoint, testService);
    log.info("<<< getSoap");
    return soap;
  }

}
