package com.ibm.storage.ess.ni.services;

/**
 * First configuration of a new storage image.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIInitialConfigurationService {
}
