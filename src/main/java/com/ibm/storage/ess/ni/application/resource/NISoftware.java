/*
 * A software resource that records only which HMC number it belongs to.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A software package installed on (or to be installed on) an HMC.
 */
public interface NISoftware extends NIResource {

	public int getHMCNumber();
}
