package com.ibm.storage.ess.ni.services;

/**
 * Diagnostic actions on the storage nodes, such as warmstarts and on-demand dumps.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIDiagnosticControlService {
}
