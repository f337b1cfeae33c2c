/*
 * Adds an int state code to the named host cluster.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A cluster of SCSI hosts.
 */
public interface NISCSIHostCluster extends NIHostCluster {

	public int getState();
}
