package com.ibm.storage.ess.ni.services;

/**
 * Point-in-time copies of volumes.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIFlashCopyService {
}
