/*
 * Holds a record type id exactly as given. NIEventFactory trims it before matching.
 */
package com.ibm.storage.ess.ni.eventManager.common;

import java.io.Serializable;

/**
 * The type of an event record, named by its id as text: a copy services record id (200 to 204,
 * or -1 for anything else) or a CD record id (205, 206).
 */
public class NIEventType implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;

	public NIEventType(String id)
	{
		// Not trimmed or checked here. A null id makes the factory see the text "null" and throw.
		this.id = id;
	}

	public String getID()
	{
		return id;
	}
}
