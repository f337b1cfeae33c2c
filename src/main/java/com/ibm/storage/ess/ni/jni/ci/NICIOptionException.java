/*
 * Pairs the message with a kind code read back by getType; NICIOptions raises UNKNOWN_OPTION when
 * an option number falls outside its table.
 */
package com.ibm.storage.ess.ni.jni.ci;

/**
 * A channel-interface option, or the combination of options of a request, is not valid.
 */
public class NICIOptionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public static final int UNKNOWN_OPTION = 1;
	public static final int UNKNOWN_COMPONENT = 2;
	public static final int UNKNOWN_COMMAND = 3;

	private final int type;

	public NICIOptionException(int type, String message)
	{
		super(message);
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
