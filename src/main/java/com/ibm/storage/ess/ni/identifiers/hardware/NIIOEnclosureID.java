/*
 * A typed identifier with no fields or behaviour of its own; the facility and display ID go
 * unchanged to the NIHardwareResourceID constructor.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies an I/O enclosure by its storage facility and display ID.
 */
public class NIIOEnclosureID extends NIHardwareResourceID
{
	private static final long serialVersionUID = 1L;

	public NIIOEnclosureID(NIStorageFacilityID sfID, String displayID)
	{
		super(sfID, displayID);
	}
}
