/*
 * Holds an ESS ID and a device adapter pair number, both fixed at construction. Ordering, hashing
 * and printing use only these two values, and the ESS part is compared through the inherited
 * compare.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a device adapter pair of an ESS by its number, printed as the ESS, "/" and the
 * number.
 */
public class NIDeviceAdapterPairID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int daPair;

	public NIDeviceAdapterPairID(NIESSID essID, int daPair)
	{
		this.essID = essID;
		this.daPair = daPair;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getDaPair()
	{
		return daPair;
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
		NIDeviceAdapterPairID id2 = (NIDeviceAdapterPairID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : Integer.compare(daPair, id2.daPair);
	}

	public int hashCode()
	{
		// The class hash in the sum usually separates pair 1 from address group 1 of the same ESS.
		return Objects.hashCode(essID) + daPair + getClass().hashCode();
	}

	public String toString()
	{
		// Example: pair 1 of IBM.2107-75FA121 prints as IBM.2107-75FA121/1.
		return essID + "/" + daPair;
	}
}
