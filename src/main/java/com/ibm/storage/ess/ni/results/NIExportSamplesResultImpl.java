package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIExportSamplesResult;

/**
 * Result of a sample export. Alongside the status it carries only the file name.
 */
public class NIExportSamplesResultImpl extends NIResultImpl implements NIExportSamplesResult {
  private static final long serialVersionUID = 1L;
  private String fileName;

  /**
   * Constructor that sets the file name and the status of the result.
   * 
   * @param fileName
   * @param isSuccessful
   * @param code
   */
  public NIExportSamplesResultImpl(String fileName, boolean isSuccessful, long code) {
    super(isSuccessful, code);
    // Stored as given and may be null.
    this.fileName = fileName;
  }

  /**
   * @see NIExportSamplesResult#getFileName()
   */
  public String getFileName() {
    return fileName;
  }
}
