package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertType;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIDeviceCertificateResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankVolumesResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.application.results.NIQueryVolSfStatusResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHostAccessResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeTritonStatusResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeGroupUsageResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupOption;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIDeleteRankOption;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIReserveRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignRankOption;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupOption;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;

/**
 * Contract for logical configuration of one storage unit: arrays, ranks, extent pools, volumes,
 * logical subsystems, volume groups, auxiliary volumes, encryption groups, SAFE/EFC storage and
 * resource groups. Every method declares the same four checked exceptions, so each caller must
 * catch or rethrow all four, even for a plain lookup. There are no default methods, so a method
 * added here must also be implemented by every implementing class before it compiles again.
 */
public interface NILogicalConfigurationService
{
    //
    //  Predefined values for use where 'rank group' is asked for.
    static final int RANK_GROUP_0 = 0;
    /**
     * Interface fields are implicitly public, static and final, and these int values are
     * compile-time constants inlined into calling classes, so changing one reaches a caller only
     * after that caller is recompiled. The rankGroup parameters of getSefcStorage are documented
     * to take RANK_GROUP_0 or RANK_GROUP_1, but they are plain int, and nothing in this interface
     * rejects any other value.
     */
    static final int RANK_GROUP_1 = 1;
    /**
     * Listed in value order, so RANK_GROUPS[i] equals i for i = 0 and 1, and a loop may use the
     * index as the group number. final fixes only the reference. Every user of the interface
     * shares this one array and can still write its elements, so iterate it and never write into
     * it. Unlike the int constants, the array is not inlined into callers.
     */
    static final int[] RANK_GROUPS = {RANK_GROUP_0, RANK_GROUP_1};

    //
    //  Predefined values for use where 'logical subsystem (LSS) group' is asked for.
    static final int LSS_GROUP_0 = 0;
    /**
     * Compile-time constant inlined into callers, like the rank group values; the two LSS group
     * values are 0 and 1.
     */
    static final int LSS_GROUP_1 = 1;
    /**
     * Listed in value order, so LSS_GROUPS[i] equals i for i = 0 and 1. final fixes only the
     * reference: the shared array's elements can still be written, so read it and never modify it.
     */
    static final int[] LSS_GROUPS = {LSS_GROUP_0, LSS_GROUP_1};

    /**
     * Most lookups in this interface are overloaded on unrelated reference types, here NIESSID
     * against NIArraySiteID[]. A literal null argument matches both overloads and will not compile
     * because the call is ambiguous, so callers must cast, e.g. (NIESSID) null. Adding another
     * one-argument overload with a new reference type makes existing uncast null calls ambiguous
     * in the same way.
     */
    NIConfigQueryResult getArraySites(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects given array sites by ID and returns one NIConfigQueryResult for the whole input, not
     * one result per ID.
     */
    NIConfigQueryResult getArraySites(final NIArraySiteID[] arraySiteIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Whole-unit query of arrays.
     */
    NIConfigQueryResult getArrays(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects arrays by ID. A null argument needs a cast because the NIESSID overload also takes
     * one argument.
     */
    NIConfigQueryResult getArrays(final NIArrayID[] arrayIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Same as the two-argument createArray except that no NIDisclaimerInfo is passed. The overload
     * below documents that the result carries the ID of the new array.
     */
    NIConfigCreatedResult createArray(final NIArray niArray)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Create an Array
     * 
     * @param niArray
     *            the array
     * @param disclaimerInfo
     *            the disclaimer information
     * @return the array ID of the created array.
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigCreatedResult createArray(final NIArray niArray, final NIDisclaimerInfo disclaimerInfo)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Deletes one array per call and returns a single NIConfigResult. Unlike ranks and extent
     * pools, arrays have no batch delete here.
     */
    NIConfigResult deleteArray(final NIArrayID arrayId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Whole-unit query of ranks.
     */
    NIConfigQueryResult getRanks(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects ranks by ID and returns one NIConfigQueryResult for the whole input array.
     */
    NIConfigQueryResult getRanks(final NIRankID[] rankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Creates a rank without placing it in an extent pool. Creating here and then calling
     * assignRanks takes two calls, so if the second fails the rank exists outside any pool. The
     * overload taking NIExtentPool is documented to do both steps atomically.
     */
    NIConfigCreatedResult createRank(final NIRank niRank)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Create Rank and add to Extent Pool atomically
     * 
     * @param niRank
     *            the rank
     * @param niExtentPool
     *            the extent pool
     * @return ID of the created rank
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigCreatedResult createRank(final NIRank niRank, final NIExtentPool niExtentPool)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch rank delete without an option. The overload taking NIDeleteRankOption documents that
     * its ranks must share one extent pool and succeed or fail together, and that DEALLOCATE_ZOS
     * is what permits deleting a rank that backs allocated ZOS-type extent capacity.
     */
    NIConfigResult[] deleteRank(final NIRankID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Delete Ranks
     * <p>
     * Capacity of ZOS type extents may be allocated. The
     * {@link NIDeleteRankOption#DEALLOCATE_ZOS} when specified, allows deletion of a rank that is
     * backing with allocated capacity of ZOS type extents.
     * </p>
     * <i>This is an atomic function and all ranks specified in the rankIds array must be in the
     * same extent pool if request fail for a particular rank, request also fails for others and
     * those ranks are not deleted or modified.</i>
     * 
     * @param rankIds
     *            the array of rank IDs
     * @param niDeleteRankOption
     *            the delete rank options
     * @return array of delete rank results (status of the deleted ranks)
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigResult[] deleteRank(final NIRankID[] rankIds, final NIDeleteRankOption niDeleteRankOption)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query the volumes belonging to a rank
     * 
     * @param rankId
     *            rank ID
     * @return the array of volumes
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigQueryResult queryVolumes(final NIRankID rankId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query the volumes belonging to array of ranks
     * 
     * @param rankIds
     *            the array of rank IDs
     * @return the array of volumes
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigQueryResult queryVolumes(final NIRankID[] rankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of NIQueryRankVolumesResult, while queryVolumes(NIRankID[]) with the same
     * argument type returns a single NIConfigQueryResult. Callers moving between the two must
     * change how they read the results.
     */
    NIQueryRankVolumesResult[] queryRankVolumes(final NIRankID[] rankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query the Extent Usage of a rank. <TABLE>
     * <CAPTION>Extent Usage</CAPTION>
     * <TR>
     * <TD>Extent Usage</TD>
     * <TD>Description</TD>
     * </TR>
     * <TR>
     * <TD>EXTENT_USAGE_UNALLOCATED</TD>
     * <TD>Unallocated extent</TD>
     * </TR>
     * <TR>
     * <TD>EXTENT_USAGE_CONVENTIONAL_FB</TD>
     * <TD>Conventional FB volumes</TD>
     * </TR>
     * <TR>
     * <TD>EXTENT_USAGE_THIN_FB</TD>
     * <TD>Thin provision FB</TD>
     * </TR>
     * <TR>
     * <TD>EXTENT_USAGE_CKD</TD>
     * <TD>Conventional CKD volumes</TD>
     * </TR>
     * <TR>
     * <TD>EXTENT_USAGE_THIN_CKD</TD>
     * <TD>Thin provision CKD</TD>
     * </TR>
     * <TR>
     * <TD>EXTENT_USAGE_DATASPACE_ONLY</TD>
     * <TD>Dataspace only</TD>
     * </TR>
     * </TABLE>
     * 
     * @param rankId
     *            rank ID
     * @return extent usage result
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIExtentUsageResult queryExtentUsage(final NIRankID rankId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query the Extent Usage of an array of ranks {@link #queryExtentUsage(NIRankID)}.
     * <p>
     * 
     * @param rankIds
     *            rank ids
     * @return array of extent usage results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIExtentUsageResult[] queryExtentUsage(final NIRankID[] rankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Single-rank reserve with no option, returning one NIConfigResult. The batch overload taking
     * NIReserveRankOption documents that all of its ranks must be in one extent pool and that one
     * failure fails them all.
     */
    NIConfigResult reserveRank(final NIRankID rankId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * <p>
     * <i>This is an atomic function and all ranks specified in the rankIds array must be in the
     * same extent pool if request fail for a particular rank, request also fails for others and
     * those ranks are not deleted or modified.</i>
     * </p>
     * 
     * @param rankIds
     *            rank IDs
     * @param niReserveRankOption
     *            reserve rank option
     * @return result of reserved ranks
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigResult[] reserveRank(final NIRankID[] rankIds, final NIReserveRankOption niReserveRankOption)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Only a single-rank release exists. Releasing several ranks takes several calls, each with
     * its own NIConfigResult and no shared outcome.
     */
    NIConfigResult releaseRank(final NIRankID rankId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Whole-unit query of extent pools.
     */
    NIConfigQueryResult getExtentPools(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects extent pools by ID. A null argument needs a cast.
     */
    NIConfigQueryResult getExtentPools(final NIExtentPoolID[] extentPoolIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Creates one extent pool per call, while delete and modify take arrays.
     */
    NIConfigCreatedResult createExtentPool(final NIExtentPool niExtentPool)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch delete returning an array of NIConfigResult.
     */
    NIConfigResult[] deleteExtentPool(final NIExtentPoolID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch modify returning an array of NIConfigResult.
     */
    NIConfigResult[] modifyExtentPool(final NIExtentPool[] pools)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Single pool without a capacity unit. The overloads taking NICapacityUnitOption document that
     * the unit is ignored for LSS type 0x02 and applies to types 0x04 and 0x05.
     */
    NIExtentAvailabilityResult queryExtentAvailability(final NIExtentPoolID extentPoolId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch form returning an array of NIExtentAvailabilityResult. It shares the null-cast rule
     * with the single-pool overload.
     */
    NIExtentAvailabilityResult[] queryExtentAvailability(final NIExtentPoolID[] extentPoolIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of extents in the specified extent pools. There is no means to determine
     * whether an extent is in use by a Volume, Rank, Space-Efficient Repository or Allocated.
     * <p>
     * In order to identify the extents for Space-Efficient Repositories, it is necessary to
     * retrieve the configuration of the repository. In order to glean available extent counts per
     * extent pool, you need to query <i>all</i> the Ranks for the extent pool and subtract the used
     * extents from the total. In order to determine which extents are assigned to a rank use the
     * {@link #queryExtentUsage} or {@link #queryExtentAvailability} command.
     * <p>
     * 
     * 
     * @param extentPoolIds
     *            array of extent pool IDs
     * @return array of extent descriptor results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    @Deprecated
    NIExtentDescriptorsResult[] queryExtentDescriptors(final NIExtentPoolID[] extentPoolIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of extents in the specified extent pools. There is no means to determine
     * whether an extent is in use by a Volume, Rank, Space-Efficient Repository or Allocated. <br>
     * <br>
     * In order to identify the extents for Space-Efficient Repositories, it is necessary to
     * retrieve the configuration of the repository. In order to glean available extent counts per
     * extent pool, you need to query <i>all</i> the Ranks for the extent pool and subtract the used
     * extents from the total. In order to determine which extents are assigned to a rank use the
     * {@link #queryExtentUsage} or {@link #queryExtentAvailability} command.
     * <p>
     * 
     * 
     * @param extentPoolIds
     *            array of extent pool IDs
     * @param niCapacityUnitOption
     *            NICapacityUnitOption
     * @return array of extent descriptor results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */

    NIExtentDescriptorsResult[] queryExtentDescriptors(final NIExtentPoolID[] extentPoolIds,
            final NICapacityUnitOption niCapacityUnitOption)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Takes the target pool as an NIExtentPool object, not as an NIExtentPoolID as the pool
     * queries do. A rank made by createRank(NIRank) can be placed in a pool with this call.
     * createRank(NIRank, NIExtentPool) does both steps in one call.
     */
    NIConfigResult[] assignRanks(final NIExtentPool extentPool, final NIRankID[] rankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Option-less unassign. The overload taking NIUnassignRankOption documents that a rank backing
     * allocated ZOS-type extent capacity can be unassigned only when DEALLOCATE_ZOS is given.
     */
    NIConfigResult[] unassignRanks(final NIRankID[] rankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Unassign Ranks
     * <p>
     * Capacity of ZOS type extents may be allocated. The
     * {@link NIUnassignRankOption#DEALLOCATE_ZOS} when specified, allows the unassignment of a rank
     * that is backing with allocated capacity of ZOS type extents.
     * </p>
     * 
     * @param rankIds
     *            array of Rank IDs
     * @param niUnassignOption
     *            Unassign Options
     * @return array of configuration results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigResult[] unassignRanks(final NIRankID[] rankIds, final NIUnassignRankOption niUnassignOption)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Whole-unit lookup with no device-type filter.
     */
    NIConfigQueryResult getVolumes(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Adds an NIDeviceType filter to the whole-unit lookup.
     */
    NIConfigQueryResult getVolumes(final NIESSID essId, final NIDeviceType deviceType)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Scopes the query to one LSS rather than the whole storage unit. getVolumes(null) is
     * ambiguous between the NIESSID, NILSSID and NIVolumeID[] overloads and needs a cast.
     */
    NIConfigQueryResult getVolumes(final NILSSID lssId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Adds an NIDeviceType filter to the single-LSS lookup.
     */
    NIConfigQueryResult getVolumes(final NILSSID lssId, final NIDeviceType deviceType)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects volumes by ID and returns one NIConfigQueryResult for the whole input array.
     */
    NIConfigQueryResult getVolumes(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch create that returns an array of NIConfigCreatedResult, from which the created IDs are
     * read. There is no single-volume create.
     */
    NIConfigCreatedResult[] createVolumes(final NIVolume[] volumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Takes the same NIVolume[] type as createVolumes, so the compiler cannot catch alias
     * definitions sent to createVolumes or ordinary volumes sent here. The caller must pick the
     * method that fits the entries.
     */
    NIConfigCreatedResult[] createAliasVolumes(final NIVolume[] volumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Counterpart of queryExtentSummary(NIVolumeID[], NICapacityUnitOption) with no capacity unit.
     */
    NIExtentSummaryResult[] queryExtentSummary(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Delete Volumes
     * 
     * @param volumeIds
     *            array of volume IDs
     * @return array of volume delete results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigResult[] deleteVolumes(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Delete Volumes
     * 
     * @param volumeIds
     *            array of volume IDs
     * @param niVolumeDelete
     *            volume delete property
     * @return array of volume delete results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigResult[] deleteVolumes(final NIVolumeID[] volumeIds, final NIVolumeDelete niVolumeDelete)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Delete Volumes
     * 
     * @param volumeIds
     *            array of volume IDs
     * @param niVolumeDeletes
     *            delete volume properties
     * @return array of volume delete results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigResult[] deleteVolumes(final NIVolumeID[] volumeIds, final NIVolumeDelete[] niVolumeDeletes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch modify with an array of results. There is no single-volume modify.
     */
    NIConfigResult[] modifyVolumes(final NIVolume[] niVolumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Whole-unit LSS query with no device-type filter.
     */
    NIConfigQueryResult getLogicalSubsystems(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Adds an NIDeviceType filter to the whole-unit LSS query.
     */
    NIConfigQueryResult getLogicalSubsystems(final NIESSID essId, final NIDeviceType deviceType)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects logical subsystems by ID. A null argument needs a cast because the NIESSID overload
     * also takes one argument.
     */
    NIConfigQueryResult getLogicalSubsystems(final NILSSID[] lssIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Creates one LSS per call, while delete and modify take arrays.
     */
    NIConfigCreatedResult createLogicalSubsystem(final NILSS lss)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch delete of logical subsystems, returning an array of NIConfigResult.
     */
    NIConfigResult[] deleteLogicalSubsystems(final NILSSID[] lssIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch modify of logical subsystems. Whole NILSS objects are passed, not IDs.
     */
    NIConfigResult[] modifyLogicalSubsystems(final NILSS[] lss)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * This interface offers only queries for address groups. Nothing declared here creates,
     * changes or deletes them.
     */
    NIConfigQueryResult getAddressGroups(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects address groups by ID. A null argument needs a cast.
     */
    NIConfigQueryResult getAddressGroups(final NIAddressGroupID[] addressGroupIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Single-group form only. Mapping several groups takes one call per group.
     */
    NIVolumeMapQueryResult getVolumeMap(final NIVolumeGroupID volumeGroupId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Whole-unit query of volume groups.
     */
    NIConfigQueryResult getVolumeGroups(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Looks groups up by one volume ID rather than by group IDs. The different parameter type
     * keeps it apart from the NIVolumeGroupID[] overload in overload resolution.
     */
    NIConfigQueryResult getVolumeGroups(final NIVolumeID volumeId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects volume groups by their own IDs.
     */
    NIConfigQueryResult getVolumeGroups(final NIVolumeGroupID[] volumeGroupIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Takes volume group IDs, not volume IDs, despite the name, and returns an array of
     * NIQueryVolumeTritonStatusResult.
     */
    NIQueryVolumeTritonStatusResult[] queryVolumesWithTritonStatus(final NIVolumeGroupID[] volumeGroupIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Creates one volume group per call.
     */
    NIConfigCreatedResult createVolumeGroup(final NIVolumeGroup volumeGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Deletes one volume group per call, returning a single NIConfigResult.
     */
    NIConfigResult deleteVolumeGroup(final NIVolumeGroupID volumeGroupId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Modify without options. The overload taking NIVolumeGroupOption[] carries options.
     */
    NIConfigResult modifyVolumeGroup(final NIVolumeGroup volumeGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * startPos and maxResults are plain int, so the signature itself lets through negative and
     * zero values. Only one volume group is taken per call.
     */
    NIVolumeGroupUsageResult queryVolumeGroupUsage(final NIVolumeGroupID volumeGroupId, final int startPos, final int maxResults)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Takes the whole storage unit and returns the generic NIConfigResult rather than a query
     * result type, so any status detail must be read from that result.
     */
    NIConfigResult getFBVolumeFormatStatus(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * The feature key is passed as a raw String. Nothing in the signature checks its format.
     */
    NIConfigResult installFeatureKey(final NIESSID essId, final String featureLic)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Read counterpart of installFeatureKey, scoped to the same storage unit ID.
     */
    NIQueryLICFeatureKeysResult queryFeatureKeys(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch query of host access by volume ID, returning an array of typed results.
     */
    NIQueryVolumeHostAccessResult[] queryVolumeHostAccessInfo(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Keyed by LSS, not by volume, and returns a single result for that LSS.
     */
    NIQueryVolumeSerialResult queryVolumeSerial(final NILSSID lssId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Single-volume form returning one NIQueryRankExtentsResult.
     */
    NIQueryRankExtentsResult queryRankExtents(final NIVolumeID volumeId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch form returning an array of NIQueryRankExtentsResult. A null argument needs a cast, as
     * for the other overload pairs.
     */
    NIQueryRankExtentsResult[] queryRankExtents(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query HARD properties for the volume IDs specified. An expected properties mode_select_page_8
     * class containing a data array of unsigned bytes can be built from the individual arrays
     * returned, no matter how many volumes are being queried.
     * 
     * @param volumeIds
     *            array of volume IDs
     * @return array of HARD query results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIQueryVolumeHARDResult[] queryVolumeHARD(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query HARD properties for the volume IDs specified. A query with 0, 0 will smoke out the ESS
     * defaults. An expected properties mode_select_page_8 class containing a data array of unsigned
     * bytes can be built from the individual arrays returned, no matter how many volumes are being
     * queried.
     * 
     * @param lifetimeVolumeId
     *            Lifetime volume ID
     * @param endVolumeId
     *            range end volume ID
     * @return array of HARD query results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIQueryVolumeHARDResult[] queryVolumeHARD(final NIVolumeID lifetimeVolumeId, final NIVolumeID endVolumeId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Apply or modify HARD (Host Adapter Remote Data) protection to one or more volumes. Individual
     * errors will be passed back in the individual results.
     * Usage: applyVolumeHARD(NIVolumeHARDData[] n)
     */
    NIConfigResult[] applyVolumeHARD(final NIVolumeHARDData[] niVolumeHARDData)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Create AuxiliaryVolume(s). Individual errors will be passed back in the individual results.
     * 
     * @param niAuxVolumes
     *            auxiliary volumes to create
     * @return NIConfigCreatedResult []
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigCreatedResult[] createAuxVolumes(final NIAuxVolume[] niAuxVolumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Delete AuxiliaryVolume. Individual errors will be passed back in the individual results.
     * 
     * @param auxVolumeId
     *            auxiliary volume IDs to delete
     * @return NIConfigResult []
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIConfigResult[] deleteAuxVolumes(final NIAuxVolumeID[] auxVolumeId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Whole-unit query of auxiliary volumes.
     */
    NIConfigQueryResult getAuxVolumes(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects auxiliary volumes by their own IDs.
     */
    NIConfigQueryResult getAuxVolumes(final NIAuxVolumeID[] auxVolumeId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects auxiliary volumes by extent pool. With the NIESSID and NIAuxVolumeID[] overloads
     * this makes three unrelated reference types, so a null argument needs a cast.
     */
    NIConfigQueryResult getAuxVolumes(final NIExtentPoolID[] extentPoolIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch modify of auxiliary volumes, returning an array of NIConfigResult.
     */
    NIConfigResult[] modifyAuxVolumes(final NIAuxVolume[] auxVolume)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * This interface offers only queries for virtual ranks.
     */
    NIConfigQueryResult getVirtualRanks(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects virtual ranks by ID.
     */
    NIConfigQueryResult getVirtualRanks(final NIVirtualRankID[] vRankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Only a single-rank form exists, while queryVolumes also accepts arrays of rank IDs. Each
     * rank takes its own call.
     */
    NIConfigQueryResult queryAuxVolumes(final NIRankID rankId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Virtual-rank counterpart of queryVolumes(NIRankID). queryVolumes is now overloaded on
     * NIRankID, NIRankID[], NIVirtualRankID and NIVirtualRankID[], so queryVolumes(null) does not
     * compile. A caller holding an ID that may be null must cast it to choose an overload.
     */
    NIConfigQueryResult queryVolumes(final NIVirtualRankID virtualRankId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Virtual-rank batch form. It returns one NIConfigQueryResult for the whole input array, as
     * the rank-ID batch form does.
     */
    NIConfigQueryResult queryVolumes(final NIVirtualRankID[] virtualRankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Single auxiliary volume in, single result out. There is no batch form of this query.
     */
    NIQueryRankExtentsAuxVolResult queryRankExtentsAuxVol(final NIAuxVolumeID auxVolumeId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Takes auxiliary volume IDs despite the parameter name volumeIds. Passing ordinary NIVolumeID
     * values does not compile.
     */
    NIExtentSummaryAuxVolResult[] queryExtentSummaryAuxVol(final NIAuxVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Extent usage for virtual ranks, batch only. The plain rank form is queryExtentUsage.
     */
    NIExtentUsageVRResult[] queryExtentUsageVR(final NIVirtualRankID[] virtualRankIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query Available Space on Thin Provisioned Volume
     * 
     * @param volumeIds
     *            array of volume ids
     * @return query results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    @Deprecated
    NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query Available Space on Thin Provisioned Volume
     * <p>
     * The specified capacity unit is ignored for LSS type 0x02, but it is applicable to LSS type
     * 0x04 and 0x05.
     * </p>
     * 
     * @param volumeIds
     *            array of volume ids
     * @param niCapUnitOpt
     *            capacity unit
     * @return query results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(final NIVolumeID[] volumeIds,
            final NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query Available Space on Thin Provisioned Volume, used for Copy Services environment
     * 
     * @param volumeIds
     *            array of volume ids
     * @return query results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    @Deprecated
    NIQuerySpaceEfficientVolumeResult[] syncQuerySpaceEfficientVolume(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query Available Space on Thin Provisioned Volume, used for Copy Services environment
     * <p>
     * The specified capacity unit is ignored for LSS type 0x02, but it is applicable to LSS type
     * 0x04 and 0x05.
     * </p>
     * 
     * @param volumeIds
     *            array of volume ids
     * @param niCapUnitOpt
     *            NICapacityUnitOption
     * @return query results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIQuerySpaceEfficientVolumeResult[] syncQuerySpaceEfficientVolume(final NIVolumeID[] volumeIds,
            final NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query the Repository information for a Fixed Block (iSeries) repository. Does not support the
     * CKD (zSeries) version. Supports information for all repositories - regardless of the
     * 'associated with' parameter from {@link #queryExtentPoolRepositoryAlloc}.
     * 
     * @param essId
     *            an ESS ID
     * @return array of query extent pool repository results
     * @throws NIUnavailableServerException
     *             server problems
     * @throws NIServerException
     *             server problems
     * @throws NIUnsupportedException
     *             unsupported function
     * @throws NIUnauthorizedServerException
     *             unauthorized access problems
     */
    NIQueryExtentPoolRepositoryResult[] queryExtentPoolRepository(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query Extent Pool Allocation Information for Space-Efficient Volume. If an extent pool ID is
     * not specified, repositories for all extent pools [currently possible for 'fixed block' only]
     * are returned.
     * 
     * @param extentPoolIds
     *            array of extent pool IDs
     * @return array of query extent pool repository allocation results
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    @Deprecated
    NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(final NIExtentPoolID[] extentPoolIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query Extent Pool Allocation Information for Space-Efficient Volume. If an extent pool ID is
     * not specified, repositories for all extent pools [currently possible for 'fixed block' only]
     * are returned.
     * <p>
     * The specified capacity unit is ignored for LSS type 0x02, but it is applicable to LSS type
     * 0x04 and 0x05.
     * </p>
     * 
     * @param extentPoolIds
     *            array of extent pool IDs
     * @param niCapUnitOpt
     *            NICapacityUnitOption
     * @return array of query extent pool repository allocation results
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(final NIExtentPoolID[] extentPoolIds,
            NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch over volume IDs, returning an array of NIConfigResult.
     */
    NIConfigResult[] releaseAllocatedSpace(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch form keyed by an explicit list of volume IDs, returning an array of
     * NIQueryVolInitStatus.
     */
    NIQueryVolInitStatus[] queryVolInitStatus(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Two single volume IDs in, an array out. The array type does not limit the result to two
     * entries, and the signature fixes no order between the two IDs.
     */
    NIQueryVolInitStatus[] queryVolInitStatus(final NIVolumeID volumeId1, final NIVolumeID volumeId2)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of the soft fence status of each volume in the specified LSS (logical
     * subsystem). <br>
     * <p>
     * 
     * @param lssId
     *            lss identifier
     * @return array of volume soft fence status
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIQueryVolSfStatusResult[] queryVolSoftFenceStatus(final NILSSID lssId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an Array of NIConfigResult in order of the request. A reset soft fence status request
     * submitted by an unauthorized user should return an error. <br>
     * <p>
     * 
     * @param volumeIds
     *            array of volume IDs
     * @return array of configuration results
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigResult[] resetVolSoftFenceStatus(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Method to query the storage controller soft fence status corresponding to LSS.
     * 
     * @param lssId
     *            LSS ID
     * @return array of query volume soft fence status
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIQueryVolSfStatusResult[] queryStorageControllerStatus(final NILSSID lssId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Method to reset volume SPID Fence Status
     * 
     * @param volumeIds
     *            array of volume ids
     * @return array of NIConfigResult
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigResult[] resetVolSPIDFenceStatus(final NIVolumeID[] volumeIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query Available Auxiliary Volume Capacity
     * 
     * @param niAuxVolumeType
     * @param extentPoolId
     * @param capacity
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIAuxVolumeCapacityResult queryAuxVolumeCapacity(final NIAuxVolumeType niAuxVolumeType,
            final NIExtentPoolID extentPoolId, final long capacity)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Method to filter out volumes from the lss depending upon options
     * 
     * @param lssId
     *            lssId
     * @param filterOptions
     *            filter criteria
     * @return the collection of volume identifiers that meet the specified filter criteria
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIFilteredQueryResult filterQueryVolumes(final NILSSID[] lssId, final NIFilter filterOptions)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * @param lssId
     *            list of lss identifiers
     * @param filterOptions
     *            filter criteria
     * @param volumeGroupId
     *            volume group identifier
     * @return the collection of volume identifiers that meet the specified filter criteria
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIFilteredQueryResult filterQueryVolumes(final NILSSID[] lssId, final NIFilter filterOptions,
            final NIVolumeGroupID volumeGroupId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Cross verify supplied volume sizes in Bytes and native units 1024K(subject to change) (16
     * extents) 2048K( 1 extent) 4096K (32 extents) 12288K ( 96 extents) 24576K (192 extents) Usage:
     * validateAuxVolumeCapacities(NIExtentPoolID extentPoolId, long nativeCapacity, long
     * byteCapacity) Note : It is assumed that the byte capacity corresponds to native capacity.
     * 
     * @param extentPoolId
     * @param nativeCapacity
     * @param byteCapacity
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     */
    NIResult validateAuxVolumeCapacities(final NIExtentPoolID extentPoolId, final long nativeCapacity, final long byteCapacity)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    // //////////////////////////////////////////////////////////////
    //
    // Encryption
    //
    // //////////////////////////////////////////////////////////////

    /**
     * Returns Encryption Group information, this function will return information about the
     * encryption group whether or not the encryption group id has been populated in TPC-R's data
     * base.
     * 
     * @param essId
     *            the ESS ID of the Device for which status information is sought.
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     */
    NIQueryEncryptionGroupsResult getEncryptionGroupsAll(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns Encryption Group information which correspond to the input ESS ID, If the array is
     * successfully populated then the encryption group id will be written to the given database,
     * '''if the encryption group id exists in the database.
     * 
     * @param essId
     *            (the ESS ID, valid values are string literals of either "sst-a" or "sst-b" for SST
     *            systems)
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     */
    NIQueryEncryptionGroupsResult getEncryptionGroups(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns Encryption Group information which correspond to the input encryption group id, If
     * the array is successfully populated then the encryption group id will be written to the given
     * database,'''if the encryption group id exists in the database.
     * 
     * @param ids
     *            the encryption group IDs
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     */
    NIQueryEncryptionGroupsResult getEncryptionGroups(final NIEncryptionGroupID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Creates an Encryption Group with the specified configuration and optional data
     * <p>
     * The file upload is deprecated unless for the first and second generation.
     * </p>
     * <p>
     * The windows authentication option is deprecated.
     * </p>
     * 
     * @param niEncryptionGroup
     * @param niEncryptionGroupOptions
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigResult createEncryptionGroup(final NIEncryptionGroup niEncryptionGroup,
            final NIEncryptionGroupOption[] niEncryptionGroupOptions)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Creates an Encryption Group with the specified configuration only
     * <p>
     * The file upload is deprecated unless for the first and second generation.
     * </p>
     * <p>
     * The windows authentication option is deprecated.
     * </p>
     * 
     * @param niEncryptionGroup
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigResult createEncryptionGroup(final NIEncryptionGroup niEncryptionGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Deletes the Encryption Group, this function will delete the encryption group if the
     * encryption group id exists
     * 
     * @param id
     *            , mandatory The ID of the EncryptionGroup
     * @return If encryption group does not exist returns an error or warning depending upon the
     *         Result Result This method is always successful
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     */
    NIConfigResult deleteEncryptionGroup(final NIEncryptionGroupID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Relabel form that adds NIEncryptionGroupOption[] to the label and description.
     */
    NIConfigResult relabelEncryptionGroup(final NIEncryptionGroupID niId, final String groupLabel, final String groupDescription,
            final NIEncryptionGroupOption[] niOpts)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Shortest relabel form, taking label and description only, with no options or certificate
     * type.
     */
    NIConfigResult relabelEncryptionGroup(final NIEncryptionGroupID niId, final String groupLabel, final String groupDescription)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Widest relabel form: it adds NIEncyptionGroupCertType on top of the options array. The type
     * name is used exactly as declared in its package.
     */
    NIConfigResult relabelEncryptionGroup(final NIEncryptionGroupID niId, final String groupLabel, final String groupDescription,
            final NIEncryptionGroupOption[] niOpts, final NIEncyptionGroupCertType certType)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    // //////////////////////////////////////////////////////////////
    //
    // SAFE/EFC Storage
    //
    // //////////////////////////////////////////////////////////////

    /**
     * Returns an array of SAFE/EFC Storage populated with the associated capacity.
     * 
     * @param essId
     *            ESS Identifier {@link NIESSID}. Used in conjunction with the filterES boolean
     *            to provide a finer filter scope.
     * @param filterES
     *            ability to only return elements containing the <i>essID</i>.
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    @Deprecated
    NIConfigQueryResult getSefcStorage(final NIESSID essId, final boolean filterES)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of SAFE/EFC Storage populated with the associated capacity.
     * <p>
     * The specified capacity unit ({@link NICapacityUnitOption}) is ignored for LSS type 0x02 but
     * it is applicable to LSS type 0x04 and 0x05.
     * </p>
     * 
     * @param essId
     *            ESS Identifier {@link NIESSID}. Used in conjunction with the filterES boolean
     *            to provide a finer filter scope.
     * @param filterES
     *            ability to only return elements containing the <i>essID</i>.
     * @param niCapUnitOpt
     *            niCapUnitOpt {@link NICapacityUnitOption}
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigQueryResult getSefcStorage(final NIESSID essId, final boolean filterES, final NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of SAFE/EFC Storage populated with the associated capacity.
     * 
     * @param essId
     *            ESS Identifier {@link NIESSID}. Used in conjunction with the filterES boolean
     *            to provide a finer filter scope.
     * @param filterES
     *            ability to only return elements containing the <i>essID</i>.
     * @param rankGroup
     *            rankGroup {@link #RANK_GROUP_0} or {@link #RANK_GROUP_1}
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    @Deprecated
    NIConfigQueryResult getSefcStorage(final NIESSID essId, final boolean filterES, final int rankGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of SAFE/EFC Storage populated with the associated capacity.
     * <p>
     * The specified capacity unit is ignored for LSS type 0x02, but it is applicable to LSS type
     * 0x04 and 0x05.
     * </p>
     * 
     * @param essId
     *            ESS Identifier {@link NIESSID}. Used in conjunction with the filterES boolean
     *            to provide a finer filter scope.
     * @param filterES
     *            ability to only return elements containing the <i>essID</i>.
     * @param rankGroup
     *            rankGroup {@link #RANK_GROUP_0} or {@link #RANK_GROUP_1}
     * @param niCapUnitOpt
     *            niCapUnitOpt {@link NICapacityUnitOption}
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigQueryResult getSefcStorage(final NIESSID essId, final boolean filterES, final int rankGroup,
            final NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of SAFE/EFC Storage populated with the associated capacity.
     * 
     * @param extentPoolIds
     *            ability to only return elements with the specified ID(s).
     * @param filterES
     *            ability to only return elements containing the <i>essID</i>.
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    @Deprecated
    NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] extentPoolIds, final boolean filterES)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of SAFE/EFC Storage populated with the associated capacity.
     * 
     * @param extentPoolIds
     *            ability to only return elements with the specified ID(s).
     * @param filterES
     *            ability to only return elements containing the <i>essID</i>.
     * @param rankGroup
     *            rankGroup {@link #RANK_GROUP_0} or {@link #RANK_GROUP_1}
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    @Deprecated
    NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] extentPoolIds, final boolean filterES, final int rankGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of SAFE/EFC Storage populated with the associated capacity.
     * <p>
     * The specified capacity unit ({@link NICapacityUnitOption}) is ignored for LSS type 0x02 but
     * it is applicable to LSS type 0x04 and 0x05.
     * </p>
     * 
     * @param extentPoolIds
     *            ability to only return elements with the specified ID(s).
     * @param filterES
     *            ability to only return elements containing the <i>essID</i>.
     * @param niCapUnitOpt
     *            niCapUnitOpt
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] extentPoolIds, final boolean filterES,
            final NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of SAFE/EFC Storage populated with the associated capacity.
     * <p>
     * The specified capacity unit is ignored for LSS type 0x02, but it is applicable to LSS type
     * 0x04 and 0x05.
     * </p>
     * 
     * @param extentPoolIds
     *            ability to only return elements with the specified ID(s).
     * @param filterES
     *            ability to only return elements containing the <i>essID</i>.
     * @param rankGroup
     *            rankGroup {@link #RANK_GROUP_0} or {@link #RANK_GROUP_1}
     * @param niCapUnitOpt
     *            niCapUnitOpt
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] extentPoolIds, final boolean filterES, final int rankGroup,
            final NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Plain create. createSefcStorageWithReptype below is documented to also create the
     * repository's volumes in the same atomic call.
     */
    NISefcStorageConfigResult[] createSefcStorage(final NISefcStorage[] sefcStorages)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * @param sefcStorages
     *            Creates Space-Efficient Repository on the ESS where actual volumes for repository
     *            are also created/added (a single atomic call)
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NISefcStorageConfigResult[] createSefcStorageWithReptype(final NISefcStorage[] sefcStorages)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Deletes by passing whole NISefcStorage objects. The overload below selects by extent pool ID
     * instead.
     */
    NISefcStorageConfigResult[] deleteSefcStorage(final NISefcStorage[] sefcStorages)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Deletes by extent pool ID. Because the two deleteSefcStorage overloads take unrelated array
     * types, a null argument needs a cast.
     */
    NISefcStorageConfigResult[] deleteSefcStorage(final NIExtentPoolID[] extentPoolIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch modify that returns an array of NISefcStorageConfigResult, matching create and delete.
     */
    NISefcStorageConfigResult[] modifySefcStorage(final NISefcStorage[] sefcStorages)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * The source extent pool must be empty, and not part of any storage definition.
     * 
     * @param srcExtPoolId
     *            Source Extent pool to merge
     * @param trgExtPoolId
     *            Destination Extent pool to merge into
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigResult mergeExtentPool(final NIExtentPoolID srcExtPoolId, final NIExtentPoolID trgExtPoolId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns an array of Performance Groups.
     * 
     * @param essId
     *            essId
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigQueryResult getPerformanceGroups(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * @param ids
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigQueryResult getPerformanceGroups(final NIPerformanceGroupID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Pause, resume and cancel each take volume IDs and return an array of NIConfigResult.
     */
    NIConfigResult[] pauseMigration(final NIVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Same argument and result shape as pauseMigration.
     */
    NIConfigResult[] resumeMigration(final NIVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Same argument and result shape as pauseMigration.
     */
    NIConfigResult[] cancelMigration(final NIVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Whole-unit query of resource groups.
     */
    NIConfigQueryResult getResourceGroups(final NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Selects resource groups by ID. A null argument needs a cast.
     */
    NIConfigQueryResult getResourceGroups(final NIResourceGroupID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Creates one resource group per call, while delete takes an array.
     */
    NIConfigCreatedResult createResourceGroup(final NIResourceGroup niResourceGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Batch delete returning an array of NIConfigResult.
     */
    NIConfigResult[] deleteResourceGroups(final NIResourceGroupID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Modifies one resource group per call, returning a single NIConfigResult.
     */
    NIConfigResult modifyResourceGroup(final NIResourceGroup niResourceGroups)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Services the Modify Volume Group Request.
     * <P>
     * The Modify Volume Group Service processes Modifies the Parameters passed in the VolumeGroup
     * 
     * @param volumeGroup
     *            the volume group
     * @param niVolumeGroupOptions
     *            volume group options
     * @return the modify result
     */
    NIConfigResult modifyVolumeGroup(final NIVolumeGroup volumeGroup, final NIVolumeGroupOption[] niVolumeGroupOptions)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * @param id
     *            id of the NIEncryptionGroup on which test key retrieval was performed
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIResult testKeyRetrieval(final NIEncryptionGroupID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Services the request to export a certificate from the DS8000 device to an encryption group.
     * The X.509 Base64 encoded version of the certificate is returned from the service.
     * <p>
     * This method signature is available for first and second generation encryption group.
     * </p>
     * 
     * @param id
     *            The ID of the Encryption Group for which to manage the JKS on the DS8000 device
     * @param alias
     *            Alias to use to identify the JKS entry (cert and its associated private key)
     * @param exportKeys
     *            If true, the required JKS file will be exported
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIDeviceCertificateResult exportCertificate(final NIEncryptionGroupID id, final String alias, final boolean exportKeys)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Services the request to export a certificate from the DS8000 device to an encryption group.
     * The X.509 Base64 encoded version of the certificate is returned from the service.
     * <p>
     * This method signature is available for the third generation encryption group.
     * </p>
     * 
     * @param id
     *            The ID of the Encryption Group for which to manage the JKS on the DS8000 device
     * @param alias
     *            Alias to use to identify the JKS entry (cert and its associated private key)
     * @param niAliasType
     *            can be only <code>Null</code> (optional)
     * @param exportKeys
     *            If true, the required JKS file will be exported
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIDeviceCertificateResult exportCertificate(final NIEncryptionGroupID id, final String alias, final String niAliasType,
            final boolean exportKeys)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Call available if TSE is to be enabled in Z environment. This can also be used to upgrade the
     * TSE support of the device.
     * 
     * @param essId
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIResult supportTSE(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query the Extent Availability of an extent pool. <p>
     * The specified capacity unit is ignored for LSS type 0x02, but it is applicable to LSS type
     * 0x04 and 0x05.
     * </p>
     * @param extentPoolId extent pool ID
     * @param niCapUnitOpt niCapUnitOpt
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIExtentAvailabilityResult queryExtentAvailability(final NIExtentPoolID extentPoolId,
            final NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query the Extent Availability for an array of extent pools
     * <p>
     * The specified capacity unit is ignored for LSS type 0x02, but it is applicable to LSS type
     * 0x04 and 0x05.
     * </p>
     * @param extentPoolIds extent pool IDs
     * @param niCapUnitOpt niCapUnitOpt
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIExtentAvailabilityResult[] queryExtentAvailability(final NIExtentPoolID[] extentPoolIds,
            final NICapacityUnitOption niCapUnitOpt)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Capacity-unit form of queryExtentSummary. Callers that pass a unit to the other
     * capacity-aware queries can keep results in the same unit by using this overload.
     */
    NIExtentSummaryResult[] queryExtentSummary(final NIVolumeID[] volumeIds, final NICapacityUnitOption niCapacityUnitOption)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Supports RAID5 Le TB for a device which supports single capacity multiple capacity
     * enablement
     * 
     * @param essId
     * @return
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    NIConfigQueryResult supportRAID5LE1TB(final NIESSID essId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
