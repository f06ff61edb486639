package com.branerix.local.ly.pt.TaxAuthority.reporting;

import com.branerix.local.ly.pt.TaxAuthority.reporting.in.EndInboxEntry;
import com.branerix.local.ly.pt.TaxAuthority.reporting.in.InboxEntry;
import com.branerix.local.ly.pt.TaxAuthority.reporting.in.InboxFolder;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.ArchiveFolder;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.OutboxFolder;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.Response;
import com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap.WSAuthenticationCypherUtil;

import org.apache.log4j.Logger;

/**
 * The reporting service: reports each inbox document to the AT services, or,
 * with the arguments "encrypt TEXT", prints TEXT encrypted for the settings.
 */
public class Reporting implements ReportingConstants {

	private static Logger log = Logger.getLogger(Reporting.class);

	public static void main(String[] args) {
		System.exit(run(args));
	}

	/**
	 * @param args
	 *            - none to run the service, or "encrypt TEXT"
	 * @return the exit status: 0 when the run ended normally
	 */
	public static int run(String[] args) {
		log.info(">>> run");
		int status = 0;
		try {
			if (args.length == 2 && "encrypt".equals(args[0])) {
				System.out.println(WSAuthenticationCypherUtil.desEncrypt(args[1]));
			} else if (args.length > 0) {
				System.err.println("Usage: java -jar reporting.jar [encrypt TEXT]");
				status = 1;
			} else {
				serve();
			}
		} catch (ReportingException e) {
			log.error(e.getMessage(), e);
			status = 1;
		} catch (InterruptedException e) {
			log.error("Interrupted", e);
			status = 1;
		}
		log.info("<<< run:" + status);
		return status;
	}

	/**
	 * Reports the inbox entries until a "zapit.txt" ends the run.
	 */
	private static void serve() throws ReportingException, InterruptedException {
		log.info(">>> serve");
		ReportingProperties props = ReportingProperties.getInstance();
		InboxFolder inbox = new InboxFolder(props.getInboxFolder());
		OutboxFolder registeredOutbox = new OutboxFolder(props.getRegisteredOutboxFolder());
		OutboxFolder unregisteredOutbox = new OutboxFolder(props.getUnregisteredOutboxFolder());
		ArchiveFolder registeredArchive = new ArchiveFolder(props.getRegisteredArchiveFolder());
		ArchiveFolder unregisteredArchive = new ArchiveFolder(props.getUnregisteredArchiveFolder());
		for (InboxEntry entry = inbox.getNextEntry(); !(entry instanceof EndInboxEntry); entry = inbox.getNextEntry()) {
			if (entry == null) {
				Thread.sleep(props.getEmptyInboxSleepTime());
				continue;
			}
			entry.setInProgress();
			Response response = callService(entry, props);
			if (response.isServiceIssue()) {
				entry.unsetInProgress();
				throw new ReportingException(ReportingException.ErrorCodes.EXCEPTION_SERVICE_UNAVAILABLE.getText(entry.getName()));
			}
			if (response.isAccepted()) {
				response.serialize(entry, registeredOutbox);
				entry.archive(registeredArchive);
			} else {
				response.serialize(entry, unregisteredOutbox);
				entry.archive(unregisteredArchive);
			}
		}
		log.info("<<< serve");
	}

	/**
	 * Calls the entry's service, again after the short and then the long
	 * retry interval while the service is not available.
	 */
	private static Response callService(InboxEntry entry, ReportingProperties props)
			throws ReportingException, InterruptedException {
		log.info(">>> callService:" + entry.getName());
		Response response = entry.callService();
		for (int attempt = 0; response.isServiceIssue() && attempt < props.getShortRetryAttempts(); attempt++) {
			Thread.sleep(props.getShortRetryInterval());
			response = entry.callService();
		}
		for (int attempt = 0; response.isServiceIssue() && attempt < props.getLongRetryAttempts(); attempt++) {
			Thread.sleep(props.getLongRetryInterval());
			response = entry.callService();
		}
		log.info("<<< callService");
		return response;
	}
}
