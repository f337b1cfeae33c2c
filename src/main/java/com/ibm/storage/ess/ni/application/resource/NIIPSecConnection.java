package com.ibm.storage.ess.ni.application.resource;

/**
 * An IPSec connection an HMC keeps to a remote site.
 */
public interface NIIPSecConnection extends java.io.Serializable {
}
