package com.branerix.local.ly.pt.TaxAuthority.reporting.in;

import com.branerix.local.ly.pt.TaxAuthority.reporting.Folder;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingConstants;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;

import java.io.File;

import org.apache.log4j.Logger;

public class InboxFolder extends Folder implements ReportingConstants {

  private static Logger log = Logger.getLogger(InboxFolder.class);

  InboxFilter inboxFilter;

  /**
   * Public constructor for a inbox folder.
   * @param folderName The path to the folder to access.
   * @throws ReportingException
   */
  public InboxFolder(String folderName) throws ReportingException {
    super(folderName);
    inboxFilter = new InboxFilter();
  }

  /**
   * Gets the next inbox entry in this folder.
   * @return next inbox entry or null if there are no more inbox entries.
   */
  public InboxEntry getNextEntry() throws ReportingException {
    log.info(">>> getNextEntry");
    String[] inboxFiles = folder.list(inboxFilter);
    if (inboxFiles == null || inboxFiles.length == 0) {
      log.info("<<< getNextEntry = no files");
      return null;
    } else {
      File file = new File(folder, inboxFiles[0]);
      if (inboxFiles[0].equalsIgnoreCase("zapit.txt")) {
        // Deleted here so the next listing does not return it again.
        file.delete();
        return new EndInboxEntry(file);
      } else {
        InboxEntryFactory inboxEntryFactory = InboxEntryFactory.getInstance();
        // Until this entry is renamed, the next call lists the same file again.
        InboxEntry inboxEntry = inboxEntryFactory.convertEntry(file);
        log.info("<<< getNextEntry:" + inboxFiles[0]);
        return inboxEntry;
      }
    }
  }
}
