/*
 * Beyond the inherited ID, an LSS exposes only its device type, which all of its volumes share.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * A logical subsystem (LSS): up to 256 volumes of one device type, addressed by the LSS number.
 */
public interface NILSS extends NIResource {

	public NIDeviceType getDeviceType();
}
