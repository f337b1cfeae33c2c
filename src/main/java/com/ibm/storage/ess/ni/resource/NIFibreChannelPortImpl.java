/*
 * Carries a port's ID, location, state and topology as queried. Only the topology can be changed,
 * and setTopology records that change in the inherited setter list so a later modify can tell
 * which attribute to send.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;

/**
 * A fibre channel I/O port of a host adapter; its topology (point to point, arbitrated loop, ...)
 * can be changed.
 */
public class NIFibreChannelPortImpl extends NIResourceImpl implements NIIOPort {

	private static final long serialVersionUID = 1L;

	private NIIOPortID id;
	private String location;
	private int state;
	private NIFabricTopology topology;

	public NIFibreChannelPortImpl(NIIOPortID id, String location, int state, NIFabricTopology topology) {
		this.id = id;
		this.location = location;
		this.state = state;
		this.topology = topology;
	}

	public NIResourceID getID() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public int getState() {
		return state;
	}

	public NIFabricTopology getTopology() {
		return topology;
	}

	public void setTopology(NIFabricTopology topology) {
		// Recorded only once however often it is called, since addChangedMethod skips names
		// already present. Setting the same topology again still counts as a change.
		addChangedMethod("setTopology");
		this.topology = topology;
	}
}
