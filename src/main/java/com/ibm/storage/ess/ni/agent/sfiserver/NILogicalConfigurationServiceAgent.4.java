package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIExtentPoolConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIRankConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeGroupConverter;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseDetailedInfoVer3;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIHostVolumeMap;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.option.NICapacityUnitGBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentAvailabilityResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentDescriptorsResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentUsageResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent implements NILogicalConfigurationService
{
	private static final SmartLogger logger = new SmartLogger(NILogicalConfigurationServiceAgent.class, false);
	private NIHostConfigurationServiceAgent hostAgent;
	private static int id = 0;

	//NIConfigurationServiceAgent methods
	@Override
	public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup vg) throws NIServerException
	{
		// Check the pass-in VG
		NIVolumeGroupType vgType = vg.getType() ;
		// A 256-entry type needs the volume group list, because the volume map alone cannot place
		// the LUNs.
		if (vg.getVolumeGroupList() == null && (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256)) {
			// So, the User is downlevel application, which use a map with only 256 entries
			throw new NIUnsupportedException("Unsupported downlevel application.") ;
		}

		return executeCreate("IBM.EssVolumeGroup", vg, new NIVolumeGroupConverter());
	}

	@Override
	public NIConfigResult deleteVolumeGroup(NIVolumeGroupID id) throws NIServerException
	{
		NIConfigQueryResult queryResult;

		if (hostAgent != null)
		{
			queryResult = hostAgent.getSCSIClustersBasicInfo(id);
			if (!queryResult.isSuccessful())
			return new NIConfigResultImpl(id, false, queryResult.getCode());
			// Deletion is refused with -1099689431 while any SCSI cluster is reported for the
			// group. It is refused with -1099689430 while the first host's cluster map still holds
			// volumes. With no hostAgent, these checks are skipped entirely.
			if (queryResult.getResourceList().size() > 0)
			return new NIConfigResultImpl(id, false, -1099689431L);

			queryResult = hostAgent.getHosts(id);
			if (!queryResult.isSuccessful())
			return new NIConfigResultImpl(id, false, queryResult.getCode());
                        
			if (queryResult.getResourceList().size() > 0)
			{
				NISCSIHost host = (NISCSIHost) queryResult.getResourceList().get(0);
				if (host.getCluster() != null)
				{
					queryResult = hostAgent.queryClusterVolumeMap(host.getCluster());
					if (!queryResult.isSuccessful())
					return new NIConfigResultImpl(id, false, queryResult.getCode());

					if (queryResult.getResourceList().size() > 0)
					if (((NIHostVolumeMap) queryResult.getResourceList().get(0)).getVolumes().size() > 0)
					return new NIConfigResultImpl(id, false, -1099689430L);
				}
			}

		}

		return processVolumeGroupDeletion(id);
	}

    public NIConfigResult processVolumeGroupDeletion(NIVolumeGroupID id) throws NIServerException
    {
		if (hostAgent != null)
		{
			// The group is unmapped from the nomadic host before the delete is issued.
			hostAgent.unmapVolgrpFromNomadicHost(id);
		}

		return executeDelete("IBM.EssVolumeGroup", id, new NIVolumeGroupConverter());
    }

	private NIConfigResult precheckForVolumeGroup(NIVolumeGroup vg) throws NIServerException
	{
		if (hostAgent != null)
		{
			NIConfigQueryResult queryResult = hostAgent.getSCSIClustersBasicInfo((NIVolumeGroupID)vg.getID());
			if (!queryResult.isSuccessful())
			{
				return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, queryResult.getCode());
			}

			// A group that any SCSI cluster still reports is refused with -1099689431 before any
			// host checks.
			if (queryResult.getResourceList().size() > 0)
			return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, -1099689431L);

			queryResult = hostAgent.getHosts((NIVolumeGroupID)vg.getID());
			if (!queryResult.isSuccessful())
			{
				return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, queryResult.getCode());
			}

			// Only the first host returned for the group is examined; its cluster's volume map is
			// the one compared.
			if (queryResult.getResourceList().size() > 0)
			{
				NISCSIHost host = (NISCSIHost) queryResult.getResourceList().get(0);
				if (host.getCluster() != null)
				{
					queryResult = hostAgent.queryClusterVolumeMap(host.getCluster());
					if (!queryResult.isSuccessful())
					{
						return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, queryResult.getCode());
					}

					if (queryResult.getResourceList().size() > 0)
					{
						NIHostVolumeMap hmOld = (NIHostVolumeMap) queryResult.getResourceList().get(0);
						NIHostVolumeMap hmNew = null ;
						if (vg.getVolumeGroupList() != null) {
							hmNew = new NIHostVolumeMap(vg.getVolumeGroupList()) ;
						}

						// Every volume in the cluster's current map must still be in the new
						// volume group. The volume map is used for older clients and the volume
						// group list otherwise. The first missing volume returns -1099689440.
						List list = (List) hmOld.getVolumes();
						Iterator it = list.iterator();
						while (it.hasNext())
						{
							NIVolumeID volid = (NIVolumeID) it.next();
							if (vg.getVolumeGroupList() == null)
							{
								if (!vg.getVolumeMap().contains(volid))
								{
									return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, -1099689440L);
								}
							}
							else
							{
								if (!vg.getVolumeGroupList().contains(volid))
								{
									return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, -1099689440L);
								}
								else if (vg.getType() instanceof NIVolumeGroupTypeSCSIMap256 || vg.getType() instanceof NIVolumeGroupTypeSCSI520Map256)
								{
									// So, we can only map 256 LUNs. Check the Lun for this volume
									if ( hmOld.getLun( volid ) != hmNew.getLun( volid ) ) {
										// The volume is moved to a new LUN. So, we should not do the change
										return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, -1099689439L) ;
									}
								}
							}
						}
					}
				}
			}
		}

		// Also reached when hostAgent is null, so without a host agent every modification passes.
		return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), true, 0);
	}

	@Override
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup vg) throws NIServerException
	{
		NIConfigResult result;

		result = precheckForVolumeGroup(vg);
		// The precheck's failure result is returned as it is, and the modification is not
		// attempted.
		if (!result.isSuccessful()) return result;

		return processVolumeGroupModification(vg);
	}

    /**
     * Package-private and without the precheck, so callers in this package can apply a
     * modification without the cluster LUN checks done by modifyVolumeGroup.
     */
    NIConfigResult processVolumeGroupModification(NIVolumeGroup vg) throws NIServerException
    {
        NIConfigResult result = null ;
		// The modify is executed before the volume array is built, and a nonzero code returns its
		// result at once without changing the map or mask.
		result = executeModify("IBM.EssVolumeGroup", vg, new NIVolumeGroupConverter());

		if (result.getCode() != 0) {
			return result ;
		}

		NIVolumeGroupID vgID = (NIVolumeGroupID)result.getResourceID() ;

		// Build the volume array from the volume map or the volume group list
		NIVolumeGroupType vgType = vg.getType() ;

		// If the volume map is null, varr stays empty and the change action is sent with no
		// volumes.
		NIVolumeID[] varr = new NIVolumeID[0];
		{
			NIVolumeMap vmap = null ;
			if (vg.getVolumeGroupList() == null) {
				// The client is downlevel NI application
				if (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256) {
					// Not valid
					throw new NIUnsupportedException("Unsupported downlevel application.") ;
				}
				vmap = vg.getVolumeMap();
				if (vmap != null)
				{
					varr = vmap.toArray() ;
				}
			} else {
				if (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256) {
					// We have 256 vol in this volume group
					varr = (NIVolumeID[])((NIVolumeGroupMap)vg.getVolumeGroupList()).getMapContents().toArray(new NIVolumeID[0]) ;
				} else {
					varr = (NIVolumeID[])vg.getVolumeGroupList().getVolumesInVolumeGroup().toArray(new NIVolumeID[0]) ;
				}
			}
		}

		NIConfigResult actionResult;
		if (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256) {
			// We have 256 vol in this volume group
			// executeAction for changing volume map directly
			actionResult = executeAction("IBM.EssVolumeGroup", vgID, new NIVolumeGroupConverter(), "changeVolumeMap", NItoMcConverter.toChangeVolumeMap(varr, false, 0, null));
		} else {
			// executeAction for changing volume mask
			actionResult = executeAction("IBM.EssVolumeGroup", vgID, new NIVolumeGroupConverter(), "changeVolumeMask", NItoMcConverter.toChangeVolumeMask(varr, false, 0, null));
		}

		// If the map or mask action fails, the result carries the action's code. On success, the
		// modify result from above is returned.
		if (actionResult.getCode() != 0) {
          	return new NIConfigCreatedResultImpl(vgID, false, actionResult.getCode()) ;
		}

		return result ;
    }

	//NILogicalConfigurationService methods
    @Override
    public NIExtentUsageResult queryExtentUsage(NIRankID id) throws NIServerException
    {
        NIRankConverter r = new NIRankConverter();
        return (NIExtentUsageResult) executeQueryAction("IBM.EssRank", id, r, "queryExtentUsage", r.toQueryExtentUsageAction(), NIExtentUsageResultImpl.class);
    }

    @Override
    public NIExtentUsageResult[] queryExtentUsage(NIRankID[] ids)
    throws NIUnavailableServerException, NIServerException,
    NIUnsupportedException, NIUnauthorizedServerException
    {
        NIExtentUsageResult[] results = new NIExtentUsageResult[ids.length];
        // One server query per rank. An exception for any rank stops the loop and discards earlier
        // results.
        for (int i = 0; i < ids.length; i++)
        {
            results[i] = queryExtentUsage(ids[i]);
        }
        return results;
    }

    @Override
    public NIConfigQueryResult getExtentPools(NIESSID subsystem) throws NIServerException
    {
        // The subsystem argument is not used in the query; all extent pools are requested.
        return executeQuery("IBM.EssSegmentPool", null, new NIExtentPoolConverter());
    }

    @Override
    public NIConfigQueryResult getExtentPools(NIExtentPoolID[] ids) throws NIServerException
    {
        return executeQuery("IBM.EssSegmentPool", createIdQueryString(ids, new NIExtentPoolConverter()), new NIExtentPoolConverter());
    }

    @Override
    public NIConfigCreatedResult createExtentPool(NIExtentPool param) throws NIServerException
    {
        return executeCreate("IBM.EssSegmentPool", param, new NIExtentPoolConverter());
    }

    @Override
    public NIConfigResult[] deleteExtentPool(NIExtentPoolID[] ids) throws NIServerException
    {
        NIConfigResult[] results = new NIConfigResult[ids.length];
        // Each pool is deleted on its own. A failed result does not stop the loop, but a thrown
        // exception does.
        for (int i = 0; i < ids.length; i++)
        {
            results[i] = executeDelete("IBM.EssSegmentPool", ids[i], new NIExtentPoolConverter());
        }
        return results;
    }

    @Override
    public NIConfigResult[] modifyExtentPool(NIExtentPool[] params) throws NIServerException
    {
        NIConfigResult[] results = new NIConfigResult[params.length];
        Object unused = null ;
        for (int i = 0; i < params.length; i++)
        {
        	// The special path runs only when setExtentLimit was among the recorded set methods
        	// and the ESE limits are either a range (max differs from min) or both exactly 0.0f;
        	// equal nonzero limits take the plain modify below.
        	if (((NIExtentPoolImpl) params[i]).getSetMethods().contains("setExtentLimit")
        			&& ((((NIExtentPoolImpl) params[i]).getEseMaxLimit() != ((NIExtentPoolImpl) params[i]).getEseMinLimit())||
        					(((NIExtentPoolImpl) params[i]).getEseMaxLimit() == 0.0f && ((NIExtentPoolImpl) params[i]).getEseMinLimit() == 0.0f)))
        	{
        		//The range of allocating ese has been set.
    			NIExtentPoolImpl ep = (NIExtentPoolImpl)params[i];
    			if (ep.getExtentLimit() < ep.getEseMaxLimit())
    			{
    				//To modify max ese from best_effort to max_effort.
    				//First to set max ese capacity to the value of the input extent limit,
    				//then to set max ese capacity to be real capacity of the expool, that's using up all the available real capacity.
    				ep.setEseMaxLimit(ep.getExtentLimit());
    				// The extent limit is dropped from the recorded set methods, so this first
    				// modify carries the new ESE max limit and the second modify writes the extent
    				// limit from the re-queried pool.
    				ep.getSetMethods().remove("setExtentLimit");
    				results[i] = executeModify("IBM.EssSegmentPool", ep, new NIExtentPoolConverter());
					if (results[i].isSuccessful())
					{
					// The pool is re-read after the first modify, and the second modify is built
					// from those values. If the re-read fails or returns nothing, results[i] keeps
					// the successful first result.
					NIConfigQueryResult result = getExtentPools(new NIExtentPoolID[]{(NIExtentPoolID)params[i].getID()});
						if (result.isSuccessful() && result.getResourceList().size() != 0)
						{
							//Modify max ese limit to be real capacity of the expool.
							NIExtentPoolImpl ext = (NIExtentPoolImpl)result.getResourceList().get(0);
							ext.setExtentLimit(ext.getEseMaxLimit());
							results[i] = executeModify("IBM.EssSegmentPool", ext, new NIExtentPoolConverter());
						}
					}
					else
					{
						logger.debug_general("modify extent pool failed, due to error code: " + Integer.toHexString(results[i].getCode()));
						// Only a failed first step of this branch remaps -1101901001 to
						// -1099688123; any other code is returned as it came.
						if (results[i].getCode() == -1101901001)
						{
							logger.debug_general("Convert error code: " + Integer.toHexString(results[i].getCode()) + " to " + Integer.toHexString(-1099688123));
							results[i] = new NIConfigResultImpl(results[i].getResourceID(),false,-1099688123L);
						}
	    			}
    			}
    			else if (ep.getExtentLimit() > ep.getEseMaxLimit())
    			{
    				//To modify max ese limit from max_effort to best_effort.
    				//First to directly set max ese limit to the input extent limit, that's reset max ese limit to new value,
    				//leave some available ese. Then reset max ese limit to be real capacity of the expool, because the ese has been filled full.
    				results[i] = executeModify("IBM.EssSegmentPool", ep, new NIExtentPoolConverter());
    				// Here the first modify sends the caller's pool unchanged. The re-read then
    				// copies the pool's extent limit into its ESE max limit.
    				if (results[i].isSuccessful())
    				{
    					NIConfigQueryResult result = getExtentPools(new NIExtentPoolID[]{(NIExtentPoolID)params[i].getID()});
    					if (result.isSuccessful() && result.getResourceList().size() != 0)
    					{
    						//Reset max ese limit to be real capacity of the expool.
    						NIExtentPoolImpl ext = (NIExtentPoolImpl)result.getResourceList().get(0);
    						ext.setEseMaxLimit(ext.getExtentLimit());
    						results[i] = executeModify("IBM.EssSegmentPool", ext, new NIExtentPoolConverter());
    					}
    				}
    			}
    			else
    			{
    				//Sometimes, it needs to modify the defined min and max ese limit.
    				//The modified values are the same and both unequal to real capacity of the expool.
    				results[i] = executeModify("IBM.EssSegmentPool", ep, new NIExtentPoolConverter());
    			}
    		}
        	else
        	{
		        results[i] = executeModify("IBM.EssSegmentPool", params[i], new NIExtentPoolConverter());
				if (!results[i].isSuccessful())
				{
					logger.debug_general("modify extent pool failed, due to error code: " + Integer.toHexString(results[i].getCode()));
					// On the plain modify path, only -1101901003 is remapped, to -1101901017.
					if (results[i].getCode() == -1101901003)
					{
						logger.debug_general("Convert error code: " + Integer.toHexString(results[i].getCode()) + " to " + Integer.toHexString(-1101901017));
						results[i] = new NIConfigResultImpl(results[i].getResourceID(),false,-1101901017L);
					}
				}
        	}
        }
        return results;
    }

    @Override
    public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID id) throws NIServerException
    {
        return queryExtentAvailability(id, NICapacityUnitMBOption.OPTION);
    }

    @Override
    public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID id, NICapacityUnitOption unitOption) throws
    NIUnavailableServerException, NIServerException,
    NIUnsupportedException, NIUnauthorizedServerException
    {
        // check the pass-in option valid or not
        if (!isMBOption(unitOption))
        {
			throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
		}
        NIExtentPoolConverter r = new NIExtentPoolConverter();
        return (NIExtentAvailabilityResult) executeQueryAction("IBM.EssSegmentPool", id, r, "queryExtentAvailability", r.toQueryExtentAvailabilityAction(), NIExtentAvailabilityResultImpl.class);
    }

    @Override
    public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] ids) throws NIServerException
    {
        NIExtentAvailabilityResult[] results = new NIExtentAvailabilityResult[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            // Each pool is queried in MB. An exception for one pool ends the loop, and no partial
            // array is returned.
            results[i] = queryExtentAvailability(ids[i], NICapacityUnitMBOption.OPTION);
        }
        return results;
    }

    /**
     * @deprecated
     */
    @Override
    @Deprecated
    public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] ids) throws NIServerException
    {
		{
            NIConfigQueryResult smallExtentCaps = checkSmallExtent(ids);
			if (smallExtentCaps != null && smallExtentCaps.isSuccessful())
			{
				//Bring extentPool size back as GB unit.
				return queryExtentDescriptors(ids, NICapacityUnitGBOption.OPTION);
			}
			else
			{
				List<NIExtentDescriptorsResult> results = new ArrayList<NIExtentDescriptorsResult>();
				for (int i = 0; i < ids.length; i++)
				{
					// When checkSmallExtent returns null, every pool gets code 1. Otherwise every
					// pool gets the check's failure code.
					int errorCode = smallExtentCaps != null ? smallExtentCaps.getCode() : 1;
					results.add(new NIExtentDescriptorsResultImpl(false, errorCode, ids[i], (NIRealExtentDescriptor)null, (NIVirtualExtentDescriptor)null));
				}
				return results.toArray(new NIExtentDescriptorsResult[0]);
			}
		}
    }

    @Override
    public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] ids, NICapacityUnitOption unitOption) throws NIServerException
    {
		// Query the detailed information of the given array of extent pool IDs.
		NIMcLogicalConfigQuery53Result query53Result[] = null;
		try
		{
			query53Result = mcQuery53DetailedInfo(ids, 3, unitOption);
			// The results may come back as an IOU that has to be redeemed
			if (query53Result.length > 0 && query53Result[0] instanceof NIIou)
			{
				// An IOU in the first slot stands for the whole answer, so redeeming it replaces
				// the entire array.
				query53Result = (NIMcLogicalConfigQuery53Result[])((NIIou)query53Result[0]).redeem();
			}
		}
		catch(InterruptedException ie)
		{
			// An interrupt while redeeming is reported as the server being unavailable.
			throw new NIUnavailableServerException(6);
		}

		// The output has one entry per query result, not per requested ID, so its length follows
		// the server's answer.
		NIExtentDescriptorsResultImpl[] result = new NIExtentDescriptorsResultImpl[query53Result.length];
		for (int index = 0; index < query53Result.length; index++)
		{
			if (query53Result[index].isSuccessful())
			{
				logger.debug_detailed("query53Result[" + index + "] == {" + query53Result[index] + "}.");
				NIRealExtentDescriptor realExtentDescriptor = null;
				NIVirtualExtentDescriptor virtualExtentDescriptor = null;
				NIMcQuery53ResponseDetailedInfoVer3 detailedInfo = (NIMcQuery53ResponseDetailedInfoVer3) query53Result[index].getDetailedInfo();

				// The pool ID combines the subsystem ID from the result with the pool number from
				// the detailed info, not the ID the caller passed.
				NIExtentPoolID extentPoolID = new NIExtentPoolID((NIESSID)query53Result[index].getResourceID(), detailedInfo.getExtentPoolID());

				realExtentDescriptor =
						new NIRealExtentDescriptor(extentPoolID,
												   detailedInfo.getSizeOfExtentPool(),
												   detailedInfo.getAvailableRealCapacity(),
												   detailedInfo.getAllocatedRealCap(),
												   detailedInfo.getStdVolsCapConfigured(),
												   detailedInfo.getRealCapConsumedForESE(),
												   detailedInfo.getAllocatedRealCapacityForRepostory(),
												   detailedInfo.getRealCapConsumedForVR(),
												   detailedInfo.getSizeOfRepository(),
												   detailedInfo.getRealCapInPreparationPhase(),
												   detailedInfo.getAllocatedRealCapForSrcDer(),
												   detailedInfo.getAllocatedRealCapForTgtDer(),
												   detailedInfo.getSpaceAllocatedInRepository(),
												   detailedInfo.getRestrictedRealCapacity(),
												   detailedInfo.getReservedRealCapacity());

				// transfer detailed information into virtualExtentDescriptor
				// Extent size: 2 = 16MB, 1 = 1GB, 0 = unknown
				int extentSize = 0;

				if (detailedInfo.isExtentSizesValid())
				{
					// The 16MB flag is tested first, so a response with both flags set reports 2.
					// If the sizes are not marked valid, the value stays 0.
					if (detailedInfo.isFlag16MBExtents())
					{
						extentSize = 2;
					}
					else if (detailedInfo.isFlag1GBExtents())
					{
						extentSize = 1;
					}
				}

				virtualExtentDescriptor =
					new NIVirtualExtentDescriptor(extentPoolID,
												  detailedInfo.getSizeOfVirCap(),
												  detailedInfo.getEseVolsVirCapConfigured(),
												  detailedInfo.getTseVolsVirCapConfigured(),
												  detailedInfo.getVirCapInPreparationPhase(),
												  detailedInfo.getAllocatedVirtualCapacity(),
												  detailedInfo.getReservedVirtualCapacity(),
												  detailedInfo.getAvailableVirtualCapacity(), extentSize);
				result[index] = new NIExtentDescriptorsResultImpl(true, 0L, extentPoolID, realExtentDescriptor, virtualExtentDescriptor);
			}
			else
			{
				// Failed entries carry the server code and null descriptors, including a null pool
				// ID.
				result[index] = new NIExtentDescriptorsResultImpl(false, query53Result[index].getCode(), null, null, null);
			}
		}

		return result;
    }

}
