/*
 * Extends the version 1 pool entry with ten more 4-byte capacity counts and parses a longer
 * 12416-byte entry. In that entry the counts fill offsets 28 to 67, and the three 4096-byte volume
 * bit maps move to 128, 4224 and 8320. Its own static extractDetailedInfo finds the entry at the
 * same place as Ver1's, checks the longer size against the output data, reads every field and
 * passes the shared ones up through the Ver1 constructor. The three extent-size flags are declared
 * again here, hiding Ver1's copies, and the full constructor sets both copies. The string forms
 * are the Ver1 text followed by a second DetailV2 section.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 *
 * <p>The <code>NIMcQuery53ResponseDetailedInfoVer2</code> class represents configuration of an extent pool of the version 2.
 *
 */
public class NIMcQuery53ResponseDetailedInfoVer2 extends NIMcQuery53ResponseDetailedInfoVer1
{
    // The size of the repository entry.
    private static final int ENTRY_SIZE = 12416;

    // ----- Layout of the repository entry.

    // +0 Pool ID
    private final static int EXTENT_POOL_ID_OFFSET = 0;

    // +2 Pools flags processing
    private final static int POOL_FLAGS_OFFSET = 2;
    /**
     * These masks repeat Ver1's values because Ver1's constants are private and cannot be seen
     * here; the same bits give the same decoding of the flags byte in both versions.
     */
    private final static int POOL_FLAG_REPOSITORY_CAP_NOT_AVAILIBLE = 0x80;
    private final static int POOL_FLAG_REPOSITORY_AT_WARNING_PERCENTAGE = 0x40;
    private final static int POOL_FLAG_NO_AVAILABLE_REPOSITORY_CAP = 0x20;
    private final static int POOL_FLAG_EXTENT_SIZES_VALID = 0x10;
    /**
     * Hides Ver1's extentSizesValid. Methods inherited from Ver1, such as isExtentSizesValid and
     * the Ver1 part of toString, read Ver1's copy, while code in this class reads this one. The
     * full constructor writes the same value to both, and the no-argument constructor leaves both
     * false.
     */
    protected boolean extentSizesValid;

    // +3 Sizes of extents
    private final static int EXTENT_SIZES_OFFSET = 3;
    /**
     * Uses the same one-byte layout at offset 3 as Ver1, with both bits able to be set together.
     */
    private final static int FLAG_1GB_EXTENTS = 0x40; // If the flag is set, the pool contains extents of the 1GB.
    /**
     * Hides Ver1's field of the same name and is kept equal to it only by the full constructor.
     */
    protected boolean flag1GBExtents;
    private final static int FLAG_OF_16MB_EXTENTS = 0x01; // If the flag is set, the pool contains extents of the 16MB.
    /**
     * Like flag1GBExtents, this hides the Ver1 field and is written by the full constructor
     * together with it.
     */
    protected boolean flag16MBExtents;

    // +4  size of extent pool
    private final static int EXTENT_POOL_SIZE_OFFSET = 4;

    // +8  space allocated in extent pool
    private final static int SPACE_ALLOCATED_IN_EXTENT_POOL_OFFSET = 8;

    // +12  size of repository
    private final static int REPOSITORY_SIZE_OFFSET = 12;

    // +16  space allocated in repository
    private final static int SPACE_ALLOCATED_IN_REPOSITORY_OFFSET = 16;

    // +20  guaranteed space in repository
    private final static int GUARANTEED_SPACE_IN_REPOSITORY_OFFSET = 20;

    // +24  reserved for allocation of guaranteed capacity
    private final static int RESERVED_FOR_ALLOC_GUARENTEED_CAPACITY_OFFSET = 24;

    // +28  Virtual capacity configured to ESE volumes in the pool
    private final static int ESE_VOLS_VIRTUAL_CAPACITY_CONFIGURED_OFFSET = 28;

    // +32  Virtual capacity configured to TSE volumes in the pool
    private final static int TSE_VOL_VIRTUAL_CAPACITY_CONFIGURED_OFFSET = 32;

    // +36  Capacity configured to STD volumes in the pool
    private final static int STD_VOL_CAPACITY_CONFIGURED_OFFSET = 36;

    // +40  Real capacity consumed for volume repository in the pool
    private final static int REAL_CAPACITY_CONSUMED_FOR_VR_OFFSET = 40;

    // +44  Real capacity consumed for ESE volumes in the pool
    private final static int ESE_VOLS_CAPACITY_CONSUMED_OFFSET = 44;

    // +48  Size of virtual capacity in the pool
    private final static int SIZE_OF_VIRTUAL_CAPACITY_OFFSET = 48;

    // +52  Lost repository free space
    private final static int LOST_SE_REPOSITORY_FREE_SPACE_OFFSET = 52;

    // +56  Virtual capacity in preparation phase
    private final static int VIRTUAL_CAPACITY_IN_PREPARATION_PHASE_OFFSET = 56;

    // +60  Real capacity in preparation phase
    private final static int REAL_CAPACITY_IN_PREPARATION_PHASE_OFFSET = 60;

    // +64  Real capacity performing initialization
    private final static int CAPACITY_PERFORMING_INITIALIZATION_OFFSET = 64;

    // +128 Bit map for assigned volumes of the type STD_VOL.
    private final static int BIT_MAP_STD_VOLS_OFFSET = 128;

    // +4224  Bit map for assigned volumes of the type ESE_VOL
    private final static int BIT_MAP_ESE_VOLS_OFFSET = 4224;

    // +8320  Bit map for assigned volumes of the type TSE_VOL
    private final static int BIT_MAP_TSE_VOLS_OFFSET = 8320;

    /**
     * Ten counts read from consecutive 4-byte fields at offsets 28, 32 and so on through 64, the
     * last ending at byte 68; each is -1 on an unparsed instance.
     */
    protected long eseVolsVirCapConfigured;
    protected long tseVolsVirCapConfigured;
    protected long stdVolsCapConfigured;
    protected long realCapConsumedForVR;
    protected long realCapConsumedForESE;
    protected long sizeOfVirCap;
    protected long lostRepFreeSpace;
    protected long virCapInPreparationPhase;
    protected long realCapInPreparationPhase;
    protected long realCapPerformingInitialization;

    /**
     * Passes the Ver1 values and the three bit-map arrays, kept by reference, to the Ver1
     * constructor, then sets the ten new counts and sets the three extent-size flags a second
     * time.
     */
    public NIMcQuery53ResponseDetailedInfoVer2(boolean infoIsValid, int poolID, boolean repCapIsNotAvailable,
                                               boolean repIsAtWarningPercentage, boolean noAvailableRepCap,
                                               long sizeOfExtentPool, long spaceAllocatedInExtentPool,
                                               long sizeOfRepository, long spaceAllocatedInRepository,
                                               long guaranteedSpaceInRepository, long allocatedGuaranteedCap,
                                               long eseVolsVirCapConfigured, long tseVolsVirCapConfigured,
                                               long stdVolsCapConfigured, long realCapConsumedForVR,
                                               long realCapConsumedForESE,
                                               long sizeOfVirCap, long lostRepFreeSpace,
                                               long virCapInPreparationPhase, long realCapInPreparationPhase,
                                               long realCapPerformingInitialization,
                                               byte stdVolsBitMap[], byte eseVolsBitMap[], byte tseVolsBitMap[],
                                               boolean extentSizesValid, boolean flag1GBExtents, boolean flag16MBExtents)
    {
        // This call fills only Ver1's fields, including Ver1's hidden copies of the extent-size
        // flags, and it must come first in a Java constructor.
        super(infoIsValid, poolID, repCapIsNotAvailable, repIsAtWarningPercentage, noAvailableRepCap,
                sizeOfExtentPool, spaceAllocatedInExtentPool, sizeOfRepository,
                spaceAllocatedInRepository, guaranteedSpaceInRepository, allocatedGuaranteedCap,
                stdVolsBitMap, eseVolsBitMap, tseVolsBitMap,
                extentSizesValid, flag1GBExtents, flag16MBExtents);
        this.eseVolsVirCapConfigured = eseVolsVirCapConfigured;
        this.tseVolsVirCapConfigured = tseVolsVirCapConfigured;
        this.stdVolsCapConfigured = stdVolsCapConfigured;
        this.realCapConsumedForVR = realCapConsumedForVR;
        this.realCapConsumedForESE = realCapConsumedForESE;
        this.sizeOfVirCap = sizeOfVirCap;
        this.lostRepFreeSpace = lostRepFreeSpace;
        this.virCapInPreparationPhase = virCapInPreparationPhase;
        this.realCapInPreparationPhase = realCapInPreparationPhase;
        this.realCapPerformingInitialization = realCapPerformingInitialization;
        // Needed because super set only Ver1's fields of these names; without these lines, this
        // class's toString and toSimpleString would print false for all three.
        this.extentSizesValid = extentSizesValid;
        this.flag1GBExtents = flag1GBExtents;
        this.flag16MBExtents = flag16MBExtents;
    }

    /**
     * Java inserts an implicit call to Ver1's no-argument constructor first, which sets
     * infoIsValid to false, the shared counts to -1 and the maps to null. This body adds -1 for
     * the ten Ver2 counts, and both copies of each extent-size flag stay false.
     */
    public NIMcQuery53ResponseDetailedInfoVer2()
    {
        this.eseVolsVirCapConfigured = -1;
        this.tseVolsVirCapConfigured = -1;
        this.stdVolsCapConfigured = -1;
        this.realCapConsumedForVR = -1;
        this.realCapConsumedForESE = -1;
        this.sizeOfVirCap = -1;
        this.lostRepFreeSpace = -1;
        this.virCapInPreparationPhase = -1;
        this.realCapInPreparationPhase = -1;
        this.realCapPerformingInitialization = -1;
    }

    /**
     * Works like Ver1's pool-ID constructor: the instance stays not valid, so the pool ID does not
     * appear in either string form.
     */
    public NIMcQuery53ResponseDetailedInfoVer2(int poolID)
    {
        this();
        this.poolID = poolID;
    }

    /**
     * This static method hides the Ver1 one rather than overriding it. Which layout is parsed
     * depends only on the class named at the call. The entry location is the same as in Ver1; the
     * length test covers the 12416-byte Ver2 entry. On failure it returns a Ver2 with all counts at -1.
     */
    public static NIMcQuery53ResponseDetailedInfo extractDetailedInfo(NIResponseData rawDataOfTheResponse)
    {
        // Get the index of the output data.
        int indexToOutputData = rawDataOfTheResponse.getIndexToOutputData();

        // Extract from the raw data the header...
        NIMcQuery53ResponseHeader header = NIMcQuery53ResponseHeader.extractHeader(rawDataOfTheResponse);

        // Pre calculation of the index to the beginning of repository entries.
        int indexToTheEntry = indexToOutputData + 32 + 8 * header.getCountOfPools();

        // Check that the end of the entry is not further than the end of the output data...
        if ((indexToTheEntry + ENTRY_SIZE)  <= (indexToOutputData + header.getLengthOfData()))
        {
            // The layout check gives 128 + 3 × 4096 = 12416, so the TSE map ends exactly at
            // ENTRY_SIZE. With 2 pools the entry starts at 32 + 16 = 48, so the data length must
            // be at least 48 + 12416 = 12464.
            boolean infoIsValid = true;

            // Extract the relevant info from the raw data of the response.
            int poolID = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + EXTENT_POOL_ID_OFFSET, 2);
            // Unqualified constant names resolve to this class's private constants, because Ver1's
            // are private; a flags byte of 0x90, for example, sets repCapIsNotAvailable and
            // extentSizesValid here just as in Ver1.
            int poolFlags = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + POOL_FLAGS_OFFSET, 1);
            boolean repCapIsNotAvailable = (poolFlags & POOL_FLAG_REPOSITORY_CAP_NOT_AVAILIBLE) == POOL_FLAG_REPOSITORY_CAP_NOT_AVAILIBLE;
            boolean repIsAtWarningPercentage = (poolFlags & POOL_FLAG_REPOSITORY_AT_WARNING_PERCENTAGE) == POOL_FLAG_REPOSITORY_AT_WARNING_PERCENTAGE;
            boolean noAvailableRepCap = (poolFlags & POOL_FLAG_NO_AVAILABLE_REPOSITORY_CAP) == POOL_FLAG_NO_AVAILABLE_REPOSITORY_CAP;
            boolean extentSizesValid = (poolFlags & NIMcQuery53ResponseDetailedInfoVer2.POOL_FLAG_EXTENT_SIZES_VALID) == NIMcQuery53ResponseDetailedInfoVer2.POOL_FLAG_EXTENT_SIZES_VALID;
            int extentSizeFlags = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer2.EXTENT_SIZES_OFFSET, 1);
            boolean flag1GBExtents = (extentSizeFlags & NIMcQuery53ResponseDetailedInfoVer2.FLAG_1GB_EXTENTS) == NIMcQuery53ResponseDetailedInfoVer2.FLAG_1GB_EXTENTS;
            boolean flag16MBExtents = (extentSizeFlags & NIMcQuery53ResponseDetailedInfoVer2.FLAG_OF_16MB_EXTENTS) == NIMcQuery53ResponseDetailedInfoVer2.FLAG_OF_16MB_EXTENTS;
            // The first six counts use the same offsets as in Ver1, so this part of the entry
            // reads identically in both versions.
            long sizeOfExtentPool = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + EXTENT_POOL_SIZE_OFFSET, 4);
            long spaceAllocatedInExtentPool = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + SPACE_ALLOCATED_IN_EXTENT_POOL_OFFSET, 4);
            long sizeOfRepository = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + REPOSITORY_SIZE_OFFSET, 4);
            long spaceAllocatedInRepository = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + SPACE_ALLOCATED_IN_REPOSITORY_OFFSET, 4);
            long guaranteedSpaceInRepository = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + GUARANTEED_SPACE_IN_REPOSITORY_OFFSET, 4);
            long allocatedGuaranteedCap = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + RESERVED_FOR_ALLOC_GUARENTEED_CAPACITY_OFFSET, 4);
            // The new counts follow straight after allocatedGuaranteedCap at offset 24, each 4
            // bytes long and widened to long, ending at offset 68.
            long eseVolsVirCapConfigured = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + ESE_VOLS_VIRTUAL_CAPACITY_CONFIGURED_OFFSET, 4);
            long tseVolsVirCapConfigured = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + TSE_VOL_VIRTUAL_CAPACITY_CONFIGURED_OFFSET, 4);
            long stdVolsCapConfigured = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + STD_VOL_CAPACITY_CONFIGURED_OFFSET, 4);
            long realCapConsumedForVR = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + REAL_CAPACITY_CONSUMED_FOR_VR_OFFSET, 4);
            long realCapConsumedForESE = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + ESE_VOLS_CAPACITY_CONSUMED_OFFSET, 4);
            long sizeOfVirCap = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + SIZE_OF_VIRTUAL_CAPACITY_OFFSET, 4);
            long lostRepFreeSpace = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + LOST_SE_REPOSITORY_FREE_SPACE_OFFSET, 4);
            long virCapInPreparationPhase = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + VIRTUAL_CAPACITY_IN_PREPARATION_PHASE_OFFSET, 4);
            long realCapInPreparationPhase = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + REAL_CAPACITY_IN_PREPARATION_PHASE_OFFSET, 4);
            long realCapPerformingInitialization = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + CAPACITY_PERFORMING_INITIALIZATION_OFFSET, 4);
            // The bit-map offsets are 100 bytes later than Ver1's (128 against 28), which matches
            // the 100-byte difference between the two entry sizes (12416 against 12316).
            byte stdVolsBitMap[] = rawDataOfTheResponse.getByteArrayFromRawData(indexToTheEntry + BIT_MAP_STD_VOLS_OFFSET, 4096);
            byte eseVolsBitMap[] = rawDataOfTheResponse.getByteArrayFromRawData(indexToTheEntry + BIT_MAP_ESE_VOLS_OFFSET, 4096);
            byte tseVolsBitMap[] = rawDataOfTheResponse.getByteArrayFromRawData(indexToTheEntry + BIT_MAP_TSE_VOLS_OFFSET, 4096);

            // Create the structure.
            NIMcQuery53ResponseDetailedInfoVer2 entry = new NIMcQuery53ResponseDetailedInfoVer2(infoIsValid, poolID, repCapIsNotAvailable,
                    repIsAtWarningPercentage, noAvailableRepCap,
                    sizeOfExtentPool, spaceAllocatedInExtentPool,
                    sizeOfRepository, spaceAllocatedInRepository,
                    guaranteedSpaceInRepository, allocatedGuaranteedCap,
                    eseVolsVirCapConfigured, tseVolsVirCapConfigured,
                    stdVolsCapConfigured, realCapConsumedForVR, realCapConsumedForESE,
                    sizeOfVirCap, lostRepFreeSpace, virCapInPreparationPhase, realCapInPreparationPhase, realCapPerformingInitialization,
                    stdVolsBitMap, eseVolsBitMap, tseVolsBitMap,
                    extentSizesValid, flag1GBExtents, flag16MBExtents);

            // The instance was built through the full constructor, so both copies of the
            // extent-size flags agree and infoIsValid is true.
            return entry;
        } else
        {
            // The end of the entry is further than the end of the output data.
            return new NIMcQuery53ResponseDetailedInfoVer2();
        }
    } // end of -- public static NIMcQuery53ResponseDetailedInfo extractDetailedInfo(NIResponseData rawDataOfTheResponse) --

    /**
     * Returns -1 on an unparsed instance, as do the nine other count getters below.
     */
    public long getEseVolsVirCapConfigured()
    {
        return eseVolsVirCapConfigured;
    }

    public long getTseVolsVirCapConfigured()
    {
        return tseVolsVirCapConfigured;
    }

    public long getStdVolsCapConfigured()
    {
        return stdVolsCapConfigured;
    }

    public long getRealCapConsumedForVR()
    {
        return realCapConsumedForVR;
    }

    public long getRealCapConsumedForESE()
    {
        return realCapConsumedForESE;
    }

    public long getSizeOfVirCap()
    {
        return sizeOfVirCap;
    }

    public long getLostRepositoryFreeSpace()
    {
        return lostRepFreeSpace;
    }

    public long getVirCapInPreparationPhase()
    {
        return virCapInPreparationPhase;
    }

    public long getRealCapInPreparationPhase()
    {
        return realCapInPreparationPhase;
    }

    public long getRealCapPerformingInitialization()
    {
        return realCapPerformingInitialization;
    }

    /**
     * Starts from Ver1's complete text and appends a second bracketed section after a newline. The
     * three extent-size flags appear in both sections, taken from Ver1's fields in the first and
     * from this class's fields in the second, which the full constructor keeps equal.
     */
    @Override
    public String toString()
    {
        // Produce the string.
        StringBuffer stringToReturn = new StringBuffer(super.toString());

        stringToReturn.append("\nDetailV2: [");
        // infoIsValid is the inherited field, so an unparsed instance prints the not-valid marker
        // in both sections.
        if (infoIsValid)
        {
            stringToReturn.append(" eseVolsVirCapConfigured: ").append(this.eseVolsVirCapConfigured).append(", ");
            stringToReturn.append(" tseVolsVirCapConfigured: ").append(this.tseVolsVirCapConfigured).append(", ");
            stringToReturn.append(" stdVolsCapConfigured: ").append(this.stdVolsCapConfigured).append(", ");
            stringToReturn.append(" realCapConsumedForVR: ").append(this.realCapConsumedForVR).append(", ");
            stringToReturn.append(" realCapConsumedForESE: ").append(this.realCapConsumedForESE).append(", ");
            stringToReturn.append(" sizeOfVirCap: ").append(this.sizeOfVirCap).append(", ");
            stringToReturn.append(" lostRepFreeSpace: ").append(this.lostRepFreeSpace).append(", ");
            stringToReturn.append(" virCapInPreparationPhase: ").append(this.virCapInPreparationPhase).append(", ");
            stringToReturn.append(" realCapInPreparationPhase: ").append(this.realCapInPreparationPhase).append(", ");
            stringToReturn.append(" realCapPerformingInitialization: ").append(this.realCapPerformingInitialization).append(", ");
            stringToReturn.append(" extentSizesValid: ").append(this.extentSizesValid).append(", ");
            stringToReturn.append(" flag1GBExtents: ").append(this.flag1GBExtents).append(", ");
            stringToReturn.append(" flag16MBExtents: ").append(this.flag16MBExtents);
        } else
        {
            stringToReturn.append("Info is not vaild");
        }

        stringToReturn.append(" ].");

        return stringToReturn.toString();
    } // end of -- public String toString() --

    /**
     * Works as the unlabeled counterpart of toString: Ver1's positional list, a newline, then the
     * ten counts and three flags in declaration order, for example "... ].\nDetailV2: [ 100, 0,
     * ...".
     */
    @Override
    public String toSimpleString()
    {
        // Produce the string.
        StringBuffer stringToReturn = new StringBuffer(super.toSimpleString());

        stringToReturn.append("\nDetailV2: [ ");
        // The check uses the same inherited infoIsValid as the Ver1 part, so both sections are
        // either filled with values or both show the not-valid marker.
        if (infoIsValid)
        {
            stringToReturn.append(this.eseVolsVirCapConfigured).append(", ");
            stringToReturn.append(this.tseVolsVirCapConfigured).append(", ");
            stringToReturn.append(this.stdVolsCapConfigured).append(", ");
            stringToReturn.append(this.realCapConsumedForVR).append(", ");
            stringToReturn.append(this.realCapConsumedForESE).append(", ");
            stringToReturn.append(this.sizeOfVirCap).append(", ");
            stringToReturn.append(this.lostRepFreeSpace).append(", ");
            stringToReturn.append(this.virCapInPreparationPhase).append(", ");
            stringToReturn.append(this.realCapInPreparationPhase).append(", ");
            stringToReturn.append(this.realCapPerformingInitialization).append(", ");
            stringToReturn.append(this.extentSizesValid).append(", ");
            stringToReturn.append(this.flag1GBExtents).append(", ");
            stringToReturn.append(this.flag16MBExtents);
        } else
        {
            stringToReturn.append("Info is not vaild");
        }

        stringToReturn.append(" ].");

        return stringToReturn.toString();
    }
}
