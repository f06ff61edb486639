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
    log.info(new StringBuilder(">>> convertFileName:").append(inboxName).toString());
    String newName = this.props.convertResponseFileName(inboxName);
    newName = new StringBuilder(String.valueOf(this.folder.getAbsolutePath())).append(File.separator).append(newName).toString();
    log.info(new StringBuilder("<<< convertFileName:").append(newName).toString());
    return newName;
  }
}
