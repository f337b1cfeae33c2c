/*
 * Pairs an ESS ID with a host number. compareTo and hashCode read exactly these fields, so equal
 * IDs share a hash.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a SCSI host of an ESS by its number, printed as the ESS, "/" and the number.
 */
public class NISCSIHostID extends NIHostID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int hostNumber;

	public NISCSIHostID(NIESSID essID, int hostNumber)
	{
		this.essID = essID;
		this.hostNumber = hostNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getHostNumber()
	{
		return hostNumber;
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
		NISCSIHostID id2 = (NISCSIHostID) o;
		int result = compare(essID, id2.essID);
		// Within one ESS, hosts sort numerically, so host 2 comes before host 10.
		return (result != 0) ? result : Integer.compare(hostNumber, id2.hostNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + hostNumber + getClass().hashCode();
	}

	public String toString()
	{
		// The number prints in decimal: host 4 reads "/4" after the ESS text.
		return essID + "/" + hostNumber;
	}
}
