// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see com.ibm.rsct.rmcjni.McApi).
package com.ibm.rsct.util;

import java.io.Serializable;

/**
 * A value held by a resource attribute or a field of action data.
 */
public abstract class CtDataType implements Serializable {
	private static final long serialVersionUID = 1L;
}
