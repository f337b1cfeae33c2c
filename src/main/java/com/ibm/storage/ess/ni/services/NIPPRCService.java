package com.ibm.storage.ess.ni.services;

/**
 * Remote mirror and copy: paths and volume pairs between storage images.
 */
public interface NIPPRCService {
}
