/*
 * Holds an ESS ID and a volume number, both fixed at construction. Ordering and hashing use these
 * two values, and the printed form shows the number in hex.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies an auxiliary volume of an ESS by its number (0 to 0x1FFF), printed as the ESS, "/"
 * and four hex digits.
 */
public class NIAuxVolumeID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int volNumber;

	public NIAuxVolumeID(NIESSID essID, int volNumber)
	{
		this.essID = essID;
		this.volNumber = volNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getVolNumber()
	{
		return volNumber;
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
		NIAuxVolumeID id2 = (NIAuxVolumeID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : Integer.compare(volNumber, id2.volNumber);
	}

	public int hashCode()
	{
		// The class hash in the sum usually keeps this ID from colliding with other IDs of the
		// same ESS and number.
		return Objects.hashCode(essID) + volNumber + getClass().hashCode();
	}

	public String toString()
	{
		// %04X pads to four upper-case hex digits: volume 0x1A5 prints as 01A5, and 0x1FFF as
		// 1FFF.
		return essID + "/" + String.format("%04X", volNumber);
	}
}
