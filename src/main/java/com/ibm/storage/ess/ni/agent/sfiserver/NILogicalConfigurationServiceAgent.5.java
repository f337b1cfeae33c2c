package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.NIQueryVolSerAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIAuxVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeGroupConverter;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIQueryVolumeHostAccessResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbIoctlLunHard;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIQueryVolumeHARDResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIQueryVolumeHARDResultRangeBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIVolumeHARDResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;
import com.ibm.storage.ess.ni.application.results.NILICFeatureKeyDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeGroupResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHostAccessResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.application.results.NISoftwareInstallResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryLICFeatureKeysResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankExtentsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeGroupResultImpl;
import com.ibm.storage.ess.ni.results.NIVolumeMapQueryResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventConverter;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent implements
        NILogicalConfigurationService {

    private static final SmartLogger logger = new SmartLogger(
            NILogicalConfigurationServiceAgent.class, false);

    private NICpssddInterface ci;

    private NIOutstandingRequestTable ort;

    private static int id = 0;

    @Override
    public NIQueryRankExtentsResult queryRankExtents(NIVolumeID source) throws NIServerException {
        NIVolumeConverter converter = new NIVolumeConverter();
        return (NIQueryRankExtentsResult) executeQueryAction("IBM.EssLogicalVolume", source,
                converter, "queryRankExtents", converter.toQueryRankExtentsAction(),
                NIQueryRankExtentsResultImpl.class);
    }

    /**
     * queryRankExtents queries the extents allocated to a list of logical
     * volumes.
     *
     * @param source Logical volume identifiers.
     * @return NIQueryRankExtentsResult Array of query results.
     * @throws NIServerException
     */
    @Override
    public NIQueryRankExtentsResult[] queryRankExtents(NIVolumeID[] source) throws NIServerException {
        // One query is made per ID, in order, so results[i] always belongs to source[i]; an empty
        // array gives an empty result array.
        NIQueryRankExtentsResult[] results = new NIQueryRankExtentsResult[source.length];
        for (int i = 0; i < source.length; i++) {
            results[i] = this.queryRankExtents(source[i]);
        }

        return results;
    }

    /**
     * queryExtentSummary query the extents allocated to a list of logical
     * volumes returning the extent summary
     *
     * @param source Logical volume identifiers.
     * @return NIExtentSummaryResult Array of query results.
     * @throws NIServerException
     */
    @Override
    public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] source)
            throws NIServerException {
        // Without an explicit unit, the extent summary is reported in megabytes.
        return queryExtentSummary(source, NICapacityUnitMBOption.OPTION);
    }

    /**
     * The status of FB volume format is not available in 2105.
     *
     * @param id
     *            NIEssId identifier of ESS
     * @return never returns normally
     * @exception NIUnavailableServerException
     *                The server is not available to perform this operation.
     * @exception NIServerException
     *                Server returned error for this operation.
     * @exception NIUnsupportedException
     *                Always thrown, the operation is not supported in this implementation.
     * @exception NIUnauthorizedServerException
     *                User is not authorized to perform this operation on this
     *                server.
     */
    @Override
    public NIConfigResult getFBVolumeFormatStatus(NIESSID id) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        throw new NIUnsupportedException("Method not supported in 2105.");
    }

    @Override
    public NIVolumeMapQueryResult getVolumeMap(NIVolumeGroupID source)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        NIVolumeGroupConverter converter = new NIVolumeGroupConverter();
        return (NIVolumeMapQueryResult) executeQueryAction("IBM.EssVolumeGroup", source, converter,
                "getVolumeMap", converter.toQueryVolumeMapAction(),
                NIVolumeMapQueryResultImpl.class);
    }

    @Override
    public NIConfigResult installFeatureKey(NIESSID ess, String encrKey) throws NIServerException {
        NIQueryLICFeatureKeysResult old = queryFeatureKeys(ess);
        if ((old != null) && (old.isSuccessful())) {
            NIESSConverter converter = new NIESSConverter();
            NIConfigResult result = executeAction("IBM.EssStorageFacilityImage", ess, converter,
                    "installLICFeatureKey", converter.toInstallLICFeatureKeyAction(encrKey));

            if ((result != null) && result.isSuccessful()) {
                // Only a successful install leads to a second query. If that query fails, the
                // install result is still returned and only a warning is logged.
                NIQueryLICFeatureKeysResult current = queryFeatureKeys(ess);
                if ((current != null) && (current.isSuccessful())
                        && (current.getLICFeatureKeyDescriptors() != null)) {
                    NILICFeatureKeyDescriptor[] lics = old.getLICFeatureKeyDescriptors();
                    Set<Integer> set1 = new HashSet<Integer>();
                    for (NILICFeatureKeyDescriptor df : lics) {
                        set1.add(df.getFeatureType());
                    }

                    NILICFeatureKeyDescriptor[] feats = current.getLICFeatureKeyDescriptors();
                    Set<Integer> set2 = new HashSet<Integer>();
                    for (int i = 0; i < feats.length; i++) {
                        NILICFeatureKeyDescriptor descriptor = feats[i];
                        set2.add(descriptor.getFeatureType());
                        // Only feature types missing from the earlier query raise an event; types
                        // that disappear raise none here.
                        if (!set1.contains(descriptor.getFeatureType())) {
                            // fire event to announce new feature key!
                            if (NISystemEventAgent.isSystemEventEnabled()) {
                                NISystemEventImpl evt = new NISystemEventImpl(
                                        63,
                                        1,
                                        new Object[] {
                                                ess,
                                                Integer.valueOf(descriptor
                                                        .getFeatureType()),
                                                Integer.valueOf(descriptor
                                                        .getLICFeatureStatus()),
                                                Integer.valueOf(descriptor
                                                        .getFeatureStorageType()),
                                                Double.valueOf(descriptor
                                                        .getFeatureCapacityTBasDouble()),
                                                descriptor.getEncryptedFeatureKey() },
                                        new String[] {
                                                NISystemEventUtil
                                                        .getEssName(NISystemEventAgent
                                                                .getSystemEventAgent()),
                                                NISystemEventConverter
                                                        .fromNILICFeatureKeyType(descriptor
                                                                .getFeatureType()),
                                                NISystemEventConverter
                                                        .fromNILICFeatureKeyAuthLevel(descriptor
                                                                .getLICFeatureStatus()),
                                                NISystemEventConverter
                                                        .fromNILICFeatureKeyScope(descriptor
                                                                .getFeatureStorageType()),
                                                Double.toString(descriptor
                                                        .getFeatureCapacityTBasDouble()),
                                                descriptor.getEncryptedFeatureKey() });
                                NISystemEventAgent.getSystemEventAgent().enqueueSystemEvent(evt);
                            }
                        }
                    }

                    // feature type 99 decides whether the CSM LIC key is activated or deactivated on the HMC
                    boolean send = false;
                    String key = "";
                    // Feature type 99 is compared between the key sets before and after the
                    // install. Present before and gone after sends "deactive", absent before and
                    // present after sends "active", and no change sends nothing to the HMC.
                    if (set1.contains(Integer.valueOf(99))) {
                        if (!set2.contains(Integer.valueOf(99))) {
                            send = true;
                            key = "deactive";
                        }
                    } else {
                        if (set2.contains(Integer.valueOf(99))) {
                            send = true;
                            key = "active";
                        }
                    }

                    logger.debug_general("send modify csm key command to hmc: " + send);
                    Method method = null;
                    try {
                        // The lookup takes the first public method of NIDomainService named
                        // modifyCSMLICKey. It runs even when send is false, so if the method is
                        // absent the call fails after the key has already been installed.
                        Method[] fdmethods = NIDomainService.class.getMethods();
                        if (fdmethods != null) {
                            for (int i = 0; i < fdmethods.length; i++) {
                                if (fdmethods[i].getName().equals("modifyCSMLICKey")) {
                                    method = fdmethods[i];
                                    break;
                                }
                            }
                        }

                    } catch (Exception e) {
                        logger.throwable(e);
                        logger.error("Service method unavailable for enable CSM LIC key");
                        return new NIConfigResultImpl(ess, false, -1099632587L);
                    }

                    if (method == null) {
                        logger.error("Service method unavailable for enable CSM LIC key");
                        return new NIConfigResultImpl(ess, false, -1099632587L);
                    }

                    if (send) {
                        NISoftwareInstallResult[] hmcRes = sendModifyCSMKeyCommandToHMC(method,
                                new Object[] { ess, key, true });
                        // A null result array counts as success; only an entry that reports
                        // failure stops the loop and turns the whole call into a failure.
                        if (hmcRes != null) {
                            for (int i = 0; i < hmcRes.length; i++) {
                                if (!hmcRes[i].isSuccessful()) {
                                    logger.error("Failed to active/deactive CSM LIC key on hmc "
                                            + hmcRes[i].getHMC());
                                    return new NIConfigResultImpl(ess, false,
                                            -1099632586L);
                                }
                            }
                        }
                    }
                } else {
                    logger.warning("Feature keys installation completed, no events were generated.");
                }
            }

            return result;
        } else {
            // If the first query returned null, code 1 is reported; otherwise the failed query's
            // own code is passed back.
            int code = 1;
            if (old != null) {
                code = old.getCode();
            }
            return new NIConfigResultImpl(ess, false, code);
        }
    }

    @Override
    public NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID ess) throws NIServerException {
        NIESSConverter converter = new NIESSConverter();
        NIQueryLICFeatureKeysResult result = (NIQueryLICFeatureKeysResult) executeQueryAction(
                "IBM.EssStorageFacilityImage", ess, converter, "queryLICFeatureKeys",
                converter.toQueryLICFeatureKeysAction(), NIQueryLICFeatureKeysResultImpl.class);

        if (result instanceof NIQueryLICFeatureKeysResultImpl) {
            // The presence of the noLIC file is checked again on every query, and it is recorded
            // only when the result has the implementation type.
            boolean nolicExists = new File("/var/adm/searas/config/noLIC").exists();
            ((NIQueryLICFeatureKeysResultImpl) result).setNoLICExisted(nolicExists);
        }
        return result;

    }

    /**
     * getVolumeGroups gets the volume groups related to a logical volume.
     *
     * @param source Logical volume identifier.
     * @return NIConfigQueryResult Collection of query results.
     * @throws NIUnavailableServerException The server is not available to perform this
     *             operation.
     * @throws NIServerException Server returned error for this operation.
     * @throws NIUnsupportedException The operation is not supported in this implementation.
     * @throws NIUnauthorizedServerException User is not authorized to perform this operation on
     *             this server.
     */
    @Override
    public NIConfigQueryResult getVolumeGroups(NIVolumeID source)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        NIVolumeGroupConverter converter = new NIVolumeGroupConverter();
        NIQueryVolumeGroupResult result = (NIQueryVolumeGroupResult) executeQueryClassAction(
                "IBM.EssVolumeGroup", source.getESS(), converter, "queryVolumeGroups",
                converter.toQueryVolumeGroupsVolumes(source), NIQueryVolumeGroupResultImpl.class);

        // A non-zero code returns a failed result with no content. Zero groups return an empty but
        // successful result, and only a non-empty list leads to the per-group query.
        if (result.getCode() != 0) {
            return new NIConfigQueryResultImpl(null, false, result.getCode());
        } else {
            if (result.getVolumeGroupIDs().length == 0) {
                return new NIConfigQueryResultImpl(new Vector<Object>(), true, result.getCode());
            } else {
                return getVolumeGroups(result.getVolumeGroupIDs());
            }
        }
    }

    @Override
    public NIQueryVolumeHostAccessResult[] queryVolumeHostAccessInfo(NIVolumeID[] destinations)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        NIEscrow iou = NIEscrowFactory.getRealIouEscrow(NIQueryVolumeHostAccessResult.class);
        Integer pabsRequestID = this.ort.getNIRequestID().generateRequestID();
        int numVols = destinations.length, numVolsToSend;

        NIQueryVolumeHostAccessResultBuilder builder = new NIQueryVolumeHostAccessResultBuilder(
                destinations);
        byte[] ccw = new byte[16];

        // Each volume is sent as its own CCW; up to 32 CCWs are packed into
        // one PABS message, all under the same request ID.
        ort.storeOutstandingRequest(pabsRequestID, iou, builder, 120000L);

        // The builder and escrow are stored in the table before the first message goes out.
        // Volumes go out in messages of at most 32, all under one request ID. For example, 70
        // volumes give messages of 32, 32 and 6.
        for (int i = 0; i < numVols;) {

            NIPabsByteOS nios = new NIPabsByteOS(247, pabsRequestID.intValue());

            if ((numVols - i) >= 32) {
                numVolsToSend = 32;
            } else {
                numVolsToSend = numVols - i;
            }

            for (int j = 0; j < numVolsToSend; j++) {

                int lssNum = destinations[i].getLSS().getLSSNumber(), volNum = destinations[i]
                        .getVolNumber();

                byte[] queryCCW = createCCWforVolumeHostAccessQuery(destinations[i]);
                // The 4-byte field at offset 0 holds the volume's index in destinations, not its
                // index within the current message, so it keeps counting across messages.
                NIByteArrayServices.storeNumberIntoCCW(ccw, 0, 4, i);
                // The count passed here runs down within a message: a batch of 5 volumes passes 5,
                // 4, 3, 2, 1, so the last CCW in each message always carries 1.
                nios.addPabiArray(queryCCW, numVolsToSend - j, queryCCW.length, lssNum, volNum, ccw);
                // The outer loop has no increment of its own; i advances only here, once per
                // volume placed in a message.
                i++;
            }
            ci.sendRequest(nios.toByteArray());
            nios.closeOS();
        }

        Object o = iou.issueIou();
        // The replies to all messages are merged into a single result, returned as a one-element
        // array.
        return new NIQueryVolumeHostAccessResult[] { (NIQueryVolumeHostAccessResult) o };
    }

    @Override
    public NIQueryVolumeSerialResult queryVolumeSerial(NILSSID lssid)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        return NIQueryVolSerAgent.queryVolumeSerial(lssid);
    }

    @Override
    public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        NIQueryVolumeHARDResultBuilder builder = new NIQueryVolumeHARDResultBuilder(ids);
        Integer id = this.ort.getNIRequestID().generateRequestID();
        NIFbIoctlLunHard ioctl = new NIFbIoctlLunHard();
        ioctl.essniTagID = id;

        NIEscrow iou = NIEscrowFactory.getRealIouEscrow(NIQueryVolumeHARDResult.class);
        this.ort.storeOutstandingRequest(id, iou, builder, 60000L);

        for (int i = 0; i < ids.length; i++) {
            // One ioctl object is reused for every volume; only the LSS and volume bytes change
            // between sends, and all share the tag ID under which the builder is stored. The &
            // 0xFF keeps the low 8 bits, so 0x1A5 becomes 0xA5.
            ioctl.lssNum = (byte) (ids[i].getLSS().getLSSNumber() & 0xFF);
            ioctl.volNum = (byte) (ids[i].getVolNumber() & 0xFF);
            this.ci.sendSyncRequest(3, ioctl);
        }

        Object o = iou.issueIou();
        // All replies are gathered under one request ID, so the caller gets a one-element array,
        // not one result per ID.
        return new NIQueryVolumeHARDResult[] { (NIQueryVolumeHARDResult) o };
    }

    @Override
    public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID begin, NIVolumeID end)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // On one LSS the range runs straight from begin to end. Across LSSs, the first LSS runs
        // from begin to its cached last volume, the ones between are taken whole, and the last
        // runs from its cached first volume to end. For example, 0x10/05 to 0x12/03 gives 0x10
        // from 05 to last, 0x11 from first to last, and 0x12 from first to 03.
        NILSSID startingLss = begin.getLSS(), endingLss = end.getLSS();
        int startingLssNum = startingLss.getLSSNumber(), endingLssNum = endingLss.getLSSNumber();

        Vector<byte[]> ranges = new Vector<byte[]>();

        if (startingLssNum == endingLssNum) {
            buildVolRangeForLss(startingLssNum, begin.getVolNumber(), end.getVolNumber(), ranges);
        } else {

            // build the first range spec

            buildVolRangeForLss(startingLssNum, begin.getVolNumber(),
                    NIAgentCache.CACHE.getLastVolNum(startingLssNum), ranges);

            // build complete ranges for any lss's between starting and ending
            // lss

            for (int curLss = startingLssNum + 1; curLss < endingLssNum; curLss++) {
                buildVolRangeForLss(curLss, NIAgentCache.CACHE.getFirstVolNum(curLss),
                        NIAgentCache.CACHE.getLastVolNum(curLss), ranges);
            }

            // build last vol range

            buildVolRangeForLss(endingLssNum, NIAgentCache.CACHE.getFirstVolNum(endingLssNum),
                    end.getVolNumber(), ranges);
        }

        int numVolRecs = ranges.size();

        NIQueryVolumeHARDResult results[] = null;
        // When no cached, locally owned volume falls in the range, nothing is sent and null is
        // returned rather than an empty array.
        if (numVolRecs > 0) {

            NIQueryVolumeHARDResultRangeBuilder builder = new NIQueryVolumeHARDResultRangeBuilder(
                    begin, end, numVolRecs);
            Integer id = this.ort.getNIRequestID().generateRequestID();
            NIEscrow iou = NIEscrowFactory
                    .getRealIouEscrow(NIQueryVolumeHARDResult.class);

            this.ort.storeOutstandingRequest(id, iou, builder, 60000L);

            NIFbIoctlLunHard ioctl = new NIFbIoctlLunHard();
            ioctl.essniTagID = id;

            for (int i = 0; i < numVolRecs; i++) {
                byte[] vol = (byte[]) ranges.get(i);
                // Each entry in ranges holds two bytes, the LSS number then the volume number, as
                // built by buildVolRangeForLss.
                ioctl.lssNum = vol[0]; // vol 0 is lss-num
                ioctl.volNum = vol[1]; // vol 1 is vol-num
                this.ci.sendSyncRequest(3, ioctl);
            }

            results = new NIQueryVolumeHARDResult[] { (NIQueryVolumeHARDResult) iou.issueIou() };

        } else {
            logger.debug_general("no volumes for this cluster");
        }

        return results;
    }

    /**
     * This adds one 2-byte entry per volume that exists in the cache, and only for an LSS that is
     * cached and locally owned; every other LSS adds nothing. It adds nothing when beginVol is
     * greater than endVol. Both numbers are cast to byte, so only their low 8 bits are kept.
     */
    private void buildVolRangeForLss(int lssNum, int beginVol, int endVol, Vector<byte[]> volRanges) {
        if (NIAgentCache.CACHE.exists(lssNum) && NIAgentCache.CACHE.isLocallyOwned(lssNum)) {
            // add the ones we have cached.
            for (int curVol = beginVol; curVol <= endVol; curVol++) {
                if (NIAgentCache.CACHE.exists(lssNum, curVol)) {
                    byte[] vol = new byte[2];
                    vol[0] = (byte) lssNum;
                    vol[1] = (byte) curVol;
                    volRanges.add(vol);
                }
            }
        }
    }

    @Override
    public NIConfigResult[] applyVolumeHARD(NIVolumeHARDData[] dataSet)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        NIVolumeHARDResultBuilder builder = new NIVolumeHARDResultBuilder(dataSet);
        Integer id = this.ort.getNIRequestID().generateRequestID();
        NIFbIoctlLunHard ioctl = new NIFbIoctlLunHard();
        // The format and record length stay the same for every volume in the set, so they are set
        // once outside the loop.
        ioctl.extentFormat = 1;
        ioctl.extentSpecificationLen = 24;
        ioctl.essniTagID = id;

        NIEscrow iou = NIEscrowFactory.getRealIouEscrow(NIConfigResult.class);
        this.ort.storeOutstandingRequest(id, iou, builder, 60000L);

        // Each volume is sent as its own request on the same ioctl object and tag ID; the escrow
        // gathers them all into one result.
        for (int i = 0; i < dataSet.length; i++) {

            // set up the resource/lun byte

            NIVolumeID volId = (NIVolumeID) dataSet[i].getID();

            ioctl.lssNum = (byte) (volId.getLSS().getLSSNumber() & 0xFF);
            ioctl.volNum = (byte) (volId.getVolNumber() & 0xFF);

            // set up the HARD Extent records, at most 32 of them

            Vector list = dataSet[i].getHARDList();
            int numExtents = list.size();
            // Only the first 32 extents of a volume are copied, so the copy loop never goes past
            // 32.
            if (numExtents > 32) {
                numExtents = 32;
            }

            for (int j = 0; j < numExtents; j++) {
                ioctl.hardExtents[j] = (NIFbHARDExtent) list.get(j);
            }
            ioctl.numExtents = (short) list.size();

            // Each extent record takes extentSpecificationLen bytes, so 3 extents give 3 * 24 =
            // 72.
            ioctl.extentDataLen = ioctl.numExtents * ioctl.extentSpecificationLen;
            this.ci.sendSyncRequest(2, ioctl);

        }

        // we have now walked our way thru the data set for this request, so
        // issue the iou and return back to the app layer.

        return new NIConfigResult[] { (NIConfigResult) iou.issueIou() };
    }

    @Override
    public NIConfigCreatedResult[] createAuxVolumes(NIAuxVolume[] attrs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        // Each volume is created by its own call, and results[i] always matches attrs[i].
        NIConfigCreatedResult[] results = new NIConfigCreatedResult[attrs.length];
        NIAuxVolumeConverter converter = new NIAuxVolumeConverter();

        for (int i = 0; i < results.length; i++) {
            results[i] = executeCreate("IBM.EssAuxiliaryVolume", attrs[i], converter);
        }

        return results;
    }

    @Override
    public NIConfigResult[] deleteAuxVolumes(NIAuxVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // results[i] always matches ids[i], whether or not a delete was sent.
        NIConfigResult[] results = new NIConfigResult[ids.length];

        for (int i = 0; i < ids.length; i++) {
            // A null ID is reported as a success with code 0 and no delete is issued for it.
            if (ids[i] != null) {
                results[i] = executeDelete("IBM.EssAuxiliaryVolume", ids[i],
                        new NIAuxVolumeConverter());
            } else
                results[i] = new NIConfigResultImpl(ids[i], true, 0L);
        }

        return results;
    }
}
