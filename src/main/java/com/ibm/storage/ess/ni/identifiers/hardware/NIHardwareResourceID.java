/*
 * Pairs a storage facility ID with a display ID string, and compareTo and hashCode read both.
 * Subclasses change nothing but the class, which equals and hashCode already take into account.
 */
package com.ibm.storage.ess.ni.identifiers.hardware;

import java.util.Objects;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * Identifies a hardware resource by its storage facility and its display ID (e.g. "R1-R1" for a
 * rack), printed as the facility, "/" and the display ID. Kinds of hardware with an ID class of
 * their own extend it; IDs of different classes are never equal.
 */
public class NIHardwareResourceID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIStorageFacilityID sfID;
	private final String displayID;

	public NIHardwareResourceID(NIStorageFacilityID sfID, String displayID)
	{
		this.sfID = sfID;
		this.displayID = displayID;
	}

	/**
	 * @return the ESS of the storage facility, or null when there is none
	 */
	public NIESSID getESS()
	{
		return (sfID == null) ? null : sfID.getESS();
	}

	/**
	 * Orders by storage facility, then by display ID. Another class or null gives -1.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NIHardwareResourceID id2 = (NIHardwareResourceID) o;
		int result = compare(sfID, id2.sfID);
		// Display IDs compare as strings, so "R10-R1" sorts before "R2-R1".
		return (result != 0) ? result : compare(displayID, id2.displayID);
	}

	public int hashCode()
	{
		// Objects.hash accepts nulls. Adding the class hash makes a drive and a console with the
		// same facility and display ID tend to land in different buckets.
		return Objects.hash(sfID, displayID) + getClass().hashCode();
	}

	public String toString()
	{
		return sfID + "/" + displayID;
	}
}
