/*
 * A stateless option value held once in the static Option field; the private constructor and
 * readResolve keep that the only instance, so callers may compare with ==.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume type: CKD alias that may serve base volumes of other control units.
 */
public final class NIVolumeTypeCKDCrossCUAlias extends NIVolumeType
{
	private static final long serialVersionUID = 1L;

	public static final NIVolumeTypeCKDCrossCUAlias Option = new NIVolumeTypeCKDCrossCUAlias();

	private NIVolumeTypeCKDCrossCUAlias()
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
