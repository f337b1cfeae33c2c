/*
 * Adds nothing to its base: both constructor arguments are passed straight to
 * NIHardwareResourceID, so a node ID differs from the sibling IDs only in its class.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies a node (processor complex) by its storage facility and display ID.
 */
public class NINodeID extends NIHardwareResourceID
{
	private static final long serialVersionUID = 1L;

	public NINodeID(NIStorageFacilityID sfID, String displayID)
	{
		super(sfID, displayID);
	}
}
