package com.ibm.storage.ess.ni.option;

/**
 * Base of the options of a request that adds an IPSec certificate or creates IPSec connections.
 */
public abstract class NIIPSecCreate extends NIOption
{
	private static final long serialVersionUID = 1L;
}
