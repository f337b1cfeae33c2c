/*
 * Adds only its own class to the hardware ID, so a console is never equal to another hardware kind
 * with the same facility and display ID.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies a management console by its storage facility and display ID.
 */
public class NIHMCID extends NIHardwareResourceID
{
	private static final long serialVersionUID = 1L;

	public NIHMCID(NIStorageFacilityID sfID, String displayID)
	{
		super(sfID, displayID);
	}
}
