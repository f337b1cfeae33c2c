/*
 * Singleton trace option whose constructor passes 0 to NIKonaOption, so getServerNumber returns 0;
 * because equals is inherited identity, only the shared OPTION matches in isOptionPresent.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Trace request option: the request goes to storage server 0 of the storage image.
 */
public final class NIKonaServer0Option extends NIKonaOption
{
	private static final long serialVersionUID = 1L;

	public static final NIKonaServer0Option OPTION = new NIKonaServer0Option();

	private NIKonaServer0Option()
	{
		super(0);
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
