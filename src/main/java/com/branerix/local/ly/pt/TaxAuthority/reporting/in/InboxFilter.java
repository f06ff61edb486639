/*
 * Accepts directory entries that end with the configured inbox extension or are named zapit.txt,
 * ignoring case in the name.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.in;

import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingConstants;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingProperties;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;

public class InboxFilter implements FilenameFilter, ReportingConstants {

  private static Logger log = Logger.getLogger(InboxFilter.class);

  private static String inboxExtension;

  private static String defaultInboxExtension = ".xml";

  @Override
  public boolean accept(File dir, String name) {
    if (log.isInfoEnabled()) {
      log.info(">>> accept:" + name);
    }
    // Loaded once and kept in a static field for all filters; if the properties fail, ".xml" is
    // cached instead and never reloaded.
    if (inboxExtension == null) {
      try {
        ReportingProperties props = ReportingProperties.getInstance();
        inboxExtension = "." + props.getXMLInboxExtension();
      } catch (ReportingException e) {
        log.error("Could not load inbox extension using default value");
        inboxExtension = defaultInboxExtension;
      }
    }
    // Example: with extension "xml" the test suffix is ".xml", so "Order1.XML" lowercases to
    // "order1.xml" and matches, while "order1.xml.bak" does not.
    boolean match = (name.toLowerCase().endsWith(inboxExtension)) || (name.toLowerCase().equals("zapit.txt"));
    if (log.isInfoEnabled()) {
      log.info("<<< accept:" + match);
    }
    return match;
  }
}
