/*
 * Holds two IDs of any kinds, possibly different kinds. equals and hashCode are not overridden, so
 * two pairs match only when they are the same object.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.io.Serializable;

/**
 * A source and a target ID, such as the two volumes of a copy pair.
 */
public class NIResourceIDPair implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final NIResourceID source;
	private final NIResourceID target;

	public NIResourceIDPair(NIResourceID source, NIResourceID target)
	{
		this.source = source;
		this.target = target;
	}

	public NIResourceID getSource()
	{
		return source;
	}

	public NIResourceID getTarget()
	{
		return target;
	}

	public String toString()
	{
		// A side that is null prints as "null".
		return source + ":" + target;
	}
}
