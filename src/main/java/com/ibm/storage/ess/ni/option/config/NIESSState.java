/*
 * Abstract grouping type for storage image state options, with no fields or methods of its own.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * The state of a storage image, as requested or as it is.
 */
public abstract class NIESSState extends NIOption
{
	private static final long serialVersionUID = 1L;
}
