// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see McApi).
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuException;

/**
 * The response of one resource (or of the class) to an action: its output data, or an error.
 */
public class McActionRsp {
	private final CtStructuredData[] data;
	private final CuException error;

	McActionRsp(CtStructuredData[] data, CuException error) {
		this.data = (data == null) ? new CtStructuredData[0] : data;
		this.error = error;
	}

	public CtStructuredData[] getData() {
		return data;
	}

	public boolean hasError() {
		return error != null;
	}

	public CuException getError() {
		return error;
	}
}
