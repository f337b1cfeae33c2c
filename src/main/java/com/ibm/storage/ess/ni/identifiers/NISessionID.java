/*
 * Pairs an ESS ID with a session number. The ESS takes part in the order and the hash but is left
 * out of the text.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a copy services session of an ESS by its number.
 */
public class NISessionID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int sessionNumber;

	public NISessionID(NIESSID essID, int sessionNumber)
	{
		this.essID = essID;
		this.sessionNumber = sessionNumber;
	}

	public NIESSID getESS()
	{
		return essID;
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
		NISessionID id2 = (NISessionID) o;
		int result = compare(essID, id2.essID);
		// Sessions with the same number on different ESSes stay unequal, because the ESS is
		// compared first.
		return (result != 0) ? result : Integer.compare(sessionNumber, id2.sessionNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + sessionNumber + getClass().hashCode();
	}

	/**
	 * @return "session = " and the number, as the audit log lists it among a command's parameters
	 */
	public String toString()
	{
		// Since the ESS is not printed, sessions with the same number on two ESSes print alike
		// even though they are unequal.
		return "session = " + sessionNumber;
	}
}
