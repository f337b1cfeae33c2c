package com.ibm.storage.ess.ni.services;

/**
 * The problem log of the storage image.
 */
public interface NIProblemLogService {
}
