package com.ibm.storage.ess.ni.services;

/**
 * Recovery of the storage image configuration.
 */
public interface NIConfigurationRecoveryService {
}
