package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a create request; the resource ID names the resource created (or that could not
 * be created).
 */
public interface NIConfigCreatedResult extends NIConfigResult {
}
