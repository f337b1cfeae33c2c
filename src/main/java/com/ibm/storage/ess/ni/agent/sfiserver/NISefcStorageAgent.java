/*
 * Manages space-efficient storage for extent pools through a logical configuration agent: it
 * creates, modifies, deletes and reports repository and virtual aux volumes, plus an ESE
 * repository that is kept as equal ESE max and min limits on the extent pool. Create and modify
 * first ask the agent which Create or Expand actions to run and then run them in order. ESE
 * repository changes are made by two successive extent pool modifications. Queries merge aux
 * volumes, extent pools and repository allocation results into NISefcStorage objects, one or two
 * per pool. configureVRAV works out the virtual extents that volume requests need per pool, then
 * creates or grows virtual capacity, polling with sleeps under a shared time and retry budget.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NICapacityUnitGBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDVR;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBVR;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryConfigAction;
import com.ibm.storage.ess.ni.results.NIQueryConfigActionsResultImpl;
import com.ibm.storage.ess.ni.results.NISefcStorageConfigResultImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NISefcStorageAgent {
    private static final Logger logger = NILoggerFactory.getLogger(NISefcStorageAgent.class);
    private static final long RAS_ERROR_NO_ACTION_RECOMMENDED = (long)0xBE526337; // Code for "No action recommended from RAS"
    /**
     * Returned by getDirtyVRAVExtentInfo when the descriptor query fails;
     * sleepForVRAVExtentsPreparation turns it into a not-found code.
     */
    private static final long RESOURCE_NOT_FOUND = -1;
    /**
     * Sentinel from getVircapToExpand meaning the request fits only once extents in preparation
     * are freed; configureVRAV then waits instead of expanding.
     */
    private static final long NEED_TO_WAIT_FOR_DIRTY_CLEANED = -123456789;


    /**
     * All members are static; the private constructor prevents instances.
     */
    private NISefcStorageAgent() {}

    /**
     * Creates each requested storage in turn and stores one result per input at the same index; a
     * thrown exception ends the loop, and no partial array is returned.
     */
    protected static NISefcStorageConfigResult [] createSefcStorage(NILogicalConfigurationServiceAgent naAgent,
    		NISefcStorage[] stg) throws NIUnavailableServerException, NIUnsupportedException,
    		NIUnauthorizedServerException, NIServerException {
    	NISefcStorageConfigResult[] result = new NISefcStorageConfigResult[stg.length];
    	for (int i = 0; i < stg.length; i ++) {    	
    		result[i] = createSefcStorage(naAgent, stg[i]);
    	}
    	return result;
    }
    
    /**
     * Creates one storage. Reptype 1 is checked for the RPQ first, and reptype 2 runs two steps,
     * virtual capacity and then the ESE repository. A no-action answer from the agent counts as
     * success.
     */
    protected static NISefcStorageConfigResult createSefcStorage(NILogicalConfigurationServiceAgent naAgent,
    		NISefcStorage stg) throws NIUnavailableServerException, NIUnsupportedException,
    		NIUnauthorizedServerException, NIServerException {
    	NISefcStorageConfigResult result;
    	NISefcStorage newSefstg = null;
    	// ESE repository: the virtual capacity is configured first, the repository afterwards
    	if (stg.getReptype() == 2){
    		// The copy carries only the pool and the virtual capacity, so configureSefcStorage
    		// plans virtual volumes alone; the repository part is applied later by
    		// createEseRepository from the original stg.
    		newSefstg = new NISefcStorage(stg.getExtentPoolId(), stg.getVirtualCapacityRequested());
    	} else {
    		newSefstg = stg;
    	}
    	
    	// Reptype 1 is refused with a fixed code, and nothing is configured, unless the named RPQ
    	// is installed on the pool's storage server.
    	if (stg.getReptype() == 1 
    		&& !naAgent.isRPQInstalled(stg.getExtentPoolId().getESS(), "erEnableTSE")) {
    		result = new NISefcStorageConfigResultImpl(false, -1099632600L, stg.getExtentPoolId(), stg
                    .getRavId(), stg.getVravIds());
    	} else {
    		result = configureSefcStorage(naAgent, newSefstg);
    		if(!result.isSuccessful()) {
    			// A no-action answer means the pool already matches the request, so it is turned
    			// into success; this also lets reptype 2 go on to its repository step.
    			if (result.getCode() == RAS_ERROR_NO_ACTION_RECOMMENDED) {
    				result = new NISefcStorageConfigResultImpl(true, 0L, newSefstg.getExtentPoolId(), newSefstg
                            .getRavId(), newSefstg.getVravIds());
    			} else {
    				logger.debug_general("Failed to config the capacity for pool (" + newSefstg.getExtentPoolId() + ") "
                            + " repcap = " + newSefstg.getRepositoryCapacityRequested() + " vircap = "
                            + newSefstg.getVirtualCapacityRequested() + ".");
    			}
    		}
    		// The repository step runs only after the virtual step succeeded, and its result
    		// replaces the virtual one, so a repository failure is what the caller sees.
    		if (result.isSuccessful() && stg.getReptype() == 2) {
    			result = createEseRepository(naAgent, stg);
    		}
    	}
    	return result;
    }
    
    /**
     * Creates an ESE repository only when the pool has none. Elsewhere in this class, equal ESE
     * max and min limits mark an existing repository, so equal limits return an error code here
     * instead of changing anything.
     */
    private static NISefcStorageConfigResult createEseRepository(NILogicalConfigurationServiceAgent niAgent,
    		NISefcStorage stg) throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
    	NISefcStorageConfigResult result;
    	NIExtentPoolID poolId = stg.getExtentPoolId();
    	// The pool is read fresh so the limits checked and later modified are current.
    	NIConfigQueryResult tempResult = niAgent.getExtentPools(new NIExtentPoolID[]{poolId});
    	if(tempResult.isSuccessful() && !tempResult.getResourceList().isEmpty()){
    		NIExtentPool epool = (NIExtentPool) tempResult.getResourceList().get(0);
    		if (epool.getEseMaxLimit() != epool.getEseMinLimit()) {
    			result = configureEseRepository(niAgent, stg, epool);
    		}else {
    			result = new NISefcStorageConfigResultImpl(false, -1099688127L, poolId, stg
            			.getRavId(), stg.getVravIds());
    		}
    	}else {
    		logger.warning("Failed to get the extent pool object (" + poolId + ")");
    		result = new NISefcStorageConfigResultImpl(false, tempResult.getCode(), poolId, stg
        			.getRavId(), stg.getVravIds());
    	}
		return result;
    	
    }
    
    /**
     * Turns the requested repository capacity into a fraction of the pool's total capacity and
     * writes it as both ESE max and min limit. Success is reported only for a final code of 0.
     */
    private static NISefcStorageConfigResult configureEseRepository(NILogicalConfigurationServiceAgent naAgent,
    		NISefcStorage stg, NIExtentPool epool) throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
    	long result_code = 0;
    	NIExtentPoolID id = epool.getID();
    	float originalEseMax = epool.getEseMaxLimit();
    	float originalEseMin = epool.getEseMinLimit();
    	// Availability is asked for in MB. FB pools convert it to blocks and other pools use it as
    	// is, so it can be compared with the requested repository capacity.
    	NIExtentAvailabilityResult result = naAgent.queryExtentAvailability(id,NICapacityUnitMBOption.OPTION);
    	if (result == null) { 
            logger.warning("Failed to get the extent availability for pool ID (" + id + "), result is null"); 
            // 2 is the code this method uses for a null availability answer.
            result_code = 2;
    	} else if (!result.isSuccessful()) {
    		logger.warning("Failed to get the extent availability for pool ID (" + id + ")");
            result_code = result.getCode();
    	} else {
    		long repTotal = 0L;
    		long totalCapacity = result.getTotalCapacity();    	
    		if (epool.getExtentType() instanceof NIExtentTypeFB) {
    			repTotal = NIConfigurationAdvisor.convertMBToBlocks(totalCapacity);
    		} else {
    			repTotal = totalCapacity;
    		}
    		
    		logger.debug_general("query from extentpoolavailablity: total capacity =" + totalCapacity + " , converted to cyl or blocks :" + repTotal);
    		
    		
    		// A request larger than the pool, or a zero request on an empty pool, is rejected
    		// before any modification.
    		if (stg.getRepositoryCapacityRequested() > repTotal) {
    			result_code = -1099688128L;
    		}else if(stg.getRepositoryCapacityRequested() == 0L && repTotal == 0L){
    			result_code = -1099688128L;
    		}else {
    			float percent;
    			// Rounds the percentage up to a whole percent and keeps it as a fraction: 300 of
    			// 1000 gives 30, so 0.30; 301 of 1000 gives 30.1, then 31, so 0.31. A zero request
    			// on a non-empty pool gives 0. When both limits already equal the fraction,
    			// nothing is modified.
    			percent = (float)(Math.ceil(((float)stg.getRepositoryCapacityRequested() /(float) repTotal * 100))) / 100;

    			//check percent is the same as previous max and min
    			if (percent == epool.getEseMaxLimit() && percent == epool.getEseMinLimit()) {
    				result_code = 0;
    			} else {
    				// Growing raises max first and shrinking lowers min first, so min stays at or
    				// below max between the two modifications if it started there; isMax records
    				// which limit moved first.
    				boolean isMax = true;
    				if (percent > epool.getEseMaxLimit()){
    					//increase
    					epool.setEseMaxLimit(percent);
    				} else {
    					//decrease
    					epool.setEseMinLimit(percent);
    					isMax = false;
    				}

    				logger.debug_general("ese repository changed as percent :" +percent);
    				// One pool is sent, so only the first result is read.
    				NIConfigResult[] mresult1 = naAgent.modifyExtentPool(new NIExtentPool[]{epool});
    				if(!mresult1[0].isSuccessful()) {   				
    					logger.warning("Failed to modify the extent pool  ("+id +")" + " with the attributes " + (isMax? "esemax" : "esemin") + " with value " + percent);
    					result_code = mresult1[0].getCode();
    					// Two agent codes are mapped to repository-specific codes; any other
    					// failure code is returned unchanged.
    					if (result_code == -1101901002L) {
    						result_code = -1099688125L;
    					} else if (result_code == -1101901001L) {
    						result_code = -1099688124L;
    					}  			
    				}else {
        				logger.debug_general("Successfully updated the extpool " + id + " with attributes " + (isMax? "esemax" : "esemin") + "  with value " + percent);
        				//try to update another
        				NIConfigQueryResult tempResult = naAgent.getExtentPools(new NIExtentPoolID[]{stg.getExtentPoolId()});
        				if(tempResult.isSuccessful() && !tempResult.getResourceList().isEmpty()){
        					NIExtentPool epool1 = (NIExtentPool) tempResult.getResourceList().get(0);
        					if (isMax) {
            					epool1.setEseMinLimit(percent);
            					
            				} else {
            					epool1.setEseMaxLimit(percent);
            				}
        					// The threshold is carried on this second modification only when
        					// modify map index 0 is set. It arrives as a percentage and is stored
        					// as a fraction, so 80 becomes 0.8.
        					if (stg.getModifyMap()[0]) {
    		        			epool1.setEseThreshold(stg.getRepositoryThreshold() / 100f);
    		        		}
        					NIConfigResult[] mresult2 = naAgent.modifyExtentPool(new NIExtentPool[]{epool1});
        					// If the second change fails, the first is undone by writing back the
        					// limit read before any change. The second failure code is kept unless
        					// the revert fails too, in which case the revert code is returned.
        					if (!mresult2[0].isSuccessful()) {
        						logger.warning("Failed to modify the extent pool  ("+id +" with attributes " + (isMax? "esemin" : "esemax") + "  with value " + percent);
        						result_code = mresult2[0].getCode();
        						tempResult = naAgent.getExtentPools(new NIExtentPoolID[]{stg.getExtentPoolId()});
        						if(tempResult.isSuccessful() && !tempResult.getResourceList().isEmpty()){
	        						NIExtentPool epool2 = (NIExtentPool) tempResult.getResourceList().get(0);
	        						if (isMax) {
	            						epool2.setEseMaxLimit(originalEseMax);
	            					} else {
	            						epool2.setEseMinLimit(originalEseMin);
	            					}
	        						NIConfigResult[] mresult3 = naAgent.modifyExtentPool(new NIExtentPool[]{epool2});
	        						if (!mresult3[0].isSuccessful()) {
	        							result_code = mresult3[0].getCode();
	        						} else {
	        							logger.debug_general("Successfully revert the extpool " + id + " with attributes " + (isMax? "esemax" : "esemin") + "  with value " + (isMax? originalEseMax : originalEseMin));
	        						}
        						} else {
        							logger.warning("Failed to get the extent pool  ("+id+")");
        						}
        						if (result_code == -1101901002L) {
        							result_code = -1099688125L;
        						} else if (result_code == -1101901001L) {
        							result_code = -1099688124L;
        						}  			
        					} else {
        						logger.debug_general("Successfully updated the extpool " + id + " with attributes " + (isMax? "esemin" : "esemax") + "  with value " + percent);
        					}
        				} else {
        					// If the re-read after the first change fails, that change stays in
        					// place and the query code is reported.
        					result_code = tempResult.getCode();
        				}
    				}
    			}
    		}   		
    	}
    	
    	return new NISefcStorageConfigResultImpl(result_code == 0, result_code, id, stg
			.getRavId(), stg.getVravIds());
    }
    
    /**
     * Configures each storage in turn, one result per input at the same index.
     */
    protected static NISefcStorageConfigResult[] configureSefcStorage(NILogicalConfigurationServiceAgent naAgent,
    		NISefcStorage[] stg) throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
    	NISefcStorageConfigResult[] result = new NISefcStorageConfigResult[stg.length];
    	for (int i = 0; i < stg.length; i ++) {    	
    		result[i] = configureSefcStorage(naAgent, stg[i]);
    	}
    	return result;    	
    }

    /**
     * Asks the agent which actions bring the pool to the requested repository and virtual
     * capacity, then runs them in the order given.
     */
    protected static NISefcStorageConfigResult configureSefcStorage(NILogicalConfigurationServiceAgent naAgent,
    		NISefcStorage stg) throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
    	long result = 0;

    	NIQueryConfigActionsResultImpl configResult = naAgent.queryConfigActions(stg.getExtentPoolId(),
    		stg.getRepositoryCapacityRequested(), stg.getVirtualCapacityRequested());

    	if(configResult.isSuccessful()) {
    		// Stops at the first action with a nonzero code; actions already run are not undone.
    		for (int i = 0; i < configResult.getConfigActions().length; i++) {
    			NIQueryConfigAction action = configResult.getConfigActions()[i];
				if (action.getRecommendedAction().equals("Create")) {
					// Create needs the pool ID taken from the query result, while Expand needs
					// only the aux volume named in the action.
					result = executeCreateConfigAction(naAgent, (NIExtentPoolID)configResult.getResourceID(), action);
				} else if (action.getRecommendedAction().equals("Expand")) {
					result = executeExpandConfigAction(naAgent, action);
				} else {
					// Any action name other than Create or Expand fails with a fixed code.
					logger.error("Invalid action given by RMC: " + action.getRecommendedAction());
					result = -1099694074L;
				}
				if (result != 0) {
					break;
				}
    		}

    	} else {
    		// When the query fails, its code is returned. The no-action code is logged only at
    		// debug level because callers turn it into success.
    		result = configResult.getCode();
    		if (result == RAS_ERROR_NO_ACTION_RECOMMENDED) {
    			logger.debug_general("No action recommended from RAS for this SefcStorage config request. Returning 0xBE526337.");
    		} else {
    			logger.error("Retrieve config actions failed"
					+ "for extent pool (" + stg.getExtentPoolId() + ")" + ", repositoryCapacityRequested: "
					+ stg.getRepositoryCapacityRequested() + ", virtualCapacityRequested: "
					+ stg.getVirtualCapacityRequested() + ", error code: " + result);
    		}
    	}
    	// The pool ID reported comes from the query result, not from stg.
    	return new NISefcStorageConfigResultImpl(result == 0, result, (NIExtentPoolID) configResult.getResourceID(),
    			stg.getRavId(), stg.getVravIds());
    }

    
    /**
     * Sets the logical track threshold on the pool's repository aux volume. It needs stg's rav ID;
     * without one, or when that aux volume is not found, a fixed not-found code is returned.
     */
    protected static NISefcStorageConfigResult modifySefcStorageThreshold(NILogicalConfigurationServiceAgent niAgent,
    		NISefcStorage stg) throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
    	long result;
    	if (stg.getRavId() == null) {
    		logger.warning("No rav found for sestg (" + stg + ").");
    		result = -1101635550L;
    	} else {
    		NIConfigQueryResult tempResult = niAgent.getAuxVolumes(new NIAuxVolumeID[]{stg.getRavId()});
    		if (!tempResult.isSuccessful()) {
    			logger.error("Failed to get the aux volume for pool (" + stg.getExtentPoolId() + ")");
    			result = tempResult.getCode();
    		} else if (tempResult.getResourceList().isEmpty()) {
    			logger.warning("No repository aux volume found for pool (" + stg.getExtentPoolId() + ")"
    					+ ", rav " + stg.getRavId());
    			result = -1101635550L;
    		} else {
    			NIAuxVolume auxVol = (NIAuxVolume) tempResult.getResourceList().get(0);
    			auxVol.setLogicalTrackThreshold(stg.getRepositoryThreshold());
    			// One volume is sent, so only the first result's code is used.
    			result = niAgent.modifyAuxVolumes(new NIAuxVolume[] {auxVol})[0].getCode();
    			if (result != 0) {
    				logger.error("Failed to modify the threshold for pool (" + stg.getExtentPoolId()
    					+ ", rav (" + auxVol.getID() + ")");
    			}
    		}
    	}
    	return new NISefcStorageConfigResultImpl(result == 0, result, stg.getExtentPoolId(), stg
    			.getRavId(), stg.getVravIds());
    }

       
    /**
     * Applies the capacity changes in modstg, with curstg as the pool's current state. Modify map
     * index 2 marks a virtual capacity change and index 1 a repository change.
     */
    protected static NISefcStorageConfigResult modifySefcStorageCapacity(NILogicalConfigurationServiceAgent niAgent,
    		NISefcStorage modstg, NISefcStorage curstg)
    		throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
    	long result;
    	NISefcStorageConfigResult mStgResult;
    	// Setting virtual capacity to 0 is refused while the pool still has virtual aux volumes.
    	if (modstg.getModifyMap()[2]
    			&& modstg.getVirtualCapacityRequested() == 0 && curstg.getVravIds().size() != 0 ) {
    		result = -1101896896L;
    		mStgResult = new NISefcStorageConfigResultImpl(false, result, modstg.getExtentPoolId(), modstg
        			.getRavId(), modstg.getVravIds());
    	} else {
	    	mStgResult = configureSefcStorage(niAgent, modstg);
	    	if (!mStgResult.isSuccessful()) {
	    		if (mStgResult.getCode() == RAS_ERROR_NO_ACTION_RECOMMENDED) {
	    			mStgResult = new NISefcStorageConfigResultImpl(true, 0L, modstg.getExtentPoolId(), modstg
	            			.getRavId(), modstg.getVravIds());
	    		} else {
	    			logger.debug_general("Failed to modify the capacity for pool (" + modstg.getExtentPoolId() + ") "
	                        + " repcap = " + modstg.getRepositoryCapacityRequested() + " vircap = "
	                        + modstg.getVirtualCapacityRequested() + ".");
	    		}
	    	}
	    	// A repository capacity of 0 with an existing rav is carried out by deleting that rav,
	    	// and only after the capacity step succeeded.
	    	if (mStgResult.isSuccessful() && modstg.getModifyMap()[1]
	    			&& modstg.getRepositoryCapacityRequested() == 0 && curstg.getRavId() != null) {
	    		NIConfigResult[] tempResults = niAgent.deleteAuxVolumes(new NIAuxVolumeID[]
	    			{curstg.getRavId()});
	    		result = tempResults[0].getCode();
	    		if (!tempResults[0].isSuccessful()) {
	    			logger.error("Failed to delete the rav for pool (" + curstg.getExtentPoolId() + ")");
	    			// After a failed delete, the pool is configured back to the capacities in
	    			// curstg; that call's outcome is not checked, and the delete code is what is
	    			// returned.
	    			if (mStgResult.isSuccessful()) {
	    				configureSefcStorage(niAgent, curstg);
	    			}
	    		}
	    		// The delete result replaces the capacity result.
	    		mStgResult =  new NISefcStorageConfigResultImpl(result == 0, result, modstg.getExtentPoolId(), modstg
            			.getRavId(), modstg.getVravIds());
	    	}
    	}
    	return mStgResult;
    }
   
    /**
     * Modifies each storage in turn. Reptype 2 goes to modifyEseRepository; the others change the
     * threshold and then the capacity, measured against the pool's current non-ESE storage.
     */
    protected static NISefcStorageConfigResult[] modifySefcStorage(NILogicalConfigurationServiceAgent niAgent,
    		NISefcStorage[] stgs) throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
    	
    	NISefcStorageConfigResult[] mStgResult = new NISefcStorageConfigResult[stgs.length];
    	
        for (int i = 0; i < stgs.length; i++) {
        	NISefcStorage modstg = stgs[i];
        	if(modstg.getReptype() == 2) {
        		mStgResult[i] = modifyEseRepository(niAgent, modstg);
        	}else{
	        	NIConfigQueryResult tempResult;
	        	long result = 0;
	        	NISefcStorage curstg = null;
	        	// Reads the current non-ESE storage for the pool, in GB, without extent pool
	        	// filtering.
	        	tempResult = getSefcStorage(niAgent, new NIExtentPoolID[]{modstg.getExtentPoolId()}, false, true,
	        			1, NICapacityUnitGBOption.OPTION);
	        	if (!tempResult.isSuccessful()) {
	        		logger.debug_general("Failed to get the sestg for extent pool (" + modstg.getExtentPoolId() + ")");
	        		result = tempResult.getCode();
	        	} else if (tempResult.getResourceList().isEmpty()) {
	        		logger.warning("WARNING: No sestg found for pool (" + modstg.getExtentPoolId() + ")");
	        		result = -1099694075L;
	    		} else {
	    			curstg = (NISefcStorage) tempResult.getResourceList().get(0);
	    			NISefcStorageConfigResult mStgResultThreshold = null;
	    			// Turning a pool without a rav into reptype 1 needs the same RPQ as creation.
	    			if (modstg.getReptype() == 1
	    					&& curstg.getRavId() == null && !niAgent.isRPQInstalled(
	    					  curstg.getExtentPoolId().getESS(), "erEnableTSE")) {
	    				result = -1099632600L;
	    			}
	    			// The threshold is changed before the capacity. mStgResultThreshold records
	    			// that it was attempted, so a later capacity failure restores the threshold
	    			// from curstg.
	    			if (result == 0 && modstg.getModifyMap()[0]) {
	    				mStgResultThreshold = modifySefcStorageThreshold(niAgent, modstg);
	    				result = mStgResultThreshold.getCode();
	    			}
	    			if (result == 0 && (modstg.getModifyMap()[2]
						|| modstg.getModifyMap()[1])) {						
						try {
							mStgResult[i] = modifySefcStorageCapacity(niAgent, modstg, curstg);
							result = mStgResult[i].getCode();
						} catch (NIServerException e) {
							result = -1099694074L;
							throw(e);  //handle the exception in a higher level
						} finally {
							//recover back the threshold if the capacity changes failed
							if (result != 0 && mStgResultThreshold != null) {
								// Runs for failed results and for thrown exceptions alike.
								modifySefcStorageThreshold(niAgent, curstg);
							}
						}						
	    			}
	    		}				
	
	    		// Any result stored by modifySefcStorageCapacity is replaced here, so each array
	    		// entry is built from the final code.
	    		mStgResult[i] = new NISefcStorageConfigResultImpl(result == 0, result, modstg.getExtentPoolId(), modstg
	    				.getRavId(), modstg.getVravIds());
	    	}
        }
    	return mStgResult;
    }

    /**
     * Changes an ESE repository pool. With modify map index 2 it sets the virtual capacity first;
     * with index 1 or 0 it then changes the repository capacity or threshold through the pool's
     * ESE limits. Returns null when none of indexes 0, 1 and 2 is set.
     */
    private static NISefcStorageConfigResult modifyEseRepository(NILogicalConfigurationServiceAgent niAgent,
    		NISefcStorage stg) throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
    	NISefcStorageConfigResult result = null;
    	long result_code = 0;
    	if (stg.getModifyMap()[2]){
    		if (stg.getVirtualCapacityRequested() == 0){
    			// The pool's aux volumes are read directly, so vravs are seen whether or not the
    			// pool also has a rav.
    			NIConfigQueryResult tempResult = niAgent.getAuxVolumes(new NIExtentPoolID[]{stg.getExtentPoolId()});
    			if (!tempResult.isSuccessful()) {
            		logger.debug_general("Failed to get the aux volumes for extent pool (" + stg.getExtentPoolId() + ")");
            		result_code = tempResult.getCode();
            	} else {
	    			// Any virtual aux volume in the pool makes a request for 0 fail. The loop does
	    			// not stop early, but the code stays the same.
	    			for (Iterator iter = tempResult.getResourceList().iterator(); iter.hasNext();) {
	    				if (isVravType(((NIAuxVolume) iter.next()).getAuxVolumeType())) {
	    					result_code = -1101896896L;
	    				}
	    			}
            	}
    		}
    		if (result_code != 0) {
    			return new NISefcStorageConfigResultImpl(false, result_code, stg.getExtentPoolId(), stg
    					.getRavId(), stg.getVravIds());
    		}
    		// Only the pool and the new virtual capacity are passed, so no repository change is
    		// planned.
    		NISefcStorage newStg = new NISefcStorage(stg.getExtentPoolId(), stg.getVirtualCapacityRequested());
    		result = configureSefcStorage(niAgent, newStg);

    		if(!result.isSuccessful()){
	    		if (result.getCode() == RAS_ERROR_NO_ACTION_RECOMMENDED) {
	    			result = new NISefcStorageConfigResultImpl(true, 0L, stg.getExtentPoolId(), stg
	            			.getRavId(), stg.getVravIds());
	    		} else {
	    			logger.debug_general("Failed to modify the capacity for pool (" + stg.getExtentPoolId() + ") "
	                        + " repcap = " + stg.getRepositoryCapacityRequested() + " vircap = "
	                        + stg.getVirtualCapacityRequested() + ".");
	    		}
	    	}
    		
    	}
    	
    	// A failed virtual step returns here and skips the repository step.
    	if (result != null && !result.isSuccessful()) {
    		return result;
    	}
    	
    	if (stg.getModifyMap()[1] || stg.getModifyMap()[0]) {
    		NIExtentPoolID poolId = stg.getExtentPoolId();
    		NIConfigQueryResult tempResult = niAgent.getExtentPools(new NIExtentPoolID[]{poolId});
    		if(tempResult.isSuccessful() && !tempResult.getResourceList().isEmpty()){
    			NIExtentPool epool = (NIExtentPool) tempResult.getResourceList().get(0);
    			// Unequal limits mean the pool has no ESE repository to modify.
    			if (epool.getEseMaxLimit() != epool.getEseMinLimit()) {
    				logger.error("Failed to modify the ese repository, it is not exists");
    				result = new NISefcStorageConfigResultImpl(false, -1099688126L, poolId, stg
    	            			.getRavId(), stg.getVravIds());
    			} else if (stg.getModifyMap()[0] && !stg.getModifyMap()[1]){
    				epool.setEseThreshold(stg.getRepositoryThreshold() / 100f);
    				NIConfigResult[] mResult = niAgent.modifyExtentPool(new NIExtentPool[] {epool});
    				result = new NISefcStorageConfigResultImpl(mResult[0].getCode() == 0, mResult[0].getCode(), poolId, stg
        	            			.getRavId(), stg.getVravIds());
    			} else {
    				// A repository capacity change reuses configureEseRepository, which also
    				// applies the threshold when index 0 is set.
    				result = configureEseRepository(niAgent, stg, epool);
    			}
    		}else {
        		logger.warning("Failed to get the extent pool object (" + poolId + ")");
        		result = new NISefcStorageConfigResultImpl(false, tempResult.getCode(), poolId, stg
            			.getRavId(), stg.getVravIds());
        	}	
    	}
    	
    	return result;
    }
    
    /**
     * Grows an existing aux volume by sending the requested capacity NumTimeToRun times and stops
     * at the first failed modify. Zero runs return 0 without any modify.
     */
    private static long executeExpandConfigAction(NILogicalConfigurationServiceAgent naAgent, NIQueryConfigAction action)
    		throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException, NIServerException {
    	long result = 0;
    	NIConfigQueryResult auxvolResult = naAgent.getAuxVolumes(new NIAuxVolumeID[]{action.getAuxVolID()});
    	if (!auxvolResult.isSuccessful()) {
    		result = auxvolResult.getCode();
    	} else {
    		// The first aux volume in the answer is the one modified.
    		NIAuxVolume aux = (NIAuxVolume)auxvolResult.getResourceList().get(0);
    		for (int j = 0; j < action.getNumTimeToRun(); j++) {
    			aux.setCapacityRequested(action.getRequestedCapacity());
    			NIConfigResult expandResult = naAgent.modifyAuxVolumes(new NIAuxVolume[]{aux})[0];
    			if (!expandResult.isSuccessful()) {
    				result = expandResult.getCode();
    				break;
    			}
    		}
    	}
    	return result;
    }

    /**
     * Synchronized on the class so two callers cannot read the same used IDs and pick the same
     * free aux volume ID.
     */
    private static synchronized long executeCreateConfigAction(NILogicalConfigurationServiceAgent naAgent, NIExtentPoolID poolId,
    		NIQueryConfigAction action)
    		throws NIUnavailableServerException, NIUnsupportedException, NIUnauthorizedServerException, NIServerException {
    	long result = 0;
    	NIAuxVolume auxVol;
    	// All aux volumes of the storage server are read because IDs are picked across all its
    	// pools.
    	NIConfigQueryResult auxvolResult = naAgent.getAuxVolumes(poolId.getESS());
    	if (!auxvolResult.isSuccessful()) {
    		result = auxvolResult.getCode();
    	} else {
    		List auxVols = auxvolResult.getResourceList();
    		for (int j = 0; j < action.getNumTimeToRun(); j++) {
    			// Repository types get a rav name and every other type a vrav name; both use the
    			// same ID search.
    			if (isRavType(action.getAuxVolType())) {
    				auxVol = buildRav(action.getRequestedCapacity(), poolId, action.getAuxVolType(), auxVols);
    			} else {
    				auxVol = buildVrav(action.getRequestedCapacity(), poolId, action.getAuxVolType(), auxVols);
    			}
    			NIConfigCreatedResult createResult = naAgent.createAuxVolumes(new NIAuxVolume[]{auxVol})[0];
    			if (!createResult.isSuccessful()) {
    				result = createResult.getCode();
    				break;
    			}
    			// Each created volume is added to the list so the next run marks its ID as used
    			// and picks another.
    			auxVols.add(auxVol);
    		}
    	}
    	return result;
    }

	/**
	 * Picks the lowest free aux volume ID in the blocks that match the parity of the pool number,
	 * and names the volume after it in hex; ID 0x105 gives seStgVRav105.
	 */
	private static NIAuxVolume buildVrav(long capCode, NIExtentPoolID poolId, NIAuxVolumeType auxVolType, List auxVols)
			throws NIServerException {
		NIAuxVolume result;
		boolean []usedids = getAuxVolIdBitMap(auxVols);
		int id = getAvailAuxVolIDNum(usedids, (poolId.getExtentPoolNumber()) % 2, 0);
		
		result = NIResourceFactory.newAuxVolume(id, "seStgVRav" + Integer.toHexString(id), poolId, auxVolType, capCode);
		return result;
	}
	
	/**
	 * Uses the same ID rule as buildVrav, with the rav name prefix.
	 */
	private static NIAuxVolume buildRav(long capCode, NIExtentPoolID poolId, NIAuxVolumeType auxVolType, List auxVols)
			throws NIServerException {
		NIAuxVolume result;
		boolean []usedids = getAuxVolIdBitMap(auxVols);
		int id = getAvailAuxVolIDNum(usedids, (poolId.getExtentPoolNumber()) % 2, 0);
		result = NIResourceFactory.newAuxVolume(id, "seStgRav" + Integer.toHexString(id), poolId, auxVolType, capCode);
		return result;		
	}

	/**
	 * Scans from start for the first unused ID whose bit 8 equals rank, so IDs come in blocks of
	 * 256 that alternate between ranks. Rank 0 gets 0-255, 512-767 and so on; rank 1 gets 256-511,
	 * 768-1023 and so on. Returns -1 when none is free.
	 */
	private static int getAvailAuxVolIDNum(boolean []usedids, int rank, int start){
		int i = start;
		while (i < usedids.length) {
			if (((i >> 8) % 2) == rank && !usedids[i]) {
				break;
			}
			i++;
		}
		return (i < usedids.length ? i : -1);
	}

	/**
	 * Marks the volume numbers in use in an 8192-slot table; a volume number outside 0-8191 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static boolean[] getAuxVolIdBitMap( List auxVols ) throws NIServerException {
	    // Mark the aux volume IDs that are already in use.
        boolean []usedids = new boolean[8192];
        Arrays.fill(usedids, false);
        for (int i = 0; i < auxVols.size(); i++) {
            usedids[((NIAuxVolumeID) ((NIAuxVolume) auxVols.get(i)).getID()).getVolNumber()] = true;
        } // end of populating usedids
		return usedids;
	}

  
    /**
     * Chooses what to delete by reptype. Reptype 2 deletes the ESE repository and reptype 1 only
     * the rav. Any other value deletes all aux volumes of the pool and then the ESE repository,
     * and stops if the aux volume delete fails.
     */
    protected static NISefcStorageConfigResult deleteSefcStorage(NILogicalConfigurationServiceAgent niAgent,
    		NISefcStorage stg) throws NIServerException {
    	NISefcStorageConfigResult result;

    	if (stg.getReptype() == 2){
    		result = deleteEseRep(niAgent, stg.getExtentPoolId());
    	}else if (stg.getReptype() == 1) {
    		result = deleteSefcStorage(niAgent, stg.getExtentPoolId(), true);
    	} else {
    		NISefcStorageConfigResult result1 = deleteSefcStorage(niAgent, stg.getExtentPoolId(), false);
    		if (result1.isSuccessful()) {
    			result = deleteEseRep(niAgent, stg.getExtentPoolId());
    		}else {
    			result = result1;
    		}
    	}
    	return result;
    }
  
    
    /**
     * Removes the ESE repository by moving the pool's ESE limits apart: max goes to the extent
     * limit first, then min goes to 0 after the pool is read again. A missing pool, or a pool
     * without a repository, counts as success.
     */
    private static NISefcStorageConfigResult deleteEseRep(NILogicalConfigurationServiceAgent niAgent, NIExtentPoolID poolId)
    				throws NIServerException {
    	NIConfigQueryResult tempResult;
    	long result = 0;
    	tempResult = niAgent.getExtentPools(new NIExtentPoolID[]{poolId});
    	if(!tempResult.isSuccessful()){
    		return new NISefcStorageConfigResultImpl(false, tempResult.getCode(), poolId, null, null);
    	}
    	
    	if(tempResult.getResourceList().isEmpty()){
    		return new NISefcStorageConfigResultImpl(true, 0L, poolId, null, null);
    	}
    	
    	NIExtentPool epool = (NIExtentPool) tempResult.getResourceList().get(0);
		if (epool.getEseMaxLimit() != epool.getEseMinLimit()) {
			return new NISefcStorageConfigResultImpl(true, 0L, poolId, null, null);
		}
		// Max is raised before min is lowered, the reverse of creation. If the second step fails,
		// max stays changed and the second code is reported.
		epool.setEseMaxLimit(epool.getExtentLimit());
    	NIConfigResult[] mresult1 = niAgent.modifyExtentPool(new NIExtentPool[]{epool});
    	if (!mresult1[0].isSuccessful()){
    		logger.error("delete ese repository failed: " + mresult1[0]);
    		result = mresult1[0].getCode();
    	} else {
    		logger.debug_general("Successfully delete ese repository setting the extpool " + poolId + " with attributes eseMax as " + epool.getExtentLimit());
    		NIConfigQueryResult tempResult1 = niAgent.getExtentPools(new NIExtentPoolID[]{poolId});
    		if(tempResult1.isSuccessful() && !tempResult1.getResourceList().isEmpty()){
    			NIExtentPool epool2 = (NIExtentPool) tempResult1.getResourceList().get(0);
				epool2.setEseMinLimit(0.0F);
				NIConfigResult[] mresult3 = niAgent.modifyExtentPool(new NIExtentPool[]{epool2});
				if (!mresult3[0].isSuccessful()) {
					result = mresult3[0].getCode();
				} else {
					logger.debug_general("Successfully delete ese repository setting the extpool " + poolId + " with attributes eseMin as 0 ");
				}
    		}else {
    			result = tempResult1.getCode();
    		}
    	}
    	
		return new NISefcStorageConfigResultImpl(result == 0, result, poolId, null, null);
    } 
        
    /**
     * With tse_check only the rav is deleted. Without it every aux volume of the pool is deleted,
     * including any that is neither rav nor vrav. The result lists the rav and vrav IDs found
     * before deletion.
     */
    private static NISefcStorageConfigResult deleteSefcStorage(NILogicalConfigurationServiceAgent niAgent,
    		NIExtentPoolID poolId, boolean tse_check)
    				throws NIServerException {

	NIConfigQueryResult tempResult = niAgent.getAuxVolumes(new NIExtentPoolID[]{poolId});
	if (!tempResult.isSuccessful()) {
		return new NISefcStorageConfigResultImpl(false, tempResult.getCode(), poolId, null, null);
	}
	List auxVols = tempResult.getResourceList();

	NIAuxVolumeID ravId = null;

	List<NIAuxVolumeID>vravIds = new ArrayList<NIAuxVolumeID>();
	List<NIAuxVolumeID>allIds = new ArrayList<NIAuxVolumeID>();

	for (Iterator iter = auxVols.iterator(); iter.hasNext();) {
	    NIAuxVolume auxVol = (NIAuxVolume) iter.next();
	    if (isRavType(auxVol.getAuxVolumeType())) {
		ravId = (NIAuxVolumeID) auxVol.getID();
	    } else if (isVravType(auxVol.getAuxVolumeType())) {
		vravIds.add((NIAuxVolumeID) auxVol.getID());
	    }
	    allIds.add((NIAuxVolumeID) auxVol.getID());
	}
	
	// With tse_check and no rav, a fixed code is returned when the agent reports TSE unsupported;
	// otherwise having nothing to delete is success.
	if (tse_check && ravId == null &&
		!niAgent.supportTSE(poolId.getESS()).isSuccessful()) {
		return new NISefcStorageConfigResultImpl(false, -1099632600L, poolId, ravId, vravIds);
	}

	if ((tse_check && ravId == null) || (!tse_check && allIds.isEmpty())) {
		return new NISefcStorageConfigResultImpl(true, 0L, poolId, ravId, vravIds);
	}

	NIAuxVolumeID[] auxvolIds;
	if (tse_check) {
		auxvolIds = new NIAuxVolumeID[]{ravId};
	} else {
		auxvolIds = new NIAuxVolumeID[allIds.size()];
		allIds.toArray(auxvolIds);
	}

	NIConfigResult[] tempResults = niAgent.deleteAuxVolumes(auxvolIds);

	long result = 0;
	// The first failed delete result is returned; results after it are not examined.
	for (int i = 0; i < tempResults.length; i++) {
	    if (!tempResults[i].isSuccessful()) {
		logger.error("deleteAuxVolumes() failed: " + tempResults[i]);
		result = tempResults[i].getCode();
		return new NISefcStorageConfigResultImpl(tempResults[i].isSuccessful(), result, poolId, ravId, vravIds);
	    }
	}

    return new NISefcStorageConfigResultImpl(true, 0L, poolId, ravId, vravIds);

    }

    /**
     * Deletes all aux volumes of the pool, but only when at least one rav or vrav exists; a pool
     * with only other aux volume types is left alone and reported as success.
     */
    protected static NISefcStorageConfigResult deleteSefcStorage(NILogicalConfigurationServiceAgent niAgent,
    		NIExtentPoolID poolId)
    				throws NIServerException {

	NIConfigQueryResult tempResult = niAgent.getAuxVolumes(new NIExtentPoolID[]{poolId});
	if (!tempResult.isSuccessful()) {
		return new NISefcStorageConfigResultImpl(false, tempResult.getCode(), poolId, null, null);
	}
	List auxVols = tempResult.getResourceList();

	NIAuxVolumeID ravId = null;

	List<NIAuxVolumeID>vravIds = new ArrayList<NIAuxVolumeID>();
	List<NIAuxVolumeID>allIds = new ArrayList<NIAuxVolumeID>();

	for (Iterator iter = auxVols.iterator(); iter.hasNext();) {
	    NIAuxVolume auxVol = (NIAuxVolume) iter.next();
	    if (isRavType(auxVol.getAuxVolumeType())) {
		ravId = (NIAuxVolumeID) auxVol.getID();
	    } else if (isVravType(auxVol.getAuxVolumeType())) {
		vravIds.add((NIAuxVolumeID) auxVol.getID());
	    }
	    allIds.add((NIAuxVolumeID) auxVol.getID());
	}

	if (ravId == null && vravIds.isEmpty()) {
		return new NISefcStorageConfigResultImpl(true, 0L, poolId, ravId, vravIds);
	}

	NIAuxVolumeID[] auxvolIds = new NIAuxVolumeID[allIds.size()];
	allIds.toArray(auxvolIds);

	NIConfigResult[] tempResults = niAgent.deleteAuxVolumes(auxvolIds);

	long result = 0;
	for (int i = 0; i < tempResults.length; i++) {
	    if (!tempResults[i].isSuccessful()) {
		logger.error("deleteAuxVolumes() failed: " + tempResults[i]);
		result = tempResults[i].getCode();
		return new NISefcStorageConfigResultImpl(tempResults[i].isSuccessful(), result, poolId, ravId, vravIds);
	    }
	}

	return new NISefcStorageConfigResultImpl(true, 0L, poolId, ravId, vravIds);

    }

    /**
     * Matches the CKD and FB repository types; isVravType does the same for the virtual types.
     */
    private static boolean isRavType(NIAuxVolumeType auxVolumeType) {
    	return (auxVolumeType instanceof NIAuxVolumeTypeCKDRepos)
    	|| (auxVolumeType instanceof NIAuxVolumeTypeFBRepos);
    }

    private static boolean isVravType(NIAuxVolumeType auxVolumeType) {
    	return (auxVolumeType instanceof NIAuxVolumeTypeCKDVR)
    	|| (auxVolumeType instanceof NIAuxVolumeTypeFBVR);
    }

    /**
     * Delegates with datatype -1, which keeps every kind of storage in the result.
     */
    protected static NIConfigQueryResult getSefcStorage(NILogicalConfigurationServiceAgent niAgent,
    		NIESSID essID,
    		boolean INCLUDE_ALL_EXTENT_POOLS, NICapacityUnitOption capacityUnitOption)
    				throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
    				NIUnauthorizedServerException {
    	return getSefcStorage(niAgent, essID, INCLUDE_ALL_EXTENT_POOLS, -1, capacityUnitOption);
    }
    
    /**
     * Builds storage objects for the queried pools of a storage server. Pools with an ESE
     * repository are always included in the allocation query; with INCLUDE_ALL_EXTENT_POOLS the
     * pools of the remaining aux volumes are added as well.
     */
    protected static NIConfigQueryResult getSefcStorage(NILogicalConfigurationServiceAgent niAgent,
    		NIESSID essID,
    		boolean INCLUDE_ALL_EXTENT_POOLS, int datatype, NICapacityUnitOption capacityUnitOption)
    				throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
    				NIUnauthorizedServerException {

	NIConfigQueryResult queryResult;
	NIQueryExtentPoolRepositoryAllocResult [] allocResults = null;

	// Collect the extent pools whose repository allocation has to be queried,
	// starting with the pools that have an ESE repository.
	Set<NIExtentPoolID> extentPoolsUsed = new HashSet<NIExtentPoolID>();
	List<NIExtentPool> listExtPoolWithEse = getExtpoolWithEseRep(niAgent, essID);

	for (int i = 0; i < listExtPoolWithEse.size(); i ++) {
		extentPoolsUsed.add(listExtPoolWithEse.get(i).getID());
	}
	
	queryResult = niAgent.getAuxVolumes(essID);

	if (!queryResult.isSuccessful()) {
	    logger.error("Error with getAuxVolumes() in getSefcStorage(ess, true): " + queryResult);
	    return new NIConfigQueryResultImpl(null, false, queryResult.getCode());
	}

	List auxVols = queryResult.getResourceList();


	for (Iterator auxVolsIter = auxVols.iterator(); auxVolsIter.hasNext();) {
		NIAuxVolume auxVol = (NIAuxVolume) auxVolsIter.next();

		// Drop aux volumes whose extent pool is filtered out
		NIExtentPoolID[] filteredExtentPools = niAgent.getExtentPoolsToQuery(
				new NIExtentPoolID[] { auxVol.getExtentPool() });
		// Removing through the iterator changes the list returned by the query, so only the kept
		// volumes reach buildSefcStorageObjects.
		if (filteredExtentPools == null || filteredExtentPools.length == 0) { // Remove the AuxVolume from the result set
			auxVolsIter.remove();
			continue;
		}
		
	
		if (!extentPoolsUsed.contains(auxVol.getExtentPool()) && INCLUDE_ALL_EXTENT_POOLS) {
			extentPoolsUsed.add(auxVol.getExtentPool());
	    }
	}
	
	// With no pools to query, allocResults stays null, which buildSefcStorageObjects accepts.
	if (!extentPoolsUsed.isEmpty()) {
	    NIExtentPoolID [] extentPoolIDs =
		new NIExtentPoolID[extentPoolsUsed.size()];
	    extentPoolsUsed.toArray(extentPoolIDs);

	    try {
	    	allocResults = niAgent.queryExtentPoolRepositoryAlloc(extentPoolIDs, capacityUnitOption);
	    	// The agent may answer with a deferred result in the first slot; redeem waits for the
	    	// real array.
	    	if (allocResults.length > 0 && allocResults[0] instanceof NIIou) {
	    		allocResults = (NIQueryExtentPoolRepositoryAllocResult[]) ((NIIou) allocResults[0]).redeem();
	    	}
	    } catch (InterruptedException ix) {
	    	// An interrupt while waiting is reported as an unavailable server with code 6.
	    	throw new NIUnavailableServerException(6);
	    }
	    
	    for (int i = 0; i < allocResults.length; i++) {
	    	// Any failed allocation result fails the whole query with its code.
	    	if (!allocResults[i].isSuccessful()) {
	    		logger.error("Error with queryExtentPoolRepositoryAlloc() in getSefcStorage(ess, true): " + allocResults[i]);
	    		return new NIConfigQueryResultImpl(null, false, allocResults[i].getCode());
			}
		}

	} // !extentPoolsUsed
	return new NIConfigQueryResultImpl(buildSefcStorageObjects(auxVols, listExtPoolWithEse, allocResults, INCLUDE_ALL_EXTENT_POOLS, datatype, capacityUnitOption), true,0L);
    }

    /**
     * Delegates with filtering on.
     */
    protected static NIConfigQueryResult getSefcStorage(NILogicalConfigurationServiceAgent niAgent,
    		NIExtentPoolID extentPoolIDs[], boolean INCLUDE_ALL_EXTENT_POOLS, int reptype,
    		NICapacityUnitOption capacityUnitOption)
    				throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
    				NIUnauthorizedServerException {
    	return getSefcStorage(niAgent, extentPoolIDs, INCLUDE_ALL_EXTENT_POOLS, false, reptype, capacityUnitOption);
    }
    
    
    /**
     * Delegates with filtering on and datatype -1.
     */
    protected static NIConfigQueryResult getSefcStorage(NILogicalConfigurationServiceAgent niAgent,
    		NIExtentPoolID extentPoolIDs[], boolean INCLUDE_ALL_EXTENT_POOLS,
    		NICapacityUnitOption capacityUnitOption)
    				throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
    				NIUnauthorizedServerException {
    	return getSefcStorage(niAgent, extentPoolIDs, INCLUDE_ALL_EXTENT_POOLS, false, -1, capacityUnitOption);
    }
    

    /**
     * Works like the storage-server variant but for given pool IDs. Unless noFiltering is set, the
     * agent's pool filter is applied first. An empty input, or an empty filtered list, gives a
     * successful empty result.
     */
    protected static NIConfigQueryResult getSefcStorage(NILogicalConfigurationServiceAgent niAgent,
        			    NIExtentPoolID extentPoolIDs[], boolean INCLUDE_ALL_EXTENT_POOLS,
        			    boolean noFiltering, int datatype,
        			    NICapacityUnitOption capacityUnitOption)
    				throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
    				NIUnauthorizedServerException {

	NIConfigQueryResult queryResult;
	long result = 0;
	NIQueryExtentPoolRepositoryAllocResult [] allocResults = null;

	if ((extentPoolIDs == null) || (extentPoolIDs.length == 0)) {
	    return new NIConfigQueryResultImpl(
		    new ArrayList(0), true,
		    result);
	}


	NIExtentPoolID [] idsToUse = null;
	
	if (noFiltering)
		idsToUse = extentPoolIDs;
	else
		idsToUse = niAgent.getExtentPoolsToQuery(extentPoolIDs);

	if (idsToUse == null || idsToUse.length == 0) {
	    return new NIConfigQueryResultImpl(
		    new ArrayList(0), true,
		    result);
	 }

	// Only pools among idsToUse that pass the filter and have equal ESE limits are treated as ESE
	// pools.
	List<NIExtentPool> listExtPoolWithEse = getExtpoolWithEseRep(niAgent, idsToUse);
	
	StringBuffer tempStr = new StringBuffer();
	tempStr.append("print extent pool with ese repository :");
	for (int i = 0; i < listExtPoolWithEse.size(); i++) {
		tempStr.append(listExtPoolWithEse.get(i).getID()).append(" , ");
	}
	logger.debug_general(tempStr.toString());

	queryResult = niAgent.getAuxVolumes (idsToUse);

	if (!queryResult.isSuccessful()) {
	    logger.error("Error with getAuxVolumes() in getSefcStorage(ess, true): " + queryResult);
	    return new NIConfigQueryResultImpl(null, false, queryResult.getCode());
	}

	List auxVols = queryResult.getResourceList();
	tempStr = new StringBuffer();
	tempStr.append("print the auxvolumes :");
	for (int i = 0; i < auxVols.size(); i ++) {
		tempStr.append(((NIAuxVolume) auxVols.get(i)).getID()).append(" , ");
	}
	logger.debug_general(tempStr.toString());
	
	NIExtentPoolID [] extentPoolsToQuery = idsToUse;
	


	// Without INCLUDE_ALL_EXTENT_POOLS, allocation is queried only for ESE pools, so non-ESE
	// entries keep -1 as allocated repository space and 0 as allocated virtual capacity.
	if (!INCLUDE_ALL_EXTENT_POOLS) {

		extentPoolsToQuery = new NIExtentPoolID[listExtPoolWithEse.size()];
	    for (int i = 0; i < listExtPoolWithEse.size(); i ++) {
	    	extentPoolsToQuery[i] = listExtPoolWithEse.get(i).getID();
	    }
	}

	try {
		allocResults = niAgent.queryExtentPoolRepositoryAlloc (extentPoolsToQuery, capacityUnitOption);
		if (allocResults.length > 0 && allocResults[0] instanceof NIIou) {
    		allocResults = (NIQueryExtentPoolRepositoryAllocResult[]) ((NIIou) allocResults[0]).redeem();
    	}
    } catch (InterruptedException ix) {
		throw new NIUnavailableServerException(6);
    }
    
	
    for (int i = 0; i < allocResults.length; i++) {
    	if (!allocResults[i].isSuccessful()) {
    		logger.error("Error with queryExtentPoolRepositoryAlloc() in getSefcStorage(ess, true): " + allocResults[i]);
    		return new NIConfigQueryResultImpl(null, false, allocResults[i].getCode());
		}
	}

    return new NIConfigQueryResultImpl(
    		buildSefcStorageObjects(auxVols, listExtPoolWithEse, allocResults, INCLUDE_ALL_EXTENT_POOLS, datatype, capacityUnitOption),
    		true, result
    );
    }



    /**
     * Turns raw results into NISefcStorage objects. Unless datatype is 1, there is one ESE object
     * per pool with equal ESE limits. There is one object per pool with aux volumes, unless that
     * pool has only vravs and an ESE object. The whole list is then filtered by datatype.
     */
    private static List buildSefcStorageObjects(
						List auxVols,
						List listExtPoolWithEse,
						NIQueryExtentPoolRepositoryAllocResult [] extentPoolAllocations,
						boolean INCLUDE_ALL_EXTENT_POOLS, int datatype, NICapacityUnitOption CapacityUnitOption)
    				throws NIServerException {

	int auxvolCount = (auxVols == null ? 0 : auxVols.size());
	List finalHas = new ArrayList();
	
	
	Map extPoolMaps = new HashMap();
	
	if (extentPoolAllocations != null) {
		for (int i = 0; i < extentPoolAllocations.length; i++) {
			extPoolMaps.put(extentPoolAllocations[i].getExtentPoolID(), extentPoolAllocations[i]);
		}
	}

	Map sefcStorageEseTempMap = new HashMap();
	
	//build the ese objects
	if (datatype != 1 && listExtPoolWithEse != null && listExtPoolWithEse.size() > 0) {
		// Each ESE pool starts with zero capacities and -1 allocated repository space; these are
		// replaced only when an allocation result exists for the pool.
		for(int i = 0; i < listExtPoolWithEse.size(); i ++ ) {
			long repositoryRequestedCapacity = 0; 
			long capacityRequested = 0;
			long virtualCapacity = 0, repositoryCapacity = 0;
			NIExtentType extentType = null;
			long allocatedCapacity = 0, allocatedCapacityForRepository = -1, virCapAllocated = 0;
			long poolSize;
			NIExtentPool epool = (NIExtentPool) listExtPoolWithEse.get(i);
			// listExtPoolWithEse already holds only pools with equal limits; this check repeats
			// that rule.
			if (epool.getEseMaxLimit() == epool.getEseMinLimit()) {
	                        int repositoryThresholdFloat = 0;					

		         // The stored fraction becomes a whole percent by truncation, so 0.75 gives 75.
		         repositoryThresholdFloat = (int) (epool.getEseThreshold() * 100);										
				
				int repositoryEseStatusUint8 = epool.getEseStatus();
				NIQueryExtentPoolRepositoryAllocResult result = (NIQueryExtentPoolRepositoryAllocResult) 
					extPoolMaps.get(epool.getID());
				if (result != null) {
					// CKD pools keep the returned sizes. FB pools convert them to blocks, from MB
					// when MB was asked for, and otherwise by passing the returned value divided
					// by 10 to convertGBToBlocks.
					if (epool.getExtentType() == NIExtentTypeCKD.Option) {
						poolSize = result.getExtentPoolSize();
						allocatedCapacity = result.getCapcityAllacatedVRAV();
					} else {
						if (CapacityUnitOption.equals(NICapacityUnitMBOption.OPTION)) {
							poolSize = NIConfigurationAdvisor.convertMBToBlocks(result.getExtentPoolSize());
							allocatedCapacity = NIConfigurationAdvisor.convertMBToBlocks(result.getCapcityAllacatedVRAV());
						} else {
							poolSize = convertGBToBlocks(result.getExtentPoolSize() / 10);
							allocatedCapacity = convertGBToBlocks(result.getCapcityAllacatedVRAV() / 10);
						}						
					}
					// Repository capacity is the pool size times the ESE max fraction, truncated;
					// a pool of 10000 with max 0.3 gives 3000.
					repositoryCapacity = (long)(poolSize * epool.getEseMaxLimit());
					repositoryRequestedCapacity = repositoryCapacity;
					allocatedCapacityForRepository = result.getAllocatedSpaceForESE();
					virCapAllocated = result.getVirCapAllocatedForESE();
				}
				
				extentType = epool.getExtentType();
				
				// The trailing 2 is the reptype. Virtual capacity starts at 0 and is filled from
				// the pool's vravs below.
				NISefcStorage stg = new NISefcStorage (epool.getID(), repositoryCapacity,
						virtualCapacity, extentType, allocatedCapacity,
						allocatedCapacityForRepository, repositoryThresholdFloat, repositoryEseStatusUint8,
						0, 0, null, null, repositoryRequestedCapacity, capacityRequested, 2, virCapAllocated);
				sefcStorageEseTempMap.put(epool.getID(), stg);				
			}			
		}
		
	}
	
	if (auxvolCount > 0) {
		// Group the aux volumes by extent pool
		Map as = buildAvHashtable(auxVols);

		// Each pool's aux volumes are folded into one set of totals and IDs.
		for (Iterator iter = as.keySet().iterator(); iter.hasNext();) {
		    NIExtentPoolID extentPoolID;
		    int repositoryThreshold = -1; 
		    int logicalTrackStatus = -1;
		    List vravIds; // Contains all VRAV IDs found in a given extent pool after processing
		    long virtualCapacity = 0, repositoryCapacity = 0;
		    NIAuxVolumeID ravId = null; // The NIAuxVolumeID representing the RAV in an extent pool
		    NIExtentType extentType = null;
		    long allocatedCapacity = 0, allocatedCapacityForRepository = -1, virCapAllocated = 0, repositoryRequestedCapacity = 0, capacityRequested = 0;
		    int reptype = 0;
	
		    // Iterate through all of the aux volumes for the given extent pool and build the result object.
		    allocatedCapacity = 0;
		    vravIds = new ArrayList();    
		    extentPoolID = (NIExtentPoolID) iter.next();
		    List list = (List) as.get(extentPoolID);
		    // If several ravs exist, the last one in the list wins. Vrav capacities, vrav
		    // requested capacities and the allocated capacity of every rav and vrav are summed.
		    for (int i = 0; i < list.size(); i ++) {
			    NIAuxVolume auxVol = (NIAuxVolume ) list.get(i);
			    if (isRavType(auxVol.getAuxVolumeType())) {
					reptype = 1;
					repositoryThreshold = auxVol.getLogicalTrackThreshold();
					logicalTrackStatus = auxVol.getLogicalTrackStatus();
					ravId = (NIAuxVolumeID)auxVol.getID();
					repositoryCapacity = auxVol.getCapacityUsable();
					repositoryRequestedCapacity = auxVol.getCapacityRequested();
					allocatedCapacity += auxVol.getCapacityAllocated();
					NIQueryExtentPoolRepositoryAllocResult result = 
						(NIQueryExtentPoolRepositoryAllocResult) extPoolMaps.get(extentPoolID);
					if (result != null) {
						allocatedCapacityForRepository = result.getAllocatedSpaceForExtentPoolRepository();
						virCapAllocated = result.getVirCapAllocatedForTSE();
					}
			    } else if (isVravType(auxVol.getAuxVolumeType())) {
					vravIds.add(auxVol.getID());
					virtualCapacity += auxVol.getCapacityUsable();
					allocatedCapacity += auxVol.getCapacityAllocated();
					capacityRequested += auxVol.getCapacityRequested();
			    }
			    // The extent type follows the last rav or vrav in the list.
			    if ((auxVol.getAuxVolumeType() instanceof NIAuxVolumeTypeCKDVR) ||
	    				(auxVol.getAuxVolumeType() instanceof NIAuxVolumeTypeCKDRepos)) {
	    			extentType = NIExtentTypeCKD.Option;
	    		} else if ((auxVol.getAuxVolumeType() instanceof NIAuxVolumeTypeFBVR) ||
	    				(auxVol.getAuxVolumeType() instanceof NIAuxVolumeTypeFBRepos)) {
	    			extentType = NIExtentTypeFB.Option;
	    		}
			}
		    
		    if (reptype == 1 || !sefcStorageEseTempMap.containsKey(extentPoolID)) {
		    	// A pool gets a non-ESE object when it has a rav, or when it has no ESE object;
		    	// its reptype is 1 with a rav and 0 with only vravs.
		    	finalHas.add(new NISefcStorage(extentPoolID, repositoryCapacity,
					    virtualCapacity, extentType, allocatedCapacity,
					    allocatedCapacityForRepository, repositoryThreshold, logicalTrackStatus,
					    determineDataState(list),
					    determineConfigState(list),
					    vravIds,  ravId, repositoryRequestedCapacity, capacityRequested, (reptype != 0 ? 1 : 0), virCapAllocated));
		    }
		    
		    // The ESE object takes the pool's vrav totals as its virtual and requested capacity.
		    if (sefcStorageEseTempMap.containsKey(extentPoolID)) {
		    	NISefcStorage esestorage = (NISefcStorage) sefcStorageEseTempMap.get(extentPoolID);
		    	esestorage.setVirtualCapacity(virtualCapacity);
		    	esestorage.setVirtualCapacityRequested(capacityRequested);
		    }
		}	
    }
	// ESE objects are appended after all non-ESE ones, in the iteration order of a HashMap.
	for (Iterator iterator = sefcStorageEseTempMap.keySet().iterator(); iterator
			.hasNext();) {
		NIExtentPoolID poolId = (NIExtentPoolID) iterator.next();
		finalHas.add((NISefcStorage)sefcStorageEseTempMap.get(poolId));
		
	}
	
	// -1 keeps all storages, 2 only ESE repositories, anything else the non-ESE ones
	List finalresult = new ArrayList();
	// Each object is logged before the datatype filter is applied.
	for (int i =0; i < finalHas.size(); i ++) {
		NISefcStorage stg = (NISefcStorage) finalHas.get(i);
		logger.debug_general("sefc stg list :" + stg.toString());
		if (datatype == -1) {
			finalresult.add(stg);
		} else if (datatype == 2) {
			if (stg.getReptype() == 2) {
				finalresult.add(stg);
			}
		} else {
			if (stg.getReptype() != 2) {
				finalresult.add(stg);
			}
		}
	}
	return finalresult;
    }

    /**
     * Reads the storage server's pools and keeps those with an ESE repository; a failed or empty
     * read gives an empty list, so the caller goes on without ESE data.
     */
    private static List getExtpoolWithEseRep(NILogicalConfigurationServiceAgent niAgent, NIESSID essId) throws NIServerException{
    	List epools = new ArrayList();
    	NIConfigQueryResult tempResult = niAgent.getExtentPools(essId);
    	if (tempResult.isSuccessful() && !tempResult.getResourceList().isEmpty()){
    		epools = getExtpoolWithEseRep(niAgent, tempResult.getResourceList());
    	} else {
    		logger.warning("Extent pool query failed with result: " + tempResult.getCode());
    		logger.warning("Though extent pool filter failed, but still allow SEFC query to proceed.");
    	}
    	return epools;
    }
    
    /**
     * Same as the storage-server variant, for the given pool IDs.
     */
    private static List getExtpoolWithEseRep(NILogicalConfigurationServiceAgent niAgent, NIExtentPoolID[] poolIds) throws NIServerException{
    	List epools = new ArrayList();
    	NIConfigQueryResult tempResult = niAgent.getExtentPools(poolIds);
    	if (tempResult.isSuccessful() && !tempResult.getResourceList().isEmpty()){
    		epools = getExtpoolWithEseRep(niAgent, tempResult.getResourceList());
    	} else {
    		logger.warning("Extent pool query failed with result: " + tempResult.getCode());
    		logger.warning("Though extent pool filter failed, but still allow SEFC query to proceed.");
    	}
    	return epools;
    }
    
    /**
     * Keeps pools that pass the agent's query filter and whose ESE max equals ESE min.
     */
    private static List getExtpoolWithEseRep(NILogicalConfigurationServiceAgent niAgent, List epools){
    	List eseEpools = new ArrayList();
    	if (epools != null && epools.size() > 0) {
    		for (int i = 0; i < epools.size(); i ++) {
    			NIExtentPool  epool = (NIExtentPool)epools.get(i);
    			NIExtentPoolID[] filteredPoolIds = niAgent.getExtentPoolsToQuery(new NIExtentPoolID[]{epool.getID()});
    			if (filteredPoolIds != null && filteredPoolIds.length > 0) {
    				if (epool.getEseMaxLimit() == epool.getEseMinLimit()) {
    					eseEpools.add(epool);
    				}
    			}
    		}
    	}
    	return eseEpools;
    }
    
    /**
     * Groups aux volumes by extent pool ID, keeping their list order within each pool.
     */
    private static Map buildAvHashtable(List auxVols) {

		int auxVolCount = auxVols.size();
		Map   as = new HashMap(auxVolCount);

		for (int i = 0; i < auxVolCount; i++) {
		    NIAuxVolume auxVol = (NIAuxVolume) auxVols.get(i);
		
		    List list = (List) as.get(auxVol.getExtentPool());
		    if (list == null) {
				list = new ArrayList();
				as.put(auxVol.getExtentPool(), list);
		    }
		    list.add(auxVol);
		}
		
		return as;
    }

     /**
      * Combines the first rav's config state (rs) with one state chosen for all other aux volumes
      * (vs). For vs, an error state beats an operation state, which beats the first state seen. An
      * error in rs beats one in vs, and operation states rank the same way. A chosen vs is raised
      * by 256 when some vrav has state 0 and rs is 0; for example rs 0 with vravs 0 and 7 gives vs
      * 7 and the result 263.
      */
     private static int determineConfigState(List avs) {
	boolean normalVravFound = false;
	int result = -1;
	int rs = -1;
	int vs = -1;

	int auxVolCount = avs.size();

	for (int i = 0; i < auxVolCount; i++) {
	    NIAuxVolume auxVol = (NIAuxVolume) avs.get(i);
	    if (isRavType(auxVol.getAuxVolumeType())) {
		if (rs == -1) {
		    rs = auxVol.getConfigState();
		} else {
		    logger.warning("Additional repository found: " + auxVol.getID());
		}
	    } else {
		if (auxVol.getConfigState() == 0) {
		    normalVravFound = true;
		}
		if (vs == -1 ||
		    isErrorConfigState(auxVol.getConfigState()) ||
		    (isOperationConfigState(auxVol.getConfigState()) &&
		     !isErrorConfigState(vs))) {
		    vs = auxVol.getConfigState();
		}
	    }
	}

	if (isErrorConfigState(rs)) {
	    result = rs;
	} else if (isErrorConfigState(vs)) {
	    result = vs;
	    if (normalVravFound && (rs == 0)) {
		result += 256;
	    }

	} else if (isOperationConfigState(rs)) {
	    result = rs;
	} else if (isOperationConfigState(vs)) {
	    result = vs;
	    if (normalVravFound && (rs == 0)) {
		result += 256;
	    }

	} else if (rs == 0) {
	    // rs 0 with no vravs gives 514 and rs -1 with vs 0 gives 0; any other mix not caught above
	    // leaves -1.
	    if (vs == 0) {
		result = 0;
	    } else if (vs == -1) {
		result = 514;
	    }


	} else if (vs == 0 && rs == -1) {
	    result = 0;
	}
	if (result == 512) {
	    logger.warning("Could not determine config state"
			   + " (reposState=" + rs
			   + ",vravs=" + vs
			   + ",normalVravFound=" + normalVravFound + ")");
	}
	return result;
    }


    /**
     * Follows the same rules as determineConfigState for data states, except that any mix of 0 and
     * -1 with at least one 0 gives 0, including rs 0 with no vravs. For example rs 0 with vravs 0
     * and 8 gives vs 8 and the result 264.
     */
    private static int determineDataState(List avs) {
	boolean normalVravFound = false;
	int result = -1;
	int rs = -1;
	int vs = -1;

	int auxVolCount = avs.size();

	for (int i = 0; i < auxVolCount; i++) {
	    NIAuxVolume auxVol = (NIAuxVolume) avs.get(i);
	    if (isRavType(auxVol.getAuxVolumeType())) {
		if (rs == -1) {
		    rs = auxVol.getDataState();
		} else {
		    logger.warning("Additional repository found: " + auxVol.getID());
		}
	    } else {
		if (auxVol.getDataState() == 0) {
		    normalVravFound = true;
		}
		if (vs == -1 ||
		    isErrorDataState(auxVol.getDataState()) ||
		    (isOperationDataState(auxVol.getDataState()) &&
		     !isErrorDataState(vs))) {
		    vs = auxVol.getDataState();
		}
	    }
	}

	if (isErrorDataState(rs)) {
	    result = rs;
	} else if (isErrorDataState(vs)) {
	    result = vs;
	    if (normalVravFound && (rs == 0)) {
		result += 256;
	    }

	} else if (isOperationDataState(rs)) {
	    result = rs;
	} else if (isOperationDataState(vs)) {
	    result = vs;
	    if (normalVravFound && (rs == 0)) {
		result += 256;
	    }

	} else if ((vs == 0 &&
		    rs == 0) ||
		   (vs == 0 && rs == -1) ||
		   (rs == 0 && (vs == 0 || vs == -1))) {
	    result = 0;
	}
	if (result == 512) {
	    logger.warning("Could not determine data state"
			   + " (reposState=" + rs
			   + ",vravs=" + vs
			   + ",normalVravFound=" + normalVravFound + ")");
	}
	return result;
    }

    /**
     * These values count as error states; in determineConfigState they outrank the values of
     * isOperationConfigState.
     */
    private static boolean isErrorConfigState(int configState) {
	return configState == 6
	    || configState == 7
	    || configState == 8
	    || configState == 16
	    || configState == 12
	    || configState == 56
	    || configState == 13;
    }


    /**
     * These values count as data error states and outrank the two values of isOperationDataState.
     */
    private static boolean isErrorDataState(int dataState) {
	return dataState == 9
	    || dataState == 10
	    || dataState == 3
	    || dataState == 5
	    || dataState == 11
	    || dataState == 1
	    || dataState == 6
	    || dataState == 2
	    || dataState == 4;
    }

    private static boolean isOperationConfigState(int configState) {
	return configState == 1
	    || configState == 2
	    || configState == 5
	    || configState == 3
	    || configState == 4
	    || configState == 9;
    }

    private static boolean isOperationDataState(int dataState) {
	return dataState == 8
	    || dataState == 7;
    }

	/**
	 * Splits the request by whether each volume ID is already in currentVolumes; a null or empty
	 * volumes array gives an empty array.
	 */
	private static NIVolume[] filterVolumes(NILogicalConfigurationServiceAgent naAgent, 
			NIVolume[] volumes, List currentVolumes, boolean filterEseOnly)
			throws NIServerException {
		NIVolume[] result = null;
		if (volumes != null && volumes.length > 0) {
			Set volIds = new HashSet();
			if (currentVolumes != null && currentVolumes.size() > 0) {
				for (int i = 0; i < currentVolumes.size(); i ++ ) {
					volIds.add(((NIVolume)currentVolumes.get(i)).getID());
				}
			}

			// Keep existing volumes when filterEseOnly is set, new ones otherwise
			List list = new ArrayList();
			for (int i =0; i < volumes.length; i++) {
				if (!(filterEseOnly ^ volIds.contains(volumes[i].getID()))) {
					list.add(volumes[i]);
				}
			}
			result = (NIVolume[])list.toArray(new NIVolume[list.size()]);

		} else {
			result = new NIVolume[0];
		}
		return result;
	}
    
    /**
     * For the non-alias volumes, works out the virtual extents each pool needs. It creates virtual
     * capacity in pools with no storage, expands it in others, and waits for extents in
     * preparation. Returns a map from pool ID to a code, where 0 means nothing was needed or it
     * succeeded; the map is empty when no pool applies.
     */
    protected static Map configureVRAV(NILogicalConfigurationServiceAgent naAgent, 
    		NIVolume[] volumes, boolean filterEseOnly) throws NIServerException{
    	
    	// One budget of 200 polls of 3 seconds each is shared by every pool and every wait loop,
    	// alongside a 600000 ms limit counted from startTime.
    	int retry = 200;
    	
    	long startTime = System.currentTimeMillis();
    	

		int configState;
    	
    	Map resultMap = new Hashtable();
    	
		List tempvols = new ArrayList();
		for(int i = 0; i < volumes.length; i ++ ) {
			if (!volumes[i].isAlias()) {
				tempvols.add(volumes[i]);
			}
		}
			
		if(tempvols.size() == 0 || volumes == null || volumes.length == 0) {
			logger.debug_general("No volumes needed to calculate virtual space needed.");
			return resultMap;
		}
		
		volumes = (NIVolume[]) tempvols.toArray(new NIVolume[0]);			
		
		// The existing copies of the volumes decide which ones are new or migrating.
		List currentVolumes = getCurrentVolumeList(naAgent, volumes);
		
		// filterEseOnly keeps existing volumes, otherwise only new ones.
		NIVolume[] filteredVolumes = filterVolumes(naAgent, volumes, currentVolumes, filterEseOnly);

		Map EP_VIRTAL_EXT = getRequestedVARVExtensOnExtpool(naAgent, filteredVolumes,
				currentVolumes, filterEseOnly);
	
		Set allocatedPoolIds = EP_VIRTAL_EXT.keySet();
	
		if (allocatedPoolIds == null || allocatedPoolIds.isEmpty()) {
			return resultMap;
		}
		
    	NIExtentPoolID[] allocatedPoolArray = 
    					(NIExtentPoolID[])allocatedPoolIds.toArray(new NIExtentPoolID[0]);		
    	
    	NIConfigQueryResult extpoolResult = 
			naAgent.getExtentPools(allocatedPoolArray);
    	
    	// 0 for CKD extent pools, 1 for FB extent pools
    	Map extentPoolTypeMap = new Hashtable();
		// If the pool query fails, every pool gets the query code and no pool is configured.
		if (!extpoolResult.isSuccessful() || extpoolResult.getResourceList().isEmpty()) {
			logger.warning(
                    "Failed to get the extent pool objects.");
			for(int i = 0; i < allocatedPoolArray.length; i ++){
				resultMap.put(allocatedPoolArray[i], new Integer(extpoolResult.getCode()));
			}
			return resultMap;
		}
		// Pools are marked 0 for CKD and 1 for FB, and each starts with result 0.
		for(int j = 0; j < extpoolResult.getResourceList().size(); j ++) {
			extentPoolTypeMap.put(((NIExtentPool)extpoolResult.getResourceList().get(j)).getID(),
    				((NIExtentPool)extpoolResult.getResourceList().get(j)).getExtentType()
    				instanceof NIExtentTypeCKD? new Integer(0):
    					new Integer(1));
			resultMap.put(((NIExtentPool)extpoolResult.getResourceList().get(j)).getID(), new Integer(0));
		}
		boolean isError = false;
		for (int j =0; j < filteredVolumes.length; j ++) {
			// Volumes are marked the same way by device type. Any mismatch with the pool's mark
			// fails that pool with a fixed code and ends the whole call before any change.
			int targetVolFlag = (((NIVolumeImpl) filteredVolumes[j]).getDeviceType() instanceof NIDeviceTypeCKD ? 0 : 1);
			if(extentPoolTypeMap.get(filteredVolumes[j].getExtentPool()) == null){
				resultMap.put(filteredVolumes[j].getExtentPool(), new Integer(0));
				continue;
			}
			if(targetVolFlag != ((Integer)extentPoolTypeMap.get(filteredVolumes[j].getExtentPool())).intValue()){
				resultMap.put(filteredVolumes[j].getExtentPool(), new Integer(-1101835259));
				isError = true;
			}
		}
		
		if (isError) {
			logger.debug_general(
                    "The data type of the logical volume is incompatible with the extent type of its extent pool.");
			return resultMap;
		}
		for (int i = 0; i < extpoolResult.getResourceList().size(); i ++) { 
			boolean needSleep = false;	
			NIExtentPool epool = (NIExtentPool) extpoolResult.getResourceList().get(i);
			NIExtentPoolID tempId = epool.getID();
			
			// The extents needed in this pool, summed by getRequestedVARVExtensOnExtpool; a pool
			// needing none is left at 0.
			long newVARValueTemp = ((Long)EP_VIRTAL_EXT.get(tempId)).longValue();			
			if(newVARValueTemp > 0) {
				NIExtentDescriptorsResult[] niExtDesResults = 
					naAgent.queryExtentDescriptors(new NIExtentPoolID[]{tempId}, NICapacityUnitGBOption.OPTION);
				if (niExtDesResults != null && niExtDesResults.length > 0) {
					if(!niExtDesResults[0].isSuccessful()) {
						logger.warning("Failed to get the extent descriptors for  pool ID (" + tempId + ")");
						resultMap.put(tempId, new Integer(niExtDesResults[0].getCode()));
						continue;
					} else {
						if (niExtDesResults[0] != null) {
							// Pools whose virtual extent size is not 1 are skipped and keep result
							// 0.
							if (niExtDesResults[0].getVirtualExtentDescriptor().getExtentSizes() != 1) {
		    					logger.debug_general(tempId + " is not all with large extents, no VRAV will be created or expanded.");
			    				continue;
		    				}
						}						
					}
				}
				
				// A pool with no storage yet gets a new one; otherwise its virtual capacity is
				// expanded.
				NIConfigQueryResult eseTempResult = naAgent.getSefcStorage(new NIExtentPoolID[]{tempId},false, -1, NICapacityUnitGBOption.OPTION);
				if (!eseTempResult.isSuccessful()) {
					logger.warning("Failed to get the sefc storage for pool [" + tempId + "]: " + eseTempResult);
					resultMap.put(tempId, new Integer(eseTempResult.getCode()));
				} else if (eseTempResult.getResourceList().isEmpty()) {
					float extentlimit = 1f;
					if (epool.isVirtualExtentLimitEnabled()) {
						extentlimit = epool.getVirtualExtentLimit();
					} 
					long newVARValue;
					if (epool.getExtentType() instanceof NIExtentTypeCKD) {
						// The extents needed are divided by the virtual extent limit and rounded
						// up, then multiplied by 1113 for CKD or 2097152 for FB; 25 extents with
						// limit 0.5 give 50 times that factor.
						newVARValue = (long)(Math.ceil((newVARValueTemp) / extentlimit)) * 1113;
					} else {
						newVARValue = (long)(Math.ceil((newVARValueTemp) / extentlimit)) * 2097152;
					}  			
					
					NISefcStorage stg = new NISefcStorage(tempId, newVARValue);
					NISefcStorageConfigResult[] tempResult = naAgent.createSefcStorage(
							new NISefcStorage[]{stg});
					if (!tempResult[0].isSuccessful()) {
						resultMap.put(tempId, new Integer(tempResult[0].getCode()));
						needSleep = false;
						logger.debug_general("Failed to create sefc storage with VRAV size:" 
			    				+ newVARValue +
			    				", result: " + tempResult[0] + ")");
					} else {
						needSleep = true;
						logger.debug_general("Create sefc storage with VRAV size:" 
			    				+ newVARValue +
			    				", result: " + tempResult[0] + ")");
					}
				} else {  //try to expand the vrav space
					// Expansion needs the descriptors fetched above; without them the pool gets a
					// fixed not-found code.
					if (niExtDesResults == null || 
							niExtDesResults.length ==0) {
						logger.warning("No extent pool descriptor found for pool ID (" + tempId + ")");
						resultMap.put(tempId, new Integer(-1099694075));
						continue;
					}
					long newVirCapToExpand = getVircapToExpand(epool, niExtDesResults, newVARValueTemp);

					if (newVirCapToExpand > 0) {
						NISefcStorage stg = (NISefcStorage)eseTempResult.getResourceList().get(0);
						
						//wait for sefc storage to be normal
						configState = stg.getConfigState(); 
						// Before modifying, polls every 3 seconds until the config state is 0, 514
						// or 513, or until the time or retry budget runs out; the modify is sent
						// even after a timeout.
						while (configState != 0
								&& configState != 514
								&& configState != 513) {
							// in case of issues with Electra, we should bail out at this point
							long elapsedMillis = System.currentTimeMillis() - startTime;
							if (elapsedMillis > 600000 || retry == 0) { 
								break;
							}
		    				try {
		    					if (retry % 5 == 0) {
			                        logger.debug_general("Before VRAV modify, Config State: " + configState 
			                                + ". Total seconds:" + (elapsedMillis/1000));
		    					}
		                        Thread.sleep(3000);
		            			retry --;
		                    }
		                    catch (InterruptedException e)
		                    {
		                        // ignore 
		                    }
		    				// A failed refresh keeps the previous state, so the loop goes on until
		    				// the budget ends.
		    				eseTempResult = naAgent.getSefcStorage(new NIExtentPoolID[]{tempId},false, -1);
		    				if(eseTempResult.isSuccessful() && !eseTempResult.getResourceList().isEmpty()){
		    					stg = (NISefcStorage)eseTempResult.getResourceList().get(0);
		    					configState = stg.getConfigState();
		    				}						
						}
												
						// Only the requested virtual capacity is changed on the current storage
						// before it is passed to modifySefcStorage.
						stg.setVirtualCapacityRequested(newVirCapToExpand);		    			
		    			NISefcStorageConfigResult[] tempResults =
		    				naAgent.modifySefcStorage (
		    					new NISefcStorage[]{stg}
		    				);

				    	if (!tempResults[0].isSuccessful()) {
				    		resultMap.put(tempId, new Integer(tempResults[0].getCode()));
				    		needSleep = false;
				    		logger.debug_general("Failed to expand sefc storage to new size:" 
				    				+ newVirCapToExpand +
				    				", result: " + tempResults[0] + ")");
						} else {
				    		needSleep = true;
				    		logger.debug_general("Expand sefc storage to new size:" 
				    				+ newVirCapToExpand +
				    				", result: " + tempResults[0] + ")");
				    		// State 3 is assumed until a re-read shows otherwise, so the loop
				    		// below waits while the state stays 3.
				    		configState = 3; // set config state temporary
				    		eseTempResult = naAgent.getSefcStorage(new NIExtentPoolID[]{tempId},false, -1);
		    				if(eseTempResult.isSuccessful() && !eseTempResult.getResourceList().isEmpty()){
		    					configState = ((NISefcStorage)eseTempResult.getResourceList().get(0)).getConfigState();
		    				}
				    		
				    		while (configState == 3) {		    			
		    					long elapsedMillis = System.currentTimeMillis() - startTime;
		    					if (elapsedMillis > 600000 || retry == 0) { 
		    						// in case of issues with electra, we should bail out at this point
		    						break;
		    					}
		    					try {
		    						if (retry % 5 == 0) {
		    							logger.debug_general("After VRAV modify, Config State: " + configState
		                                        + ". Total seconds:" + (elapsedMillis/1000));
		    						}
		                            Thread.sleep(3000);
		                			retry --;
		                        }
		                        catch (InterruptedException e)
		                        {
		                            // ignore 
		                        }		                        
				    			eseTempResult = naAgent.getSefcStorage(new NIExtentPoolID[]{tempId},false, -1);
			    				if(eseTempResult.isSuccessful() && !eseTempResult.getResourceList().isEmpty()){
			    					configState = ((NISefcStorage)eseTempResult.getResourceList().get(0)).getConfigState();
			    				}
				    		}
				    				    		
				    	}
			    	} else if (newVirCapToExpand == NEED_TO_WAIT_FOR_DIRTY_CLEANED) {
			    		// Nothing is modified; the pool only waits for its extents in preparation
			    		// to clear.
			    		needSleep = true;
			    	}
				}
				
				//sleeping...
				if (needSleep) {
			    	// After a create, an expand or a wait answer, waits for extents in preparation
			    	// to reach 0; a status other than 1 is recorded for the pool.
			    	try {
						int status = sleepForVRAVExtentsPreparation(naAgent, tempId, startTime, 600000, retry);
						if (status!= 1)
							resultMap.put(tempId, new Integer(status));
					} catch (InterruptedException e) {}
				}
			}
		}		
    	
    	return resultMap;
    	
    }
    
	/**
	 * Compares the requested extents with the room left in the pool, scaled by the virtual extent
	 * limit. Example with limit 1: total 1000, allocated 300 and reserved 100 leave room 600, and
	 * with 50 in preparation the clean room is 550. A request of 700 returns ceil(300+100+700) =
	 * 1100 times the type factor, 580 returns the wait sentinel, and 500 returns 0.
	 */
	private static long getVircapToExpand(NIExtentPool epool, NIExtentDescriptorsResult[] niExtDesResults, long newVirCapRequested) {
		long newVirCapToExpand = 0;
		NIVirtualExtentDescriptor descriptor = niExtDesResults[0].getVirtualExtentDescriptor(); 
		long poolTotal, allocatedCapacity, dirtyCapacity, reservedCapacity,
			availCapacity, repoTotal;
		
		// CKD values are converted from cylinders to extents, while FB values are divided by 10.
		if(epool.getExtentType() instanceof NIExtentTypeCKD) {
			poolTotal = NIConfigurationAdvisor.convertCylindersToExtents(
					descriptor.getTotalVirtualCapOfExtentPool());
			allocatedCapacity = NIConfigurationAdvisor.convertCylindersToExtents(
					descriptor.getCapAllocatedVirExts());
			
			dirtyCapacity = NIConfigurationAdvisor.convertCylindersToExtents(
					descriptor.getCapVirExtsInPreparationPhase());
			reservedCapacity = NIConfigurationAdvisor.convertCylindersToExtents(
					descriptor.getVirtualExtentsReserved());
			
			availCapacity = NIConfigurationAdvisor.convertCylindersToExtents(
					descriptor.getAvailableVirtualCap());
			
		} else {
			poolTotal = descriptor.getTotalVirtualCapOfExtentPool() / 10;
			allocatedCapacity = descriptor.getCapAllocatedVirExts() / 10;
			
			dirtyCapacity = descriptor.getCapVirExtsInPreparationPhase() / 10;
			reservedCapacity = descriptor.getVirtualExtentsReserved() / 10;
			
			availCapacity = descriptor.getAvailableVirtualCap() / 10;		
		}
		
		repoTotal = poolTotal - (allocatedCapacity + reservedCapacity);
		
		long repoTotalClean = repoTotal - dirtyCapacity;		
		
		float eseLimit = 1;
		if (epool.isVirtualExtentLimitEnabled()) {
			eseLimit = epool.getVirtualExtentLimit();
		}
		
		if (newVirCapRequested > (long) Math.floor(repoTotal * eseLimit)) {
			long newLimitSpace = allocatedCapacity + reservedCapacity + newVirCapRequested;
			if (epool.getExtentType() instanceof NIExtentTypeCKD) {
				newVirCapToExpand = (long)(Math.ceil(newLimitSpace / eseLimit)) * 1113;
			} else {
				newVirCapToExpand = (long)(Math.ceil(newLimitSpace / eseLimit)) * 2097152;
			}  
		} else if (newVirCapRequested <=  (long) Math.floor(repoTotal * eseLimit)
					&& newVirCapRequested > (long)Math.floor(repoTotalClean * eseLimit)) {
			// enough space once the extents in preparation are cleaned
			newVirCapToExpand = NEED_TO_WAIT_FOR_DIRTY_CLEANED;
		}
		logger.debug_general(
                new StringBuilder().append("requested: ").append(newVirCapRequested).append(", ").append("new total: ").append(newVirCapToExpand).toString() + 
                " | " + "sefc storage: [" + "total:" + poolTotal + ", " + "allocated:" + allocatedCapacity + ", " + "dirty:" + dirtyCapacity + ", " +
                "reserved:" + reservedCapacity + ", " + "available:" + availCapacity + "]");
		return newVirCapToExpand;
	}

	/**
	 * Reads the existing volumes for the given IDs and returns the query's resource list directly.
	 */
	private static List getCurrentVolumeList(NILogicalConfigurationServiceAgent naAgent,
			NIVolume[] volumes) throws NIServerException {
	    NIVolumeID[] volIds = new NIVolumeID[volumes.length];
		for (int i =0; i < volumes.length; i++) {
			volIds[i] = (NIVolumeID)volumes[i].getID();
		}
	    NIConfigQueryResult niConfigQueryResult =
		naAgent.getVolumes(volIds);
		return niConfigQueryResult.getResourceList();
	}
	
	/**
	 * A volume counts as migrating when its existing copy, matched by ID, is in another extent
	 * pool, or is in the same pool with allocation method 2 now and 1 requested. A volume without
	 * an extent pool never counts.
	 */
	private static boolean isRequestSpaceMigrationVolume(NILogicalConfigurationServiceAgent naAgent,
			NIVolume volume, List currentVolumes) {
		for (int i =0; i < currentVolumes.size(); i++) {
			NIVolume currentVol = (NIVolume)currentVolumes.get(i);
			if (volume.getID().compareTo(currentVol.getID()) == 0) {
				if (volume.getExtentPool() != null && volume.getExtentPool().compareTo(currentVol.getExtentPool()) != 0) {
					return true;
				} else if (volume.getExtentPool() != null && volume.getExtentPool().compareTo(currentVol.getExtentPool()) == 0) {
					if (currentVol.getExtentAllocationMethod() == 2 && 
							volume.getExtentAllocationMethod() == 1) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Rounds m up to a multiple of base times 10; with base 1113 the step is 11130, so 12000
	 * becomes 22260 and 11130 stays.
	 */
	private static long roundUp10(long m, long base) {
		if (m % (base * 10) == 0)
			return m;
		else
			return (m / (base * 10) + 1) * base * 10;
	}
	
	
	/**
	 * Sums the extents the volumes need per extent pool. Volumes without valid capacity, whose LSS
	 * is not locally owned, or whose storage allocation method is outside 0-2 are skipped.
	 */
	private static Map getRequestedVARVExtensOnExtpool(NILogicalConfigurationServiceAgent naAgent,
			NIVolume[] volumes, List currentVolumes, boolean onlyReqSpaceMigration)
				throws NIServerException {
		
		Map result  = new Hashtable();

		for (int i =0; i < volumes.length; i++) {
			//We don't process Electra volumes where the agent responsible 
			//for that pool is not the local agent passed in
			int poolSsid  = ((NIVolumeID)volumes[i].getID()).getLSS().getLSSNumber();
			
			if (!((NIVolumeImpl) volumes[i]).isCapacityValid() ||
		        !NIAgentCache.CACHE.isLocallyOwned(poolSsid) ||
		        (volumes[i].getStorageAllocationMethod() != 0 &&
		        volumes[i].getStorageAllocationMethod() != 1 &&
		        volumes[i].getStorageAllocationMethod() != 2)) {
		        continue;		    
			}
				long requestedCapacity = volumes[i].getRequestedCapacity();
			
				long currentCapacity =  volumes[i].getCapacity();
				// When onlyReqSpaceMigration is set and the device type is neither FB nor CKD,
				// newCapacity stays -1 and extentsNeededValue stays 0.
				long newCapacity = -1;
				// Without onlyReqSpaceMigration the whole capacity to create counts (the requested
				// one when set, else the current one). With it, a
				// migrating volume counts its requested capacity and any other volume counts only
				// its growth, with both sides rounded first by roundUp10.
				if(!onlyReqSpaceMigration) {
					newCapacity = (requestedCapacity != 0) ? requestedCapacity : currentCapacity;
				} else {
					if (currentVolumes != null && currentVolumes.size() > 0 && isRequestSpaceMigrationVolume(naAgent, volumes[i], 
							currentVolumes)) {
						newCapacity = requestedCapacity;
					} else {
						if (((NIVolumeImpl)volumes[i]).getDeviceType() instanceof NIDeviceTypeFB) {
							newCapacity = roundUp10(requestedCapacity, 2097152L) - 
								roundUp10(currentCapacity, 2097152L);
						} else if (((NIVolumeImpl) volumes[i]).getDeviceType() instanceof NIDeviceTypeCKD) {
							newCapacity = roundUp10(requestedCapacity, 1113L) - 
								roundUp10(currentCapacity, 1113L);
						}
					}
				}
				
				long extentsNeededValue = 0;
				
				if (((NIVolumeImpl) volumes[i]).getDeviceType() instanceof NIDeviceTypeFB) {
					extentsNeededValue = NIConfigurationAdvisor.convertBlocksToExtentsMethod(newCapacity);
				} else if (((NIVolumeImpl) volumes[i]).getDeviceType() instanceof NIDeviceTypeCKD) {
					extentsNeededValue = NIConfigurationAdvisor.convertCylindersToExtents(newCapacity);
				}
				// Rounds up to a multiple of 10 extents: 23 becomes 30, and 30 stays.
				if (extentsNeededValue % 10 != 0){
					extentsNeededValue = (extentsNeededValue / 10 + 1) * 10;
				}
				
	        	
				// A margin of 10 extents is added for every volume outside migration mode, and for
				// migrating volumes within it; 23 extents therefore end as 40.
				if (!onlyReqSpaceMigration || (currentVolumes != null && currentVolumes.size() > 0
						&& isRequestSpaceMigrationVolume(naAgent, volumes[i], currentVolumes))) {
					extentsNeededValue += 10;
				}
				
				NIExtentPoolID poolID = volumes[i].getExtentPool();
	        
				// Volumes in the same pool add up in one entry.
				if (result.containsKey(poolID)){
					extentsNeededValue += ((Long)result.get(poolID)).longValue();
				}
				
				result.put(poolID, new Long(extentsNeededValue));
		}
		return result;
	}
	
	
	/**
	 * Polls the pool's capacity in preparation every 3 seconds until it reaches 0. Returns 1 when
	 * it reaches 0 or when time or count runs out, the query code when the first descriptor query
	 * fails, and a fixed not-found code when a later query fails. sleepcount is a copy, so the
	 * caller's retry count is not reduced.
	 */
	private static int sleepForVRAVExtentsPreparation(NILogicalConfigurationServiceAgent naAgent, NIExtentPoolID poolID, 
			long startTime, int totalMilliSeconds, int sleepcount) throws InterruptedException, NIServerException {
		NIExtentDescriptorsResult[] extentDReult = 
			naAgent.queryExtentDescriptors(new NIExtentPoolID[]{poolID}, NICapacityUnitGBOption.OPTION);
		long elapsedMillis;
		int tempresult = 1;
		if (extentDReult == null || extentDReult.length == 0) {
			tempresult = -1099694075;
			logger.warning("No extent pool descriptor found for pool ID (" + poolID + ")");
		} else if(!extentDReult[0].isSuccessful()) {
			tempresult = extentDReult[0].getCode();
			logger.warning("Failed to get extent descriptor for pool ID (" + poolID + ")");
		} else {
			long dirtytemp = extentDReult[0].getVirtualExtentDescriptor().getCapVirExtsInPreparationPhase();
			while (dirtytemp != 0) {
				elapsedMillis = System.currentTimeMillis() - startTime;
				if (elapsedMillis > totalMilliSeconds || sleepcount == 0) { 
					// in case of issues with ESSNI, we should bail out at this point
					return tempresult;
				}
				if (dirtytemp > 0) {
					if (sleepcount % 5 == 0) {
						logger.debug_general(
	            "VRAV in preparation phase: " + dirtytemp + ". Total seconds:" + (elapsedMillis/1000));
					}
					Thread.sleep(3000);
					sleepcount--;
					dirtytemp = getDirtyVRAVExtentInfo(naAgent, poolID);
					tempresult = 1;
				} else if (dirtytemp == RESOURCE_NOT_FOUND) {
					return -1099694075;
				}
			}
		}
		return tempresult;			
	}
	
	/**
	 * Returns the pool's capacity in preparation, or -1 when the descriptor query fails.
	 */
	private static long getDirtyVRAVExtentInfo(NILogicalConfigurationServiceAgent naAgent, NIExtentPoolID poolID) throws NIServerException {
		NIExtentDescriptorsResult[] extentDReult = 
			naAgent.queryExtentDescriptors(new NIExtentPoolID[]{poolID}, NICapacityUnitGBOption.OPTION);
		long dirtytemp = -1;
		
		if (extentDReult == null || extentDReult.length == 0) {
			logger.warning("No extent pool descriptor found for pool ID (" + poolID + ")");
		} else if(!extentDReult[0].isSuccessful()) {
			logger.warning("Failed to get extent descriptor for pool ID (" + poolID + ")");
		} else {
			dirtytemp = extentDReult[0].getVirtualExtentDescriptor().getCapVirExtsInPreparationPhase();
		}
		return dirtytemp;
	}
		
	
	private static long convertGBToBlocks(int gb){
		// 512-byte blocks, rounded up to a multiple of 64 blocks (32768 bytes)
		return ( (long)gb * NIConfigurationConstants.BYTES_IN_ONE_GB_BIN / 512 + 64 - 1) / 64 * 64;
	}
 
	/**
	 * Returns true only when each locally owned volume has storage allocation method 1 and is a
	 * space migration. Volumes of other owners are skipped, so an empty or fully remote array
	 * gives true. The existing volume list is read again for each such volume.
	 */
	public static boolean isAllTSEMigration(NILogicalConfigurationServiceAgent naAgent,
			NIVolume[] volumes) throws NIServerException {
		boolean result = true;
		for (int i =0; i < volumes.length; i++) {
			int poolSsid  = ((NIVolumeID)volumes[i].getID()).getLSS().getLSSNumber();
			//We don't process Electra volumes where the agent responsible for that pool
			//is not the local agent passed in
			if (NIAgentCache.CACHE.isLocallyOwned(poolSsid)) {
				if (volumes[i].getStorageAllocationMethod() == 1) {
					List currentVolumes = getCurrentVolumeList(naAgent, volumes);
					if (isRequestSpaceMigrationVolume(naAgent, volumes[i], currentVolumes)) {
						continue;	
					} else {
						result = false;
						break;
					}
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}

}
