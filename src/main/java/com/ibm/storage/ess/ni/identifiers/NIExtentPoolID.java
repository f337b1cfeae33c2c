/*
 * Holds an ESS ID and an extent pool number. compareTo and hashCode use the same two fields, which
 * keeps equals, built on compareTo, consistent with the hash.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies an extent pool of an ESS by its number, printed as the ESS, "/P" and the number (e.g.
 * "IBM.2107-75FA121/P0").
 */
public class NIExtentPoolID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int extentPoolNumber;

	public NIExtentPoolID(NIESSID essID, int extentPoolNumber)
	{
		this.essID = essID;
		this.extentPoolNumber = extentPoolNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getExtentPoolNumber()
	{
		return extentPoolNumber;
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
		NIExtentPoolID id2 = (NIExtentPoolID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : Integer.compare(extentPoolNumber, id2.extentPoolNumber);
	}

	public int hashCode()
	{
		// The number is added as it is, so pool 5 of an ESS hashes 5 above pool 0 of the same ESS.
		// Overflow just wraps.
		return Objects.hashCode(essID) + extentPoolNumber + getClass().hashCode();
	}

	public String toString()
	{
		return essID + "/P" + extentPoolNumber;
	}
}
