package com.ibm.storage.ess.ni.services;

/**
 * The management server itself: its clients and connections.
 */
public interface NIESSNIService {
}
