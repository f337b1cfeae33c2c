/*
 * Keeps one int kind code next to the message so a caller can branch on getType without parsing
 * the text; any int passed in is returned unchanged.
 */
package com.ibm.storage.ess.ni.jni.ci;

/**
 * The channel-interface connection to the storage driver failed.
 */
public class NICIConnectionException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** The driver cannot be opened or has gone. */
	public static final int NOT_CONNECTED = 1;
	/** The driver could not take the request. */
	public static final int SEND_FAILED = 2;
	/** The component behind the driver did not answer. */
	public static final int NO_REPLY = 3;

	private final int type;

	public NICIConnectionException(int type, String message)
	{
		super(message);
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
