/*
 * Abstract option carrying a fixed value string set by each subclass constructor; getValue returns
 * it unchanged, while toString still shows the class name.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Base of the options of an encryption group relabel request. Its value names the kind of change
 * in the relabel action sent to the storage image.
 */
public abstract class NIEncryptionGroupOption extends NIOption
{
	private static final long serialVersionUID = 1L;

	private final String value;

	protected NIEncryptionGroupOption(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
