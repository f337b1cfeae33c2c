/*
 * Holds one query 53 result. The resource, success flag and code go to NIConfigResultImpl; the
 * pool data sits in transient fields that Java serialization skips, so a deserialized copy returns
 * null from both getters.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

/**
 * A query 53 result; the pool information stays in the node.
 */
public class NIMcLogicalConfigQuery53ResultImpl extends NIConfigResultImpl implements NIMcLogicalConfigQuery53Result
{
	private static final long serialVersionUID = 1L;

	private final transient NIMcQuery53ResponseSummaryInfo[] summary;
	private final transient NIMcQuery53ResponseDetailedInfo detail;

	/**
	 * The summary array and the detail are stored as given, not copied.
	 */
	public NIMcLogicalConfigQuery53ResultImpl(NIESSID ess, boolean successful, long code, NIMcQuery53ResponseSummaryInfo[] summary,
			NIMcQuery53ResponseDetailedInfo detail)
	{
		super(ess, successful, code);
		this.summary = summary;
		this.detail = detail;
	}

	@Override
	public NIMcQuery53ResponseSummaryInfo[] getSummaryInfoArray()
	{
		return summary;
	}

	@Override
	public NIMcQuery53ResponseDetailedInfo getDetailedInfo()
	{
		return detail;
	}
}
