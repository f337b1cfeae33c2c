/*
 * Reads a version 3 pool entry in two steps: version 2 reads its own part, then ten 4-byte counts
 * are read from the same entry. A new object is built from the version 2 values and those counts.
 * Objects made without data, or with only a pool number, stand for an entry that was not read,
 * with every count -1. Every constructor ends in setVer3Counts, which fixes how counts[0..9] map
 * onto the fields.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * The configuration of an extent pool in version 3: the version 2 entry, whose bytes +68 to +107
 * add ten 4-byte real and virtual capacity counts.
 */
public class NIMcQuery53ResponseDetailedInfoVer3 extends NIMcQuery53ResponseDetailedInfoVer2
{
	// +68 available real capacity, then in 4-byte steps: allocated real capacity, real capacity
	// allocated for the repository, real capacity allocated for source and for target
	// derivatives, restricted real capacity, reserved real capacity, allocated virtual capacity,
	// reserved virtual capacity, available virtual capacity (ending at +108)
	private static final int VER3_COUNTS_OFFSET = 68;
	/**
	 * Ten counts of 4 bytes cover +68 to +107. The read loop and setVer3Counts must keep the same
	 * order.
	 */
	private static final int VER3_COUNTS = 10;

	protected long availableRealCapacity;
	protected long allocatedRealCap;
	protected long allocatedRealCapacityForRepostory;
	protected long allocatedRealCapForSrcDer;
	protected long allocatedRealCapForTgtDer;
	protected long restrictedRealCapacity;
	protected long reservedRealCapacity;
	protected long allocatedVirtualCapacity;
	protected long reservedVirtualCapacity;
	protected long availableVirtualCapacity;

	/**
	 * The "not read" state: every count -1.
	 */
	public NIMcQuery53ResponseDetailedInfoVer3()
	{
		// Every count is -1 in the not-read state, and setVer3Counts needs all ten entries.
		this(new long[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 });
	}

	/**
	 * The "not read" state for the given pool.
	 */
	public NIMcQuery53ResponseDetailedInfoVer3(int poolID)
	{
		this();
		// Set after this(), so the requested pool number replaces whatever the not-read chain left
		// in poolID.
		this.poolID = poolID;
	}

	private NIMcQuery53ResponseDetailedInfoVer3(long[] counts)
	{
		setVer3Counts(counts);
	}

	private NIMcQuery53ResponseDetailedInfoVer3(NIMcQuery53ResponseDetailedInfoVer2 v2, long[] counts)
	{
		// Passes true as the first argument together with every version 2 value, so the version 2
		// part is kept unchanged. It is only reached once v2 has reported itself valid.
		super(true, v2.getExtentPoolID(), v2.IsRepCapNotAvailable(), v2.IsRepAtWarningPercentage(), v2.noAvailableRepCap(),
				v2.getSizeOfExtentPool(), v2.getSpaceAllocatedInExtentPool(), v2.getSizeOfRepository(), v2.getSpaceAllocatedInRepository(),
				v2.getGuaranteedSpaceInRepository(), v2.getAllocatedGuaranteedCap(), v2.getEseVolsVirCapConfigured(),
				v2.getTseVolsVirCapConfigured(), v2.getStdVolsCapConfigured(), v2.getRealCapConsumedForVR(), v2.getRealCapConsumedForESE(),
				v2.getSizeOfVirCap(), v2.getLostRepositoryFreeSpace(), v2.getVirCapInPreparationPhase(), v2.getRealCapInPreparationPhase(),
				v2.getRealCapPerformingInitialization(), v2.getStdVolsBitMap(), v2.getEseVolsBitMap(), v2.getTseVolsBitMap(),
				v2.isExtentSizesValid(), v2.isFlag1GBExtents(), v2.isFlag16MBExtents());
		setVer3Counts(counts);
	}

	/**
	 * Index i holds the count read from +68 + 4*i. For example, counts[3] comes from +80 and
	 * becomes allocatedRealCapForSrcDer.
	 */
	private void setVer3Counts(long[] counts)
	{
		availableRealCapacity = counts[0];
		allocatedRealCap = counts[1];
		allocatedRealCapacityForRepostory = counts[2];
		allocatedRealCapForSrcDer = counts[3];
		allocatedRealCapForTgtDer = counts[4];
		restrictedRealCapacity = counts[5];
		reservedRealCapacity = counts[6];
		allocatedVirtualCapacity = counts[7];
		reservedVirtualCapacity = counts[8];
		availableVirtualCapacity = counts[9];
	}

	/**
	 * Reads the entry as version 2 and adds the version 3 counts; an incomplete entry gives the
	 * "not read" state.
	 */
	public static NIMcQuery53ResponseDetailedInfo extractDetailedInfo(NIResponseData rawDataOfTheResponse)
	{
		NIMcQuery53ResponseDetailedInfoVer2 v2 =
				(NIMcQuery53ResponseDetailedInfoVer2) NIMcQuery53ResponseDetailedInfoVer2.extractDetailedInfo(rawDataOfTheResponse);
		// An invalid version 2 read returns the not-read state without a pool number. The builder
		// then replaces it through notRead, which sets the pool number.
		if (!v2.IsInfoValid())
		{
			return new NIMcQuery53ResponseDetailedInfoVer3();
		}
		// The detailed entry follows the 32-byte foundation and one 8-byte summary per pool. With
		// output data at 100 and 3 pools, the entry starts at 100 + 32 + 24 = 156, so the counts
		// span 224 to 263.
		int indexToTheEntry = rawDataOfTheResponse.getIndexToOutputData() + 32
				+ 8 * NIMcQuery53ResponseHeader.extractHeader(rawDataOfTheResponse).getCountOfPools();
		long[] counts = new long[VER3_COUNTS];
		for (int i = 0; i < VER3_COUNTS; i++)
		{
			// Each 4-byte value is widened to long when stored.
			counts[i] = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + VER3_COUNTS_OFFSET + 4 * i, 4);
		}
		return new NIMcQuery53ResponseDetailedInfoVer3(v2, counts);
	}

	public long getAvailableRealCapacity()
	{
		return availableRealCapacity;
	}

	public long getAllocatedRealCap()
	{
		return allocatedRealCap;
	}

	public long getAllocatedRealCapacityForRepostory()
	{
		return allocatedRealCapacityForRepostory;
	}

	public long getAllocatedRealCapForSrcDer()
	{
		return allocatedRealCapForSrcDer;
	}

	public long getAllocatedRealCapForTgtDer()
	{
		return allocatedRealCapForTgtDer;
	}

	public long getRestrictedRealCapacity()
	{
		return restrictedRealCapacity;
	}

	public long getReservedRealCapacity()
	{
		return reservedRealCapacity;
	}

	public long getAllocatedVirtualCapacity()
	{
		return allocatedVirtualCapacity;
	}

	public long getReservedVirtualCapacity()
	{
		return reservedVirtualCapacity;
	}

	public long getAvailableVirtualCapacity()
	{
		return availableVirtualCapacity;
	}
}
