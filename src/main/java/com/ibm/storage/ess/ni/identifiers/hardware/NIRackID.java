/*
 * A thin subclass whose only work is forwarding the facility and display ID, unchanged, to the
 * NIHardwareResourceID constructor; it declares no state of its own.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies a rack (frame) by its storage facility and display ID.
 */
public class NIRackID extends NIHardwareResourceID
{
	private static final long serialVersionUID = 1L;

	public NIRackID(NIStorageFacilityID sfID, String displayID)
	{
		super(sfID, displayID);
	}
}
