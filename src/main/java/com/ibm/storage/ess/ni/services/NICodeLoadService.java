package com.ibm.storage.ess.ni.services;

/**
 * Loading of new code onto the storage image.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NICodeLoadService {
}
