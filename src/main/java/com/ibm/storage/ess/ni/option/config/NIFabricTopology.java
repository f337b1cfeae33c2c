/*
 * Abstract grouping type for fabric topology options, with no fields of its own.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * The topology of the fabric that a host port is attached to.
 */
public abstract class NIFabricTopology extends NIOption
{
	private static final long serialVersionUID = 1L;
}
