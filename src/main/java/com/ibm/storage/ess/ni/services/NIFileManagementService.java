/*
 * Declares the file transfer contract between clients, HMCs and a DS system. It covers exporting
 * and importing files by a String type key, generating and applying PST data, offloading PE
 * packages and dump files and querying their status, exporting or generating configuration data,
 * and accepting a disclaimer. Most methods take an NIESSID first and declare the same four checked
 * exceptions. Dump selection uses the int DUMP_COUNT and DUMP_TYPE constants. Multi-file
 * operations return arrays of export or import results, while offload operations return a single
 * result.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.application.results.NIOffloadFileResult;
import com.ibm.storage.ess.ni.application.results.NIOffloadFileStatusResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;

import java.io.File;
import java.util.List;

/**
 * The export, import and query methods take the file type as a plain String. A string that matches
 * none of the constants below still compiles, so the values must be spelled exactly.
 */
public interface NIFileManagementService {
    // File types
    public static final String HOT_SPOT_SUMMARY_REPORT =
        "HotSpot_Summary_Report";

    /**
     * Unlike the other type keys, this one is lower camel case without underscores.
     */
    public static final String AUDIT_LOGS = "auditLogs";

    public static final String CLIENT_LOG_IMPORT = "Client_Log_Import";

    public static final String SDO_CERTIFICATE = "SDO_Certificate";

    /**
     * The IPSec connection keys come as one import form and four export forms: ALL, STAT, RAW and
     * plain.
     */
    public static final String IPSEC_CONNECTION_FILE_IMPORT =
        "IPSec_Connection_File_Import";

    public static final String IPSEC_CERTIFICATE_FILE_IMPORT =
        "IPSec_Certificate_File_Import";

    public static final String IPSEC_CONNECTION_FILE_EXPORT_ALL =
        "IPSec_Connection_File_Export_All";

    public static final String IPSEC_CONNECTION_FILE_EXPORT_STAT =
        "IPSec_Connection_File_Export_Stat";

    public static final String IPSEC_CONNECTION_FILE_EXPORT_RAW =
        "IPSec_Connection_File_Export_Raw";

    public static final String IPSEC_CONNECTION_FILE_EXPORT =
        "IPSec_Connection_File_Export";

    /**
     * The PST keys name their direction in the text, such as LPAR to HMC or HMC to client. Each
     * direction has its own key.
     */
    public static final String PST_DATA_GENERATE_LPAR_TO_HMC =
        "PST_Data_Generate_Lpar_To_HMC";

    public static final String PST_DATA_APPLY_HMC_TO_LPAR =
        "PST_Data_Apply_HMC_To_Lpar";

    public static final String PST_SRC_TAR_EXPORT_HMC_TO_CLIENT =
        "PST_Source_Tar_Export_HMC_To_Client";

    public static final String PST_APPLY_RESULT_EXPORT_HMC_TO_CLIENT =
        "PST_Apply_Result_Export_HMC_To_Client";

    public static final String SOFTWARE_PID_DATA_IMPORT_CLIENT_TO_HMC =
        "Software_PID_Data_Import_Client_To_HMC";    
    
    public static final String SOFTWARE_APP_DATA_IMPORT_CLIENT_TO_HMC =
        "Software_APP_Data_Import_Client_To_HMC";        
    public static final String PERFORMANCE_DATA_IMPORT_TO_PEER_HMC =
        "Performance_Data_Import_To_Peer_HMC";
    
    public static final String PERFORMANCE_DATA_EXPORT_HMC_TO_CLIENT =
        "Performance_Data_Export_HMC_To_Client";
    
    public static final String
        PERFORMANCE_GUI_FORMATTED_DATA_EXPORT_HMC_TO_CLIENT =
            "Performance_GUI_Formatted_Data_Export_HMC_To_Client";
    
    public static final String PST_DATA_IMPORT_CLIENT_TO_HMC =
        "PST_Data_Import_Client_To_HMC";

    /**
     * DUMP_COUNT_LATEST is 1 while DUMP_COUNT_ALL is -1, so the "all" case is a sentinel rather
     * than a real count.
     */
    public static final int DUMP_COUNT_LATEST = 1;

    public static final int DUMP_COUNT_ALL = -1;

    // RAS PE package type
    public static final int DUMP_TYPE_ALL = 0;

    /**
     * Dump types run from 0 (ALL) to 2 (ODD). They overlap numerically with the DUMP_COUNT values,
     * so a swapped dumpCount and dumpType argument still compiles.
     */
    public static final int DUMP_TYPE_STATESAVE = 1;

    public static final int DUMP_TYPE_ODD = 2;

    // dump filter type
    public static final int GENERAL = 0;

    /**
     * Filter values run from 0 (GENERAL) to 5 (LONGIO) in the same int space as the dump
     * constants. No method here has a parameter named for a filter, though the Object parameter
     * arrays could carry one.
     */
    public static final int ESSNI = 1;

    public static final int ET_TRACES = 2;

    public static final int ET_LOGS = 3;

    public static final int PANICS = 4;

    public static final int LONGIO = 5;

    /**
     * The short form takes only a type, file and overwrite flag. The overload below adds a
     * dumpCount and an untyped Object parameter array.
     */
    NIExportFileResult[] exportFile(NIESSID essid, String type, File file,
        boolean overwrite) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    NIExportFileResult[] exportFile(NIESSID essid, String type, File file,
        boolean overwrite, int dumpCount, Object[] params)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Importing one File returns a single result, while the File array overload below returns an
     * array and also takes a dumpCount.
     */
    NIImportFileResult importFile(NIESSID essid, String type, File file,
        boolean overwrite) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    NIImportFileResult[] importFile(NIESSID essid, String type, File[] files,
        boolean overwrite, int dumpCount) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Lists exportable file names for a type without transferring them; the overload below adds
     * dumpCount and Object parameters, as exportFile does.
     */
    NIExportFileResult[] queryExportFileNames(NIESSID essid, String type)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    NIExportFileResult[] queryExportFileNames(NIESSID essid, String type,
        int dumpCount, Object[] params) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * PST generation and application each take an int HMC id and an overwrite flag, and each
     * returns an array of results.
     */
    NIExportFileResult[] generatePSTData(NIESSID essid, int hmcID,
        boolean overwrite) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    NIImportFileResult[] applyPSTData(NIESSID essid, int hmcId,
        boolean overwrite) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Offload the PE package files of specified type from the DS system.
     * 
     * @param essid
     *            The id of DS system.
     * @param dumpCount
     *            Dump count. Value should be DUMP_COUNT_LATEST or DUMP_COUNT_ALL.
     * @param dumpType
     *            Dump type. Value should be DUMP_TYPE_ALL, DUMP_TYPE_STATESAVE,
     *            DUMP_TYPE_ODD.
     */
    NIOffloadFileResult offloadPEPackage(NIESSID essid, int dumpCount,
        int dumpType) throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Query the status of the offloaded PE package files.
     * 
     * @param essid
     *            The id of DS system.
     * @param dumpCount
     *            Dump count. Value should be DUMP_COUNT_LATEST or DUMP_COUNT_ALL.
     * @param dumpType
     *            Dump type. Value should be DUMP_TYPE_ALL, DUMP_TYPE_STATESAVE,
     *            DUMP_TYPE_ODD.
     */
    NIOffloadFileStatusResult queryPEPackageStatus(NIESSID essid, int dumpCount,
        int dumpType) throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Offloads dump files chosen by name from a List, rather than by the dumpCount and dumpType
     * selectors that offloadPEPackage uses.
     */
    NIOffloadFileResult offloadDumpFiles(NIESSID essid, List<String> fileNames)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * The statesave and ODD status queries below share a name pattern with DUMP_TYPE_STATESAVE and
     * DUMP_TYPE_ODD but take only an ESS id.
     */
    NIOffloadFileStatusResult queryStatesaveStatus(NIESSID essid)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    NIOffloadFileStatusResult queryODDStatus(NIESSID essid)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * The no-argument-filter form lists dump files for an ESS id; the documented overload below
     * narrows the list by dump count and type.
     */
    NIOffloadFileResult listDumpFiles(NIESSID essid)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * List all files matching the dump type and dump count.
     * 
     * @param essid
     *            Id of DS system
     * @param dumpCount
     *            dump count shall be DUMP_COUNT_LATEST or DUMP_COUNT_ALL
     * @param dumpType
     *            dump type shall be 1 of
     *            DUMP_TYPE_ALL/DUMP_TYPE_STATESAVE/DUMP_TYPE_ODD
     * @return The NIOffloadFileResult containing the matched files.
     * 
     */
    public NIOffloadFileResult listDumpFiles(NIESSID essid, int dumpCount,
        int dumpType) throws NIUnavailableServerException,
        NIUnsupportedException, NIUnauthorizedServerException, NIServerException;

    /**
     * Export the DS configuration data.
     * 
     * @param essid
     *            DS system id.
     * @param file
     *            Target file object.
     * @param overwrite
     *            Overwrite option.
     */
    NIExportFileResult[] exportConfigurationData(NIESSID essid, File file,
        boolean overwrite) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Generate the DS configuration data for offloading.
     * 
     * @param essid
     *            ESS id.
     */
    NIConfigQueryResult generateConfigurationData(NIESSID essid)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

    // For Disclaimer and License Agreement
    NIResult acceptDisclaimer(NIESSID essid, NIDisclaimerInfo disclaimer)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException;

}
