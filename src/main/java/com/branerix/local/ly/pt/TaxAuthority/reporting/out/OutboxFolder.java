/*
 * Maps an inbox file name to the full path of its response file inside the outbox directory, held
 * by the inherited folder field.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.out;

import com.branerix.local.ly.pt.TaxAuthority.reporting.Folder;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;

import java.io.File;

import org.apache.log4j.Logger;

public class OutboxFolder extends Folder
{
  private static Logger log = Logger.getLogger(OutboxFolder.class);

  public OutboxFolder(String folderName) throws ReportingException
  {
    super(folderName);
  }

  public String convertFileName(String inboxName) throws ReportingException
  {
    log.info(">>> convertFileName:" + inboxName);
    String newName = this.props.convertResponseFileName(inboxName);
    // The mapped name is made absolute, e.g. outbox /data/out and mapped name r.xml give
    // /data/out/r.xml.
    newName = this.folder.getAbsolutePath() + File.separator + newName;
    log.info("<<< convertFileName:" + newName);
    return newName;
  }
}
