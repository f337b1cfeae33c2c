/*
 * Extends the plain resource converter with the two steps a create needs: building the attribute
 * list for the new row, and reading the new resource's ID back from that row's attributes.
 */
package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A converter for resources that are created: the attributes of the new row, and the ID read back
 * from the created row.
 */
public interface NIResourceCreationConverter extends NIResourceConverter {

	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException;

	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException;
}
