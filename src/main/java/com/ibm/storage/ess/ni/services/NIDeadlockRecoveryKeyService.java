package com.ibm.storage.ess.ni.services;

/**
 * Requests on the recovery keys (DRK).
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIDeadlockRecoveryKeyService {
}
