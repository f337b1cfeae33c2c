/*
 * Adds nothing to NIResourceID; it only groups host ID kinds under one type.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Base of the IDs of a host; NISCSIHostID is the SCSI host form.
 */
public abstract class NIHostID extends NIResourceID
{
	private static final long serialVersionUID = 1L;
}
