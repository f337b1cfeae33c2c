/*
 * Pairs an ESS ID with an LSS number and carries an SSID, which the two-argument constructor sets
 * to 0. NIVolumeID builds its LSS part from this class.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a logical subsystem (LSS) of an ESS by its number (0 to 0xFF), printed as the ESS,
 * "/" and two hex digits (e.g. "IBM.2107-75FA121/1A"). The SSID is carried along but is not part
 * of the identity.
 */
public class NILSSID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int lssNumber;
	/**
	 * The SSID is kept out of compareTo and hashCode, so IDs that differ only in SSID are equal
	 * and share a hash. Adding it to one method but not the other would break hash map lookups.
	 */
	private final int ssid;

	public NILSSID(NIESSID essID, int lssNumber)
	{
		this(essID, lssNumber, 0);
	}

	public NILSSID(NIESSID essID, int lssNumber, int ssid)
	{
		this.essID = essID;
		this.lssNumber = lssNumber;
		this.ssid = ssid;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getLSSNumber()
	{
		return lssNumber;
	}

	public int getSSID()
	{
		return ssid;
	}

	/**
	 * Orders by ESS, then by LSS number. Another class or null gives -1.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NILSSID id2 = (NILSSID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : Integer.compare(lssNumber, id2.lssNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + lssNumber + getClass().hashCode();
	}

	public String toString()
	{
		// LSS 26 prints as "1A" and LSS 5 prints as "05".
		return essID + "/" + String.format("%02X", lssNumber);
	}
}
