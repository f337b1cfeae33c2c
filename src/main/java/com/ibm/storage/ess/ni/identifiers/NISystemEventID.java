/*
 * Wraps one event number with no ESS, and derives order, hash and text from that number alone.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifies a system event by its number in the event database. -1 means the event has not been
 * given a number yet. A system event belongs to no single ESS.
 */
public class NISystemEventID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final int eventNumber;

	public NISystemEventID(int eventNumber)
	{
		this.eventNumber = eventNumber;
	}

	public int getEventNumber()
	{
		return eventNumber;
	}

	public NIESSID getESS()
	{
		return null;
	}

	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		// An unnumbered event (-1) sorts before every numbered one.
		return Integer.compare(eventNumber, ((NISystemEventID) o).eventNumber);
	}

	public int hashCode()
	{
		return eventNumber + getClass().hashCode();
	}

	public String toString()
	{
		// Prints the bare number, so an unnumbered event reads "-1".
		return String.valueOf(eventNumber);
	}
}
