/*
 * Singleton trace option whose constructor passes 1 to NIKonaOption, so getServerNumber returns 1;
 * with identity equals, isOptionPresent finds it only through the shared OPTION.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Trace request option: the request goes to storage server 1 of the storage image.
 */
public final class NIKonaServer1Option extends NIKonaOption
{
	private static final long serialVersionUID = 1L;

	public static final NIKonaServer1Option OPTION = new NIKonaServer1Option();

	private NIKonaServer1Option()
	{
		super(1);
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
