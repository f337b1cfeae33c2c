/*
 * A key server ID made from a single number, which orders, hashes and prints it, with no ESS.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifies a key server (EKM) by its number. The ID names no ESS.
 */
public class NIEKMServerID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final int ekmNumber;

	public NIEKMServerID(int ekmNumber)
	{
		this.ekmNumber = ekmNumber;
	}

	public int getEKMNumber()
	{
		return ekmNumber;
	}

	public NIESSID getESS()
	{
		// Always null, since the ID names no ESS.
		return null;
	}

	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		return Integer.compare(ekmNumber, ((NIEKMServerID) o).ekmNumber);
	}

	public int hashCode()
	{
		return ekmNumber + getClass().hashCode();
	}

	public String toString()
	{
		// Prints the bare number, for example 2.
		return String.valueOf(ekmNumber);
	}
}
