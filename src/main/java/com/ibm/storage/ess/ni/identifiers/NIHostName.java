/*
 * Pairs an ESS ID with a host name string. compareTo, hashCode and toString all read both, so
 * equal pairs act as one key.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a host of an ESS by its name, printed as the ESS, "/" and the name.
 */
public class NIHostName extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final String name;

	public NIHostName(NIESSID essID, String name)
	{
		this.essID = essID;
		this.name = name;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Orders by ESS, then by name. Another class or null gives -1.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NIHostName id2 = (NIHostName) o;
		int result = compare(essID, id2.essID);
		// Names compare with String.compareTo, which is case-sensitive: "Zeta" sorts before
		// "alpha", and a null name sorts last.
		return (result != 0) ? result : compare(name, id2.name);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + Objects.hashCode(name) + getClass().hashCode();
	}

	public String toString()
	{
		return essID + "/" + name;
	}
}
