package com.ibm.storage.ess.ni.services;

/**
 * The events the server sends to its clients.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NIEventService {
}
