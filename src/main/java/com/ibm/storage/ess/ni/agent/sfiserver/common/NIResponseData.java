/*
 * Wraps one reply message and reads big-endian fields from it. A cursor starts on the first
 * response; the per-response getters read the response under the cursor, and getNextResponse moves
 * it, so the same getters give different values after each move.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.common;

/**
 * One reply message of the storage driver, with a cursor on the response being read. Numbers are
 * big-endian.
 * <p>
 * The message starts with a 16-byte header: the request (tag) ID at +0 (4 bytes), the order type
 * at +4, the count of responses at +7 (1 byte) and the message length at +8 (4 bytes). Each
 * response follows: its length at +0 (2 bytes), the length of its output data at +2 (2 bytes),
 * the command status at +4 (4 bytes, 0 when the driver ran the program), the pathing return code
 * at +8 (4 bytes, see {@link NIPathingReturnCodes}), the error code from the sense data at +12
 * (4 bytes), the 16 bytes of ESSNI data the request carried at +16, and the output data at +32.
 */
public class NIResponseData
{
	public static final int HEADER_LENGTH = 16;
	public static final int RESPONSE_HEADER_LENGTH = 32;

	/**
	 * Kept by reference, so the caller's array is read in place.
	 */
	private final byte[] rawData;
	/** Index of the response being read. */
	private int current = HEADER_LENGTH;

	public NIResponseData(byte[] rawData)
	{
		this.rawData = rawData;
	}

	public byte[] getRawData()
	{
		return rawData;
	}

	public int getPaIoctlTagID()
	{
		return getIntValueFromByteArray(0, 4);
	}

	public int getIndexToNumberOfRequests()
	{
		// A fixed header offset; the single byte there is the response count that
		// NIConfigResultsBuilder reads.
		return 7;
	}

	public boolean wasCommandSuccessful()
	{
		return getIntValueFromByteArray(current + 4, 4) == 0;
	}

	public int getPaIoctlReturnCode()
	{
		return getIntValueFromByteArray(current + 8, 4);
	}

	public int getErrorCode()
	{
		return getIntValueFromByteArray(current + 12, 4);
	}

	public int getIndexToEssniData()
	{
		return current + 16;
	}

	public int getIndexToOutputData()
	{
		return current + RESPONSE_HEADER_LENGTH;
	}

	/**
	 * Moves to the next response of the message; false, staying put, when this was the last one.
	 */
	public boolean getNextResponse()
	{
		int next = current + getIntValueFromByteArray(current, 2);
		// Stops when the length field is 0, which would otherwise stay on one response forever. It
		// also stops when a full response header would not fit within both the array and the
		// length the header states. For example, with message length 80 and 32-byte responses at
		// 16 and 48, the cursor moves from 16 to 48; from 48 the next would be 80, and 80 + 32 >
		// 80, so this returns false.
		if (next == current || next + RESPONSE_HEADER_LENGTH > Math.min(rawData.length, getIntValueFromByteArray(8, 4)))
		{
			return false;
		}
		current = next;
		return true;
	}

	/**
	 * The length bytes at index as an unsigned big-endian number; only the low 32 bits are kept.
	 */
	public int getIntValueFromByteArray(int index, int length)
	{
		// Accumulated in a long, so up to 8 bytes can be read. For example, the bytes FF FF FF FE
		// read with length 4 give the int -2.
		long value = 0;
		for (int i = 0; i < length; i++)
		{
			value = (value << 8) | (rawData[index + i] & 0xFF);
		}
		return (int) value;
	}

	/**
	 * A copy of length bytes from index.
	 */
	public byte[] getByteArrayFromRawData(int index, int length)
	{
		byte[] part = new byte[length];
		// Returns a new array, so changing it does not change the message.
		System.arraycopy(rawData, index, part, 0, length);
		return part;
	}
}
