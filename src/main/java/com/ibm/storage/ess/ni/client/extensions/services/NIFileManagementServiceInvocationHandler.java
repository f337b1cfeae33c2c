package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportClient;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NILogicalConfigCommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIImportFileResultImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * This handler routes file-management calls to HMC or server message-router addresses, and it
 * fetches exported or imported files through NIAuditLogExportClient after the call returns.
 */
public class NIFileManagementServiceInvocationHandler extends
        NIHMCServiceInvocationHandler implements NIESSNIConstants {

    private static final Logger logger = NILoggerFactory
            .getLogger(NIFileManagementServiceInvocationHandler.class);

    /*
     * This class needs to keep a reference to the
     * NIReliableCommunicationsClient for communicating with the HMCs.
     */
    private NIReliableCommunicationsClient rcc = null;

    /*
     * The message router address the command will be sent to by default.
     */
    private static final NIMessageRouterAddress DEFAULT_ADDRESS = new NIMessageRouterAddress(
            2, "HMC");

    /*
     * The message router address of HMC1, used if the client is connected to
     * both HMCs.
     */
    private static final NIMessageRouterAddress HMC1_ADDRESS = new NIMessageRouterAddress(
            2, "HMC1");

    /*
     * The message router address of HMC2, used if the client is connected to
     * both HMCs.
     */
    private static final NIMessageRouterAddress HMC2_ADDRESS = new NIMessageRouterAddress(
            2, "HMC2");

    /*
     * Method Names
     */
    private static final String EXPORT_FILE = "exportFile";
    private static final String IMPORT_FILE = "importFile";
    private static final String QUERY_FILE_NAME = "queryExportFileNames";
    private static final String GENERATE_PST = "generatePSTData";
    private static final String APPLY_PST = "applyPSTData";
    private static final String OFFLOAD_PEPACKAGE = "offloadPEPackage";
    private static final String QUERY_PEPACKAGE = "queryPEPackageStatus";
    private static final String EXPORT_CONFIG_FILE = "exportConfigurationData";
    private static final String ACCEPT_DISCLIAIMER = "acceptDisclaimer";

    /**
     * Constructs an NIFileManagementServiceInvocationHandler using the passed
     * in NIReliableCommunicationsClient.
     * 
     * @param rcc
     *            The NIReliableCommunicationsClient used to communicate with
     *            the HMCs.
     */
    public NIFileManagementServiceInvocationHandler(
            NIReliableCommunicationsClient rcc) {
        super(rcc);
        this.rcc = rcc;
    }

    /**
     * Only exportFile turns NIUnavailableServerException into a return value. It becomes a
     * one-element array holding a failed result, so exportFile callers get an array and not an
     * exception. Every other method rethrows.
     */
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {

        Object result = null;

        try {
            result = super.invoke(proxy, method, args);

        } catch (NIUnavailableServerException e) {

            if (EXPORT_FILE.equals(method.getName())) {
                NIExportFileResultImpl rtn = new NIExportFileResultImpl(false,
                        -1099688445, null, null, 0, 0, null, null);
                NIExportFileResultImpl[] outVals = { rtn };
                result = outVals;
            } else {
                /*
                 * Throw on any other function than exportFile
                 */
                throw e;
            }
        }

        return result;
    }

    /**
     * This method can be overridden in the subclasses to customize the
     * commands.
     * 
     * @param m
     *            - the invoked method
     * @param args
     *            - the arguments to the method
     * @param argsToBeSent
     *            - the arguments to be sent
     * 
     * @return An array of constructed NICommand objects.
     */
    protected NICommand[] getCommands(Method m, Object[] args,
            Class[] argsToBeSent) throws NIParameterInvalidServerException {

        NICommand commands[] = null;
        NIMessageRouterAddress destinationAddress = null;
        NIMessageRouterAddress destinationAddress2 = null;
        int index;

        /*
         * If we are trying to export or import a file, or query the export
         * file names, the HMC parameter decides where the commands go.
         * 
         * If all HMCs are used, then we check to see if we are connected to
         * all HMCs in an HA setup and send one command per HMC.
         */
        if ((IMPORT_FILE.equals(m.getName()) && args.length == 5)
                || (EXPORT_FILE.equals(m.getName()) && args.length == 6 ||

                (QUERY_FILE_NAME.equals(m.getName()) && args.length == 4))) {

            /*
             * The index of the HMC parameter depends on the interface method
             * being invoked.
             *
             * or if we are querying file name
             */
            if (QUERY_FILE_NAME.equals(m.getName())) {
                // queryExportFileNames carries the HMC value at position 2. importFile with 5
                // arguments and exportFile with 6 carry it at position 4. Other argument counts
                // for these methods fall through to the later branches.
                index = 2;
            } else {
                index = 4;
            }

            /*
             * Get the current value of the hmc argument.
             */
            int hmc = (Integer) args[index];

            /*
             * Find out if we are connected to multiple HMCs.
             */
            boolean sendCommandsToAllHMCs = (rcc
                    .getStatusOfConnectionToHMC(0) == 0 && rcc
                    .getStatusOfConnectionToHMC(1) == 0);

            /*
             * Determine the correct "sub" case.
             */
            switch (hmc) {

            // Value 0 means both HMCs, so two commands are built. Before each command is created,
            // args[index] is rewritten, first to 1 and then to 2, so the caller's array ends up
            // holding 2.
            case 0:
                // DCC need to be HA
                commands = new NICommand[2];

                // Send value 1 for HMC
                args[index] = Integer.valueOf(1);
                commands[0] = new NICommand(m, args);

                // Send value 2 for HMC
                args[index] = Integer.valueOf(2);
                commands[1] = new NICommand(m, args);

                // The HMC1 and HMC2 addresses are used only when both connection statuses are 0.
                if (sendCommandsToAllHMCs) {
                    destinationAddress = HMC1_ADDRESS;
                    commands[0].getAddress().setDestinationAddress(
                            destinationAddress);

                    destinationAddress2 = HMC2_ADDRESS;
                    commands[1].getAddress().setDestinationAddress(
                            destinationAddress2);
                } else {
                    /*
                     * If we are not in an HA setup, we have to send both
                     * commands to the default address to make sure a
                     * connection gets made to the appropriate HMC.
                     */
                    destinationAddress = DEFAULT_ADDRESS;

                    commands[0].getAddress().setDestinationAddress(
                            destinationAddress);
                    commands[1].getAddress().setDestinationAddress(
                            destinationAddress);
                }

                break;

            case 1:
            case 2:

                /*
                 * Do not have to check for HA. Always go to the one HMC.
                 */
                commands = new NICommand[1];

                /*
                 * If we are in the HA setup, then send to the appropriate HMC.
                 */
                if (sendCommandsToAllHMCs) {
                    // This builds "HMC1" or "HMC2" with address type 2, matching HMC1_ADDRESS or
                    // HMC2_ADDRESS.
                    destinationAddress = new NIMessageRouterAddress(
                            2,
                            "HMC" + hmc);
                } else {

                    /*
                     * We cannot send to another HMC because there is only a
                     * direct connection to one HMC. Thus, we have to send it
                     * to the default address.
                     */
                    destinationAddress = DEFAULT_ADDRESS;
                }

                commands[0] = new NICommand(m, args);
                commands[0].getAddress().setDestinationAddress(
                        destinationAddress);
                break;

            // Any HMC value other than 0, 1 or 2 is rejected before a command is built.
            default:
                /*
                 * An invalid HMC value was passed.
                 */
                throw new NIParameterInvalidServerException(
                        2, null,
                        "Invalid HMC value.");
            }

            /*
             * The PST calls are sent to both servers of the storage image.
             */
        } else if (GENERATE_PST.equals(m.getName()) || APPLY_PST.equals(m
                .getName())) {

            // Two commands are built, one per server. Each uses address type 1 and the NIESSID
            // text with suffix 0 or 1. For example, an ID whose text is "X" gives "X0" and "X1".
            String serverName = ((NIESSID) args[0]).toString();
            commands = new NICommand[2];
            for (int i = 0; i < commands.length; i++) {
                commands[i] = new NICommand(m, args);
                commands[i].getAddress().setDestinationAddress(
                        new NIMessageRouterAddress(
                                1,
                                serverName + i));
            }

        } else if ((OFFLOAD_PEPACKAGE.equals(m.getName()) && args.length == 3)

        || (QUERY_PEPACKAGE.equals(m.getName()) && args.length == 3)) {

            /*
             * offloadPEPackage and queryPEPackageStatus, with 3 arguments, both
             * have the HMC value at position 2.
             */
            index = 2;
            /*
             * Get the current value of the hmc argument.
             */
            int hmc = (Integer) args[index];

            commands = new NICommand[1];
            commands[0] = new NICommand(m, args);

            // Unlike the import and export branch, an out-of-range HMC value is not rejected here.
            // Anything other than 1 or 2, including 0, becomes a single command to
            // DEFAULT_ADDRESS.
            if ((hmc != 1) && (hmc != 2)) {
                commands[0].getAddress().setDestinationAddress(DEFAULT_ADDRESS);
            } else {
                commands[0].getAddress().setDestinationAddress(
                        new NIMessageRouterAddress(
                                2,
                                "HMC" + hmc));
            }

        } else if (ACCEPT_DISCLIAIMER.equals(m.getName())) {
            // This uses the same two-server addressing as the PST calls, but builds
            // NILogicalConfigCommand objects.
            String serverName = ((NIESSID) args[0]).toString();
            commands = new NICommand[2];

            for (int i = 0; i < commands.length; i++) {
                commands[i] = new NILogicalConfigCommand(m, args);
                commands[i].getAddress().setDestinationAddress(
                        new NIMessageRouterAddress(
                                1,
                                serverName + i));
            }
        } else {
            
             // Only exportFile calls with 4 arguments reach this test, because the 6-argument form
             // is handled in the first branch.
             if(EXPORT_FILE.equals(m.getName()) && args.length == 4 && 
                 ("Performance_Data_Export_HMC_To_Client".equals(args[1])
                            || "Performance_GUI_Formatted_Data_Export_HMC_To_Client".equals(args[1]))
                ){
                
                 // Performance data is only on the HMC1 side
                 commands = new NICommand[1];
                 commands[0] = new NICommand(m, args);
                 commands[0].getAddress().setDestinationAddress(HMC1_ADDRESS);
             }else{
                // Handle the other cases, where we only have to send the commands to the default address.
                commands = new NICommand[1];
                // Every other method, including exportConfigurationData and calls with unmatched
                // argument counts, becomes one command to DEFAULT_ADDRESS.
                commands[0] = new NICommand(m, args);

                commands[0].getAddress().setDestinationAddress(DEFAULT_ADDRESS);
            }
        }

        return commands;

    }

    /**
     * 
     * Fix up the result codes for the export file calls. If any of the exports
     * that succeeded indicate that the file already exists, then change all the
     * statuses to indicate for that reason. Otherwise leave it to the caller to
     * interpret the successful states.
     *
     * @param result The export results from the call to the HMCs.
     * @param overwriteFile A flag to indicate if the user want to overwrite the file or not.
     * 
     * @return True if the file existed, false otherwise.
     */
    private boolean wrapFileAlreadyExistError(NIExportFileResult result[],
            boolean overwriteFile) {

        boolean exists = false;
        File f = null;
        NIExportFileResultImpl tmp = null;

        // When overwrite is requested, nothing is checked and false is returned.
        if (!overwriteFile) {
            for (int i = 0; i < result.length; i++) {
                if (result[i].isSuccessful()) {
                    f = new File(result[i].getTargetDirectory(),
                            result[i].getRelativeFileName());
                    // Existence is checked on the local file system under the result's target
                    // directory. Any local file with the same relative name counts, and the first
                    // match stops the search.
                    if (f.exists()) {
                        exists =  true;
                        break;
                    }
                }
            }

            // Every entry is replaced by a failed result with the same status code, including
            // entries that had already failed. The file details of each entry are kept. The cast
            // requires every entry to be an NIExportFileResultImpl, and the replacement is written
            // into the caller's array.
            if(exists){
                for (int i = 0; i < result.length; i++) {
                    tmp= (NIExportFileResultImpl)result[i];
                    result[i] = new NIExportFileResultImpl(false,
                        -1099688441,
                        tmp.getUniqueFileName(),
                        tmp.getRelativeFileName(), tmp.getHmc(), tmp.getPort(),
                        tmp.getFileSourceNode(), tmp.getTargetDirectory());
                }
            }
        }

        return exists;
    }

    /**
     * For each successful result, the HMC index is resolved to an address and the file is
     * transferred from here. Null or failed entries are copied unchanged. The local file comes
     * from each result, whereas the single-result path takes it from command parameter 2.
     */
    private Object processImportFileResults(NICommand[] results,
            NIImportFileResult[] result) {
        NIImportFileResult[] rtns = null;
        NIImportFileResult dccRslt = null;
        NIAuditLogExportClient cli = null;

        if (result != null) {
            rtns = new NIImportFileResult[result.length];
            /*
             * In this case, we have to do more work. For import, the actual
             * file transfer is done from here, so the DCC must be contacted
             * for each successful result.
             */
            for (int i = 0; i < result.length; i++) {
                rtns[i] = result[i];
                if (result[i] != null && result[i].isSuccessful()) {

                    InetAddress addr = rcc
                            .getServerAddressByIndex(((NIImportFileResultImpl) result[i])
                                    .getHmc());
                    // When there is no address for that HMC, the result becomes a failed one with
                    // the same status code that invoke uses for an unavailable server.
                    if (addr == null) {
                        rtns[i] = new NIImportFileResultImpl(false,
                                -1099688445L);
                    } else {
                        dccRslt = (NIImportFileResultImpl) result[i];

                        /*
                         * Pass the result from the dcc to the cli to get the
                         * file.
                         */
                        cli = new NIAuditLogExportClient(addr,
                                (NIImportFileResultImpl) result[i]);

                        rtns[i] = cli.importFile(((NIImportFileResultImpl) dccRslt)
                                .getOriginalFile());
                    }
                }
            }
        }

        return rtns;
    }

    private Object processImportFileResult(NICommand[] results,
            NIImportFileResult result) {
        NIImportFileResult dccRslt = null;
        NIImportFileResult rtn = result;

        NIAuditLogExportClient cli = null;
        File origFile = null;

        if (result != null && result.isSuccessful()) {

            InetAddress addr = rcc
                    .getServerAddressByIndex(((NIImportFileResultImpl) result)
                            .getHmc());

            if (addr == null) {
                rtn = new NIImportFileResultImpl(false,
                        -1099688445L);
            } else {

                dccRslt = (NIImportFileResultImpl) result;

                /*
                 * Pass the result from the dcc to the cli to get the file
                 */
                cli = new NIAuditLogExportClient(addr,
                        (NIImportFileResultImpl) dccRslt);

                // Parameter 2 of the first command must be a File.
                origFile = (File) results[0].getParameters()[2];

                rtn = cli.importFile(origFile);
            }
        }

        return rtn;
    }

    /**
     * Fetch the exported files for the successful export results.
     * 
     * @param results
     *            the commands that were sent
     * @param result
     *            the export results from the HMCs
     * @return the export results after the files were fetched
     */
    private Object processExportFileResults(NICommand[] results,
            NIExportFileResult[] result) {

        /*
         * Fix up the result codes for the export file calls. If any of the
         * exports that succeeded indicate that the file already exists, then
         * change all the statuses to indicate for that reason.
         */
        NIExportFileResult[] rtns = result;
        NIExportFileResultImpl tmp = null;
        NIAuditLogExportClient cli = null;
        InetAddress addr = null;
        File targetDirectory = null;

        // Parameters are read from the first command only. For exportFile, position 3 is the
        // overwrite flag and position 2 is the target directory.
        Object[] args = results[0].getParameters();

        /*
         * If we got some kind of result from the commands, process. Otherwise,
         * we are done.
         */
        if (result != null) {

            // If any file already exists, all results are already marked failed and no transfer is
            // attempted.
            if (!wrapFileAlreadyExistError(result,
                    ((Boolean) args[3]).booleanValue())) {

                for (int i = 0; i < result.length; i++) {
                    /*
                     * Test to make sure that the call worked.
                     */
                    if (result[i].isSuccessful()) {

                        /*
                         * We have to go get the file from DCC so we need to
                         * find the correct DCC so we can pass this command
                         * along, as we only get the ip address and port, use
                         * the NIReliableCommunicationsClient to find the
                         * correct ip address.
                         */

                        addr = rcc
                                .getServerAddressByIndex(((NIExportFileResultImpl) result[i])
                                        .getHmc());

                        /*
                         * No ip address found for the defined HMC. This is an
                         * error. Change the status and move on.
                         */
                        if (addr == null) {
                            // rtns and result are the same array, so this replacement is written
                            // into the incoming array.
                            rtns[i] = new NIExportFileResultImpl(false,
                                   -1099688445, null, null, 0, 0, null, null);

                        } else {

                            tmp = (NIExportFileResultImpl) result[i];
                            cli = new NIAuditLogExportClient(addr, tmp);

                            targetDirectory = (File) args[2];
                            rtns[i] = (NIExportFileResultImpl) cli.exportFile(targetDirectory, false);
                        }
                    }
                }
            }

        }// got a result
        return rtns;
    }

    /**
     * Handle the configuration data export results and fetch the exported
     * files.
     * 
     * @param results
     *            the commands that were sent
     * @param result
     *            the export results from the HMCs
     * @return an array of two export results
     */
    private Object processConfigurationDataResult(NICommand[] results,
            NIExportFileResult[] result) {
        /*
         * cli allows a user to generate on a hmc, so we will only get 1 good
         * result for later processing there will be 2 results - 1 from cli and
         * 1 from the dcc.
         */
        NIExportFileResult[] clirslt = new NIExportFileResult[2];
        // The last result is treated as the DCC one and every earlier result as a CLI candidate.
        // With 3 results, indexes 0 and 1 are scanned and index 2 becomes clirslt[1]. With a
        // single result, len is 0 and result[0] fills both slots. An empty array fails at
        // result[0].
        int len = result.length - 1;

        clirslt[0] = result[0];
        for (int i = 0; i < len; i++) {
            if (result[i].isSuccessful()) {

                /*
                 * Keep only the part of the relative file name before the
                 * first dot.
                 */
                clirslt[0] = result[i];
                // Only the part of the name before the first dot is kept; for example,
                // "cfg.tar.gz" becomes "cfg". The name is changed on the result object itself,
                // which is also an element of the incoming array.
                String[] trimmedFileName = ((NIExportFileResultImpl) clirslt[0])
                        .getRelativeFileName().split("\\.");
                ((NIExportFileResultImpl) clirslt[0])
                        .setRelativeFileName(trimmedFileName[0]);
                break;
            }
        }
        clirslt[1] = result[len];
        Object[] args = results[0].getParameters();
        // For exportConfigurationData, the overwrite flag is parameter 2 and the target directory
        // is parameter 1.
        if (!wrapFileAlreadyExistError(clirslt, ((Boolean) args[2])
                .booleanValue())) {
            InetAddress addr = null;
            String tmpType = null;

            for (int i = 0; i < clirslt.length; i++) {
                if (clirslt[i].isSuccessful()) {

                    // The result type is saved before the transfer so it can be restored when the
                    // fetched result lacks one, and so it can be put on a failed replacement.
                    tmpType = ((NIExportFileResultImpl) clirslt[i]).getResultType();
                    addr = rcc
                            .getServerAddressByIndex(((NIExportFileResultImpl) clirslt[i])
                                    .getHmc());

                    /*
                     * No ip address found for the defined HMC. This is an error.
                     * Change the status and move on.
                     */
                    if (addr == null) {
                        clirslt[i] = new NIExportFileResultImpl(false,
                                -1099688445,
                                null, null, 0, 0, null, null, tmpType,
                                null);
                    } else {

                        NIExportFileResultImpl tmp = (NIExportFileResultImpl) clirslt[i];
                        NIAuditLogExportClient cli = new NIAuditLogExportClient(
                                addr, tmp);
                        File targetDirectory = (File) args[1];
                        clirslt[i] = (NIExportFileResultImpl) cli.exportFile(
                                targetDirectory, false);

                        if (((NIExportFileResultImpl) clirslt[i]).getResultType() == null)
                            ((NIExportFileResultImpl) clirslt[i]).setResultType(tmpType);

                        if (clirslt[i].isSuccessful()) {

                            String pearchiveFileName = ((NIExportFileResultImpl) clirslt[i])
                                    .getUniqueFileName();
                            // Only files whose unique name carries this marker have their
                            // duplicate lines removed. If that rewrite fails, the slot becomes a
                            // failed result with status 2.
                            if (pearchiveFileName.contains("@thisisconfigfilekey@")) {

                                String filename = clirslt[i]
                                        .getRelativeFileName();
                                boolean accepted = false;
                                File f = new File((File) args[1], filename);
                                accepted = duplicateFile(f);

                                if (!accepted) {
                                    clirslt[i] = new NIExportFileResultImpl(
                                            false, 2, null,
                                            null, 0, 0, null, null, tmpType,
                                            null);
                                }
                            }
                        }
                    }
                }
            }
        }
        return clirslt;
    }

    /**
     * Remove duplicate lines from the exported file
     * 
     * @param f
     *            File where to retrieve the lines
     * @return boolean true if process succeed, false otherwise
     * 
     */
    private boolean duplicateFile(File f) {

        // The whole file is read into memory, keeping the first occurrence of each line in order,
        // and then the file is rewritten in place. For example, lines a, b, a, c become a, b, c.
        // Line endings become the platform separator, including one after the last line.
        boolean success = true;
        BufferedReader bufReader = null;
        BufferedWriter bufWriter = null;
        String tmp = null;

        try {
            bufReader = new BufferedReader(new FileReader(f));
            LinkedHashSet<String> set = new LinkedHashSet<String>();
            while ((tmp = bufReader.readLine()) != null)
                set.add(tmp);

            Iterator<String> iterate = set.iterator();
            // The writer is opened, which truncates the file, only after reading has finished. The
            // reader is still open at that point.
            bufWriter = new BufferedWriter(new FileWriter(f));
            while (iterate.hasNext()) {
                bufWriter.write(iterate.next());
                bufWriter.newLine();
                // Because each line is flushed as it is written, a failure partway through leaves
                // on disk only the lines written so far.
                bufWriter.flush();
            }

        } catch (Exception e) {
            logger.error("Failed to duplicate file.");
            logger.throwable(e);
            success = false;
        } finally {
            // Each close is attempted separately, so a failing reader close still lets the writer
            // close. Any failure makes the result false.
            try {
                if (bufReader != null)
                    bufReader.close();
            } catch (IOException e) {

                logger.error("Failed to close reader.");
                logger.throwable(e);
                success = false;
            }

            try {
                if (bufWriter != null)
                    bufWriter.close();
            } catch (IOException e) {

                logger.error("Failed to close writer.");
                logger.throwable(e);
                success = false;
            }

        }
        return success;
    }

    /**
     * This class can override the method to add its own results processing.
     * 
     * @param results
     *            - the array of results
     * 
     * @return An object to build the result array.
     */
    protected Object processResults(NICommand[] results) throws Exception {

        // The base class result is the starting point. Only the first command's method name
        // selects the post-processing, and any other method returns the base result unchanged.
        Object rtn = super.processResults(results);

        if (results != null && results.length > 0 && results[0] != null) {

            String methodName = results[0].getMethodName();

            if (EXPORT_FILE.equals(methodName)) {
                rtn = processExportFileResults(results,
                        (NIExportFileResult[]) rtn);
            } else if (IMPORT_FILE.equals(methodName)) {

                // An importFile result may be an array or a single result, and its runtime type
                // selects the path.
                if (rtn.getClass().isArray()) {
                    rtn = processImportFileResults(results,
                            (NIImportFileResult[]) rtn);
                } else {
                    rtn = processImportFileResult(results,
                            (NIImportFileResult) rtn);
                }

            } else if (GENERATE_PST.equals(methodName)) {

                // PST results ignore the base result and are rebuilt from each command's response.
                rtn = processPSTExportResult(results);

            } else if (APPLY_PST.equals(methodName)) {

                rtn = processPSTImportResult(results);

            } else if (EXPORT_CONFIG_FILE.equals(methodName)) {
                rtn = processConfigurationDataResult(results,
                        (NIExportFileResult[]) rtn);
            }
        }
        return rtn;
    }

    /**
     * Collect the first import result of each command's response.
     */
    private Object processPSTImportResult(NICommand[] results) {

        // There is one slot per command. A null command or null response leaves its slot null, and
        // only the first element of each response array is kept.
        NIImportFileResult[] result = new NIImportFileResult[results.length];
        for (int i = 0; i < result.length; i++) {

            if (results[i] != null) {

                Object responseData = results[i].retrieveResponseData();

                if (responseData != null) {
                    result[i] = ((NIImportFileResult[]) responseData)[0];
                }
            }
        }
        return result;
    }

    /**
     * Collect the first export result of each command's response.
     */
    private Object processPSTExportResult(NICommand[] results) {

        NIExportFileResult[] result = new NIExportFileResult[results.length];
        for (int i = 0; i < result.length; i++) {

            if (results[i] != null) {

                Object responseData = results[i].retrieveResponseData();

                if (responseData != null) {
                    result[i] = ((NIExportFileResult[]) responseData)[0];
                }
            }
        }
        return result;
    }

}
