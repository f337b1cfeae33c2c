package com.ibm.storage.ess.ni.services;

/**
 * Requests on the recovery keys (DRK).
 */
public interface NIDeadlockRecoveryKeyService {
}
