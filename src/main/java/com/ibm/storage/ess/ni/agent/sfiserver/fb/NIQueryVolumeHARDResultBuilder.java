/*
 * Overrides how NIConfigResultsBuilder places a reply: the LSS and LUN in the echoed control block
 * pick the volume's slot. createResult then parses that volume's extent records.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIConfigResultsBuilder;
import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIFbHARDExtentImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeHARDResultImpl;

/**
 * Builds the per volume results of HARD query ioctls, one reply per LUN. A reply gives the
 * ioctl's control block back as its ESSNI data, whose LSS (+4) and LUN (+5) name the volume; its
 * output data holds the LSS, the LUN, the count of HARD extents (+2, 2 bytes) and from +4 their
 * records (NIFbHARDExtentImpl).
 */
public class NIQueryVolumeHARDResultBuilder extends NIConfigResultsBuilder
{
	public NIQueryVolumeHARDResultBuilder(NIVolumeID[] ids)
	{
		super(ids, 1);
	}

	@Override
	protected int indexOf(NIResponseData response)
	{
		// Each value is read from a single byte. The volume IDs are masked with 0xFF before
		// comparing, so they compare as 0 to 255.
		int lss = response.getIntValueFromByteArray(response.getIndexToEssniData() + 4, 1);
		int lun = response.getIntValueFromByteArray(response.getIndexToEssniData() + 5, 1);
		// The first matching volume wins, so a volume listed twice only ever gets the first slot.
		for (int i = 0; i < ids.length; i++)
		{
			NIVolumeID id = (NIVolumeID) ids[i];
			if ((id.getLSS().getLSSNumber() & 0xFF) == lss && (id.getVolNumber() & 0xFF) == lun)
			{
				return i;
			}
		}
		// A reply for a volume not in ids raises an exception rather than being dropped.
		throw new IllegalArgumentException("HARD reply for LSS " + lss + " LUN " + lun + ", which was not asked for");
	}

	@Override
	protected NIResult createResult(NIResourceID id, NIResponseData response, boolean successful, int errorCode)
	{
		if (!successful)
		{
			return new NIQueryVolumeHARDResultImpl(id, false, errorCode);
		}
		int output = response.getIndexToOutputData();
		// The 2-byte count at +2 sizes the copy, so a count of 0 gives an empty extent array.
		NIFbHARDExtent[] extents = new NIFbHARDExtent[response.getIntValueFromByteArray(output + 2, 2)];
		byte[] records = response.getByteArrayFromRawData(output + 4, extents.length * NIFbHARDExtentImpl.RECORD_LENGTH);
		for (int i = 0; i < extents.length; i++)
		{
			// Extent i parses its own slice, starting at i * RECORD_LENGTH in the copied bytes.
			extents[i] = new NIFbHARDExtentImpl(records, i * NIFbHARDExtentImpl.RECORD_LENGTH);
		}
		return new NIQueryVolumeHARDResultImpl(id, extents);
	}

	@Override
	protected Class getResultType()
	{
		return NIQueryVolumeHARDResult.class;
	}
}
