/*
 * Pairs an ESS ID with a virtual rank number. compareTo and hashCode read exactly these fields, so
 * equals, built on compareTo, stays consistent with the hash.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a virtual rank of an ESS by its number, printed as the ESS, "/VR" and the number.
 */
public class NIVirtualRankID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int virtualRankNumber;

	public NIVirtualRankID(NIESSID essID, int virtualRankNumber)
	{
		this.essID = essID;
		this.virtualRankNumber = virtualRankNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getVirtualRankNumber()
	{
		return virtualRankNumber;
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
		NIVirtualRankID id2 = (NIVirtualRankID) o;
		int result = compare(essID, id2.essID);
		// Within one ESS, ranks sort numerically, so 2 comes before 10.
		return (result != 0) ? result : Integer.compare(virtualRankNumber, id2.virtualRankNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + virtualRankNumber + getClass().hashCode();
	}

	public String toString()
	{
		// Virtual rank 3 prints as "/VR3" after the ESS text.
		return essID + "/VR" + virtualRankNumber;
	}
}
