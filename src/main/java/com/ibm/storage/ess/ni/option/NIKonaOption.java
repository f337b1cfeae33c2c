package com.ibm.storage.ess.ni.option;

/**
 * Base of the options of the trace requests (PE package, statesave) that the client directs to
 * one node.
 */
public abstract class NIKonaOption extends NIOption
{
	private static final long serialVersionUID = 1L;
}
