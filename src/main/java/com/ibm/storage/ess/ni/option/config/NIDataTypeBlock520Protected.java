/*
 * Singleton data type for protected 520-byte blocks; it holds no fields, so isOptionPresent finds
 * it only by identity with the shared Option instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume data type: protected 520-byte blocks.
 */
public final class NIDataTypeBlock520Protected extends NIDataType
{
	private static final long serialVersionUID = 1L;

	public static final NIDataTypeBlock520Protected Option = new NIDataTypeBlock520Protected();

	private NIDataTypeBlock520Protected()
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
