/*
 * A stateless option with a single instance, reached through the lowercase static field option;
 * the private constructor and readResolve keep that field the only instance in the process.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Rank reserve option: a normal reservation.
 */
public final class NIReserveNormalRank extends NIReserveRankOption
{
	private static final long serialVersionUID = 1L;

	public static final NIReserveNormalRank option = new NIReserveNormalRank();

	private NIReserveNormalRank()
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
