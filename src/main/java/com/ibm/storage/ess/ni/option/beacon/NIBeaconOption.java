/*
 * Abstract grouping type for beacon options; it adds no state or behaviour.
 */
package com.ibm.storage.ess.ni.option.beacon;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Base of the options of a beacon (storage tiering) request.
 */
public abstract class NIBeaconOption extends NIOption
{
	private static final long serialVersionUID = 1L;
}
