package com.ibm.storage.ess.ni.services;

/**
 * Remote mirror and copy: paths and volume pairs between storage images.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIPPRCService {
}
