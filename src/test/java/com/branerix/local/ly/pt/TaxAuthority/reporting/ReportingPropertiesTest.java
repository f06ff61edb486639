/*
 * Points props.file once at a file in a class-wide temporary folder. Each test rewrites that file
 * and builds a fresh ReportingProperties from it with getNewInstance, so a check sees only the
 * settings it just wrote.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The settings rules: defaults, mandatory keys, test or live endpoints.
 */
public class ReportingPropertiesTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static File file;

	@BeforeClass
	public static void setUp() {
		file = new File(temp.getRoot(), "Reporting.properties");
		System.setProperty("props.file", file.getPath());
	}

	private static ReportingProperties load(String settings) throws Exception {
		Files.write(file.toPath(), settings.getBytes(StandardCharsets.ISO_8859_1));
		return ReportingProperties.getNewInstance();
	}

	@Test
	public void absentKeysTakeTheirDefaults() throws Exception {
		ReportingProperties props = load("");
		// With no keys set, the in-progress name is the .xml name with -inprogress appended.
		assertEquals("in/a.xml-inprogress", props.changeToXMLInProgressExtension("in/a.xml"));
		assertEquals(60000L, props.getEmptyInboxSleepTime());
		assertEquals(10000, props.getShortRetryInterval());
		assertEquals(300000, props.getLongRetryInterval());
		// With these defaults an unreachable service gets 1 + 6 + 30 = 37 calls, with waits of 6 ×
		// 10 s and 30 × 300 s, 2 h 31 min in all, before the entry goes back.
		assertEquals(6, props.getShortRetryAttempts());
		assertEquals(30, props.getLongRetryAttempts());
		assertTrue(props.convertResponseFileName("a.xml").matches("a_\\d{17}\\.xml"));
	}

	@Test
	public void missingMandatoryKeyOrFileIsAnError() throws Exception {
		try {
			// An empty file loads without error. The failure comes only when a mandatory folder is
			// asked for, and its message must contain InboxFolder.
			load("").getRegisteredOutboxFolder();
			fail();
		} catch (ReportingException e) {
			assertTrue(e.getMessage().contains("InboxFolder"));
		}
		// Without the file, building the instance itself fails, and the message starts with the
		// error code's name.
		file.delete();
		try {
			ReportingProperties.getNewInstance();
			fail();
		} catch (ReportingException e) {
			assertTrue(e.getMessage().startsWith("EXCEPTION_FAILED_TO_GET_REPORTING_PROPERTIES"));
		}
	}

	@Test
	public void testOrLiveEndpoint() throws Exception {
		String endpoints = "ServiceEndpointInvoiceTest=it\nServiceEndpointInvoiceLive=il\n"
				+ "ServiceEndpointTransportationTest=tt\nServiceEndpointTransportationLive=tl\n";
		// With neither TestInvoiceService nor TestTransportationService set, both services take
		// their test endpoints.
		ReportingProperties props = load(endpoints);
		assertEquals("it", props.getServiceEndpointInvoice());
		assertEquals("tt", props.getServiceEndpointTransportation());
		// The upper-case FALSE must still be read as false, which moves only invoices to the live
		// endpoint.
		props = load(endpoints + "TestInvoiceService=FALSE\nTestTransportationService=true\n");
		assertEquals("il", props.getServiceEndpointInvoice());
		assertEquals("tt", props.getServiceEndpointTransportation());
	}
}
