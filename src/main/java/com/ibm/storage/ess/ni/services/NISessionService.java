package com.ibm.storage.ess.ni.services;

/**
 * Copy services sessions and their member volumes.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NISessionService {
}
