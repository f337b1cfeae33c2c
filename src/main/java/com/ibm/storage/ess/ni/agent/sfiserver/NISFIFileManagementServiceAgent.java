/*
 * Runs on a storage node and carries out the file jobs of NIFileManagementService that the node
 * can do itself; every other job fails with NIUnsupportedException. The configuration job queries
 * each resource class through McApi and writes one sorted line per resource to a local file. Both
 * PST jobs make the same round trip through transfer: fetch an input file from the HMC's file
 * server under the client's connection token, build an output file locally, and send it back under
 * a derived key. Each local file is deleted in finally. The two toText methods define the text
 * form of values that the PST export writes and the import parses back.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.hmc.NIFileManagementServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.application.results.NIOffloadFileResult;
import com.ibm.storage.ess.ni.application.results.NIOffloadFileStatusResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportClient;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportServer;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIImportFileResultImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;
import com.ibm.storage.ess.ni.util.NIDisclaimerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * The file jobs a storage node does for the HMC: it writes the storage image's configuration data
 * to a file in its file transfer directory for the HMC to fetch, generates and applies the PST
 * data (the definitions of PPRC source volumes, carried as a jar through the HMC's file server),
 * and saves accepted disclaimers. The export, import and dump jobs run on the HMC.
 */
public class NISFIFileManagementServiceAgent implements NIFileManagementService {
    private static final Logger logger = NILoggerFactory.getLogger(NISFIFileManagementServiceAgent.class);

    /** the port of the HMC's file server (NIAuditLogExportServer) */
    private static final int HMC_FILE_SERVER_PORT = 1755;
    /**
     * Placed between the image ID and the timestamp in the name of every configuration data file.
     */
    private static final String CONFIG_FILE_SUFFIX = "_configData";
    /**
     * The only entry of the PST jar. generatePSTData writes it, and applyPSTData fails with
     * TRANSFER_FAILED when the jar lacks it.
     */
    private static final String PST_VOLUMES_ENTRY = "pst_pprc_src_volumes.properties";
    /** a transfer the HMC could not do, or a file that is missing or cannot be read */
    private static final int TRANSFER_FAILED = -1099688445;

    /** The resource classes of the storage image written to the configuration data, in order. */
    private static final String[] CONFIG_CLASSES = { "IBM.EssStorageFacilityImage", "IBM.EssStorageEnclosure",
        "IBM.EssIOBay", "IBM.EssDA", "IBM.EssHA", "IBM.EssFCIC", "IBM.EssHAPort", "IBM.EssCECNetworkPort",
        "IBM.EssArraySite", "IBM.EssDDM", "IBM.EssArray", "IBM.EssRank", "IBM.EssSegmentPool",
        "IBM.EssVirtualRank", "IBM.EssEncryptionGroup", "IBM.EssAddressGroup", "IBM.EssLogicalSubsystem",
        "IBM.EssLogicalVolume", "IBM.EssAuxiliaryVolume", "IBM.EssVolumeGroup", "IBM.EssScsiHostPort",
        "IBM.EssResourceGroup" };

    /**
     * Writes the resources of the storage image, one line each with its attributes by name, to
     * {@code <image>_configData.<epoch seconds in hex>.<node>} in the LPAR's file transfer
     * directory. The nodes of an image see the same resources, so the HMC's merge of their files
     * drops the repeated lines.
     *
     * @return a result whose resource list holds the path of the file
     */
    public NIConfigQueryResult generateConfigurationData(NIESSID ess)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException {
        // Only the last character of this name is used, as the node suffix of the file name.
        String server = NIMessageRouterMetaData.getEssServerName();
        // Dots in the image ID become dashes. The time is whole seconds in lowercase hex, so 255
        // seconds gives ff. A server name ending in 1 gives the suffix 1.
        File file = new File(NIFileManagementServiceAgent.LPAR_LFT_DIRECTORY, ess.toString().replace('.', '-')
            + CONFIG_FILE_SUFFIX + "." + Long.toHexString(System.currentTimeMillis() / 1000) + "."
            + server.substring(server.length() - 1));
        PrintWriter out = null;
        try {
            // The result of mkdirs is ignored. If the directory is still missing, opening the
            // PrintWriter throws, and the catch below handles it.
            file.getParentFile().mkdirs();
            // The session is taken before the file is opened, so a failure here leaves no file
            // behind.
            long session = NIMcSessionManager.getSession(NIMcSessionManager.domainSession);
            out = new PrintWriter(file, "UTF-8");
            for (int i = 0; i < CONFIG_CLASSES.length; i++) {
                // Classes are queried in the order of CONFIG_CLASSES, so the lines of one class
                // stay together and the classes follow that order.
                McQueryRsp[] rows = McApi.queryPSelect_BP(session, CONFIG_CLASSES[i], null, null);
                for (int j = 0; j < rows.length; j++) {
                    // An error row is logged and skipped rather than failing the job. A class with
                    // no resources in this image therefore leaves no lines in the file.
                    if (rows[j].hasError()) {
                        logger.debug_general("No " + CONFIG_CLASSES[i] + " in the configuration data: " + rows[j].getErrorMessage());
                        continue;
                    }
                    out.println(CONFIG_CLASSES[i] + ": " + toText(rows[j].getAttributes()));
                }
            }
        } catch (Exception e) {
            // A failure of any query or write lands here. The partly written file is deleted, and
            // the result carries code 2 and an empty path list.
            logger.error("Cannot write the configuration data to " + file);
            logger.throwable(e);
            file.delete();
            return new NIConfigQueryResultImpl(new ArrayList(), false, 2L);
        } finally {
            // out is still null when the PrintWriter constructor itself threw, so it is closed
            // only when it was opened.
            if (out != null) {
                out.close();
            }
        }
        logger.debug_general("Configuration data written to " + file);
        // On success the list holds exactly one path, that of the file just written.
        List files = new ArrayList();
        files.add(file.getPath());
        return new NIConfigQueryResultImpl(files, true, 0L);
    }

    /** The attributes sorted by name, as name=value separated by "; ". */
    private static String toText(McAttribute[] attrs) {
        // The TreeMap orders attributes by name, so the same resource gives the same line whatever
        // order the query returned. If a name repeats, the last value wins.
        Map sorted = new TreeMap();
        for (int i = 0; i < attrs.length; i++) {
            sorted.put(attrs[i].getName(), toText(attrs[i].getValue()));
        }
        StringBuffer text = new StringBuffer();
        for (Iterator it = sorted.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            // For attributes b=1 and a="x", the result is a="x"; b=1 with no leading separator.
            text.append(text.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
        }
        return text.toString();
    }

    /**
     * Renders a value as text: CtInt32 in decimal, CtString in double quotes, and other scalars by
     * toString. Arrays and structured data become a bracketed list, each element rendered
     * recursively. A null value falls through to the empty list, giving []. A CtString whose data
     * is null gives "null" in quotes, through string concatenation.
     */
    private static String toText(CtDataType value) {
        if (value instanceof CtInt32) {
            return Integer.toString(((CtInt32) value).getData());
        } else if (value instanceof CtString) {
            return "\"" + ((CtString) value).getData() + "\"";
        } else if (value != null && !(value instanceof CtArray) && !(value instanceof CtStructuredData)) {
            return value.toString();
        }
        // For example, an array holding CtString a and CtInt32 7 gives ["a", 7].
        CtDataType[] data = (value instanceof CtArray) ? ((CtArray) value).getData()
            : (value instanceof CtStructuredData) ? ((CtStructuredData) value).getData() : new CtDataType[0];
        StringBuffer text = new StringBuffer("[");
        for (int i = 0; i < data.length; i++) {
            text.append(i == 0 ? "" : ", ").append(toText(data[i]));
        }
        return text.append(']').toString();
    }

    /**
     * Fetches the list of PPRC source volumes the client imported to the HMC (the elements
     * {@code <volume>} of {@code pst_pprc_src_vol_list.xml}, each a volume ID in hex such as
     * 1000), and sends the HMC {@code pst_<node>.jar} holding the definitions of those volumes,
     * for the client to export and apply on the target storage image.
     *
     * @param hmcID 2 for HMC2, HMC1 otherwise
     */
    public NIExportFileResult[] generatePSTData(NIESSID ess, int hmcID, boolean overwrite)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException {
        String server = NIMessageRouterMetaData.getEssServerName();
        // The token is read outside the try block. If the current thread is not a
        // NICommandProcessor, the cast throws and the exception reaches the caller instead of
        // becoming a failed result.
        String token = getClientToken();
        // Each local file name starts with the connection token, so files of different client
        // connections have distinct names.
        File list = new File(NIFileManagementServiceAgent.LPAR_LFT_DIRECTORY, token + "_pst_pprc_src_vol_list.xml");
        String jarName = "pst_" + server.replace('.', '-') + ".jar";
        File jar = new File(NIFileManagementServiceAgent.LPAR_LFT_DIRECTORY, token + "_" + jarName);
        try {
            // First leg of the round trip: fetch the volume list. A nonzero transfer code is
            // returned unchanged in the result.
            int code = transfer(hmcID, PST_DATA_GENERATE_LPAR_TO_HMC, token, list, false);
            if (code != 0) {
                return new NIExportFileResult[] {new NIExportFileResultImpl(false, code)};
            }
            // parseXML rejects a document with a DOCTYPE declaration. That exception, like any
            // parse error, ends in the catch below with TRANSFER_FAILED.
            NodeList volumes = parseXML(list).getElementsByTagName("volume");
            NIVolumeID[] ids = new NIVolumeID[volumes.getLength()];
            for (int i = 0; i < ids.length; i++) {
                // The hex text splits into LSS and volume. For example, 1000 is 4096, giving LSS
                // 0x10 and volume 0x00, and 1A05 gives LSS 0x1A and volume 5. Text that is not hex
                // throws NumberFormatException, which is caught.
                int number = Integer.parseInt(volumes.item(i).getTextContent().trim(), 16);
                ids[i] = new NIVolumeID(new NILSSID(ess, number >> 8), number & 0xFF);
            }
            // All IDs are looked up in one call. If the lookup fails, its own code becomes the
            // result's code.
            NIConfigQueryResult found = NILogicalConfigurationServiceAgent.getInstance().getVolumes(ids);
            if (!found.isSuccessful()) {
                return new NIExportFileResult[] {new NIExportFileResultImpl(false, found.getCode())};
            }
            Properties definitions = new Properties();
            NIVolumeConverter converter = new NIVolumeConverter();
            for (Iterator it = found.getResourceList().iterator(); it.hasNext(); ) {
                NIVolume volume = (NIVolume) it.next();
                McAttribute[] attrs = converter.toMcAttributes_forCreate(volume);
                // Property keys are the volume key, a dot and the attribute name, such as
                // 1000.<attr>. Only CtInt32 values and CtString values with non-null data are
                // kept, because applyPSTData can parse back only decimal ints and quoted strings.
                String prefix = volumeKey((NIVolumeID) volume.getID()) + ".";
                for (int i = 0; i < attrs.length; i++) {
                    if (attrs[i].getValue() instanceof CtInt32) {
                        definitions.setProperty(prefix + attrs[i].getName(), toText(attrs[i].getValue()));
                    } else if (attrs[i].getValue() instanceof CtString && ((CtString) attrs[i].getValue()).getData() != null) {
                        definitions.setProperty(prefix + attrs[i].getName(), toText(attrs[i].getValue()));
                    }
                }
            }
            // The inner finally closes the jar even when store throws. The jar must be closed and
            // complete before the transfer below reads it.
            JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
            try {
                out.putNextEntry(new JarEntry(PST_VOLUMES_ENTRY));
                definitions.store(out, "PPRC source volumes of " + ess + " from " + server);
                out.closeEntry();
            } finally {
                out.close();
            }
            // Second leg of the round trip. The key is the token, the suffix and the jar name, and
            // transfer prefixes the request and the suffix once more.
            code = transfer(hmcID, PST_DATA_GENERATE_LPAR_TO_HMC, token + NIAuditLogExportServer.SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR
                + jarName, jar, true);
            if (code != 0) {
                return new NIExportFileResult[] {new NIExportFileResultImpl(false, code)};
            }
            logger.debug_general("PST data of " + found.getResourceList().size() + " volumes sent to the HMC as " + jarName);
            // The success result carries the jar name, 1 for HMC2 and 0 otherwise, the file server
            // port and this node's server name.
            return new NIExportFileResult[] {new NIExportFileResultImpl(true, 0, null, jarName, hmcID == 2 ? 1 : 0,
                HMC_FILE_SERVER_PORT, server, null)};
        } catch (Exception e) {
            logger.error("Cannot generate the PST data");
            logger.throwable(e);
            return new NIExportFileResult[] {new NIExportFileResultImpl(false, TRANSFER_FAILED)};
        } finally {
            // Both local files are removed on every path, success included. A missing file is
            // simply not deleted.
            list.delete();
            jar.delete();
        }
    }

    /**
     * Fetches the pst.jar the client imported to the HMC, creates the volumes it defines in this
     * storage image (each node creates those of the LSSs it owns), and sends the HMC
     * {@code <node>_RESULT_TARGET_APPLY_DATA.txt}, a line per volume with its outcome.
     *
     * @param hmcId 2 for HMC2, HMC1 otherwise
     */
    public NIImportFileResult[] applyPSTData(NIESSID ess, int hmcId, boolean overwrite)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException {
        String server = NIMessageRouterMetaData.getEssServerName();
        String token = getClientToken();
        // The jar is expected under the token and _pst.jar. transfer fetches it into this file,
        // which applyPSTData then reads.
        File jar = new File(NIFileManagementServiceAgent.LPAR_LFT_DIRECTORY, token + "_pst.jar");
        String resultName = server.replace('.', '-') + "_" + NIFileManagementServiceAgent.PST_TARGET_APPLY_DATA_RESULT_FILE_NAME + ".txt";
        File result = new File(NIFileManagementServiceAgent.LPAR_LFT_DIRECTORY, token + "_" + resultName);
        try {
            // Fetch the jar first. Without it nothing is created, and the transfer code is
            // returned.
            int code = transfer(hmcId, PST_DATA_APPLY_HMC_TO_LPAR, token, jar, false);
            if (code != 0) {
                return new NIImportFileResult[] {new NIImportFileResultImpl(false, code)};
            }
            Properties definitions = new Properties();
            ZipFile zip = new ZipFile(jar);
            try {
                // The return inside this try still runs the finally, so the ZipFile is closed when
                // the entry is missing.
                ZipEntry entry = zip.getEntry(PST_VOLUMES_ENTRY);
                if (entry == null) {
                    logger.error("The PST data holds no " + PST_VOLUMES_ENTRY);
                    return new NIImportFileResult[] {new NIImportFileResultImpl(false, TRANSFER_FAILED)};
                }
                InputStream in = zip.getInputStream(entry);
                definitions.load(in);
                in.close();
            } finally {
                zip.close();
            }
            // the attributes of each volume, by its key
            Map rows = new TreeMap();
            // Each key is split at its first dot. 1000.<attr> yields the group 1000 and the
            // attribute name <attr>. A key without a dot makes indexOf return -1, and substring
            // then throws, which ends in TRANSFER_FAILED.
            for (Iterator it = definitions.stringPropertyNames().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                String value = definitions.getProperty(key);
                List attrs = (List) rows.get(key.substring(0, key.indexOf('.')));
                if (attrs == null) {
                    attrs = new ArrayList();
                    // Each new group starts with SFI_MTMS set to this image. The volume is
                    // therefore built for the target image, whatever image the exporting side read
                    // it from.
                    attrs.add(new McAttribute(NIVolumeConverter.Constants.Attr.SFI_MTMS, 0, new CtString(ess.toString())));
                    rows.put(key.substring(0, key.indexOf('.')), attrs);
                }
                // A value starting with a quote loses its first and last characters and becomes a
                // CtString, so "abc" in quotes gives abc. Any other value must parse as a decimal
                // int, such as 42. Otherwise NumberFormatException ends the job with
                // TRANSFER_FAILED.
                attrs.add(new McAttribute(key.substring(key.indexOf('.') + 1), 0, value.startsWith("\"")
                    ? (CtDataType) new CtString(value.substring(1, value.length() - 1)) : new CtInt32(Integer.parseInt(value))));
            }
            NIVolumeConverter converter = new NIVolumeConverter();
            NIVolume[] volumes = new NIVolume[rows.size()];
            int n = 0;
            // The TreeMap yields the groups in string order of their hex keys, so the volumes
            // array and the creation order follow that order.
            for (Iterator it = rows.values().iterator(); it.hasNext(); ) {
                volumes[n++] = (NIVolume) converter.toResource((McAttribute[]) ((List) it.next()).toArray(new McAttribute[0]));
            }
            // With no volumes, createVolumes is not called, and an empty result file is still
            // written and sent.
            NIConfigCreatedResult[] created = (volumes.length == 0) ? new NIConfigCreatedResult[0]
                : NILogicalConfigurationServiceAgent.getInstance().createVolumes(volumes);
            PrintWriter out = new PrintWriter(result, "UTF-8");
            try {
                for (int i = 0; created != null && i < created.length; i++) {
                    out.println(volumeKey((NIVolumeID) created[i].getResourceID()) + (created[i].isSuccessful() ? " created"
                        : " failed 0x" + Integer.toHexString(created[i].getCode())));
                }
            } finally {
                out.close();
            }
            // Sends the result file under the token, the suffix and the result name. A nonzero
            // code is returned in the result.
            code = transfer(hmcId, PST_DATA_APPLY_HMC_TO_LPAR, token + NIAuditLogExportServer.SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR
                + resultName, result, true);
            if (code != 0) {
                return new NIImportFileResult[] {new NIImportFileResultImpl(false, code)};
            }
            // The success result carries the result file name, the port, and 1 for HMC2 or 0
            // otherwise.
            return new NIImportFileResult[] {new NIImportFileResultImpl(true, 0, resultName, HMC_FILE_SERVER_PORT,
                hmcId == 2 ? 1 : 0)};
        } catch (Exception e) {
            logger.error("Cannot apply the PST data");
            logger.throwable(e);
            return new NIImportFileResult[] {new NIImportFileResultImpl(false, TRANSFER_FAILED)};
        } finally {
            // Both local files are deleted on every path, including the early return for a missing
            // entry.
            jar.delete();
            result.delete();
        }
    }

    /** The volume ID in hex, LSS then volume, e.g. 1000. */
    private static String volumeKey(NIVolumeID id) {
        // Two uppercase hex digits each, so LSS 0x1A with volume 5 gives 1A05. This is the same
        // form generatePSTData parses from the volume list.
        return String.format("%02X%02X", id.getLSS().getLSSNumber(), id.getVolNumber());
    }

    private static org.w3c.dom.Document parseXML(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With this feature set, parsing a file that has a DOCTYPE declaration throws instead of
        // returning a document.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(file);
    }

    private String getClientToken() {
        // Precondition: the caller runs on a NICommandProcessor thread. Otherwise the cast throws
        // ClassCastException.
        return ((NICommandProcessor) Thread.currentThread()).getClientConnectionToken();
    }

    /**
     * Moves a file between this node and the HMC's file server: fetches the file the server
     * keeps for the request and the client's token, or sends the file under the key.
     *
     * @return 0, or the code of the failed transfer
     */
    private int transfer(int hmc, String request, String key, File file, boolean send) throws IOException {
        // Only 2 selects HMC2, and every other value, 0 included, selects HMC1.
        NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(hmc == 2 ? "HMC2" : "HMC1");
        if (entry == null) {
            logger.error("No route to HMC" + (hmc == 2 ? 2 : 1));
            return TRANSFER_FAILED;
        }
        InetAddress address = entry.getPrimaryIP();
        // The full key is the request, the suffix and the caller's key. When the caller's key
        // already holds the token and the suffix, the suffix appears twice.
        key = request + NIAuditLogExportServer.SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR + key;
        if (send) {
            // Sending returns the code of the import result directly, with no check on the file's
            // length.
            return new NIAuditLogExportClient(address, new NIImportFileResultImpl(true, 0, key, HMC_FILE_SERVER_PORT, hmc))
                .importFile(file).getCode();
        }
        // The parent directory is created so the fetched file can be written into it.
        file.getParentFile().mkdirs();
        NIExportFileResult fetched = new NIAuditLogExportClient(address, new NIExportFileResultImpl(true, 0,
            key + NIAuditLogExportServer.SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR + NIAuditLogExportServer.maskForHMCToLparTransfer,
            file.getName(), hmc, HMC_FILE_SERVER_PORT, null, file.getParentFile())).exportFile(null, true);
        // the server closes the connection at once when it has no such file
        return !fetched.isSuccessful() ? fetched.getCode() : (file.length() == 0) ? TRANSFER_FAILED : 0;
    }

    /**
     * Saves the disclaimer, accepted by the user of the command, in the node's acceptance
     * directory.
     */
    public NIConfigResult acceptDisclaimer(NIESSID ess, NIDisclaimerInfo info)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException {
        // This cast has the same thread precondition as getClientToken. The user's authorization
        // is attached only when both it and info exist, and a null info is passed on as it is.
        NIAuthorizationInfo user = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();
        if (info != null && user != null) {
            info.setAuthInfo(user);
        }
        int code = NIDisclaimerUtil.acceptDisclaimer(info);
        // Code 0 marks success. Any other code is returned unchanged in the failed result.
        return new NIConfigResultImpl(ess, code == 0, code);
    }

    // the jobs below run on the HMC

    public NIExportFileResult[] exportFile(NIESSID ess, String type, File file, boolean overwrite)
        throws NIUnsupportedException {
        // Like every method below, this throws at once and reads none of its arguments.
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIExportFileResult[] exportFile(NIESSID ess, String type, File file, boolean overwrite, int hmc,
        Object[] params) throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIImportFileResult importFile(NIESSID ess, String type, File file, boolean overwrite)
        throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIImportFileResult[] importFile(NIESSID ess, String type, File[] files, boolean overwrite, int hmc)
        throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIExportFileResult[] queryExportFileNames(NIESSID ess, String type) throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIExportFileResult[] queryExportFileNames(NIESSID ess, String type, int hmc, Object[] params)
        throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIOffloadFileResult offloadPEPackage(NIESSID ess, int areaType, int hmc) throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIOffloadFileStatusResult queryPEPackageStatus(NIESSID ess, int areaType, int hmc)
        throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIOffloadFileResult offloadDumpFiles(NIESSID ess, List<String> fileNames) throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIOffloadFileStatusResult queryStatesaveStatus(NIESSID ess) throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIOffloadFileStatusResult queryODDStatus(NIESSID ess) throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIOffloadFileResult listDumpFiles(NIESSID ess) throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIOffloadFileResult listDumpFiles(NIESSID ess, int dumpCount, int dumpType) throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }

    public NIExportFileResult[] exportConfigurationData(NIESSID ess, File file, boolean overwrite)
        throws NIUnsupportedException {
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }
}
