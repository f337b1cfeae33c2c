/*
 * Abstract option holding a server number fixed by the subclass constructor; the two subclasses
 * here pass 0 and 1, so callers can read the number instead of testing the class.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Base of the options of the trace requests (PE package, statesave) that the client directs to
 * one node: NIKonaServer0Option or NIKonaServer1Option names the storage server of the storage
 * image the request goes to.
 */
public abstract class NIKonaOption extends NIOption
{
	private static final long serialVersionUID = 1L;

	private final int serverNumber;

	protected NIKonaOption(int serverNumber)
	{
		this.serverNumber = serverNumber;
	}

	/**
	 * The number of the storage server (node) of the storage image, 0 or 1.
	 */
	public int getServerNumber()
	{
		return serverNumber;
	}
}
