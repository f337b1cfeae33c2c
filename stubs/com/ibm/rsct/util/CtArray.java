// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see com.ibm.rsct.rmcjni.McApi).
package com.ibm.rsct.util;

/**
 * An array value; its elements are values of one kind (strings or integers).
 */
public class CtArray extends CtDataType {
	private static final long serialVersionUID = 1L;

	private final CtDataType[] data;

	public CtArray(CtDataType[] data) {
		this.data = (data == null) ? new CtDataType[0] : data;
	}

	public CtDataType[] getData() {
		return data;
	}
}
