/*
 * Singleton encryption group option with the value "RELABEL"; getValue yields that string and
 * toString the class name, and the private constructor keeps Option the only instance built in
 * code.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Encryption group option: change the key labels. It is the one used when a relabel request
 * gives no option.
 */
public final class NIEncryptionGroupRelable extends NIEncryptionGroupOption
{
	private static final long serialVersionUID = 1L;

	public static final NIEncryptionGroupRelable Option = new NIEncryptionGroupRelable();

	private NIEncryptionGroupRelable()
	{
		super("RELABEL");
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
