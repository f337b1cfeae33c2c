/*
 * Singleton auxiliary volume type for FB repository volumes, without fields; callers test for it
 * by comparing with Option, since equals is inherited identity.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Auxiliary volume type: FB repository volume.
 */
public final class NIAuxVolumeTypeFBRepos extends NIAuxVolumeType
{
	private static final long serialVersionUID = 1L;

	public static final NIAuxVolumeTypeFBRepos Option = new NIAuxVolumeTypeFBRepos();

	private NIAuxVolumeTypeFBRepos()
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
