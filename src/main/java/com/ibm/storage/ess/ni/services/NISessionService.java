package com.ibm.storage.ess.ni.services;

/**
 * Copy services sessions and their member volumes.
 */
public interface NISessionService {
}
