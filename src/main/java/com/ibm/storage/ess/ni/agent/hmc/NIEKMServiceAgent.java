/*
 * Serves key manager requests from DA. handleEKMRequest checks that a request is addressed to this
 * HMC, then dispatches on its suborder: it opens, closes or uses a socket held by the shared
 * NIEKMSocketManager, writes key store backup chunks to disk, reports key server and HMC paths, or
 * answers a ping. Every reply starts with the same 136-byte big-endian header from
 * buildCommonResultBytes, which carries a status byte, and some replies append data after it.
 * Sockets are keyed by the request's machine name joined with its LPAR number, so open, send and
 * close must see the same pair. Separately, it toggles KMIP forwarding through a shell script and
 * checks that the configured key servers share one protocol.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMSocketManager;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMDataObject;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIEKMResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.results.NIEKMResultImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.services.NIEKMService;
import com.ibm.storage.ess.ni.util.NIProcessUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;

public class NIEKMServiceAgent implements NIEKMService {
    /**
     * Directory holding one key store backup file per machine name; getBackupFile refuses names
     * that resolve outside it.
     */
    private static final String KEY_STORE_BACKUP_DIR =
            "/opt/essni/etc";

    /**
     * Script run by handlePortForwarding with exactly one of the two flags below.
     */
    private static final String FILE_RS_HMC_PROXY =
            "/opt/esshmc/bin/rsHMCProxy.sh";
    private static final String PARAM_RS_HMC_PROXY_ENABLE =
            "--enable-KMIP";
    private static final String PARAM_RS_HMC_PROXY_DISABLE =
            "--disable-KMIP";

    private static final Logger logger = NILoggerFactory.getLogger(NIEKMServiceAgent.class);

    /**
     * These two maxima size the HMC and EKM number arrays in the path list reply, so changing them
     * changes its fixed 80-byte layout.
     */
    public static final int KM_MAX_HMC_PATHS = 2;
    public static final int KM_MAX_EKM_PATHS = 4;

    /**
     * Status byte values that buildCommonResultBytes places at offset 39 of each reply header.
     */
    public static final byte DA_CI_CMD_RC_SUCCESSFUL = 0;
    public static final byte DA_CI_CMD_RC_RETRY = 1;
    public static final byte DA_CI_CMD_RC_SOFT_ERROR = 2;
    public static final byte DA_CI_CMD_RC_NO_PATHS_WORK = 3;
    public static final byte DA_CI_CMD_RC_BAD_PARMS = 4;
    public static final byte DA_CI_CMD_RC_UNKNOWN_ORDER = 5;
    public static final byte DA_CI_CMD_RC_HARD_ERROR = 6;
    /**
     * Same value as DA_CI_CMD_RC_UNKNOWN_ORDER; handleUnknownSuborder sends it.
     */
    public static final byte DA_CI_CMD_RC_UNKNOWN = 5;

    //Subcommand values for DA CI
    public static final int DA_EVT_SUB_CMD_EKM_OPEN = 1;
    public static final int DA_EVT_SUB_CMD_EKM_CLOSE = 2;
    public static final int DA_EVT_SUB_CMD_SEND_MSG_TO_EKM = 3;
    public static final int DA_EVT_SUB_CMD_GET_EKM_PATH_LIST = 4;
    public static final int DA_EVT_SUB_CMD_BACKUP_KEY_STORE = 5;
    public static final int DA_EVT_SUB_CMD_PING_ESSNI = 6;
    public static final int DA_EVT_SUB_CMD_PING_HMC = 7;
    public static final int DA_EVT_SUB_CMD_NOTIFY_DA = 8;
    public static final int DA_EVT_SUB_CMD_GENERATE_SEED = 9;
    public static final int DA_EVT_SUB_CMD_KMIP_REQUEST = 10;
    /**
     * Only suborders 1, 2, 3, 4, 5 and 7 have handlers in handleEKMRequest; the others, this one
     * included, get the unknown-suborder reply.
     */
    public static final int DA_EVT_SUB_CMD_EKM_NO_MATCH_SNMP_TRAP = 64;

    /**
     * Shared socket manager; its sockets are keyed by machine name plus LPAR number.
     */
    private NIEKMSocketManager socketManager
            = NIEKMSocketManager.getEKMSocketManager();
    private NIDomainServiceAgent myDsa = null;

    public NIEKMServiceAgent(NIDomainServiceAgent dsa)
    {
        // Set before the lookup thread starts, because handleGetEKMList queries it.
        myDsa = dsa;
        // Builds one path list in the background from a zeroed 256-byte request, which queries the
        // key servers and resolves their host names; the reply is discarded, and this call skips
        // isAcceptable.
        new Thread("EKM DNS Lookup Thread") {
            public void run() {
                logger.debug_general("Starting DNS lookup for EKM IPs");
                NIEKMDataObject dataObj = new NIEKMDataObject(new byte[256]);
                handleGetEKMList(dataObj);
                logger.debug_general("DNS lookup completed");
            }
        }.start();
    }



    @Override
    public NIEKMResult handleEKMRequest(NIEKMDataObject dataObj) {
        logger.debug_general("Process EKM request { " + dataObj + " }");

        // A rejected request gets a soft-error header and an unsuccessful result, and no handler
        // runs.
        if (!(isAcceptable(dataObj))) {
            logger.error("Unacceptable EKM data object received, handling...");
            return handleUnacceptableData(dataObj);
        }

        NIEKMResult result = null;
        // Every handler below except handleKeyStoreBackup marks its result successful whatever its
        // status byte; only the unknown-suborder and rejection replies are marked unsuccessful.
        switch (dataObj.subOrder) {
            case DA_EVT_SUB_CMD_EKM_OPEN:
                logger.debug_general("Open socket suborder command received from DA..");
                result = handleSocketOpen(dataObj);
                break;
            case DA_EVT_SUB_CMD_EKM_CLOSE:
                logger.debug_general("Close socket suborder command received from DA..");
                result = handleSocketClose(dataObj);
                break;
            case DA_EVT_SUB_CMD_BACKUP_KEY_STORE:
                logger.debug_general("Backup key store suborder command received from DA..");
                result = handleKeyStoreBackup(dataObj);
                break;
            case DA_EVT_SUB_CMD_GET_EKM_PATH_LIST:
                logger.debug_general("Get EKM path list command received from DA..");
                result = handleGetEKMList(dataObj);
                break;
            case DA_EVT_SUB_CMD_SEND_MSG_TO_EKM:
                logger.debug_general("Send data to EKM suborder command received from DA..");
                result = handleSendData(dataObj);
                break;
            case DA_EVT_SUB_CMD_PING_HMC:
                logger.debug_general("Ping HMC command received from DA..");
                result = handlePingHMC(dataObj);
                break;
            default:
                logger.debug_general("Unknown suborder command received from DA, " +
                        "sub order = " + dataObj.subOrder);
                result = handleUnknownSuborder(dataObj);
        }

        return result;
    }

    private NIEKMResult handleUnknownSuborder(NIEKMDataObject dataObj) {
        //We return the full thing even if it's all zeros
        final int basicLength = 136;
        // Header-only reply with status 5, marked unsuccessful.
        ByteBuffer buff = ByteBuffer.allocate(basicLength);
        buff = buildCommonResultBytes(dataObj, buff, basicLength,
                DA_CI_CMD_RC_UNKNOWN);
        logger.debug_general("EKM result got returned for handleUnknownSuborder");
        return new NIEKMResultImpl(buff.array(), false, 0);
    }

    private NIEKMResult handleKeyStoreBackup(NIEKMDataObject dataObj) {
        byte result = DA_CI_CMD_RC_SOFT_ERROR;
        try {
            // The file name comes from the request's machine field; a name that resolves outside
            // the backup directory throws IOException here, which leaves the status as soft error.
            File keyStoreFile = getBackupFile(dataObj.machine);
            // eData[0] is the byte offset to write at and eData[1] is the number of payload bytes
            // to write.
            long startWriteOffset = dataObj.eData[0];
            int dataLength = dataObj.eData[1];
            // A negative offset or length, or a length longer than the payload, gives BAD_PARMS
            // without touching the file.
            if (startWriteOffset >= 0 && dataLength >= 0 &&
                    dataLength <= dataObj.kmPayload.length) {
                RandomAccessFile aFile = new RandomAccessFile(keyStoreFile, "rw");
                //make space for new data if necessary
                if (aFile.length() < startWriteOffset) {
                    //size is int so this cast should be fine
                    byte[] b = new byte[(int) (startWriteOffset - aFile.length())];
                    // Writing the zero padding from the current end leaves the file pointer at
                    // startWriteOffset, so the payload lands there; for a 10-byte file and offset
                    // 16, 6 zeros go at 10 to 15 and the payload starts at 16.
                    aFile.seek(aFile.length());
                    aFile.write(b);
                } else {
                    //Some data already makes sense, seek to start location
                    aFile.seek(startWriteOffset);
                }
                // Only the first dataLength payload bytes are written; they overwrite any bytes
                // already in that range and grow the file if needed.
                aFile.write(dataObj.kmPayload, 0, dataLength);
                aFile.close();
                logger.debug_detailed("Key store backup is successful.");
                result = DA_CI_CMD_RC_SUCCESSFUL;
            }
            else{
                logger.error("Unable to backup key store because of bad parameters");
                result = DA_CI_CMD_RC_BAD_PARMS;
            }
        } catch (IOException e) {
            logger.error("Error occurs when backing up key store");
            logger.throwable(e);
        }
        //We return the full thing even if it's all zeros
        final int basicLength = 136;
        ByteBuffer buff = ByteBuffer.allocate(basicLength);
        buff = buildCommonResultBytes(dataObj, buff, basicLength, result);
        logger.debug_general("EKM result got returned for handleKeyStoreBackup");
        // Success follows the status byte, so BAD_PARMS and IO failures are reported unsuccessful.
        return new NIEKMResultImpl(buff.array(), (result == DA_CI_CMD_RC_SUCCESSFUL), 0);
    }

    private NIEKMResult handlePingHMC(NIEKMDataObject dataObj) {
        //We return the full thing even if it's all zeros
        final int basicLength = 136;
        ByteBuffer buff = ByteBuffer.allocate(basicLength);
        // Always answers successful, since reaching this point needs only an accepted request.
        buff = buildCommonResultBytes(dataObj, buff, basicLength,
                DA_CI_CMD_RC_SUCCESSFUL);
        logger.debug_general("EKM result got returned for handlePingHMC");
        return new NIEKMResultImpl(buff.array(), true, 0);
    }

    private NIEKMResult handleGetEKMList(NIEKMDataObject dataObj) {
        byte statusCode = DA_CI_CMD_RC_SUCCESSFUL;
        List<NIEKMServer> ekmList = null;
        try {
            // A failed query or any exception sets soft error but still builds the reply, with an
            // EKM count of zero.
            NIConfigQueryResult queryResult = myDsa.getEkmServers();
            if (queryResult.isSuccessful()) {
                ekmList = queryResult.getResourceList();
            }
            else{
                logger.error("EKM result from RAS failed.");
                statusCode = DA_CI_CMD_RC_SOFT_ERROR;
            }
        } catch (Exception e) {
            logger.throwable(e);
            statusCode = DA_CI_CMD_RC_SOFT_ERROR;
        }

        byte[] ekmNumbers = new byte[KM_MAX_EKM_PATHS];
        byte[][] ekmIpAddresses = new byte[KM_MAX_EKM_PATHS][16];
        int ekmIndex = 0;
        for (int x = 0; ekmList != null && x < ekmList.size(); x++) {
            NIEKMServer ekmServer = ekmList.get(x);
            // only online key servers are reported
            if (ekmServer.getCondition() == 2) {
                // Online servers take slots in list order, and ekmIndex, which counts them,
                // becomes the EKM count in the reply.
                ekmNumbers[ekmIndex] = (byte) ((NIEKMServerID) ekmServer.getID()).getEKMNumber();
                try {
                    // An IPv4 result fills the first 4 bytes of the 16-byte slot and an IPv6
                    // result fills all 16; a failed lookup leaves zeros, but the server is still
                    // counted.
                    InetAddress address = InetAddress.getByName(ekmServer.getIP());
                    System.arraycopy(address.getAddress(), 0,
                            ekmIpAddresses[ekmIndex], 0, address.getAddress().length);
                } catch (Exception e) {
                    logger.warning("Unable to resolve IP for ekm number " + ekmIndex +
                            " (" + ekmServer.getIP() + "), leaving it all 0s");
                }
                ekmIndex++;
            }
        }

        //Check for HMC paths
        byte[] hmcNumbers = new byte[KM_MAX_HMC_PATHS];
        NIRoutingTable routingTable = NIRoutingTable.getRoutingTable();
        NIRoutingTableEntry tableEntry;
        int hmcIndex = 0;
        // Checks HMC1 and HMC2 and packs the numbers of usable HMCs from index 0, so hmcIndex ends
        // as the HMC count.
        for (int x = 1; x < (KM_MAX_HMC_PATHS + 1); x++) {
            String serverName = "HMC" + x;
            //Our local HMC is always counted, others only if online
            if (NIMessageRouterMetaData.getEssServerName().equals(serverName)) {
                hmcNumbers[hmcIndex++] = (byte) x;
            } else {
                tableEntry = routingTable.get(serverName);
                // A missing routing entry is treated like an offline HMC.
                if (tableEntry != null && tableEntry.isEssOnline()) {
                    hmcNumbers[hmcIndex++] = (byte) x;
                }
            }
        }

        // counts, HMC numbers, alignment, EKM numbers and EKM addresses
        final int strucLength = 80;
        // Sizes add up as 4+4+2+2+4+64 = 80 bytes, ints are written big-endian by ByteBuffer
        // default, and unused slots stay zero.
        ByteBuffer struc = ByteBuffer.allocate(strucLength);
        struc.putInt(ekmIndex);
        struc.putInt(hmcIndex);
        struc.put(hmcNumbers);
        struc.put(new byte[2]);
        struc.put(ekmNumbers);
        for (int x = 0; x < ekmIpAddresses.length; x++) {
            struc.put(ekmIpAddresses[x]);
        }

        // The reply is the 136-byte header, whose length field reads 216, followed by the 80-byte
        // structure.
        final int resultLength = 136 + strucLength;
        ByteBuffer result = ByteBuffer.allocate(resultLength);
        result = buildCommonResultBytes(dataObj, result, resultLength, statusCode);
        result.put(ByteBuffer.wrap(struc.array()));
        logger.debug_general("EKM result got returned for handleGetEKMList");
        return new NIEKMResultImpl(result.array(), true, 0);
    }

    private NIEKMResult handleSocketOpen(NIEKMDataObject dataObj) {
        byte statusCode = DA_CI_CMD_RC_SUCCESSFUL;
        NIEKMServer ekm = null;
        //Get the info about the EKM we want to talk to
        //Find what machine we want to talk to
        try {
            // Queries the configuration for just the server with the request's ekmId; an empty or
            // failed answer sets soft error.
            NIEKMServerID id[] = new NIEKMServerID[1];
            id[0] = new NIEKMServerID(dataObj.ekmId);
            NIConfigQueryResult queryResult = myDsa.getEkmServers(id);
            if (queryResult.isSuccessful() && queryResult.getResourceList() != null &&
                    queryResult.getResourceList().size() > 0) {
                ekm = (NIEKMServer) queryResult.getResourceList().get(0);
            } else {
                statusCode = DA_CI_CMD_RC_SOFT_ERROR;
                logger.error("Failed to obtain an EKM from RAS for " + dataObj.ekmId);
            }
        } catch (Exception e) {
            statusCode = DA_CI_CMD_RC_SOFT_ERROR;
            logger.throwable(e);
        }

        try {
            // The socket opens only when the lookup found a server, under the key machine plus
            // LPAR number; machine M1 with LPAR 2 gives key M12, which close and send must
            // rebuild.
            if (statusCode == DA_CI_CMD_RC_SUCCESSFUL && ekm != null) {
                socketManager.openNewSocket(dataObj.machine + dataObj.lpar,
                        dataObj.ekmId, ekm.getIP(), ekm.getPort());
            }
        } catch (Exception e) {
            logger.throwable(e);
            statusCode = DA_CI_CMD_RC_SOFT_ERROR;
        }

        //We return the full thing even if it's all zeros
        final int basicLength = 136;
        ByteBuffer result = ByteBuffer.allocate(basicLength);
        result = buildCommonResultBytes(dataObj, result, basicLength, statusCode);
        logger.debug_general("EKM result got returned for handleSocketOpen");
        return new NIEKMResultImpl(result.array(), true, 0);
    }

    private NIEKMResult handleSocketClose(NIEKMDataObject dataObj) {
        byte statusCode = DA_CI_CMD_RC_SUCCESSFUL;
        try {
            // Closes the socket under the same machine plus LPAR key used when it was opened.
            socketManager.close(dataObj.machine + dataObj.lpar);
        } catch (IOException e) {
            logger.throwable(e);
            // Status 1 is the value of DA_CI_CMD_RC_RETRY.
            statusCode = 1;
        }
        //We return the full thing even if it's all zeros
        final int basicLength = 136;
        ByteBuffer buff = ByteBuffer.allocate(basicLength);
        buff = buildCommonResultBytes(dataObj, buff, basicLength, statusCode);
        logger.debug_general("EKM result got returned for handleSocketClose");
        return new NIEKMResultImpl(buff.array(), true, 0);
    }

    private NIEKMResult handleSendData(NIEKMDataObject dataObj) {
        byte statusCode = DA_CI_CMD_RC_SUCCESSFUL;
        // Starts empty, so a refused send or an IO error yields a header-only reply.
        ByteBuffer receivedData = ByteBuffer.wrap(new byte[0]);
        try {
            // When sendMsg returns false the status is BAD_PARMS and nothing is read back.
            if (socketManager.sendMsg(dataObj.machine + dataObj.lpar,
                    dataObj.kmPayload)) {
                // The key server's response is read right after sending and placed after the
                // header.
                receivedData = ByteBuffer.wrap(socketManager
                    .receiveMsg(dataObj.machine + dataObj.lpar));
            } else {
                logger.debug_general("Tried to send data but socket closed!!");
                statusCode = DA_CI_CMD_RC_BAD_PARMS;
            }
        } catch (IOException e) {
            statusCode = DA_CI_CMD_RC_SOFT_ERROR;
            logger.throwable(e);
        }
        final int strucLength = 136;
        // Total length is 136 plus the response size, and this value also goes into the header's
        // length field.
        int resultLength = strucLength + receivedData.capacity();
        ByteBuffer result = ByteBuffer.allocate(resultLength);
        result = buildCommonResultBytes(dataObj, result, resultLength, statusCode);
        result.put(receivedData.array());
        logger.debug_general("EKM result got returned for handleSendData");
        return new NIEKMResultImpl(result.array(), true, 0);
    }


    /**
     * This method builds part of returning EKM data object to Domain Access agent.
     *
     * @param dataObj
     * @param buff
     * @param resultLength
     * @param statusCode
     *
     * @return byte buffer
     */
    public static ByteBuffer buildCommonResultBytes(NIEKMDataObject dataObj,
            ByteBuffer buff, int resultLength, byte statusCode) {
        // Writes exactly 136 bytes from the buffer's current position, which must leave that much
        // room or put throws BufferOverflowException; callers append any extra data after them.
        buff.putInt(1);
        buff.putInt(136);
        // The request's identifying fields are copied into the reply unchanged.
        buff.putLong(dataObj.pTcb);
        buff.put(dataObj.subOrder);
        buff.put((byte) 0);
        buff.put(dataObj.hmcId);
        buff.put(dataObj.ekmId);

        // Total reply length with the header included, for example 216 for the path list reply.
        buff.putInt(resultLength);
        // Writes -1 here, where buildInitNotificationResultBytes writes 0 in the field it names
        // maxBytesToReturn.
        buff.putInt(-1);
        buff.putInt(dataObj.exchnageId);
        buff.putShort(dataObj.uniqueId);
        buff.putShort(dataObj.encryptGroup);
        buff.put(dataObj.lpar);
        buff.put((byte) 0);
        buff.put((byte) 0);
        // The status byte sits at offset 39: 20 bytes come before resultLength, then
        // 4+4+4+2+2+1+1+1.
        buff.put(statusCode);
        buff.putShort(dataObj.lrc);

        // Zero fields run from offset 42 through 135, and the loop writes the last 80 of those
        // bytes.
        buff.putShort((short) 0);

        buff.putInt(0);
        buff.putInt(0);
        buff.putInt(0);

        for (int x = 0; x < 20; x++) {
            buff.putInt(0);
        }
        // Returns the same buffer, left at position 136 and not flipped.
        return buff;
    }

    /**
     * Builds a header in the same 136-byte layout for a NOTIFY_DA message; every field is zero
     * except the leading 1, the two 136 values and the suborder, and the buffer is left at
     * position 136.
     */
    public static ByteBuffer buildInitNotificationResultBytes() {
        final int basicLength = 136;
        ByteBuffer buff = ByteBuffer.allocate(basicLength);
        buff.putInt(1);
        buff.putInt(136);
        buff.putLong(0); //pTcb
        buff.put((byte)DA_EVT_SUB_CMD_NOTIFY_DA);
        buff.put((byte) 0);
        buff.put((byte) 0); //hmcId
        buff.put((byte) 0); //ekmId

        buff.putInt(basicLength);
        buff.putInt(0); //maxBytesToReturn
        buff.putInt(0); //ceid
        buff.putShort((short) 0); //uniqueId
        buff.putShort((short) 0); //encryptGroup
        buff.put((byte) 0);
        buff.put((byte) 0);
        buff.put((byte) 0);
        buff.put((byte) 0);
        buff.putShort((short) 0); //lrc

        buff.putShort((short) 0);

        buff.putInt(0);
        buff.putInt(0);
        buff.putInt(0);

        for (int x = 0; x < 20; x++) {
            buff.putInt(0);
        }
        return buff;
    }

    /**
     * This method return backup file for ESS SFI. If file is not existing, create one firstly.
     *
     * @param essName
     *
     * @return File
     */
    private File getBackupFile(String essName) throws IOException {
        String directory = NIEKMServiceAgent.KEY_STORE_BACKUP_DIR;
        String backupFileName = directory + "/" + essName;
        File file = new File(backupFileName);
        // Canonical paths resolve .. and links, so a name like ../x that escapes the directory
        // fails the prefix check; requiring the trailing separator also rejects a name that
        // resolves to the directory itself or to a sibling that shares its prefix.
        String basePath = new File(directory).getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Backup file is outside of " + directory +
                    ": " + essName);
        }
        if (!file.exists()) {
            // A name containing separators can point into a subdirectory, which is created here.
            File backupDir = file.getParentFile();
            if (!backupDir.exists()) {
                if (!backupDir.mkdirs()) {
                    throw new IOException("Unable to create parent directory: " +
                            backupDir);
                }
            }
            // An existing file is kept, and later writes update it in place.
            file.createNewFile();
        }
        try {
            // The chmod process is started but not waited for, and only a failure to start it is
            // logged, so the file is returned either way.
            Runtime.getRuntime().exec(new String[] {"chmod", "600", backupFileName});
        } catch (IOException e) {
            logger.error("IOException caught when trying to change permissions");
            logger.throwable(e);
        }
        return file;
    }

    /**
     * Check if process is acceptable.
     *
     * @param dataObj
     * @return true if this request is ok to proceed.
     */
    private boolean isAcceptable(NIEKMDataObject dataObj) {
        String essServerName = NIMessageRouterMetaData.getEssServerName();
        // Reads the last character of the server name as a digit, so HMC2 gives 2.
        int essNum = essServerName.charAt(essServerName.length() - 1) - '0';

        if (dataObj.hmcId == essNum) {
            return true;
        } else if(dataObj.hmcId == 0 && dataObj.subOrder ==
                DA_EVT_SUB_CMD_GET_EKM_PATH_LIST) {
            // HMC id 0 passes only for the path list request; every other suborder needs this
            // HMC's number.
            return true;
        }

        return false;
    }

    private NIEKMResult handleUnacceptableData(NIEKMDataObject dataObj) {
        //We return just the basic fields if it's all zeros
        final int basicLength = 136;
        ByteBuffer buff = ByteBuffer.allocate(basicLength);
        // Soft-error header, marked unsuccessful.
        buff = buildCommonResultBytes(dataObj, buff, basicLength,
                DA_CI_CMD_RC_SOFT_ERROR);
        logger.debug_general("EKM result got returned for handleUnacceptableData");
        return new NIEKMResultImpl(buff.array(), false, 0);
    }

    /**
     * This method enables or disables KMIP forwarding through the HMC proxy script.
     *
     * @return NIResult
     */
    @Override
    public NIResult handlePortForwarding(boolean isOnline) {
        // Stays -1 if waitFor is interrupted, so the result is then unsuccessful with error code
        // 2.
        int exitStatus = -1;
        int errorCode = 2;

        String[] args = new String[1];

        if(isOnline) {
            args[0] = PARAM_RS_HMC_PROXY_ENABLE;
        }
        else {
            args[0] = PARAM_RS_HMC_PROXY_DISABLE;
        }

        // start process
        Process proxyProcess = NIProcessUtil.startProcess(FILE_RS_HMC_PROXY,
            args, null, null);
        if (null == proxyProcess) {
            logger.error(FILE_RS_HMC_PROXY + " failed to start.");
            return new NIResultImpl(false,
                -1099694074L);
        }

        try {


                // Blocks until the script ends; any nonzero exit maps to the one fixed error code
                // below.
                proxyProcess.waitFor();
                exitStatus = proxyProcess.exitValue();
                logger.debug_general(FILE_RS_HMC_PROXY + " returned " +
                    exitStatus + ".");

                switch (exitStatus) {
                    case 0:
                        errorCode = 0;
                        break;

                    default:
                        errorCode = -1099694074;
                        logger.error(FILE_RS_HMC_PROXY +
                                " failed with error code " +
                                exitStatus);
                        break;
                }

        } catch (InterruptedException ex) {
            logger.throwable(ex);
        } finally {
            if(null != proxyProcess) {
                // The process is destroyed after every wait, an interrupted one included.
                proxyProcess.destroy();
            }
        }
        // Success depends only on a zero exit status.
        return new NIResultImpl((0 == exitStatus), errorCode);
    }

    @Override
    public NIResult checkKeyServerProtocol(NIKeyServerProtocol
        keyServerProtocol) throws NIUnavailableServerException,
            NIUnsupportedException, NIUnauthorizedServerException,
            NIServerException {

        //Get configured Key Server from SFI server
        NIConfigQueryResult queryResult = myDsa.getEkmServers();
        // At least two configured key servers are needed; a null or shorter list fails with the
        // count error code.
        if (queryResult.isSuccessful()) {
            if(queryResult.getResourceList() == null ||
                    queryResult.getResourceList().size() < 2) {
                logger.error("Count of Configured Key Server is " +
                        (queryResult.getResourceList() == null ? 0
                                : queryResult.getResourceList().size()));
                return new NIResultImpl(false,
                    -1099632608L);
            }

            // Every server must report exactly the requested protocol, and the first mismatch
            // returns a separate error code.
            for(NIEKMServer ekmServer : (List<NIEKMServer>) queryResult.getResourceList()) {
                if(ekmServer.getKeyProtocol() != keyServerProtocol) {
                    logger.error("There is a key server with the unexpected " +
                        "protocol " + ekmServer.getID());
                    return new NIResultImpl(false,
                        -1099632609L);
                }
            }
        } else {
            // No configured key server could be confirmed, so the count check fails.
            logger.error("Query for Configured Key Server failed.");
            return new NIResultImpl(false,
                -1099632608L);
        }

        //This is what we will return if everything sounds perfect
        return new NIResultImpl(true, 0L);
    }
}
