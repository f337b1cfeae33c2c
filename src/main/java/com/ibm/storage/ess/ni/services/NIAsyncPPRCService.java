package com.ibm.storage.ess.ni.services;

/**
 * Asynchronous remote copy sessions.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIAsyncPPRCService {
}
