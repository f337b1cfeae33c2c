package com.ibm.storage.ess.ni.services;

/**
 * Data the HMC keeps for its clients.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIPersistentDataService {
}
