/*
 * A stateless option value with exactly one instance, the static Option field; the private
 * constructor and readResolve keep it the only one, so == identifies it.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume group type: SCSI map of up to 256 volumes.
 */
public final class NIVolumeGroupTypeSCSIMap256 extends NIVolumeGroupType
{
	private static final long serialVersionUID = 1L;

	public static final NIVolumeGroupTypeSCSIMap256 Option = new NIVolumeGroupTypeSCSIMap256();

	private NIVolumeGroupTypeSCSIMap256()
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
