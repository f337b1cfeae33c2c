/*
 * Keeps a fixed table of eight int slots indexed by option number. Every get and set goes through
 * check first, so an index outside 0 to 7 raises NICIOptionException instead of
 * ArrayIndexOutOfBoundsException.
 */
package com.ibm.storage.ess.ni.jni.ci;

/**
 * The numbered options of a channel-interface request: option 0 is the component the request goes
 * to, option 3 the command within that component. Options not set are 0.
 */
public class NICIOptions
{
	public static final int COMPONENT_ID = 0;
	public static final int COMMAND_ID = 3;
	/**
	 * Bounds the slots to 0 to 7; COMPONENT_ID and COMMAND_ID must stay below this count.
	 */
	private static final int OPTION_COUNT = 8;

	private final int[] options = new int[OPTION_COUNT];

	public void setOption(int option, int value) throws NICIOptionException
	{
		check(option);
		options[option] = value;
	}

	public int getOption(int option) throws NICIOptionException
	{
		check(option);
		return options[option];
	}

	private static void check(int option) throws NICIOptionException
	{
		if (option < 0 || option >= OPTION_COUNT)
		{
			throw new NICIOptionException(NICIOptionException.UNKNOWN_OPTION, "No channel-interface option " + option);
		}
	}
}
