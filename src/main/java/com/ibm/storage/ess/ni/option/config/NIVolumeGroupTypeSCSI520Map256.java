/*
 * A stateless option value with exactly one instance, the static Option field; the private
 * constructor and readResolve keep it the only one, so == identifies it reliably.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume group type: SCSI map of up to 256 volumes with 520-byte blocks.
 */
public final class NIVolumeGroupTypeSCSI520Map256 extends NIVolumeGroupType
{
	private static final long serialVersionUID = 1L;

	public static final NIVolumeGroupTypeSCSI520Map256 Option = new NIVolumeGroupTypeSCSI520Map256();

	private NIVolumeGroupTypeSCSI520Map256()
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
