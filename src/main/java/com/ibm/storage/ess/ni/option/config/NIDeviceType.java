/*
 * Abstract grouping type for the CKD, FB and unknown device type singletons; it adds no state.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * The device type of a volume or logical subsystem: CKD, FB or unknown.
 */
public abstract class NIDeviceType extends NIOption
{
	private static final long serialVersionUID = 1L;
}
