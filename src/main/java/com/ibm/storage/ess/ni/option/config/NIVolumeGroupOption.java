/*
 * Abstract and memberless: a value of this type is always a subclass instance, or null.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Base of the options of a volume group change (modify, assign or unassign volumes).
 */
public abstract class NIVolumeGroupOption extends NIOption
{
	private static final long serialVersionUID = 1L;
}
