package com.ibm.storage.ess.ni.services;

/**
 * Recovery of the storage image configuration.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIConfigurationRecoveryService {
}
