package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIExtentPoolConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIResourceGroupConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeGroupConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMKeyRetrieval;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerKpipeInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.NISledRunnerQueryPerfGroupRequest;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.NISledRunnerQueryPerfGroupResponse;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIDeviceCertificateResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupOption;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupSafeLastIOWindow;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The agent implementation of the Native Interface Logical Configuration
 * Service
 * 
 * @see NILogicalConfigurationService
 */
public class NILogicalConfigurationServiceAgent
    extends NIConfigServiceAgent
    implements NILogicalConfigurationService {

	private static final SmartLogger logger = new SmartLogger(NILogicalConfigurationServiceAgent.class, false);
	private NISystemEventAgent systemEventAgent;
	private NIHostConfigurationServiceAgent hostAgent;
    private static int id = 0;	                            
    
    /*
     *  (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#mergeExtentPool(com.ibm.storage.ess.ni.identifiers.NIExtentPoolID, com.ibm.storage.ess.ni.identifiers.NIExtentPoolID)
     */
    @Override
    public NIConfigResult mergeExtentPool (
    			NIExtentPoolID sourceID, NIExtentPoolID targetID)
    	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
    	// Failure codes after which the merge is still reported as a system event. A failed merge
    	// whose code is not listed here raises no event.
    	int[] dpe_error = {
			-1101917322 ,
			-1101917321 ,
			-1101917320 ,
			-1101909127 ,
			-1101905024 ,
			-1101905023 ,
			-1101905022 ,
			-1101905021 ,
			-1101905020 ,
			-1101905019 ,
			-1101905018 ,
			-1101905017 ,
			-1101896824 ,
			-1101896823 ,
			-1101896822 ,
			-1101896821 ,
			-1101896820
    	};
    	
    	/*
    	 * save source ID's name before calling executeAction
    	 */ 
    	String sourceName = NISystemEventUtil.getPoolNameFromID(systemEventAgent, sourceID);
    	
    	NIExtentPoolConverter converter = new NIExtentPoolConverter();  	
    	
    	NIConfigResult result = executeAction("IBM.EssSegmentPool", targetID, converter, "reconfigurePools", 				
        		converter.toMergeExtentPoolAction(sourceID, targetID));
    	
        // Events are raised only when an event agent has been set and system events are enabled.
        // The merge result is returned either way.
        if(systemEventAgent != null){
			// check the result
			boolean extent_can_merge = false;
			int l = 0;
			
			// check result code with error codes on DPE
			if(result.isSuccessful() == false){
				for(l=0; l < dpe_error.length; l++){
					if(dpe_error[l] == result.getCode()){
						extent_can_merge = true;
						break;
					}
				}
			}
			
			// enqueue to system event queue only when the result code is success or related to DPE
			if( (result.isSuccessful()==true || extent_can_merge == true) && (NISystemEventAgent.isSystemEventEnabled()==true) ){
				// get the target name
				String targetName = NISystemEventUtil.getPoolNameFromID(systemEventAgent, targetID);

				NISystemEventImpl asyncEvent = new NISystemEventImpl(
						229,
						1,
						new Object[] {sourceID, targetID},
						new String[] {sourceName, targetName});
				systemEventAgent.enqueueSystemEvent(asyncEvent);
			}
        }
        return result;
    }
    
	/**
	 * Get the lists of Performance Groups for one ESS.
	 *
	 * @param essID The ID for a specific ESS.
	 * 
	 * @throws NIServerException Catastrophic failure at the far server
	 * @throws NIUnavailableServerException Server not available on the
	 * network.
	 * @return list of Performance Groups on a Storage array.
	 */
    @Override
    public NIConfigQueryResult getPerformanceGroups(NIESSID essID)
        throws NIUnavailableServerException, 
               NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

    	NIConfigQueryResultImpl result = null;
    	// The same interface instance can be shared by several callers. Locking on it keeps one
    	// connect, send and resolve sequence from interleaving with another.
    	NISledRunnerInterface sri = NISledRunnerInterface.getSledRunnerInterface(NISledRunnerKpipeInterface.class);    	
		
		synchronized(sri){
			if(sri.connect(true) == true){
				byte[] responseBytes = null;
				try{
					responseBytes = sri.sendRequest(
						(new NISledRunnerQueryPerfGroupRequest(essID)).getRequestData());
					
					NISledRunnerQueryPerfGroupResponse response = 
						new NISledRunnerQueryPerfGroupResponse(essID);
					response.resolve(responseBytes);
					
					if(response.getCode() == 0)
					{
						// Copy the array into an ArrayList so the list can be changed. The
						// ID-filtering overload removes entries through its iterator, and a plain
						// Arrays.asList view would throw on remove.
						ArrayList<NIPerformanceGroup> ngList = new ArrayList<NIPerformanceGroup>();
						ngList.addAll(Arrays.asList(response.getPerformanceGroups()));
						result = new NIConfigQueryResultImpl(ngList, true, response.getCode());
					}
					else
					{
						result = new NIConfigQueryResultImpl(null, false, response.getCode());
					}
				}catch(NITimeoutServerException e){
					// Which failure code a timeout gets depends on whether the cache's server
					// number is 0. The connect failure below uses a separate pair of codes.
					int iCode = (NIAgentCache.CACHE.getServerNum() == 0)? -1099497728 : -1099497727;
					result = new NIConfigQueryResultImpl(null, false, iCode);
				}					
			}else{
				int iCode = (NIAgentCache.CACHE.getServerNum() == 0)? -1099497726 : -1099497725;
				result = new NIConfigQueryResultImpl(null, false, iCode);
			}
		}// synchronized		    
    	return result;
    }
    
    /**
     * This is a helper function that retrieves all the performance groups
     * and then filters out the ones that weren't specifically requested.
     */
	@Override
	public NIConfigQueryResult getPerformanceGroups(
			NIPerformanceGroupID[] performanceGroupIDs) 
			throws NIUnavailableServerException, NIServerException, 
				NIUnsupportedException, NIUnauthorizedServerException	{
        // A null or empty ID array fails without contacting the server.
        if (performanceGroupIDs == null || performanceGroupIDs.length == 0)
        {
        	return new NIConfigQueryResultImpl( null, false, -1099694077L );
        }
        
        // Only the first ID's ESS is queried. An ID from a different ESS matches only if that ESS
        // happens to have a group with the same number.
        NIConfigQueryResult result = getPerformanceGroups( performanceGroupIDs[0].getESS() );
        
        if ( result.isSuccessful() )
        {
        	// Post process the list to remove unwanted performance group numbers
        	HashSet<String> numbers = new HashSet<String>();
        	for ( int i = 0; i < performanceGroupIDs.length; i++ )
        	{
        		int number = performanceGroupIDs[i].getPerformanceGroupNumber();
        		numbers.add(number + "");
        	}
        	
        	
        	// Filtering happens in place on the list held by the returned result.
        	Iterator<NIPerformanceGroup> iter = result.getResourceList().iterator();
        	while ( iter.hasNext() )
        	{
        		NIPerformanceGroup ng = iter.next();
        		NIPerformanceGroupID thisID = (NIPerformanceGroupID) ng.getID();
        		if (!(numbers.contains( thisID.getPerformanceGroupNumber() + "")))
        		{
        			iter.remove();
        		}
        	}
        }
        
		return result;
	}
	
    /*
     *  (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#cancelMigration(com.ibm.storage.ess.ni.identifiers.NIVolumeID[])
     */
    @Override
    public NIConfigResult [] cancelMigration(NIVolumeID[] volumeID) 
    	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {    	
       	NIVolumeConverter converter = new NIVolumeConverter();
        // One result per volume, in input order. An empty array yields an empty array, and each
        // volume's outcome is independent of the others.
        NIConfigResult []results = new NIConfigResult [volumeID.length];
        
        for (int i = 0 ; i < volumeID.length; i++)
        {
        	results[i] = executeAction("IBM.EssLogicalVolume", volumeID[i], converter, "cancelVolumeMigration", 				
        		converter.toCancelVolumeMigrationAction());
        }
        return results;
    }

    /*
     *  (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#pauseMigration(com.ibm.storage.ess.ni.identifiers.NIVolumeID[])
     */
    @Override
    public NIConfigResult [] pauseMigration(NIVolumeID[] volumeID) 
    	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {    	
       	NIVolumeConverter converter = new NIVolumeConverter();
        // One result per volume, in input order. An empty array yields an empty array.
        NIConfigResult []results = new NIConfigResult [volumeID.length];
        
        for (int i = 0 ; i < volumeID.length; i++)
        {
        	results[i] = executeAction("IBM.EssLogicalVolume", volumeID[i], converter, "pauseVolumeMigration", 				
        		converter.toPauseVolumeMigrationAction());
        }
        return results;
    	
    }
    
    /*
     *  (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#resumeMigration(com.ibm.storage.ess.ni.identifiers.NIVolumeID[])
     */
    @Override
    public NIConfigResult [] resumeMigration(NIVolumeID[] volumeID) 
    	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {    	
       	NIVolumeConverter converter = new NIVolumeConverter();
        // One result per volume, in input order. An empty array yields an empty array.
        NIConfigResult []results = new NIConfigResult [volumeID.length];
        
        for (int i = 0 ; i < volumeID.length; i++)
        {
        	results[i] = executeAction("IBM.EssLogicalVolume", volumeID[i], converter, "resumeVolumeMigration", 				
        		converter.toResumeVolumeMigrationAction());
        }
        return results;    	
    }

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#createResourceGroup(com.ibm.storage.ess.ni.application.resource.NIResourceGroup)
	 */
	@Override
	public NIConfigCreatedResult createResourceGroup(
		NIResourceGroup resourceGroup) 
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

	    return executeCreate("IBM.EssResourceGroup", resourceGroup, new NIResourceGroupConverter());
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#deleteResourceGroups(com.ibm.storage.ess.ni.identifiers.NIResourceGroupID[])
	 */
	@Override
	public NIConfigResult[] deleteResourceGroups(NIResourceGroupID[] rgID) 
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException	{
    	
    	NIResourceGroupConverter converter = new NIResourceGroupConverter();
        NIConfigResult[] results = new NIConfigResult[rgID.length];
        
        for (int i = 0 ; i < rgID.length; i++)
        {
        	results[i] = executeDelete("IBM.EssResourceGroup", rgID[i], converter);
        }
        return results;    	
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#getResourceGroups(com.ibm.storage.ess.ni.identifiers.NIESSID)
	 */
	@Override
	public NIConfigQueryResult getResourceGroups(NIESSID essID) throws NIUnavailableServerException,
		NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

		return executeQuery("IBM.EssResourceGroup", null, new NIResourceGroupConverter());
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#getResourceGroups(com.ibm.storage.ess.ni.identifiers.NIResourceGroupID[])
	 */
	@Override
	public NIConfigQueryResult getResourceGroups(NIResourceGroupID[] rgID) 
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
	    
		NIResourceGroupConverter converter = new NIResourceGroupConverter();
		
		return executeQuery("IBM.EssResourceGroup", createIdQueryString(rgID, converter),
				converter);
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#modifyResourceGroup(com.ibm.storage.ess.ni.application.resource.NIResourceGroup)
	 */
	@Override
	public NIConfigResult modifyResourceGroup(NIResourceGroup resourceGroup) 
		throws NIUnavailableServerException,
	    NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
				
		return executeModify("IBM.EssResourceGroup", resourceGroup, new NIResourceGroupConverter());
	}	
	  
	/** 
	 * helper function:
	 * 
	 * use general query to get a list of NIESS
	 * 
	 * @return query result containing a list of NIESS
	 */
	public NIConfigQueryResult getESSs() throws NIServerException
	{			
		// Runs on the local session rather than the session executeQuery picks by default.
		return executeQuery("IBM.EssStorageFacilityImage", null, new NIESSConverter(), NIMcSessionManager.localSession);
	}
	
	/**
	 * helper function
	 * Extract to-remove volume(s) from VG's mask, return these volumes
	 */
	private NIVolumeID[] extractToRemoveVolumesFromMask(NIVolumeID[] curVGIDs,
			NIVolumeID[] desiredIDs) {

		// Mask groups have no slots, so a current volume is removed when it appears nowhere in the
		// desired list. The order of the current list is kept, and the cost is current times
		// desired comparisons.
		ArrayList<NIVolumeID> arrToRem = new ArrayList<NIVolumeID>();
		
		boolean bcontain = false;
		for (int i = 0; i < curVGIDs.length; i++) {
			
			bcontain = false;
			for(int j = 0; j < desiredIDs.length; j++){
				if (curVGIDs[i].compareTo(desiredIDs[j]) == 0) {
					bcontain = true;
					break;
				} 
			}
			
			if(!bcontain){
				// don't have, add to removed list
				arrToRem.add(curVGIDs[i]);
			}
		}
		return (NIVolumeID[]) arrToRem.toArray(new NIVolumeID[0]);
	}

	/**
	 * helper function
	 * Extract to-remove volume(s) from VG's map, return these volumes
	 */
	private NIVolumeID[] extractToRemoveVolumesFromMap(NIVolumeID[] curVGIDs,
			NIVolumeID[] desiredIDs) {

		// Map groups are positional: slot i is removed when its volume differs from desired slot
		// i. Example: current [A,B,C] and desired [A,X] give [B,C], with B differing at slot 1 and
		// C lying beyond the desired length.
		ArrayList<NIVolumeID> arrToRem = new ArrayList<NIVolumeID>();
		
		int size = curVGIDs.length;
		if (size > desiredIDs.length) {
			size = desiredIDs.length;
		}
		
		int i = 0;
		for( ;i < size; i++){
			// Null current slots inside the overlap are skipped. Entries past the desired length
			// are all added, nulls included.
			if ( (curVGIDs[i] != null) && (curVGIDs[i].compareTo(desiredIDs[i]) != 0) ) {
				// remove cur one
				arrToRem.add(curVGIDs[i]);
			}
		}	
		// move all left items after curVGIDs[i]
		for( ; i < curVGIDs.length; i++){
			// remove cur one
			arrToRem.add(curVGIDs[i]);
		}
		
		return (NIVolumeID[]) arrToRem.toArray(new NIVolumeID[0]);
	}
	
	/**
	 * helper function
	 * Extract message variables from a message string
	 */
	private String[] extractMsgVariables(String msg) {

	    List<String> arrMsgVars = new ArrayList<String>();    
		
	    try
	    {
	    	// Only the text from the last "<var>" on, in any case, is used. Splitting on ':' puts
	    	// the tag itself in piece 0, which is skipped. Example: "x<VAR>:a: b\n" gives
	    	// ["a","b"].
	    	int i = msg.toLowerCase().lastIndexOf("<var>");			
	    	if( i != -1){	    		
				String[] strArr = msg.substring(i).split(":");
				for (int j = 1; j < strArr.length; j++) {
					String tmp = strArr[j];
					// Pieces are trimmed and stripped of CR and LF. Empty pieces between colons
					// are kept, while trailing empty ones are dropped by split.
					arrMsgVars.add(tmp.trim().replaceAll("\r|\n", ""));
				}
	    	}		
	    }
	    catch(Exception e)
	    {
	    	logger.throwable(e);
	    }

	    if (arrMsgVars.size() > 0) {
	    	return (String[]) arrMsgVars.toArray(new String[0]);
	    }

	    // no message variables
	    return null;
	}
	
	/**
	 * change mask or map VG's set of volumes to the specified ones
	 * @return NIConfigResult
	 */
	@Override
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup vg, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIServerException,
				NIUnsupportedException, NIUnauthorizedServerException {

		NIConfigResult result;
		
		//Verify parameter array
		result = precheckForVolumeGroup(vg);
		
		if(!result.isSuccessful())
			return result;
		else
			return processVolumeGroupModification(vg, options);		
	}
	
	public NIConfigResult processVolumeGroupModification(NIVolumeGroup vg, NIVolumeGroupOption[] options) 
		throws NIUnavailableServerException, NIServerException,
		NIUnsupportedException, NIUnauthorizedServerException {

		// With no options, the overload that takes no window value handles the change.
		if (options == null || options.length == 0) {
			return processVolumeGroupModification(vg);
		}
		
		int val = -1;
		
		// Only the first option is considered, and only when it is a last-IO window option.
		if ( (options != null) && (options.length > 0) && (options[0] instanceof NIVolumeGroupSafeLastIOWindow)) {
			
			NIVolumeGroupSafeLastIOWindow wind = (NIVolumeGroupSafeLastIOWindow)options[0];
			val = NIVolumeGroupSafeLastIOWindow.getLastIOWindow();
		}
		
		// A missing or non-positive window falls back to 300.
		if (val <= 0) {
			val = 300;
		}
		
		Object array = null; 

		NIVolumeGroupID vgID = (NIVolumeGroupID)vg.getID();
		
		// The current group is read so the volumes to remove can be worked out. A failed or empty
		// query leaves vgGrp null.
		NIConfigQueryResult qResult = getVolumeGroups(	new NIVolumeGroupID[] {(NIVolumeGroupID)vg.getID()} );
		NIVolumeGroup vgGrp = null;
		if(qResult != null && qResult.isSuccessful()){
			if(qResult.getResourceList() != null && qResult.getResourceList().size()>0) {		
				try{					
					vgGrp = (NIVolumeGroup)qResult.getResourceList().get(0);
				}catch(Exception e){
					// A resource that cannot be used as a volume group is reported with code 2.
					return new NIConfigCreatedResultImpl( vgID, false, 2 );
				}
			}	
		}
    	
    	NIVolumeGroupType vgtype = vg.getType();
		NIVolumeID[] ids = new NIVolumeID[]{};
		NIVolumeID[] curVGIDs = new NIVolumeID[]{};

		// With no volume group list, the desired IDs come from the volume map. curVGIDs stays
		// empty, so nothing is computed for removal.
		if(vg.getVolumeGroupList() == null){
			
			//This is a DS8K Type, so call should include lun values
			if(vgtype instanceof NIVolumeGroupTypeSCSIMap256 ||
			   vgtype instanceof NIVolumeGroupTypeSCSI520Map256){
				// Map-type groups must supply a volume group list. Here they are rejected rather
				// than sent without LUN positions.
				throw new NIUnsupportedException("Unsupported downlevel application.");
			}
			
			NIVolumeMap volMap = vg.getVolumeMap();
			if( volMap != null)
				ids = volMap.toArray();
		}
		else{
			
			// get cur VG's list
            if( vgGrp == null )
            {
				// Removals cannot be computed without the current group, so this fails with code 2
				// before any action is sent.
				return new NIConfigCreatedResultImpl( vgID, false, 2 );
			}    				

    if (vgtype instanceof NIVolumeGroupTypeSCSIMap256 ||
		vgtype instanceof NIVolumeGroupTypeSCSI520Map256) {
		// Map contents keep slot positions, which extractToRemoveVolumesFromMap relies on.
		ids = (NIVolumeID[]) ((NIVolumeGroupMap)vg.getVolumeGroupList()).
												getMapContents().toArray(new NIVolumeID[0]);
		curVGIDs = (NIVolumeID[]) ((NIVolumeGroupMap)vgGrp.getVolumeGroupList()).
												getMapContents().toArray(new NIVolumeID[0]);
	} else {
		ids = (NIVolumeID[])vg.getVolumeGroupList().getVolumesInVolumeGroup().toArray(new NIVolumeID[0]);
		curVGIDs = (NIVolumeID[])vgGrp.getVolumeGroupList().getVolumesInVolumeGroup().toArray(new NIVolumeID[0]);
	}
}

		NIConfigResult result;

// Map types go through changeVolumeMap with positional removals. All other types go through
// changeVolumeMask with set-difference removals.
if (vgtype instanceof NIVolumeGroupTypeSCSIMap256 ||
	vgtype instanceof NIVolumeGroupTypeSCSI520Map256) {

	NIVolumeID[] toRemoveIDs = extractToRemoveVolumesFromMap(curVGIDs, ids); 
	result = executeAction("IBM.EssVolumeGroup", vgID, 
			new NIVolumeGroupConverter(), "changeVolumeMap", 				
			NItoMcConverter.toChangeVolumeMap(ids, true, val, toRemoveIDs));

} else {
	
	NIVolumeID[] toRemoveIDs = extractToRemoveVolumesFromMask(curVGIDs, ids);
	result = executeAction("IBM.EssVolumeGroup", vgID, 
		new NIVolumeGroupConverter(), "changeVolumeMask", 				
		NItoMcConverter.toChangeVolumeMask(ids, true, val, toRemoveIDs));
	}
    
    // Any non-zero code is returned as a failed created result that carries the group ID.
    if(result.getCode() != 0){

    	NIConfigCreatedResultImpl createRes = new NIConfigCreatedResultImpl(vgID, false, result.getCode());
    	
    	String[] msgVars = result.getMsgVariables();
    	if( (msgVars!=null) && (msgVars.length > 0) ) {
			    					
    		// Only the first message variable is parsed into separate variables. If parsing yields
    		// nothing, the returned result gets no message variables.
    		msgVars = extractMsgVariables(msgVars[0]);
    		if( msgVars!=null ) {
	    		createRes.setMsgVariables(msgVars);
    		}
    	}
			    				
    	return createRes;

	}

    return result;
	}
	
	/**
	 * Collects one multi-array ID per array site of each array of the rank. An array or site list
	 * that is null is skipped, and a failed query yields an empty array.
	 */
	private NIMArrayID[] getMArrayIDs(NIRank rank) 
	throws NIServerException
	{
		List<NIMArrayID> result = new ArrayList<NIMArrayID>();
		NIConfigQueryResult result1 = getArrays(rank.getArrayIDs());
		if( result1.isSuccessful() && result1.getResourceList() != null )
		{
			for (int i = 0; i < result1.getResourceList().size(); i++ ) 
			{  
				NIArray curArray = (NIArray)result1.getResourceList().get(i);
				if( curArray != null )		
				{
					NIArraySiteID[] curArraySites = curArray.getArraySites();
					if(curArraySites!=null)
					{
						for( int j=0; j<curArraySites.length; j++)
						{
							result.add(new NIMArrayID(curArraySites[j].getESS(), curArraySites[j].getArraySiteNumber()));				
						}				
					}
				}
			}
		}
		return (NIMArrayID[]) result.toArray(new NIMArrayID[result.size()]);
	}
    
	public void setHostServiceAgent(NIHostConfigurationServiceAgent hostAgent)
	{
		this.hostAgent = hostAgent;
	}
	
	/**
	 * 
	 * Determine if it is possible to retrieve EKM key for the Encryption Group
	 * specified.
	 *
	 * @param encGrpID An encryption group identifier.
	 * @return Test result.
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 */
	@Override
	public NIResult testKeyRetrieval(NIEncryptionGroupID encGrpID)
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException 
	{		
		NIQueryEncryptionGroupsResult queryEkmResult = getEncryptionGroups(new NIEncryptionGroupID[]{encGrpID});
		
		// A failed query is passed on with its own code and success flag.
		if (queryEkmResult.isSuccessful()) {
			
			// Key retrieval runs only when the group exists.
			if (queryEkmResult.getEncryptionGroups().size()>0) {				
				return NIEKMKeyRetrieval.getInstance().execute(encGrpID);				
			}
			else {
				// The query succeeded inside this branch, so the flag passed here is always false.
				return (NIResult)(new NIConfigResultImpl(encGrpID, !queryEkmResult.isSuccessful(), -1106046967L));				
			}
		}
		else {
			return (NIResult)(new NIConfigResultImpl(encGrpID, queryEkmResult.isSuccessful(), queryEkmResult.getCode()));
			
		}
		
	}
	
	@Override
	public NIDeviceCertificateResult exportCertificate(NIEncryptionGroupID encGrpID, String certPath, 
			boolean includeRootCAExternal)
	throws NIUnavailableServerException, NIServerException,	NIUnsupportedException, NIUnauthorizedServerException 
	{
		
		return exportCertificate(encGrpID,"",certPath,includeRootCAExternal);						
	
	}

}
