/*
 * Holds a RegisterInvoiceResponseType result, writes it as XML into the outbox, and publishes how
 * its numeric return codes are grouped. The constructor stores the object through Response and
 * then makes sure the shared JAXB marshaller exists. serialize wraps the object in a JAXBElement
 * and hands it to Response.serialize, which picks the file name and writes the file. The code
 * constants are private and can be reached only through the public SUCCESSES,
 * AUTHENTICATION_ISSUES and DATA_ISSUES collections.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.out;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.in.InboxEntry;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.ObjectFactory;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.invoice.RegisterInvoiceResponseType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.bind.JAXBElement;

import org.apache.log4j.Logger;

public class InvoiceResponse extends Response
{
  private static Logger log = Logger.getLogger(InvoiceResponse.class);
  /**
   * Shared across instances and used to wrap the response object in its root element.
   */
  private static ObjectFactory objectFactory = new ObjectFactory();

  /**
   * Collection.contains compares BigInteger values with equals, so group membership depends on the
   * numeric value and not on which instance holds it.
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
  private static final BigInteger ERROR_VALIDATING_PASSWORD = BigInteger.valueOf(99L);
  private static final BigInteger INVALID_INPUT_PARAMETER = BigInteger.valueOf(-1L);
  private static final BigInteger GLOBAL_DOCUMENT_NUMBER_DOES_NOT_MATCH_ANY_EXISTING_TRANSPORT_DOCUMENT = BigInteger.valueOf(-2L);
  private static final BigInteger TRANSPORT_DOCUMENT_DUPLICATE = BigInteger.valueOf(-3L);
  private static final BigInteger TRANSPORT_DOCUMENT_ALREADY_CANCELLED = BigInteger.valueOf(-4L);
  private static final BigInteger OTHER_DATA_INTEGRITY_ISSUE = BigInteger.valueOf(-98L);
  private static final BigInteger INTERNAL_ERROR = BigInteger.valueOf(-99L);

  /**
   * Every constant above sits in exactly one of the three groups: 0 in SUCCESSES; 1 to 13 and 99
   * (14 codes) in AUTHENTICATION_ISSUES; 33, -1 to -4, -98 and -99 in DATA_ISSUES. A code outside
   * all three, such as 50, matches none of them.
   */
  public static final Collection<BigInteger> SUCCESSES = new ArrayList<>(Arrays.asList(DOCUMENT_REGISTERED_SUCCESSFULLY));
  public static final Collection<BigInteger> AUTHENTICATION_ISSUES = new ArrayList<>(Arrays.asList(YOU_ARE_NOT_COMPLETED, SIZE_OF_USER_INCORRECT, NIF_INVALID, INVALID_USER_FORMAT, INVALID_SUBUSER_FORMAT, PASSWORD_UNFILLED, BASE64_ENCODING_INVALID, PUBLIC_KEY_ENCRYPTION_IS_INVALID, TIMESTAMP_FORMAT_INVALID, VALIDITY_OF_THE_CREDENTIAL_EXPIRED, SYMMETRIC_KEY_INVALID, SYMMETRIC_KEY_REPEATED, INVALID_PASSWORD_STRUCTURE, ERROR_VALIDATING_PASSWORD));
  public static final Collection<BigInteger> DATA_ISSUES = new ArrayList<>(Arrays.asList(INVALID_SOAP_REQUEST, INVALID_INPUT_PARAMETER, GLOBAL_DOCUMENT_NUMBER_DOES_NOT_MATCH_ANY_EXISTING_TRANSPORT_DOCUMENT, TRANSPORT_DOCUMENT_DUPLICATE, TRANSPORT_DOCUMENT_ALREADY_CANCELLED, OTHER_DATA_INTEGRITY_ISSUE, INTERNAL_ERROR));

  /**
   * setJaxbMarshaller runs after super, so the static marshaller used by Response.serialize is
   * built before any instance can be serialized. It is created once and reused after that.
   */
  public InvoiceResponse(Object responseObject) throws ReportingException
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
    // RegisterInvoiceResponseType. The JAXBElement supplies the root element name that the
    // marshaller writes.
    JAXBElement<?> jaxbResponse = objectFactory.createRegisterInvoiceResponseElem((RegisterInvoiceResponseType)getResponseObject());
    super.serialize(inboxEntry, outboxFolder, jaxbResponse);
    log.info("<<< serialize");
  }
}
