/*
 * Abstract grouping type for the two capacity unit markers; it adds no state.
 */
package com.ibm.storage.ess.ni.option;

/**
 * The unit in which a query gives capacities: NICapacityUnitGBOption or
 * NICapacityUnitMBOption.
 */
public abstract class NICapacityUnitOption extends NIOption
{
	private static final long serialVersionUID = 1L;
}
