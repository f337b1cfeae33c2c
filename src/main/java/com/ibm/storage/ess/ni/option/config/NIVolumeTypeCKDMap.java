/*
 * A stateless option value held once in the static Option field; the private constructor and
 * readResolve keep that the only instance, so == works.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume type: CKD map volume.
 */
public final class NIVolumeTypeCKDMap extends NIVolumeType
{
	private static final long serialVersionUID = 1L;

	public static final NIVolumeTypeCKDMap Option = new NIVolumeTypeCKDMap();

	private NIVolumeTypeCKDMap()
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
