/*
 * Abstract; subclasses supply the ESS, the ordering, the hashing and the WWPN value, returned as a
 * long.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Base of the IDs that name a host port by its ESS and 64-bit WWPN; NISCSIHostPortWWPN is the
 * SCSI form.
 */
public abstract class NIHostPortWWPN extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	public abstract long getWWPN();
}
