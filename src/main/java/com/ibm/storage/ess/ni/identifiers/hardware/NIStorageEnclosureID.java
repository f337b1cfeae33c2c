/*
 * Carries no state of its own; its constructor forwards the storage facility and the display ID
 * unchanged to NIHardwareResourceID, and the subclass type tells it apart.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies a storage enclosure by its storage facility and display ID.
 */
public class NIStorageEnclosureID extends NIHardwareResourceID
{
	private static final long serialVersionUID = 1L;

	public NIStorageEnclosureID(NIStorageFacilityID sfID, String displayID)
	{
		super(sfID, displayID);
	}
}
