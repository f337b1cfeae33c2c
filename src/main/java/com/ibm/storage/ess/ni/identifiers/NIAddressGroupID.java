/*
 * Holds an ESS ID and an address group number, both fixed at construction. compareTo, hashCode and
 * toString use only these two values, and the ESS part is compared through the inherited compare.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies an address group of an ESS by its number, printed as the ESS, "/" and the number.
 */
public class NIAddressGroupID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int addressGroupNumber;

	public NIAddressGroupID(NIESSID essID, int addressGroupNumber)
	{
		this.essID = essID;
		this.addressGroupNumber = addressGroupNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getAddressGroupNumber()
	{
		return addressGroupNumber;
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
		NIAddressGroupID id2 = (NIAddressGroupID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : Integer.compare(addressGroupNumber, id2.addressGroupNumber);
	}

	public int hashCode()
	{
		// Adding the class hash usually keeps address group 2 and array 2 of the same ESS from
		// hashing alike.
		return Objects.hashCode(essID) + addressGroupNumber + getClass().hashCode();
	}

	public String toString()
	{
		// Example: group 2 of an ESS that prints as IBM.2107-75FA121 gives IBM.2107-75FA121/2.
		return essID + "/" + addressGroupNumber;
	}
}
