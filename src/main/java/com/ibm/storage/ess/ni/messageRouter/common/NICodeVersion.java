/*
 * Serializable wrapper for a code level string; getCurrentVersion builds one from the package
 * manifest, and the socket connection sends its own and reads the peer's when it opens.
 */
package com.ibm.storage.ess.ni.messageRouter.common;

import java.io.Serializable;

/**
 * The code level of a message router. Two routers exchange theirs when a connection opens.
 */
public class NICodeVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String version;

	public NICodeVersion(String version) {
		this.version = version;
	}

	/**
	 * The level of this process: the implementation version of the package, "unknown" when the
	 * classes do not come from a versioned jar.
	 */
	public static NICodeVersion getCurrentVersion() {
		Package p = NICodeVersion.class.getPackage();
		// getPackage can return null when the class loader defined no package for the class.
		String v = (p == null) ? null : p.getImplementationVersion();
		return new NICodeVersion(v == null ? "unknown" : v);
	}

	public String toString() {
		return version;
	}
}
