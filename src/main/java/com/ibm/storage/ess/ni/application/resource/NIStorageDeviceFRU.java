/*
 * Per-disk view: usage code, owning array site, dual loop value, encryption support and FRU state,
 * so a disk can be matched to its array site.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;

/**
 * A disk drive module (DDM) of the storage facility, as a field replaceable unit.
 */
public interface NIStorageDeviceFRU extends NIResource {

	public int getDiskUsage();

	public NIArraySiteID getArraySite();

	public int getDualLoop();

	public boolean isDiskEncryptionSupported();

	public int getFRUState();
}
