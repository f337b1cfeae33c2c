/*
 * Singleton auxiliary volume type for CKD virtual rank volumes; the private constructor leaves
 * Option as the only instance created in code, matched by identity.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Auxiliary volume type: CKD volume of a virtual rank.
 */
public final class NIAuxVolumeTypeCKDVR extends NIAuxVolumeType
{
	private static final long serialVersionUID = 1L;

	public static final NIAuxVolumeTypeCKDVR Option = new NIAuxVolumeTypeCKDVR();

	private NIAuxVolumeTypeCKDVR()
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
