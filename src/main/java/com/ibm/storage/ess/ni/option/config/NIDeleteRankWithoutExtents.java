/*
 * Singleton rank delete option; its shared instance is the field named option in lower case, and
 * identity equals means isOptionPresent matches only that instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Rank delete option: the default delete, used when a request gives no option.
 */
public final class NIDeleteRankWithoutExtents extends NIDeleteRankOption
{
	private static final long serialVersionUID = 1L;

	public static final NIDeleteRankWithoutExtents option = new NIDeleteRankWithoutExtents();

	private NIDeleteRankWithoutExtents()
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
