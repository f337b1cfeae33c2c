/*
 * Wraps one pathing return code and classifies it as successful, failed with sense data, or failed
 * with an error code of its own derived from a fixed base.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.common;

/**
 * The return code the pathing layer of the storage driver gives each channel program: 0 when the
 * device ended it normally, otherwise why it did not. A unit check carries sense data, and the
 * error code of the response then tells the failure; the other codes are failures of their own.
 */
public class NIPathingReturnCodes
{
	public static final int SUCCESSFUL = 0;
	/** The device ended the program with a unit check; the response holds its sense data. */
	public static final int UNIT_CHECK = 1;
	/** No path to the device could run the program. */
	public static final int NO_PATH = 2;
	/** The program did not end in time. */
	public static final int TIMEOUT = 3;
	/** The driver refused the program (bad order or parameters). */
	public static final int INVALID_REQUEST = 4;

	/** Error codes of the failures without sense data are this base plus the return code. */
	private static final int ERROR_CODE_BASE = 0xBE750000;

	private final int returnCode;

	public NIPathingReturnCodes(int returnCode)
	{
		this.returnCode = returnCode;
	}

	public boolean isResponseSuccessful()
	{
		return returnCode == SUCCESSFUL;
	}

	public boolean doesErrorHaveSenseData()
	{
		// True only for a unit check; callers then take the error code from the response instead
		// of from getErrorCode.
		return returnCode == UNIT_CHECK;
	}

	/**
	 * The error code of a failure without sense data, 0 for a successful response.
	 */
	public int getErrorCode()
	{
		// For example, NO_PATH (2) gives ERROR_CODE_BASE + 2. UNIT_CHECK still gets the base plus
		// 1, although its error lies in the sense data, and unknown codes are added to the base
		// the same way.
		return (returnCode == SUCCESSFUL) ? 0 : ERROR_CODE_BASE + returnCode;
	}
}
