package com.ibm.storage.ess.ni.application.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

import java.util.List;

/**
 * A piece of hardware of a storage facility as the console's hardware view reports it: it has a
 * state, a parent and children.
 */
public interface NIHardwareResource extends NIResource, Cloneable {

	/**
	 * The storage facility this hardware belongs to.
	 */
	public NIStorageFacilityID getSFID();

	/**
	 * The name of the kind of component, for example "Storage Enclosure".
	 */
	public String getComponentName();

	/**
	 * The state code of the hardware.
	 */
	public int getState();

	/**
	 * The number of open serviceable events of this hardware.
	 */
	public int getServiceableEventNum();

	/**
	 * The hardware this one sits in, or null.
	 */
	public NIHardwareResource getParent();

	/**
	 * The child hardware resources fetched so far.
	 */
	public List getChildren();

	/**
	 * A copy of this resource (the children list is shared).
	 */
	public Object clone();
}
