/*
 * Pairs an ESS ID with a numeric cluster ID. It extends NIResourceID directly, not
 * NIHostClusterID, so it has no getName and is never equal to the name-based ID of the same
 * cluster.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a SCSI host cluster of an ESS by the number the storage keeps for it (its phantom
 * ID), printed as the ESS, "/" and the number. NISCSIHostClusterID names the same cluster by name.
 */
public class NISCSIHostClusterPhantomID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int clusterPhantomID;

	public NISCSIHostClusterPhantomID(NIESSID essID, int clusterPhantomID)
	{
		this.essID = essID;
		this.clusterPhantomID = clusterPhantomID;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getClusterPhantomID()
	{
		return clusterPhantomID;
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
		NISCSIHostClusterPhantomID id2 = (NISCSIHostClusterPhantomID) o;
		int result = compare(essID, id2.essID);
		// Within one ESS, numbers sort numerically, so 2 comes before 10.
		return (result != 0) ? result : Integer.compare(clusterPhantomID, id2.clusterPhantomID);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + clusterPhantomID + getClass().hashCode();
	}

	public String toString()
	{
		// The number prints in decimal, so the text has the same shape as a NISCSIHostID with the
		// same ESS and number.
		return essID + "/" + clusterPhantomID;
	}
}
