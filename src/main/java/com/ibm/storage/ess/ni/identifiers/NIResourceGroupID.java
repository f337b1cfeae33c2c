/*
 * Pairs an ESS ID with a resource group number. compareTo and hashCode both use exactly these
 * fields, so equals, built on compareTo, stays consistent with the hash.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a resource group of an ESS by its number, printed as the ESS, "/RG" and the number.
 */
public class NIResourceGroupID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int resourceGroupNumber;

	public NIResourceGroupID(NIESSID essID, int resourceGroupNumber)
	{
		this.essID = essID;
		this.resourceGroupNumber = resourceGroupNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getResourceGroupNumber()
	{
		return resourceGroupNumber;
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
		NIResourceGroupID id2 = (NIResourceGroupID) o;
		int result = compare(essID, id2.essID);
		// Within one ESS, groups sort numerically, so group 2 comes before group 10.
		return (result != 0) ? result : Integer.compare(resourceGroupNumber, id2.resourceGroupNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + resourceGroupNumber + getClass().hashCode();
	}

	public String toString()
	{
		// The number prints in decimal: group 7 reads "/RG7" after the ESS text.
		return essID + "/RG" + resourceGroupNumber;
	}
}
