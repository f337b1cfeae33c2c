package com.ibm.storage.ess.ni.application.results.auditLog;

/**
 * One entry of the audit log.
 */
public interface NIAuditLogEntry {

  /**
   * @return the text that identifies the kind of the entry (its ID and name)
   */
  String getIDText();
}
