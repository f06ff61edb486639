/*
 * Sends one deserialized stock movement to the transportation SOAP service and turns the reply
 * into a Response. The constructor takes the test flag and endpoint from the transportation
 * properties. callService gets the shared port and calls envioDocumentoTransporte; on any
 * exception it builds a synthetic reply carrying the document number and one status with the SOAP
 * fault code or -1002. The response starts accepted, and each returned status can add issue flags
 * and clear acceptance, so several flags may be set together.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.in;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.Response;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.TransportationResponse;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.DocumentosTransporte;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.DocumentosTransporte_Service;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.ResponseStatus;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.StockMovement;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.StockMovementResponse;
import com.sun.xml.ws.client.ClientTransportException;
import com.sun.xml.ws.developer.WSBindingProvider;
import com.sun.xml.ws.fault.ServerSOAPFaultException;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

import javax.xml.soap.SOAPFault;

import org.apache.log4j.Logger;

public class TransportationInboxEntry extends InboxEntry {

  private StockMovement stockMovement;

  private static Logger log = Logger.getLogger(TransportationInboxEntry.class);

  /**
   * Static, so one configured port serves all transportation entries; the endpoint and test flag
   * of the entry that built it apply to all of them.
   */
  private static DocumentosTransporte soap;

  public TransportationInboxEntry(File inboxFile, StockMovement stockMovement) throws ReportingException {
    super(inboxFile);
    log.info(">>> constructor");
    this.stockMovement = stockMovement;
    // Read before the first call because getSoap passes both to configureWSBindingProvider.
    this.testService = props.isTestTransportationService();
    this.serviceEndpoint = props.getServiceEndpointTransportation();
    log.info("<<< constructor");
  }

  @Override
  public Response callService() throws ReportingException {
    log.info(">>> callService");
    StockMovementResponse stockMovementResponse = null;
    try {
      // Assigning the result to the static field is what lets getSoap return the cached port on
      // later calls.
      soap = getSoap();
      stockMovementResponse = soap.envioDocumentoTransporte(stockMovement);
    } catch (ClientTransportException clientTransportEx) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_CLIENT_TRANSPORT_EXCEPTION.getText(clientTransportEx.getLocalizedMessage());
      stockMovementResponse = setResponseStatus(errorText, BigInteger.valueOf(-1002));
    } catch (ServerSOAPFaultException soapFaultEx) {
      SOAPFault fault = soapFaultEx.getFault();
      String errorText = ReportingException.ErrorCodes.EXCEPTION_SERVER_SOAP_FAULT_EXCEPTION.getText(fault.getFaultString());
      // getSoapFaultCode gives an int, wrapped as BigInteger to match the status code type.
      stockMovementResponse = setResponseStatus(errorText, BigInteger.valueOf(getSoapFaultCode(fault)));
    } catch (Exception ex) {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_GENERIC_EXCEPTION.getText(ex.getLocalizedMessage());
      stockMovementResponse = setResponseStatus(errorText, BigInteger.valueOf(-1002));
    }
    Response response = new TransportationResponse(stockMovementResponse);
    // Accepted is the starting state, so a null or empty status list leaves the response accepted
    // with no issue flag.
    response.setAccepted(true);
    List<ResponseStatus> responseStatuses = stockMovementResponse.getResponseStatus();
    // Each status is checked; a success code changes nothing, and a failing one clears acceptance
    // and sets its flag, so one authentication status and one data status set both flags.
    if (responseStatuses != null && !responseStatuses.isEmpty())
      for (ResponseStatus responseStatus : responseStatuses) {
        log.debug("Response:" + responseStatus.getReturnCode().toString());
        if (!TransportationResponse.SUCCESSES.contains(responseStatus.getReturnCode())) {
          if (TransportationResponse.AUTHENTICATION_ISSUES.contains(responseStatus.getReturnCode())) {
            response.setAuthenticationIssue(true);
            response.setAccepted(false);
          } else if (TransportationResponse.DATA_ISSUES.contains(responseStatus.getReturnCode())) {
            response.setDataIssue(true);
            response.setAccepted(false);
          } else if (!TransportationResponse.WARNING_ISSUES.contains(responseStatus.getReturnCode())) {
            response.setServiceIssue(true);
            response.setAccepted(false);
          }
        }
      }
    log.info("<<< callService");
    return response;
  }

  private StockMovementResponse setResponseStatus(String errorText, BigInteger errorCode) {
    log.error(errorText);
    ResponseStatus responseStatus = new ResponseStatus();
    responseStatus.setReturnMessage(errorText);
    responseStatus.setReturnCode(errorCode);
    StockMovementResponse stockMovementResponse = new StockMovementResponse();
    // The synthetic reply keeps the document number of the movement that was sent, so the response
    // still names the document after a failure.
    stockMovementResponse.setDocumentNumber(stockMovement.getDocumentNumber());
    stockMovementResponse.getResponseStatus().add(responseStatus);
    return stockMovementResponse;
  }

  private DocumentosTransporte getSoap() throws ReportingException {
    log.info(">>> getSoap");
    // The cached port is returned as is, even for entries whose own endpoint or test flag differ.
    if (soap != null) {
      log.info("<<< getSoap: Exists");
      return soap;
    }
    DocumentosTransporte_Service service = new DocumentosTransporte_Service();
    DocumentosTransporte soap = service.getDocumentosTransporteSOAP();
    WSBindingProvider bp = (WSBindingProvider) soap;
    configureWSBindingProvider(bp, serviceEndpoint, testService);
    log.info("<<< getSoap");
    return soap;
  }

}
