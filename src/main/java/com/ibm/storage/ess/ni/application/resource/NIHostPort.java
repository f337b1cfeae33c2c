package com.ibm.storage.ess.ni.application.resource;

/**
 * A port of a host system through which it reaches the storage facility.
 */
public interface NIHostPort extends NIResource {
}
