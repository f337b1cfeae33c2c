/*
 * A serializable role identified only by its name, with no resource ID.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

/**
 * A user group (role) of the console, such as Administrator or Monitor.
 */
public interface NIUserGroup extends Serializable {

	public String getName();
}
