/*
 * Pairs the base success flag and code with a key string and a port number, both fixed at
 * construction and returned exactly as given.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogResult;

/**
 * NIAuditLogResult implementation.
 */
public class NIAuditLogResultImpl extends NIResultImpl implements NIAuditLogResult {
  private static final long serialVersionUID = 1L;

  private String key;

  private int port;

  public NIAuditLogResultImpl(boolean isSuccessful, long code, String key, int port) {
    super(isSuccessful, code);
    this.key = key;
    this.port = port;
  }

  public String getKey() {
    return key;
  }

  public int getPort() {
    return port;
  }
}
