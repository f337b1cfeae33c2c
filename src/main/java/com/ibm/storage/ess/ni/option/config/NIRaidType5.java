/*
 * A stateless option value held once in the static Option field; the private constructor and
 * readResolve keep that field the only instance, so callers may compare with ==.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * RAID type: RAID 5.
 */
public final class NIRaidType5 extends NIRaidType
{
	private static final long serialVersionUID = 1L;

	public static final NIRaidType5 Option = new NIRaidType5();

	private NIRaidType5()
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
