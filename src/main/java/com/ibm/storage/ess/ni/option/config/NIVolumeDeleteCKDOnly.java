/*
 * A stateless option value with one instance, the static Option field; the private constructor and
 * readResolve ensure no second instance appears, so callers may test it with ==.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume delete option: delete only the CKD volumes among those given.
 */
public final class NIVolumeDeleteCKDOnly extends NIVolumeDelete
{
	private static final long serialVersionUID = 1L;

	public static final NIVolumeDeleteCKDOnly Option = new NIVolumeDeleteCKDOnly();

	private NIVolumeDeleteCKDOnly()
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
