/*
 * Parses the fixed header positions with absolute ByteBuffer reads, which read big-endian and
 * leave the buffer position unmoved. The machine name and the payload are then copied out of the
 * request array.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A key manager request of a device adapter, as the storage node passes it to the HMC. It is read
 * from the request bytes: a 136-byte header (big-endian) and the payload after it.
 * <p>
 * Header: version at +0 and header length at +4 (4 bytes each), the adapter's control block
 * address at +8 (8 bytes), the sub-order at +16, the HMC at +18 and the key server at +19 (1 byte
 * each), the request length, header included, at +20 (4 bytes), the exchange ID at +28 (4 bytes),
 * the unique ID at +32 and the encryption group at +34 (2 bytes each), the LPAR at +36, the LRC at
 * +40 (2 bytes), three 4-byte order parameters at +44 (eData), and the machine name at +56 (16
 * bytes of text). The key manager payload runs from +136 to the request length.
 */
public class NIEKMDataObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int HEADER_LENGTH = 136;

	public long pTcb;
	public byte subOrder;
	public byte hmcId;
	public byte ekmId;
	public int exchnageId;
	public short uniqueId;
	public short encryptGroup;
	public byte lpar;
	public short lrc;
	/**
	 * Filled in order from +44, +48 and +52.
	 */
	public int[] eData = new int[3];
	public String machine;
	public byte[] kmPayload;

	public NIEKMDataObject(byte[] request)
	{
		ByteBuffer in = ByteBuffer.wrap(request);
		pTcb = in.getLong(8);
		subOrder = in.get(16);
		hmcId = in.get(18);
		ekmId = in.get(19);
		exchnageId = in.getInt(28);
		uniqueId = in.getShort(32);
		encryptGroup = in.getShort(34);
		lpar = in.get(36);
		lrc = in.getShort(40);
		for (int i = 0; i < eData.length; i++)
		{
			eData[i] = in.getInt(44 + 4 * i);
		}
		// The name ends at the first zero byte or at +72, whichever comes first. ISO-8859-1 maps
		// each byte to one char, and trim drops surrounding spaces.
		int end = 56;
		while (end < 72 && request[end] != 0)
		{
			end++;
		}
		machine = new String(request, 56, end - 56, StandardCharsets.ISO_8859_1).trim();
		// The payload ends at the header's request length, but never before +136 and never past
		// the array. A length of 200 in a 180-byte array gives 44 payload bytes; a length below
		// 136 gives an empty payload.
		int length = Math.min(request.length, Math.max(HEADER_LENGTH, in.getInt(20)));
		kmPayload = new byte[length - HEADER_LENGTH];
		System.arraycopy(request, HEADER_LENGTH, kmPayload, 0, kmPayload.length);
	}
}
