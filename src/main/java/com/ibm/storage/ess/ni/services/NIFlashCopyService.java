package com.ibm.storage.ess.ni.services;

/**
 * Point-in-time copies of volumes.
 */
public interface NIFlashCopyService {
}
