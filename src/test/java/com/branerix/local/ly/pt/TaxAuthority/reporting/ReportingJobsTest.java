package com.branerix.local.ly.pt.TaxAuthority.reporting;

import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.drop;
import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.only;
import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.read;
import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.runUntilTaken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.local.ly.pt.TaxAuthority.reporting.out.InvoiceResponse;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.TransportationResponse;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap.WSAuthenticationCypherUtil;
import com.branerix.local.ly.pt.TaxAuthority.stubs.ATStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the reporting service, run through its main class against the
 * stand-in for the AT's services.
 */
public class ReportingJobsTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static File dir;

	private static ATStandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		standIn = TestSupport.startStandIn();
		dir = temp.getRoot();
		TestSupport.writeSettings(dir, standIn.getPort(), "testpass");
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	@Test
	public void zapitEndsTheRun() throws Exception {
		// A zapit.txt in the inbox ends the run, which must exit with 0 and delete the file.
		File zapit = new File(dir, "data/inbox/zapit.txt");
		zapit.getParentFile().mkdirs();
		zapit.createNewFile();
		assertEquals(0, Reporting.run(new String[0]));
		assertFalse(zapit.exists());
	}

	@Test
	public void invoiceIsRegistered() throws Exception {
		assertEquals(0, runUntilTaken(drop(dir, "invoice.xml", "invoice1.xml", "FT 2026/1", "FT 2026/100")));
		assertTrue(read(only(dir, "data/outbox/registered", "invoice1_")).contains("<ReturnCode>0</ReturnCode>"));
		// The archived copy keeps the dropped name and adds an underscore and 17 digits before
		// .xml, for example invoice1.xml becomes invoice1_ plus 17 digits plus .xml.
		assertTrue(only(dir, "data/archive/registered", "invoice1_").getName().matches("invoice1_\\d{17}\\.xml"));
	}

	@Test
	public void transportDocumentIsRegistered() throws Exception {
		assertEquals(0, runUntilTaken(drop(dir, "transport.xml", "transport1.xml")));
		String answer = read(only(dir, "data/outbox/registered", "transport1_"));
		assertTrue(answer.contains("<ReturnCode>0</ReturnCode>"));
		// (?s) lets .* span line breaks, so the digits of the ATDocCodeID are found wherever that
		// element sits in the answer.
		assertTrue(answer.matches("(?s).*<ATDocCodeID>\\d+</ATDocCodeID>.*"));
		only(dir, "data/archive/registered", "transport1_");
	}

	@Test
	public void transportDocumentStartedInThePastIsAcceptedWithWarning() throws Exception {
		assertEquals(0, runUntilTaken(drop(dir, "transport.xml", "late.xml", "GT 2026/1", "GT 2026/200", "2099-", "2020-")));
		assertTrue(read(only(dir, "data/outbox/registered", "late_")).contains("<ReturnCode>-100</ReturnCode>"));
		only(dir, "data/archive/registered", "late_");
	}

	@Test
	public void duplicateInvoiceIsUnregistered() throws Exception {
		assertEquals(0, runUntilTaken(drop(dir, "invoice.xml", "first.xml", "FT 2026/1", "FT 2026/300")));
		assertEquals(0, runUntilTaken(drop(dir, "invoice.xml", "again.xml", "FT 2026/1", "FT 2026/300")));
		only(dir, "data/archive/registered", "first_");
		assertTrue(read(only(dir, "data/outbox/unregistered", "again_")).contains("<ReturnCode>-3</ReturnCode>"));
		only(dir, "data/archive/unregistered", "again_");
	}

	@Test
	public void refusalCodesAreDataOrAuthenticationIssues() {
		// Both response types must count -2 as a data issue and must not count 2, so the sign of a
		// code matters.
		BigInteger noSuchTransportDocument = BigInteger.valueOf(-2);
		assertTrue(InvoiceResponse.DATA_ISSUES.contains(noSuchTransportDocument));
		assertTrue(TransportationResponse.DATA_ISSUES.contains(noSuchTransportDocument));
		assertFalse(InvoiceResponse.DATA_ISSUES.contains(BigInteger.valueOf(2)));
		assertFalse(TransportationResponse.DATA_ISSUES.contains(BigInteger.valueOf(2)));
	}

	@Test
	public void inboxFileThatIsNoDocumentStopsTheRun() throws Exception {
		// Each row holds a file name and one replacement. The first row removes the closing root
		// element, so the XML is malformed. The second row turns the request's root into the
		// response element, so the file is well formed but is no request.
		String[][] documents = { { "broken.xml", "</fat:RegisterInvoiceElem>", "" },
				{ "other.xml", "fat:RegisterInvoiceElem", "fat:RegisterInvoiceResponseElem" } };
		for (String[] document : documents) {
			File file = drop(dir, "invoice.xml", document[0], document[1], document[2]);
			// A file that is no request ends the run with a non-zero status and stays in the
			// inbox. It is deleted here so that it does not stop the next row's run or a later
			// test's run.
			assertNotEquals(0, Reporting.run(new String[0]));
			assertTrue(file.exists());
			file.delete();
		}
	}

	@Test
	public void encryptPrintsWhatTheSettingsDecrypt() throws Exception {
		// System.out is swapped to capture what encrypt prints and is restored in finally, so an
		// assertion failure cannot leave the capture in place.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals(0, Reporting.run(new String[] { "encrypt", "s3cret-Pass" }));
		} finally {
			System.setOut(out);
		}
		// Decrypting the printed text must give the input back, which proves the printed value is
		// one the settings can hold as SoapPassword.
		assertEquals("s3cret-Pass", WSAuthenticationCypherUtil.desDecrypt(printed.toString().trim()));
	}
}
