/*
 * Abstract and memberless: a value of this type is always a subclass instance or null.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Base of the options of a volume delete request.
 */
public abstract class NIVolumeDelete extends NIOption
{
	private static final long serialVersionUID = 1L;
}
