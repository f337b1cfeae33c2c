/*
 * Encodes the query for a storage image's performance groups as one fixed 20-byte big-endian
 * message. The layout is eye catcher at 0, protocol version at 4, total length at 8, function at
 * 12 and a zero reserved word at 16.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.nio.ByteBuffer;

/**
 * SledRunner request for the performance groups of a storage image: the 12-byte header (eye
 * catcher, protocol version, message length) and a body with the function (1) and a reserved
 * word.
 */
public class NISledRunnerQueryPerfGroupRequest
{
	public static final int EYE_CATCHER = 0x534C4452;
	public static final int PROTOCOL_VERSION = 1;
	public static final int FUNCTION_QUERY_PERFORMANCE_GROUPS = 1;
	/**
	 * 12 header bytes plus the 8-byte body of function and reserved word.
	 */
	private static final int LENGTH = 20;

	/**
	 * @param essID the storage image; the node's SledRunner serves only its own, so it is not sent
	 */
	public NISledRunnerQueryPerfGroupRequest(NIESSID essID)
	{
	}

	public byte[] getRequestData()
	{
		// ByteBuffer writes big-endian by default, and the length field holds the whole message,
		// header included.
		return ByteBuffer.allocate(LENGTH).putInt(EYE_CATCHER).putInt(PROTOCOL_VERSION).putInt(LENGTH)
				.putInt(FUNCTION_QUERY_PERFORMANCE_GROUPS).putInt(0).array();
	}
}
