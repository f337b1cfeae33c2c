package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Turns the attributes of one resource manager row into an NI resource, and an NI ID into the
 * select string that finds its row.
 */
public interface NIResourceConverter {

	/**
	 * @return the resource of the row, or null when the row does not stand for such a resource
	 */
	public NIResource toResource(McAttribute[] attrs) throws NIServerException;

	/**
	 * @return the select string for the resource, or null when the converter has none
	 */
	public String toSelectString(NIResourceID id) throws NIServerException;
}
