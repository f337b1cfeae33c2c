package com.ibm.storage.ess.ni.application.results;

/**
 * The port profiles of a storage image.
 */
public interface NIPortProfilesResult extends NIResult {
}
