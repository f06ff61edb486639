package com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.log4j.Logger;

/**
 * Logger Handler to output SOAP message contents.
 */
public class LoggerHandler implements SOAPHandler<SOAPMessageContext> 
{
	private static Logger log = Logger.getLogger(LoggerHandler.class); 
	

	public void close(MessageContext smc) {
	}

	public boolean handleFault(SOAPMessageContext smc) {
		// The fault code is patched before logging, so the logged XML shows the replaced code.
		interceptAndOverrideSOAPFault(smc);
		interceptAndRecordSoapMessageContext(smc);
		return true;
	}

	public boolean handleMessage(SOAPMessageContext smc) {
		interceptAndRecordSoapMessageContext(smc);
		return true;
	}


	public Set<QName> getHeaders() {
        return null;
    }

	/**
	 * Verify if the SOAPFault contains a "faultcode"; a missing one is replaced by a non null value.
	 * @param smc
	 */
	private void interceptAndOverrideSOAPFault(SOAPMessageContext smc)
	{
		log.debug(">>> interceptAndOverrideSOAPFault");
		
		SOAPMessage message = smc.getMessage();

		try
		{
			SOAPBody soapBody = message.getSOAPBody();
			if ( null == soapBody)
			{
				log.error("interceptAndOverrideSOAPFault: SOAPBody was not returned");
				return;
			}
			
			SOAPFault soapFault = soapBody.getFault();

			if (null == soapFault)
			{
				log.error("interceptAndOverrideSOAPFault: SOAPFault was not returned");
				return;
			}

			String faultCode = soapFault.getFaultCode();
			// Faults without a code get this placeholder so later readers of the fault never see
			// null. An existing code is left unchanged.
			if (null == faultCode)
			{
				log.error("interceptAndOverrideSOAPFault: Overrididing fault code to non null value");
				 soapFault.setFaultCode("-1002");
			}
		}
		catch (Exception e){
			// failures while inspecting the fault are ignored
		} 
		log.debug("<<< interceptAndOverrideSOAPFault");
	}

	/**
	 * Get the Source from the SOAP context and log the SOAP XML.
	 * @param smc
	 */
	private void interceptAndRecordSoapMessageContext(SOAPMessageContext smc)
	{
		SOAPMessage message = smc.getMessage();

		try {
			SOAPPart soapPart = message.getSOAPPart();
			Source source = soapPart.getContent();

			// A missing direction property makes the unboxing below throw, and the catch then
			// drops the log entry.
			Boolean messageOutbound = (Boolean)smc.get (MessageContext.MESSAGE_OUTBOUND_PROPERTY);

			// The XML is serialized before log.debug checks the level, so the transform runs even
			// when debug output is off.
			log.debug( ((messageOutbound) ? "\n>>>SENT<<<\n" : "\n>>>RECEIVED<<<\n") 
					+ sourceToXMLString(source));
		} catch (Exception e) {
			// logging failures are ignored
		}
	}

	/**
	 * Convert the Source SOAPPart into a String. 
	 * The String is in pretty format in Utf-8 encoding.
	 * @param result Represents an abstract XML source.
	 * @return A string containing the logger SOAP Message.
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 * @throws UnsupportedEncodingException
	 */
	private String sourceToXMLString(Source result) throws TransformerConfigurationException, 
	TransformerException, 
	UnsupportedEncodingException 
	{
		String xmlResult = null;
		try {
			// A new factory and transformer are created on every call.
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(result, new StreamResult(out));
			// Decodes with the same encoding the transformer was told to write.
			xmlResult = out.toString("UTF-8");
		} catch (TransformerException e) {
			// a message that cannot be transformed is logged as null
		} 
		// Null on transform failure, so the log line then ends in "null".
		return xmlResult;
	}
}
