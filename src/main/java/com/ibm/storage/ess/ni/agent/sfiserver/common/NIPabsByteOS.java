/*
 * Accumulates PABIs in a byte stream and counts them; toByteArray then puts in front of them a
 * header built from the constructor values, the count and the total length. Callers add PABIs,
 * take the bytes, and call closeOS before building the next message with the same order type and
 * request ID.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.common;

import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;

import java.io.ByteArrayOutputStream;

/**
 * Builds one request message for the storage driver: a 16-byte header followed by the PABIs, one
 * per channel program. Numbers are big-endian.
 * <p>
 * Header: the order type at +0 (247 for a perform subsystem function), flags at +1 (0x80: the
 * replies may be long), the count of PABIs at +2 (2 bytes), the request (tag) ID at +4 (4 bytes)
 * and the message length at +8 (4 bytes). A PABI: its length at +0 (2 bytes), the count of PABIs
 * left in the message including this one at +2, the LSS at +3, the volume at +4, the CCW length
 * at +6 (2 bytes), 16 bytes of ESSNI data at +8 that the reply gives back, and the CCW data at +24.
 * <p>
 * After {@link #closeOS()} the same object starts a new message with the same header values.
 */
public class NIPabsByteOS
{
	public static final int HEADER_LENGTH = 16;
	public static final int PABI_HEADER_LENGTH = 24;
	public static final int FLAG_LONG_REPLY = 0x80;

	private final int orderType;
	private final int requestID;
	private final boolean longReply;
	/**
	 * Holds the finished PABIs back to back, without the message header.
	 */
	private ByteArrayOutputStream pabis = new ByteArrayOutputStream();
	private int count = 0;

	public NIPabsByteOS(int orderType, int requestID)
	{
		this(orderType, requestID, false);
	}

	public NIPabsByteOS(int orderType, int requestID, boolean longReply)
	{
		this.orderType = orderType;
		this.requestID = requestID;
		this.longReply = longReply;
	}

	public void addPabiArray(byte[] ccw, int remaining, int length, int lss, int vol)
	{
		addPabiArray(ccw, remaining, length, lss, vol, null);
	}

	/**
	 * Adds a PABI with the first length bytes of ccw and up to 16 bytes of essniData.
	 */
	public void addPabiArray(byte[] ccw, int remaining, int length, int lss, int vol, byte[] essniData)
	{
		// A PABI is its 24-byte header plus the CCW bytes. For example, length 8 gives 32 bytes,
		// and 32 is stored as its length.
		byte[] pabi = new byte[PABI_HEADER_LENGTH + length];
		NIByteArrayServices.storeNumberIntoCCW(pabi, 0, 2, pabi.length);
		// remaining, lss and vol are each cut to their low byte, and bytes 5 and 7 stay zero.
		pabi[2] = (byte) remaining;
		pabi[3] = (byte) lss;
		pabi[4] = (byte) vol;
		NIByteArrayServices.storeNumberIntoCCW(pabi, 6, 2, length);
		if (essniData != null)
		{
			// Shorter ESSNI data leaves the rest of the 16 bytes zero, and longer data is cut at
			// 16. NIConfigResultsBuilder reads the first 4 of these bytes back from the reply as
			// the resource index.
			System.arraycopy(essniData, 0, pabi, 8, Math.min(16, essniData.length));
		}
		// ccw must hold at least length bytes.
		System.arraycopy(ccw, 0, pabi, PABI_HEADER_LENGTH, length);
		pabis.write(pabi, 0, pabi.length);
		count++;
	}

	public byte[] toByteArray()
	{
		// For example, two PABIs with 8-byte CCWs give 16 + 2 × 32 = 80 bytes, and 80 is stored as
		// the message length at +8.
		byte[] message = new byte[HEADER_LENGTH + pabis.size()];
		message[0] = (byte) orderType;
		message[1] = (byte) (longReply ? FLAG_LONG_REPLY : 0);
		NIByteArrayServices.storeNumberIntoCCW(message, 2, 2, count);
		// Bytes 12 to 15 of the header stay zero.
		NIByteArrayServices.storeNumberIntoCCW(message, 4, 4, requestID);
		NIByteArrayServices.storeNumberIntoCCW(message, 8, 4, message.length);
		// Does not clear the stream, so calling this again gives the same message until closeOS is
		// called.
		System.arraycopy(pabis.toByteArray(), 0, message, HEADER_LENGTH, pabis.size());
		return message;
	}

	/**
	 * Drops the PABIs added so far, so the next ones start a new message.
	 */
	public void closeOS()
	{
		pabis.reset();
		count = 0;
	}
}
