/*
 * Gives the client what it needs to send a file to an HMC's file server after an import request.
 * The shortest constructor carries only the outcome, and the second adds the key, port and HMC.
 * The third chains to the second and then records the client's own file.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIImportFileResult;

import java.io.File;

/**
 * Result of a request to import a file to an HMC: the key under which the HMC's file server takes
 * the file, the port of that server, the HMC, and the client's file to send.
 */
public class NIImportFileResultImpl extends NIResultImpl implements NIImportFileResult {
  private static final long serialVersionUID = 1L;

  private String uniqueFileName;
  private int port;
  private int hmc;
  private File originalFile;

  /**
   * Outcome-only form: uniqueFileName and originalFile stay null, and port and hmc stay 0.
   */
  public NIImportFileResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  public NIImportFileResultImpl(boolean isSuccessful, long code, String uniqueFileName, int port,
      int hmc) {
    super(isSuccessful, code);
    this.uniqueFileName = uniqueFileName;
    this.port = port;
    this.hmc = hmc;
  }

  public NIImportFileResultImpl(boolean isSuccessful, long code, String uniqueFileName, int port,
      int hmc, File originalFile) {
    // Chaining keeps the shared field setup in one place, so this constructor sets only
    // originalFile.
    this(isSuccessful, code, uniqueFileName, port, hmc);
    this.originalFile = originalFile;
  }

  public String getUniqueFileName() {
    return uniqueFileName;
  }

  public int getPort() {
    return port;
  }

  public int getHmc() {
    return hmc;
  }

  public File getOriginalFile() {
    return originalFile;
  }

  public String toString() {
    return super.toString() + "; uniqueFileName: " + uniqueFileName + "; port: " + port
        + "; hmc: " + hmc + "; originalFile: " + originalFile;
  }
}
