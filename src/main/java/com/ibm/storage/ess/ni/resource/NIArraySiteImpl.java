/*
 * Value object for one array site. The constructor stores the reported site and disk attributes,
 * and the getters return them exactly as stored, including the serial number array. dualLoop is
 * the only field that is set after construction, through setDualLoop.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIArraySiteImpl is the implementation of NIArraySite.
 */
public class NIArraySiteImpl extends NIResourceImpl implements NIArraySite {

	private static final long serialVersionUID = 1L;

	private NIArraySiteID id;
	private NIArrayID arrayID;
	/**
	 * Status, class and form factor are kept as the reported integer codes, with no meaning given
	 * to them here.
	 */
	private int arraySiteStatus;
	private int deviceAdapterPair;
	private int diskCapacity;
	private int diskClass;
	private int diskFormFactor;
	private int diskInterfaceRate;
	private String diskInterfaceType;
	private int diskRPM;
	private String[] diskSerialNumbers;
	private boolean diskEncryptionSupported;
	/**
	 * Stays 0 until setDualLoop is called, because the constructor does not take it.
	 */
	private int dualLoop;

	/**
	 * The disk capacity is in megabytes (per disk); the interface rate in Gb/s.
	 */
	public NIArraySiteImpl(NIArraySiteID id, NIArrayID arrayID, int arraySiteStatus, int deviceAdapterPair, int diskCapacity, int diskClass, int diskFormFactor, int diskInterfaceRate, String diskInterfaceType, int diskRPM, String[] diskSerialNumbers, boolean diskEncryptionSupported) {
		this.id = id;
		this.arrayID = arrayID;
		this.arraySiteStatus = arraySiteStatus;
		this.deviceAdapterPair = deviceAdapterPair;
		this.diskCapacity = diskCapacity;
		this.diskClass = diskClass;
		this.diskFormFactor = diskFormFactor;
		this.diskInterfaceRate = diskInterfaceRate;
		this.diskInterfaceType = diskInterfaceType;
		this.diskRPM = diskRPM;
		this.diskSerialNumbers = diskSerialNumbers;
		this.diskEncryptionSupported = diskEncryptionSupported;
	}

	public NIResourceID getID() {
		return id;
	}

	public NIArrayID getArrayID() {
		return arrayID;
	}

	public int getArraySiteStatus() {
		return arraySiteStatus;
	}

	public int getDeviceAdapterPair() {
		return deviceAdapterPair;
	}

	public int getDiskCapacity() {
		return diskCapacity;
	}

	public int getDiskClass() {
		return diskClass;
	}

	public int getDiskFormFactor() {
		return diskFormFactor;
	}

	public int getDiskInterfaceRate() {
		return diskInterfaceRate;
	}

	public String getDiskInterfaceType() {
		return diskInterfaceType;
	}

	public int getDiskRPM() {
		return diskRPM;
	}

	/**
	 * Returns the stored array itself, so a change made by a caller is visible through this
	 * object.
	 */
	public String[] getDiskSerialNumbers() {
		return diskSerialNumbers;
	}

	public boolean isDiskEncryptionSupported() {
		return diskEncryptionSupported;
	}

	/**
	 * Whether the disks of the site are on both loops of the device adapter pair (from the disks'
	 * own dual loop values).
	 */
	public void setDualLoop(int dualLoop) {
		this.dualLoop = dualLoop;
	}
}
