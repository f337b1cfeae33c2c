/*
 * Only a constructor, which passes the facility ID and display ID straight through to
 * NIHardwareResourceID; the distinct class is what separates this identifier from the others.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies a storage system by its storage facility and display ID.
 */
public class NIStorageSystemID extends NIHardwareResourceID
{
	private static final long serialVersionUID = 1L;

	public NIStorageSystemID(NIStorageFacilityID sfID, String displayID)
	{
		super(sfID, displayID);
	}
}
