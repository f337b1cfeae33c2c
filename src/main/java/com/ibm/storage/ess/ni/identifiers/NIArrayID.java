/*
 * Holds an ESS ID and an array number, both fixed at construction. Ordering, hashing and printing
 * depend only on these two values, and the ESS part is compared through the inherited compare.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies an array of an ESS by its number, printed as the ESS, "/A" and the number.
 */
public class NIArrayID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int arrayNumber;

	public NIArrayID(NIESSID essID, int arrayNumber)
	{
		this.essID = essID;
		this.arrayNumber = arrayNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getArrayNumber()
	{
		return arrayNumber;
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
		NIArrayID id2 = (NIArrayID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : Integer.compare(arrayNumber, id2.arrayNumber);
	}

	public int hashCode()
	{
		// The class hash is part of the sum, so IDs of other kinds with the same ESS and number
		// usually hash differently.
		return Objects.hashCode(essID) + arrayNumber + getClass().hashCode();
	}

	public String toString()
	{
		// Example: array 4 of IBM.2107-75FA121 prints as IBM.2107-75FA121/A4.
		return essID + "/A" + arrayNumber;
	}
}
