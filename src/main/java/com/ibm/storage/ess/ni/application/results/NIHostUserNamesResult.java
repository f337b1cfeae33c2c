package com.ibm.storage.ess.ni.application.results;

/**
 * The user names of a host.
 */
public interface NIHostUserNamesResult extends NIResult {
}
