/*
 * Inbox entry for a file that needs no service call: the constructor hands the file to InboxEntry
 * and logs, and callService only logs before returning null.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.in;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.out.Response;

import java.io.File;

import org.apache.log4j.Logger;

public class EndInboxEntry extends InboxEntry {

  private static Logger log = Logger.getLogger(EndInboxEntry.class);

  public EndInboxEntry(File inboxFile) throws ReportingException {
    super(inboxFile);
    log.info(">>><<< constructor");
  }

  /**
   * Callers get null here rather than a Response object.
   */
  @Override
  public Response callService() throws ReportingException {
    log.info(">>><<< Not Required");
    return null;
  }

}
