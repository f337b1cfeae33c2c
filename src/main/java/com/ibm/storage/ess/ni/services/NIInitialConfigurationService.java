package com.ibm.storage.ess.ni.services;

/**
 * First configuration of a new storage image.
 */
public interface NIInitialConfigurationService {
}
