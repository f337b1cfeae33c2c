package com.ibm.storage.ess.ni.services;

/**
 * Asynchronous remote copy sessions.
 */
public interface NIAsyncPPRCService {
}
