package com.branerix.local.ly.pt.TaxAuthority.reporting;

import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.drop;
import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.only;
import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.read;
import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.runUntilTaken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.local.ly.pt.TaxAuthority.stubs.ATStandIn;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A wrong SOAP password: the service's fault (Codigo: 99) is an
 * authentication issue, filed as unregistered.
 */
public class AuthenticationIssueTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void wrongPasswordIsUnregistered() throws Exception {
		ATStandIn standIn = TestSupport.startStandIn();
		try {
			File dir = temp.getRoot();
			TestSupport.writeSettings(dir, standIn.getPort(), "wrongpass");
			// An exit status of 0 shows that the refusal did not end the run, as a service issue
			// would. runUntilTaken waits until the inbox file is gone and then ends the run with a
			// zapit.txt.
			assertEquals(0, runUntilTaken(drop(dir, "invoice.xml", "invoice.xml")));
			assertTrue(read(only(dir, "data/outbox/unregistered", "invoice_")).contains("<ReturnCode>99</ReturnCode>"));
			only(dir, "data/archive/unregistered", "invoice_");
		} finally {
			standIn.stop();
		}
	}
}
