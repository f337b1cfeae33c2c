// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see com.ibm.rsct.rmcjni.McApi).
package com.ibm.rsct.rmc;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.util.CuException;

/**
 * A session with the resource manager. Its handle is passed to the McApi calls.
 */
public class McSession {
	private final long handle;

	/**
	 * @param resourceHandle management resource to connect to; null is the local one
	 * @param options        session scope: 1 local, 2 the node's peer domain
	 * @param clientId       unused by the stand-in
	 * @param security       unused by the stand-in
	 */
	public McSession(Object resourceHandle, int options, Object clientId, Object security) throws CuException {
		this.handle = McApi.openSession(options);
	}

	public long getHandle() {
		return handle;
	}
}
