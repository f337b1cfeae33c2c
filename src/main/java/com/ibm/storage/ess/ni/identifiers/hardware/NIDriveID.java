/*
 * Adds only its own class to the hardware ID, so a drive is never equal to another hardware kind
 * with the same facility and display ID.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies a storage drive by its storage facility and display ID.
 */
public class NIDriveID extends NIHardwareResourceID
{
	private static final long serialVersionUID = 1L;

	public NIDriveID(NIStorageFacilityID sfID, String displayID)
	{
		super(sfID, displayID);
	}
}
