/*
 * A host cluster with only a name beyond its ID; NISCSIHostCluster adds a state code.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A cluster of hosts that share the volumes of one volume group.
 */
public interface NIHostCluster extends NIResource {

	public String getName();
}
