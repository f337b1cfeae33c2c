package com.ibm.storage.ess.ni.services;

/**
 * Data the HMC keeps for its clients.
 */
public interface NIPersistentDataService {
}
