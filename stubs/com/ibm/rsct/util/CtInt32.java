// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see com.ibm.rsct.rmcjni.McApi).
package com.ibm.rsct.util;

/**
 * A 32-bit signed integer value.
 */
public class CtInt32 extends CtDataType {
	private static final long serialVersionUID = 1L;

	private final int data;

	public CtInt32(int data) {
		this.data = data;
	}

	public int getData() {
		return data;
	}
}
