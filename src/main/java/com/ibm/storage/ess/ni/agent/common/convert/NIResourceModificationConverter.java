/*
 * Declares the modify step of a converter: given a changed resource, it builds the attribute list
 * written to that resource's existing row, or throws NIServerException.
 */
package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;

/**
 * A converter for resources that are modified: the attributes to set on the resource's row.
 */
public interface NIResourceModificationConverter extends NIResourceConverter {

	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException;
}
