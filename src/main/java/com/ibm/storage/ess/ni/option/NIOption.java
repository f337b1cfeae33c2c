/*
 * Abstract serializable base of all options; it defines no equals, so matching is by identity
 * unless a subclass overrides it.
 */
package com.ibm.storage.ess.ni.option;

import java.io.Serializable;

/**
 * Base of the options passed to service methods. Options are parameters of commands sent between
 * processes; most of them are singletons without a value, whose class is their meaning.
 */
public abstract class NIOption implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Tells whether the option is among the options given; a null array holds none.
	 */
	public static boolean isOptionPresent(NIOption[] options, NIOption option)
	{
		if (options == null)
			return false;
		for (int i = 0; i < options.length; i++)
		{
			// Calls equals on the option sought, so a null option throws NullPointerException,
			// while null array elements simply never match.
			if (option.equals(options[i]))
				return true;
		}
		return false;
	}

	/**
	 * The name of the option, as log messages and audit entries show it.
	 */
	public String toString()
	{
		// For example the megabyte unit prints as "NICapacityUnitMBOption".
		return getClass().getSimpleName();
	}
}
