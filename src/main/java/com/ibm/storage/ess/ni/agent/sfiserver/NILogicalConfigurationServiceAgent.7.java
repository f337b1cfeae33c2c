package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIConfigResultsBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseDetailedInfoVer2;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseSummaryInfo;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIVolInitStatusBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.option.NICapacityUnitGBOption;
import com.ibm.storage.ess.ni.results.NIQueryExtentPoolRepositoryAllocResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.util.NIByteArray;
import com.ibm.storage.ess.ni.util.NICCWBuilderUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class NILogicalConfigurationServiceAgent
extends NIConfigServiceAgent
implements NILogicalConfigurationService {
    private static final SmartLogger logger = new SmartLogger(NILogicalConfigurationServiceAgent.class, false);
    private NICpssddInterface ci;
    private NIOutstandingRequestTable ort;
    private static int id = 0;

    @Override
    @Deprecated
    public NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(NIExtentPoolID[] niExtentPoolIDArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        NIQueryExtentPoolRepositoryAllocResult[] repositoryAllocResultArray;
        // If the check returns null or fails, no query is sent. Every requested pool gets a failed
        // result carrying the check's code, or 1 when the check returned null.
        NIConfigQueryResult preparationResult = this.checkSmallExtent(niExtentPoolIDArray);
        if (preparationResult == null || !preparationResult.isSuccessful()) {
            ArrayList<NIQueryExtentPoolRepositoryAllocResultImpl> resultList = new ArrayList<NIQueryExtentPoolRepositoryAllocResultImpl>();
            for (int i = 0; i < niExtentPoolIDArray.length; ++i) {
                int preparationErrorCode = preparationResult != null ? preparationResult.getCode() : 1;
                resultList.add(new NIQueryExtentPoolRepositoryAllocResultImpl(niExtentPoolIDArray[i], false, preparationErrorCode));
            }
            return resultList.toArray(new NIQueryExtentPoolRepositoryAllocResult[0]);
        }
        NIMcLogicalConfigQuery53Result[] results = null;
        try {
            results = this.mcQuery53DetailedInfo(niExtentPoolIDArray, 2, NICapacityUnitGBOption.OPTION);
            // The query may return a single IOU in place of results. redeem() blocks until the
            // real array is available.
            if (results.length > 0 && results[0] instanceof NIIou) {
                NIMcLogicalConfigQuery53Result[] tmp = results;
                results = (NIMcLogicalConfigQuery53Result[])((NIIou)tmp[0]).redeem();
            }
        }
        catch (InterruptedException e) {
            // An interrupted wait is reported as the server being unavailable.
            throw new NIUnavailableServerException(6);
        }
        // The result count can differ from the number of requested pools. An empty result yields
        // an empty array, not one failure per pool.
        if (results.length > 0) {
            repositoryAllocResultArray = new NIQueryExtentPoolRepositoryAllocResult[results.length];
            for (int i = 0; i < results.length; ++i) {
                NIMcQuery53ResponseSummaryInfo summaryInfo = null;
                NIMcQuery53ResponseSummaryInfo[] summaryInfoArray = null;
                NIMcQuery53ResponseDetailedInfoVer2 detailedInfoVER = (NIMcQuery53ResponseDetailedInfoVer2)results[i].getDetailedInfo();
                NIESSID essID = (NIESSID)results[i].getResourceID();
                NIExtentPoolID extpoolId = new NIExtentPoolID(essID, detailedInfoVER.getExtentPoolID());
                if (results[i].isSuccessful()) {
                    summaryInfoArray = results[i].getSummaryInfoArray();
                    // find the summary entry that belongs to this pool
                    for (int k = 0; k < summaryInfoArray.length; ++k) {
                        // A detailed result is paired with the summary entry for the same extent
                        // pool ID. If none matches, the pool is reported as failed below.
                        if (summaryInfoArray[k].getExtentPoolID() != detailedInfoVER.getExtentPoolID()) continue;
                        summaryInfo = summaryInfoArray[k];
                        break;
                    }
                    if (summaryInfo != null) {
                        repositoryAllocResultArray[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(extpoolId, true, results[i].getCode(), extpoolId, summaryInfo.getRepCapAvailableWarningPercentage(), summaryInfo.getRealExtThresholdPercentage(), summaryInfo.repositoryConfigured(), !summaryInfo.isPoolOfFBType(), summaryInfo.eseVolsConfigured(), summaryInfo.isRepAtWarningPercentage(), summaryInfo.noAvailableRealCap(), (int)detailedInfoVER.getSizeOfExtentPool(), (int)detailedInfoVER.getSpaceAllocatedInExtentPool(), (int)detailedInfoVER.getSizeOfRepository(), (int)detailedInfoVER.getSpaceAllocatedInRepository(), (int)detailedInfoVER.getGuaranteedSpaceInRepository(), (int)detailedInfoVER.getRealCapConsumedForESE(), (int)detailedInfoVER.getEseVolsVirCapConfigured(), (int)detailedInfoVER.getTseVolsVirCapConfigured(), (int)detailedInfoVER.getRealCapConsumedForVR(), detailedInfoVER.IsRepCapNotAvailable(), detailedInfoVER.IsRepAtWarningPercentage(), detailedInfoVER.noAvailableRepCap());
                        logger.debug_general(repositoryAllocResultArray[i].toString());
                        continue;
                    }
                    logger.error("Config >>> No Summary Info found on local Lpar for pool: " + extpoolId.toString());
                    repositoryAllocResultArray[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(extpoolId, false, -1099694075L);
                    continue;
                }
                repositoryAllocResultArray[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(extpoolId, false, results[i].getCode());
            }
        } else {
            logger.debug_general("Config >>> Extent pool Repository Alloc Query Completed.No Extent Pool to be processed on this CEC");
            repositoryAllocResultArray = new NIQueryExtentPoolRepositoryAllocResultImpl[]{};
        }
        return repositoryAllocResultArray;
    }

    public NIExtentPoolID[] getExtentPoolsToQuery(NIExtentPoolID[] niExtentPoolIDArray) {
        NIExtentPoolID[] resultArray;
        Vector<NIExtentPoolID> result = new Vector<NIExtentPoolID>(0);
        // Pools are filtered by number parity against the owned resource sets. With only even
        // owned, pools 0,1,2,3 give 0,2. When both are owned, the input array itself is returned.
        // When neither is owned, the result is empty.
        boolean evenOwned = NIAgentCache.CACHE.areEvenResourcesOwned();
        boolean oddOwned = NIAgentCache.CACHE.areOddResourcesOwned();
        if (evenOwned && oddOwned) {
            resultArray = niExtentPoolIDArray;
        } else if (evenOwned) {
            for (int i = 0; i < niExtentPoolIDArray.length; ++i) {
                if (niExtentPoolIDArray[i].getExtentPoolNumber() % 2 != 0) continue;
                result.add(niExtentPoolIDArray[i]);
            }
            resultArray = result.toArray(new NIExtentPoolID[result.size()]);
        } else if (oddOwned) {
            for (int i = 0; i < niExtentPoolIDArray.length; ++i) {
                if (niExtentPoolIDArray[i].getExtentPoolNumber() % 2 == 0) continue;
                result.add(niExtentPoolIDArray[i]);
            }
            resultArray = result.toArray(new NIExtentPoolID[result.size()]);
        } else {
            resultArray = new NIExtentPoolID[0];
        }
        return resultArray;
    }

    @Override
    public NIConfigResult[] releaseAllocatedSpace(NIVolumeID[] volumeIDArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        NIEscrow tempEscrow = NIEscrowFactory.getRealIouEscrow(NIConfigResult.class);
        Integer reqID = this.ort.getNIRequestID().generateRequestID();
        int count = 0;
        int cnt = volumeIDArray.length;
        byte[] corrData = new byte[16];
        NIConfigResultsBuilder tempNumericIdentifierResultBuilder = new NIConfigResultsBuilder(volumeIDArray, 1);
        // The request is stored under reqID before the first send, so the table entry already
        // exists for any reply carrying that ID. With an empty array no batch is sent, but an IOU
        // is still stored and returned.
        this.ort.storeOutstandingRequest(reqID, tempEscrow, tempNumericIdentifierResultBuilder, 120000L);
        // send the requests in batches of at most 32 PABIs
        while (count < cnt) {
            NIPabsByteOS pabs = new NIPabsByteOS(247, reqID.intValue());
            int pabiCount = cnt - count >= 32 ? 32 : cnt - count;
            for (int k = 0; k < pabiCount; ++k) {
                int lss = volumeIDArray[count].getLSS().getLSSNumber();
                int vol = volumeIDArray[count].getVolNumber();
                byte[] ccw = this.createCCWforReleaseAllocSpace(volumeIDArray[count]);
                // count runs on across batches, so each correlation value is the volume's index in
                // volumeIDArray. The 33rd volume gets 32. This ties each reply to the array the
                // builder was given.
                NIByteArrayServices.storeNumberIntoCCW(corrData, 0, 4, count);
                // pabiCount - k is the number of PABIs left in this batch including the current
                // one. With 40 volumes the first batch passes 32 down to 1 and the second passes 8
                // down to 1.
                pabs.addPabiArray(ccw, pabiCount - k, ccw.length, lss, vol, corrData);
                ++count;
            }
            this.ci.sendRequest(pabs.toByteArray());
            pabs.closeOS();
        }
        // The caller gets a one-element array holding an IOU, not finished results.
        return new NIConfigResult[]{(NIConfigResult)tempEscrow.issueIou()};
    }

    private byte[] createCCWforVolumeHostAccessQuery(NIVolumeID volumeID) {
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        int lss = volumeID.getLSS().getLSSNumber();
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        ccw[5] = (byte)volumeID.getVolNumber();
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 28);
        return ccw;
    }

    private byte[] createCCWforSpaceEfficientVolumeQuery(NIVolumeID volumeID) {
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        int lss = volumeID.getLSS().getLSSNumber();
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        ccw[5] = (byte)volumeID.getVolNumber();
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 82);
        return ccw;
    }

    private byte[] createCCWforMicrocode53QueryDetailedInfo(NIExtentPoolID extentPoolID, int queryMode) {
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        // The query is addressed through the first LSS in the cache, not an LSS of the pool. Byte
        // 5 stays 0 when that LSS has no volumes defined.
        int lss = NIAgentCache.CACHE.getFirstLssNum();
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        if (NIAgentCache.CACHE.areVolumesDefined(lss)) {
            ccw[5] = (byte)NIAgentCache.CACHE.getFirstVolNum(lss);
        }
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 83);
        n = 8;
        // Bit 128 of byte 8 is always set. Mode 2 adds 64 and mode 3 adds 32; any other mode
        // leaves only 128.
        ccw[n] = (byte)(ccw[n] | 128);
        switch (queryMode) {
            case 2: {
                n = 8;
                ccw[n] = (byte)(ccw[n] | 64);
                break;
            }
            case 3: {
                n = 8;
                ccw[n] = (byte)(ccw[n] | 32);
                break;
            }
        }
        // The pool number goes in bytes 10 and 11, high byte first, and only its low 16 bits are
        // used. Pool 258 gives ccw[10]=1 and ccw[11]=2.
        ccw[10] = (byte)((extentPoolID.getExtentPoolNumber() & 65280) >>> 8);
        ccw[11] = (byte)(extentPoolID.getExtentPoolNumber() & 255);
        return ccw;
    }

    private byte[] createCCWforMicrocode53QuerySummaryInfo() {
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        int lss = NIAgentCache.CACHE.getFirstLssNum();
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        if (NIAgentCache.CACHE.areVolumesDefined(lss)) {
            ccw[5] = (byte)NIAgentCache.CACHE.getFirstVolNum(lss);
        }
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 83);
        return ccw;
    }

    private byte[] createCCWforStorageControllerQuery(int lss) {
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        if (NIAgentCache.CACHE.areVolumesDefined(lss)) {
            ccw[5] = (byte)NIAgentCache.CACHE.getFirstVolNum(lss);
        }
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 85);
        return ccw;
    }

    private byte[] createCCWforReleaseAllocSpace(NIVolumeID volumeID) throws NIServerException {
        byte[] ccw = new byte[32];
        int lss = volumeID.getLSS().getLSSNumber();
        ccw[0] = -127;
        if (NIAgentCache.CACHE.isType(1, lss)) {
            int n = 1;
            ccw[n] = (byte)(ccw[n] | 16);
        }
        int n = 2;
        ccw[n] = (byte)(ccw[n] | 128);
        ccw[4] = (byte)lss;
        ccw[5] = (byte)volumeID.getVolNumber();
        return ccw;
    }

    private byte[] createCCWforResetSoftFence(int lssNum, List tempVolumeIDArray) throws NIServerException {
        byte[] ccw = new byte[50];
        ccw[0] = 41;
        if (NIAgentCache.CACHE.isType(1, lssNum)) {
            int n = 1;
            ccw[n] = (byte)(ccw[n] | 4);
        }
        ccw[2] = (byte)2;
        int n = 4;
        ccw[n] = (byte)(ccw[n] | 128);
        ccw[16] = (byte)lssNum;
        // one bit per volume of the LSS
        byte[] bitmap = new byte[32];
        NIByteArray byteArr = new NIByteArray(bitmap);
        for (int i = 0; i < tempVolumeIDArray.size(); ++i) {
            NIVolumeID volID = (NIVolumeID)tempVolumeIDArray.get(i);
            byteArr.setBit(volID.getVolNumber() / 8, volID.getVolNumber() % 8);
        }
        // The bitmap fills bytes 18..49, the last 32 of the 50-byte CCW.
        System.arraycopy(bitmap, 0, ccw, 18, 32);
        return ccw;
    }

    private byte[] createCCWforResetSPIDFence(int lssNum, List tempVolumeIDArray) throws NIServerException {
        byte[] ccw = new byte[50];
        ccw[0] = 41;
        if (NIAgentCache.CACHE.isType(1, lssNum)) {
            int n = 1;
            ccw[n] = (byte)(ccw[n] | 4);
        }
        // This builder differs from createCCWforResetSoftFence only in byte 2.
        ccw[2] = (byte)4;
        int n = 4;
        ccw[n] = (byte)(ccw[n] | 128);
        ccw[16] = (byte)lssNum;
        // one bit per volume of the LSS
        byte[] bitmap = new byte[32];
        NIByteArray byteArr = new NIByteArray(bitmap);
        for (int i = 0; i < tempVolumeIDArray.size(); ++i) {
            NIVolumeID volID = (NIVolumeID)tempVolumeIDArray.get(i);
            byteArr.setBit(volID.getVolNumber() / 8, volID.getVolNumber() % 8);
        }
        System.arraycopy(bitmap, 0, ccw, 18, 32);
        return ccw;
    }

    @Override
    public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID startVolume, NIVolumeID endVolume) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        byte[] corrData = new byte[16];
        Integer reqID = this.ort.getNIRequestID().generateRequestID();
        try {
            // The owned-volume list is read after the next cache update. If interrupted, the
            // current cache contents are used.
            NIAgentCache.CACHE.waitForNextUpdate();
        }
        catch (InterruptedException ie) {
            logger.warning("interrupted waiting for update...continuing");
            logger.throwable(ie);
        }
        // Only owned volumes inside the range are queried. When none remain, nothing is stored or
        // sent.
        NIVolumeID[] volumeArray = NICCWBuilderUtil.getArrayOfOwnedVolumesFromRange(logger.getLogger(), startVolume, endVolume);
        logger.debug_general("CS >>> 46 FI: Size of list " + volumeArray.length);
        if (volumeArray.length == 0) {
            logger.debug_general("CS >>> 46 FI: Result complete. volumeArray.length is 0.");
            return new NIQueryVolInitStatus[0];
        }
        NIEscrow tempEscrow = NIEscrowFactory.getRealIouEscrow(NIQueryVolInitStatus.class);
        byte[] ccw = new byte[32];
        Arrays.fill(ccw, (byte)0);
        ccw[0] = 24;
        ccw[6] = 70;
        NIVolInitStatusBuilder tempNumericIdentifierResultBuilder = new NIVolInitStatusBuilder(volumeArray);
        // The request is stored before any batch goes out. The builder receives the same
        // volumeArray whose indexes are written into corrData below.
        this.ort.storeOutstandingRequest(reqID, tempEscrow, tempNumericIdentifierResultBuilder, 120000L);
        tempEscrow.issueIou();
        NIPabsByteOS pabs = new NIPabsByteOS(247, reqID.intValue(), true);
        // pabiCount counts down the PABIs left in the current batch of at most 32
        int pabiCount = 0;
        for (int i = 0; i < volumeArray.length; ++i) {
            if (pabiCount == 0) {
                pabiCount = i + 32 <= volumeArray.length ? 32 : volumeArray.length - i;
            }
            int lss = volumeArray[i].getLSS().getLSSNumber();
            int vol = volumeArray[i].getVolNumber();
            if (NIAgentCache.CACHE.getLssType(lss) == 1) {
                // ccw is one array shared by every volume, so both branches must write byte 2.
                // Otherwise a type-1 flag set for one volume would carry into the next volume's
                // CCW. Bytes 4, 5 and 8 are likewise rewritten on every pass.
                ccw[2] = 1;
            } else {
                ccw[2] = 0;
            }
            ccw[4] = (byte)lss;
            ccw[5] = (byte)vol;
            ccw[8] = 64;
            // The loop index i is the correlation value, so a reply maps back to volumeArray[i].
            NIByteArrayServices.storeNumberIntoCCW(corrData, 0, 4, i);
            // The count passed is how many PABIs remain in the batch including this one. With 70
            // volumes the batches are 32, 32 and 6, so at i=64 the count restarts at 6 and falls
            // to 1 at i=69.
            pabs.addPabiArray(ccw, pabiCount, ccw.length, lss, vol, corrData);
            // The batch is sent after its last entry, the one passed a count of 1. Batch sizes add
            // up to exactly volumeArray.length, so the final partial batch is also sent.
            if (pabiCount == 1) {
                this.ci.sendRequest(pabs.toByteArray());
                pabs.closeOS();
            }
            --pabiCount;
        }
        return new NIQueryVolInitStatus[]{(NIQueryVolInitStatus)tempEscrow.issueIou()};
    }

    @Override
    public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID[] volumeIDArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        // This runs before a request ID is generated, so null or empty input consumes no ID and
        // registers nothing.
        if (volumeIDArray == null || volumeIDArray.length == 0) {
            logger.debug_general("CS >>> 46 FI: Result complete. volumeArray is null or 0 length.");
            return new NIQueryVolInitStatus[0];
        }
        byte[] corrData = new byte[16];
        Integer reqID = this.ort.getNIRequestID().generateRequestID();
        try {
            NIAgentCache.CACHE.waitForNextUpdate();
        }
        catch (InterruptedException ie) {
            logger.warning("interrupted waiting for update...continuing");
            logger.throwable(ie);
        }
        logger.debug_general("CS >>> 46: Size of list " + volumeIDArray.length);
        NIEscrow tempEscrow = NIEscrowFactory.getRealIouEscrow(NIQueryVolInitStatus.class);
        byte[] ccw = new byte[32];
        Arrays.fill(ccw, (byte)0);
        ccw[0] = 24;
        ccw[6] = 70;
        NIVolInitStatusBuilder tempNumericIdentifierResultBuilder = new NIVolInitStatusBuilder(volumeIDArray);
        this.ort.storeOutstandingRequest(reqID, tempEscrow, tempNumericIdentifierResultBuilder, 120000L);
        tempEscrow.issueIou();
        NIPabsByteOS pabs = new NIPabsByteOS(247, reqID.intValue());
        // pabiCount counts down the PABIs left in the current batch of at most 32
        int pabiCount = 0;
        for (int i = 0; i < volumeIDArray.length; ++i) {
            if (pabiCount == 0) {
                pabiCount = i + 32 <= volumeIDArray.length ? 32 : volumeIDArray.length - i;
            }
            int lss = volumeIDArray[i].getLSS().getLSSNumber();
            int vol = volumeIDArray[i].getVolNumber();
            if (NIAgentCache.CACHE.getLssType(lss) == 1) {
                // Byte 2 is written in both branches because ccw is shared across the loop. A
                // type-1 flag must not carry over to a volume on an LSS of another type.
                ccw[2] = 1;
            } else {
                ccw[2] = 0;
            }
            ccw[4] = (byte)lss;
            ccw[5] = (byte)vol;
            ccw[8] = 64;
            // The loop index i is the correlation value, matching positions in the volumeIDArray
            // given to the builder.
            NIByteArrayServices.storeNumberIntoCCW(corrData, 0, 4, i);
            pabs.addPabiArray(ccw, pabiCount, ccw.length, lss, vol, corrData);
            if (pabiCount == 1) {
                this.ci.sendRequest(pabs.toByteArray());
                pabs.closeOS();
            }
            --pabiCount;
        }
        return new NIQueryVolInitStatus[]{(NIQueryVolInitStatus)tempEscrow.issueIou()};
    }
}
