/*
 * Points props.file at an empty settings file, then uses an EndInboxEntry to call getSoapFaultCode
 * on two faults built with SAAJ. The number after "Codigo:" must be returned, and -1002 when that
 * token is no number.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.in;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The code of a service's SOAP fault.
 */
public class InboxEntryTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void faultCodeIsReadFromItsCodigoToken() throws Exception {
		File settings = temp.newFile("Reporting.properties");
		System.setProperty("props.file", settings.getPath());
		InboxEntry entry = new EndInboxEntry(new File(temp.getRoot(), "zapit.txt"));
		QName client = new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Client");
		SOAPFactory factory = SOAPFactory.newInstance();
		// Text ahead of the token, here "Recusado | ", must not stop 99 from being read.
		assertEquals(99, entry.getSoapFaultCode(factory.createFault("Recusado | Codigo: 99 | Senha invalida", client)));
		assertEquals(-1002, entry.getSoapFaultCode(factory.createFault("Codigo: x | Servico indisponivel", client)));
	}
}
