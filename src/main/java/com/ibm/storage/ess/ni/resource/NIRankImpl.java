/*
 * Describes a rank: its arrays, extent type and pool, rank group, RAID type, extent count, states,
 * encryption group and target pool. One constructor takes the values ready-made; the other takes
 * the fields of a rank event, keeps only some of them, and derives the extent count and the rank
 * group. Only the segment size flags and the memory array IDs can be set afterwards, and only the
 * former is recorded for a modify.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * NIRankImpl is the implementation of NIRank.
 */
public class NIRankImpl extends NIResourceImpl implements NIRank {

	private static final long serialVersionUID = 1L;

	private NIRankID id;
	private NIArrayID[] arrayIDs;
	/**
	 * Filled only by setMarrayIDs; both constructors leave it null.
	 */
	private NIMArrayID[] marrayIDs;
	private NIExtentType extentType;
	private NIExtentPoolID extentPoolID;
	private int rankGroup;
	private NIRaidType raidType;
	private long numExtents;
	private int configurationState;
	private int pendingAction;
	private int rankSaturation;
	/**
	 * Left at 0 by the event constructor, as is segmentSizeFlags.
	 */
	private long errorCode;
	private NIEncryptionGroupID encryptionGroupID;
	private NIExtentPoolID targetExtentPool;
	private int segmentSizeFlags;

	/**
	 * A rank as the storage facility reports it.
	 */
	public NIRankImpl(NIRankID id, NIArrayID[] arrayIDs, NIExtentType extentType, NIExtentPoolID extentPoolID, int rankGroup, NIRaidType raidType, long numExtents, int configurationState, int dataState, int pendingAction, int rankSaturation, long errorCode, NIEncryptionGroupID encryptionGroupID, NIExtentPoolID targetExtentPool, int segmentSizeFlags) {
		// Stores the values as given; the arrays are kept by reference.
		this.id = id;
		this.arrayIDs = arrayIDs;
		this.extentType = extentType;
		this.extentPoolID = extentPoolID;
		this.rankGroup = rankGroup;
		this.raidType = raidType;
		this.numExtents = numExtents;
		this.configurationState = configurationState;
		this.pendingAction = pendingAction;
		this.rankSaturation = rankSaturation;
		this.errorCode = errorCode;
		this.encryptionGroupID = encryptionGroupID;
		this.targetExtentPool = targetExtentPool;
		this.segmentSizeFlags = segmentSizeFlags;
	}

	/**
	 * A rank as the storage node reports it in a rank event. The extent counts are: formatted
	 * (usable) extents, of which formattedAllocated are used; the four rank attributes are the
	 * configuration state, the data state, the pending action and the rank saturation; a rank group
	 * that is not a number is -1. The other counts and flags are not kept.
	 */
	public NIRankImpl(NIRankID id, NIArrayID[] arrayIDs, NIExtentType extentType, NIExtentPoolID extentPoolID, String rankGroupText, int unformattedAllocated, NIRaidType raidType, int formatted, int unformatted, int server, int flash, int configurationState, int dataState, int pendingAction, int rankSaturation, int formattedAllocated, NIEncryptionGroupID encryptionGroupID, int encryptedFlag, int deviceAdapter, int stateFlags, NIExtentPoolID targetExtentPool) {
		this.id = id;
		this.arrayIDs = arrayIDs;
		this.extentType = extentType;
		this.extentPoolID = extentPoolID;
		this.raidType = raidType;
		this.configurationState = configurationState;
		this.pendingAction = pendingAction;
		this.rankSaturation = rankSaturation;
		this.encryptionGroupID = encryptionGroupID;
		this.targetExtentPool = targetExtentPool;
		// The count is the formatted extents only, widened from int to long. For example, 100
		// formatted and 20 unformatted extents give 100.
		this.numExtents = formatted;
		try {
			// Trimming lets padded text parse: " 2 " gives 2.
			this.rankGroup = Integer.parseInt(rankGroupText.trim());
		} catch (RuntimeException e) {
			this.rankGroup = -1;
		}
	}

	public NIRankID getID() {
		// Declared to return NIRankID, narrower than the NIResourceID the other resources here
		// return, so callers get the rank ID without a cast.
		return id;
	}

	public NIArrayID[] getArrayIDs() {
		return arrayIDs;
	}

	public NIExtentType getExtentType() {
		return extentType;
	}

	public NIExtentPoolID getExtentPoolID() {
		return extentPoolID;
	}

	public int getRankGroup() {
		return rankGroup;
	}

	public NIRaidType getRAIDType() {
		return raidType;
	}

	public long getNumExtents() {
		// From the event constructor this is the formatted count; from the other constructor, the
		// value passed in.
		return numExtents;
	}

	public int getConfigurationState() {
		return configurationState;
	}

	public int getPendingAction() {
		return pendingAction;
	}

	public int getRankSaturation() {
		return rankSaturation;
	}

	public long getErrorCode() {
		return errorCode;
	}

	public NIEncryptionGroupID getEncryptionGroupID() {
		return encryptionGroupID;
	}

	public NIExtentPoolID getTargetExtentPool() {
		return targetExtentPool;
	}

	public int getSegmentSizeFlags() {
		return segmentSizeFlags;
	}

	public void setSegmentSizeFlags(int segmentSizeFlags) {
		// The only setter here that records its name, so a modify built from getSetMethods sends
		// the segment size flags and nothing else.
		addChangedMethod("setSegmentSizeFlags");
		this.segmentSizeFlags = segmentSizeFlags;
	}

	/**
	 * The memory arrays (array sites seen as one unit) the rank is made of.
	 */
	public void setMarrayIDs(NIMArrayID[] marrayIDs) {
		this.marrayIDs = marrayIDs;
	}
}
