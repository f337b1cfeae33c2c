/*
 * Beacon option carrying an integer priority and built with new; with inherited identity equals,
 * two instances of equal priority never match.
 */
package com.ibm.storage.ess.ni.option.beacon;

/**
 * Beacon option giving the priority in which a request is carried out.
 */
public class NIBeaconAssignOrder extends NIBeaconOption
{
	private static final long serialVersionUID = 1L;

	private final int priority;

	public NIBeaconAssignOrder(int priority)
	{
		this.priority = priority;
	}

	public int getPriority()
	{
		return priority;
	}

	/**
	 * The name with the priority, as the audit log shows the options of a request.
	 */
	public String toString()
	{
		// Priority 3 prints as "NIBeaconAssignOrder(3)".
		return super.toString() + "(" + priority + ")";
	}
}
