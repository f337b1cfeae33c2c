/*
 * A stateless option value with one instance, the static Option field; the private constructor and
 * readResolve ensure no second instance appears, so == comparisons work.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume delete option: force the delete.
 */
public final class NIVolumeDeleteForced extends NIVolumeDelete
{
	private static final long serialVersionUID = 1L;

	public static final NIVolumeDeleteForced Option = new NIVolumeDeleteForced();

	private NIVolumeDeleteForced()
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
