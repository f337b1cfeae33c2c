/*
 * Holds the ID, name, rack number and state shared by field replaceable units. Subclasses fill the
 * protected fields either through the four-argument constructor or directly after the no-argument
 * one.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Base of the field replaceable units (FRUs): its ID, its name (location), the rack it sits in and
 * its state.
 */
public abstract class NIFRUImpl extends NIResourceImpl {

	private static final long serialVersionUID = 1L;

	protected NIFRUID id;
	protected String name;
	protected int rackNumber;
	protected int state;

	/**
	 * A unit not yet known: its ID is empty (the subclass sets its type).
	 */
	protected NIFRUImpl() {
		// All five ID parts start null, so getID returns a non-null ID until a subclass replaces
		// it.
		this.id = new NIFRUID(null, null, null, null, null);
	}

	protected NIFRUImpl(NIFRUID id, String name, int rackNumber, int state) {
		this.id = id;
		this.name = name;
		this.rackNumber = rackNumber;
		this.state = state;
	}

	public NIResourceID getID() {
		return id;
	}

	/**
	 * The state of the unit: 0 is normal; 2 to 5 are degrees of failure and repair.
	 */
	public int getFRUState() {
		return state;
	}
}
