/*
 * Abstract grouping type for the CKD and FB extent type singletons; it adds nothing.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * The type of the extents of a pool, array or rank: CKD or FB.
 */
public abstract class NIExtentType extends NIOption
{
	private static final long serialVersionUID = 1L;
}
