/*
 * Abstract and memberless: a value of this type is always a subclass instance or null.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * The RAID type of an array or rank: RAID 5, 6 or 10.
 */
public abstract class NIRaidType extends NIOption
{
	private static final long serialVersionUID = 1L;
}
