/*
 * Moves a processed file into an archive directory, held by the inherited folder field, and
 * refuses to replace a file of the same name. Any failure is logged and rethrown as a
 * ReportingException carrying a coded error text.
 */
package com.branerix.local.ly.pt.TaxAuthority.reporting.out;

import com.branerix.local.ly.pt.TaxAuthority.reporting.Folder;
import com.branerix.local.ly.pt.TaxAuthority.reporting.ReportingException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ArchiveFolder extends Folder
{
  private static Logger log = Logger.getLogger(ArchiveFolder.class);

  public ArchiveFolder(String folderName) throws ReportingException
  {
    super(folderName);
  }

  public void receiveFile(File fileToReceive) throws ReportingException
  {
    if (log.isInfoEnabled())
    {
      log.info(">>> receiveFile:" + fileToReceive.getName());
    }

    // The target path is the archive's absolute path plus the source file's bare name, e.g. folder
    // /data/arc and file /in/a.xml give /data/arc/a.xml.
    String targetFileName = this.folder.getAbsolutePath() + File.separator + fileToReceive.getName();
    log.debug("targetFileName:" + targetFileName);

    File targetFile = new File(targetFileName);
    // Checked before the move so that an existing archive copy gives the file-exists code;
    // otherwise the IOException from the move would give the generic move-failed code.
    if (targetFile.exists())
    {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FILE_EXISTS.getText(targetFileName);
      log.error(errorText);
      throw new ReportingException(errorText);
    }
    try
    {
      // createDestDir is false, so the archive directory must already exist, or the move fails
      // with an IOException.
      FileUtils.moveFileToDirectory(fileToReceive, this.folder, false);
    }
    catch (IOException e)
    {
      String errorText = ReportingException.ErrorCodes.EXCEPTION_FILE_MOVE_FAILED.getText(fileToReceive.getAbsolutePath(), targetFileName);
      log.error(errorText);
      throw new ReportingException(errorText);
    }
    log.info("<<< receiveFile");
  }
}
