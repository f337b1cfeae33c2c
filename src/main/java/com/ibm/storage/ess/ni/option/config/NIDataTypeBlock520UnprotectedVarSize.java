/*
 * Singleton data type for unprotected, variable-size 520-byte blocks; callers compare against the
 * shared Option, because equality is inherited identity and the constructor is private.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume data type: unprotected 520-byte blocks, variable size.
 */
public final class NIDataTypeBlock520UnprotectedVarSize extends NIDataType
{
	private static final long serialVersionUID = 1L;

	public static final NIDataTypeBlock520UnprotectedVarSize Option = new NIDataTypeBlock520UnprotectedVarSize();

	private NIDataTypeBlock520UnprotectedVarSize()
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
