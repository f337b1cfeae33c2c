/*
 * Decodes one fixed-size 12316-byte extent pool entry from raw response data and keeps the decoded
 * values for callers to read through getters. The static extractDetailedInfo finds the entry at
 * the start of the output data plus 32 bytes plus 8 bytes for each pool counted in the header. It
 * checks that the whole entry lies within the output data, then reads the flag bits, the 4-byte
 * counts and three 4096-byte volume bit maps at the fixed offsets declared below. When the entry
 * would run past the data, it returns an instance marked not valid, with -1 counts and null bit
 * maps, and both string methods then print only a not-valid marker.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 *
 * <p>The <code>NIMcQuery53ResponseDetailedInfoVer1</code> class represents configuration of an extent pool of the version 1.
 *
 */
public class NIMcQuery53ResponseDetailedInfoVer1 implements NIMcQuery53ResponseDetailedInfo
{
    /**
     * Set to true only by extractDetailedInfo after its length check passes; the no-argument and
     * pool-ID constructors leave it false, and toString and toSimpleString print field values only
     * when it is true.
     */
    boolean infoIsValid;

    // The size of the repository entry.
    private static final int ENTRY_SIZE = 12316;

    // ----- Layout of the repository entry.

    // +0 Pool ID
    private final static int EXTENT_POOL_ID_OFFSET = 0;
    /**
     * Read as a 2-byte value at offset 0 of the entry; -1 on an instance built without parsed
     * data, unless the pool-ID constructor set it.
     */
    protected int poolID;

    // +2 Pools flags processing
    private final static int POOL_FLAGS_OFFSET = 2;
    /**
     * Each POOL_FLAG mask is one bit of the single flags byte at offset 2, so several can be set
     * at once; for example, a flags byte of 0xC0 sets repCapIsNotAvailable and
     * repIsAtWarningPercentage and leaves noAvailableRepCap and extentSizesValid false.
     */
    private final static int POOL_FLAG_REPOSITORY_CAP_NOT_AVAILIBLE = 0x80;
    protected boolean repCapIsNotAvailable;
    private final static int POOL_FLAG_REPOSITORY_AT_WARNING_PERCENTAGE = 0x40;
    protected boolean repIsAtWarningPercentage;
    private final static int POOL_FLAG_NO_AVAILABLE_REPOSITORY_CAP = 0x20;
    protected boolean noAvailableRepCap;
    private final static int POOL_FLAG_EXTENT_SIZES_VALID = 0x10;
    /**
     * The extent-size byte at offset 3 is decoded whether or not this bit is set, so this value
     * and the two extent-size flags are always reported side by side.
     */
    protected boolean extentSizesValid;

    // +3 Extent sizes information for the pool
    private final static int EXTENT_SIZES_OFFSET = 3;
    /**
     * Both extent-size masks test the same byte at offset 3, so both flags can be true together;
     * for example, a byte of 0x41 sets flag1GBExtents and flag16MBExtents.
     */
    private final static int FLAG_1GB_EXTENTS = 0x40; // If the flag is set, the pool contains extents of the 1GB.
    protected boolean flag1GBExtents;
    private final static int FLAG_OF_16MB_EXTENTS = 0x01; // If the flag is set, the pool contains extents of the 16MB.
    protected boolean flag16MBExtents;

    // +4  size of extent pool
    private final static int EXTENT_POOL_SIZE_OFFSET = 4;
    /**
     * This and the five counts after it, up to offset 24, are each read as 4 bytes and widened to
     * long; they stay at -1 on an unparsed instance.
     */
    protected long sizeOfExtentPool;

    // +8  space allocated in extent pool
    private final static int SPACE_ALLOCATED_IN_EXTENT_POOL_OFFSET = 8;
    protected long spaceAllocatedInExtentPool;

    // +12  size of repository
    private final static int REPOSITORY_SIZE_OFFSET = 12;
    protected long sizeOfRepository;

    // +16  space allocated in repository
    private final static int SPACE_ALLOCATED_IN_REPOSITORY_OFFSET = 16;
    protected long spaceAllocatedInRepository;

    // +20  guaranteed space in repository
    private final static int GUARANTEED_SPACE_IN_REPOSITORY_OFFSET = 20;
    protected long guaranteedSpaceInRepository;

    // +24  reserved for allocation of guaranteed capacity
    private final static int RESERVED_FOR_ALLOC_GUARENTEED_CAPACITY_OFFSET = 24;
    protected long allocatedGuaranteedCap;

    // +28  Bit map for assigned volumes of the type STD_VOL
    private final static int BIT_MAP_STD_VOLS_OFFSET = 28;
    /**
     * The three bit maps are back-to-back 4096-byte blocks: 28 + 4096 = 4124, 4124 + 4096 = 8220
     * and 8220 + 4096 = 12316, which equals ENTRY_SIZE, so the TSE map ends exactly at the end of
     * the entry.
     */
    protected byte stdVolsBitMap[];

    // +4124  Bit map for assigned volumes of the type ESE_VOL
    private final static int BIT_MAP_ESE_VOLS_OFFSET = 4124;
    protected byte eseVolsBitMap[];

    // +8220  Bit map for assigned volumes of the type TSE_VOL
    private final static int BIT_MAP_TSE_VOLS_OFFSET = 8220;
    protected byte tseVolsBitMap[];

    /**
     * Stores every argument as given, with the three arrays kept by reference, so the getters hand
     * out these same arrays and a change made through one holder is seen by all. Being
     * package-private, it is reached by extractDetailedInfo and by the Ver2 constructor through
     * super.
     */
    NIMcQuery53ResponseDetailedInfoVer1(boolean infoIsValid, int poolID, boolean repCapIsNotAvailable,
                                        boolean repIsAtWarningPercentage, boolean noAvailableRepCap,
                                        long sizeOfExtentPool, long spaceAllocatedInExtentPool,
                                        long sizeOfRepository, long spaceAllocatedInRepository,
                                        long guaranteedSpaceInRepository, long allocatedGuaranteedCap,
                                        byte stdVolsBitMap[], byte eseVolsBitMap[], byte tseVolsBitMap[],
                                        boolean extentSizesValid, boolean flag1GBExtents, boolean flag16MBExtents)
    {
        this.infoIsValid = infoIsValid;
        this.poolID = poolID;
        this.repCapIsNotAvailable = repCapIsNotAvailable;
        this.repIsAtWarningPercentage = repIsAtWarningPercentage;
        this.noAvailableRepCap = noAvailableRepCap;
        this.sizeOfExtentPool = sizeOfExtentPool;
        this.spaceAllocatedInExtentPool = spaceAllocatedInExtentPool;
        this.sizeOfRepository = sizeOfRepository;
        this.spaceAllocatedInRepository = spaceAllocatedInRepository;
        this.guaranteedSpaceInRepository = guaranteedSpaceInRepository;
        this.allocatedGuaranteedCap = allocatedGuaranteedCap;
        this.stdVolsBitMap = stdVolsBitMap;
        this.eseVolsBitMap = eseVolsBitMap;
        this.tseVolsBitMap = tseVolsBitMap;
        this.extentSizesValid = extentSizesValid;
        this.flag1GBExtents = flag1GBExtents;
        this.flag16MBExtents = flag16MBExtents;
    }

    /**
     * Builds the not-valid form returned when the entry does not fit: counts are -1 and bit maps
     * are null, and the three extent-size booleans, not assigned here, keep Java's default of
     * false.
     */
    public NIMcQuery53ResponseDetailedInfoVer1()
    {
        this.infoIsValid = false;
        this.poolID = -1;
        this.repCapIsNotAvailable = false;
        this.repIsAtWarningPercentage = false;
        this.noAvailableRepCap = false;
        this.sizeOfExtentPool = -1;
        this.spaceAllocatedInExtentPool = -1;
        this.sizeOfRepository = -1;
        this.spaceAllocatedInRepository = -1;
        this.guaranteedSpaceInRepository = -1;
        this.allocatedGuaranteedCap = -1;
        this.stdVolsBitMap = null;
        this.eseVolsBitMap = null;
        this.tseVolsBitMap = null;
    }

    /**
     * Runs the no-argument constructor first, so infoIsValid stays false; the pool ID is stored,
     * but the string methods will not show it.
     */
    public NIMcQuery53ResponseDetailedInfoVer1(int poolID)
    {
        this();
        this.poolID = poolID;
    }

    /**
     * Calls NIMcQuery53ResponseHeader.extractHeader on every call and places the entry at output
     * start + 32 + 8 × pool count. With 3 pools, the entry starts 56 bytes in, so the header's
     * data length must be at least 56 + 12316 = 12372 for parsing to go ahead; otherwise a
     * not-valid instance comes back instead of an exception.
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
        if ((indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.ENTRY_SIZE)  <= (indexToOutputData + header.getLengthOfData()))
        {
            // Only this branch produces a valid instance; the else branch relies on the
            // no-argument constructor setting false.
            boolean infoIsValid = true;

            // Extract the relevant info from the raw data of the response.
            int poolID = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.EXTENT_POOL_ID_OFFSET, 2);
            // Only one byte is read, so the masks below see values from 0 to 255; each equality
            // test passes only when that exact bit is set, whatever the other bits hold.
            int poolFlags = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAGS_OFFSET, 1);
            boolean repCapIsNotAvailable = (poolFlags & NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAG_REPOSITORY_CAP_NOT_AVAILIBLE) == NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAG_REPOSITORY_CAP_NOT_AVAILIBLE;
            boolean repIsAtWarningPercentage = (poolFlags & NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAG_REPOSITORY_AT_WARNING_PERCENTAGE) == NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAG_REPOSITORY_AT_WARNING_PERCENTAGE;
            boolean noAvailableRepCap = (poolFlags & NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAG_NO_AVAILABLE_REPOSITORY_CAP) == NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAG_NO_AVAILABLE_REPOSITORY_CAP;
            boolean extentSizesValid = (poolFlags & NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAG_EXTENT_SIZES_VALID) == NIMcQuery53ResponseDetailedInfoVer1.POOL_FLAG_EXTENT_SIZES_VALID;
            int extentSizeFlags = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.EXTENT_SIZES_OFFSET, 1);
            boolean flag1GBExtents = (extentSizeFlags & NIMcQuery53ResponseDetailedInfoVer1.FLAG_1GB_EXTENTS) == NIMcQuery53ResponseDetailedInfoVer1.FLAG_1GB_EXTENTS;
            boolean flag16MBExtents = (extentSizeFlags & NIMcQuery53ResponseDetailedInfoVer1.FLAG_OF_16MB_EXTENTS) == NIMcQuery53ResponseDetailedInfoVer1.FLAG_OF_16MB_EXTENTS;
            // Offsets are added to indexToTheEntry, and the furthest 4-byte count ends at 24 + 4 =
            // 28, well inside the 12316 bytes the length check covered.
            long sizeOfExtentPool = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.EXTENT_POOL_SIZE_OFFSET, 4);
            long spaceAllocatedInExtentPool = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.SPACE_ALLOCATED_IN_EXTENT_POOL_OFFSET, 4);
            long sizeOfRepository = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.REPOSITORY_SIZE_OFFSET, 4);
            long spaceAllocatedInRepository = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.SPACE_ALLOCATED_IN_REPOSITORY_OFFSET, 4);
            long guaranteedSpaceInRepository = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.GUARANTEED_SPACE_IN_REPOSITORY_OFFSET, 4);
            long allocatedGuaranteedCap = rawDataOfTheResponse.getIntValueFromByteArray(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.RESERVED_FOR_ALLOC_GUARENTEED_CAPACITY_OFFSET, 4);
            // Each bit map read spans 4096 bytes; the TSE one ends at entry offset 12316, the last
            // byte the length check guarantees.
            byte stdVolsBitMap[] = rawDataOfTheResponse.getByteArrayFromRawData(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.BIT_MAP_STD_VOLS_OFFSET, 4096);
            byte eseVolsBitMap[] = rawDataOfTheResponse.getByteArrayFromRawData(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.BIT_MAP_ESE_VOLS_OFFSET, 4096);
            byte tseVolsBitMap[] = rawDataOfTheResponse.getByteArrayFromRawData(indexToTheEntry + NIMcQuery53ResponseDetailedInfoVer1.BIT_MAP_TSE_VOLS_OFFSET, 4096);

            // Create the structure.
            NIMcQuery53ResponseDetailedInfo entry = new NIMcQuery53ResponseDetailedInfoVer1(infoIsValid, poolID, repCapIsNotAvailable,
                                                                                                             repIsAtWarningPercentage, noAvailableRepCap,
                                                                                                             sizeOfExtentPool, spaceAllocatedInExtentPool,
                                                                                                             sizeOfRepository, spaceAllocatedInRepository,
                                                                                                             guaranteedSpaceInRepository, allocatedGuaranteedCap,
                                                                                                             stdVolsBitMap, eseVolsBitMap, tseVolsBitMap,
                                                                                                             extentSizesValid, flag1GBExtents, flag16MBExtents);

            return entry;
        } else
        {
            // The end of the entry is further than the end of the output data.
            return new NIMcQuery53ResponseDetailedInfoVer1();
        }
    } // end of -- public static NIMcQuery53ResponseDetailedInfo extractDetailedInfo(NIResponseData rawDataOfTheResponse) --

    /**
     * Callers should test this before relying on the other getters, because an unparsed instance
     * reports -1 counts and null bit maps.
     */
    public boolean IsInfoValid()
    {
        return infoIsValid;
    }

    public int getExtentPoolID()
    {
        return poolID;
    }

    /**
     * Reflects bit 0x80 of the flags byte at offset 2; false on an unparsed instance.
     */
    public boolean IsRepCapNotAvailable()
    {
        return repCapIsNotAvailable;
    }

    /**
     * Reflects bit 0x40 of the flags byte at offset 2.
     */
    public boolean IsRepAtWarningPercentage()
    {
        return repIsAtWarningPercentage;
    }

    /**
     * Reflects bit 0x20 of the flags byte at offset 2.
     */
    public boolean noAvailableRepCap()
    {
        return noAvailableRepCap;
    }

    public long getSizeOfExtentPool()
    {
        return sizeOfExtentPool;
    }

    public long getSpaceAllocatedInExtentPool()
    {
        return spaceAllocatedInExtentPool;
    }

    public long getSizeOfRepository()
    {
        return sizeOfRepository;
    }

    public long getSpaceAllocatedInRepository()
    {
        return spaceAllocatedInRepository;
    }

    public long getGuaranteedSpaceInRepository()
    {
        return guaranteedSpaceInRepository;
    }

    public long getAllocatedGuaranteedCap()
    {
        return allocatedGuaranteedCap;
    }

    /**
     * Returns the stored array itself rather than a copy, or null on an unparsed instance.
     */
    public byte[] getStdVolsBitMap()
    {
        return stdVolsBitMap;
    }

    public byte[] getEseVolsBitMap()
    {
        return eseVolsBitMap;
    }

    public byte[] getTseVolsBitMap()
    {
        return tseVolsBitMap;
    }

    /**
     * Inherited by Ver2, where it still reads this class's field, not the same-named field Ver2
     * declares.
     */
    public boolean isExtentSizesValid()
    {
        return extentSizesValid;
    }

    public boolean isFlag1GBExtents()
    {
        return flag1GBExtents;
    }

    public boolean isFlag16MBExtents()
    {
        return flag16MBExtents;
    }

    /**
     * Lists each value with its name on one line; Ver2's toString calls this first and appends its
     * own section after a newline.
     */
    @Override
    public String toString()
    {
        // Produce the string.
        StringBuffer stringToReturn = new StringBuffer("");

        // no new line
        stringToReturn.append("DetailV1: [");
        // Guards against printing the -1 placeholders of an unparsed instance; the bit maps are
        // never printed in either branch.
        if (infoIsValid)
        {
            stringToReturn.append(" poolID: ").append(this.poolID).append(", ");
            stringToReturn.append(" repCapIsNotAvailable: ").append(this.repCapIsNotAvailable).append(", ");
            stringToReturn.append(" repIsAtWarningPercentage: ").append(this.repIsAtWarningPercentage).append(", ");
            stringToReturn.append(" noAvailableRepCap: ").append(this.noAvailableRepCap).append(", ");
            stringToReturn.append(" sizeOfExtentPool: ").append(this.sizeOfExtentPool).append(", ");
            stringToReturn.append(" spaceAllocatedInExtentPool: ").append(this.spaceAllocatedInExtentPool).append(", ");
            stringToReturn.append(" sizeOfRepository: ").append(this.sizeOfRepository).append(", ");
            stringToReturn.append(" spaceAllocatedInRepository: ").append(this.spaceAllocatedInRepository).append(", ");
            stringToReturn.append(" guaranteedSpaceInRepository: ").append(this.guaranteedSpaceInRepository).append(", ");
            stringToReturn.append(" allocatedGuaranteedCap: ").append(this.allocatedGuaranteedCap).append(", ");
            stringToReturn.append(" extentSizesValid: ").append(this.extentSizesValid).append(", ");
            stringToReturn.append(" flag1GBExtents: ").append(this.flag1GBExtents).append(", ");
            stringToReturn.append(" flag16MBExtents: ").append(this.flag16MBExtents);
        } else
        {
            stringToReturn.append("Info is not vaild!");
        }

        stringToReturn.append(" ].");

        return stringToReturn.toString();
    } // end of -- public String toString() --

    /**
     * Prints the same values in the same order as toString but without labels, and puts P before
     * the pool ID, so a valid pool 5 starts as "DetailV1: [ P5, false, ...".
     */
    @Override
    public String toSimpleString()
    {
        // Produce the string.
        StringBuffer stringToReturn = new StringBuffer("");

        // no new line
        stringToReturn.append("DetailV1: [ ");
        // Same validity rule as toString, so the unlabeled positions are only ever filled with
        // parsed values.
        if (infoIsValid)
        {
            stringToReturn.append("P").append(this.poolID).append(", ");
            stringToReturn.append(this.repCapIsNotAvailable).append(", ");
            stringToReturn.append(this.repIsAtWarningPercentage).append(", ");
            stringToReturn.append(this.noAvailableRepCap).append(", ");
            stringToReturn.append(this.sizeOfExtentPool).append(", ");
            stringToReturn.append(this.spaceAllocatedInExtentPool).append(", ");
            stringToReturn.append(this.sizeOfRepository).append(", ");
            stringToReturn.append(this.spaceAllocatedInRepository).append(", ");
            stringToReturn.append(this.guaranteedSpaceInRepository).append(", ");
            stringToReturn.append(this.allocatedGuaranteedCap).append(", ");
            stringToReturn.append(this.extentSizesValid).append(", ");
            stringToReturn.append(this.flag1GBExtents).append(", ");
            stringToReturn.append(this.flag16MBExtents);
        } else
        {
            stringToReturn.append("Info is not vaild!");
        }

        stringToReturn.append(" ].");

        return stringToReturn.toString();
    }
}
