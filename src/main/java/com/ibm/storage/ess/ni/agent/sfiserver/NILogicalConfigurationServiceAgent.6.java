package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIAuxVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIExtentPoolConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIRankConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVirtualRankConverter;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseSummaryInfo;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NISpaceEfficientVolumeQueryBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.option.NICapacityUnitGBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryAuxVolResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentUsageVRResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryExtentPoolRepositoryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankExtentsAuxVolResultImpl;
import com.ibm.storage.ess.ni.results.NIQuerySpaceEfficientVolumeResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.ArrayList;
import java.util.List;

/**
 * Agent for logical configuration queries and modifications. It delegates to the base agent's
 * query, modify and action helpers, and batches space-efficient volume queries into raw requests
 * itself.
 */
public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent
        implements NILogicalConfigurationService {
    private static final SmartLogger logger =
            new SmartLogger(NILogicalConfigurationServiceAgent.class, false);

    @Override
    public NIConfigQueryResult getAuxVolumes(NIESSID collection)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        // A null filter queries every auxiliary volume.
        return executeQuery("IBM.EssAuxiliaryVolume", null,
            new NIAuxVolumeConverter());
    }

    @Override
    public NIConfigQueryResult getAuxVolumes(NIAuxVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        return executeQuery("IBM.EssAuxiliaryVolume",
            createIdQueryString(ids, new NIAuxVolumeConverter()),
            new NIAuxVolumeConverter());
    }

    @Override
    public NIConfigQueryResult getAuxVolumes(
            NIExtentPoolID[] extentPoolIDs)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        // The filter is built from extent pool IDs with the extent pool converter, while the
        // results are still converted as auxiliary volumes.
        return executeQuery("IBM.EssAuxiliaryVolume",
            createIdQueryString(extentPoolIDs, new NIExtentPoolConverter()),
            new NIAuxVolumeConverter());
    }

    @Override
    public NIConfigResult[] modifyAuxVolumes(NIAuxVolume[] volumes)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        // Results line up by index with volumes. An exception from one modify abandons the rest,
        // and no partial array is returned.
        NIConfigResult[] ret = new NIConfigResult[volumes.length];

        for (int i = 0; i < volumes.length; i++) {
            ret[i] = executeModify("IBM.EssAuxiliaryVolume", volumes[i],
                new NIAuxVolumeConverter());
        }

        return ret;
    }

    @Override
    public NIConfigQueryResult getVirtualRanks(NIESSID collection)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        return executeQuery("IBM.EssVirtualRank", null,
            new NIVirtualRankConverter());
    }

    @Override
    public NIConfigQueryResult getVirtualRanks(NIVirtualRankID[] ids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        return executeQuery("IBM.EssVirtualRank",
            createIdQueryString(ids, new NIVirtualRankConverter()),
            new NIVirtualRankConverter());
    }

    @Override
    public NIConfigQueryResult queryAuxVolumes(NIRankID id)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
        // The converter supplies both the ID mapping and the action arguments, so the same
        // instance is passed for both.
        NIRankConverter converter = new NIRankConverter();
        return (NIConfigQueryResult) executeQueryAction(
            "IBM.EssRank", id, converter,
            "queryAuxiliaryVolumes",
            converter.toQueryAuxVolumesAction(),
            NIConfigQueryResultImpl.class);
    }

    @Override
    public NIConfigQueryResult queryVolumes(NIVirtualRankID id)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIVirtualRankConverter converter = new NIVirtualRankConverter();
        return (NIConfigQueryResult) executeQueryAction(
            "IBM.EssVirtualRank", id, converter,
            "queryLogicalVolumes",
            converter.toQueryVolumesAction(),
            NIConfigQueryResultImpl.class);
    }

    @Override
    public NIConfigQueryResult queryVolumes(NIVirtualRankID[] ids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
        List list = new ArrayList();

        // The IDs are queried one at a time. The first unsuccessful result is returned as is, and
        // volumes gathered from earlier IDs are dropped.
        for (int x = 0; x < ids.length; x++) {
            NIConfigQueryResult result = queryVolumes(ids[x]);
            if (!result.isSuccessful())
                return result;
            list.addAll(result.getResourceList());
        }

        // The merged result always reports success with code 0. An empty ids array yields an
        // empty, successful list.
        return new NIConfigQueryResultImpl(list, true, 0L);
    }

    @Override
    public NIQueryRankExtentsAuxVolResult queryRankExtentsAuxVol(
            NIAuxVolumeID id) throws
            NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIAuxVolumeConverter converter = new NIAuxVolumeConverter();
        return (NIQueryRankExtentsAuxVolResult) executeQueryAction(
            "IBM.EssAuxiliaryVolume", id, converter,
            "queryRankExtents",
            converter.toQueryRankExtentsAction(),
            NIQueryRankExtentsAuxVolResultImpl.class);
    }

    @Override
    public NIExtentSummaryAuxVolResult[] queryExtentSummaryAuxVol(
            NIAuxVolumeID[] ids) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        NIAuxVolumeConverter converter = new NIAuxVolumeConverter();
        // Results line up by index with ids. One converter instance serves every call.
        NIExtentSummaryAuxVolResult[] ret =
            new NIExtentSummaryAuxVolResult[ids.length];

        for (int i = 0; i < ids.length; i++) {
            ret[i] = (NIExtentSummaryAuxVolResult) executeQueryAction(
                "IBM.EssAuxiliaryVolume", ids[i], converter,
                "queryExtentSummary",
                converter.toQueryExtentSummaryAction(),
                NIExtentSummaryAuxVolResultImpl.class);
        }

        return ret;
    }

    @Override
    public NIExtentUsageVRResult[] queryExtentUsageVR(NIVirtualRankID[] ids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIExtentUsageVRResult[] ret = new NIExtentUsageVRResult[ids.length];

        // Unlike queryVolumes, an unsuccessful result does not stop the loop. Every rank gets its
        // own entry, in input order.
        for (int i = 0; i < ids.length; i++) {
            ret[i] = queryExtentUsageVR(ids[i]);
        }

        return ret;
    }

    private NIExtentUsageVRResult queryExtentUsageVR(NIVirtualRankID id)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIVirtualRankConverter converter = new NIVirtualRankConverter();
        return (NIExtentUsageVRResult) executeQueryAction(
            "IBM.EssVirtualRank", id, converter,
            "queryExtentUsage",
            converter.toQueryExtentUsageAction(),
            NIExtentUsageVRResultImpl.class);
    }

    @Override
    @Deprecated
    public NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(
            NIVolumeID[] volumeIDs)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
        //Check for all Small extents
        NIConfigQueryResult scheckResult = checkSmallExtent(volumeIDs);

        // The full query runs in GB only when the small-extent check returns a successful result.
        // A null check result is treated as a failure.
        if (scheckResult != null && scheckResult.isSuccessful()) {
            return querySpaceEfficientVolume(volumeIDs, false, NICapacityUnitGBOption.OPTION);
        } else {
            // On failure, an immediate result is built only for volumes whose LSS this side owns,
            // so the array can be shorter than volumeIDs or empty. The code is taken from the
            // check result, or 1 when the check returned null.
            List returnValue = new ArrayList();

            for (int i = 0; i < volumeIDs.length; i++) {
                NIVolumeID id = volumeIDs[i];
                if (NIAgentCache.CACHE.isLocallyOwned(id.getLSS().getLSSNumber())) {
                    int code = (scheckResult != null) ? scheckResult.getCode()
                            : 1;
                    returnValue.add(new NIQuerySpaceEfficientVolumeResultImpl(
                            id, false, code));
                }
            }
            return (NIQuerySpaceEfficientVolumeResult[]) returnValue
                    .toArray(new NIQuerySpaceEfficientVolumeResult[0]);
        }
    }

    @Override
    public NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(
            NIVolumeID[] volumeIDs, NICapacityUnitOption unitOption)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        // This check runs before any request ID or escrow is created, so a rejected option leaves
        // nothing outstanding.
        if(!isMBOption(unitOption)){//如果参数不是NICapacityUnitMBOption，则抛异常
            throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
        }
        return querySpaceEfficientVolume(volumeIDs, false, unitOption);
    }

    @Override
    @Deprecated
    public NIQuerySpaceEfficientVolumeResult[] syncQuerySpaceEfficientVolume(
            NIVolumeID[] volumeIDs) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
      //Check for all Small extents
        NIConfigQueryResult scheckResult = checkSmallExtent(volumeIDs);

        // Follows the same rules as the asynchronous deprecated variant but sends synchronous
        // requests.
        if (scheckResult != null && scheckResult.isSuccessful()) {
            return querySpaceEfficientVolume(volumeIDs, true, NICapacityUnitGBOption.OPTION);
        } else {
            List returnValue = new ArrayList();

            for (int i = 0; i < volumeIDs.length; i++) {
                NIVolumeID id = volumeIDs[i];
                if (NIAgentCache.CACHE.isLocallyOwned(id.getLSS().getLSSNumber())) {
                    int code = (scheckResult != null) ? scheckResult.getCode()
                            : 1;
                    returnValue.add(new NIQuerySpaceEfficientVolumeResultImpl(
                            id, false, code));
                }
            }
            return (NIQuerySpaceEfficientVolumeResult[]) returnValue
                    .toArray(new NIQuerySpaceEfficientVolumeResult[0]);
        }
    }

    @Override
    public NIQuerySpaceEfficientVolumeResult[] syncQuerySpaceEfficientVolume(
            NIVolumeID[] volumeIDs, NICapacityUnitOption unitOption)
            throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        
        if(!isMBOption(unitOption)){//如果参数不是NICapacityUnitMBOption，则抛异常
            throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
        }
        return querySpaceEfficientVolume(volumeIDs, true,unitOption);
    }

    /**
     * Shared by the public and deprecated space-efficient queries. The unit option must not be
     * null, because equals is called on it for every volume.
     */
    private NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(
            NIVolumeID[] volumeIDs, boolean sync,NICapacityUnitOption unitOption)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
    	
        long StartTime = System.currentTimeMillis();

        NIEscrow escrow = NIEscrowFactory
                .getRealIouEscrow(NIQuerySpaceEfficientVolumeResult.class);
        Integer requestID = ort.getNIRequestID().generateRequestID();
        final int uiMaxVolsQueriedInSFI = 32;//一个sfi最多查询32个volume
        NISpaceEfficientVolumeQueryBuilder qb = new NISpaceEfficientVolumeQueryBuilder(
                volumeIDs);

        byte[] AppHandle = new byte[16];

        int count = volumeIDs.length;
        int done = 0;

        // The request is registered before anything is sent so that replies can be matched to the
        // escrow and query builder by requestID. The timeout is 120000 ms, or two minutes.
        ort.storeOutstandingRequest(requestID, escrow, qb,
                120000L);

        // Volumes go out in batches of at most uiMaxVolsQueriedInSFI, all under one request ID.
        // For example, 70 volumes are sent as three requests of 32, 32 and 6 entries.
        while (done < count) {
            NIPabsByteOS pabs = new NIPabsByteOS(247, requestID.intValue()); 
            int numToDo;
            if ((count - done) >= uiMaxVolsQueriedInSFI) {
                numToDo = uiMaxVolsQueriedInSFI;
            } else {
                numToDo = count - done;
            }

            for (int i = 0; i < numToDo; i++, done++) {

                int lss = volumeIDs[done].getLSS().getLSSNumber();
                int vol = volumeIDs[done].getVolNumber();
                byte[] ccwBuff = createCCWforSpaceEfficientVolumeQuery(volumeIDs[done]);
                //基于NICapacityUnitOption的经量单位是否为MB决定从CCW结构体中的查询每个空间卷的容量字段保存的容量单位是GB还是MB
                if(unitOption.equals(NICapacityUnitMBOption.OPTION)){//查询到的容量单位是MB
                	// Setting the top bit of byte 8 selects MB units in the reply. When it is left
                	// clear, the reply is in GB.
                	ccwBuff[8] |= 0x80;
                }
                // AppHandle is one shared buffer. Its first four bytes are overwritten with the
                // volume's overall index before each entry is added, so in the second batch of 32
                // the first entry carries 32.
                NIByteArrayServices.storeNumberIntoCCW(AppHandle, 0, 4, done);
                // The fifth argument counts down through the batch, so in a batch of 32 the first
                // entry carries 32 and the last carries 1.
                pabs.addPabiArray(ccwBuff, numToDo - i, ccwBuff.length, lss, vol,
                        AppHandle);
            }

            // The sync flag selects only the send call. Batching and escrow handling are the same
            // in both modes.
            if (sync)
                ci.sendSyncRequest(pabs.toByteArray());
            else
                ci.sendRequest(pabs.toByteArray());

            pabs.closeOS();
        }

        // The caller always gets a one-element array holding a single IOU, whatever the number of
        // volumes or batches. The real per-volume results arrive through the escrow.
        return new NIQuerySpaceEfficientVolumeResult[] { (NIQuerySpaceEfficientVolumeResult) escrow
                .issueIou() };
    }

    @Override
    public NIQueryExtentPoolRepositoryResult[] queryExtentPoolRepository(
            NIESSID collectionID) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        NIMcLogicalConfigQuery53Result result;

        try {
            result = mcQuery53SummaryInfo(collectionID);
            // The summary query may return an IOU, and redeem blocks until the reply arrives.
            if (result instanceof NIIou) {
                result = (NIMcLogicalConfigQuery53Result) ((NIIou) result)
                        .redeem();
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported as the server being unavailable, not as an
            // InterruptedException.
            throw new NIUnavailableServerException(
                    6);
        }

        NIQueryExtentPoolRepositoryResultImpl[] returnValue = null;
        if (result.isSuccessful()) {
        	NIMcQuery53ResponseSummaryInfo[] summaryInfoArray=result.getSummaryInfoArray();
        	NIESSID essId=(NIESSID)result.getResourceID();
        	// There is one result per extent pool in the summary. With no pools, the returned
        	// array is empty rather than null.
        	returnValue=new NIQueryExtentPoolRepositoryResultImpl[summaryInfoArray.length];
        	if(summaryInfoArray.length>0){
        		for(int i=0;i<returnValue.length;i++){
        			// Pool IDs from the summary are qualified with the storage ID taken from the
        			// result, not with collectionID.
        			NIExtentPoolID extentPoolID = new NIExtentPoolID(
        					essId, summaryInfoArray[i].getExtentPoolID());
		
                returnValue[i]=new NIQueryExtentPoolRepositoryResultImpl(
                		extentPoolID,
                        true,
                        0L,
                        extentPoolID,
                        summaryInfoArray[i].getRepCapAvailableWarningPercentage(),
                        summaryInfoArray[i].getRealExtThresholdPercentage(),
                        summaryInfoArray[i].repositoryConfigured(),
                        !summaryInfoArray[i].isPoolOfFBType(),
                        summaryInfoArray[i].eseVolsConfigured(),
                        summaryInfoArray[i].isRealCapAtWarningPercentage(),
                        summaryInfoArray[i].noAvailableRealCap());
                        logger.debug_general("Adding result: "
                                                +returnValue[i].toString());
        		}
        	}else{
        		logger.debug_general("Config >>> Extent pool Repository Query Completed." + 
                        "No Extent Pool to be processed on this CEC");
        	}
        } else {
        	// Query failed so indicate failure.
            returnValue = new NIQueryExtentPoolRepositoryResultImpl[] { 
            new NIQueryExtentPoolRepositoryResultImpl(collectionID, false, result.getCode()) };
        }

        return returnValue;
    }
    
    /**
     * Transport for the built request bytes, used by the space-efficient volume queries.
     */
    private NICpssddInterface ci;

    /**
     * Holds the escrow and builder for each outstanding request until its replies arrive or it
     * times out.
     */
    private NIOutstandingRequestTable ort;
    
    private static int id = 0;
    
}
