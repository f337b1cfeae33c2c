/*
 * Base of the per-resource outcomes in this package; NICSPConfigResult, for one, narrows
 * getResourceID to its own ID type.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The outcome of a configuration request on one resource: the resource it concerns and the
 * variables of its error message.
 */
public interface NIConfigResult extends NIResult {

  NIResourceID getResourceID();

  String[] getMsgVariables();
}
