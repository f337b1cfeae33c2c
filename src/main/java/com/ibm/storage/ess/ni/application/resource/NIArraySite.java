/*
 * Describes an array site as a serializable resource: the array built from it, if any, its status
 * code and device adapter pair, and the properties its disks share (capacity, class, form factor,
 * interface type and rate, RPM, encryption support). It also lists the serial number of each disk.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;

/**
 * An array site: a group of disk drive modules of one kind, on one device adapter pair, from which
 * an array is made.
 */
public interface NIArraySite extends NIResource {

	public NIArrayID getArrayID();

	public int getArraySiteStatus();

	public int getDeviceAdapterPair();

	public int getDiskCapacity();

	public int getDiskClass();

	public int getDiskFormFactor();

	public int getDiskInterfaceRate();

	public String getDiskInterfaceType();

	public int getDiskRPM();

	public String[] getDiskSerialNumbers();

	public boolean isDiskEncryptionSupported();
}
