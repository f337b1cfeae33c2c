/*
 * Pairs an ESS ID with a volume group number. compareTo and hashCode read exactly these fields, so
 * equal IDs share a hash.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a volume group of an ESS by its number, printed as the ESS, "/V" and the number.
 * Number -1 means no volume group.
 */
public class NIVolumeGroupID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int volumeGroupNumber;

	public NIVolumeGroupID(NIESSID essID, int volumeGroupNumber)
	{
		this.essID = essID;
		this.volumeGroupNumber = volumeGroupNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getVolumeGroupNumber()
	{
		return volumeGroupNumber;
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
		NIVolumeGroupID id2 = (NIVolumeGroupID) o;
		int result = compare(essID, id2.essID);
		// Group -1 sorts before every real group of the same ESS.
		return (result != 0) ? result : Integer.compare(volumeGroupNumber, id2.volumeGroupNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + volumeGroupNumber + getClass().hashCode();
	}

	public String toString()
	{
		// The "no group" value prints as "/V-1" after the ESS text.
		return essID + "/V" + volumeGroupNumber;
	}
}
