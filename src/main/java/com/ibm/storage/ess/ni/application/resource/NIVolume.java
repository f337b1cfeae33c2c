/*
 * Read and write contract for a storage volume resource. It covers identity and naming, membership
 * in address, volume, extent, performance and resource groups, type and capacity, and several
 * integer state codes that callers compare against the constant groups declared here. State
 * getters return plain ints, so each value must be read against its own constant group, and
 * several groups reuse the same small numbers. Setters are declared only for naming, data type,
 * original base volume, extent placement, write cache mode, requested capacity and group
 * membership.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

public interface NIVolume extends NIResource {

    /**
     * Only two access state codes are named, 0 and 4; the values between them have no constant
     * here.
     */
    public static final int ACCESS_STATE_ONLINE = 0;
    public static final int ACCESS_STATE_FENCED = 4;

    /**
     * Codes run from -1 to 2, with -1 kept for an unknown method rather than falling back to 0,
     * which means standard.
     */
    public static final int STORAGE_ALLOC_METHOD_UNKNOWN = -1;
    public static final int STORAGE_ALLOC_METHOD_STANDARD = 0;
    public static final int STORAGE_ALLOC_METHOD_TRACK_SE = 1;
    public static final int STORAGE_ALLOC_METHOD_EXTENT_SE = 2;

    /**
     * Data state codes are consecutive from 0 to 11, and only 0 names the normal state.
     */
    public static final int DATA_STATE_NORMAL = 0;
    public static final int DATA_STATE_PINNED = 1;
    public static final int DATA_STATE_READ_ONLY = 2;
    public static final int DATA_STATE_INACCESSIBLE = 3;
    public static final int DATA_STATE_VIRTUAL_SPACE_FAULT = 4;
    public static final int DATA_STATE_INDETERMINATE_DATA_LOSS = 5;
    public static final int DATA_STATE_RANK_FAILED = 6;
    public static final int DATA_STATE_RANK_REPAIRING = 7;
    public static final int DATA_STATE_RANK_REPAIRED = 8;
    public static final int DATA_STATE_GLOBAL_INACCESSIBLE = 9;
    public static final int DATA_STATE_GLOBAL_LOST = 10;
    public static final int DATA_STATE_NVS_DATA_INACCESSIBLE = 11;
    

    /**
     * Configuration state codes are neither contiguous nor declared in numeric order: 9 to 11 are
     * declared last, 12 and 13 come after 16, and the deconfiguration error is 56. Compare against
     * the named constants, because a range test such as value >= 6 for errors would also catch
     * merging (9) and the paused and canceled migration states (10, 11).
     */
    public static final int CONFIGURATION_STATE_NORMAL = 0;
    public static final int CONFIGURATION_STATE_PENDING = 1;
    public static final int CONFIGURATION_STATE_CONFIGURING = 2;
    public static final int CONFIGURATION_STATE_RECONFIGURING = 3;
    public static final int CONFIGURATION_STATE_MIGRATING = 4;
    public static final int CONFIGURATION_STATE_DECONFIGURING = 5;
    public static final int CONFIGURATION_STATE_CONFIGURATION_ERROR = 6;
    public static final int CONFIGURATION_STATE_RECONFIGURATION_ERROR = 7;
    public static final int CONFIGURATION_STATE_MIGRATION_ERROR = 8;
    public static final int CONFIGURATION_STATE_CONFIGURATION_PENDING_ERROR = 16;
    public static final int CONFIGURATION_STATE_CONFIGURATION_OUT_OF_SYNC = 12;
    public static final int CONFIGURATION_STATE_TRANSPOSITION_ERROR = 13;
    public static final int CONFIGURATION_STATE_DECONFIGURATION_ERROR = 56;
    public static final int CONFIGURATION_STATE_MERGING = 9;
    public static final int CONFIGURATION_STATE_MIGRATION_PAUSED = 10;
    public static final int CONFIGURATION_STATE_MIGRATION_CANCELED = 11;

    /**
     * The numbers 1 and 10 to 23 used here reappear for the two model families below, so an MTM
     * int alone does not tell which family it belongs to.
     */
    public static final int MTM_2107_921 = 1;
    public static final int MTM_2107_A01 = 10;
    public static final int MTM_2107_A81 = 11;
    public static final int MTM_2107_A02 = 12;
    public static final int MTM_2107_A82 = 13;
    public static final int MTM_2107_A03 = 14;
    public static final int MTM_2107_A83 = 15;
    public static final int MTM_2107_A04 = 16;
    public static final int MTM_2107_A84 = 17;
    public static final int MTM_2107_A05 = 18;
    public static final int MTM_2107_A85 = 19;
    public static final int MTM_2107_A06 = 20;
    public static final int MTM_2107_A86 = 21;
    public static final int MTM_2107_A07 = 22;
    public static final int MTM_2107_A87 = 23;

    /**
     * MTM_3390_100 and MTM_3390_A share the value 44, so a switch on getMTM() cannot hold a
     * separate case for each.
     */
    public static final int MTM_2107_050 = 9;
    public static final int MTM_2107_099 = 8;
    public static final int MTM_3380_002 = 40;
    public static final int MTM_3380_003 = 41;
    public static final int MTM_3390_003 = 42;
    public static final int MTM_3390_009 = 43;
    public static final int MTM_3390_100 = 44;
    public static final int MTM_3390_A = 44;

    public static final int MTM_2105_921 = 1;
    public static final int MTM_2105_A01 = 10;
    public static final int MTM_2105_A81 = 11;
    public static final int MTM_2105_A02 = 12;
    public static final int MTM_2105_A82 = 13;
    public static final int MTM_2105_A03 = 14;
    public static final int MTM_2105_A83 = 15;
    public static final int MTM_2105_A04 = 16;
    public static final int MTM_2105_A84 = 17;
    public static final int MTM_2105_A05 = 18;
    public static final int MTM_2105_A85 = 19;
    public static final int MTM_2105_A06 = 20;
    public static final int MTM_2105_A86 = 21;
    public static final int MTM_2105_A07 = 22;
    public static final int MTM_2105_A87 = 23;

    /**
     * In this family, 1 names the 500 model rather than a 921, while 10 to 23 line up with the
     * families above; 0, the unknown code, is declared under a 2105 name.
     */
    public static final int MTM_1750_500 = 1;
    public static final int MTM_1750_A01 = 10;
    public static final int MTM_1750_A81 = 11;
    public static final int MTM_1750_A02 = 12;
    public static final int MTM_1750_A82 = 13;
    public static final int MTM_1750_A03 = 14;
    public static final int MTM_1750_A83 = 15;
    public static final int MTM_1750_A04 = 16;
    public static final int MTM_1750_A84 = 17;
    public static final int MTM_1750_A05 = 18;
    public static final int MTM_1750_A85 = 19;
    public static final int MTM_1750_A06 = 20;
    public static final int MTM_1750_A86 = 21;
    public static final int MTM_1750_A07 = 22;
    public static final int MTM_1750_A87 = 23;
    public static final int MTM_2105_Unknown = 0;

    /**
     * Extent allocation method codes: -1 is undefined, 3 marks a method that does not apply, and 0
     * is a real legacy method rather than a default.
     */
    public static final int EAM_UNDEFINED = -1;
    public static final int EAM_LEGACY_ROTATE_VOLS = 0;
    public static final int EAM_ROTATE_VOLS = 1;
    public static final int EAM_ROTATE_EXTENTS = 2;
    public static final int EAM_NOT_APPLICABLE = 3;
    public static final int EAM_MANAGED_EXTENTS = 4;

    // Inherited from NIResource
    @Override
    public NIResourceID getID();

    // Customer readable name
    public String getUserName();

    /**
     * Returns an NIVolumeID, unlike getID, which returns the general NIResourceID; it is paired
     * with setOriginalBaseVolumeID.
     */
    public NIVolumeID getOriginalBaseVolumeID();

    // Returns the volume serial
    public String getSerialNumber();

    public NIAddressGroupID getAddressGroup();

    public NIVolumeGroupID getAliasMapVolumeGroup();

    public NIExtentPoolID getExtentPool();

    /**
     * Both this and getExtentPool return extent pool IDs, but only the current pool has a setter,
     * setExtentPool.
     */
    public NIExtentPoolID getPreExtentPool();

    public boolean isAlias();

    public NIVolumeType getVolumeType();

    public NIDataType getDataType();

    // Capacity in bytes
    public long getCapacity();
    /*
     * Machine type and model code, one of the MTM_* values
     */
    public int getMTM();

    /**
     * Plain int; the ACCESS_STATE_* constants above name only 0 and 4.
     */
    public int getAccessState();

    public int getDataState();

    /**
     * Plain int that may carry the out-of-order values of the CONFIGURATION_STATE_* group, such as
     * 56.
     */
    public int getConfigState();

    /**
     * Uses the same int parameter type as setExtentAllocationMethod, whose parameter is named eam,
     * matching the EAM_* prefix.
     */
    public int getExtentAllocationMethod();

    // Setters

    public void setUserName(String name);

    public void setOriginalBaseVolumeID(NIVolumeID id);

    public void setDataType(NIDataType dataType);

    /**
     * NICachedCylinder.WRITE_CACHE_DISABLED NICachedCylinder.WRITE_CACHE_TO_UNMODIFIED_ONLY NICachedCylinder.WRITE_CACHE_TO_UNMODIFIED_AND_MODIFIED
     */
    public int getWriteCacheMode();

    /**
     * NICachedCylinder.WRITE_CACHE_DISABLED NICachedCylinder.WRITE_CACHE_TO_UNMODIFIED_ONLY NICachedCylinder.WRITE_CACHE_TO_UNMODIFIED_AND_MODIFIED
     */
    public void setWriteCacheMode(int writeCacheMode);

    /**
     * The STORAGE_ALLOC_METHOD_* and EAM_* groups both use -1 and small codes from 0, so a value
     * from one of these getters must not be checked against the other group.
     */
    public int getStorageAllocationMethod();

    /**
     * No constant in this interface names the values this returns.
     */
    public int getErrorCode();

    public void setExtentAllocationMethod(int eam);

    public void setExtentPool(NIExtentPoolID extentPool);

    /**
     * The expected capacity for a volume in bytes.
     */
    public long getRequestedCapacity();

    /**
     * The expected capacity for a volume in bytes.
     * 
     * @param capacity
     */
    public void setRequestedCapacity(long capacity);

    /**
     * Returns the Performance Group of the volume
     * @return performance group
     */
    public NIPerformanceGroupID getPerformanceGroup();

    /**
     * Sets the Performance Group of the volume
     *
     * @param pGroup performance group
     */
    void setPerformanceGroup(NIPerformanceGroupID pGroup);
    
    /**
     * Returns the Resource Group of the volume
     * @return resource group
     */
    public NIResourceGroupID getResourceGroup();

    /**
     * Sets the resource group of the volume
     *
     * @param rGroup resource group
     */
    void setResourceGroup(NIResourceGroupID rGroup);
}
