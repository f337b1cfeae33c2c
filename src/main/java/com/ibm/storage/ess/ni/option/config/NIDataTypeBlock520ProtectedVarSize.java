/*
 * Singleton data type for protected, variable-size 520-byte blocks; the private constructor allows
 * only the shared Option, which identity-based equals needs for isOptionPresent to find it.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume data type: protected 520-byte blocks, variable size.
 */
public final class NIDataTypeBlock520ProtectedVarSize extends NIDataType
{
	private static final long serialVersionUID = 1L;

	public static final NIDataTypeBlock520ProtectedVarSize Option = new NIDataTypeBlock520ProtectedVarSize();

	private NIDataTypeBlock520ProtectedVarSize()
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
