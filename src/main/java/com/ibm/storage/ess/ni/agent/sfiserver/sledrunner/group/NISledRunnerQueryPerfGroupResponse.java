/*
 * Decodes SledRunner's reply to the performance group query into performance group objects of the
 * given storage image. resolve checks the header and sizes first. A reply that fails the checks
 * only sets the invalid code, so callers must check getCode after resolve.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIPerformanceGroupImpl;

import java.nio.ByteBuffer;

/**
 * SledRunner's answer to NISledRunnerQueryPerfGroupRequest: the 12-byte header, a return code, a
 * count of groups, and a (group number, policy) pair of 4-byte numbers per group.
 */
public class NISledRunnerQueryPerfGroupResponse
{
	private static final Logger logger = NILoggerFactory.getLogger(NISledRunnerQueryPerfGroupResponse.class);

	/** The code of a response that is not a valid answer. */
	public static final int INVALID_RESPONSE = -1099497724;

	private final NIESSID essID;
	/**
	 * Stays invalid until resolve accepts a reply.
	 */
	private int code = INVALID_RESPONSE;
	/**
	 * Starts empty so getPerformanceGroups never returns null, even before resolve or after a
	 * rejected reply.
	 */
	private NIPerformanceGroup[] groups = new NIPerformanceGroup[0];

	public NISledRunnerQueryPerfGroupResponse(NIESSID essID)
	{
		this.essID = essID;
	}

	public void resolve(byte[] response)
	{
		ByteBuffer in = ByteBuffer.wrap(response);
		// The reply is accepted only if it has at least 20 bytes, the same eye catcher as the
		// request and a length at 8 that fits the array and covers the count at 16 (a negative
		// count counts as 0). For example, a count of 3 needs a length of at least 20 + 8 * 3 =
		// 44.
		if (response.length < 20 || in.getInt(0) != NISledRunnerQueryPerfGroupRequest.EYE_CATCHER
				|| in.getInt(8) > response.length || in.getInt(8) < 20 + 8 * Math.max(0, in.getInt(16)))
		{
			logger.error("Invalid performance group response of " + response.length + " bytes from SledRunner");
			code = INVALID_RESPONSE;
			return;
		}
		code = in.getInt(12);
		// Groups are read only on return code 0; any other code leaves the array empty.
		groups = new NIPerformanceGroup[(code == 0) ? in.getInt(16) : 0];
		for (int i = 0; i < groups.length; i++)
		{
			// Pair i starts at 20 + 8 * i; for example, the second group's number is at 28 and its
			// policy at 32.
			groups[i] = new NIPerformanceGroupImpl(new NIPerformanceGroupID(essID, in.getInt(20 + 8 * i)), in.getInt(24 + 8 * i));
		}
	}

	public int getCode()
	{
		return code;
	}

	public NIPerformanceGroup[] getPerformanceGroups()
	{
		return groups;
	}
}
