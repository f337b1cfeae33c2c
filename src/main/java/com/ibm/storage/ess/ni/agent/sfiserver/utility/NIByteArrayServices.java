/*
 * Static helpers that pack numbers into byte buffers big-endian and dump byte arrays as
 * offset-prefixed hex lines for logging.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.utility;

/**
 * Helpers for the byte layouts exchanged with the storage driver and SledRunner.
 */
public final class NIByteArrayServices
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private NIByteArrayServices()
	{
	}

	/**
	 * Stores the low length bytes of value big-endian at offset of buffer.
	 */
	public static void storeNumberIntoCCW(byte[] buffer, int offset, int length, long value)
	{
		// Fills from the last byte backwards; for example, length 2 and value 0x1234 give 0x12
		// then 0x34. Bytes above length are dropped.
		for (int i = length - 1; i >= 0; i--)
		{
			buffer[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	/**
	 * The first length bytes of data in hex, 16 bytes a line, each line starting with its offset.
	 */
	public static String getHexString(byte[] data, int length)
	{
		StringBuilder text = new StringBuilder(length * 3 + length / 16 * 8);
		for (int i = 0; i < length; i++)
		{
			if (i % 16 == 0)
			{
				// Each 16-byte line starts with a line separator and a six-digit hex offset, so
				// the text begins with a line break.
				text.append(String.format("%n%06X:", i));
			}
			// The 0x0F mask undoes sign extension, so a negative byte still gives two hex digits.
			text.append(' ').append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return text.toString();
	}
}
