/*
 * Root of all ID kinds. Subclasses supply getESS, compareTo and hashCode, and they inherit an
 * equals built on compareTo, plus the null-tolerant compare helper they apply field by field.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.io.Serializable;

/**
 * Base of every identifier. An ID names one resource and the ESS it belongs to (null when it
 * belongs to none). IDs are used as map keys, sorted and sent between processes: two IDs are
 * equal when they are of the same class and compareTo gives 0, so each subclass orders and hashes
 * by the same fields.
 */
public abstract class NIResourceID implements Serializable, Comparable<Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return the ESS of this resource, or null when it belongs to none
	 */
	public abstract NIESSID getESS();

	/**
	 * Orders IDs of the same class. Another class or null gives -1.
	 */
	public abstract int compareTo(Object o);

	public abstract int hashCode();

	public boolean equals(Object o)
	{
		// Because the class is checked first, compareTo is only asked about an object of its own
		// class here, so its -1 for other classes never reaches equals.
		return (o != null) && (getClass() == o.getClass()) && (compareTo(o) == 0);
	}

	/**
	 * Compares two values of which either may be null. A non-null value sorts before a null one.
	 */
	protected static <T extends Comparable<? super T>> int compare(T a, T b)
	{
		if ((a == null) || (b == null))
		{
			// With a null on either side: both null gives 0, compare(null, x) gives 1 and
			// compare(x, null) gives -1.
			return (a == b) ? 0 : ((a == null) ? 1 : -1);
		}
		return a.compareTo(b);
	}
}
