/*
 * Pairs an ESS ID with an I/O port number, and its order, hash and text all come from these two
 * fields.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies an I/O port of an ESS by its number, printed as the ESS, "/I" and four hex digits
 * (e.g. "IBM.2107-75FA121/I001A").
 */
public class NIIOPortID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final int ioPortNumber;

	public NIIOPortID(NIESSID essID, int ioPortNumber)
	{
		this.essID = essID;
		this.ioPortNumber = ioPortNumber;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public int getIOPortNumber()
	{
		return ioPortNumber;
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
		NIIOPortID id2 = (NIIOPortID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : Integer.compare(ioPortNumber, id2.ioPortNumber);
	}

	public int hashCode()
	{
		return Objects.hashCode(essID) + ioPortNumber + getClass().hashCode();
	}

	public String toString()
	{
		// %04X pads to four uppercase hex digits, so port 26 prints "001A". Numbers above 0xFFFF
		// print more digits, and -1 prints as its 32-bit two's complement "FFFFFFFF".
		return essID + "/I" + String.format("%04X", ioPortNumber);
	}
}
