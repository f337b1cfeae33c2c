/*
 * A checked exception with no fields of its own; the older NICommunicationClient rethrows it when
 * a server answers with it.
 */
package com.ibm.storage.ess.ni.communication;

/**
 * The other side of a connection does not support the request sent over it (the server lacks the
 * protocol or the command).
 */
public class NICommunicationNotSupportedException extends Exception
{
	private static final long serialVersionUID = 1L;
}
