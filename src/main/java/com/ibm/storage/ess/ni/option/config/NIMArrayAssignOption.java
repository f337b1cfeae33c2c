/*
 * Abstract grouping type for mArray assign and reassign options; it adds no state.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Base of the options of an mArray assign or reassign request.
 */
public abstract class NIMArrayAssignOption extends NIOption
{
	private static final long serialVersionUID = 1L;
}
