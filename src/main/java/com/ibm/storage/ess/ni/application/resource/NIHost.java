/*
 * Common view of a host: an int type plus an NIHostType, a settable name, a state code, the number
 * of volumes it reaches, and a settable host cluster ID. NISCSIHost extends it.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.ca.NIHostType;
import com.ibm.storage.ess.ni.identifiers.NIHostClusterID;

/**
 * A host system attached to the storage facility.
 */
public interface NIHost extends NIResource {

	public int getType();

	public NIHostType getHostType();

	public String getName();

	public void setName(String name);

	public int getState();

	public int getNumVols();

	public NIHostClusterID getCluster();

	public void setCluster(NIHostClusterID clusterID);
}
