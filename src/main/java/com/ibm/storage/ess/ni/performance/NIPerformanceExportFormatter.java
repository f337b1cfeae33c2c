/*
 * Converts a raw performance sample file into a quoted CSV file for one storage unit. Each trimmed
 * input line is checked against the section titles in
 * NIPerformanceConstants.TITLE_COLUMN_NAME_PERF. A title line becomes a display heading plus a
 * header row. Any other line is treated as comma-separated raw counters of the most recent title
 * and is converted by convertRawPerfDataByRT into rates, response times, transfer sizes and
 * bandwidth using NIPerformanceUtil. Pool rows turn pool numbers into user names through
 * getPoolName, which queries extent pools over the message router once per run and caches them in
 * poolMap. The fields essID and poolMap hold per-call state, so concurrent format calls on one
 * instance would share them.
 */
package com.ibm.storage.ess.ni.performance;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIPerformanceServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.performance.NIExportSamplesResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.constants.NIPerformanceConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIInternalMessageRouterSender;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.results.NIExportSamplesResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIPerformanceExportFormatter {
    
    /**
     * reference to logging
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIPerformanceExportFormatter.class);
    
    /**
     * Cache of pool number to pool user name. It stays null until the first pool row of a run.
     * Once it is set, every lookup is served from it, even for numbers it lacks, which then yield
     * null.
     */
    private Map<Integer, String> poolMap = null;
    /**
     * Storage unit of the current run. It fills the third column of system rows and is both the
     * argument and the destination-address prefix of the pool queries.
     */
    private NIESSID essID; 
    
    /**
     * On success it returns the absolute output path with success true and code 0. Every failure
     * path returns a null path with success false and code 2. The output name is built from the
     * unit's serial number, so a repeated export for the same unit replaces the earlier file.
     */
    public NIExportSamplesResult format(NIESSID essID, String rawFileName) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException{
        this.essID = essID;
        // Cleared so that pool names cached for a unit in an earlier call are not reused for this
        // unit.
        this.poolMap = null;
        NIExportSamplesResult result = null;
        
        File inFile = new File(rawFileName);
        File outFile = new File("/extra/var/essni/FORMATTED_PERF_SAMPLES_"
                + NIPerformanceServiceAgent.getSerialNumber(essID) + ".csv");
        
        // createNewFile below returns false when the file already exists, so an old file must be
        // deleted first or the export fails with code 2.
        if(outFile.exists()){
            if(!outFile.delete()){
                logger.error("Fail to delete " + outFile.getName());
                return new NIExportSamplesResultImpl(null, false, 2L);
            }
        }
        try {
            if(!outFile.createNewFile()){
                logger.error("Fail to create " + outFile.getName());
                return new NIExportSamplesResultImpl(null, false, 2L);
            }
        } catch (IOException e) {
            logger.throwable(e);
            return new NIExportSamplesResultImpl(null, false, 2L);
        }
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try{   
            // A missing raw file raises FileNotFoundException here, which is reported as failure
            // code 2 by the first catch below.
            reader = new BufferedReader(new FileReader(inFile));
            writer = new BufferedWriter(new FileWriter(outFile));
            String line = null;
            // Holds the most recent title line, not the previous physical line, because it is
            // assigned only when a title matches. Every data line is converted according to it.
            String previousLine = null;
            while((line = reader.readLine()) != null){
                // Trimmed so that title matching and field splitting ignore surrounding
                // whitespace.
                line = line.trim();
                StringBuffer sb = new StringBuffer();
                boolean isTitle = false;
                // Each table entry is used as a triple: [0] the raw title text, [1] the display
                // heading, and [2] a String[] of header column names.
                for(int i = 0; i < NIPerformanceConstants.TITLE_COLUMN_NAME_PERF.length; i++){
                    if(line.equals(NIPerformanceConstants.TITLE_COLUMN_NAME_PERF[i][0])){
                        isTitle = true;
                        
                        // A blank line separates sections but is not written before the first
                        // title. It is also skipped when the same title appears again in a row,
                        // although the heading and header are still repeated.
                        if(previousLine != null && !previousLine.equals(line)){
                            sb.append("\r\n");
                        }                            
                       
                        previousLine = line;
                        
                        // Writes the quoted heading, an embedded CRLF, then the quoted header
                        // names joined by commas. For example, headers a and b give "a","b".
                        // writer.newLine below ends that row.
                        sb.append("\"").append(NIPerformanceConstants.TITLE_COLUMN_NAME_PERF[i][1]).append("\"").append("\r\n");
                        String[] titleSamples = (String[])NIPerformanceConstants.TITLE_COLUMN_NAME_PERF[i][2];
                        for(int j = 0; j < titleSamples.length; j++){
                            sb.append("\"").append(titleSamples[j]).append("\"");
                            if(j != titleSamples.length - 1){
                                sb.append(",");
                            }
                        }
                        break;
                    }
                }
                // Data lines pass through convertRawPerfDataByRT, which returns one cell per
                // header column of the current section.
                if(isTitle == false){
                    try {
                        String[] newLineContent = convertRawPerfDataByRT(line, previousLine);
                        for(int j = 0; j < newLineContent.length; j++){
                            // Null cells become empty quoted cells, and embedded quotes are
                            // doubled for CSV, so a"b is written as "a""b".
                            sb.append("\"").append((newLineContent[j] == null) ? "" : newLineContent[j].replaceAll("\"", "\"\"")).append("\"");
                            if(j != newLineContent.length - 1){
                                sb.append(",");
                            }
                        }
                    } catch (NIServerException e) {
                        // Only a pool lookup failure raises NIServerException here. The export
                        // stops with code 2, and the lines already written stay in the file.
                        return new NIExportSamplesResultImpl(null, false, 2L);
                    }
                }
                writer.write(sb.toString());
                writer.newLine();
                // Flushed after every row, so the output always holds every complete row processed
                // so far.
                writer.flush();
            }
            
            // Reached only after every input line has been written.
            result = new NIExportSamplesResultImpl(outFile.getAbsolutePath(), true, 0L);
        }catch (FileNotFoundException e) {
            logger.error("Failed to get file with error: " + e.getMessage());
            return new NIExportSamplesResultImpl(null, false, 2L);
        } catch (IOException e){
            logger.error("Failed to init writer with error: " + e.getMessage());
            return new NIExportSamplesResultImpl(null, false, 2L);
        }finally {
            // The writer is closed first, which also flushes it. Close errors are ignored so that
            // the reader is still closed.
            if(writer != null) try {writer.close();} catch (IOException e) {e = null;}
            if(reader != null) try {reader.close();} catch (IOException e) {e = null;}
        }
        
        return result;
    }
    
    /**
     * Builds one output row from a raw data line. The row length comes from the header count of
     * the table entry whose title equals lastTitleName. The field positions and formulas are then
     * chosen by comparing that title with four literal section names. For a table title outside
     * those four, every cell stays null and is written empty. Field 1 is always the interval in
     * milliseconds.
     */
    private String[] convertRawPerfDataByRT(String line, String lastTitleName) throws NIServerException{
        String[] values = line.split(",");
        String[] result = null;
        for(int i = 0; i < NIPerformanceConstants.TITLE_COLUMN_NAME_PERF.length; i++){
            if(lastTitleName.equals(NIPerformanceConstants.TITLE_COLUMN_NAME_PERF[i][0])){
                result = new String[((String[])NIPerformanceConstants.TITLE_COLUMN_NAME_PERF[i][2]).length];
            }
        }
        
        // split drops trailing empty strings, so a line made only of commas yields an empty array,
        // and the all-null row is returned.
        if(values == null || values.length <= 0) {
            return result;
        }
        //for convert the interval unit from millisecond to second
        String intervalFloatText = values[1];           
        // Converts the interval from milliseconds to seconds with one decimal. For example, 300000
        // becomes "300.0". The integer millisecond value is kept below for the rate formulas.
        String intervalText = new DecimalFormat("0.0").format(
                (Integer.valueOf(intervalFloatText).intValue() / 1000.0));
        int intervalMS = Integer.valueOf(intervalFloatText).intValue();
        
        // The -1 values are placeholders. Each branch assigns every counter it uses before reading
        // it.
        long idleReadOps = -1;
        long idleWriteOps = -1;
        long readOps = -1;
        long writeOps = -1;
        long readResponse = -1;
        long writeResponse = -1;
        long readBytes = -1;
        long writeBytes = -1;
        long sequentialReadOps = -1;
        long sequentialWriteOps = -1;
        // System rows: read ops sum fields 5, 2 and 8, and write ops sum 6, 3 and 9. Response
        // counters are in fields 12 and 13, byte counters in 14 and 15, and fields 16 to 19 are
        // copied unchanged.
        if("system_performance_samples".equals(lastTitleName)){
            result[0] = values[0];
            result[1] = intervalText;
            result[2] = essID.toString();
            // Output in thousands of ops per second, using 1024 as the divisor. For example,
            // 3072000 ops over 300000 ms gives 3072000*1000/300000 = 10240, and 10240/1024 = 10.0.
            readOps = Long.valueOf(values[5]) + Long.valueOf(values[2]) + Long.valueOf(values[8]);
            result[3] = String.valueOf(NIPerformanceUtil.calculateKIOPS(readOps, intervalMS));
            writeOps = Long.valueOf(values[6]) + Long.valueOf(values[3]) + Long.valueOf(values[9]);
            result[4] = String.valueOf(NIPerformanceUtil.calculateKIOPS(writeOps, intervalMS));
            result[5] = String.valueOf(NIPerformanceUtil.calculateKIOPS(readOps + writeOps, intervalMS));
            // The read ratio is computed from the already rounded KIOPS strings. For example, 10.0
            // read and 12.5 total give "0.80". It is left empty when either value is zero, which
            // avoids division by zero.
            float readOPS = Float.valueOf(result[3]);
            float totalOPS = Float.valueOf(result[5]);
            if(readOPS > 0 && totalOPS > 0) {
                result[6] = new DecimalFormat("0.00").format(readOPS/totalOPS);
            } else {
                result[6] = "";
            }
            
            readResponse = Long.valueOf(values[12]);
            // The response counter is in 16 ms units. For example, 50 units over 100 ops gives
            // 50*16/100 = 8.0 ms.
            result[7] = String.valueOf(NIPerformanceUtil.calculateResponseTime(readOps, readResponse));
            writeResponse = Long.valueOf(values[13]);
            result[8] = String.valueOf(NIPerformanceUtil.calculateResponseTime(writeOps, writeResponse));
            result[9] = String.valueOf(NIPerformanceUtil.calculateResponseTime(readOps + writeOps, readResponse + writeResponse));
            
            readBytes = Long.valueOf(values[14]);
            // The byte counter is in 128 KB units. For example, 10 units over 5 ops gives 10*128/5
            // = 256.0 KB per operation.
            result[10] = String.valueOf(NIPerformanceUtil.calculateTransferSize(readBytes, readOps));
            writeBytes = Long.valueOf(values[15]);
            result[11] = String.valueOf(NIPerformanceUtil.calculateTransferSize(writeBytes, writeOps));
            result[12] = String.valueOf(NIPerformanceUtil.calculateTransferSize(readBytes + writeBytes, readOps + writeOps));
            
            // MB per second from 128 KB units. For example, 2400 units gives 2400*128/1024 = 300
            // MB, and 300*1000/300000 ms = 1.0.
            result[13] = String.valueOf(NIPerformanceUtil.calculateBandwidth(readBytes, intervalMS));
            result[14] = String.valueOf(NIPerformanceUtil.calculateBandwidth(writeBytes, intervalMS));
            result[15] = String.valueOf(NIPerformanceUtil.calculateBandwidth(readBytes + writeBytes, intervalMS));
            
            // percentage of the read operations
            idleReadOps = Long.valueOf(values[4]) + Long.valueOf(values[7]) + Long.valueOf(values[10]);
            // The percentage stays 0 unless both counts are positive. Math.round rounds half up,
            // so 25 of 200 gives 12.5 and is written as 13.
            long idleReadPercent = 0;
            if(idleReadOps > 0 && readOps > 0) {
                idleReadPercent = Math.round(idleReadOps * 100.0 / readOps);
            }
            result[16] = String.valueOf(idleReadPercent);
            // percentage of all operations
            idleWriteOps = Long.valueOf(values[11]);
            long totalOps = readOps + writeOps;
            // Unlike the read percentage, this one is measured against read plus write ops.
            long idleWritePercent = 0;
            if(idleWriteOps > 0 && totalOps > 0) {
                idleWritePercent = Math.round(idleWriteOps * 100.0 / totalOps);
            }
            result[17] = String.valueOf(idleWritePercent);
            // These four raw fields are copied through without conversion.
            result[18] = values[16];
            result[19] = values[17];
            result[20] = values[18];
            result[21] = values[19];
            
        } else if ("rank_performance_samples".equals(lastTitleName)) {
            // Rank rows: the rank label is "MA" followed by field 3. Byte counters are in fields 4
            // and 5, ops in 6 and 7, and response counters in 8 and 9, so these indexes differ
            // from the pool and port layouts.
            result[0] = values[0];
            result[1] = intervalText;
            result[2] = "MA" + values[3];
            readOps = Long.valueOf(values[6]);
            result[3] = String.valueOf(NIPerformanceUtil.calculateKIOPS(readOps, intervalMS));
            writeOps = Long.valueOf(values[7]);
            result[4] = String.valueOf(NIPerformanceUtil.calculateKIOPS(writeOps, intervalMS));
            result[5] = String.valueOf(NIPerformanceUtil.calculateKIOPS(readOps + writeOps, intervalMS));
            
            readResponse = Long.valueOf(values[8]);
            result[6] = String.valueOf(NIPerformanceUtil.calculateResponseTime(readOps, readResponse));
            writeResponse = Long.valueOf(values[9]);
            result[7] = String.valueOf(NIPerformanceUtil.calculateResponseTime(writeOps, writeResponse));
            result[8] = String.valueOf(NIPerformanceUtil.calculateResponseTime(readOps + writeOps, readResponse + writeResponse));
            
            readBytes = Long.valueOf(values[4]);
            result[9] = String.valueOf(NIPerformanceUtil.calculateTransferSize(readBytes, readOps));
            writeBytes = Long.valueOf(values[5]);
            result[10] = String.valueOf(NIPerformanceUtil.calculateTransferSize(writeBytes, writeOps));
            result[11] = String.valueOf(NIPerformanceUtil.calculateTransferSize(readBytes + writeBytes, readOps + writeOps));
            
            result[12] = String.valueOf(NIPerformanceUtil.calculateBandwidth(readBytes, intervalMS));
            result[13] = String.valueOf(NIPerformanceUtil.calculateBandwidth(writeBytes, intervalMS));
            result[14] = String.valueOf(NIPerformanceUtil.calculateBandwidth(readBytes + writeBytes, intervalMS));
            
        } else if ("pool_performance_samples".equals(lastTitleName)) {
            result[0] = values[0];
            result[1] = intervalText;
            // Field 2 is expected to be the pool number. If it is not numeric, the raw text is
            // kept after the stack trace is printed.
            String poolName = values[2];
            try {
                // The first pool row of a run may send the extent pool query. A failure there
                // propagates as NIServerException and aborts the export in format.
                poolName = getPoolName(Integer.valueOf(poolName));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A number missing from the pool cache yields null, so the raw number is written
            // instead.
            if(poolName == null) {
                poolName = values[2];
            }
            result[2] = poolName;
            readOps = Long.valueOf(values[5]);
            result[3] = String.valueOf(NIPerformanceUtil.calculateKIOPS(readOps, intervalMS));
            writeOps = Long.valueOf(values[6]);
            result[4] = String.valueOf(NIPerformanceUtil.calculateKIOPS(writeOps, intervalMS));
            result[5] = String.valueOf(NIPerformanceUtil.calculateKIOPS(readOps + writeOps, intervalMS));
            
            readResponse = Long.valueOf(values[7]);
            result[6] = String.valueOf(NIPerformanceUtil.calculateResponseTime(readOps, readResponse));
            writeResponse = Long.valueOf(values[8]);
            result[7] = String.valueOf(NIPerformanceUtil.calculateResponseTime(writeOps, writeResponse));
            result[8] = String.valueOf(NIPerformanceUtil.calculateResponseTime(readOps + writeOps, readResponse + writeResponse));
            
            readBytes = Long.valueOf(values[3]);
            result[9] = String.valueOf(NIPerformanceUtil.calculateTransferSize(readBytes, readOps));
            writeBytes = Long.valueOf(values[4]);
            result[10] = String.valueOf(NIPerformanceUtil.calculateTransferSize(writeBytes, writeOps));
            result[11] = String.valueOf(NIPerformanceUtil.calculateTransferSize(readBytes + writeBytes, readOps + writeOps));
            
            result[12] = String.valueOf(NIPerformanceUtil.calculateBandwidth(readBytes, intervalMS));
            result[13] = String.valueOf(NIPerformanceUtil.calculateBandwidth(writeBytes, intervalMS));
            result[14] = String.valueOf(NIPerformanceUtil.calculateBandwidth(readBytes + writeBytes, intervalMS));
            
            // These four raw fields are copied with fields 10 and 11 written in swapped order.
            result[15] = values[9];
            result[16] = values[11];
            result[17] = values[10];
            result[18] = values[12];
            
        } else if ("port_performance_samples".equals(lastTitleName)) {
            result[0] = values[0];
            result[1] = intervalText;
            // The port ID is written in hex, padded to four digits with an "I" prefix. For
            // example, 256 becomes "I0100".
            result[2] = NIPerformanceUtil.getIOPortIDText(Integer.valueOf(values[2]));
            
            // Port rows carry two groups of the same six counters, fields 3 to 8 and 9 to 14. Each
            // group holds read and write bytes, then response counters, then ops. The matching
            // counters of both groups are summed before the usual formulas are applied.
            long readOps_sum = 0;
            long writeOps_sum = 0;
            
            long readResponse_sum = 0;
            long writeResponse_sum = 0;
            
            long readBytes_sum = 0;
            long writeBytes_sum = 0;
            
            readOps_sum += Long.valueOf(values[7]);
            writeOps_sum += Long.valueOf(values[8]);
            
            readOps_sum += Long.valueOf(values[13]);
            writeOps_sum += Long.valueOf(values[14]);
            
            result[3] = String.valueOf(NIPerformanceUtil.calculateKIOPS(readOps_sum, intervalMS));
            result[4] = String.valueOf(NIPerformanceUtil.calculateKIOPS(writeOps_sum, intervalMS));
            result[5] = String.valueOf(NIPerformanceUtil.calculateKIOPS(readOps_sum + writeOps_sum, intervalMS));
            
            readResponse_sum += Long.valueOf(values[5]);
            writeResponse_sum += Long.valueOf(values[6]);
            
            readResponse_sum += Long.valueOf(values[11]);
            writeResponse_sum += Long.valueOf(values[12]);

            result[6] = String.valueOf(NIPerformanceUtil.calculateResponseTime(readOps_sum, readResponse_sum));
            result[7] = String.valueOf(NIPerformanceUtil.calculateResponseTime(writeOps_sum, writeResponse_sum));
            result[8] = String.valueOf(NIPerformanceUtil.calculateResponseTime(readOps_sum + writeOps_sum, readResponse_sum + writeResponse_sum));
            
            readBytes_sum += Long.valueOf(values[3]);
            writeBytes_sum += Long.valueOf(values[4]);
            
            readBytes_sum += Long.valueOf(values[9]);
            writeBytes_sum += Long.valueOf(values[10]);
            
            result[9] = String.valueOf(NIPerformanceUtil.calculateTransferSize(readBytes_sum , readOps_sum));
            result[10] = String.valueOf(NIPerformanceUtil.calculateTransferSize(writeBytes_sum, writeOps_sum));
            result[11] = String.valueOf(NIPerformanceUtil.calculateTransferSize(readBytes_sum + writeBytes_sum, readOps_sum + writeOps_sum));
            
            result[12] = String.valueOf(NIPerformanceUtil.calculateBandwidth(readBytes_sum, intervalMS));
            result[13] = String.valueOf(NIPerformanceUtil.calculateBandwidth(writeBytes_sum, intervalMS));
            result[14] = String.valueOf(NIPerformanceUtil.calculateBandwidth(readBytes_sum + writeBytes_sum, intervalMS));
            
            // The first extra column is the int sum of the seventeen raw counts in fields 15 to
            // 31. The following columns copy those fields individually in a reordered sequence,
            // starting with field 23.
            result[15] = String.valueOf(Integer.valueOf(values[15]) + Integer.valueOf(values[16]) + Integer.valueOf(values[17]) + Integer.valueOf(values[18]) + Integer.valueOf(values[19]) + Integer.valueOf(values[20]) + Integer.valueOf(values[21]) + Integer.valueOf(values[22]) + Integer.valueOf(values[23]) + Integer.valueOf(values[24]) + Integer.valueOf(values[25]) + Integer.valueOf(values[26]) + Integer.valueOf(values[27]) + Integer.valueOf(values[28]) + Integer.valueOf(values[29]) + Integer.valueOf(values[30]) + Integer.valueOf(values[31]));
            result[16] = values[23];
            result[17] = values[15];
            result[18] = values[16];
            result[19] = values[17];
            result[20] = values[20];
            result[21] = values[18];
            result[22] = values[19];
            result[23] = values[21];
            result[24] = values[22];
            result[25] = values[24];
            result[26] = values[25];
            result[27] = values[26];
            result[28] = values[27];
            result[29] = values[28];
            result[30] = values[29];
            result[31] = values[30];
            result[32] = values[31];
            
        } 
        // Null only if lastTitleName matches no table title.
        return result;
    }
    
    /**
     * return the pool name according to pool number. 
     * @param poolNum pool number
     * @return pool name
     * @throws NIServerException 
     */
    private String getPoolName(int poolNum) throws NIServerException {
        // Cache hit. An unknown number returns null here without querying the unit again.
        if(poolMap != null) {
            return poolMap.get(poolNum);
        }
        Map<Integer, String> pools = new HashMap<Integer, String>();
        
        // Two identical getExtentPools commands are built. They differ only in the destination
        // address, which is essID plus the index 0 or 1.
        final NICommand[] cmds = new NICommand[2];
        //get all pools from ESS
        Method m = null;
        try {
            // The command carries a reflected Method, so a lookup failure here is reported as
            // NIServerException code 2.
            m = NILogicalConfigurationService.class.getMethod(
                    "getExtentPools",
                    new Class[] { NIESSID.class });
        } catch (Exception e) {
            logger.throwable(e);
            throw new NIServerException(2, e.getMessage());
        }        
        for (int i = 0; i < cmds.length; i++) {
            cmds[i] = new NICommand(m, new Object[] { essID });
            cmds[i].getAddress().setDestinationAddress(
                    new NIMessageRouterAddress(1, essID.toString() + i));
            NICommandID cmdID = new NICommandID();
            cmds[i].setID(cmdID);
        }

        //send the commands and wait for the responses
        NICommand[] responses = NIInternalMessageRouterSender.getInstance().send(cmds, 600000L);
        for (int j = 0; j < responses.length; j++) {
            // Missing responses and null response data are skipped, so pools can end up with
            // entries from only one destination, or with none.
            if (responses[j] != null) {
                try {
                    // An exception carried by a response is rethrown, wrapped with code 2 unless
                    // it is already an NIServerException.
                    responses[j].checkException();
                } catch (Exception e) {
                    logger.throwable(e);
                    if (e instanceof NIServerException) 
                        throw (NIServerException) e;
                    else
                        throw new NIServerException(2, e.getMessage());
                }
                Object o = responses[j].retrieveResponseData();
    
                if (o != null) {
                    NIConfigQueryResult retVal = (NIConfigQueryResult) o;
                    if (!retVal.isSuccessful()) {
                        logger.error("Failed to get extent pools with error: " + retVal.getCode());
                        throw new NIServerException(2);
                    }
                    // Pools from both responses are merged into one map. If a pool number appears
                    // twice, the name processed later wins.
                    for(NIExtentPool pool : (List<NIExtentPool>)retVal.getResourceList()) {
                        pools.put(pool.getID().getExtentPoolNumber(), pool.getUserName());
                    }
                }
            }
        }
        // The map is cached even when it is empty, so later rows in this run return null and fall
        // back to the raw number without another query.
        poolMap = pools;
        return poolMap.get(poolNum);
    }
    

}
