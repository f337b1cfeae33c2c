package com.ibm.storage.ess.ni.services;

/**
 * The problem log of the storage image.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIProblemLogService {
}
