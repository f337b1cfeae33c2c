/*
 * Holds an ESS ID and an array site number, both fixed at construction. compareTo, hashCode and
 * toString depend on nothing else, and the ESS part is compared through the inherited compare.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies an array site of an ESS by its number, printed as the ESS, "/S" and the number. An
 * mArray has the number of its array site.
 */
public class NIArraySiteID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int arraySiteNumber;

	public NIArraySiteID(NIESSID essID, int arraySiteNumber)
	{
		this.essID = essID;
		this.arraySiteNumber = arraySiteNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getArraySiteNumber()
	{
		return arraySiteNumber;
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
		NIArraySiteID id2 = (NIArraySiteID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : Integer.compare(arraySiteNumber, id2.arraySiteNumber);
	}

	public int hashCode()
	{
		// The class hash in the sum usually separates array site 3 from array 3 of the same ESS.
		return Objects.hashCode(essID) + arraySiteNumber + getClass().hashCode();
	}

	public String toString()
	{
		// Example: array site 3 of IBM.2107-75FA121 prints as IBM.2107-75FA121/S3.
		return essID + "/S" + arraySiteNumber;
	}
}
