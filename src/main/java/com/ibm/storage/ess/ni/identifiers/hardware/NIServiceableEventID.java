/*
 * Declares no fields or methods beyond its constructor, which hands the facility and display ID as
 * given to NIHardwareResourceID, so the class itself marks the kind.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies a serviceable event by its storage facility and display ID.
 */
public class NIServiceableEventID extends NIHardwareResourceID
{
	private static final long serialVersionUID = 1L;

	public NIServiceableEventID(NIStorageFacilityID sfID, String displayID)
	{
		super(sfID, displayID);
	}
}
