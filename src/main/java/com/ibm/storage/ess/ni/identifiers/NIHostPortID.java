/*
 * Adds no members; it lets code hold any kind of host port ID under one type.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Base of the IDs of a host port; NISCSIHostPortID is the SCSI host port form.
 */
public abstract class NIHostPortID extends NIResourceID
{
	private static final long serialVersionUID = 1L;
}
