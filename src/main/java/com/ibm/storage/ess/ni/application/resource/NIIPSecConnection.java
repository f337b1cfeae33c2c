package com.ibm.storage.ess.ni.application.resource;

/**
 * An IPSec connection an HMC keeps to a remote site.
 */
public interface NIIPSecConnection extends java.io.Serializable {

	/**
	 * @return the connection's name, as its connection file names it
	 */
	String getName();

	/**
	 * @return true when the connection is up (its security association established)
	 */
	boolean isActive();
}
