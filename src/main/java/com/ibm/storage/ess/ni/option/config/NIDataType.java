/*
 * Abstract grouping type for the volume data type singletons; it adds no state.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * The data type (block format) of a volume.
 */
public abstract class NIDataType extends NIOption
{
	private static final long serialVersionUID = 1L;
}
