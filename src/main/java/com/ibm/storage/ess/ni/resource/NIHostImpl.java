/*
 * Provides the shared state of a host resource: a name, a host type with its type index, a state,
 * a volume count and a cluster ID, and leaves getID to subclasses. The three constructors reach a
 * host type in different ways: from explicit type fields, from a numeric index, or from a type
 * name looked up in NIHostConstants. setName and setCluster record their method names through the
 * inherited addChangedMethod, while setState and setNumVols assign directly.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIHost;
import com.ibm.storage.ess.ni.ca.NIHostType;
import com.ibm.storage.ess.ni.constants.NIHostConstants;
import com.ibm.storage.ess.ni.identifiers.NIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIHostImpl is the implementation of NIHost
 */

public abstract class NIHostImpl extends NIResourceImpl implements NIHost {

	private static final long serialVersionUID = 1L;

	private int typeIdx;
	protected NIHostType hosttype;
	protected String name;
	private int state;
	private int numVol;
	private NIHostClusterID clusterID;

	public static final String METHOD_SET_NAME = "setName";
	public final static String METHOD_SET_CLUSTER = "setCluster";

	public NIHostImpl(String hostname, String name, String desc, String payload, int type, int flags) {
		this.name = hostname;
		this.hosttype = new NIHostType(name, desc, payload, type, flags);
		this.state = 0;
		this.numVol = 0;
		// A host type built from explicit fields gets index 31, the same value used for
		// out-of-range or unknown types.
		this.typeIdx = 31;
	}

	protected NIHostImpl(String hostname, int typeIndex) {
		this.name = hostname;
		this.state = 0;
		this.numVol = 0;
		// Index 5 sets typeIdx to 5 and takes the matching constant host type, while index 40
		// becomes 31.
		this.setHostTypeByIdx(typeIndex);
	}

	protected NIHostImpl(String hostname, String hosttypestr) {
		this.name = hostname;
		this.typeIdx = 31;
		this.state = 0;
		this.numVol = 0;
		int index = NIHostConstants.findHostTypeIndex(hosttypestr);
		// A negative result is handled as an unknown name: typeIdx stays at the 31 set above, and
		// a new NIHostType is made from the name with empty description and payload and zero type
		// and flags.
		if (index >= 0) {
			this.setHostTypeByIdx(index);
		} else {
			this.hosttype = new NIHostType(hosttypestr, "", "", 0, 0);
		}
	}

	@Override
	public abstract NIResourceID getID();

	@Override
	public int getType() {
		return this.typeIdx;
	}

	@Override
	public NIHostType getHostType() {
		return this.hosttype;
	}

	protected void setHostTypeByIdx(int typenum) {
		// indexes outside 0..31 fall back to 31
		if ((typenum >= 0) && (typenum <= 31))
			this.typeIdx = typenum;
		else
			this.typeIdx = 31;

		// Taking the host type from the clamped index keeps getType and getHostType describing the
		// same entry.
		this.hosttype = NIHostConstants.getHostTypeInstance(this.typeIdx);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		addChangedMethod(METHOD_SET_NAME);
		this.name = name;
	}

	@Override
	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getNumVols() {
		return this.numVol;
	}

	public void setNumVols(int numvols) {
		this.numVol = numvols;
	}

	
	@Override
	public NIHostClusterID getCluster() {
		return this.clusterID;
	}
	
	@Override
	public void setCluster(NIHostClusterID clusterID) {
		addChangedMethod(METHOD_SET_CLUSTER);
		this.clusterID = clusterID;
	}
	
}
