package com.ibm.storage.ess.ni.services;

/**
 * The management server itself: its clients and connections.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIESSNIService {
}
