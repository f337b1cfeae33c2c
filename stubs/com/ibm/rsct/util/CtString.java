// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see com.ibm.rsct.rmcjni.McApi).
package com.ibm.rsct.util;

/**
 * A string value. A null string is kept as null.
 */
public class CtString extends CtDataType {
	private static final long serialVersionUID = 1L;

	private final String data;

	public CtString(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
