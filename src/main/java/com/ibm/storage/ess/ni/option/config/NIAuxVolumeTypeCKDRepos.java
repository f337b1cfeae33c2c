/*
 * Singleton auxiliary volume type for CKD repository volumes; it has no fields, so its class alone
 * carries the meaning, and toString prints the simple class name.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Auxiliary volume type: CKD repository volume.
 */
public final class NIAuxVolumeTypeCKDRepos extends NIAuxVolumeType
{
	private static final long serialVersionUID = 1L;

	public static final NIAuxVolumeTypeCKDRepos Option = new NIAuxVolumeTypeCKDRepos();

	private NIAuxVolumeTypeCKDRepos()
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
