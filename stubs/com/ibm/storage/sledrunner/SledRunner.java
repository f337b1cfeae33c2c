// Stand-in for SledRunner, the storage node's performance program that the node reaches through
// the channel-interface driver (component 0), written from the requests this project sends.
package com.ibm.storage.sledrunner;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers SledRunner requests from the performance groups it keeps: group number and I/O
 * priority policy, from the system property {@value #GROUPS_PROPERTY} ("number:policy,..."; group
 * 0 with policy 1 when not set).
 * <p>
 * A message is a 12-byte header (eye catcher, protocol version, message length including the
 * header, 4 bytes each) and a body. Command 1 bodies start with a function: 1 queries the
 * performance groups, answered by a return code, a count and (group, policy) pairs. Command 3
 * carries configuration data and is answered the same way, by the groups it keeps; an answer is
 * never shorter than its request.
 */
public final class SledRunner
{
	public static final String GROUPS_PROPERTY = "com.ibm.storage.sledrunner.groups";
	public static final int EYE_CATCHER = 0x534C4452;
	public static final int VERSION = 1;

	private static final int RC_BAD_REQUEST = 1;
	private static final int RC_UNKNOWN_FUNCTION = 2;

	private static final Map<Integer, Integer> groups = new TreeMap<Integer, Integer>();

	static
	{
		for (String group : System.getProperty(GROUPS_PROPERTY, "0:1").split(","))
		{
			String[] pair = group.trim().split(":");
			if (pair.length == 2)
			{
				groups.put(Integer.valueOf(pair[0].trim()), Integer.valueOf(pair[1].trim()));
			}
		}
	}

	private SledRunner()
	{
	}

	public static synchronized byte[] answer(int command, byte[] request)
	{
		ByteBuffer in = ByteBuffer.wrap(request);
		boolean valid = request.length >= 16 && in.getInt(0) == EYE_CATCHER && in.getInt(8) == request.length;
		if (command == 3 && valid)
		{
			return message(0, true, request.length);
		}
		if (!valid || command != 1)
		{
			return message(RC_BAD_REQUEST, false, request.length);
		}
		return (in.getInt(12) == 1) ? message(0, true, request.length) : message(RC_UNKNOWN_FUNCTION, false, request.length);
	}

	private static byte[] message(int returnCode, boolean withGroups, int minimum)
	{
		int length = Math.max(minimum, 20 + (withGroups ? 8 * groups.size() : 0));
		ByteBuffer out = ByteBuffer.allocate(length);
		out.putInt(EYE_CATCHER).putInt(VERSION).putInt(length).putInt(returnCode).putInt(withGroups ? groups.size() : 0);
		if (withGroups)
		{
			for (Map.Entry<Integer, Integer> group : groups.entrySet())
			{
				out.putInt(group.getKey()).putInt(group.getValue());
			}
		}
		return out.array();
	}
}
