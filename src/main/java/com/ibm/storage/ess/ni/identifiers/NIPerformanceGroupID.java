/*
 * Pairs an ESS ID with a performance group number. compareTo and hashCode both use exactly these
 * fields, which keeps equal IDs on equal hashes.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a performance group of an ESS by its number, printed as the ESS, "/PG" and the
 * number.
 */
public class NIPerformanceGroupID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int performanceGroupNumber;

	public NIPerformanceGroupID(NIESSID essID, int performanceGroupNumber)
	{
		this.essID = essID;
		this.performanceGroupNumber = performanceGroupNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getPerformanceGroupNumber()
	{
		return performanceGroupNumber;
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
		NIPerformanceGroupID id2 = (NIPerformanceGroupID) o;
		int result = compare(essID, id2.essID);
		// Within one ESS, groups sort numerically, so group 2 comes before group 10.
		return (result != 0) ? result : Integer.compare(performanceGroupNumber, id2.performanceGroupNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + performanceGroupNumber + getClass().hashCode();
	}

	public String toString()
	{
		// The number prints in decimal: group 12 reads "/PG12" after the ESS text.
		return essID + "/PG" + performanceGroupNumber;
	}
}
