/*
 * Pairs an optional ESS ID with an array site number. compareTo and hashCode read the same two
 * fields, so equals, which rests on compareTo, agrees with the hash.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies an mArray (an array site with its array and rank) by the number of its array site,
 * printed as the ESS, "/MA" and the number. The ESS may be null.
 */
public class NIMArrayID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int mArrayNumber;

	public NIMArrayID(NIESSID essID, int mArrayNumber)
	{
		this.essID = essID;
		this.mArrayNumber = mArrayNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getMArrayNumber()
	{
		return mArrayNumber;
	}

	/**
	 * Orders by ESS, then by number. Another class or null gives -1.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NIMArrayID id2 = (NIMArrayID) o;
		int result = compare(essID, id2.essID);
		// A null ESS sorts after every non-null ESS because of the null-last rule in compare.
		return (result != 0) ? result : Integer.compare(mArrayNumber, id2.mArrayNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + mArrayNumber + getClass().hashCode();
	}

	public String toString()
	{
		// A null ESS prints as "null", so array site 2 without one reads "null/MA2".
		return essID + "/MA" + mArrayNumber;
	}
}
