/*
 * Gives both addresses as strings; extending Serializable lets an implementation be serialized
 * with the object holding it.
 */
package com.ibm.storage.ess.ni.application.resource.attribute;

import java.io.Serializable;

/**
 * Two IP addresses under which one server is reached: the primary and the alternate one.
 */
public interface NIIPAddressPair extends Serializable {

	public String getPrimaryIPAddress();

	public String getAlternateIPAddress();
}
