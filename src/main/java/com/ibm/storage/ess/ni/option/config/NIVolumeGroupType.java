/*
 * Abstract and memberless: a value of this type is always a subclass instance or null.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * The type of a volume group.
 */
public abstract class NIVolumeGroupType extends NIOption
{
	private static final long serialVersionUID = 1L;
}
