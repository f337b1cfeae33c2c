/*
 * Mutable, serializable port mask made of a flag for all ports and a raw list of enabled I/O port
 * resources, with a setter that replaces each. The list is returned live, so changing it changes
 * the mask.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The I/O ports of the storage facility a host port may log in through: either all of them, or
 * the listed ones.
 */
public class NIPortMask implements Serializable {

	private static final long serialVersionUID = 1L;

	private String machineType;
	/**
	 * Starts false, so a new mask has neither the flag set nor any ports listed.
	 */
	private boolean allEnabled;
	private List ioPortList = new ArrayList();

	/**
	 * @param machineType the machine type of the storage facility the mask belongs to
	 */
	public NIPortMask(String machineType) {
		this.machineType = machineType;
	}

	public boolean isAllEnabled() {
		return allEnabled;
	}

	public void setAllEnabled(boolean allEnabled) {
		this.allEnabled = allEnabled;
	}

	/**
	 * The I/O port resources enabled in the mask.
	 */
	public List getIOPortList() {
		return ioPortList;
	}

	public void setIOPortList(List ioPortList) {
		// Null becomes an empty list; together with the field's initial value, this means
		// getIOPortList never returns null.
		this.ioPortList = ioPortList == null ? new ArrayList() : ioPortList;
	}
}
