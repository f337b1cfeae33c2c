package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseDetailedInfoVer3;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseSummaryInfo;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIDeviceCertificateResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRsControlsResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISoftwareInstallResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupOption;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIDeviceCertificateResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryExtentPoolRepositoryAllocResultImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.results.NISoftwareInstallResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent 
			implements NILogicalConfigurationService {
      
    private static final SmartLogger logger = new SmartLogger(	NILogicalConfigurationServiceAgent.class,
    															false);
    
    private NIMRCommandCommunicator responseInterface;
    /**
     * Shared between the sending thread and the listener thread. It is read and written under
     * lock.
     */
    private NISoftwareInstallResult currResult[] = null;
    private Object lock = new Object();
    static private int id = 0;
    static private NILogicalConfigurationServiceAgent agent = null;
    
	@Override
	public NIDeviceCertificateResult exportCertificate(NIEncryptionGroupID esaID, String gen, 
			String targetFilePath, boolean is64CharKey) throws NIUnavailableServerException, 
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// A null ID, or a gen value that is neither blank nor exactly "GEN2", is rejected with the
		// same code before any query.
		if (esaID == null) {
			return new NIDeviceCertificateResultImpl(null, false,
					-1099694077L, null);
		}
		// Only encryption group IDs 0 and 1 are accepted.
		if (esaID.getID() > 1) {
			return new NIDeviceCertificateResultImpl(esaID, false,
					-1099632604L, null);
		}
		if (gen == null || gen.trim().length() == 0) {
			// A blank gen is normalised to the empty string before it goes into the action.
			gen = "";
		} else if (!gen.equals("GEN2")) {
			return new NIDeviceCertificateResultImpl(null, false, -1099694077L, null);
		}
		if (targetFilePath == null || targetFilePath.trim().length() == 0) {
			logger.error("Export certificate failed because destination file was not specified.");
			return new NIDeviceCertificateResultImpl(esaID, false, -1099694077L, null);
		}
		NIESSConverter essConverter = new NIESSConverter();
		NIDeviceCertificateResultImpl result = (NIDeviceCertificateResultImpl) executeQueryAction(
				"IBM.EssStorageFacilityImage", esaID.getESS(), essConverter, "exportDeviceCertificate", 
				essConverter.toExportDeviceCertificateAction(esaID, gen), 
				NIDeviceCertificateResultImpl.class); 
		// The target path and is64CharKey are not part of the query action. They are only stored
		// on the returned result.
		result.setTargetFilePath(targetFilePath);
		result.setForceOverwrite(is64CharKey);
		return result;
	}

	@Override
	public NIConfigResult createEncryptionGroup(NIEncryptionGroup esa,
			NIEncryptionGroupOption[] options)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		// The options are ignored. The call is the same as createEncryptionGroup(esa).
		return createEncryptionGroup(esa);
	}
    
	/**
	 * True only when the query succeeds and the control value is exactly 1. A null or failed
	 * result gives false.
	 */
	public boolean isRPQInstalled(NIESSID essID, String rpqNameStr) throws NIServerException {
		NIResult result = getRsControlsByName(essID, "queryERControls", rpqNameStr);
		if (result != null && result.isSuccessful() && result instanceof NIQueryRsControlsResult 
				&& 1 == ((NIQueryRsControlsResult)result).getRsControlValue()) {
			return true;
		}
		return false;
	}
      
    @Override
    public NIResult supportTSE(NIESSID id) throws NIUnavailableServerException,
    		NIServerException, NIUnsupportedException,
    		NIUnauthorizedServerException {
    	// Goes through the static agent, not this instance.
    	if (!agent.isRPQInstalled(id,"erEnableTSE")) {
			 return new NIResultImpl(false,-1099632600L);
		}
    	return new NIResultImpl(true,0L);
    }
    
    /**
     * Same small-extent rule as the ESS-wide check, applied only to the given pools.
     */
    public NIConfigQueryResult checkSmallExtent(NIExtentPoolID[] extentPoolIDs) throws NIServerException {
    	NIConfigQueryResult extpoolRet = this.getExtentPools(extentPoolIDs);
    	if (extpoolRet != null && extpoolRet.isSuccessful() && extpoolRet.getResourceList() != null 
    			&& !extpoolRet.getResourceList().isEmpty()) {
    		for (int i = 0; i < extpoolRet.getResourceList().size(); i++) {
    			NIExtentPool extpool = (NIExtentPool) extpoolRet.getResourceList().get(i);
    			// A pool is rejected when its segment size flags are positive and not 0x40. Flags
    			// of 0 or 0x40 pass. The first rejected pool ends the check with an empty, failed
    			// result.
    			if (extpool.getSegmentSizeFlags() > 0 && extpool.getSegmentSizeFlags() != 0x40) {
    				logger.warning("Pool "+extpool.getID() +" is small pool , but the client does not support small extent functions.");
    				return new NIConfigQueryResultImpl(new ArrayList(),false,-1099689428L);
    			}
    		}
    	}
    	// Otherwise the pool query result is returned unchanged, including a failed or empty one.
    	return extpoolRet;
    }
    
	public NIConfigQueryResult checkSmallExtent(NIESSID essID) throws NIServerException {
    	NIConfigQueryResult extpoolRet = this.getExtentPools(essID);
    	if (extpoolRet != null && extpoolRet.isSuccessful() && extpoolRet.getResourceList() != null 
    			&& !extpoolRet.getResourceList().isEmpty()) {
    		for (int i = 0; i < extpoolRet.getResourceList().size(); i++) {
    			NIExtentPool extpool = (NIExtentPool) extpoolRet.getResourceList().get(i);
    			if (extpool.getSegmentSizeFlags() > 0 && extpool.getSegmentSizeFlags() != 0x40) {
    				logger.warning("Pool "+extpool.getID() +" is small pool , but the client does not support small extent functions.");
    				return new NIConfigQueryResultImpl(new ArrayList(),false,-1099689428L);
    			}
    		}
    	}
    	return extpoolRet;
    }
	
	/**
	 * Collects the distinct extent pools of the volumes and applies the small-extent rule to them.
	 * On success the pool query result is returned, not the volume result.
	 */
	public NIConfigQueryResult checkSmallExtent(NIVolumeID[] volumeIDs) throws NIUnavailableServerException, 
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    	//first check the volumes
		Set<NIExtentPoolID> ids = new HashSet<NIExtentPoolID>();
    	NIConfigQueryResult volRet = this.getVolumes(volumeIDs);
    	if (volRet != null && volRet.isSuccessful() && volRet.getResourceList() != null 
    			&& !volRet.getResourceList().isEmpty()) {
    		for(int i = 0; i < volRet.getResourceList().size(); i++) {
    			NIVolume vol = (NIVolume) volRet.getResourceList().get(i);
    			ids.add(vol.getExtentPool());
    		}
    	} else {
    		// A failed, null or empty volume query is returned as is, and no pool check is made.
    		return volRet;
    	}
    	//then check the pools
    	NIExtentPoolID poolIDs[] = ids.toArray(new NIExtentPoolID[0]);
    	if (poolIDs.length == 0) {
    		return volRet;
    	} else {
    		volRet = this.getExtentPools(poolIDs);
    		if (volRet != null && volRet.isSuccessful() && volRet.getResourceList() != null 
        			&& !volRet.getResourceList().isEmpty()) {
        		for (int i = 0; i < volRet.getResourceList().size(); i++) {
        			NIExtentPool extpool = (NIExtentPool) volRet.getResourceList().get(i);
        			if (extpool.getSegmentSizeFlags() > 0 && extpool.getSegmentSizeFlags() != 0x40) {
        				logger.warning("Pool "+extpool.getID() +" is small pool , but the client does not support small extent functions.");
        				return new NIConfigQueryResultImpl(new ArrayList(),false,-1099689428L);
        			}
        		}
        	}
    		return volRet;
    	}
    }
	    
    @Override
    public NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(
    		NIExtentPoolID[] extPoolIDs, NICapacityUnitOption unitOption)
    		throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
        	NIMcLogicalConfigQuery53Result[] mcResults = null;
        	try {
			mcResults = mcQuery53DetailedInfo(extPoolIDs, 
						3, 
						unitOption);
			// When the first element is an NIIou, the whole array is replaced by what redeem
			// returns, which may block.
			if (mcResults.length > 0 && mcResults[0] instanceof NIIou) {
				mcResults = (NIMcLogicalConfigQuery53Result[]) 
					((NIIou)mcResults[0]).redeem();
			}
		} catch (InterruptedException e) {
			throw new NIUnavailableServerException(6);			
		}
        NIQueryExtentPoolRepositoryAllocResult[] result = null;
        // With no query results, an empty array is returned rather than null.
        if (mcResults.length > 0) {
            
        	NIMcQuery53ResponseSummaryInfo summInfo = null;
            result = new NIQueryExtentPoolRepositoryAllocResult[mcResults.length];
            NIMcQuery53ResponseSummaryInfo summInfoArray[] = null;
            NIMcQuery53ResponseDetailedInfoVer3 detailedInfo = null;
            NIESSID resourceID = null;
            NIExtentPoolID extpoolID = null;
            for (int i = 0; i < mcResults.length; i++) {
            	summInfo = null;
            	//get the necessary objects from mc result
            	detailedInfo = (NIMcQuery53ResponseDetailedInfoVer3) mcResults[i].getDetailedInfo();
            	resourceID = (NIESSID) mcResults[i].getResourceID();
            	extpoolID = new NIExtentPoolID((NIESSID)resourceID, detailedInfo.getExtentPoolID());
            	//create NIQueryExtentPoolRepositoryAllocResult object
            	if (mcResults[i].isSuccessful()) {
            		//get summary object with the same extpool id
            		summInfoArray = mcResults[i].getSummaryInfoArray();
            		for (int j = 0; j < summInfoArray.length; j++) {
            			// The summary entry is matched by extent pool ID. Without a match, the
            			// pool gets a failed result with code -1099694075L instead of partial
            			// data.
            			if (summInfoArray[j].getExtentPoolID() == detailedInfo.getExtentPoolID()) {
            				summInfo = summInfoArray[j];
            				break;
            			}
            		}
            		if (summInfo != null) {	//FOR SUCCESSFUL CALL
	            		result[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(
	            			extpoolID,
	            			true,
	            			mcResults[i].getCode(),
	            			extpoolID,
	            			summInfo.getRepCapAvailableWarningPercentage(),
	            			summInfo.getRealExtThresholdPercentage(),
	            			summInfo.repositoryConfigured(),
	            			!summInfo.isPoolOfFBType(),	// isPoolOfCKDType
	            			summInfo.eseVolsConfigured(),
	                        summInfo.isRepAtWarningPercentage(),
	                        summInfo.noAvailableRealCap(),
	                        (int)detailedInfo.getSizeOfExtentPool(),
	                        (int)detailedInfo.getSpaceAllocatedInExtentPool(),
	                        (int)detailedInfo.getSizeOfRepository(),
	                        (int)detailedInfo.getSpaceAllocatedInRepository(),
	                        (int)detailedInfo.getGuaranteedSpaceInRepository(),
	                        (int)detailedInfo.getRealCapConsumedForESE(),
	                        (int)detailedInfo.getEseVolsVirCapConfigured(),
	                        (int)detailedInfo.getTseVolsVirCapConfigured(),
	                        (int)detailedInfo.getRealCapConsumedForVR(),
	                        detailedInfo.IsRepCapNotAvailable(),	// [EXTENT_POOL] isRepCapNotAvailable
	                        detailedInfo.IsRepAtWarningPercentage(),	// [EXTENT_POOL] isWarningRepCapForOnlyTSE
	                        detailedInfo.noAvailableRepCap()	// [EXTENT_POOL] isNoAvailableRepCap
	            		);
		            	logger.debug_general(result[i].toString());
            		} else {	//summary info is null
            			logger.error("Config >>> No Summary Info found on local Lpar for pool: "+extpoolID.toString());
            			result[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(
            					extpoolID, 
            					false, 
            					-1099694075L);
            		}
            	} else {	//not successful
            		result[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(
        					extpoolID, 
        					false, 
        					mcResults[i].getCode());
            	}
            }
        } else {
        	logger.debug_general("Config >>> Extent pool Repository Alloc Query Completed."+
                    "No Extent Pool to be processed on this CEC");
            // return an empty array
            result = new NIQueryExtentPoolRepositoryAllocResultImpl[0];
        }
        return result;
    }

    @Override
    public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] extPoolIDs, NICapacityUnitOption unitOption)
    		throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
     	// Only the MB capacity unit is accepted. Any other option throws before any pool is
     	// queried.
     	if (!isMBOption(unitOption)) {
    		throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
    	} else {
    		// One result per pool ID, in the same order as the input.
    		NIExtentAvailabilityResult[] results = new NIExtentAvailabilityResult[extPoolIDs.length];
    		for (int i = 0; i < extPoolIDs.length; i++) {
    			results[i] = queryExtentAvailability(extPoolIDs[i],unitOption);
    		}
    		return results;
    	}
    }

    @Override
	public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumeIDs, 
			NICapacityUnitOption unitOption) throws NIUnavailableServerException, 
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    	if (!isMBOption(unitOption)) {
    		throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
    	}
		NIVolumeConverter volumeConverter = new NIVolumeConverter();
		long startTime = System.currentTimeMillis();
		NIExtentSummaryResult[] results = new NIExtentSummaryResult[volumeIDs.length];
		for (int i = 0; i < volumeIDs.length; i++) {
			results[i] = (NIExtentSummaryResult)executeQueryAction(
				"IBM.EssLogicalVolume", volumeIDs[i], volumeConverter, "queryExtentSummary", 
				volumeConverter.toQueryExtentSummaryAction(), 
	    		NIExtentSummaryResultImpl.class);
		}
		int retryTimes = 0;
		// Polls until 300000 ms (5 minutes) have passed since before the first queries, sleeping
		// 10 s between rounds, so there are at most about 30 rounds. The time is checked only at
		// the top of a round, so the last round may finish past the limit.
		while ((System.currentTimeMillis() - startTime) < 300000L){
			boolean isRetry = false;
			//check whether any volume needs a retry
			for (int i = 0; i < volumeIDs.length; i++) {
				// Stops at the first volume that needs a retry, so retryTimes counts rounds, not
				// volumes.
				if (results[i] != null && results[i].getCode() == -1101839214) {//need to retry
					isRetry = true;
					retryTimes++;
					logger.debug_general("Query Extent Summary for Volume "+volumeIDs[i]+" Need Retry. retryTimes= "+retryTimes+".");
					break;
				}
			}
			if (!isRetry) {
				return results;
			} else {
				try {
					Thread.sleep(10000L);//10s
				} catch (InterruptedException e) {
					logger.debug_general("Retry is interrupted by others.");
					// On interrupt, results are returned as they stand, possibly still holding the
					// retry code.
					return results;
				}
				// Only entries still carrying the retry code are queried again. Finished results
				// are kept.
				for (int i = 0; i < volumeIDs.length; i++) {
					if (results[i] != null && results[i].getCode() == -1101839214) {//need to retry
						results[i] = (NIExtentSummaryResult)executeQueryAction(
								"IBM.EssLogicalVolume", volumeIDs[i], volumeConverter, "queryExtentSummary", 
								volumeConverter.toQueryExtentSummaryAction(), 
					    		NIExtentSummaryResultImpl.class);
					}
				}
			}
		}

		return results;
	}
	  
	/**
	 * option must not be null, since equals is called on it.
	 */
	public static boolean isMBOption(NICapacityUnitOption option) {
	  	if (option.equals(NICapacityUnitMBOption.OPTION)) {
	  		return true;
	  	} else {
	  		return false;
	  	}
	}
    	
    /**
     * Runs on the listener thread. currResult is replaced only when the response data is an
     * NISoftwareInstallResult array. Otherwise the earlier value stays, or a failure result with
     * code 2 is stored if there is none yet.
     */
    private void processResponse(NICommand command) {
		synchronized (lock) {
			logger.debug_general("Prcessing Response: " + command);
			if (command != null && command.retrieveResponseData() instanceof NISoftwareInstallResult[]) {
				currResult = (NISoftwareInstallResult[]) command.retrieveResponseData();
			}
			if (currResult == null ) {
				currResult = new NISoftwareInstallResult[]{new NISoftwareInstallResultImpl(false, 2L, 1)};
			}
			// Wakes the sender blocked in lock.wait inside sendModifyCSMKeyCommandToHMC.
			lock.notify();
		}
	}
    
    /**
     * Synchronized on this, so only one command is outstanding at a time. The answer comes back
     * through processResponse on the listener thread.
     */
    private synchronized NISoftwareInstallResult[] sendModifyCSMKeyCommandToHMC(Method method, Object[] params) {
        NICommand command;
        String hmcAddress = "";
        // HMC1 is preferred. HMC2 is used only when HMC1 has no routing entry, and with neither
        // entry a failure result is returned without sending.
        if(NIRoutingTable.getRoutingTable().get("HMC1") == null) {
        	if(NIRoutingTable.getRoutingTable().get("HMC2")== null) {
        		logger.error("No hmc entries found, cannot send the command to HMC");
        		currResult = new NISoftwareInstallResult[]{new NISoftwareInstallResultImpl(false, -1099632587L)};
        		return currResult;
        	}
        	else{
    			hmcAddress = "HMC2";
    		}
        }
        else{
        	hmcAddress = "HMC1";
		}   
        NIMessageRouterAddress returnAddress = new NIMessageRouterAddress(25,NIMessageRouterMetaData.getEssServerName());
    	NIMessageRouterAddress addr = new NIMessageRouterAddress(2, hmcAddress);
        command = new NICommand(method, params);
        command.getAddress().setDestinationAddress(addr);
        command.getAddress().setReturnAddress(returnAddress);
        NICommandID cmdID = new NICommandID();
		// Command IDs come from a static counter shared by all instances and advance by one per
		// command sent.
		cmdID.setCommandID(id++); 
    	command.setID(cmdID);
    	
		// The lock is held from before send until wait releases it, and processResponse needs the
		// same lock, so the listener cannot notify before this thread is waiting.
		synchronized (lock) {
			if (responseInterface.send(command)) {
				try {
					// Waits at most 1000 * 60 * 10 = 600000 ms (10 minutes). If send returns false
					// there is no wait, and the current currResult is returned.
					lock.wait(1000 * 60 * 10);
				} catch (InterruptedException e) {
					logger.error("Interrupted");
					logger.throwable(e);
				}
			}
			// A default failure result is set only for modifyCSMLICKey. For any other method a
			// null currResult is returned as is.
			if (currResult == null) {
				if(method.getName().equals("modifyCSMLICKey"))
					currResult = new NISoftwareInstallResult[]{new NISoftwareInstallResultImpl(false, -1099632587L)};
			}
		}
		return currResult;
    }

    @Override
	public NIConfigQueryResult supportRAID5LE1TB(NIESSID niessid) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
			List resultList = new ArrayList();
			int code = 0;
			// On success the list holds one converted control value. A failed result passes its
			// own code through, and a null result gives code 0x2.
			NIResult result = getRsControlsByName(niessid, "getRsControls", "rsRaid5ArrayLargeCapacity");
			if (result !=null && result instanceof NIQueryRsControlsResult && result.isSuccessful()) {
				resultList.add(Integer.valueOf(NIMiscConverter.toNIRaid5ArrayLargeCapacity(((NIQueryRsControlsResult)result).getRsControlValue())));
				return new NIConfigQueryResultImpl(resultList, true, 0L);
			} else if (result != null) {
				return new NIConfigQueryResultImpl(resultList, false, result.getCode());
			} else {
				return new NIConfigQueryResultImpl(resultList, false, 0x2L);
			}
		}

	/**
	 * The query runs on the local session, restricted by the select string built from the ESS ID.
	 */
	private NIResult getRsControlsByName(NIESSID niessid, String methodName,String controlName) throws NIServerException {
		NIESSConverter essConverter = new NIESSConverter();
		String selectString = essConverter.toSelectStringWithESSID(niessid);
		return executeQueryAction("IBM.EssStorageFacilityImage",
				niessid, essConverter, methodName,
				new CtStructuredData(new CtDataType[] { new CtString(controlName) }),
				NIQueryRsControlsResult.class, selectString, NIMcSessionManager.localSession);
	}

	
	class NIListenHMCResultThread extends Thread {
	    
		private boolean shutdown = false;
	    public NIListenHMCResultThread() {
	    }
	    
	    public void run() {
	    	
	        NICommand command = null;
	        // The shutdown flag is checked only between receives, so a blocked receive must return
	        // before the thread stops.
	        while (!this.shutdown) {
	        	
	        	try{
	        		command = responseInterface.receive();
	        	}catch (InterruptedException e) {
					logger.error("Interrupted exception when reading object from security mode change response channel");
					logger.throwable(e);
				}catch (NIMessageRouterException e){
					logger.error("Message router exception when reading object from security mode change response channel");
					logger.throwable(e);
				}catch (Exception e){
					logger.error("Exception when dealing with object from security mode change response channel");
					logger.throwable(e);
				}
				// Called after every receive attempt, including failed ones. After a failure,
				// command still holds the last value received, or null if nothing has been
				// received yet.
				processResponse(command);
			}
	        
	    }
	    
	    public void shutdown(){
	        this.shutdown = true;
	    }

	}


}
