/*
 * A stateless option with a single instance, reached through the lowercase static field option;
 * the private constructor and readResolve keep that field the only instance, so identity
 * comparison works.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Rank unassign option: unassign a rank that is reserved.
 */
public final class NIUnassignReservedRank extends NIUnassignRankOption
{
	private static final long serialVersionUID = 1L;

	public static final NIUnassignReservedRank option = new NIUnassignReservedRank();

	private NIUnassignReservedRank()
	{
	}

	/**
	 * A copy read from a stream is replaced by the one instance, so that == and equals hold
	 * on the receiving side too.
	 */
	private Object readResolve()
	{
		return option;
	}
}
