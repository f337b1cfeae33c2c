/*
 * Builds the per-volume results of a range query whose volume IDs are learned only from the
 * replies. Each indexOf call reads the LSS and LUN bytes at offsets 4 and 5 of the reply's ESSNI
 * data and stores the volume ID in the next free slot of the inherited ids array. It then returns
 * that slot, so replies fill the slots strictly in arrival order.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Builds the per volume results of the HARD query ioctls sent for a range of volumes; the volumes
 * are known from the replies, in the order they arrive.
 */
public class NIQueryVolumeHARDResultRangeBuilder extends NIQueryVolumeHARDResultBuilder
{
	private final NIVolumeID begin;
	private int next = 0;

	/**
	 * @param numVolRecs the number of volumes of the range a query was sent for
	 */
	public NIQueryVolumeHARDResultRangeBuilder(NIVolumeID begin, NIVolumeID end, int numVolRecs)
	{
		// The numVolRecs slots start out null and are filled one per reply by indexOf.
		super(new NIVolumeID[numVolRecs]);
		this.begin = begin;
	}

	@Override
	protected int indexOf(NIResponseData response)
	{
		int lss = response.getIntValueFromByteArray(response.getIndexToEssniData() + 4, 1);
		int lun = response.getIntValueFromByteArray(response.getIndexToEssniData() + 5, 1);
		// The storage image always comes from begin; only the LSS and LUN come from the reply.
		ids[next] = new NIVolumeID(new NILSSID(begin.getESS(), lss), lun);
		// Returns the slot just filled and then advances; a reply beyond numVolRecs raises
		// ArrayIndexOutOfBoundsException.
		return next++;
	}
}
