// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see McApi).
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtDataType;

import java.io.Serializable;

/**
 * One named attribute of a resource row.
 */
public class McAttribute implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final CtDataType value;

	/**
	 * @param options reserved; every caller passes 0
	 */
	public McAttribute(String name, int options, CtDataType value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public CtDataType getValue() {
		return value;
	}
}
