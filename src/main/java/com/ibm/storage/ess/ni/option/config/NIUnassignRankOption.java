/*
 * Abstract and memberless: a value of this type is always a subclass instance or null.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Base of the options of a rank unassign request.
 */
public abstract class NIUnassignRankOption extends NIOption
{
	private static final long serialVersionUID = 1L;
}
