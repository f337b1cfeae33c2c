/*
 * Uses a typed List of String, so callers need no casts, unlike the raw lists elsewhere.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The outcome of an offload: the names of the files offloaded.
 */
public interface NIOffloadFileResult extends NIResult {

  List<String> getFileNames();
}
