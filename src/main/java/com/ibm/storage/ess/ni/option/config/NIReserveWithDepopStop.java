/*
 * A stateless option with a single instance, reached through the lowercase static field option;
 * the private constructor and readResolve keep that field the only instance, so identity
 * comparison works.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Rank reserve option: reserve the rank and stop its depopulation.
 */
public final class NIReserveWithDepopStop extends NIReserveRankOption
{
	private static final long serialVersionUID = 1L;

	public static final NIReserveWithDepopStop option = new NIReserveWithDepopStop();

	private NIReserveWithDepopStop()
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
