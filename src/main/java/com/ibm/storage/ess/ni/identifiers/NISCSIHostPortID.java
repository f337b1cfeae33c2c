/*
 * Pairs an ESS ID with a port number. compareTo and hashCode read exactly these fields, so equal
 * IDs share a hash.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a SCSI host port of an ESS by its number, printed as the ESS, "/" and the number.
 * Number -1 means the port is not known yet.
 */
public class NISCSIHostPortID extends NIHostPortID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int portNumber;

	public NISCSIHostPortID(NIESSID essID, int portNumber)
	{
		this.essID = essID;
		this.portNumber = portNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getPortNumber()
	{
		return portNumber;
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
		NISCSIHostPortID id2 = (NISCSIHostPortID) o;
		int result = compare(essID, id2.essID);
		// Port -1 sorts before every known port of the same ESS.
		return (result != 0) ? result : Integer.compare(portNumber, id2.portNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + portNumber + getClass().hashCode();
	}

	public String toString()
	{
		// An unknown port prints as "/-1" after the ESS text.
		return essID + "/" + portNumber;
	}
}
