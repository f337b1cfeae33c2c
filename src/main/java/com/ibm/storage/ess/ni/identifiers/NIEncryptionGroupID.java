/*
 * Holds an ESS ID and an encryption group number, and derives its order, hash and text from both.
 * Equal pairs therefore act as one key in hash maps and sorted collections.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies an encryption group of an ESS by its number (getID), printed as the ESS, "/" and the
 * number. The ESS may be null.
 */
public class NIEncryptionGroupID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int encryptionGroupNumber;

	public NIEncryptionGroupID(NIESSID essID, int encryptionGroupNumber)
	{
		this.essID = essID;
		this.encryptionGroupNumber = encryptionGroupNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getID()
	{
		return encryptionGroupNumber;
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
		NIEncryptionGroupID id2 = (NIEncryptionGroupID) o;
		int result = compare(essID, id2.essID);
		// Integer.compare cannot overflow the way a subtraction could with far-apart numbers such
		// as Integer.MIN_VALUE and 1.
		return (result != 0) ? result : Integer.compare(encryptionGroupNumber, id2.encryptionGroupNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + encryptionGroupNumber + getClass().hashCode();
	}

	public String toString()
	{
		// A null ESS prints as "null", so group 3 with no ESS reads "null/3".
		return essID + "/" + encryptionGroupNumber;
	}
}
