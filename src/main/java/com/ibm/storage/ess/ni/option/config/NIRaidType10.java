/*
 * A stateless option value held once in the static Option field; the private constructor and
 * readResolve keep that field the only instance, so callers may compare with ==.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * RAID type: RAID 10.
 */
public final class NIRaidType10 extends NIRaidType
{
	private static final long serialVersionUID = 1L;

	public static final NIRaidType10 Option = new NIRaidType10();

	private NIRaidType10()
	{
	}

	/**
	 * A copy read from a stream is replaced by the one instance, so that == and equals hold
	 * on the receiving side too.
	 */
	private Object readResolve()
	{
		return Option;
	}
}
