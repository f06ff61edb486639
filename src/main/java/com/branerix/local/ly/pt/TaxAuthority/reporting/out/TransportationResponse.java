/*
 * Holds a StockMovementResponse result, writes it as XML into the outbox, and publishes how its
 * numeric return codes are grouped. The constructor stores the object through Response and makes
 * sure the shared JAXB marshaller exists. serialize wraps the object with
 * createEnvioDocumentoTransporteResponseElem and hands it to Response.serialize, which picks the
 * file name and writes the file. Compared with InvoiceResponse it adds codes 50 to 52, -5 to -17
 * and -100, has no -98, and adds a fourth group, WARNING_ISSUES.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.out;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.in.InboxEntry;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.ObjectFactory;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.transportation.StockMovementResponse;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.bind.JAXBElement;

import org.apache.log4j.Logger;

public class TransportationResponse extends Response
{
  private static Logger log = Logger.getLogger(TransportationResponse.class);
  /**
   * Shared across instances and used to wrap the response object in its root element.
   */
  private static ObjectFactory objectFactory = new ObjectFactory();

  /**
   * These codes are private and can be reached only through the public groups below.
   * Collection.contains compares BigInteger values with equals, so membership depends on the
   * numeric value and not on the instance.
   */
  private static final BigInteger DOCUMENT_REGISTERED_SUCCESSFULLY = BigInteger.valueOf(0L);
  private static final BigInteger YOU_ARE_NOT_COMPLETED = BigInteger.valueOf(1L);
  private static final BigInteger SIZE_OF_USER_INCORRECT = BigInteger.valueOf(2L);
  private static final BigInteger NIF_INVALID = BigInteger.valueOf(3L);
  private static final BigInteger INVALID_USER_FORMAT = BigInteger.valueOf(4L);
  private static final BigInteger INVALID_SUBUSER_FORMAT = BigInteger.valueOf(5L);
  private static final BigInteger PASSWORD_UNFILLED = BigInteger.valueOf(6L);
  private static final BigInteger BASE64_ENCODING_INVALID = BigInteger.valueOf(7L);
  private static final BigInteger PUBLIC_KEY_ENCRYPTION_IS_INVALID = BigInteger.valueOf(8L);
  private static final BigInteger TIMESTAMP_FORMAT_INVALID = BigInteger.valueOf(9L);
  private static final BigInteger VALIDITY_OF_THE_CREDENTIAL_EXPIRED = BigInteger.valueOf(10L);
  private static final BigInteger SYMMETRIC_KEY_INVALID = BigInteger.valueOf(11L);
  private static final BigInteger SYMMETRIC_KEY_REPEATED = BigInteger.valueOf(12L);
  private static final BigInteger INVALID_PASSWORD_STRUCTURE = BigInteger.valueOf(13L);
  private static final BigInteger INVALID_SOAP_REQUEST = BigInteger.valueOf(33L);
  /**
   * Codes 50 to 52 are grouped with the authentication issues, not with the data issues.
   */
  private static final BigInteger HEADER_NONEXISTENT_OR_EMPTY = BigInteger.valueOf(50L);
  private static final BigInteger NIF_NOT_IN_HEADER = BigInteger.valueOf(51L);
  private static final BigInteger UNABLE_TO_CHECK_USER_PERMISSIONS_TO_OPERATION = BigInteger.valueOf(52L);
  private static final BigInteger ERROR_VALIDATING_PASSWORD = BigInteger.valueOf(99L);
  private static final BigInteger INVALID_INPUT_PARAMETER = BigInteger.valueOf(-1L);
  private static final BigInteger GLOBAL_DOCUMENT_NUMBER_DOES_NOT_MATCH_ANY_EXISTING_TRANSPORT_DOCUMENT = BigInteger.valueOf(-2L);
  private static final BigInteger TRANSPORT_DOCUMENT_DUPLICATE = BigInteger.valueOf(-3L);
  private static final BigInteger TRANSPORT_DOCUMENT_ALREADY_CANCELLED = BigInteger.valueOf(-4L);
  /**
   * Codes -5 to -17 continue the negative range, and all of them fall into DATA_ISSUES.
   */
  private static final BigInteger STATE_TRANSPORT_DOCUMENT_INVALID = BigInteger.valueOf(-5L);
  private static final BigInteger START_DATE_OF_TRANSPORT_EARLIER_THAN_THE_CURRENT_DATE = BigInteger.valueOf(-6L);
  private static final BigInteger NIF_SENDER_DOES_NOT_MATCH_THAT_PREVIOUSLY_SUPPLIED = BigInteger.valueOf(-7L);
  private static final BigInteger THE_AT_CODE_IS_FILLED_BUT_NO_TRANSPORT_DOCUMENT = BigInteger.valueOf(-8L);
  private static final BigInteger NUMBER_OF_TRANSPORT_DOCUMENT_DIFFERENT_FROM_PREVIOUSLY_SUPPLIED = BigInteger.valueOf(-9L);
  private static final BigInteger SENDER_HAS_NO_ACTIVITY_RECORDED = BigInteger.valueOf(-10L);
  private static final BigInteger SUPPLIER_NIF_DOES_NOT_MATCH_THE_PREVIOUSLY_SUPPLIED = BigInteger.valueOf(-11L);
  private static final BigInteger CANNOT_VERIFY_IF_THE_SENDER_HAS_OPEN_ACTIVITY = BigInteger.valueOf(-12L);
  private static final BigInteger TRANSPORT_DOCUMENT_CANNOT_BE_ALTERED_WHEN_THE_START_DATE_HAS_PASSED = BigInteger.valueOf(-13L);
  private static final BigInteger REFERENCES_DOCUMENT_GLOBAL_DOCUMENTS_WITH_TYPE_OF_ISSUE_4_HAVE_TO_BE_OF_TYPE_3 = BigInteger.valueOf(-14L);
  private static final BigInteger CANNOT_ADD_REFERENCES_TO_OTHER_DOCUMENTS_THIS_DOCUMENT_IS_NOW_REFERENCED_BY_PARTIAL_DOCUMENTS = BigInteger.valueOf(-15L);
  private static final BigInteger CANNOT_CHANGE_THE_DATE_OF_ISSUE_OF_THE_DOCUMENT = BigInteger.valueOf(-16L);
  private static final BigInteger START_DATE_OF_TRANSPORT_CANNOT_BE_BEFORE_2013 = BigInteger.valueOf(-17L);
  private static final BigInteger INTERNAL_ERROR = BigInteger.valueOf(-99L);

  /**
   * -100 is the only code placed in WARNING_ISSUES, kept apart from both SUCCESSES and
   * DATA_ISSUES.
   */
  private static final BigInteger START_SHIPPING_DATE_LESS_THAN_CURRENT_DATE_INFORMATION_CONSIDERED_MERE_COMMUNICATION_OF_DATA = BigInteger.valueOf(-100L);

  /**
   * Every constant sits in exactly one group: 0 in SUCCESSES; 1 to 13, 50 to 52 and 99 (17 codes)
   * in AUTHENTICATION_ISSUES; 33, -1 to -17 and -99 (19 codes) in DATA_ISSUES; -100 in
   * WARNING_ISSUES. A code outside all four, such as -98, matches none of them.
   */
  public static final Collection<BigInteger> SUCCESSES = new ArrayList<>(Arrays.asList(DOCUMENT_REGISTERED_SUCCESSFULLY));
  public static final Collection<BigInteger> AUTHENTICATION_ISSUES = new ArrayList<>(Arrays.asList(YOU_ARE_NOT_COMPLETED, SIZE_OF_USER_INCORRECT, NIF_INVALID, INVALID_USER_FORMAT, INVALID_SUBUSER_FORMAT, PASSWORD_UNFILLED, BASE64_ENCODING_INVALID, PUBLIC_KEY_ENCRYPTION_IS_INVALID, TIMESTAMP_FORMAT_INVALID, VALIDITY_OF_THE_CREDENTIAL_EXPIRED, SYMMETRIC_KEY_INVALID, SYMMETRIC_KEY_REPEATED, INVALID_PASSWORD_STRUCTURE, HEADER_NONEXISTENT_OR_EMPTY, NIF_NOT_IN_HEADER, UNABLE_TO_CHECK_USER_PERMISSIONS_TO_OPERATION, ERROR_VALIDATING_PASSWORD));
  public static final Collection<BigInteger> DATA_ISSUES = new ArrayList<>(Arrays.asList(INVALID_SOAP_REQUEST, INVALID_INPUT_PARAMETER, GLOBAL_DOCUMENT_NUMBER_DOES_NOT_MATCH_ANY_EXISTING_TRANSPORT_DOCUMENT, TRANSPORT_DOCUMENT_DUPLICATE, TRANSPORT_DOCUMENT_ALREADY_CANCELLED, STATE_TRANSPORT_DOCUMENT_INVALID, START_DATE_OF_TRANSPORT_EARLIER_THAN_THE_CURRENT_DATE, NIF_SENDER_DOES_NOT_MATCH_THAT_PREVIOUSLY_SUPPLIED, THE_AT_CODE_IS_FILLED_BUT_NO_TRANSPORT_DOCUMENT, NUMBER_OF_TRANSPORT_DOCUMENT_DIFFERENT_FROM_PREVIOUSLY_SUPPLIED, SENDER_HAS_NO_ACTIVITY_RECORDED, SUPPLIER_NIF_DOES_NOT_MATCH_THE_PREVIOUSLY_SUPPLIED, CANNOT_VERIFY_IF_THE_SENDER_HAS_OPEN_ACTIVITY, TRANSPORT_DOCUMENT_CANNOT_BE_ALTERED_WHEN_THE_START_DATE_HAS_PASSED, REFERENCES_DOCUMENT_GLOBAL_DOCUMENTS_WITH_TYPE_OF_ISSUE_4_HAVE_TO_BE_OF_TYPE_3, CANNOT_ADD_REFERENCES_TO_OTHER_DOCUMENTS_THIS_DOCUMENT_IS_NOW_REFERENCED_BY_PARTIAL_DOCUMENTS, CANNOT_CHANGE_THE_DATE_OF_ISSUE_OF_THE_DOCUMENT, START_DATE_OF_TRANSPORT_CANNOT_BE_BEFORE_2013, INTERNAL_ERROR));
  public static final Collection<BigInteger> WARNING_ISSUES = new ArrayList<>(Arrays.asList(START_SHIPPING_DATE_LESS_THAN_CURRENT_DATE_INFORMATION_CONSIDERED_MERE_COMMUNICATION_OF_DATA));

  /**
   * setJaxbMarshaller runs after super, so the static marshaller used by Response.serialize exists
   * before serialize is called. If an InvoiceResponse has already built it, the same instance is
   * reused.
   */
  public TransportationResponse(Object responseObject) throws ReportingException
  {
    super(responseObject);
    log.info(">>> Constructor");
    setJaxbMarshaller();
    log.info("<<< Constructor");
  }

  @Override
  public void serialize(InboxEntry inboxEntry, OutboxFolder outboxFolder) throws ReportingException
  {
    if (log.isInfoEnabled())
      log.info(">>> serialize:" + inboxEntry.getName());
    // The cast throws ClassCastException if the constructor received anything other than a
    // StockMovementResponse. The JAXBElement carries the root element name that the marshaller
    // writes.
    JAXBElement<?> jaxbResponse = objectFactory.createEnvioDocumentoTransporteResponseElem((StockMovementResponse)getResponseObject());
    // File naming, the no-overwrite check and marshalling all happen in Response.serialize. A
    // failure there propagates as a ReportingException before the closing log line runs.
    super.serialize(inboxEntry, outboxFolder, jaxbResponse);
    log.info("<<< serialize");
  }
}
