/*
 * Besides locating the exported file, the result carries any IOException or SecurityException as
 * values instead of throwing them, so callers must check those getters to learn of a failure.
 */
package com.ibm.storage.ess.ni.application.results;

import java.io.File;
import java.io.IOException;

/**
 * The outcome of a file export: where the file is on the HMC and where it is to be stored.
 */
public interface NIExportFileResult extends NIResult {

  String getUniqueFileName();

  int getHmc();

  int getPort();

  String getFileSourceNode();

  String getRelativeFileName();

  IOException getIOException();

  SecurityException getSecurityException();

  File getTargetDirectory();

  String getResultType();

  String getTimeStamp();
}
