package com.ibm.storage.ess.ni.services;

/**
 * Diagnostic actions on the storage nodes, such as warmstarts and on-demand dumps.
 */
public interface NIDiagnosticControlService {
}
