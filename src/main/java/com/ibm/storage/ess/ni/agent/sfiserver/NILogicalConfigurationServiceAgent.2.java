package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDDMConverter;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeUnknown;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteCKDOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteFBOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteForced;
import com.ibm.storage.ess.ni.resource.NIArraySiteImpl;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigBatchResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent
                                implements NILogicalConfigurationService {

    private static final SmartLogger logger = new SmartLogger(
                    NILogicalConfigurationServiceAgent.class, false);

    private static int id = 0;

    /**
     * Returns one result per id, in the order of vids.
     */
    private ArrayList deleteVolumesSerially(NIVolumeID[] vids, NIVolumeDelete[] deleteOptions)
                    throws NIUnavailableServerException, NIServerException,
                    NIUnsupportedException, NIUnauthorizedServerException {
        NIVolumeDelete deleteForcedOption = null;
        // -1 means no device-type restriction. 0 is used for CKD-only and 1 for FB-only, and the
        // last such option in the array wins.
        int type = -1;
        for (int i = 0; i < deleteOptions.length; i++) {
            if (deleteOptions[i] instanceof NIVolumeDeleteCKDOnly) {
                type = 0;
            } else if (deleteOptions[i] instanceof NIVolumeDeleteFBOnly) {
                type = 1;
            } else if (deleteOptions[i] instanceof NIVolumeDeleteForced) {
                // The last forced option found is passed to the converter, or null when there is
                // none.
                deleteForcedOption = deleteOptions[i];
            }
        }
        ArrayList retList = new ArrayList();
        for (int i = 0; i < vids.length; i++) {
            int lss1 = vids[i].getLSS().getLSSNumber();
            if (type != -1) {
                // A restricted delete is sent to the server only when the LSS has no volumes
                // defined or the cache reports it as the requested type.
                if (!NIAgentCache.CACHE.areVolumesDefined(lss1)
                                || NIAgentCache.CACHE.isType(type, lss1)) {
                    NIVolumeConverter volConverter = new NIVolumeConverter();
                    CtStructuredData inputOptions = volConverter
                                    .toDeleteOption(deleteForcedOption);
                    NIConfigResult tmpResult = executeDelete("IBM.EssLogicalVolume", vids[i],
                                    inputOptions, volConverter);
                    retList.add(tmpResult);
                } else {
                    // A type mismatch gives a failed result locally; the server is not called.
                    retList
                                    .add(new NIConfigResultImpl(vids[i], false, -1099694066L));
                }
            } else {
                NIVolumeConverter volConverter = new NIVolumeConverter();
                CtStructuredData inputOptions = volConverter.toDeleteOption(deleteForcedOption);
                NIConfigResult tmpResult = executeDelete("IBM.EssLogicalVolume", vids[i],
                                inputOptions, volConverter);
                retList.add(tmpResult);
            }
        }
        return retList;
    }

    @Override
    public NIConfigQueryResult getVolumes(NIESSID essID) throws NIServerException {
        NIConfigQueryResult vols = null;
        NIConfigQueryResult lssRet = getLogicalSubsystems(essID);
        if (lssRet.getCode() != 0)
            vols = lssRet;
        else {
            vols = executeQuery("IBM.EssLogicalVolume", null, new NIVolumeConverter());
            if (vols.getCode() == 0) {
                for (Iterator it = vols.getResourceList().iterator(); it.hasNext();) {
                    NIVolumeImpl aVolume = (NIVolumeImpl) it.next();
                    NIVolumeID vid = (NIVolumeID) aVolume.getID();
                    NILSSID[] lssArray = new NILSSID[lssRet.getResourceList().size()];
                    int d = 0;
                    for (Iterator it2 = lssRet.getResourceList().iterator(); it2.hasNext(); d++) {
                        NILSS lss = (NILSS) it2.next();
                        lssArray[d] = (NILSSID) lss.getID();
                    }
                    // Replaces the volume's LSS id with the equal instance from the LSS query. The
                    // original id is kept when no match is found.
                    NILSSID theLSS = vid.getLSS();
                    for (d = 0; d < lssArray.length; d++) {
                        if (lssArray[d].equals(theLSS)) {
                            theLSS = lssArray[d];
                            break;
                        }
                    }
                    NIVolumeID newVid = new NIVolumeID(theLSS, vid.getVolNumber(), vid
                                    .getBaseVolumeNum());
                    aVolume.setID(newVid);
                }
            }
        }
        return vols;
    }

    @Override
    public NIConfigQueryResult getVolumes(NIESSID essID, NIDeviceType deviceType)
                    throws NIServerException {
        NIConfigQueryResult vols = null;
        NIConfigQueryResult lssRet = getLogicalSubsystems(essID, deviceType);
        if (lssRet.getCode() != 0)
            vols = lssRet;
        else {
            String selectStr = new NIVolumeConverter().toSelectStringWithDeviceType(deviceType);
            vols = executeQuery("IBM.EssLogicalVolume", selectStr, new NIVolumeConverter());
            if (vols.getCode() == 0) {
                for (Iterator it = vols.getResourceList().iterator(); it.hasNext();) {
                    NIVolumeImpl aVolume = (NIVolumeImpl) it.next();
                    NIVolumeID vid = (NIVolumeID) aVolume.getID();
                    NILSSID[] lssArray = new NILSSID[lssRet.getResourceList().size()];
                    int d = 0;
                    for (Iterator it2 = lssRet.getResourceList().iterator(); it2.hasNext(); d++) {
                        NILSS lss = (NILSS) it2.next();
                        lssArray[d] = (NILSSID) lss.getID();
                    }
                    NILSSID theLSS = vid.getLSS();
                    for (d = 0; d < lssArray.length; d++) {
                        if (lssArray[d].equals(theLSS)) {
                            theLSS = lssArray[d];
                            break;
                        }
                    }
                    NIVolumeID newVid = new NIVolumeID(theLSS, vid.getVolNumber(), vid
                                    .getBaseVolumeNum());
                    aVolume.setID(newVid);
                }
            }
        }
        return vols;
    }

    @Override
    public NIConfigQueryResult getVolumes(NILSSID lssID) throws NIServerException {
        NILSSID[] lssAry = { lssID };
        NIConfigQueryResult lssRet = getLogicalSubsystems(lssAry);
        NIConfigQueryResult vols = null;
        if (lssRet.getCode() != 0)
            vols = lssRet;
        else {
            String selectStr = new NIVolumeConverter().toSelectString(lssID);
            vols = executeQuery("IBM.EssLogicalVolume", selectStr, new NIVolumeConverter());
            // With no LSS returned, the volumes are returned unchanged and unsorted, and only a
            // warning is logged.
            if (lssRet.getResourceList().size() == 0)
                logger.warning("The elements in the volume array is empty.");
            else if (vols.getCode() == 0) {
                // Every volume is re-keyed to the single LSS returned for lssID.
                NILSS theLSS = (NILSS) lssRet.getResourceList().get(0);
                NILSSID lssid = (NILSSID) theLSS.getID();
                for (Iterator it = vols.getResourceList().iterator(); it.hasNext();) {
                    NIVolumeImpl aVolume = (NIVolumeImpl) it.next();
                    NIVolumeID vid = (NIVolumeID) aVolume.getID();
                    NIVolumeID newVid = new NIVolumeID(lssid, vid.getVolNumber(), vid
                                    .getBaseVolumeNum());
                    aVolume.setID(newVid);
                }
                // Sorting relies on the volume resources being mutually comparable.
                java.util.Collections.sort(vols.getResourceList());
            }
        }
        return vols;
    }

    @Override
    public NIConfigQueryResult getVolumes(NILSSID lssID, NIDeviceType deviceType)
                    throws NIServerException {
        NILSSID[] lssAry = { lssID };
        NIConfigQueryResult lssRet = getLogicalSubsystems(lssAry);
        NIConfigQueryResult vols = null;
        if (lssRet.getCode() != 0)
            vols = lssRet;
        else {
            // An empty LSS list is returned as the volume result.
            if (lssRet.getResourceList().size() == 0)
                vols = lssRet;
            else {
                NILSS theLSS = (NILSS) lssRet.getResourceList().get(0);
                NIDeviceType theType = theLSS.getDeviceType();
                // On a type mismatch the result is successful and empty, with code 0, and no
                // volume query is made.
                if (!compareTypes(theType, deviceType))
                    vols = new NIConfigQueryResultImpl(new Vector(0), true, 0);
                else {
                    // Delegates to the single-LSS query, which queries the LSS again.
                    vols = getVolumes(lssID);
                }
            }
        }
        return vols;
    }

    /**
     * Matches by type category only. A null on either side never matches.
     */
    private boolean compareTypes(NIDeviceType a, NIDeviceType b) {
        boolean ret = false;
        if (a instanceof NIDeviceTypeCKD && b instanceof NIDeviceTypeCKD)
            ret = true;
        else if (a instanceof NIDeviceTypeFB && b instanceof NIDeviceTypeFB)
            ret = true;
        else if (a instanceof NIDeviceTypeUnknown && b instanceof NIDeviceTypeUnknown)
            ret = true;
        return ret;
    }

    /**
     * Merges the dual-loop values of the DDMs per array site and stores the result on each
     * matching site in rtn. Sites without such DDMs are left as they are.
     */
    private void setDualLoop(NIConfigQueryResult rtn) {
        HashMap map = new HashMap();
        NIConfigQueryResult ddmRet = null;
        if (rtn != null && rtn.getResourceList() != null) {
            try {
                ddmRet = executeQuery("IBM.EssDDM", null, new NIDDMConverter());
            } catch (Exception e) {
                // A failed DDM query is only logged. The site loop below still runs, but with an
                // empty map it changes no site.
                logger
                                .debug_general("getArraySites(NIESSID essImage): Unable to set dual loop attribute");
            }
            if (ddmRet != null) {
                for (int i = 0; i < ddmRet.getResourceList().size(); i++) {
                    NIStorageDeviceFRU aSFRU = (NIStorageDeviceFRU) ddmRet.getResourceList()
                                    .get(i);
                    // Only DDMs whose disk usage is 2 contribute.
                    if (aSFRU.getDiskUsage() == 2) {
                        NIArraySiteID siteID = aSFRU.getArraySite();
                        if (map.containsKey(siteID)) {
                            int presentOpMode = ((Integer) map.get(siteID)).intValue();
                            // Values for one site are OR-ed together. For example, DDMs with 1 and
                            // 2 give 3.
                            presentOpMode |= aSFRU.getDualLoop();
                            map.put(siteID, new Integer(presentOpMode));
                        } else
                            map.put(siteID, new Integer(aSFRU.getDualLoop()));
                    }
                }
            }
            for (int j = 0; j < rtn.getResourceList().size(); j++) {
                NIArraySiteImpl as = (NIArraySiteImpl) rtn.getResourceList().get(j);
                NIArraySiteID asIID = (NIArraySiteID) as.getID();
                if (map.containsKey(asIID)) {
                    int opState = ((Integer) map.get(asIID)).intValue();
                    as.setDualLoop(opState);
                }
            }
        }
    }

    /**
     * Returns each distinct LSS id once, in HashSet order. Null, empty, or a null first element
     * gives an empty array.
     */
    private NILSSID[] parseVolumes(NIVolumeID[] ids) {
        if (ids == null || ids.length == 0 || ids[0] == null)
            return new NILSSID[0];
        HashSet lssSet = new HashSet();
        for (int i = 0; i < ids.length; i++) {
            lssSet.add(ids[i].getLSS());
        }
        return (NILSSID[]) lssSet.toArray(new NILSSID[0]);
    }

    @Override
    public NIConfigQueryResult getVolumes(NIVolumeID[] ids) throws NIServerException {
        NIConfigQueryResult vols = null;
        List resourceList = new ArrayList();
        int code = 0;
        boolean isSuccess = true;
        // An empty array, or one whose first element is null, gives a successful empty result
        // without contacting the server.
        if (ids == null || ids.length == 0 || ids[0] == null)
            vols = new NIConfigQueryResultImpl(new ArrayList(0), true, 0);
        else {
            NILSSID[] lssAry = parseVolumes(ids);
            NIConfigQueryResult lssRet = getLogicalSubsystems(lssAry);
            if (lssRet.getCode() != 0) {
                vols = lssRet;
            } else {
                List tmpList = Arrays.asList(ids);
                //send 500 volumes at a time
                final int batchSize = 500;
                // Queries ids 500 at a time. For example, 1201 ids give ceil(2.402) = 3 batches:
                // 0-500, 500-1000 and 1000-1201.
                int batchCount = (int) Math.ceil(tmpList.size() / (double) batchSize);
                for (int currentBatch = 0; currentBatch < batchCount; currentBatch++) {
                    // construct a query statement from the volumes in this batch
                    int fromIndex = currentBatch * batchSize;
                    int toIndex = Math.min(fromIndex + batchSize, tmpList.size());
                    List batchList = tmpList.subList(fromIndex, toIndex);
                    NIVolumeID[] batchArray = (NIVolumeID[])batchList.toArray(new NIVolumeID[0]);
                    NIConfigQueryResult result = executeQuery("IBM.EssLogicalVolume",
                            createIdQueryString(batchArray, new NIVolumeConverter()),
                            new NIVolumeConverter());
                    // Code and success flag come from the last batch executed, and they become the
                    // values of the combined result.
                    code = result.getCode();
                    isSuccess = result.isSuccessful();
                    // The first failing batch ends the loop. Its resources are appended after
                    // those of the earlier successful batches.
                    if (code != 0) {
                        //Exception occurs. Stop the operation.
                        resourceList.addAll(result.getResourceList());
                        break;
                    }
                    for (Iterator it = result.getResourceList().iterator(); it.hasNext();) {
                        NIVolumeImpl aVolume = (NIVolumeImpl) it.next();

                        NIVolumeID vid = (NIVolumeID) aVolume.getID();
                        NILSSID[] LSIDs = new NILSSID[lssRet.getResourceList().size()];
                        int d = 0;
                        for (Iterator it2 = lssRet.getResourceList().iterator(); it2.hasNext(); d++) {
                            NILSS lss = (NILSS) it2.next();
                            LSIDs[d] = (NILSSID) lss.getID();
                        }

                        // Swaps the volume's LSS id for the equal instance returned by the LSS
                        // query. If no match is found, the original id stays.
                        NILSSID theLSS = vid.getLSS();
                        for (d = 0; d < LSIDs.length; d++) {
                            if (LSIDs[d].equals(theLSS)) {
                                theLSS = LSIDs[d];
                                break;
                            }
                        }

                        NIVolumeID newVid = new NIVolumeID(theLSS, vid.getVolNumber(), vid
                                .getBaseVolumeNum());
                        aVolume.setID(newVid);

                    }
                    resourceList.addAll(result.getResourceList());
                }
                // Volumes from all batches are sorted together, so the list order does not depend
                // on batch boundaries.
                java.util.Collections.sort(resourceList);
            }
        }
        // vols is set only when the LSS query failed or the input was empty; otherwise the result
        // is built from the batch loop.
        vols = vols == null ? new NIConfigQueryResultImpl(resourceList, isSuccess, code) : vols;
        return vols;
    }

    /**
     * Create volume in a serial manner
     *
     * @param vs volumes to be created
     * @param ravVolCapMap values returned by the VRAV configuration, keyed by extent pool
     * @return list of results
     * @throws NIServerException
     */
    private ArrayList createVolumesSerially(NIVolume[] vs, Map ravVolCapMap)
                    throws NIServerException {
        NIConfigCreatedResult result;
        ArrayList retList = new ArrayList();
        NIVolumeConverter volConverter = new NIVolumeConverter();
        for (int i = 0; i < vs.length; i++) {
            int lss1 = ((NIVolumeID) vs[i].getID()).getLSS().getLSSNumber();
            // Volumes in LSSs that are not locally owned are skipped and produce no result.
            if (NIAgentCache.CACHE.isLocallyOwned(lss1)) {
                // An invalid capacity gives a failure result without calling the server. That
                // result still goes through the VRAV code rewrite.
                if (((NIVolumeImpl)vs[i]).isCapacityValid()) {
                    result = executeCreate("IBM.EssLogicalVolume", vs[i], volConverter);
                } else {
                    result = new NIConfigCreatedResultImpl(vs[i].getID(), false, -1101829735L);
                }
                retList.add((NIConfigCreatedResult) updateVolumeResultWithVRAVRet(vs[i],
                                ravVolCapMap, result));
            }
        }
        return retList;
    }

    public NIConfigQueryResult getVolumes(NIExtentPoolID epid) throws NIServerException {
        // Filters volumes by extent pool number. Unlike the other queries, LSS ids are not
        // re-keyed here.
        String constraints = "segmentPool==" + epid.getExtentPoolNumber();
        NIConfigQueryResult vols = executeQuery("IBM.EssLogicalVolume", constraints, new NIVolumeConverter());
        return vols;
    }

    public NIConfigQueryResult getRanks(NIExtentPoolID epid)throws NIServerException {
        String constraints = "segmentPool==" + epid.getExtentPoolNumber();
        NIConfigQueryResult ranks = executeQuery("IBM.EssRank", constraints, new NIVolumeConverter());
        // Array ids are set only when the query succeeds and returns a list.
        if(ranks.isSuccessful() && ranks.getResourceList() != null){
            for(int i = 0; i < ranks.getResourceList().size(); i++){
                NIRankImpl impl = (NIRankImpl)ranks.getResourceList().get(i);
                impl.setMarrayIDs(getMArrayIDs(impl));
            }
        }
        return ranks;
    }

    @Override
    public NIConfigCreatedResult[] createVolumes(NIVolume[] a) throws NIServerException {
        ArrayList retConfigCreatedResultList = new ArrayList();
        NIVolumeConverter volConverter = new NIVolumeConverter();
        // VRAV configuration and every create run while holding this agent's monitor, so
        // concurrent createVolumes calls on one agent run one after another. The VRAV map is built
        // before any create because it is used to rewrite failure codes.
        synchronized (this) {
            Map ravVolCapMap = NISefcStorageAgent.configureVRAV(this, a, false);
            // A single volume always goes the serial way, even when batching is on. An empty array
            // falls through to the batch path, collects nothing and returns null.
            if (a.length == 1) {
                logger.debug_general("Only one volume is specified. Create volume serially");
                retConfigCreatedResultList = createVolumesSerially(a, ravVolCapMap);
            } else if (!isBatchSupported()) {
                logger.debug_general("File /essni/etc/noBatchVolumeConfig exists. Create volumes serially.");
                retConfigCreatedResultList = createVolumesSerially(a, ravVolCapMap);
            } else {
                // group the locally owned volumes by LSS
                HashMap lssVolMap = new HashMap();
                // Volumes whose LSS is not locally owned are dropped here and get no result entry,
                // so the returned array can be shorter than the input.
                for (int i = 0; i < a.length; i++) {
                    NILSSID lssID = ((NIVolumeID) a[i].getID()).getLSS();
                    if (NIAgentCache.CACHE.isLocallyOwned(lssID.getLSSNumber())) {
                        if (lssVolMap.get(lssID) == null) {
                            lssVolMap.put(lssID, new ArrayList());
                        }
                        ((ArrayList) lssVolMap.get(lssID)).add(a[i]);
                    }
                }
                // LSS groups are visited in HashMap order, so results come back grouped by LSS
                // rather than in input order.
                for (Iterator it = lssVolMap.keySet().iterator(); it.hasNext();) {
                    ArrayList eachLSSVolList = (ArrayList) lssVolMap.get(it.next());
                    ArrayList lssRetList = new ArrayList();
                    // Batching is used only when an LSS has two or more volumes that all share the
                    // first volume's attributes; otherwise each volume is created on its own.
                    if (eachLSSVolList.size() != 1) {
                        //If the parameters of the volumes in same LSS are different from each
                        //another, create them serially.
                        boolean isSame = true;
                        for (int m = 0; m < eachLSSVolList.size(); m++) {
                            isSame = ((NIVolumeImpl) eachLSSVolList.get(0)).isAttriEquals((NIVolumeImpl) eachLSSVolList.get(m));
                            if (!isSame) {
                                break;
                            }
                        }
                        if (!isSame) {
                            logger.debug_general("The attributes of volumes in same LSS are different. Create volumes serially");
                            lssRetList = createVolumesSerially((NIVolume[]) eachLSSVolList.toArray(new NIVolume[eachLSSVolList.size()]),
                                    ravVolCapMap);
                        } else {
                            //split volumes if it is more than 64
                            int j = 0;
                            // Sends at most 64 volumes per batch action. For example, 150 volumes
                            // in one LSS go as 64, 64 and 22.
                            while (j < eachLSSVolList.size()) {
                                List thisBatchList;
                                if (eachLSSVolList.size() - j < 64) {
                                    thisBatchList = eachLSSVolList.subList(j, eachLSSVolList.size());
                                    j = eachLSSVolList.size();
                                } else {
                                    thisBatchList = eachLSSVolList.subList(j, j + 64);
                                    j += 64;
                                }
                                NIConfigBatchResultImpl[] brList = (NIConfigBatchResultImpl[]) executeBatchClassAction("IBM.EssLogicalVolume",
                                        ((NIVolume) thisBatchList.get(0)).getID(), volConverter, "createVolumes",
                                        volConverter.toMutipleVolumesCreateAction((NIVolume[]) thisBatchList.toArray(new NIVolume[thisBatchList.size()])));
                                // Only the first batch result is checked for a retry request. If
                                // it asks for one, the whole batch is recreated serially and its
                                // batch results are ignored.
                                if (brList[0].needsReTry()) {
                                    logger.warning("Batch creation failed. Retry the operation serially.");
                                    lssRetList.addAll(createVolumesSerially((NIVolume[]) thisBatchList.toArray(new NIVolume[thisBatchList.size()]),
                                            ravVolCapMap));
                                    continue;
                                }
                                // A single batch result stands for the whole batch, so its success
                                // flag and code are copied to every volume in it.
                                if (brList.length == 1) {
                                    for (int f = 0; f < thisBatchList.size(); f++) {
                                        NIConfigCreatedResultImpl impl = new NIConfigCreatedResultImpl(((NIVolume) thisBatchList.get(f))
                                                .getID(), brList[0].isSuccessful(), brList[0].getCode());
                                        lssRetList.add((NIConfigCreatedResult) updateVolumeResultWithVRAVRet((NIVolume) thisBatchList.get(f),
                                                ravVolCapMap, impl));
                                    }
                                    continue;
                                }
                                // Batch results are matched to volumes by position, so the i-th
                                // result must belong to the i-th volume of this batch.
                                for (int f = 0; f < brList.length; f++) {
                                    NIConfigCreatedResultImpl impl = new NIConfigCreatedResultImpl(brList[f]
                                            .getResourceID(), brList[f].isSuccessful(), brList[f].getCode());
                                    lssRetList.add((NIConfigCreatedResult) updateVolumeResultWithVRAVRet((NIVolume) thisBatchList.get(f),
                                            ravVolCapMap, impl));
                                }
                            }
                        }
                    } else {
                        logger.debug_general("Only one volume in LSS "
                                + ((NIVolumeID) ((NIVolumeImpl) eachLSSVolList.get(0)).getID()).getLSS()
                                + ". Create volume serially");
                        lssRetList = createVolumesSerially((NIVolume[]) eachLSSVolList.toArray(new NIVolume[eachLSSVolList.size()]),
                                ravVolCapMap);
                    }
                    retConfigCreatedResultList.addAll(lssRetList);
                }
            }
        }
        NIConfigCreatedResult[] results = null;
        // Returns null, not an empty array, when no result was produced, for instance when no
        // volume's LSS is locally owned.
        if (!retConfigCreatedResultList.isEmpty()) {
            results = (NIConfigCreatedResult[]) retConfigCreatedResultList.toArray(new NIConfigCreatedResult[retConfigCreatedResultList.size()]);
        }
        return results;
    }

    /**
     * The file is checked on every call, so creating or removing it takes effect without a
     * restart.
     */
    private boolean isBatchSupported() {
        boolean isSupported = true;
        File batchFile = new File("/essni/etc/noBatchVolumeConfig");
        boolean exists = batchFile.exists();
        if (exists) {
            isSupported = false;
        }
        return isSupported;
    }

    @Override
    public NIConfigCreatedResult[] createAliasVolumes(NIVolume[] a) throws NIServerException {
        // No ownership check and no VRAV rewrite here; results match the input one to one, in
        // order.
        NIConfigCreatedResult[] r = new NIConfigCreatedResult[a.length];
        NIVolumeConverter volConverter = new NIVolumeConverter();
        for (int i = 0; i < a.length; i++) {
            r[i] = executeCreate("IBM.EssLogicalVolume", a[i], volConverter);
        }
        return r;
    }

    @Override
    public NIConfigResult[] deleteVolumes(NIVolumeID[] a) throws NIServerException {
        // An empty option array places no restriction on the delete.
        NIVolumeDelete[] volOption = new NIVolumeDelete[0];
        return deleteVolumes(a, volOption);
    }

    @Override
    public NIConfigResult[] deleteVolumes(NIVolumeID[] a, NIVolumeDelete
			option)
					throws NIUnavailableServerException, NIServerException,
							NIUnsupportedException,
							NIUnauthorizedServerException {
		// A null option is passed on as a one-element array holding null.
		NIVolumeDelete[] options = new NIVolumeDelete[] { option };
		return deleteVolumes(a, options);
	}
	
	/**
	 * Update volume result with VRAV value. That is, if one of the error codes
	 * below is returned, overwrite the error code with the value returned by the
	 * VRAV configuration.
	 * @param vol
	 * @param ravValCapMap
	 * @param result
	 * @return volume result
	 */	
	private NIConfigResult updateVolumeResultWithVRAVRet(NIVolume vol, 
			Map ravValCapMap, NIConfigResult result){ 
		// Alias volumes keep the server result as it is.
		if(vol != null && vol.isAlias()){
			//For alias volume, no need to update the result.
			return result;
		}
		boolean isST = false;
		// A default of 1 means no override when the map is null or has no entry for the volume's
		// extent pool.
		int alloMethodValue = 1;
		// Only allocation methods 0, 1 and 2 are candidates for the VRAV override.
		if(vol.getStorageAllocationMethod() == 1
				|| vol.getStorageAllocationMethod() == 2
				|| vol.getStorageAllocationMethod() == 0){
			isST = true;
			if(ravValCapMap!=null && vol.getExtentPool() != null 
					&& ravValCapMap.get(vol.getExtentPool()) != null){
				alloMethodValue = ((Integer)ravValCapMap.get(vol.getExtentPool())).intValue();
			}
		}
		if(isST){
			//If the result values are one of the following ones, 
			//overwrite the result code with the value returned by VRAV.
			if(!result.isSuccessful()){
				// Only a failed result with one of these four codes is replaced; any other failure
				// code is kept.
				if(result.getCode() == -1101839271
						|| result.getCode() == -1101851547
						|| result.getCode() == -1101839270
						|| result.getCode() == -1101835195){
					// VRAV values 0 and 1 never replace the code. Any other value becomes the new
					// result code.
					if(alloMethodValue !=0 && alloMethodValue != 1){
						// Keeps the result's kind, so callers that cast the return value to
						// NIConfigCreatedResult still work.
						if(result instanceof NIConfigCreatedResult){
							result = new NIConfigCreatedResultImpl(vol.getID(), false, alloMethodValue);
						}else{
							result = new NIConfigResultImpl(vol.getID(), false, alloMethodValue);
						}
					}
				}
			}
		}
		return result;
		
	}
}
