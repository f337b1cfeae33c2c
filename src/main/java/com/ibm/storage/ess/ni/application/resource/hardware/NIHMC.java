/*
 * Extends the hardware resource view with where the console sits and how it is reached on the
 * network, its licensed code level and console number, and an int code for each access and
 * connection setting.
 */
package com.ibm.storage.ess.ni.application.resource.hardware;

import com.ibm.storage.ess.ni.identifiers.hardware.NIRackID;

import java.net.InetAddress;

/**
 * A management console (HMC) of the storage facility.
 */
public interface NIHMC extends NIHardwareResource {

	public NIRackID getLocation();

	public InetAddress getAddress();

	public String getHostName();

	public String getLICBundle();

	public String getLICRelease();

	public int getHMCNum();

	public int getModemAccess();

	public int getWUIAccess();

	public int getCmdAccess();

	public int getVPNConnection();

	public int getAOSAccess();

	public int getRSCAccess();
}
