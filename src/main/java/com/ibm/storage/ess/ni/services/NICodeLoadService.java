package com.ibm.storage.ess.ni.services;

/**
 * Loading of new code onto the storage image.
 */
public interface NICodeLoadService {
}
