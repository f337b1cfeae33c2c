package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the async PPRC subordinate term fail event.
 */
public interface NIAsyncPPRCSubordinateTermFailEventListener extends NIAsyncPPRCEventListener {
}
