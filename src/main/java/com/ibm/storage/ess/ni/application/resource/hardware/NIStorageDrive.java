/*
 * Extends the hardware resource view with the mArray and device adapter pair the drive belongs to,
 * its firmware level and install time, and int codes for its physical and interface properties and
 * its usage.
 */
package com.ibm.storage.ess.ni.application.resource.hardware;

import com.ibm.storage.ess.ni.identifiers.NIDeviceAdapterPairID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;

import java.util.Calendar;

/**
 * A disk or flash drive of the storage facility.
 */
public interface NIStorageDrive extends NIHardwareResource {

	public NIMArrayID getArray();

	public NIDeviceAdapterPairID getDAPair();

	public int getDiskCapacity();

	public int getDiskClass();

	public String getFirmwareLevel();

	public int getFormFactor();

	public Calendar getInstallTime();

	public int getInterfaceType();

	public int getInterfaceRate();

	public int getRPM();

	public int getUsage();
}
