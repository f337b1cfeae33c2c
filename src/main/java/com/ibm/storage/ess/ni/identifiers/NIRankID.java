/*
 * Pairs an ESS ID with a rank number, and orders, hashes and prints from just those two fields.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a rank of an ESS by its number, printed as the ESS, "/R" and the number (e.g.
 * "IBM.2107-75FA121/R3"). Rank number -1 means no rank.
 */
public class NIRankID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int rankNumber;

	public NIRankID(NIESSID essID, int rankNumber)
	{
		this.essID = essID;
		this.rankNumber = rankNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getRankNumber()
	{
		return rankNumber;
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
		NIRankID id2 = (NIRankID) o;
		int result = compare(essID, id2.essID);
		// Rank -1 sorts before every real rank of the same ESS.
		return (result != 0) ? result : Integer.compare(rankNumber, id2.rankNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + rankNumber + getClass().hashCode();
	}

	public String toString()
	{
		// The "no rank" value prints as "/R-1" after the ESS text.
		return essID + "/R" + rankNumber;
	}
}
