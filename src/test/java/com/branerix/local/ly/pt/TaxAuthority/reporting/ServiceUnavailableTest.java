package com.branerix.local.ly.pt.TaxAuthority.reporting;

import static com.branerix.local.ly.pt.TaxAuthority.reporting.TestSupport.drop;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * No service at the endpoint: the document is retried, then put back in the
 * inbox, and the run ends with an error status.
 */
public class ServiceUnavailableTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void documentGoesBackToTheInbox() throws Exception {
		int closedPort;
		// Binding to port 0 and then closing the socket leaves a free port with nothing listening,
		// so connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		File dir = temp.getRoot();
		TestSupport.writeSettings(dir, closedPort, "testpass");
		File document = drop(dir, "transport.xml", "transport.xml");
		// writeSettings sets the retry intervals to zero, so the retries run out quickly and the
		// run ends with a non-zero status.
		assertNotEquals(0, Reporting.run(new String[0]));
		// The inbox must again hold only transport.xml under its own name, with no in-progress
		// copy left behind.
		assertArrayEquals(new String[] { "transport.xml" }, document.getParentFile().list());
	}
}
