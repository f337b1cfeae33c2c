/*
 * A stateless option value held once in the static Option field; the private constructor and
 * readResolve keep that field the only instance, so callers may compare with ==.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * RAID type: RAID 6.
 */
public final class NIRaidType6 extends NIRaidType
{
	private static final long serialVersionUID = 1L;

	public static final NIRaidType6 Option = new NIRaidType6();

	private NIRaidType6()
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
