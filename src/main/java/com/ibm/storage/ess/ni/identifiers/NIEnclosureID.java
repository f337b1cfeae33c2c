/*
 * Holds an ESS ID and an enclosure MTMS string. Ordering, hashing and printing all read only these
 * two fields, so two objects built from equal values act as one key in hash maps and sorted
 * collections.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a storage enclosure (drawer) of an ESS by the enclosure MTMS, printed as the ESS, "/"
 * and the MTMS.
 */
public class NIEnclosureID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final String enclosureMTMS;

	public NIEnclosureID(NIESSID essID, String enclosureMTMS)
	{
		this.essID = essID;
		this.enclosureMTMS = enclosureMTMS;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	/**
	 * Orders by ESS, then by name. Another class or null gives -1.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NIEnclosureID id2 = (NIEnclosureID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : compare(enclosureMTMS, id2.enclosureMTMS);
	}

	public int hashCode()
	{
		// The class hash is added so that IDs of other kinds built on the same ESS collide less
		// often. Overflow in the sum simply wraps.
		return Objects.hashCode(essID) + Objects.hashCode(enclosureMTMS) + getClass().hashCode();
	}

	public String toString()
	{
		return essID + "/" + enclosureMTMS;
	}
}
