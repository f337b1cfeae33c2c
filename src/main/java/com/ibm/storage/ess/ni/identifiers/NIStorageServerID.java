/*
 * Pairs an ESS ID with a server number. compareTo and hashCode read exactly these fields, so equal
 * IDs share a hash.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies one of the two storage servers (nodes, 0 or 1) of an ESS, printed as the ESS, "/" and
 * the number. The node is reached at the ESS name followed by the number.
 */
public class NIStorageServerID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int serverNumber;

	public NIStorageServerID(NIESSID essID, int serverNumber)
	{
		this.essID = essID;
		this.serverNumber = serverNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getServerNumber()
	{
		return serverNumber;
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
		NIStorageServerID id2 = (NIStorageServerID) o;
		int result = compare(essID, id2.essID);
		// Server 0 sorts before server 1 of the same ESS.
		return (result != 0) ? result : Integer.compare(serverNumber, id2.serverNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + serverNumber + getClass().hashCode();
	}

	public String toString()
	{
		// Server 1 prints as "/1" after the ESS text.
		return essID + "/" + serverNumber;
	}
}
