/*
 * Singleton auxiliary volume type for FB virtual rank volumes; it is stateless, so its class
 * identifies it and toString shows "NIAuxVolumeTypeFBVR".
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Auxiliary volume type: FB volume of a virtual rank.
 */
public final class NIAuxVolumeTypeFBVR extends NIAuxVolumeType
{
	private static final long serialVersionUID = 1L;

	public static final NIAuxVolumeTypeFBVR Option = new NIAuxVolumeTypeFBVR();

	private NIAuxVolumeTypeFBVR()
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
