/*
 * Value-less marker choosing megabytes; NIOption.isOptionPresent compares with the inherited
 * Object equals, so callers pass and test the shared OPTION instance.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Capacity unit option: capacities in megabytes.
 */
public final class NICapacityUnitMBOption extends NICapacityUnitOption
{
	private static final long serialVersionUID = 1L;

	public static final NICapacityUnitMBOption OPTION = new NICapacityUnitMBOption();

	private NICapacityUnitMBOption()
	{
	}

	/**
	 * A copy read from a stream is replaced by the one instance, so that == and equals hold
	 * on the receiving side too.
	 */
	private Object readResolve()
	{
		return OPTION;
	}
}
