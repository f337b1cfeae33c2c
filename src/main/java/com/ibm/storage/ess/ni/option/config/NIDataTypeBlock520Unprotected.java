/*
 * Singleton data type for unprotected 520-byte blocks; stateless, so its class is its meaning and
 * toString prints "NIDataTypeBlock520Unprotected".
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Volume data type: unprotected 520-byte blocks.
 */
public final class NIDataTypeBlock520Unprotected extends NIDataType
{
	private static final long serialVersionUID = 1L;

	public static final NIDataTypeBlock520Unprotected Option = new NIDataTypeBlock520Unprotected();

	private NIDataTypeBlock520Unprotected()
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
