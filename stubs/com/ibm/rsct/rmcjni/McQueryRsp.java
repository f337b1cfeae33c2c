// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see McApi).
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CuException;

/**
 * One response of a query, define, undefine or set request: the attributes of one resource row,
 * or an error.
 */
public class McQueryRsp {
	private final McAttribute[] attributes;
	private final CuException error;

	McQueryRsp(McAttribute[] attributes, CuException error) {
		this.attributes = (attributes == null) ? new McAttribute[0] : attributes;
		this.error = error;
	}

	public McAttribute[] getAttributes() {
		return attributes;
	}

	public boolean hasError() {
		return error != null;
	}

	public CuException getError() {
		return error;
	}

	public String getErrorMessage() {
		return (error == null) ? null : error.getErrorMessage();
	}
}
