/*
 * Moves files between clients, the local HMC and the two storage LPARs, and also starts and
 * queries PE package and dump offloads and collects configuration data. A lazily built singleton
 * creates the offload directory and fills two static maps: one from file-set name to offload
 * entry, and one from file-set name to the roles allowed to use it. Exports stage a file in
 * FILE_OFFLOAD_DIR, gzip it under a timestamped name and register that name as a key with the
 * audit-log export server. The result then carries the key and the server port so the client can
 * fetch the file. Imports do not write any file; they only register a key and port for the client
 * to push to. Most methods cast the current thread to NICommandProcessor, so they must run on a
 * command-processing thread.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcApiAdapter;
import com.ibm.storage.ess.ni.agent.hmc.sdo.NISDOSRCGenerator;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.application.results.NIOffloadFileResult;
import com.ibm.storage.ess.ni.application.results.NIOffloadFileStatusResult;
import com.ibm.storage.ess.ni.application.results.performance.NIExportSamplesResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportServer;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogFileHandler;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIGroupCTB;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.performance.NIPerformanceExportFormatter;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIImportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIOffloadFileResultImpl;
import com.ibm.storage.ess.ni.results.NIOffloadFileStatusResultImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;
import com.ibm.storage.ess.ni.util.NIMtmsParser;
import com.ibm.storage.ess.ni.util.NIProcessUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * HMC-side implementation of NIFileManagementService. generatePSTData, applyPSTData,
 * generateConfigurationData and acceptDisclaimer always throw NIUnsupportedException here.
 */
public class NIFileManagementServiceAgent implements NIFileManagementService {
    /**
     * Staging directory for every zipped export. Each zip is written here under the same bare name
     * that is registered as a file-server key, and the PST and performance paths also read from
     * subdirectories of it.
     */
    public static final String FILE_OFFLOAD_DIR = "/extra/var/essni/offload/";
    /**
     * Root for client imports. Keys registered for PST, client-log and IPSec imports are paths
     * relative to this root, for example "pst/<token>/<name>".
     */
    public static final String FILE_IMPORT_DIR = "/extra/var/essni/import/";
    public static final String PST_DIR_NAME = "pst";
    /**
     * HMC-side directory where files fetched from an LPAR land. zipFile and the untar step read
     * HMC_LFT_DIRECTORY plus the name that was passed to getFileFromLPAR.
     */
    public static final String HMC_LFT_DIRECTORY = "/var/adm/mm/";
    /**
     * LPAR-side staging directory. cp and tar commands run on the LPAR write here before the file
     * is fetched to the HMC.
     */
    public static final String LPAR_LFT_DIRECTORY = "/var/adm/ras/mm/";
    /**
     * Report file whose name and last-modified time are returned as the last element of
     * exportConfigurationData.
     */
    public static final String ICS_File_Path = "/var/esshmc/log/ICSInstall.history";
	/**
	 * Type tags for exportConfigurationData results: POKABLE_TYPE marks the two per-LPAR entries
	 * and ICS_TYPE marks the report entry.
	 */
	public static final String POKABLE_TYPE = "pokable";
	public static final String ICS_TYPE = "ics";

	/**
	 * Log name passed to every runCommandOnLpar call.
	 */
	private static final String ESSNI_LFT_LOG = "essni.log";
    private static final String SDO_CERT_DIR = "/var/esshmc/log/";
    /**
     * Appended after the collated audit log when it is readable; if it is missing or unreadable
     * the export still goes ahead without it.
     */
    private static final String RAS_AUDIT_FILE = "/var/esshmc/log/ras-audit.log";
    /**
     * Written between the two audit sources so the appended ras-audit content can be told apart;
     * getBytes uses the platform default charset.
     */
    private static final byte[] RAS_AUDIT_FILE_SEPARATOR = "\n-----BEGIN SERVICE AUDIT LOG-----\n\n".getBytes();

    /**
     * Source for the IPSec_Connection_File_Export_Raw set; if this is not a regular file, that
     * export fails at once.
     */
    private static final String IPSEC_RAW_FILE = "/var/essni/logs/ipsec.out";
    
    public static final String fileSeparator = "/";
    public static final String SWAPP_FILE_IMPORT_DIR = "/tmp/";
    public static final String SWPID_FILE_IMPORT_DIR = "/extra/SWPID/";
    /**
     * Joins every prefix (timestamp, LPAR name, HMC name, facility id) to a file name, e.g. "L0"
     * and "a.log" give "L0_a.log".
     */
    private static final String appendSeparator = "_";
    /**
     * PST source archives are regular files named pst_*.jar in the client's per-token PST
     * directory.
     */
    private static final String PST_SRC_TAR_SUFFIX = ".jar";
    private static final String PST_SRC_TAR_PREFIX = "pst_";

    //We don't know how many or what the names of these files might be, so let's rely on the generic naming convention for now
    public static final String PST_TARGET_APPLY_DATA_RESULT_FILE_NAME = "RESULT_TARGET_APPLY_DATA";
    /**
     * LPAR directory holding heat.data; tar runs there with -C so the archive stores only the bare
     * file name.
     */
    private static final String HEAT_DATA_DIR = "/var/adm/ras/appfw/data/sublun/";
    private static final String HEAT_DATA_FILE_NAME = "heat.data";
    private static final String HEAT_DATA_TEMP_TAR_SUFFIX = ".tar";
    /**
     * Every heat-data offload untars to the same FILE_OFFLOAD_DIR/heat.data path and then renames
     * it, so this lock stops parallel requests from overwriting or renaming each other's file.
     */
    private static final Object offloadHeatDataLock = new Object();

   /**
    * Static, but filled by the instance constructor; only the four-argument exportFile reads it,
    * and a missing key makes that call return a not-found code.
    */
   private static Map OFFLOAD_ENTRY_MAP = new HashMap();
   /**
    * Maps a file-set name to an array of roles. authorizeByDescriptor allows any caller for a set
    * that has no entry here, such as the PST, performance and import sets.
    */
   private static Map AUTHORIZE_MAP = new HashMap();

   /**
    * Scripts run through NIProcessUtil; every one gets the storage-facility MTMS string as its
    * first argument except the query scripts.
    */
   private static String OFFLOAD_PEPKG_SCRIPT = "/opt/esshmc/bin/GenOffloadPEPackage.sh";
   private static String QUERY_PEPKG_SCRIPT = "/opt/esshmc/bin/QueryPEPackage.sh";
   private static String LIST_DUMP_SCRIPT = "/opt/esshmc/bin/ListStatesaveOdd.sh";
   private static String OFFLOAD_DUMP_SCRIPT = "/opt/esshmc/bin/OffloadStatesaveOdd.sh";
   private static String QUERY_DUMP_SCRIPT = "/opt/esshmc/bin/QueryStatesaveOdd.sh";
   private static String PARAM_SFIMTMS = "-s";
   private static String PARAM_DUMP_FILE = "-f";
   /**
    * One-element argument arrays that make QueryStatesaveOdd.sh report either the statesave status
    * or the ODD status.
    */
   private static String[] PARAM_DUMP_FILE_STATESAVE = {"cpss"};
   private static String[] PARAM_DUMP_FILE_ODD = {"odd"};
   /**
    * Returned by executeOffloadScript, which only checks whether the process started, never its
    * exit status.
    */
   private static int SCRIPT_SUCCESS = 0;
   private static int SCRIPT_FAILED = -1;
   private static String PE_PACKAGE_FILE_NAME = "PE Package";
   private static String PE_PACKAGE_BY_AREA_FILE_NAME = "PE Package By Area";
   /**
    * Substring that marks a dump file name as ODD; getDumpType and the dumpType filter in
    * listDumpFiles both test for it.
    */
   private static String KEYWORD_ODD = "ODDdump";

   /**
    * Each entry lists its HMC, LPAR0 and LPAR1 names in that order, and a null slot means
    * exportFile skips that source. The names act as markers for NIOffloadEntry's predicates.
    * HotSpot_Summary_Report has no HMC slot and the same marker for both LPARs, so exportFile runs
    * offloadHeatData once per LPAR.
    */
   private void buildOffloadEntryMap() throws IllegalArgumentException, IllegalAccessException
   {

       // entries are: HMC files, LPAR0 files, LPAR1 files
        OFFLOAD_ENTRY_MAP.put("HotSpot_Summary_Report", new NIOffloadEntry(null,
                                                                     new String[]
                                                                     { "HotSpot_Summary_Report" },
                                                                     new String[]
                                                                     { "HotSpot_Summary_Report" }));
        // HMC-only entries: both LPAR slots are null, so exportFile only takes its HMC branch for
        // these sets.
        OFFLOAD_ENTRY_MAP.put("auditLogs", new NIOffloadEntry(new String[]
                                                               { "auditLogs" },
                                                        null,
                                                        null));
        OFFLOAD_ENTRY_MAP.put("SDO_Certificate", new NIOffloadEntry(new String[]
                                                               { "SDO_Certificate" },
                                                        null,
                                                         null));
        // Picked out by isPSTSourceTar and routed to offloadPSTSourceTar, which scans the client's
        // PST directory instead of using this name as a path.
        OFFLOAD_ENTRY_MAP.put("PST_Source_Tar_Export_HMC_To_Client", new NIOffloadEntry(new String[]
                                                               { "PST_Source_Tar_Export_HMC_To_Client" },
                                                        null,
                                                         null));
        // Picked out by isPSTApplyResult and routed to offloadPSTApplyResult.
        OFFLOAD_ENTRY_MAP.put("PST_Apply_Result_Export_HMC_To_Client", new NIOffloadEntry(new String[]
                                                               { "PST_Apply_Result_Export_HMC_To_Client" },
                                                        null,
                                                         null));
        // Both performance sets are matched by isPerformanceData. offloadPerformanceData then
        // compares the set name to decide whether to run the GUI formatter.
        OFFLOAD_ENTRY_MAP.put("Performance_Data_Export_HMC_To_Client", new NIOffloadEntry(new String[]
                                                               { "Performance_Data_Export_HMC_To_Client" },
                                                        null,
                                                         null));

        OFFLOAD_ENTRY_MAP.put("Performance_GUI_Formatted_Data_Export_HMC_To_Client", new NIOffloadEntry(new String[]
                                                               { "Performance_GUI_Formatted_Data_Export_HMC_To_Client" },
                                                        null,
                                                         null));

   }

   /**
    * authorizeByDescriptor accepts a caller who matches any one role in a set's array. A caller
    * who holds none of them is rejected before any file work starts.
    */
   private void buildAuthorizeMap()
   {
       final String hmcAdmin       = "Administrator";
       final String hmcSecAdmin    = "SecurityAdministrator";
       final String hmcAuditor     = "Auditor";

       // hmc roles that are allowed to export hot spot summary reports
       final String[] hotspotSummaryReportRoles = new String[]
         {"Administrator",
          "OperatorPhysicalConf",
          "OperatorLogicalConf",
          "OperatorServiceFunctions",
          "Monitor"};


       // Hot-spot reports are open to monitor and operator roles as well as administrators.
       AUTHORIZE_MAP.put("HotSpot_Summary_Report", hotspotSummaryReportRoles);
       // Audit logs also admit SecurityAdministrator and Auditor. offloadAuditLog adds a second
       // check for when the auditor group is not supported.
       AUTHORIZE_MAP.put("auditLogs", new String[] {hmcAdmin, hmcSecAdmin, hmcAuditor});

       // SDO and all IPSec sets are limited to the Administrator role, for import as well as
       // export.
       AUTHORIZE_MAP.put("SDO_Certificate",                 new String[] {hmcAdmin});
       AUTHORIZE_MAP.put("IPSec_Certificate_File_Import",   new String[] {hmcAdmin});
       AUTHORIZE_MAP.put("IPSec_Connection_File_Export",    new String[] {hmcAdmin});
       AUTHORIZE_MAP.put("IPSec_Connection_File_Export_All",new String[] {hmcAdmin});
       AUTHORIZE_MAP.put("IPSec_Connection_File_Export_Raw",    new String[] {hmcAdmin});
       AUTHORIZE_MAP.put("IPSec_Connection_File_Export_Stat",   new String[] {hmcAdmin});
       AUTHORIZE_MAP.put("IPSec_Connection_File_Import",        new String[] {hmcAdmin});
   }

    /**
     * Single shared instance, created by getInstance.
     */
    private static NIFileManagementServiceAgent fServiceAgent = null;
    private final static Logger logger =
        NILoggerFactory.getLogger(NIFileManagementServiceAgent.class);

    /**
     * Accepted status ranges: PE package status must be between -3 and 0, and statesave or ODD
     * status between -2 and 0. Anything outside its range is replaced by a failure carrying status
     * 999.
     */
    private static final int STATUS_CODE_MAX = 0;
    private static final int STATUS_CODE_MIN_PE = -3;
    private static final int STATUS_CODE_MIN_SS = -2;

    /**
     * Indexed by areaType and kept the same length as AREA_TYPE_DESCRIPTION. Slot 0 is null
     * because the general package is started with only the MTMS argument; e.g. areaType 3 passes
     * "easyTierLogs" and reports the matching description.
     */
    public static final String[] AREA_TYPES = {null, "essni", "easyTierTraces", "easyTierLogs", "panics", "longIO"};
    public static final String[] AREA_TYPE_DESCRIPTION = {"General PE Package",
        "PE Package By Area - ESSNI/DSGUI/CIM/API",
        "PE Package By Area - Easy Tier Debug Traces",
        "PE Package By Area - Easy Tier Automode Performance Log",
        "PE Package By Area - Panics",
        "PE Package By Area - Long I/O Traces"};

    /**
     * Set last in the constructor, so it stays null if any earlier constructor step threw.
     */
    private NIDomainServiceAgent dsAgent;

    /**
     * Serializes replacing the per-facility SDO touch file and offloading the certificate, so two
     * requests cannot delete each other's fresh marker.
     */
    private Object sdoOffloadLock = new Object();

    /**
     * Synchronized so concurrent first callers share one instance and the constructor's setup runs
     * only once.
     */
    public static synchronized NIFileManagementServiceAgent getInstance() {
        if (fServiceAgent == null) {
            fServiceAgent = new NIFileManagementServiceAgent();
        }

        return fServiceAgent;
    }

    /**
     * The steps run in a fixed order: the offload directory, the two maps, then the domain agent.
     * One catch logs any exception and swallows it, so a failure leaves the later steps undone.
     * The instance is still returned, with empty maps or a null dsAgent.
     */
    private NIFileManagementServiceAgent() {
        try {
            mkdir(FILE_OFFLOAD_DIR);
            buildOffloadEntryMap();
            buildAuthorizeMap();
            dsAgent = NIDomainServiceAgent.getInstance();
        } catch (Exception e) {
            logger.throwable(e);
        }
    }

    /**
     * Runs a shell cp on the LPAR that copies fromPath into the LPAR staging directory under
     * toName. It returns the command's exit code, and callers treat only 0 as success.
     */
    private int copyRemoteFile(String lparLocationCode, String fromPath, String toName)
        throws Exception {
        String mvCommand = "cp -f " + fromPath + " " + LPAR_LFT_DIRECTORY +
                           fileSeparator + toName;
        return NIMcApiAdapter.runCommandOnLpar(lparLocationCode,
                                               mvCommand,
                                               ESSNI_LFT_LOG);
    }

    private NIConfigQueryResult getStorageFacilities() throws NIUnavailableServerException,
                                                     NIUnsupportedException,
                                                     NIUnauthorizedServerException,
                                                     NIServerException {        
        // Storage facilities come from the domain service agent; every facility-name prefix and
        // the MTMS model lookup depend on this query.
        return dsAgent.getStorageFacilities();
    }

    private NIConfigQueryResult getStorageServers() throws NIUnavailableServerException,
                                                   NIUnsupportedException,
                                                   NIUnauthorizedServerException,
                                                   NIServerException {
        // LPAR location codes and names come from the physical configuration agent's server list.
        return NIHMCPhysicalConfigurationServiceAgent.getInstance().getStorageServers();

    }

    /**
     * Builds the ID expected for the given facility and index (0 or 1), then scans the list for an
     * equal ID. It returns null when the list is null or no server matches.
     */
    private NIStorageServer getServer(List servers, NIESSID ess, int index) {
        NIStorageServerID sID = new NIStorageServerID(ess, index);
        if (servers != null) {
            for (Iterator i = servers.iterator(); i.hasNext(); ) {
                NIStorageServer server = (NIStorageServer)i.next();
                if (server.getID().equals(sID)) {
                    return server;
                }
            }
        }
        return null;
    }

    /**
     * Gzips one file into targetFile. Both streams are closed in finally and close errors are
     * ignored. Deleting the source also sits in finally, so when the flag is true it runs whether
     * or not compression succeeded.
     */
    private void zipFile(String sourceFile, String targetFile,
                        boolean deleteSourceFile) throws IOException {
        File srcFile = null;
        File destFile = null;
        FileInputStream fis = null;
        GZIPOutputStream zipfos = null;

        try {
            srcFile = new File(sourceFile);
            destFile = new File(targetFile);

            fis = new FileInputStream(srcFile);
            zipfos = new GZIPOutputStream(new FileOutputStream(destFile));
            // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = fis.read(buffer)) > 0) {
                zipfos.write(buffer, 0, bytesRead);
            }
            // flush alone does not finish the gzip stream; the close in finally writes the
            // trailer, so the zip is only complete after the finally block.
            zipfos.flush();

        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioe) {
                //nothing to-do.
            }

            try {
                if (zipfos != null) {
                    zipfos.close();
                }
            } catch (IOException ioe) {
                //nothing to-do.
            }

            if (deleteSourceFile) {
                srcFile.delete();
            }
        }
    }

    /**
     * Returns the last path element, e.g. "/var/x/a.log" gives "a.log". The directory part of
     * client-supplied or LPAR paths is dropped this way.
     */
    private String getFileName(String pathName) {
        File f = new File(pathName);
        return f.getName();
    }

    /**
     * Prefixes the current epoch milliseconds, e.g. "a.log" at 1234567890123 ms becomes
     * "1234567890123_a.log". The prefix keeps repeated exports of the same file from colliding in
     * the offload directory.
     */
    private String appendTimeStamp(String fileName) {
        String timeStamp =
            new Long(Calendar.getInstance().getTimeInMillis()).toString();
        return (timeStamp + appendSeparator + fileName);
    }

    /**
     * LPAR name goes in front, e.g. lparName "L1" and "heat.data" give "L1_heat.data".
     */
    private String appendLparName(String fileName, String lparName) {
        return (lparName + appendSeparator + fileName);
    }
    /**
     * Adds the server name only when it starts with "HMC": "x" on HMC1 gives "HMC1_x", and null or
     * empty gives just "HMC1". On any other server the name comes back unchanged.
     */
    private String appendHMCName(String fileName)
    {
        if (NIMessageRouterMetaData.getEssServerName().startsWith("HMC"))
        {
            if (fileName != null && fileName.length() > 0)
                return NIMessageRouterMetaData.getEssServerName() + appendSeparator + fileName;
            else
                return NIMessageRouterMetaData.getEssServerName();
        }

        return fileName;
    }

    // prefix the file name with the storage facility id
    private String appendSfMtms(String fileName, NIStorageFacility sf)
    {
        NIStorageFacilityID sfID = (NIStorageFacilityID)sf.getID();
        // Dots in the facility ID string become dashes before it is used as a prefix, e.g. ID text
        // "A.B" and "f.log" give "A-B_f.log".
        String fsfid = sfID.toString().replaceAll("\\.", "-");
        return fsfid + appendSeparator + fileName;
    }

    private int getHMC() {
        // Numbers HMCs 0 and 1 for results. The hmc-target checks elsewhere use 1 and 2 instead,
        // so the two numberings must not be mixed.
        return NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 0 : 1;
    }

    private boolean isPrimaryHMC()
    {
    	// A regular file at this path marks the local HMC as primary; only the primary offloads
    	// SDO certificates.
    	return new File("/opt/esshmc/data/hmcprimary").isFile();
    }

    /**
     * Registers the key with the singleton export server and returns that server's port for the
     * client. The deleteAfterSent flag is passed through unchanged.
     */
    public static int addKeyToFileServer(String key, Boolean deleteAfterSent)
    {
    	NIAuditLogExportServer al =  NIAuditLogExportServer.getInstance();
    	al.addKey(key, deleteAfterSent);
    	return al.getPort();
    }
	
    /**
     * For each LPAR path there are two modes. With isOnHMC it only reports the prefixed name.
     * Otherwise it copies the file into the LPAR staging directory, fetches it to the HMC, gzips
     * it into the offload directory while deleting the HMC copy, and registers the zip name.
     * Results keep the order of files. A failed server query or a missing server replaces the
     * whole answer with one failure.
     */
    private NIExportFileResult[] offloadLparFile(NIESSID ess,
                                                 String[] files,
                                                 int server,
                                                 File toFile,
                                                 boolean isOnHMC)
        throws NIUnavailableServerException,
        NIUnsupportedException,
        NIUnauthorizedServerException,
        NIServerException {

        NIExportFileResult[] results = new NIExportFileResult[files.length];
        //There is an assumption here that all the files come from the same server
        NIConfigQueryResult servers = getStorageServers();
        // A failed server query yields one failure result carrying the query's own code, not one
        // per file.
        if (servers.isSuccessful() == false) {
            return new NIExportFileResult[] {
                new NIExportFileResultImpl(false,
                                           servers.getCode())};
        }
        List resourceList = servers.getResourceList();
        for (int i=0;i<files.length;i++) {
            try {
                // The lookup does not depend on i, so a null server is found on the first pass and
                // returns before any file is handled.
                NIStorageServer niServer = getServer(resourceList,
                                                     ess,
                                                     server);
                if (niServer == null) {
                    return new NIExportFileResult[] {
                        new NIExportFileResultImpl(false,
                                                   -1099694070)};
                }
                String lparLocationcode = niServer.getLocationCode();
                String lparName = niServer.getLparName();
                String fileName = getFileName(files[i]);
                // Query mode reports only the display name, with no unique name, port 0 and no
                // file server key.
                if (isOnHMC) {
                    results[i] = new NIExportFileResultImpl(true,
                                                            0,
                                                            null,
                                                            appendLparName(fileName,lparName),
                                                            getHMC(),
                                                            0,
                                                            null,
                                                            null);
                } else {
                	// Two separately timestamped names. One is the LPAR-side copy, e.g.
                	// "T1_a.log". The other is the HMC-side name with the LPAR prefix, e.g.
                	// "T2_L0_a.log". The two timestamps come from separate clock reads and can
                	// differ.
                	String timeStampedFileName = appendTimeStamp(fileName);
                    String destLFTFileName = appendTimeStamp(appendLparName(fileName,lparName));
                    // first copy the LPAR remote file to its local LFT
                    if (copyRemoteFile(lparLocationcode,files[i],timeStampedFileName) == 0) {
                        NIMcApiAdapter.getFileFromLPAR(lparLocationcode,
                                                       timeStampedFileName,
                                                       destLFTFileName);
                        // Reads the fetched copy from the HMC staging directory and writes the zip
                        // under the same name in FILE_OFFLOAD_DIR, deleting the staging copy.
                        zipFile(HMC_LFT_DIRECTORY + destLFTFileName,
                                FILE_OFFLOAD_DIR + destLFTFileName, true);
                        // The key is the bare zip name, and the server is told to delete the file
                        // after sending.
                        int port = addKeyToFileServer(destLFTFileName, true);
                        // The unique name is the key; the relative name is what the client sees,
                        // without the timestamp.
                        results[i] = new NIExportFileResultImpl(true,
                                                                0,
                                                                destLFTFileName,
                                                                appendLparName(fileName,lparName),
                                                                getHMC(),
                                                                port,
                                                                server == 0 ? "Lpar0" : "Lpar1",
                                							    toFile);
                    } else {
                        results[i] = new NIExportFileResultImpl(false,
                                                                -1099688445);
                    }
                }
            } catch (Exception e) {
                logger.throwable(e);
                results[i] = new NIExportFileResultImpl(false,
                                                        -1099694070);
            }
        }
        return results;
    }
    
    /**
     * Tars the listed files from fileDir on the LPAR into one archive named after the first file,
     * then fetches it to the HMC under a timestamped, LPAR-prefixed name. On success both the
     * unique and relative names hold that HMC-side name, the source node is the LPAR name and the
     * port is 0. The caller must still register any file it wants to serve.
     */
    private NIExportFileResult fetchPackagedLparFiles(NIESSID ess, 
                                                      String fileDir, 
                                                      String[] fileList, 
                                                      int server) 
    {
       // An empty list fails with code 2 before any server query or LPAR command.
       if (fileList.length == 0) {
           return new NIExportFileResultImpl(false, 2);
       }

       try
       {
    	   
		   //There is an assumption here that all the files come from the same server
		   NIConfigQueryResult servers = getStorageServers();
		   if (servers.isSuccessful() == false) {
		   	   return new NIExportFileResultImpl(false, servers.getCode());
		   }
		   
		   List resourceList = servers.getResourceList();
		   NIStorageServer niServer = getServer(resourceList, ess, server);
		   
		   if (niServer == null) 
		   {
		       return new NIExportFileResultImpl(false, -1099694070);
		   }
		   
		   String lparLocationcode = niServer.getLocationCode();
		   String lparName = niServer.getLparName();
		   String targetArchive = null;
		   String fileName = getFileName(fileList[0]);
		   String fileNameList = "";
		   
		   // Builds a list with a leading space, e.g. {"a","b"} gives " a b", so the names follow
		   // fileDir in the tar command line.
		   for (int i=0; i<fileList.length; i++)
		   {
			   fileNameList = fileNameList + " " + fileList[i];
		   }
		   
		   // hmcArchivePath is the archive name used inside the LPAR staging directory, and
		   // lparArchivePath is the fetched copy's name on the HMC. For {"heat.data"} on LPAR "L1"
		   // this gives "heat.data.tar" on the LPAR and "T_L1_heat.data.tar" on the HMC.
		   String hmcArchivePath = fileName + HEAT_DATA_TEMP_TAR_SUFFIX;
		   String lparArchivePath = appendTimeStamp(appendLparName(fileName, lparName)) + HEAT_DATA_TEMP_TAR_SUFFIX;
		   // -C makes tar store paths relative to fileDir, so untarring the archive later gives
		   // bare file names such as heat.data.
		   String cmd = "tar -cvf " + LPAR_LFT_DIRECTORY + hmcArchivePath + " -C " + fileDir + fileNameList;
		
		   //Run "tar" on the LPAR
		   int rc = NIMcApiAdapter.runCommandOnLpar(lparLocationcode, cmd, ESSNI_LFT_LOG);
		
		   // Exit code 0 fetches the archive; 203 maps to its own failure code; any other code is
		   // logged with the command and gets a generic failure.
		   if (rc == 0) {
			   //Fetch the tar from the LPAR to HMC directory 
			   NIMcApiAdapter.getFileFromLPAR(lparLocationcode, hmcArchivePath, lparArchivePath);
		       targetArchive = lparArchivePath;
               // Port 0 and a null target file: nothing is registered yet, and offloadHeatData
               // untars and registers its own file from this archive.
               return new NIExportFileResultImpl(true, 0, 
                                                 targetArchive, 
                                                 targetArchive, 
                                                 0, 0, lparName, null);
		   }
		   else if (rc == 203)
		   {
			   return new NIExportFileResultImpl(false, -1099694074);
		   }
		   else
		   {
		       logger.error("Code " + rc + " is returned for " + cmd);
               return new NIExportFileResultImpl(false, -1099688445);
		   }
           
       } 
       catch (Exception ex) 
       {
           logger.throwable(ex);
           return new NIExportFileResultImpl(false, -1099694070);
       }
   }
    
    private NIExportFileResult[] offloadHMCFile(String[] fileList, 
                                                File toFile, 
                                                String fileName) throws NIServerException 
    {
    	// Default overload: keeps the source file after zipping.
    	return offloadHMCFile(fileList, toFile, fileName, false);
    }
    
    /**
     * For each local path, zips it into FILE_OFFLOAD_DIR under a timestamp-prefixed name and
     * registers that name with the file server. A missing source fails only that entry. Any other
     * IOException aborts the whole call with NIServerException. The FileNotFoundException catch
     * must stay first because it is a subclass of IOException.
     */
    private NIExportFileResult[] offloadHMCFile(String[] fileList, File toFile, String fileSet, boolean deleteSource) throws NIServerException {
        NIExportFileResult[] results = new NIExportFileResult[fileList.length];
        for (int i=0;i<fileList.length;i++) {

            String fileName = getFileName(fileList[i]);
            String timeStampedFileName = appendTimeStamp(fileName);
            try {
                zipFile(fileList[i], FILE_OFFLOAD_DIR + timeStampedFileName, deleteSource);
                // The key is the timestamped zip name, so two exports of the same file in the same
                // HMC do not collide.
                int port = addKeyToFileServer(timeStampedFileName, true);

                results[i] = new NIExportFileResultImpl(true,
                                                        0,
                                                        timeStampedFileName,
                                                        fileName,
                                                        getHMC(),
                                                        port,
                                                        getHMC() == 0 ? "HMC1" : "HMC2",
                                                        toFile);
            } catch (FileNotFoundException fnfe) {
                logger.throwable(fnfe);
                results[i] = new NIExportFileResultImpl(false, -1099688445);
            } catch (IOException ioException) {
                logger.throwable(ioException);
                // Treat this exception as a fatal NI internal error.
                throw new NIServerException(2,
                                            "failed to zip files");

            }
        }
        return results;
    }
	
    //Offload an HMC's file to the file-server so it can be sent to the client

    private NIExportFileResult[] offloadSDOCertificate(File toFile, boolean isOnHMC) throws NIServerException {
        // only the primary Hmc sends the sdo certificate file to the client.
        if (!isPrimaryHMC())
        {
            // A secondary HMC answers with a single failure result and offloads nothing, in both
            // query and export mode.
            logger.debug_detailed("Local hmc is not primary");
            return new NIExportFileResult[]{
                            new NIExportFileResultImpl(false, -1099688440)};
        }

        // There is one result per storage facility; a failed facility query gives one failure with
        // the query's code.
        NIConfigQueryResult rst = getStorageFacilities();
        if (rst.isSuccessful() == false) {
            return new NIExportFileResult[] {
                new NIExportFileResultImpl(false,
                                           rst.getCode())};
        }

        //Note. toFile is not used by this method for isOnHMC = true.
        NIExportFileResult[] results = new NIExportFileResult[rst.getResourceList().size()];
        for (int i=0; i<results.length; i++)
        {
        	NIStorageFacility sf = ((NIStorageFacility)rst.getResourceList().get(i));
        	NIStorageFacilityID sfid = (NIStorageFacilityID)sf.getID();
        	// The RAS string built from the facility ID and model names the certificate file and
        	// the SRC. Any '*' in it is replaced by '-' for file names, e.g. "A*B" gives "A-B".
        	NIMtmsParser tmps = new NIMtmsParser(sfid.toString(), sf.getModel());
        	String rasString = tmps.getRASString();

        	// use a dash instead of '*' in the file name.
        	String sn = rasString.replace('*', '-');

            // findLatest picks the name that is greatest in string order among files starting with
            // "SDOCertificate_<sn>"; no match fails this facility only.
            File file = findLatest(SDO_CERT_DIR, "SDOCertificate_" + sn);
            if (file == null) {
                logger.debug_general("No SDO certificate file found for storage facility : " + sn);
                results[i] = new NIExportFileResultImpl(false, -1099688445);
            }
            else if (isOnHMC)
            {
                // Query mode reports the certificate's file name; it does not touch files or log
                // an SRC.
                results[i] = new NIExportFileResultImpl(true,
                                                        0,
                                                        null,
                                                        file.getName(),
                                                        getHMC(),
                                                        0,
                                                        getHMC() == 0 ? "HMC1" : "HMC2",
                                                        null);
            }
            else
            {
            	synchronized (sdoOffloadLock)
            	{
	            	// Touch files are named "SDO_OFFLOADED_<sn>_" plus a yyyy-MM-dd_HH-mm-ss
	            	// stamp. Every earlier one with this prefix is deleted first, so after this
	            	// block only the newest marker for the facility remains.
	            	final String touchName = "SDO_OFFLOADED_" + sn;

	            	// replace any previous touch file of this storage facility.
		    		File[] touches = new File(SDO_CERT_DIR).listFiles(new FileFilter()
		    		{
			    			public boolean accept(File f) {return f.isFile() && f.getName().startsWith(touchName);}
		    		});

		    		if (touches != null)
		    		{
		    			for (int k=0; k<touches.length; k++)
		    				touches[k].delete();
		    		}

		    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	                File touch = new File(SDO_CERT_DIR + touchName + "_" + sdf.format(new Date()));

		            try
		            {
			    		// Creating the marker comes before the offload. If it throws, the
			    		// certificate is not offloaded and this facility gets a failure.
			    		touch.createNewFile();
			    		logger.debug_general("Touch file created at " + touch.getAbsolutePath());
			
	                    // The certificate file is kept (deleteSource false); only its zipped copy
	                    // in the offload directory is served.
	                    results[i] = offloadHMCFile(new String[] {file.getAbsolutePath()}, toFile, "SDO_Certificate")[0];
	                    
	                    // An SRC is logged only for a successful offload, once per facility.
	                    if (results[i].isSuccessful())
	                    {
	                        // log an SRC for the offload
	                        NISDOSRCGenerator resource = new NISDOSRCGenerator(-1100939168, rasString);
	                        resource.logSRC();
	                    }
		            }
		            catch (IOException ioe)
		            {
		            	logger.throwable(ioe);
	                    results[i] = new NIExportFileResultImpl(false, -1099688439);
		            }
            	}
            }
        }
        return results;
    }

    /**
     * Collates the audit handler's log and, if readable, ras-audit.log into one file in the
     * offload directory, then zips and registers it without deleting the collated file. In query
     * mode it only reports the name.
     */
    private NIExportFileResult[] offloadAuditLog(File toFile, boolean isOnHMC)
        throws NIServerException {

        // authorize
        NIAuthorizationInfo roles = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();

        // When the auditor group is not supported, only Administrator or SecurityAdministrator may
        // continue, even though AUTHORIZE_MAP also lists Auditor for this set.
        if (!NISecurityUtil.isAuditorSupported() &&
            !roles.authorizedAs("Administrator") &&
            !roles.authorizedAs("SecurityAdministrator"))
        {
            throw new NIUnauthorizedServerException(2,
                "Auditor group is not supported, and client is not authorized as admin/secadmin");
        }

        //There is an assumption here that all the files come from the same server
        NIConfigQueryResult servers = getStorageFacilities();

        if (servers.isSuccessful() == false) {
            return new NIExportFileResult[] {
                new NIExportFileResultImpl(false,
                                           servers.getCode())};
        }

        // On HMC1 the name becomes "auditlog_HMC1.log". The first storage facility's ID is then
        // put in front, if any facility exists.
        String auditLogFile = "auditlog_" + appendHMCName("") + ".log";

        if (!servers.getResourceList().isEmpty())
            auditLogFile = appendSfMtms(auditLogFile, (NIStorageFacility)servers.getResourceList().get(0));

        if (isOnHMC) {
            return new NIExportFileResult[] {
                new NIExportFileResultImpl(true,
                                           0,
                                           null,
                                           auditLogFile,
                                           getHMC(),
                                           0,
                                           getHMC() == 0 ? "HMC1" : "HMC2",
                                           null)};
        } else {
          // The collated file keeps a fixed name, and FileOutputStream truncates it, so each
          // export overwrites the previous copy before zipping.
          File exportedFile = new File(FILE_OFFLOAD_DIR, auditLogFile);
          try {
            // fetch the SC and HMC audit logs and collate together
            if(!exportedFile.exists()) {
               exportedFile.createNewFile();
            }
            FileOutputStream fp = new FileOutputStream(exportedFile);
            NIAuditLogFileHandler.getInstance().copyTo(fp);
            // append hmc ras-audit.log to it
            File rasAuditFile = new File(RAS_AUDIT_FILE);
            // The separator is written only when the extra log will follow it.
            if (rasAuditFile.canRead()) {
                fp.write(RAS_AUDIT_FILE_SEPARATOR, 0, RAS_AUDIT_FILE_SEPARATOR.length);
                FileInputStream input = new FileInputStream(rasAuditFile);
                copyStream(input, fp);
                input.close();
            }
            fp.close();
          } catch (IOException ioException) {
            logger.throwable(ioException);
            return new NIExportFileResult[] {
                    new NIExportFileResultImpl(false,
                    		                   -1099688445)};
          }
          // The collated file stays in place (deleteSource false); only the timestamped zip is
          // served and deleted after sending.
          return offloadHMCFile(new String[] {exportedFile.getAbsolutePath()}, toFile, "auditLogs");
        }
    }

    /**
     * Gathers IPSec .conn files in two modes. The Export_All set takes every regular *.conn file
     * in hmc_conns. The Export set takes the names passed in serverIDs, which here are connection
     * names. Each file is copied into the offload directory under a prefixed name and zipped with
     * the copy deleted. Query mode returns only the names.
     */
    private NIExportFileResult[] offloadIpsecConnFiles(File toFile, String fileSet, Object[] serverIDs, boolean isOnHMC) throws NIServerException
    {
        // locate the connection files
        List connFiles = new ArrayList();

        String hmcConnDir = "/etc/ipsec.d/hmc_conns/";
        boolean exportAll = fileSet.equals("IPSec_Connection_File_Export_All");

        if (exportAll)
        {
            // all conn files
            File[] files = new File("/etc/ipsec.d/hmc_conns").listFiles();
            if (files != null)
            {
                for (int k=0; k<files.length; k++)
                {
                    File f = files[k];
                    // Only regular files ending in ".conn" are taken; subdirectories and other
                    // files are ignored.
                    if (f.isFile() && f.getName().endsWith(".conn"))
                    {
                        connFiles.add(f);
                    }
                }
            }
        }
        else if (fileSet.equals("IPSec_Connection_File_Export"))
        {
            // specified conn file. serverIDs is actually the conn names.
            for (int k=0; serverIDs != null && k < serverIDs.length; k++)
            {
                // Null names are skipped, not counted as failures.
                if (serverIDs[k] == null)
                    continue;

                String connName = serverIDs[k].toString();
                File f = new File(hmcConnDir + connName + ".conn");
                // Names holding '/' or the platform separator are refused, so each name stays
                // inside hmc_conns. Any refused or absent name fails the whole request with one
                // result, even if earlier names matched.
                if (connName.indexOf('/') == -1 &&
                    connName.indexOf(File.separatorChar) == -1 &&
                    f.isFile())
                {
                    connFiles.add(f);
                }
                else
                {
                    logger.debug_detailed("Connection file for " + serverIDs[k] + " is not found");
                    return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688445)};
                }
            }
        }

        // Also reached for any file set other than the two handled, since neither branch adds
        // files then.
        if (connFiles.isEmpty())
        {
            logger.debug_general("Not any connection file is found.");
            return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688445)};
        }

        NIExportFileResult[] results = new NIExportFileResult[connFiles.size()];

        // The facility query comes after the file scan, so a missing connection file is reported
        // before the facility service is contacted.
        NIConfigQueryResult servers = getStorageFacilities();
        if (servers.isSuccessful() == false) {
            return new NIExportFileResult[] {
                new NIExportFileResultImpl(false,
                                           servers.getCode())};
        }

        // offload them
        for (int k=0; k<connFiles.size(); k++)
        {
            // Example: "a.conn" on HMC1 with facility "A-B" becomes "A-B_conn_HMC1_a.conn".
            String connFileName = "conn_" + appendHMCName(((File)connFiles.get(k)).getName());

            if (!servers.getResourceList().isEmpty())
                connFileName = appendSfMtms(connFileName, (NIStorageFacility)servers.getResourceList().get(0));

            if (isOnHMC)
            {
                results[k] = new NIExportFileResultImpl(true,
                                                        0,
                                                        null,
                                                        connFileName,
                                                        getHMC(),
                                                        0,
                                                        getHMC() == 0 ? "HMC1" : "HMC2",
                                                        null);
            }
            else
            {
                try
                {
                    // copy this connection file
                    File tf = new File(FILE_OFFLOAD_DIR, connFileName);
                    // The copy gets the final prefixed name, and the deleteSource true below
                    // removes it once zipped; the original in hmc_conns stays.
                    NISecurityUtil.CopyFile((File)connFiles.get(k), tf);
                    // zipping the file
                    results[k] = offloadHMCFile(new String[]{tf.getAbsolutePath()}, toFile, fileSet, true)[0];
                }
                catch (IOException ioe)
                {
                    logger.error("exception was caught while copying the file");
                    logger.throwable(ioe);
                    results[k] = new NIExportFileResultImpl(false,  2);
                }
            }
        }
        return results;
    }

    /**
     * Runs "ipsec statusall", saves its output to a prefixed file in the offload directory and
     * offloads it if the command exits 0. A stopped IPSec daemon fails at once with its own code.
     * In every path the finally block closes the process streams and deletes the text file.
     */
    private NIExportFileResult[] offloadIpsecStatusAll(File toFile, String fileSet, boolean isOnHMC) throws NIServerException
    {
        if (!NIIPSecServiceAgent.isIPSecDaemonRunning())
            return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688370)};

        Process p = null;
        BufferedReader reader = null;
        File f = null;
        FileWriter writer = null;

        try
        {
            // run ipsec status and save the output to a file
            p = Runtime.getRuntime().exec("ipsec statusall");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String fileName = "conn_" + appendHMCName("stat.txt");

            NIConfigQueryResult servers = getStorageFacilities();
            if (servers.isSuccessful() == false) {
                return new NIExportFileResult[] {
                    new NIExportFileResultImpl(false,
                                               servers.getCode())};
            }

            if (!servers.getResourceList().isEmpty())
                fileName = appendSfMtms(fileName, (NIStorageFacility)servers.getResourceList().get(0));

            if (isOnHMC)
                return new NIExportFileResult[]{new NIExportFileResultImpl(true, 0, null, fileName, getHMC(), 0, getHMC() == 0 ? "HMC1" : "HMC2", null)};

            f = new File(FILE_OFFLOAD_DIR, fileName);

            // FileWriter with append false truncates any earlier output of the same name.
            if (!f.exists())
                f.createNewFile();

            writer = new FileWriter(f, false);
            String buffer = null;

            // Each line is rewritten with the platform line separator; stdout is read to the end
            // before waitFor.
            while ((buffer = reader.readLine()) != null)
            {
                writer.write(buffer);
                writer.write(System.getProperty ("line.separator"));
            }

            writer.flush();

            // check the result
            int rc = p.waitFor();

            // Exit code 0 zips the file with the source kept, because finally deletes it anyway;
            // any other exit code gives a dedicated failure.
            if (rc == 0)
            {
                // send the file out
                return offloadHMCFile(new String[] {f.getAbsolutePath()}, toFile, fileSet);
            }
            else
            {
                return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688373)};
            }
        }
        catch (Exception e)
        {
            // Any exception is logged, and the method then returns the generic failure after the
            // cleanup.
            logger.throwable(e);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ioe) {logger.throwable(ioe);}
            }

            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ioe) {logger.throwable(ioe);}
            }

            if (p != null)
            {
                try
                {
                    p.getInputStream().close();
                }
                catch (IOException ioe) {logger.throwable(ioe);}

                try
                {
                    p.getOutputStream().close();
                }
                catch (IOException ioe) {logger.throwable(ioe);}

                try
                {
                    p.getErrorStream().close();
                }
                catch (IOException ioe) {logger.throwable(ioe);}
            }

            // Runs on every path; on success the zip already holds the contents, so only the
            // temporary text is removed.
            if (f != null && f.exists())
            {
                f.delete();
            }
        }

        return new NIExportFileResult[]{new NIExportFileResultImpl(false, 2)};
    }

    /**
     * Serves the raw IPSec output file under a prefixed name such as "conn_HMC1_raw.txt". The file
     * is copied into the offload directory and zipped with the copy deleted, and the original is
     * left in place.
     */
    private NIExportFileResult[] offloadIpsecResultRaw(File toFile, String fileSet, boolean isOnHMC) throws NIServerException
    {
        File f = new File(IPSEC_RAW_FILE);

        if (!f.isFile())
        {
            return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688445)};
        }

        String fileName = "conn_" + appendHMCName("raw.txt");

        NIConfigQueryResult servers = getStorageFacilities();
        if (servers.isSuccessful() == false) {
            return new NIExportFileResult[] {
                new NIExportFileResultImpl(false,
                                           servers.getCode())};
        }

        if (!servers.getResourceList().isEmpty())
            fileName = appendSfMtms(fileName, (NIStorageFacility)servers.getResourceList().get(0));

        if (isOnHMC)
        {
            return new NIExportFileResult[]{new NIExportFileResultImpl(true, 0, null, fileName, getHMC(), 0, getHMC() == 0 ? "HMC1" : "HMC2", null)};
        }
        else
        {
            try
            {
                File tf = new File(FILE_OFFLOAD_DIR, fileName);
                NISecurityUtil.CopyFile(f, tf);
                return offloadHMCFile(new String[]{tf.getAbsolutePath()}, toFile, fileSet, true);
            }
            catch (IOException e)
            {
                logger.error("exception was caught while copying the file");
                logger.throwable(e);
            }        
        }

        // Reached only after a copy or zip IOException in export mode.
        return new NIExportFileResult[]{new NIExportFileResultImpl(false, 2)};
    }

    /**
     * Fetches heat.data from one LPAR as a tar archive, untars it into the offload directory, and
     * renames it with the LPAR name and the file's modified time. It then zips and registers the
     * file. Query mode runs the same fetch and untar, then deletes the file and returns only the
     * name. The lock covers the whole sequence because the untarred path is shared.
     */
    private NIExportFileResult[] offloadHeatData(NIESSID sn, int server, File toFile, boolean isOnHMC) throws NIServerException
    {
    	NIExportFileResult[] results = new NIExportFileResult[1];

    	synchronized (offloadHeatDataLock)
    	{
            NIExportFileResult result = fetchPackagedLparFiles(sn,
                                                               HEAT_DATA_DIR,
                                                               new String[]{HEAT_DATA_FILE_NAME},
                                                               server);

            // A failed fetch result is returned unchanged as the only element.
            if (result.isSuccessful())
            {
                // The relative name is the fetched archive's name inside the HMC staging
                // directory.
                String fileName = result.getRelativeFileName();

                // Untar the archive on HMC
                String cmd = "tar -xvf " + HMC_LFT_DIRECTORY + fileName
                        + " -C " +  FILE_OFFLOAD_DIR;
                try
                {
                    Process proc = Runtime.getRuntime().exec(cmd);
                    proc.waitFor();

                    // Only a zero exit status from tar goes on; any other status gives code 2.
                    if (proc.exitValue() == 0)
                    {
                        // Delete the archive:
                        String rm_cmd = "rm -rf " + HMC_LFT_DIRECTORY + fileName;   
                        // The archive removal is started but not waited on.
                        Runtime.getRuntime().exec(rm_cmd);

                        // Add timestamp to heat.data file
                        File htFile = new File(FILE_OFFLOAD_DIR + HEAT_DATA_FILE_NAME);

                        if (htFile.isFile())
                        {
                            Date fileModifiedDate = new Date(htFile.lastModified());
                            SimpleDateFormat dfm =  new SimpleDateFormat("yyyyMMddHHmmss");

                            String name = appendLparName(HEAT_DATA_FILE_NAME, result.getFileSourceNode());
                            // Inserts the modified time before the last five characters, which are
                            // ".data". For example, "L0_heat.data" becomes
                            // "L0_heat_<yyyyMMddHHmmss>.data".
                            name = name.substring(0, name.length()-5) + "_" + dfm.format(fileModifiedDate) + name.substring(name.length()-5);

                            if (isOnHMC)
                            {
                                // Query mode only needed the derived name, so the extracted file
                                // is removed.
                                htFile.delete();
                                results[0] = new NIExportFileResultImpl(true, 0, null, name, getHMC(), 0, null, null);
                            }
                            else
                            {
                                // After renaming, the file is zipped under a timestamp prefix with
                                // the renamed file deleted, and the zip is registered for deletion
                                // after sending.
                                htFile.renameTo(new File(FILE_OFFLOAD_DIR + name));
                                String zname = appendTimeStamp(name);
                                zipFile(FILE_OFFLOAD_DIR + name, FILE_OFFLOAD_DIR + zname, true);
                                int port = addKeyToFileServer(zname, true);
                                results[0] = new NIExportFileResultImpl(true, 0, zname, name, getHMC(), port, server == 0 ? "Lpar0" : "Lpar1", toFile);
                            }
                        }
                        else
                        {
                            // tar succeeded but produced no heat.data file, which gives code 2.
                            results[0] = new NIExportFileResultImpl(false, 2);
                        }
                    }
                    else
                    {
                        results[0] = new NIExportFileResultImpl(false, 2);
                    }
                }
                catch (Exception ex)
                {
                    logger.throwable(ex);
                    results[0] = new NIExportFileResultImpl(false, 2);
                }
            }
            else
            {
                results = new NIExportFileResult[]{result};
            }
    	}

    	return results;
    }

    /**
     * Entry-driven export. Authorization is checked first, and an unknown set returns a single
     * not-found result. The call then runs the LPAR0, LPAR1 and HMC branches that the entry
     * enables. Results are concatenated in HMC, LPAR0, LPAR1 order.
     */
    public NIExportFileResult[] exportFile(NIESSID sn,
                                           String fileSet,
                                           File toFile,
                                           boolean isOnHMC)
        throws NIUnavailableServerException,
        NIServerException,
        NIUnsupportedException,
        NIUnauthorizedServerException {

        // check the eligibility of the caller
        if (!authorizeByDescriptor(fileSet))
        {
            throw new NIUnauthorizedServerException(2,
                "Cannot export file set " + fileSet + " due to authorization failure.");
        }

        NIExportFileResult[] results1 = null;
        NIExportFileResult[] results2 = null;
        NIExportFileResult[] results3 = null;
        NIOffloadEntry entry = (NIOffloadEntry)OFFLOAD_ENTRY_MAP.get(fileSet);

        if (entry == null)
            return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688444)};

    	// isHeatData tests only the LPAR0 slot, and the same test also decides the LPAR1 branch
    	// below.
    	if (entry.isOffloadableFromLpar0())
        {
            if (entry.isHeatData())
            {
                results2 = offloadHeatData(sn, 0, toFile, false);
            }
            else
                results2 = offloadLparFile(sn, entry.lpar0Files, 0, toFile, false);
        }

        if (entry.isOffloadableFromLpar1())
        {
            if (entry.isHeatData())
            {
               results3 = offloadHeatData(sn, 1, toFile, false);
            }
            else
               results3 = offloadLparFile(sn, entry.lpar1Files, 1, toFile, false);
        }

        if (entry.isOffloadableFromHMC())
        {
            // The HMC branch picks the first matching marker; a set with no special marker has its
            // hmcFiles zipped as local paths.
            if (entry.isSDOCertificate())
            {
        		results1 = offloadSDOCertificate(toFile, false);
            }
            else if (entry.isPSTSourceTar())
            {
                results1 = offloadPSTSourceTar(toFile);
            }
            else if (entry.isPSTApplyResult())
            {
                results1 = offloadPSTApplyResult(toFile);
            }
            else if (entry.isPerformanceData())
            {
                results1 = offloadPerformanceData(sn, fileSet, toFile);
            }
            else
            	results1 = offloadHMCFile(entry.hmcFiles, toFile, fileSet);        	
        }

        final List l = new ArrayList();

        // Each loop stops at the first null element, so a partly filled array adds only its
        // leading results.
        for (int k=0; results1 != null && k<results1.length && results1[k] != null; k++)
            l.add(results1[k]);

        for (int k=0; results2 != null && k<results2.length && results2[k] != null; k++)
        	l.add(results2[k]);
        
        for (int k=0; results3 != null && k<results3.length && results3[k] != null; k++)
        	l.add(results3[k]);

        return (NIExportFileResult[])l.toArray(new NIExportFileResult[0]);
    }
    
    /**
     * Synchronized on the instance so only one performance export runs at a time. It generates the
     * samples file and, for the GUI set, formats it and deletes the raw samples. Then it zips the
     * file with the source deleted. If the request is answered through HMC2, it also delivers the
     * file to the peer HMC and deletes the local zip. The result is rebuilt with the receiver's
     * HMC index.
     */
    private synchronized NIExportFileResult[] offloadPerformanceData(NIESSID sn, String fileSet, File toFile) throws NIServerException 
    {
    	 NIExportSamplesResult rc = NIPerformanceServiceAgent.getInstance().exportPerformanceSamples(sn);
    	 
    	 // A failed sample export returns one failure carrying its code; nothing is zipped.
    	 if (!rc.isSuccessful()) {
    		 NIExportFileResult[] results = {new NIExportFileResultImpl(false, rc.getCode())};
    		 return results;
    	 }

    	 if ("Performance_GUI_Formatted_Data_Export_HMC_To_Client".equals(fileSet)) {
    		 // Keeps a handle on the raw samples file, because rc is replaced by the formatter's
    		 // result, whose file name is what gets zipped.
    		 File samplesExportFile = new File(rc.getFileName());
    		 rc = new NIPerformanceExportFormatter().format(sn, rc.getFileName());
    		 if (!rc.isSuccessful()) {
        		 NIExportFileResult[] results = {new NIExportFileResultImpl(false, rc.getCode())};
        		 return results;
    		 }

    		 // delete performance samples file on completing the formatting.
    		 if (samplesExportFile.exists())
    			 samplesExportFile.delete();
    	 }

 		 NIExportFileResult[] results = offloadHMCFile(new String[] {rc.getFileName()}, toFile, fileSet, true);
 		 // The receiving HMC is read from the current command's return address, not from the local
 		 // server name.
 		 final String rcvrHmc = ((NICommandProcessor)Thread.currentThread()).getCommand().getAddress().getReturnAddress().getEssServerName();
 		 
 		 if (results != null && results.length > 0)
 		 {
 			 final NIExportFileResultImpl res = (NIExportFileResultImpl)results[0];
 			 
 			 // the request was returned to HMC2
 			 if (rcvrHmc.equals("HMC2"))
 			 {
 				 // send the result to the peer HMC
			     NIImportFileResult ir = NIDomainServiceAgent.getInstance().
				     deliveryFileToPeerHMC(sn, "Performance_Data_Import_To_Peer_HMC");
			
			     // A failed delivery is logged in hex and returns code 2 without deleting the
			     // local zip.
			     if (ir.isSuccessful() == false) {
   			 		logger.error("Failed to send performance csv to peer HMC with error: " + Integer.toHexString(ir.getCode()));
					return new NIExportFileResult[] 
				         {new NIExportFileResultImpl(false, 2)};
				 }
			     
			     // delete archived file at HMC2
			     File archivedFile = new File(FILE_OFFLOAD_DIR + res.getUniqueFileName());
			     // After a successful delivery the local zip under its unique name is removed.
			     archivedFile.delete();
 			 }
 			 
 			 // The index and name follow the receiver: HMC2 gives 1 and "HMC2", anything else
 			 // gives 0 and "HMC1". This matches getHMC's 0/1 numbering, but keyed on the receiver.
 			 int hmc = "HMC2".equals(rcvrHmc) ? 1 : 0;	
 			 String hmcName = "HMC2".equals(rcvrHmc) ? "HMC2" : "HMC1";
 			 NIExportFileResult result = 
 				 new NIExportFileResultImpl(res.isSuccessful(),
				                            res.getCode(),
				                            res.getUniqueFileName(),
				                            res.getRelativeFileName(),
				                            hmc,
				                            res.getPort(),
				                            hmcName,
				                            toFile); 
 			 return new NIExportFileResult[] {result};
 		 }

 		 return results;
     }

    /**
     * Offloads every regular file whose name contains the apply-result marker from the caller's
     * PST directory under its client token. Each file is zipped with the source deleted. A missing
     * directory gives an empty result array.
     */
    private NIExportFileResult[] offloadPSTApplyResult(File toFile) throws NIServerException {
        //Get the list of all files of the past pattern
        FileFilter filter =
            new FileFilter() {
            public boolean accept(File f) {
                return f.isFile() && (f.getName().indexOf(PST_TARGET_APPLY_DATA_RESULT_FILE_NAME) != -1);
            }
        };
        String dirName = FILE_OFFLOAD_DIR + PST_DIR_NAME + "/" + getClientToken();
        File dir = new File(dirName);
        File[] matchingFiles = dir.listFiles(filter);
        if (matchingFiles == null) {
            matchingFiles = new File[0];
        }
        NIExportFileResult[] results = new NIExportFileResult[matchingFiles.length];
        // One array is reused for every call; offloadHMCFile reads it before the next pass
        // overwrites it.
        String[] files = new String[1];
        try {
	        for (int i=0;i<matchingFiles.length;i++) {
	        	files[0] = matchingFiles[i].getAbsolutePath();
	        	results[i] = offloadHMCFile(files,toFile,"PST_Apply_Result_Export_HMC_To_Client", true)[0];
	        }
        } catch (NIServerException e) {
        	//NIServerException is thrown if the zip file process failed, so we should tell the client that
        	logger.error("the zip file process failed");
        	// A zip failure discards results already produced in this call and propagates to the
        	// caller.
        	throw e;
        }
        return results;
    }

    /**
     * Offloads every pst_*.jar in the caller's PST directory, zipping each with the source
     * deleted; no matches gives an empty array.
     */
    private NIExportFileResult[] offloadPSTSourceTar(File toFile) throws NIServerException {
        //Get the list of all files of the past pattern
        FileFilter filter =
            new FileFilter() {
            public boolean accept(File f) {
                return (f.isFile() &&
                        f.getName().startsWith(PST_SRC_TAR_PREFIX) &&
                        f.getName().endsWith(PST_SRC_TAR_SUFFIX));
            }
        };

        File dir = new File(FILE_OFFLOAD_DIR + PST_DIR_NAME + "/" + getClientToken());
        File[] matchingFiles = dir.listFiles(filter);
        if (matchingFiles == null) {
            matchingFiles = new File[0];
        }

        NIExportFileResult[] results = new NIExportFileResult[matchingFiles.length];
        String[] files = new String[1];
        try {
	        for (int i=0;i<matchingFiles.length;i++) {
	        	files[0] = matchingFiles[i].getAbsolutePath();
	            results[i] = offloadHMCFile(files,
                                        toFile,"PST_Source_Tar_Export_HMC_To_Client", true)[0];
	        }
        } catch (NIServerException e) {
        	//NIServerException is thrown if the zip file process failed, so we should tell the client that
        	logger.error("the zip file process failed");
        	throw e;
        }
        return results;
    }

    /**
     * The current thread must be an NICommandProcessor; the token keeps PST and IPSec import and
     * export directories separate for each client connection.
     */
    private String getClientToken() {
        NICommandProcessor processor = (NICommandProcessor)Thread.currentThread();
        return processor.getClientConnectionToken();
    }

    /**
     * Handles the HMC-only file sets: audit logs and the IPSec sets. The target check runs first,
     * then authorization, then a null check, then dispatch. Any other set gets a not-found result.
     */
    public NIExportFileResult[] exportFile(NIESSID ess,
                                           String fileSet,
                                           File toFile,
                                           boolean isOnHMC,
                                           int hmc,
                                           Object[] serverIDs)
        throws NIUnavailableServerException,
        NIServerException,
        NIUnsupportedException,
        NIUnauthorizedServerException {

        // verify if the request's hmc target is as expected

        int localHmc = NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1 :
                                                                                   2;

        // Here the local HMC is 1 for HMC1 and 2 otherwise, and hmc 0 means any HMC. For example,
        // hmc 2 received on HMC1 is rejected. With dual HMCs that gives an error result; otherwise
        // it gives an empty array.
        if (hmc != 0 && hmc != localHmc)
        {
            if (NISecurityUtil.dualHMCsConfigured())
                return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688680)};
            else
                return new NIExportFileResult[0];
        }

        // check the eligibility of the caller
        if (!authorizeByDescriptor(fileSet))
        {
            throw new NIUnauthorizedServerException(2,
                "Cannot export file set " + fileSet + " due to authorization failure.");
        }

        // A null set passes authorizeByDescriptor, since HashMap.get(null) finds no entry, and is
        // then rejected here.
        if (fileSet == null)
        {
            return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688444)};
        }

        if (fileSet.equals("auditLogs"))
        {
            return offloadAuditLog(toFile, false);
        }
        else if (fileSet.equals("IPSec_Connection_File_Export") ||
                 fileSet.equals("IPSec_Connection_File_Export_All"))
        {
            return offloadIpsecConnFiles(toFile, fileSet, serverIDs, false);
        }
        else if (fileSet.equals("IPSec_Connection_File_Export_Stat"))
        {
            return offloadIpsecStatusAll(toFile, fileSet, false);
        }
        else if (fileSet.equals("IPSec_Connection_File_Export_Raw"))
        {
            return offloadIpsecResultRaw(toFile, fileSet, false);
        }

        return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688444)};
    }

    /**
     * mkdirs creates missing parents; its boolean result is ignored.
     */
    private static void mkdir(String dirName) throws Exception {
        File dir = new File(dirName);
        if (dir.exists() == false) {
            dir.mkdirs();
        }
    }

    /**
     * Sets up one client upload. It chooses a target location per file set and refuses an existing
     * file unless update is true. It then registers a key with deleteAfterSent false and returns
     * the key and port. The file itself arrives later through the file server. Unknown sets get a
     * not-found code.
     */
    public NIImportFileResult importFile(NIESSID ess,
                                         String fileSet,
                                         File fromFile,
                                         boolean update)
        throws
        NIUnavailableServerException,
        NIServerException,
        NIUnsupportedException,
        NIUnauthorizedServerException {

        if ("PST_Data_Import_Client_To_HMC".equals (fileSet))
        {
            String clientToken = getClientToken();
            File dir = new File(FILE_IMPORT_DIR + PST_DIR_NAME, clientToken);
            if (dir.exists() == false)
            {
                dir.mkdirs();
            }
            // fromFile.getName() keeps only the client's base name, and the key
            // "pst/<token>/<name>" is relative to FILE_IMPORT_DIR.
            String fullPath = PST_DIR_NAME + fileSeparator + clientToken +
                              fileSeparator + fromFile.getName();
            File file = new File(FILE_IMPORT_DIR + fullPath);

            if (file.exists()&& !update)
            {
                return new NIImportFileResultImpl(false, -1099688441L);
            }
            else
            {
                int port = addKeyToFileServer(fullPath, false);
                return new NIImportFileResultImpl(true,
                                                  0,
                                                  fullPath,
                                                  port,
                                                  getHMC());

            }
        }
        else if ("Client_Log_Import".equals(fileSet)){

        	// Files from clients are grouped by client IP; if the descriptor cannot be found they
        	// go under "Unknown".
        	String clientAddress = getClientAddress();

            File dir = new File(FILE_IMPORT_DIR, clientAddress);
            if (dir.exists() == false)
            {
                dir.mkdirs();
            }

            
            String uniqueFileName = clientAddress +fileSeparator +fromFile.getName();
            
            File file = new File(FILE_IMPORT_DIR + uniqueFileName);

            if (file.exists() && !update)
            {
                return new NIImportFileResultImpl(false, -1099688441L);
            }
            else
            {
                int port = addKeyToFileServer(uniqueFileName, false);
                return new NIImportFileResultImpl(true,
                                                  0,
                                                  uniqueFileName,
                                                  port,
                                                  getHMC());

            }


        }
        else if ("Software_PID_Data_Import_Client_To_HMC".equals(fileSet))
        {
            File dir = new File(SWPID_FILE_IMPORT_DIR);
            if (dir.exists() == false)
            {
                dir.mkdirs();
            }
            String fileName = fromFile.getName();
            // The key is "<set name>:<base name>", unlike the path-style keys above; the existence
            // check uses the plain name in SWPID_FILE_IMPORT_DIR.
            String uniqueFileName = "Software_PID_Data_Import_Client_To_HMC" + ":" +
                                    fileName;
            File file = new File(SWPID_FILE_IMPORT_DIR, fileName);
            if (file.exists() && !update)
            {
                return new NIImportFileResultImpl(false, -1099688441L);
            }
            else
            {
                int port = addKeyToFileServer(uniqueFileName, false);
                return new NIImportFileResultImpl(true,
                                                  0,
                                                  uniqueFileName,
                                                  port,
                                                  getHMC());

            }
        }
        else if ("Software_APP_Data_Import_Client_To_HMC".equals(fileSet))
        {
            File dir = new File(SWAPP_FILE_IMPORT_DIR);
            if (dir.exists() == false)
            {
                dir.mkdirs();
            }
            String fileName = fromFile.getName();
            String uniqueFileName = "Software_APP_Data_Import_Client_To_HMC" + ":" +
                                    fileName;
            File file = new File(SWAPP_FILE_IMPORT_DIR, fileName);
            if (file.exists() && !update)
            {
                return new NIImportFileResultImpl(false, -1099688441L);
            }
            else
            {
                int port = addKeyToFileServer(uniqueFileName, false);
                // This branch also returns the target File in the result.
                return new NIImportFileResultImpl(true,
                                                  0,
                                                  uniqueFileName,
                                                  port,
                                                  getHMC(),
                                                  file);

            }
        } else if ("Performance_Data_Import_To_Peer_HMC".equals(fileSet)) {
            File dir = new File(FILE_OFFLOAD_DIR);
            if (dir.exists() == false)
            {
                dir.mkdirs();
            }
            String fileName = fromFile.getName();
            String uniqueFileName = "Performance_Data_Import_To_Peer_HMC" + ":" +
                                    fileName;
            File file = new File(FILE_OFFLOAD_DIR, fileName);
            if (file.exists() && !update)
            {
                return new NIImportFileResultImpl(false, -1099688441L);
            }
            else
            {
                // Two keys are registered: the bare name with delete-after-send, and the
                // set-prefixed key without it. Only the second key's port is returned.
                addKeyToFileServer(fileName, true);
                int port = addKeyToFileServer(uniqueFileName, false);
                return new NIImportFileResultImpl(true,
                                                  0,
                                                  uniqueFileName,
                                                  port,
                                                  getHMC(),
                                                  file);

            }
        } else {
            return new NIImportFileResultImpl(false, -1099688444L);
        }
    }

    /**
     * Multi-file import for the two IPSec sets. It applies the same hmc-target check,
     * authorization and null handling as exportFile. Each file gets its own key under the caller's
     * token directory. An existing file without update fails only that entry, and the loop
     * continues.
     */
    public NIImportFileResult[] importFile(NIESSID ess,
    										String fileSet,
                                           File[] fromFile,
                                           boolean update,
                                           int hmc)
	throws
	 NIUnavailableServerException,
	 NIServerException,
	 NIUnsupportedException,
	 NIUnauthorizedServerException {

	    // verify if the request's hmc target is as expected
	
	    int localHmc = NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1 :
	                                                                               2;
	
	    if (hmc != 0 && hmc != localHmc)
	    {
	        if (NISecurityUtil.dualHMCsConfigured())
	            return new NIImportFileResult[]{new NIImportFileResultImpl(false, -1099688680L)};
	        else
	            return new NIImportFileResult[0];
        }
	
	    // check the eligibility of the caller
	    if (!authorizeByDescriptor(fileSet))
	    {
	        throw new NIUnauthorizedServerException(2,
	            "Cannot import file set " + fileSet + " due to authorization failure.");
	    }
	
	    if (fileSet == null)
	    {
	        return new NIImportFileResult[]{new NIImportFileResultImpl(false, -1099688444L)};
	    }
	
        // take a list of files
        if (fileSet.equals("IPSec_Connection_File_Import") ||
            fileSet.equals("IPSec_Certificate_File_Import"))
            {
            // Keys are "<token>/<base name>", relative to FILE_IMPORT_DIR.
            String clientToken = ((NICommandProcessor)Thread.currentThread()).getClientConnectionToken();
            File dir = new File(FILE_IMPORT_DIR, clientToken);


            if (dir.exists() == false)
	        {
                dir.mkdirs();
            }

            NIImportFileResult[] rsts = new NIImportFileResult[fromFile.length];

            for (int k=0; k<rsts.length; k++)
            {
                String fullPath = clientToken +fileSeparator +fromFile[k].getName();
                File file = new File(FILE_IMPORT_DIR + fullPath);

	            if (file.exists()&& !update)
	            {
	                rsts[k] = new NIImportFileResultImpl(false, -1099688441L);
	                continue;
	            }

	            // The port is read for each file, but all registrations go to the same
	            // export-server singleton.
	            final int port = addKeyToFileServer(fullPath, false);
	            rsts[k] = new NIImportFileResultImpl(true,
	                                              0,
	                                              fullPath,
	                                              port,
	                                              getHMC(),
	                                              fromFile[k]);
            }

            return rsts;
        }

        return new NIImportFileResult[]{new NIImportFileResultImpl(false, -1099688444L)};
    }

	 /**
	  * Looks up the current connection's descriptor and returns its host address. If there is no
	  * descriptor or the lookup throws IOException, it returns "Unknown".
	  */
	 private String getClientAddress() {
		 String hostCode = "Unknown";
		 try{
			 NICommunicationServer server
			 = NICommunicationServer.getInstanceOf();

			 NIClientDescriptor descriptor
			 = server.getClientDescriptor(((NICommandProcessor)Thread.currentThread()).getClientConnectionToken());

			 if ( descriptor != null) {
				 hostCode = descriptor.getAddress().getHostAddress();
			 }
		 }
		 catch (IOException ieo){

			 logger.debug_general("Unable to get NICommunicationServer");

		 }

		 return hostCode;
	 }
  // find the latest file with specific name prefix under a given dir.
  // this is to locate AIC named with timestamp.
  private File findLatest(String dir, String prefix)
  {
    // A File with an empty name is a sentinel: any real name compares greater than "", so the
    // first match replaces it. For example, "p_001" and "p_010" leave "p_010". If nothing matched,
    // the sentinel is turned into null.
    File file = new File("");

    File[] files = new File(dir).listFiles();

    if (files != null)
    {
      for (int k=0; k<files.length; k++)
      {
        File f = files[k];

        if (f.isFile() && f.getName().startsWith(prefix))
        {
          if (f.getName().compareTo(file.getName()) > 0)
          {
            file = f;
          }
        }
      }
    }

    return file.getName().equals("") ? null : file;
  }

    private
    void copyStream(InputStream input, OutputStream output)
        throws IOException {
        // Copies in 1 KB chunks until read returns -1; closing both streams is left to the caller.
        byte[] buffer = new byte[1024];
        int bytesRead = 0;

        while ((bytesRead = input.read(buffer)) > 0) {
          output.write(buffer, 0, bytesRead);
        }
      }

    // always on hmc, no need to copy.
    public NIExportFileResult[] queryExportFileNames(NIESSID serial, String fileSet)
            throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException
    {
        // Query counterpart of the four-argument exportFile, for hot-spot and SDO sets only. The
        // null check comes before authorization here, and nothing is registered with the file
        // server.
        if (fileSet == null)
            return new NIExportFileResult[] { new NIExportFileResultImpl(false,
                    -1099688444)};

        if (!authorizeByDescriptor(fileSet))
        {
            throw new NIUnauthorizedServerException(2,
                    "Cannot export file set " + fileSet + " due to authorization failure.");
        }

        // Both LPARs are queried in turn. Each one still runs the full fetch and untar under the
        // heat-data lock before the extracted file is deleted.
        if (fileSet.equals("HotSpot_Summary_Report"))
        {
        	NIExportFileResult[] lpar0Results = offloadHeatData(serial, 0, null, true);
        	NIExportFileResult[] lpar1Results = offloadHeatData(serial, 1, null, true);
        	
        	final List l = new ArrayList();

        	for (int k= 0; lpar0Results != null && 
        				   k < lpar0Results.length && lpar0Results[k] != null; k++)
        	{
        		l.add(lpar0Results[k]);
        	}
        	
        	for (int k= 0; lpar1Results != null && 
					   k < lpar1Results.length && lpar1Results[k] != null; k++)
        	{
        		l.add(lpar1Results[k]);
        	}
        	
        	return (NIExportFileResult[])l.toArray(new NIExportFileResult[0]);
        }
        else if (fileSet.equals("SDO_Certificate"))
        {
            // The SDO query reports one name per facility, and only on the primary HMC.
            return offloadSDOCertificate(null, true);
        }

        return new NIExportFileResult[] { new NIExportFileResultImpl(false,
                -1099688444)};

    }

    /**
     * Query counterpart of the six-argument exportFile. It uses the same hmc-target check and
     * dispatch, but passes isOnHMC true and a null target file, so only names are returned.
     */
    public NIExportFileResult[] queryExportFileNames(NIESSID serial, String fileSet, int hmc, Object[] serverIDs)
            throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException
    {
        int localHmc = NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1 :
                                                                                   2;

        if (hmc != 0 && hmc != localHmc)
        {
            if (NISecurityUtil.dualHMCsConfigured())
                return new NIExportFileResult[]{new NIExportFileResultImpl(false, -1099688680)};
            else
                return new NIExportFileResult[0];
        }

        // check the eligibility of the caller
        if (!authorizeByDescriptor(fileSet))
        {
            throw new NIUnauthorizedServerException(2,
                "Cannot export file set " + fileSet + " due to authorization failure.");
        }

        if (fileSet == null)
            return new NIExportFileResult[] { new NIExportFileResultImpl(false,
                    -1099688444)};

        if (fileSet.equals("auditLogs"))
        {
            return offloadAuditLog(null, true);
        }
        else if (fileSet.equals("IPSec_Connection_File_Export") ||
                 fileSet.equals("IPSec_Connection_File_Export_All"))
        {
            return offloadIpsecConnFiles(null, fileSet, serverIDs, true);
        }
        else if (fileSet.equals("IPSec_Connection_File_Export_Stat"))
        {
            return offloadIpsecStatusAll(null, fileSet, true);
        }
        else if (fileSet.equals("IPSec_Connection_File_Export_Raw"))
        {
            return offloadIpsecResultRaw(null, fileSet, true);
        }

        return new NIExportFileResult[] { new NIExportFileResultImpl(false,
                -1099688444)};
   }

   // check eligibility of the command issuer.
   private boolean authorizeByDescriptor(String fileSet) {
       // Returns true when the thread has no authorization info or the set has no entry in
       // AUTHORIZE_MAP. Otherwise one matching role is enough, e.g. Monitor alone passes
       // HotSpot_Summary_Report.
       final NIAuthorizationInfo roles = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();

       final String[] required = (String[])AUTHORIZE_MAP.get(fileSet);

       if (roles != null && required != null)
       {
           boolean authorized = false;

           for (int k=0; k<required.length; k++)
           {
               if (roles.authorizedAs(required[k]))
               {
                   authorized = true;
                   break;
               }
           }

           return authorized;
       }

       return true;
   }

   public NIExportFileResult[] generatePSTData(NIESSID ess,
                                                int timeOut,
                                                boolean update) throws NIUnavailableServerException,
        NIServerException,
        NIUnsupportedException,
        NIUnauthorizedServerException
   {
       // PST data is not generated on the HMC.
       throw new NIUnsupportedException("Unsupported for running on HMC.");
   }

   public NIImportFileResult[] applyPSTData(NIESSID ess,
                                             int timeOut,
                                             boolean update) throws NIUnavailableServerException,
        NIServerException,
        NIUnsupportedException,
        NIUnauthorizedServerException
   {
       throw new NIUnsupportedException("Unsupported for running on HMC.");
   }

   /**
    * Starts a PE package offload only when hmc names this HMC exactly. Unlike exportFile, hmc 0 is
    * rejected here by checkHMC.
    */
   public NIOffloadFileResult offloadPEPackage(NIESSID ess, int areaType, int hmc) throws NIUnavailableServerException,
           NIServerException,
           NIUnsupportedException,
           NIUnauthorizedServerException
   {
       int result = checkHMC(hmc);
       if (result != 0)
           return new NIOffloadFileResultImpl(false, result, new ArrayList());

       return offloadPEPackageImpl(ess, areaType);
   }

       /**
        * Validates the area type and then the facility, and checks the current package status. It
        * then starts the offload script without waiting. Success means the script started, not
        * that the package was built. The description list always holds the area's description when
        * the area type is valid.
        */
       private NIOffloadFileResult offloadPEPackageImpl(NIESSID ess,
                       int areaType) throws NIUnavailableServerException,
                       NIUnsupportedException,
                       NIUnauthorizedServerException,
                       NIServerException
   {
        List thisDesc = new ArrayList();
        // Valid area types are 0 to 5; anything else returns the invalid-parameter code with an
        // empty description list.
        if (areaType >= 0 && areaType <= AREA_TYPES.length - 1) {
            thisDesc.add(AREA_TYPE_DESCRIPTION[areaType]);
        } else {
            return new NIOffloadFileResultImpl(false, -1099694077L, thisDesc);
        }
        if (ess == null) {
            return new NIOffloadFileResultImpl(false, -1099694077L, thisDesc);
        }

        NIOffloadFileStatusResult status = queryPEPackageStatusImpl(areaType);
        if (!status.isSuccessful()) {
            return new NIOffloadFileResultImpl(false, status.getCode(), thisDesc);
        }
        // A status of -1 from the query script blocks a new offload and returns its own code.
        if (status.getStatus() == -1) {
            return new NIOffloadFileResultImpl(false,
                                               -1099687680L,
                                               thisDesc);
        }

        //the format for MTM is: Type-Model*Manufacture-Plant+Sequence
        final String mtms = getStorageFacilityImageMTMS(ess);

        int ret = SCRIPT_FAILED;
        if (areaType == 0) {
            // Area 0 passes only the MTMS; e.g. area 5 passes {mtms, "longIO"}.
            ret = executeOffloadScript(OFFLOAD_PEPKG_SCRIPT, new String[] {mtms});
        } else {
            ret = executeOffloadScript(OFFLOAD_PEPKG_SCRIPT, new String[] {mtms, AREA_TYPES[areaType]});
        }
        if (ret == SCRIPT_FAILED) {
            return new NIOffloadFileResultImpl(false, -1099687678L, thisDesc);
        } else {
            return new NIOffloadFileResultImpl(true, 0L, thisDesc);
        }
   }

   /**
    * hmc must name this HMC; on a mismatch the status is 999.
    */
   public NIOffloadFileStatusResult queryPEPackageStatus(NIESSID ess,
                                                         int areaType, int hmc) throws NIUnavailableServerException,
           NIServerException,
           NIUnsupportedException,
           NIUnauthorizedServerException
   {
        int result = checkHMC(hmc);
        if (result != 0)
            return new NIOffloadFileStatusResultImpl(false, result, 999);
        return queryPEPackageStatusImpl(areaType);
    }
        private NIOffloadFileStatusResult queryPEPackageStatusImpl(int areaType)
                       throws NIUnavailableServerException, NIServerException,
                              NIUnsupportedException, NIUnauthorizedServerException {
        if (areaType >= 0 && areaType <= AREA_TYPES.length - 1) {
            final NIOffloadFileStatusResult result =
                (areaType == 0) ? queryOffloadStatus(QUERY_PEPKG_SCRIPT, null)
                              : queryOffloadStatus(QUERY_PEPKG_SCRIPT,
                                                   new String[]{AREA_TYPES[areaType]});
            // Statuses from -3 to 0 pass through. For example, a script output of 1 becomes a
            // failure with status 999.
            return (result.getStatus() >= STATUS_CODE_MIN_PE && result.getStatus() <= STATUS_CODE_MAX)
               ? result
               : new NIOffloadFileStatusResultImpl(false,
                                                   -1099687678L,
                                                   999);
        } else {
            return new NIOffloadFileStatusResultImpl(false,
                                                     -1099694077L,
                                                     999);
        }
    }

   /**
    * The ess argument is unused; the query script gets only the "cpss" argument, and statuses from
    * -2 to 0 pass through.
    */
   public NIOffloadFileStatusResult queryStatesaveStatus(NIESSID frame) throws NIUnavailableServerException,
           NIServerException,
           NIUnsupportedException,
           NIUnauthorizedServerException
   {
       final NIOffloadFileStatusResult result =
           queryOffloadStatus(QUERY_DUMP_SCRIPT, PARAM_DUMP_FILE_STATESAVE);

       return (result.getStatus() >= STATUS_CODE_MIN_SS && result.getStatus() <= STATUS_CODE_MAX)
           ? result
           :new NIOffloadFileStatusResultImpl(false,
                                              -1099687678L,
                                              999);
   }

   public NIOffloadFileStatusResult queryODDStatus(NIESSID frame) throws NIUnavailableServerException,
           NIServerException,
           NIUnsupportedException,
           NIUnauthorizedServerException
   {
       final NIOffloadFileStatusResult result =
           queryOffloadStatus(QUERY_DUMP_SCRIPT, PARAM_DUMP_FILE_ODD);
       // Same as the statesave query, but with the "odd" argument.
       return (result.getStatus() >= STATUS_CODE_MIN_SS && result.getStatus() <= STATUS_CODE_MAX)
           ? result
           :new NIOffloadFileStatusResultImpl(false,
                                              -1099687678L,
                                              999);
   }

   /**
    * Checks that every requested name is in the current dump listing and that all share the first
    * name's type. It then starts the offload script with the MTMS followed by the names. Success
    * only means the script started.
    */
   public NIOffloadFileResult offloadDumpFiles(NIESSID ess,
                                               List<String> dumpFiles) throws NIUnavailableServerException, NIServerException,
                       NIUnsupportedException,
                       NIUnauthorizedServerException
   {
        // A null facility or an empty or null list fails with the invalid-parameter code and
        // echoes the request.
        if (ess == null || dumpFiles == null || dumpFiles.size() == 0) {
            return new NIOffloadFileResultImpl(false,
                                               -1099694077L,
                                               dumpFiles);
        }

        NIOffloadFileResult files = listDumpFiles(ess);
        if (!files.isSuccessful()) {
            return new NIOffloadFileResultImpl(false,
                                               files.getCode(),
                                               dumpFiles);
        }

        final List fileNames = files.getFileNames();
        final List unexists = new ArrayList();
        // Every name must match the first name's type, e.g. one ODD name among statesave names
        // fails the whole request.
        final int requiredDumpFileType = getDumpType(dumpFiles.get(0));
        final Iterator itr = dumpFiles.iterator();
        while (itr.hasNext()) {
            final String fileName = (String) itr.next();
            if(getDumpType(fileName) != requiredDumpFileType) {
              return new NIOffloadFileResultImpl(false,
                                                 -1099687677L,
                                                 dumpFiles);
            }
            if (!fileNames.contains(fileName)) {
                unexists.add(fileName);
            }
        }

        // Missing names are returned as the result's file list so the caller sees exactly which
        // ones were not found.
        if (unexists.size() > 0) {
            return new NIOffloadFileResultImpl(false,
                                              -1099687679L,
                                              unexists);
        }

        final String mtms = getStorageFacilityImageMTMS(ess);
        final List scriptParams = new ArrayList();
        scriptParams.add(mtms);
        scriptParams.addAll(dumpFiles);
        String[] scriptParamArray =
            (String[]) scriptParams.toArray(new String[scriptParams.size()]);
        int ret = executeOffloadScript(OFFLOAD_DUMP_SCRIPT, scriptParamArray);
        if (ret == SCRIPT_FAILED) {
            return new NIOffloadFileResultImpl(false,
                                               -1099687678L,
                                               dumpFiles);
        } else {
            return new NIOffloadFileResultImpl(true,
                                               0L,
                                               dumpFiles);
        }
   }

  // we assume an imperial rule for the name convention of a dump file.
  // if a file has odd in its name, it is a odd dump.
  // the names in a ddmp request must be the same type.
  private int getDumpType(String file)
  {
    // Returns 2 when the name contains "ODDdump" and 1 otherwise, matching the dumpType values
    // accepted by listDumpFiles.
    if (file.indexOf(KEYWORD_ODD) != -1)
      return 2;
    else
    	return 1;
  }

    /**
     * Filters the sorted listing by type, where 1 is non-ODD, 2 is ODD and any other value keeps
     * all. It then keeps the first fileNumber names. A negative count, or one at or above the
     * size, keeps all; e.g. 5 files with fileNumber 3 keeps 3, and fileNumber 0 returns an empty
     * list.
     */
    public NIOffloadFileResult listDumpFiles(NIESSID ess,
                                             int fileNumber,
                                             int dumpType) throws NIUnavailableServerException, NIUnsupportedException,
                                                            NIUnauthorizedServerException, NIServerException {
        NIOffloadFileResult result = listDumpFiles(ess);

        if (!result.isSuccessful()) {
            return result;
        }
        List allFiles = result.getFileNames();
        List dumpFiles = null;
        if (dumpType == 1) {
            dumpFiles = new ArrayList();
            for (Iterator it = allFiles.iterator(); it.hasNext(); ) {
               String fileName = (String)it.next();

               if (fileName.indexOf(KEYWORD_ODD) == -1) {
                  dumpFiles.add(fileName);
               }
            }
        } else if (dumpType == 2) {
            dumpFiles = new ArrayList();
            for (Iterator it = allFiles.iterator(); it.hasNext(); ) {
               String fileName = (String)it.next();

               if (fileName.indexOf(KEYWORD_ODD) != -1) {
                  dumpFiles.add(fileName);
               }
            }
        } else {
            dumpFiles = allFiles;
        }

        if (fileNumber >= dumpFiles.size() || fileNumber < 0) {
            return new NIOffloadFileResultImpl(true, 0L, dumpFiles);
        } else {
            List dumpFileSubSet = new ArrayList();
            for (int i = 0; i < fileNumber; i++) {
                dumpFileSubSet.add(dumpFiles.get(i));
            }
            return new NIOffloadFileResultImpl(true, 0L, dumpFileSubSet);
        }
    }

   /**
    * Runs the list script with the MTMS and collects one trimmed name per non-blank output line,
    * stopping at a line containing "END". A line containing "Exception" sets the error code; that
    * line and all later lines are not added. The list is then sorted with DumpfileComparator. An
    * IOException is only logged, so the names read so far come back as success.
    */
   public NIOffloadFileResult listDumpFiles(NIESSID ess) throws NIUnavailableServerException,
           NIServerException,
           NIUnsupportedException,
           NIUnauthorizedServerException
   {
        int ret = 0;
        if (ess == null) {
            return new NIOffloadFileResultImpl(false,
                                               -1099694077L,
                                               null);
        }

        final String mtms = getStorageFacilityImageMTMS(ess);

        final Process proc = NIProcessUtil.startProcess(LIST_DUMP_SCRIPT,
                                                     new String[] {mtms},
                                                     null,
                                                     null);
        // A script that failed to start gives a failure with a null file list.
        if (proc == null) {
            return new NIOffloadFileResultImpl(false,
                                               -1099687678L,
                                               null);
        }
        final List fileNames = new ArrayList();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = reader.readLine();
            while (line != null) {
                if (line.trim().length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                // "END" is checked first, so a line holding both words ends reading without
                // setting the error.
                if (line.indexOf("END") != -1) {
                    break;
                } else if (line.indexOf("Exception") != -1) {
                    ret = -1099687678;
                }

                logger.debug_general("command " + LIST_DUMP_SCRIPT +
                                     " writes " + line);
                if (ret == 0) {
                    fileNames.add(line.trim());
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            logger.throwable(e);
        } finally {
            if (reader != null) {
               try {
                  reader.close();
               } catch (IOException e) {
                  logger.throwable(e);
               }
            }
        }

        Collections.sort(fileNames, new DumpfileComparator());
        return new NIOffloadFileResultImpl(0 == ret, ret, fileNames);
    }

   /**
    * 999 is the "no usable output" value from executeQueryScript and becomes a failure. Any other
    * parsed number is returned as a successful status, and callers apply the range checks.
    */
   private NIOffloadFileStatusResult queryOffloadStatus(String script,
                                                       String[] params)
       throws NIUnavailableServerException,
       NIUnsupportedException,
       NIUnauthorizedServerException,
       NIServerException
   {
        final int ret = executeQueryScript(script, params);
        if (ret == 999) {
           return new NIOffloadFileStatusResultImpl(false,
                                                    -1099687678L,
                                                    999);
         } else {
           return new NIOffloadFileStatusResultImpl(true,
                                                    0L,
                                                    ret);
         }
    }

    /**
     * Returns the first line that parses as an integer and skips blank lines. Lines that fail to
     * parse are logged and reading goes on. For example, output "abc" then "-2" returns -2, while
     * no parseable line, or a process that failed to start, leaves 999. Parsing uses the untrimmed
     * line, so a number with surrounding spaces counts as unparseable.
     */
    private int executeQueryScript(String script, String[] params) {
        final Process proc = NIProcessUtil.startProcess(script, params, null, null);
        int ret = 999;
        if (proc != null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = reader.readLine();
                while (line != null) {
                    if (line.trim().length() == 0) {
                        line = reader.readLine();
                        continue;
                    }
                    logger.debug_general("command " + script +
                                         " writes " + line);

                    try {
                        ret = Integer.parseInt(line);
                        break;
                    } catch(NumberFormatException e) {
                        logger.throwable(e);
                        ret = 999;
                    }

                    line = reader.readLine();
                }
            } catch (IOException e) {
                logger.throwable(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        logger.throwable(e);
                    }
                }
            }
        } else {
            logger.debug_general("command " + script + " failed to start.");
        }
        return ret;
    }

        /**
         * start the script with the given parameters
         * @param script
         * @param params
         * @return SCRIPT_FAILED if the script could not be started, otherwise SCRIPT_SUCCESS
         */
        private int executeOffloadScript(String script, String[] params) {
        final Process proc = NIProcessUtil.startProcess(script, params, null, null);

      // The process is not waited on, and its exit status is never read.
      if (proc == null) {
        return SCRIPT_FAILED;
      } else {
        return SCRIPT_SUCCESS;
      }
    }

    /**
     * Builds "type-model*plant sequence" from the identifier, e.g. type "T", model "M", plant "P",
     * sequence "S" give "T-M*PS". When the identifier has no model, the first facility with an
     * equal ID supplies it. If none matches, "%%%" fills the model position. ess must not be null;
     * the public callers check this first.
     */
    public String getStorageFacilityImageMTMS(NIESSID ess) throws NIUnavailableServerException, NIUnsupportedException,
     NIUnauthorizedServerException, NIServerException {
       String modelStr = ess.getModel();
       String repModel = ess.getType();
       String repMftPlant = ess.getManufacturePlant();
       String repSeq = ess.getSequence();

       if(modelStr == null) {
           //For emulated storage facility, model info will become necessary
            final NIStorageFacilityID ID = ess.getStorageFacility();
            final NIConfigQueryResult resultList = getStorageFacilities();
            if(resultList != null && resultList.getResourceList() != null) {
               // loop over all known storage facilities
               for (Iterator iter = resultList.getResourceList().iterator();
                    iter.hasNext(); ) {
                 final NIStorageFacility aStorageFacility = (NIStorageFacility) iter.next();
                 // match the identity to see if it is the one we look
                 if (aStorageFacility.getID().equals(ID)) {
                   modelStr = aStorageFacility.getModel();
                   //WARNING it assume there are only one unique storage facility
                   break;
                 }
               }
          }
       }

        return repModel + "-" + ((modelStr != null) ? modelStr: "%%%") + "*" + repMftPlant + repSeq;
    }

    /**
     * Returns 0 only when hmc names this HMC using 1 and 2. hmc 0 gets its own code, unlike the
     * exportFile checks where 0 means any HMC, and a different HMC gets the mismatch code.
     */
    private int checkHMC(int hmc)
    {
        int localHmc = NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1 :
                                                                                   2;

        if (hmc == 0)
        {
            return -1099687676;
        }
        else if (hmc != localHmc)
        {
            return -1099688680;
        }

        return 0;
    }

    /**
     * Only the last path elements are passed to getFileFromLPAR, so the directory parts of both
     * arguments are dropped. Any exception is logged and reported as false.
     */
    private boolean transferFileFromLparToHmc(String locationCode, String srcFile, String destFile)
    {
        logger.debug_general("Transfer file from " + srcFile + " to " + destFile);

        boolean rst = true;
        String s = getFileName(srcFile);
        String d = getFileName(destFile);
        try
        {
            NIMcApiAdapter.getFileFromLPAR(locationCode, s, d);
        }
        catch (Exception e)
        {
            logger.throwable(e);
            rst = false;
        }

        return rst;
    }

    private String convertEpochTimeStampToDate(String fileNameStr) 
    {
    	// The text is read as hexadecimal epoch seconds and multiplied by 1000 for Date, e.g. "3c"
    	// gives 60 seconds, which is 60000 ms. Non-hex text throws NumberFormatException.
    	long timestamp = Long.parseLong(fileNameStr, 16);
    	Date date = new Date (timestamp*1000);
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	// Unlike getFileLastModifiedTime, which uses the JVM default time zone, this stamp is
    	// formatted in the "MST" zone.
    	format.setTimeZone(TimeZone.getTimeZone("MST"));
    	return format.format(date);
    }
    
    private String getFileLastModifiedTime(File file) 
    {
    	long modifiedTime = file.lastModified();
    	Date modifiedDate = new Date(modifiedTime);
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	return simpleDateFormat.format(modifiedDate);
    }

    /**
     * Synchronized so only one collection uses the static groupCTB and commandIndexMap at a time.
     * It sends generateConfigurationData to both LPARs and waits for their responses. Each
     * successful LPAR file is fetched to the HMC, and all of them share one combined key. The ICS
     * report script then runs whatever the LPAR outcome. Slots 0 and 1 are the LPAR results and
     * slot 2 is the ICS result.
     */
    public synchronized NIExportFileResult[] exportConfigurationData(NIESSID frame, File toFile, boolean isOnHMC)
            throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException
    {
        NIGenerateConfigurationDataResultReceiver resultReceiver = null;
        final NIMessageRouterAddress address =
            new NIMessageRouterAddress(26, NIMessageRouterMetaData.getEssServerName());
        final NIMRCommandCommunicator communicator =
            new NIMRCommandCommunicator(address);
        // one result per LPAR plus the ICS report
        NIExportFileResult[] results = new NIExportFileResult[3];
        NIExportFileResult failResult = null;
        try {
            // If connect returns false, no commands are sent and slots 0 and 1 stay null in the
            // returned array.
            boolean willSend = communicator.connect();
            if (willSend) {
                resultReceiver = new NIGenerateConfigurationDataResultReceiver(communicator);
                resultReceiver.start();
                // getCommands fills commandIndexMap, and groupCTB is set before any send, so
                // processCommand can route a response that arrives while sending is still going
                // on.
                final NICommand[] commands = getCommands(new Object[] {frame});
                groupCTB = new
                    NIGroupCTB(commands);
                for(int i=0; i < commands.length; i++)
                {
                    final NICommand aCommand = commands[i];
                    if(!communicator.send(aCommand))
                    {
                        NICommandID id = aCommand.getID();
                        logger.error("Failed to send command " + aCommand + " to " +
                                     aCommand.getAddress() + ", use a null response instead.");
                         // A failed send gets a null response at its slot, so the group can still
                         // be completed instead of waiting for a reply that will never come.
                         int index = ((Integer)commandIndexMap.get(id)).intValue();
                        groupCTB.processResponse(null, index);
                     }
                     else
                     {
                         logger.debug_general("Successfully send command " + aCommand + " to " +
                                               aCommand.getAddress());
                     }
                }

                NICommand[] receivedResponses = waitForResponse(groupCTB);
                final String[] fileNames = new String[commands.length];
                for(int i=0; i < receivedResponses.length; i++)
                {
                   final NICommand aCommand = receivedResponses[i];
                   int serverIndex = -1;
                   NIConfigQueryResult aConfigResult = null;
                   if(aCommand != null)
                   {
                       NIMessageRouterAddress returnAddress =
                            aCommand.getAddress().getReturnAddress();
                       String LparName = returnAddress.getEssServerName();
                       // The LPAR index is the last character of the return server name, e.g. a
                       // name ending in "1" fills slot 1 of results and fileNames.
                       serverIndex = Integer.parseInt(LparName.substring(LparName.length()-1));
                       aConfigResult = (NIConfigQueryResultImpl) aCommand.retrieveResponseData();
                       List lists = aConfigResult.getResourceList();
                       if(aConfigResult.isSuccessful() && lists != null && lists.size() > 0)
                       {
                          logger.debug_general("Generate configuration data file on Lpar" + serverIndex + " successfully: " +
                                              aConfigResult);
                          // The first resource is the path of the generated file on the LPAR.
                          String configFileName = (String)lists.get(0);
                          fileNames[serverIndex] = getFileName(configFileName);
                          // The fetched copy is expected under the HMC staging directory with the
                          // same base name.
                          String relativeConfigName = HMC_LFT_DIRECTORY + fileNames[serverIndex];
                          logger.debug_general("The file on Lpar"+ serverIndex + " was " + configFileName);

                          final NIStorageServer server;
                          NIConfigQueryResult servers = getStorageServers();
                          if (servers.isSuccessful() == false) {
                             logger.error("Failed to query servers with errorcode = " + servers.getCode());
                             results[serverIndex] = new NIExportFileResultImpl(false,
                                                  servers.getCode(),
                                                  POKABLE_TYPE);
                             continue;
                          }
                          server = getServer(servers.getResourceList(),
                                                    frame,
                                                    serverIndex);

                          if (server == null) {
                               logger.error("Failed to get server_" + serverIndex);
                               results[serverIndex] = new NIExportFileResultImpl(false,
                                                                       -1099694070, POKABLE_TYPE);
                               continue;
                          }

                          String lparLocationCode = server.getLocationCode();

                           //copy the Lpar file into the HMC_LFT_DIRECTORY
                          if(!transferFileFromLparToHmc(lparLocationCode,
                                                 configFileName,
                                                 relativeConfigName)) {
                              logger.error("Failed to transfer file " + configFileName +" from Lpar" +
                                                   serverIndex + " to HMC directory " + HMC_LFT_DIRECTORY);
                              results[serverIndex] = new NIExportFileResultImpl(false, 2, POKABLE_TYPE);
                              continue;
                          }
                          // The creation date comes from the second dot-separated part of the file
                          // name, read as hex epoch seconds; e.g. "cfg.3c.x" uses "3c".
                          String creationDate = convertEpochTimeStampToDate(fileNames[serverIndex].split("\\.")[1]);
                          // Port -1 is a placeholder that the loop below replaces with the export
                          // server's port.
                          results[serverIndex] = new NIExportFileResultImpl(true, 0, null,
                                                                            fileNames[serverIndex], getHMC(), -1,
                                                                            getHMC() == 0 ? "HMC1" : "HMC2", 
                                                                            toFile, POKABLE_TYPE, creationDate);

                       }  else {
                           logger.error("Failed to generate configuration data files");
                           results[serverIndex] = new NIExportFileResultImpl(false, aConfigResult.getCode(),
                                                                             POKABLE_TYPE);
                           continue;
                       }
                   } else {
                        // A null response leaves its slot empty, and the loop below turns it into
                        // code 2.
                        logger.error("The response received was null");
                   }
                }//end for

                NIAuditLogExportServer al = NIAuditLogExportServer.getInstance();
                int port = al.getPort();
                String totalFilesString = "";
                for(int j=0; j < results.length - 1; j++) {
                    if(results[j] != null && results[j].isSuccessful())
                        totalFilesString += (fileNames[j]+"@thisisconfigfilekey@");
                }

                if(totalFilesString != null) {
                    al.addKey(totalFilesString, true);
                }

                // Empty LPAR slots become code 2. Successful ones all get the same port and the
                // combined key as their unique name, so the client fetches both files with one
                // key.
                for (int i = 0; i < results.length - 1; i++)
                {
                   if(results[i] == null) {
                       results[i] = new NIExportFileResultImpl(false, 2, POKABLE_TYPE);
                   } else if (results[i].isSuccessful()){
                       ((NIExportFileResultImpl)results[i]).setPort(port);
                       ((NIExportFileResultImpl)results[i]).setUniqueFileName(totalFilesString);
                   }
                }
            }
        } catch (NIMessageRouterException e) {
            // A message-router error fills every still-empty LPAR slot with one shared failure
            // result.
            logger.throwable(e);
            failResult =
               new NIExportFileResultImpl(false, 2, POKABLE_TYPE);
            for(int i = 0; i< results.length - 1; i++) {
                if(results[i] == null)
                    results[i] = failResult;
            }
        }  finally {
            //release the resources
            if (resultReceiver != null)
            {
                // Runs on every path, so the receiver thread stops and the connection closes even
                // after an exception.
                resultReceiver.shutdown();
            }
            if (communicator != null)
                communicator.disconnect();
        }

        //On the HMC side,call ICS to generate its report
        //If succeeded(it will store the report into a file and send the info back)
        //otherwise, failed
        NIExportFileResultImpl returns = null;
        Process process  = null;
        // The ICS report runs after the LPAR phase and is independent of it; its result always
        // fills the last slot.
        final String cmd = "/opt/esshmc/bin/rsGenICSReport.sh";
        try {
            process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
            final int code = process.exitValue();
            if(code==0) {
                logger.debug_general("Successfully generate ICS report file.");
                //should generate a key and add it into AuditLogServer(return back a port)
                NIAuditLogExportServer al = NIAuditLogExportServer.getInstance();
                int port = al.getPort();
                //gets hold on the HMC script generated file path
                final File file = new File(ICS_File_Path);
                // The report is served under the fixed key "@thisisicsfilekey@", registered for
                // deletion after sending, and its name is shown to the client.
                String fileNameString = file.getName();
                //generates a key
                String fileKeyString = "@thisisicsfilekey@";
                //adds into the AuditLog
                al.addKey(fileKeyString, true);
                //gets the LastModifiedTime of the file ICSInstall.history
                String fileLastModifiedTime = null;
                // The last-modified time is only set when the file exists; otherwise it stays
                // null.
                if (file.exists())
                {
                	fileLastModifiedTime = getFileLastModifiedTime(file);
                }
              //returns an file-info array, with the last element which is ICS report info
                returns = new NIExportFileResultImpl(true, 0, fileKeyString, fileNameString,
                                                     getHMC(), port, getHMC() == 0 ? "HMC1" : "HMC2", toFile,
                                                     ICS_TYPE, fileLastModifiedTime);
            }
            // file not found.
            else if (code == 101) {
            	// Script exit codes 101 and 102 each map to a dedicated failure code; any other
            	// non-zero code gives code 2.
            	logger.debug_general("Unable to read the CdaInstall.history");
            	returns = new NIExportFileResultImpl(false, -1099632584, ICS_TYPE);
            }
            // file can't written to error.
            else if (code == 102) {
            	logger.debug_general("Unable to write to the ICS report file");
            	returns = new NIExportFileResultImpl(false, -1099632583, ICS_TYPE);
            }
            else {
                logger.debug_general("Failed to generate ICS report file.");
                returns = new NIExportFileResultImpl(false, 2,  ICS_TYPE);
            }
        }
        catch(Exception e) {
               logger.error("Failed to run the script to generate ICS report file.");
               logger.throwable(e);
               returns = new NIExportFileResultImpl(false, 2,  ICS_TYPE);
            } finally {
                if(process != null) {
                    try {
                        if (process.getInputStream() != null)
                            process.getInputStream().close();
                        if (process.getOutputStream() != null)
                            process.getOutputStream().close();
                        if (process.getErrorStream() != null)
                        process.getErrorStream().close();
                        // All three process streams are closed and the process destroyed, whether
                        // or not the script succeeded.
                        process.destroy();
                    } catch(IOException f) {
                        logger.error("Close Process failed.");
                        logger.throwable(f);
                    }
                }
            }
            results[results.length-1] = returns;
            return results;
        }


    public NIConfigQueryResult generateConfigurationData(NIESSID frame)
    throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException{

       throw new NIUnsupportedException("Unsupported for running on HMC.");
    }


    /**
     * Builds one generateConfigurationData command per LPAR, two in total, found by reflection on
     * the interface. Destinations are named after the facility identifier's text plus the index,
     * e.g. "F" gives "F0" and "F1". Replies go to the local server at address type 26. Each
     * command gets a fresh ID mapped to its index in commandIndexMap. If the method lookup fails,
     * the result is an empty array.
     */
    private NICommand[] getCommands(Object[] args)
    {
        final NICommand[] resultCommands = new NICommand[2];
        final Method generateConfigurationDataMethod;

        try
        {
            generateConfigurationDataMethod =
                NIFileManagementService.class.getMethod("generateConfigurationData",
                                                        new Class[] {NIESSID.class});
        } catch (Exception e)
        {
            logger.throwable(e);
            return new NICommand[0];
        }

        final NIMessageRouterAddress returnAddress =
            new NIMessageRouterAddress(26,
                                       NIMessageRouterMetaData.
                                       getEssServerName());

        String serverName = args[0].toString();

        for(int i=0; i < resultCommands.length;i++)
        {
            resultCommands[i] = new NICommand(generateConfigurationDataMethod, args);
            resultCommands[i].getAddress().setDestinationAddress(new
                NIMessageRouterAddress(1, serverName+i));
            resultCommands[i].getAddress().setReturnAddress(returnAddress);
            NICommandID id = new NICommandID();
            resultCommands[i].setID(id);

            commandIndexMap.put(id, new Integer(i));
        }
        return resultCommands;
    }

   // the group of outstanding LPAR commands and the index of each command id
   static NIGroupCTB groupCTB;
   /**
    * Static and shared with processCommand, which runs for incoming responses; it maps each
    * command ID to the slot of its response.
    */
   static Map commandIndexMap = new HashMap();

   /**
    * Routes a response to its slot in the current group by looking up the command ID. IDs without
    * an entry are logged and dropped. groupCTB must already be set, which exportConfigurationData
    * does before sending.
    */
   public static void processCommand(NICommand nicommand)
   {
       int index;
       Integer tmpIndex = (Integer)commandIndexMap.get(nicommand.getID());

       if(tmpIndex!=null) {
          index = (tmpIndex.intValue());
          groupCTB.processResponse(nicommand, index);
       } else {
          logger.debug_general("Receiving response for command id " + nicommand.getID() + ", but is not the one expected!");
       }
   }

    private NICommand[] waitForResponse(NIGroupCTB commandToWaitFor)
    {
        // Waits on the group's monitor for at most 300000 ms (five minutes), and skips the wait if
        // the group already reports success.
        synchronized(commandToWaitFor)
        {
            try
            {
                if (!commandToWaitFor.getSuccess()) {
                    logger.debug_general("waiting For Responses from Lpars");
                    commandToWaitFor.wait(300000);
                }
            } catch (InterruptedException e)
            {
                // An interrupt is only logged; the responses gathered so far are still returned.
                logger.warning("events validating thread waiting for response interrupted.");
            }
        }
        // Returns whatever the group holds after the wait, so missing LPAR replies appear as null
        // entries.
        return commandToWaitFor.getResponses();
    }

   	public NIConfigResult acceptDisclaimer(NIESSID ess,
   			NIDisclaimerInfo info) throws NIUnavailableServerException,
   			NIServerException, NIUnsupportedException,
   			NIUnauthorizedServerException 
   	{
        // Disclaimers are not handled on the HMC.
        throw new NIUnsupportedException("Unsupported for running on HMC.");
    }

    // inner class
	static class NIOffloadEntry
	{
        /**
         * A null array means exportFile skips that source; the first element of a non-null array
         * is the marker the predicates below test.
         */
        String[] hmcFiles = null;
    	String[] lpar0Files = null;
    	String[] lpar1Files = null;

    	NIOffloadEntry(String[] hmcFiles, String[] lpar0Files, String[] lpar1Files)
    	{
          this.hmcFiles = hmcFiles;
    	  this.lpar0Files = lpar0Files;
    	  this.lpar1Files = lpar1Files;
    	}

    	/**
    	 * Each source is enabled whenever its array is non-null, even if the array is empty.
    	 */
    	boolean isOffloadableFromHMC() { return hmcFiles != null; }
    	boolean isOffloadableFromLpar0() { return lpar0Files != null; }
    	boolean isOffloadableFromLpar1() { return lpar1Files != null; }
    	/**
    	 * The SDO, PST and performance checks only look at hmcFiles[0], so each marker must be the
    	 * first HMC name.
    	 */
    	boolean isSDOCertificate() {return (hmcFiles != null && 
    			                            hmcFiles.length > 0 &&
    			                            "SDO_Certificate".equals(hmcFiles[0])); }
        boolean isPSTSourceTar() {return (hmcFiles != null && 
                                          hmcFiles.length >0 && 
                                          "PST_Source_Tar_Export_HMC_To_Client".equals(hmcFiles[0]));}

        boolean isPSTApplyResult() {return (hmcFiles != null && 
                                            hmcFiles.length > 0 && 
                                            "PST_Apply_Result_Export_HMC_To_Client".equals(hmcFiles[0]));}
        
        /**
         * Tests only the LPAR0 slot, so an entry that should fetch heat data from LPAR1 must use
         * this marker in LPAR0 as well.
         */
        boolean isHeatData() {return (lpar0Files != null && lpar0Files.length > 0 &&
                                      "HotSpot_Summary_Report".equals(lpar0Files[0]));}
        
        /**
         * Both performance sets match here; offloadPerformanceData tells them apart by the set
         * name.
         */
        boolean isPerformanceData() {
            if (hmcFiles != null && hmcFiles.length > 0 &&
                ("Performance_Data_Export_HMC_To_Client".equals(hmcFiles[0]) ||
                "Performance_GUI_Formatted_Data_Export_HMC_To_Client".equals(hmcFiles[0])))
                return true;

            return false;
        }
	}


}
