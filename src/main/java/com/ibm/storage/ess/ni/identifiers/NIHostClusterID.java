/*
 * Abstract base that requires only a cluster name on top of the common ID contract. Ordering,
 * hashing and ESS lookup are left to subclasses.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Base of the IDs of a host cluster; NISCSIHostClusterID is the SCSI host cluster form.
 */
public abstract class NIHostClusterID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return the name of the cluster
	 */
	public abstract String getName();
}
