/*
 * Gives the client what it needs to fetch the log: a key string and the server's port number.
 */
package com.ibm.storage.ess.ni.application.results.auditLog;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * The key and the port of the HMC server from which the audit log can be fetched once.
 */
public interface NIAuditLogResult extends NIResult {

  String getKey();

  int getPort();
}
