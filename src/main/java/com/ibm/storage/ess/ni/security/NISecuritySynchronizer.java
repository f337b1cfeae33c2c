/*
 * Keeps this side's security repository consistent with one peer. The repository holds user
 * accounts, groups, the security settings entry, authentication policies and the login message,
 * and the same channel also carries certificate and syslog changes. A single worker thread drains
 * a FIFO work queue of recovery-tool packets, synchronization messages and configuration changes,
 * and it dispatches each item by its type. Callers go through performRequest, which queues the
 * item, wakes the worker and waits up to 50 s on responsesWaitObject until handleResult posts a
 * result. When a peer is configured, a change meant for both repositories goes to the peer first
 * through the communicator, and it is applied locally only when the peer's response with the
 * matching transaction ID arrives. The locked flag, curTransactionID and lastRequest carry that
 * state from the request to its response. When the peer reports it is alive, single-local-reset
 * flags decide which side's data wins.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.hmc.NISyslogManager;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMCertificate;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NICertificatePackage;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILoginPreference;
import com.ibm.storage.ess.ni.application.resource.NISyslogServer;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NISyslogConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NISyslogTLSQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NISyslogServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NISecurityResultImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIRecoveryToolPacket;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NIServerConfiguration;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;
import com.ibm.storage.ess.ni.systemevent.NISystemEventDatabaseManager;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

/**
 * The class is used to synchronize the security repository between peers.
 * When a peer starts up, it sends an alive message carrying its security
 * settings to the other, and the other then decides whether to overwrite
 * its own repository or to synchronize the sender.
 */
public class NISecuritySynchronizer extends Thread {

    private static final Logger logger = NILoggerFactory.getLogger(NISecuritySynchronizer.class);

    /**
     * Sentinel passed to setAlternateServer to mean that there is no peer. Any other non-null name
     * is taken as the peer's name.
     */
    public static final String NO_ALTERNATE = "NO_ALTERNATE";
    // Delay before the alive message is sent to the peer after start-up.
    private static final int DELAY_TIME_AFTER_START_SECURITY_SYNCHRONIZER = 1000*8;

    /**
     * Created and started by the first setAlternateServer call, which the constructor makes. Later
     * calls only retarget its address, so one communicator serves the whole lifetime of the
     * singleton.
     */
    private NIMRSecurityCommunicator communicator = null;
    /**
     * Gateway to the local security repository. Every read and store in this class goes through
     * it.
     */
    private NISecurityDatabaseHelper databaseHelper = null;
    /**
     * True only while a real peer name is set. Most handlers use it to choose between a round trip
     * to the peer and a local-only change, and they drop peer messages while it is false.
     */
    private boolean alternateConfigured;
    /**
     * Vector, so the add by callers and the remove(0) by the worker are each synchronized. Items
     * are raw objects that processRequest dispatches by their runtime type, oldest first.
     */
    private Vector workQueue = new Vector(20);
    /**
     * Lazily created singleton, guarded by the class lock in getSecuritySynchronizer.
     */
    private static NISecuritySynchronizer securitySynchronizer = null;
    /**
     * Loop condition for run and for every SyncTask retry loop. Only shutdown clears it.
     */
    private boolean alive = false;
    /**
     * Set while a request has been sent to the peer and its response is pending. While it is set,
     * new requests fail with the default code, and peer responses are accepted only while it is
     * set. It is cleared by unlock after the waiting caller in performRequest wakes.
     */
    private boolean locked = false;
    /**
     * Transaction ID of the outstanding peer request. A response whose ID differs is logged and
     * dropped.
     */
    private int curTransactionID;
    /**
     * The single update that handleSingleUpdateResponse replays on the local repository once the
     * peer reports success.
     */
    private NISynchronizationData lastRequest;
    /**
     * Written by handleResult on the worker thread and read by performRequest after it wakes. Null
     * there means nothing was posted, and the caller gets the timeout code.
     */
    private NISecurityResult currentResult;
    /**
     * Monitor the worker waits on while the queue is empty. notifyOfWorkToDo signals it.
     */
    private Object peerDataWaitObject = new Object();
    /**
     * Monitor a caller of performRequest waits on. notifyResponseIsReady signals it.
     */
    private Object responsesWaitObject = new Object();
    /**
     * Guards the alternate address and alternateConfigured while they are changed.
     */
    private final Object alternateLock = new Object();

    /**
     * Private so that instances come only from getSecuritySynchronizer. The setAlternateServer
     * call here also builds and starts the communicator and passes this instance to it.
     */
    private NISecuritySynchronizer(String alternateName) {
        databaseHelper = NISecurityDatabaseManager.getDatabaseHelper();
        setAlternateServer(alternateName);
    }

    /**
     * Class-level lock, so concurrent first calls create only one instance. The instance starts
     * with no peer, and this method does not start its thread; the caller must call start so that
     * run drains the queue.
     */
    public static synchronized NISecuritySynchronizer getSecuritySynchronizer() {
        if (securitySynchronizer == null) {
            securitySynchronizer = new NISecuritySynchronizer(NO_ALTERNATE);
        }
        return securitySynchronizer;
    }

    /**
     * Adds a peer when a peer is detected.
     */
    public synchronized void addPeer(String peerName) {
        // set the information about peer as out-of-sync in our database
        int rc = databaseHelper.updateOutOfSyncHMCsField(true);
        // A failed flag update is only logged, and the peer is still added.
        if (rc != 0) {
            logger.error("Failed to update outOfSyncHMCs field, rc = 0x" + Integer.toHexString(rc));
        }

        // Now, let's add the alternate
        setAlternateServer(peerName);

        // Tells the peer first that this side is now configured as its alternate. The peer's
        // processRequest then calls setAlternateServer on its own side. The repository push below
        // is tried only if this send succeeds.
        if (communicator.send(new NIServerConfiguration(alternateConfigured))) {
            // Type 8 reaches handleResyncOverwriteRequest(false), which sends the full local
            // settings to the peer. After a successful send no result is posted, so this call
            // returns when the peer's reply is posted or after the 50 s timeout. The nested call
            // re-enters the monitor this thread already holds.
            NISecurityResult r = performRequest(new NISynchronizationData(8));
            if (r.isSuccessful() == false) {
                logger.error("Failed to sync/overwrite repositories and return code is 0x" + Integer.toHexString(r.getCode()));

                // If the push fails, an overwrite runs in the background when that request reports
                // it needs to run. Starting a thread that has already been started throws
                // IllegalThreadStateException, which is only logged.
                NIOverwriteBackgroundRequest overwriteBackgroundRequest = NIOverwriteBackgroundRequest.getOverwriteBackgroundRequest();
                if (overwriteBackgroundRequest.needToRun()) {
                    try {
                        overwriteBackgroundRequest.start();
                    } catch (IllegalThreadStateException e) {
                        logger.throwable(e);
                    }
                }
            } else {
                // The out-of-sync flag set at the top is cleared only after a successful push, so
                // a failed push leaves it set.
                rc = databaseHelper.updateOutOfSyncHMCsField(false);
                if (rc != 0) {
                    logger.error("Failed to update outOfSyncHMCs field, rc = 0x" + Integer.toHexString(rc));
                }
            }
        } else {
            logger.error("Failed to send configuration message to alternate. Therefore, unable to sync/overwrite user accounts");
        }

        return;
    }

    /**
     * This method removes the current configured peer.
     */
    public synchronized void removePeer() {
        // Tells the peer to drop this side as its alternate, and the peer then sets NO_ALTERNATE.
        // The local alternate is cleared even if this send fails.
        if (communicator.send(new NIServerConfiguration(false)) == false) {
            logger.error("Failed to send configuration message to alternate");
        }
        setAlternateServer(NO_ALTERNATE);
    }

    /**
     * This method sets the alternate NI.
     */
    public void setAlternateServer(String alternateName) {
        // Serializes address changes. Readers of alternateConfigured elsewhere do not take this
        // lock.
        synchronized (alternateLock) {
            NIMessageRouterAddress alternateAddress = null;

            // Without a real alternate, the communicator still addresses HMC2 internally,
            // but the alternate is marked as not configured.
            if ((alternateName != null) && (alternateName.equals(NO_ALTERNATE) == false)) {
                // Example: "HMC1" gives an address with name "HMC1" and alternateConfigured true.
                // Null or NO_ALTERNATE gives the fixed "HMC2" address and false.
                alternateAddress = new NIMessageRouterAddress(7, alternateName);
                alternateConfigured = true;
            } else {
                alternateAddress = new NIMessageRouterAddress(7, "HMC2");
                alternateConfigured = false;
            }

            // True only on the call from the constructor. The communicator is started once, and
            // later calls just point it at the new address.
            if (communicator == null) {
                communicator = new NIMRSecurityCommunicator(alternateAddress, this);
                communicator.start();
            } else {
                communicator.setAlternateAddress(alternateAddress);
            }
        }
    }

    /**
     * Releases the lock and clears the state of the current request.
     */
    private void unlock() {
        // Called only by performRequest after its wait. The lock therefore lasts for one caller's
        // request, and its state cannot carry over to the next request.
        locked = false;
        currentResult = null;
        lastRequest = null;
    }

    /**
     * The method is to wait for work requests.
     */
    public void run() {
        // Set before the loop so that a SyncTask started from a handler sees the worker as alive.
        alive = true;

        // The singleton starts without a peer, so this branch runs only if a peer was set before
        // start was called.
        if (alternateConfigured) {
            // Give the communication channel some time before the first message is sent.
            try {
                Thread.sleep(DELAY_TIME_AFTER_START_SECURITY_SYNCHRONIZER);
            } catch (InterruptedException e) {
                logger.throwable(e);
            }
            // send alive message with our security settings to the peer,
            // so that it can decide how to synchronize.
            if (communicator.send(new NISynchronizationData(9, getSecuritySettings()))) {
                logger.debug_general("Sent alive message to peer");
            } else {
                logger.warning("Failed to send alive message to peer, security settings not synchronized.");
            }
        }

        while (alive) {
            try {
                // The emptiness check is repeated inside waitForWork under peerDataWaitObject. An
                // item added between the two checks is therefore still seen, and no notify is
                // lost.
                if (workQueue.size() == 0) {
                    waitForWork();
                } else {
                    processRequest(workQueue.remove(0));
                }
            } catch (Exception e) {
                logger.throwable(e);
            }
        }
    }

    /**
     * Dispatches on the runtime type of the queued item. Recovery-tool packets come first, then
     * synchronization messages, then peer configuration changes.
     */
    private void processRequest(Object o) {
        if (o instanceof NIRecoveryToolPacket) {
            processRecoveryToolRequest((NIRecoveryToolPacket) o);
        } else if (o instanceof NISynchronizationData) {
            processSynchronizationTransaction((NISynchronizationData) o);
        } else if (o instanceof NIServerConfiguration) {
            String alternate;
            // A configuration message whose flag is set always names "HMC1" as the alternate,
            // whatever the sender's name. One whose flag is clear removes the alternate.
            if (((NIServerConfiguration) o).isAlternateConfigured()) {
                alternate = "HMC1";
            } else {
                alternate = NO_ALTERNATE;
            }
            logger.debug_general("Received a configuration change");
            setAlternateServer(alternate);
        } else {
            // An unknown item is logged and dropped. No result is posted, so a waiting caller gets
            // the timeout code.
            logger.error("Security Synchronization object received an invalid request: " + o);
        }
    }

    private void processRecoveryToolRequest(NIRecoveryToolPacket packet) {
        // Verify the packet is for security first
        int packetType = packet.getPacketType();
        int requestType = packet.getRequestType();
        int options = 0;

        // Only packet type 0 is handled. Other types, and other request types below, are logged
        // without posting a result, so the caller times out.
        if (packetType == 0) {
            switch (requestType) {

                // reset request
                case 2:
                    StringBuffer msg = new StringBuffer("Security Synch received a reset request on account(");
                    options = packet.getOptions();
                    // The checks go in the order 6, 2, 4, the same order handleResetRequest uses
                    // to choose the account name, so the log names the account or accounts that
                    // are reset.
                    if (packet.contains(6)) {
                        msg.append("admin,secadmin");
                    } else if (packet.contains(2)) {
                        msg.append("admin");
                    } else if (packet.contains(4)) {
                        msg.append("secadmin");
                    }
                    msg.append(")");
                    if (packet.contains(1)) {
                        msg.append("[by force]");
                    }
                    logger.debug_general(msg.toString());
                    // Option 1 in the packet is the force flag. It makes the reset local-only and
                    // marks it as a single local reset.
                    handleResetRequest(packet.contains(1), options);
                    break;

                case 3:
                    logger.debug_general("Security Sync received a resynchronize request.");
                    // Requests a merge with the peer, not an overwrite.
                    handleResyncOverwriteRequest(true);
                    break;

                case 7:
                    logger.debug_general("Deactive warning and error system events in database.");
                    handleSystemEventRequest();
                    break;

                default:
                    logger.error("Security Synch received unsupported recovery tool request type of " + requestType);
                    break;
            }
        } else {
            logger.error("Security Synch received unsupported recovery tool packet type of " + packetType);
        }
    }

    /**
     * Deactivates events of the two listed types. A negative return counts as failure and is
     * reported as code 2, and any non-negative return becomes 0, so the caller sees only 0 or 2.
     */
    private void handleSystemEventRequest() {
        boolean result = false;
        // To deactivate all warning and error events
        int rc = NISystemEventDatabaseManager.getInstance().deactiveSystemEvent(
                new int[]{2, 3});
        if (rc >= 0) {
            result = true;
            rc = 0;
            logger.debug_general("Warning and error events are marked in inactive");
        } else {
            logger.error("Task is failed due to internal error");
            rc = 2;
        }
        NISecurityResultImpl r = new NISecurityResultImpl(result, rc);
        handleResult(r);
    }

    /**
     * Handle a reset on account request.
     *
     * @param force
     */
    private void handleResetRequest(boolean force, int options) {
        // This default is the code returned when the lock is held. The two-phase branch replaces
        // it with the result of the send.
        NISecurityResult result = new NISecurityResultImpl(false, -1099689587);
        boolean returnResult = true;

        if (locked == false) {
            String accountName = null;

            // A null name means both admin and secadmin to localSingleReset. If none of the three
            // options match, the name stays null, so both accounts are reset then as well.
            if (NIRecoveryToolPacket.contains(options, 6)) {
                accountName = null;
            } else if (NIRecoveryToolPacket.contains(options, 2)) {
                accountName = "admin";
            } else if (NIRecoveryToolPacket.contains(options, 4)) {
                accountName = "secadmin";
            }

            // With no peer, or when forced, the reset is applied only locally. A forced reset also
            // sets the single-local-reset flag, so the next alive exchange pushes this repository
            // to the peer.
            if ((alternateConfigured == false) || (force)) {
                int rc = localSingleReset(force, accountName);

                result = new NISecurityResultImpl(rc == 0, rc);
            } else {
                // Otherwise this is two-phase. The request is stored as lastRequest and the lock
                // is taken, and once the peer reports success, handleSingleUpdateResponse replays
                // the request through localSingleUpdate.
                locked = true;
                NISynchronizationData request = new NISynchronizationData(0, 1, null, accountName);
                curTransactionID = request.getTransactionID();
                lastRequest = request;

                result = startSingleUpdate(request.getSingleUpdateAction(), request.getObjectTypeToUpdate(),
                        request.getSingleUpdateObject(), request.getAccountName(), request.getPolicyID(),
                        request.getTransactionID());

                // After a successful send, the result waits for the peer's response. Only a failed
                // send is posted now.
                returnResult = (result.isSuccessful() == false);
            }
        } else {
            logger.debug_general("Local is locked, so failing current request.");
        }

        if (returnResult) {
            handleResult(result);
        }
    }

    /**
     * resync true asks the peer to merge this side's data with its own, and false asks it to
     * overwrite its own. The peer decides which one in handleResyncRepository.
     */
    private void handleResyncOverwriteRequest(boolean resync) {
        NISecurityResult result = new NISecurityResultImpl(false, -1099689587);

        if (locked == false) {
            // Without a peer, the call fails with -1099689723, the same code startSyncRepositories
            // returns when the send fails.
            if (alternateConfigured) {
                locked = true;
                result = startSyncRepositories(resync);
            } else {
                result = new NISecurityResultImpl(false, -1099689723);
            }
        } else {
            logger.debug_general("Local is locked, so failing current request.");
        }
        // A successful send posts nothing. The caller stays blocked until the peer's response is
        // handled or the 50 s wait ends.
        if (result.isSuccessful() == false) {
            handleResult(result);
        }
    }

    /**
     * One switch serves both requests queued on this side and messages from the peer. Types 2, 4,
     * 9, 12 and 14 come from the peer, and types 5, 6 and 13 are peer responses to requests sent
     * from here.
     */
    private void processSynchronizationTransaction(NISynchronizationData request) {
        int type = request.getTypeOfTransaction();

        switch (type) {
            case 1:
                logger.debug_general("Security Sync received a single update request for both repositories");
                // Stored before the lock check, so a later peer response can replay this request
                // locally.
                lastRequest = request;
                handleSingleUpdateRequestForBothRepositories(request);
                break;

            case 2:
                logger.debug_general("Security Sync received a single update request for the local, from the peer");
                handleSingleUpdateRequestOnLocalRepository(request);
                break;

            case 4:
                if (request.isResyncOperation()) {
                    logger.debug_general("Security Sync received a request from the peer to resynchronize");
                } else {
                    logger.debug_general("Security Sync received a request from the peer to overwrite");
                }
                // The peer has sent its whole repository. The flag inside the message chooses
                // between a merge and an overwrite.
                handleResyncRepository(request);
                break;

            case 5:
                logger.debug_general("Security Sync received a single update response from the peer");
                handleSingleUpdateResponse(request);
                break;

            case 6:
                logger.debug_general("Security Sync received a resynchronize response from the peer");
                handleResyncResponse(request);
                break;

            case 7:
                logger.debug_general("Security Sync received a resynchronize request");
                handleResyncOverwriteRequest(true);
                break;

            case 8:
                logger.debug_general("Security Sync received an overwrite request");
                handleResyncOverwriteRequest(false);
                break;

            case 9:
                logger.debug_general("Security Sync received a message from the peer indicating it is up");
                // Runs on the worker thread. Any push to the peer that it triggers is handed to a
                // SyncTask so that this thread is not the one left waiting.
                handleAliveMessage(request);
                break;

            case 10:
                logger.debug_general("Security Sync received a request to clear all local accounts and reset security settings");
                // Allowed only while no peer is set. See clearLocalAccountsAndSettings.
                clearLocalAccountsAndSettings();
                break;

            // For hashing password
            case 11:
                logger.debug_general("Security Sync received a request to hash passwords on both repositories");
                handleHashPwdRequestForBothRepositories(request.getTransactionID());
                break;

            case 12:
                logger.debug_general("Security Sync received a request to hash passwords on the local repository");
                handleHashPwdRequestForLocalRepository(request.getTransactionID());
                break;

            case 13:
                logger.debug_general("Security Sync received a hash passwords response from the peer");
                handleHashPwdResponse(request);
                break;

            // peer has overwritten its repository with ours
            case 14:
                logger.debug_general("Security Sync received a single overwrite response from the peer");
                // Sent by the peer after it has overwritten its repository with this side's data.
                handleSingleOverwriteResponse(request);
                break;

            default:
                logger.error("Received unsupported synchronization request of " + type);
                break;
        }

        return;
    }

    /**
     * With a peer, the change is sent first and the result waits for the peer's response. Without
     * one, it is applied locally and posted at once.
     */
    private void handleSingleUpdateRequestForBothRepositories(NISynchronizationData request) {
        NISecurityResult result = new NISecurityResultImpl(false, -1099689587);
        boolean returnResult = true;

        if (locked == false) {
            if (alternateConfigured) {
                locked = true;

                curTransactionID = request.getTransactionID();
                result = startSingleUpdate(request.getSingleUpdateAction(), request.getObjectTypeToUpdate(),
                        request.getSingleUpdateObject(), request.getAccountName(), request.getPolicyID(), curTransactionID);
                returnResult = (result.isSuccessful() == false);
            } else {
                // Update the local database.
                result = localSingleUpdate(request.getSingleUpdateAction(), request.getObjectTypeToUpdate(),
                        request.getSingleUpdateObject(), request.getAccountName(), request.getPolicyID());
            }
        } else {
            logger.debug_general("Local is locked, so failing current request.");
        }

        if (returnResult) {
            handleResult(result);
        }

        return;
    }

    /**
     * Two-phase: type 12 asks the peer to hash its passwords. The peer replies with type 13, and
     * handleHashPwdResponse then hashes the local passwords only if the peer succeeded.
     */
    private void handleHashPwdRequestForBothRepositories(int transID) {
        NISecurityResult result = new NISecurityResultImpl(false, -1099689587);
        boolean returnResult = true;

        if (locked == false) {
            if (alternateConfigured) {
                locked = true;

                curTransactionID = transID;
                NISynchronizationData data = new NISynchronizationData(12, transID);
                if (communicator.send(data)) {
                    result = new NISecurityResultImpl(true, 0);
                    returnResult = false;
                } else {
                    result = new NISecurityResultImpl(false, -1099689723);
                    returnResult = true;
                }
            } else {
                // Update the local database.
                result = hashPasswords();
            }

        } else {
            logger.debug_general("Local is locked, so failing current request.");
        }

        if (returnResult) {
            handleResult(result);
        }

        return;
    }

    /**
     * Applies a change the peer has already started on its side. While locked, a failure carrying
     * the default code is still returned, so the peer does not wait. With no peer set, nothing is
     * applied or sent.
     */
    private void handleSingleUpdateRequestOnLocalRepository(NISynchronizationData request) {
        NISecurityResult result = new NISecurityResultImpl(false, -1099689587);
        boolean didNullCheck = false;

        if ((locked == false) && alternateConfigured) {
            NIUserAccountImpl ua;

            String accountName = request.getAccountName();
            NIAuthenticationPolicyID policyID = request.getPolicyID();
            int updateAction = request.getSingleUpdateAction();
            int objectType = request.getObjectTypeToUpdate();

            // Evaluate the password expiry of the stored and the incoming user account
            if (objectType == 1 && updateAction == 2) {
                ua = (NIUserAccountImpl) databaseHelper.getUserAccount(accountName);
                if (ua != null) {
                    ua.isPasswordExpired();
                }
                ua = (NIUserAccountImpl) request.getSingleUpdateObject();
                ua.isPasswordExpired();
            }

            // Apply the requested update to the local repository.
            result = localSingleUpdate(updateAction, objectType, request.getSingleUpdateObject(), accountName,
                    policyID);

        } else if (locked) {
            logger.debug_general("Local is locked, so failing current request.");
        } else {
            didNullCheck = true;
            logger.debug_general("Local does not have a peer defined, so dropping the current request.");
        }

        // If we didn't do the null check, then we should return the response.
        if ((didNullCheck == false)
                && (communicator.send(new NISynchronizationData(5, result,
                request.getTransactionID())) == false)) {
            logger.debug_general("Failed to send the single update response to the alternate");
        }

        return;
    }

    /**
     * Peer side of the hash round trip: it hashes locally and answers with type 13 and the peer's
     * transaction ID. When no peer is set it does not answer.
     */
    private void handleHashPwdRequestForLocalRepository(int transID) {
        NISecurityResult result = new NISecurityResultImpl(false, -1099689587);
        boolean didNullCheck = false;

        if ((locked == false) && alternateConfigured) {
            result = hashPasswords();

        } else if (locked) {
            logger.debug_general("Local is locked, so failing current request.");
        } else {
            didNullCheck = true;
            logger.debug_general("Local does not have a peer defined, so dropping the current request.");
        }

        // If we didn't do the null check, then we should return the response.
        if ((didNullCheck == false)
                && (communicator.send(new NISynchronizationData(13,
                result, transID)) == false)) {
            logger.debug_general("Failed to send the single update response to the alternate");
        }

        return;
    }

    /**
     * Peer side of a full sync. A merge returns the accounts the sender lacks, and an overwrite
     * returns an empty list. When locked, it answers with the default failure and a null object
     * list.
     */
    private void handleResyncRepository(NISynchronizationData request) {
        NISynchronizationData response = null;
        NISecurityResultImpl result = new NISecurityResultImpl(false, -1099689587);
        boolean didNullCheck = false;

        if ((locked == false) && alternateConfigured) {
            if (request.isResyncOperation()) {
                response = localResyncRepository(request);
            } else {
                response = overwriteRepository(request);
            }
        } else if (locked) {
            response = new NISynchronizationData(result, null, request.getTransactionID());
            logger.debug_general("Local is locked, so failing current request.");
        } else {
            didNullCheck = true;
            logger.debug_general("Local does not have a peer defined, so dropping the current request.");
        }

        if ((didNullCheck == false) && (communicator.send(response) == false)) {
            logger.debug_general("Failed to send the resync response to the alternate");
        }

        return;
    }

    /**
     * Posts the result with no lock or transaction check. Syslog query results take this path.
     */
    private void handleSingleUpdateResponse(NISecurityResult result) {
        handleResult(result);
    }

    private void handleSingleUpdateResponse(NISynchronizationData response) {
        // Syslog query and TLS query results go straight to the waiting caller. Every other
        // response must match the lock, the configured peer and the current transaction ID.
        if ((response.getResult() instanceof NISyslogConfigQueryResult)
                || (response.getResult() instanceof NISyslogTLSQueryResult)) {
            handleSingleUpdateResponse(response.getResult());
        } else {
            NISecurityResultImpl result = (NISecurityResultImpl) response.getResult();

            if ((locked == true) && (alternateConfigured) && (curTransactionID == response.getTransactionID())) {
                // A failure with code -1099688119 takes the same branch as success, so the local
                // update is still applied. For other failures the peer's code is converted, and it
                // is kept unchanged when the conversion returns 1.
                if ((result.isSuccessful() == false)
                        && (result.getCode() != -1099688119)) {
                    int rc = result.convertErrorToAlternate();
                    if (rc != 1) {
                        result.setCode(rc);
                    }
                } else {
                    if (lastRequest != null) {
                        // A policy-test result is passed through as it is and is not replayed
                        // locally. Every other successful response is replaced by the outcome of
                        // the local update.
                        if (!(result instanceof NIPolicyTestResult)) {
                            // Update the local database.
                            result = (NISecurityResultImpl) localSingleUpdate(lastRequest.getSingleUpdateAction(),
                                    lastRequest.getObjectTypeToUpdate(), lastRequest.getSingleUpdateObject(),
                                    lastRequest.getAccountName(), lastRequest.getPolicyID());
                        }
                    } else {
                        // There is no request to replay, so the peer's result is marked with
                        // -1099689591.
                        result.setCode(-1099689591L);
                    }
                }

                // Wakes the caller blocked in performRequest. Its unlock then clears the lock,
                // lastRequest and currentResult.
                handleResult(result);
            } else if (locked == false) {
                logger.debug_general("Local is not locked, so dropping response: " + response);
            } else if (alternateConfigured == false) {
                logger.debug_general("Local does not have a peer defined, so dropping response: " + response);
            } else {
                logger.debug_general("Dropping unexpected response: " + response);
            }
        }
    }

    private void handleHashPwdResponse(NISynchronizationData response) {
        NISecurityResult result = response.getResult();

        // The local hash runs only after the peer's success, so the peer never lags this side. A
        // failure keeps the peer's converted code.
        if ((locked == true) && (alternateConfigured) && (curTransactionID == response.getTransactionID())) {

            if (result.isSuccessful()) {
                // Update the local database.
                result = hashPasswords();
            } else {
                int rc = ((NISecurityResultImpl) result).convertErrorToAlternate();
                if (rc != 1) {
                    ((NISecurityResultImpl) result).setCode(rc);
                }
            }
            handleResult(result);
        } else if (locked == false) {
            logger.debug_general("Local is not locked, so dropping response: " + response);
        } else if (alternateConfigured == false) {
            logger.debug_general("Local does not have a peer defined, so dropping response: " + response);
        } else {
            logger.debug_general("Dropping unexpected response: " + response);
        }

        return;
    }

    /**
     * On success, the list the peer sent back holds the accounts it had that this side did not
     * send, and the call below adds them locally.
     */
    private void handleResyncResponse(NISynchronizationData response) {
        NISecurityResult result = response.getResult();

        if ((locked == true) && (alternateConfigured) && (curTransactionID == response.getTransactionID())) {
            if (result.isSuccessful()) {
                // Update the local database.
                result = handleResyncResponse(response.getObjects());
            } else {
                int rc = ((NISecurityResultImpl) result).convertErrorToAlternate();
                if (rc != 1) {
                    ((NISecurityResultImpl) result).setCode(rc);
                }
            }

            handleResult(result);
        } else if (locked == false) {
            logger.debug_general("Local is not locked, so dropping response: " + response);
        } else if (alternateConfigured == false) {
            logger.debug_general("Local does not have a peer defined, so dropping response: " + response);
        } else {
            logger.debug_general("Dropping unexpected response: " + response);
        }

        return;
    }

    /**
     * The method is to handle single overwrite response.
     * The peer has overwritten its repository with our data,
     * so only the flags have to be cleared here.
     *
     * @param response
     */
    private void handleSingleOverwriteResponse(NISynchronizationData response) {
        // clear the out-of-sync flag
        databaseHelper.updateOutOfSyncHMCsField(false);

        // clear the singleLocalReset flag
        databaseHelper.updateSingleLocalResetField(false);

        return;
    }

    /**
     * The method is to handle the alive message from peer.
     * Depending on where a single local reset took place, either
     * the peer is synchronized with our repository or our
     * repository is overwritten with the peer's data.
     *
     * @param response
     */
    private void handleAliveMessage(NISynchronizationData response) {
        // Only agent type 3 reacts to an alive message. Any other type ignores it.
        if (NIAgentProperties.getAgentType() == 3) {
            if (alternateConfigured == false) {
                // Picks the other name. Example: this side named "HMC1" chooses "HMC2"; any other
                // name chooses "HMC1".
                setAlternateServer(NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? "HMC2" : "HMC1");
            }
            NISecurityTableEntry localSetting = databaseHelper.getSecurityEntry();

            // first of all, we should check if there is any single local
            // reset on the local repository first. If so, send a sync
            // request with my security repository to the peer.
            if (localSetting.getSingleLocalReset()) {
                logger.debug_general("Single local reset has happened on local security repository, synchronizing peer...");
                // A local reset wins, and this repository is pushed to the peer. performRequest
                // must not run on the worker thread, so a separate SyncTask makes the request and
                // retries it.
                new SyncTask(new NISynchronizationData(8)).start();
            } else if (response.getObjects() != null) {
                // then we check if anybody has done a single local reset on its repository.
                NISecurityTableEntry setting = null;

                // Only the first security settings entry in the peer's data is used to read its
                // reset flag.
                Vector v = response.getObjects();
                Object o;
                for (int i=0; i<v.size(); i++) {
                    o = v.get(i);
                    if (o instanceof NISecurityTableEntry) {
                        setting = (NISecurityTableEntry) o;
                        break;
                    }
                }

                // If the peer had a single local reset, its data overwrites ours right here on the
                // worker thread, and type 14 then tells the peer to clear its flags. If neither
                // side had a reset, ours is pushed. If the peer sent no objects, nothing happens.
                if ((setting != null) && setting.getSingleLocalReset()) {
                    logger.debug_general("Single local reset took place on peer, so use peer's data to overwrite ours now...");
                    NISynchronizationData overwriteResult = overwriteRepository(response);
                    if (!overwriteResult.getResult().isSuccessful()) {
                        logger.error("Unable to overwrite local respotiry with peer's data");
                    } else {
                        logger.debug_general("Overwrite done, notifying peer...");
                        communicator.send(new NISynchronizationData(14));
                    }
                } else {
                    logger.debug_general("Synchronizing peer...");
                    new SyncTask(new NISynchronizationData(8)).start();
                }
            }
        }
    }

    // Resets the local repository to the default admin account and default security settings.
    private void clearLocalAccountsAndSettings() {
        // Allowed only with no peer set and the lock free. It stores a list holding only a new
        // admin account in the Administrator group, plus a new security settings entry.
        NISecurityResult result = new NISecurityResultImpl(true, 0);

        if (alternateConfigured == false) {
            if (locked == false) {
                String[] groups = {"Administrator"};
                NIUserAccount admin = new NIUserAccountImpl("admin", "admin", groups);
                Vector v = new Vector();
                v.add(admin);
                NISecurityTableEntry securitySetting = new NISecurityTableEntry(5, 90, true, true, true);

                // Both stores must succeed for the default success to stand. If the account store
                // fails, the settings insert is skipped.
                if (databaseHelper.storeAccounts(v) && (databaseHelper.insertSecurityEntry(securitySetting) == 0)) {
                } else {
                    // The request could not be completed
                    result = new NISecurityResultImpl(false, -1099689594);
                }

            } else {
                // When locked, the request fails with the same default code the other handlers
                // use.
                result = new NISecurityResultImpl(false, -1099689587);
            }
        } else {
            // With a peer set, the request fails with -1099689591 and nothing is stored.
            result = new NISecurityResultImpl(false, -1099689591);
        }

        if (result.isSuccessful() == false) {
            logger.debug_general("The clearLocalAccountsAndSettings request failed with reason code: 0x" + Integer.toHexString(result.getCode()));
        }

        handleResult(result);
    }

    /**
     * Does not wake the worker. A caller must follow it with notifyOfWorkToDo, or the item waits
     * until some other request wakes the worker.
     */
    public void addRequestToWorkQueue(Object request) {
        workQueue.add(request);
    }

    /**
     * Runs one request on the worker thread and blocks the caller until a result is posted or 50 s
     * pass. If nothing is posted in time, the caller gets failure code -1099689717. The monitor on
     * this is held for the whole wait, so addPeer and removePeer called from
     * other threads block until it ends. This must never be called from the worker thread itself,
     * because that thread would be the one waiting.
     */
    public synchronized NISecurityResult performRequest(Object request) {
        NISecurityResult result = new NISecurityResultImpl(false, -1099689717);
        // Cleared so that a result left by an earlier request is not returned for this one.
        currentResult = null;

        // The item is queued and the worker woken while this monitor is held. The worker's
        // notifyResponseIsReady then blocks until wait releases the monitor, so the notify cannot
        // come before the wait.
        synchronized (responsesWaitObject) {
            addRequestToWorkQueue(request);
            notifyOfWorkToDo();
            waitForResponse();
        }

        // Still null after a timeout or an interrupt, so the failure code -1099689717 set at the
        // top is returned.
        if (currentResult != null) {
            result = currentResult;
        }

        // Runs on every path, so the lock taken for this request never outlives it.
        unlock();

        return result;
    }

    private void waitForWork() {
        try {
            synchronized (peerDataWaitObject) {
                // Rechecked under the monitor that notifyOfWorkToDo uses, so work queued just
                // before the wait is not missed.
                if (workQueue.size() == 0) {
                    peerDataWaitObject.wait();
                }
            }
        } catch (InterruptedException e) {
            logger.throwable(e);
        } catch (IllegalMonitorStateException e) {
            logger.throwable(e);
        }

        return;
    }

    public void notifyOfWorkToDo() {
        try {
            synchronized (peerDataWaitObject) {
                // notify, not notifyAll, because the run loop is the only thread that waits on
                // this monitor.
                peerDataWaitObject.notify();
            }
        } catch (IllegalMonitorStateException e) {
            logger.throwable(e);
        }

        return;
    }

    private void waitForResponse() {
        try {
            // Must be called while holding responsesWaitObject, as performRequest does. Without it
            // the wait throws IllegalMonitorStateException, which is logged, and the method
            // returns at once.
            responsesWaitObject.wait(50 * 1000);
        } catch (InterruptedException e) {
            logger.throwable(e);
        } catch (IllegalMonitorStateException e) {
            logger.throwable(e);
        }

        return;
    }

    private void notifyResponseIsReady() {
        try {
            synchronized (responsesWaitObject) {
                // Blocks until the caller in performRequest has entered its wait and released the
                // monitor.
                responsesWaitObject.notify();
            }
        } catch (IllegalMonitorStateException e) {
            logger.throwable(e);
        }

        return;
    }

    /**
     * If no caller is waiting, the notify does nothing. The stored result is then cleared by the
     * next performRequest.
     */
    private void handleResult(NISecurityResult result) {
        currentResult = result;
        notifyResponseIsReady();
    }

    private NISecurityResult startSyncRepositories(boolean resync) {
        // The default failure stands only if the send fails. A successful send means only that the
        // message left, and the real outcome arrives with the peer's response.
        NISecurityResultImpl result = new NISecurityResultImpl(false, -1099689723);
        NISynchronizationData request = new NISynchronizationData(getSecuritySettings(), resync);
        // Recorded so that the peer's response, which echoes this ID, is accepted.
        curTransactionID = request.getTransactionID();

        if (communicator.send(request)) {
            result = new NISecurityResultImpl(true, 0);
        }

        return result;
    }

    private NISecurityResult startSingleUpdate(int action, int objectType, Object object, String accountName, NIAuthenticationPolicyID policyID, int transID) {
        NISecurityResultImpl result;
        // The transaction ID is supplied by the caller, who also stored it in curTransactionID.
        NISynchronizationData request = new NISynchronizationData(action, objectType, object, accountName, policyID, transID);

        if (communicator.send(request)) {
            //success
            result = new NISecurityResultImpl(true, 0);
        } else {
            result = new NISecurityResultImpl(false, -1099689723);
        }

        return result;
    }

    /**
     * A null name resets admin and secadmin, and "admin" or "secadmin" resets only that account.
     * Any other name touches nothing and returns the default failure -1099689591.
     */
    private int localSingleReset(boolean force, String accountName) {
        int rc = -1099689591;
        NIUserAccount account = null;

        // First, we need to single reset accounts
        if ((accountName == null) || ("admin".equals(accountName))) {
            // reset the admin user account
            account = new NIUserAccountImpl("admin", "admin", new String[]{"Administrator"}, "*");
            // An account that is missing is inserted again. One that exists is overwritten with
            // its defaults.
            if (databaseHelper.getUserAccount(account.getName()) == null) {
                // Admin has been deleted, so lets add it now.
                rc = databaseHelper.insertUserAccount(account);
            } else {
                rc = databaseHelper.updateUserAccount(account.getName(), account);
            }
        }
        // When both accounts are reset, rc ends up holding the secadmin step's code, and the
        // follow-up below depends on that value.
        if ((accountName == null) || ("secadmin".equals(accountName))) {
            // reset the secadmin user account
            account = new NIUserAccountImpl("secadmin", "secadmin", new String[]{"SecurityAdministrator"}, "*");
            if (databaseHelper.getUserAccount(account.getName()) == null) {
                // Secadmin has been deleted, so let's add it now.
                rc = databaseHelper.insertUserAccount(account);
            } else {
                rc = databaseHelper.updateUserAccount(account.getName(), account);
            }
        }

        // After a successful reset, a forced reset records the single-local-reset flag. The local
        // policy is then activated if another policy is active, so the reset accounts can log in.
        if (rc == 0) {
            if (force) {
                // mark we already did a singlelocalreset
                databaseHelper.updateSingleLocalResetField(true);
            }

            // make sure that the local policy is active
            NILocalAuthenticationPolicy local = databaseHelper.getLocalPolicy();

            if (local.isActive() == false) {
                // set local to the active policy.
                localSingleUpdate(4, 4, null, null, (NIAuthenticationPolicyID)local.getID());
            }
        }

        return rc;
    }

    /**
     * Performs the requested single update on the repository.
     *
     * @param action The action type for this single update.
     * @param dst The type of object to be affected by the single update.
     * @param rawObject The object to use for the single update.
     * @param accountName The user account name, if appropriate.
     * @param policyID The authentication policy id.
     * @return Returns the results of the single update.
     */
    private NISecurityResult localSingleUpdate(int action, int dst, Object rawObject, String accountName, NIAuthenticationPolicyID policyID) {
        // Dispatches first on the action and then on the object type. This rc is what an unknown
        // action or object type returns, so any unmatched case produces a failure with
        // -1099689591.
        int rc = -1099689591;

        switch (action) {

            // activate
            case 4:
                logger.debug_general("Activating authentication policy: " + policyID.getPolicyName());
                rc = databaseHelper.activatePolicy(policyID);
                break;

            // delete
            case 3:
                // For delete, types 1 and 2 carry the name String in rawObject, 4 uses policyID,
                // and 8 carries an Object array.
                switch (dst) {

                    case 1:
                        logger.debug_general("Deleting user account: " + rawObject);
                        rc = databaseHelper.deleteUserAccount((String) rawObject);
                        break;

                    case 2:
                        logger.debug_general("Deleting user group: " + rawObject);
                        rc = databaseHelper.deleteUserGroup((String) rawObject);
                        break;

                    case 3:
                        logger.debug_general("Deleting the security settings entry");
                        rc = databaseHelper.deleteSecurityEntry();
                        break;

                    case 4:
                        logger.debug_general("Deleting authentication policy: " + policyID.getPolicyName());
                        rc = databaseHelper.deletePolicy(policyID);
                        break;

                    case 5:
                        NIEKMCertificate ekmCert = (NIEKMCertificate) rawObject;
                        logger.debug_general("Delete EKM certificate: " + ekmCert.toString());
                        // The same action value is passed to setEKMCertificate, and it chooses
                        // between delete, create and modify from that value.
                        rc = NISecurityUtil.setEKMCertificate(ekmCert.getCertificate(), ekmCert.getCertificateName(), ekmCert.getEKMNum(), action);
                        break;

                    // KMIP certificate
                    case 7:
                        NIEKMCertificate kmipCert = (NIEKMCertificate) rawObject;
                        logger.debug_general("Delete KMIP certificate: " + kmipCert.toString());
                        rc = NISecurityUtil.setEKMCertificate(kmipCert.getCertificate(), kmipCert.getCertificateName(), kmipCert.getEKMNum(),
                                action, NIKeyServerProtocol.KMIP);
                        break;
                    // syslog server
                    case 8:
                        // Layout of the array: index 0 is the server ID and index 1 is the HMC
                        // number as an Integer.
                        Object[] os2 = (Object[]) rawObject;
                        NISyslogServerID id = (NISyslogServerID) os2[0];
                        int hmcNum = (Integer) os2[1];
                        logger.debug_general("delete Syslog server: " + id.toString());
                        rc = NISyslogManager.getSyslogManager().deleteSyslogServer(id, hmcNum);
                        break;
                    // disable TLS
                    case 9:
                        // rawObject is the HMC number as an Integer.
                        int hmc = (Integer) rawObject;
                        logger.debug_general("delete Syslog server on HMC" + hmc);
                        rc = NISyslogManager.getSyslogManager().disableTLS(hmc);
                        break;
                    default:
                        logger.error("Received invalid object type to delete: " + dst);
                        break;
                }
                break;

            // insert
            case 1:
                switch (dst) {

                    case 1:
                        logger.debug_general("Inserting user account: " + ((NIUserAccount) rawObject).getName());
                        rc = databaseHelper.insertUserAccount((NIUserAccount) rawObject);
                        break;

                    case 2:
                        logger.debug_general("Inserting user group: " + ((NIUserGroup) rawObject).getName());
                        rc = databaseHelper.insertUserGroup((NIUserGroup) rawObject);
                        break;

                    case 3:
                        logger.debug_general("Inserting the security settings entry");
                        rc = databaseHelper.insertSecurityEntry((NISecurityTableEntry) rawObject);
                        break;

                    case 4:
                        // policyID supplies only the log text here. The policy that is created
                        // comes from rawObject.
                        logger.debug_general("Inserting authentication policy: " + policyID.getPolicyName());
                        rc = databaseHelper.createPolicy((NIAuthenticationPolicy) rawObject);
                        break;

                    case 5:
                        NIEKMCertificate newEKMCert = (NIEKMCertificate) rawObject;
                        logger.debug_general("Create EKM certificate: " + newEKMCert.toString());
                        rc = NISecurityUtil.setEKMCertificate(newEKMCert.getCertificate(), newEKMCert.getCertificateName(), newEKMCert.getEKMNum(), action);
                        break;

                    // KMIP certificate
                    case 7:
                        NIEKMCertificate newKmipCert = (NIEKMCertificate) rawObject;
                        logger.debug_general("Create KMIP certificate: " + newKmipCert.toString());
                        rc = NISecurityUtil.setEKMCertificate(newKmipCert.getCertificate(), newKmipCert.getCertificateName(), newKmipCert.getEKMNum(), action, NIKeyServerProtocol.KMIP);
                        break;

                    // syslog server
                    case 8:
                        logger.debug_general("Create Syslog server: " + rawObject.toString());
                        rc = NISyslogManager.getSyslogManager().createSyslogServer((NISyslogServer) rawObject);
                        break;

                    // enable syslog TLS
                    case 9:
                        logger.debug_general("Enable TLS: " + (rawObject == null ? "" : rawObject.toString()));
                        int hmcNum = NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1 : 2;
                        rc = NISyslogManager.getSyslogManager().enableTLS((NICertificatePackage) rawObject);
                        break;

                    default:
                        logger.error("Received invalid object type to insert: " + dst);
                        break;
                }
                break;

            // modify
            case 2:
                switch (dst) {

                    case 1:
                        logger.debug_general("Modifying user account: " + accountName);
                        rc = databaseHelper.updateUserAccount(accountName, (NIUserAccount) rawObject);
                        // After a successful account change, sessions already connected get their
                        // authorizations refreshed. An IOException there is only logged, and rc
                        // stays 0, so the change is still reported as successful.
                        if (rc == 0) {
                            try {
                                logger.debug_general("Updating authorizations of clients due to changes of account: " + accountName);
                                NICommunicationServer.getInstanceOf().updateClientsAuthorization(accountName);
                            } catch (IOException e) {
                                logger.throwable(e);
                            }
                        }
                        break;

                    case 2:
                        logger.debug_general("Modifying user group: " + ((NIUserGroup) rawObject).getName());
                        rc = databaseHelper.updateUserGroup((NIUserGroup) rawObject);
                        break;

                    case 3:
                        logger.debug_general("Modifying the security settings entry");
                        rc = databaseHelper.updateSecurityEntry((NISecurityTableEntry) rawObject);
                        break;

                    case 4:
                        logger.debug_general("Modifying authentication policy: " + policyID.getPolicyName());
                        rc = databaseHelper.modifyPolicy(policyID, (NIAuthenticationPolicy) rawObject);
                        break;

                    case 5:
                        NIEKMCertificate modifiedEKMCert = (NIEKMCertificate) rawObject;
                        logger.debug_general("Modify EKM certificate: " + modifiedEKMCert.toString());
                        rc = NISecurityUtil.setEKMCertificate(modifiedEKMCert.getCertificate(), modifiedEKMCert.getCertificateName(), modifiedEKMCert.getEKMNum(), action);
                        break;
                    // KMIP certificate
                    case 7:
                        NIEKMCertificate modifiedKmipCert = (NIEKMCertificate) rawObject;
                        logger.debug_general("Modify KMIP certificate: " + modifiedKmipCert.toString());
                        rc = NISecurityUtil.setEKMCertificate(modifiedKmipCert.getCertificate(), modifiedKmipCert.getCertificateName(), modifiedKmipCert.getEKMNum(),
                                action, NIKeyServerProtocol.KMIP);
                        break;
                    // login message
                    case 6:
                        NILoginPreference loginPreference = (NILoginPreference) rawObject;
                        logger.debug_general("Set login message: " + loginPreference.toString());
                        rc = NISecurityUtil.setLoginMessageConfig(loginPreference);
                        break;
                    // syslog server
                    case 8:
                        // Only the first element of the array is used for a modify.
                        Object[] os1 = (Object[]) rawObject;
                        NISyslogServer server = (NISyslogServer) os1[0];
                        logger.debug_general("Modify Syslog server: " + server.toString());
                        rc = NISyslogManager.getSyslogManager().modifySyslogServer(server);
                        break;

                    default:
                        logger.error("Received invalid object type to modify: " + dst);
                        break;
                }
                break;

            // reset
            case 0:
                logger.debug_general("Resetting local account" + ((accountName == null) ? " both admin and secadmin" : accountName));
                // This path is never forced, so the single-local-reset flag is not set. It runs
                // when a reset arrives from, or is confirmed by, the peer.
                rc = localSingleReset(false, accountName);
                break;

            // test policy
            case 5:
                logger.debug_general("Testing authentication policy: " + policyID.getPolicyName());
                // The first non-null test result is returned directly and skips the rc mapping
                // below. If every entry is null, rc keeps its default, and a failure with
                // -1099689591 is returned.
                NIAuthenticationPolicyImpl policy = (NIAuthenticationPolicyImpl)databaseHelper.getPolicy(policyID);

                NIPolicyTestResult[] testResults = policy.getAuthenticator().test(policy, (NIAuthenticationInfo)rawObject);

                // return non-successful test results
                for (int i=0; i < testResults.length; i++) {
                    if (testResults[i] != null) {
                        return testResults[i];
                    }
                }

                break;
            // query
            case 6:
                // Query results are returned directly, not through rc. Type 8 expects an array of
                // IDs plus the HMC number, and type 9 expects the HMC number alone.
                switch(dst) {
                    case 8:
                        logger.debug_general("Received syslog query request");
                        Object[] os = (Object[]) rawObject;
                        NISyslogServerID[] ids = (NISyslogServerID[]) os[0];
                        int hmcNum = (Integer) os[1];
                        logger.debug_general("Query Syslog server: " + (ids==null? "null" : ids.toString()));
                        return NISyslogManager.getSyslogManager().querySyslogServer(ids, hmcNum);
                    case 9:
                        logger.debug_general("Received syslog TLS query request");
                        hmcNum = (Integer) rawObject;
                        return NISyslogManager.getSyslogManager().isTLSEnabled(hmcNum);
                    default:
                        logger.error("Received invalid object type to query: " + dst);
                        break;
                }
            // disconnect account
            case 7:
                switch(dst) {
                    case 1:
                        logger.debug_general("Received disconnect user account request");
                        Object[] os = (Object[]) rawObject;
                        // Only an array of exactly three Strings is used. Any other length is
                        // logged, and rc keeps the default failure.
                        if (os.length == 3) {
                            rc = NISecurityUtil.disconnectUserAccount((String)os[0], (String)os[1], (String)os[2]);
                        } else {
                            logger.error("Received invalid arguments.");
                        }
                        break;
                    default:
                        logger.error("Received invalid object type to query: " + dst);
                        break;
                }
                break;
            default:
                logger.error("Received invalid update action:" + action);
                break;
        }

        NISecurityResultImpl result;
        // Every non-zero rc, including the default, becomes a failed result carrying that code.
        if (rc == 0) {
            result = new NISecurityResultImpl(true, 0);
        } else {
            logger.debug_general("The update failed with reason code: " + Integer.toHexString(rc));
            result = new NISecurityResultImpl(false, rc);
        }

        return result;
    }

    /**
     * Merges the sender's data into this repository. Example: this side has accounts [a, b, c] and
     * the sender sends [b, d]. b is replaced and removed from peerAccounts, and d gets insertion
     * point 3 and is added at the end. The stored list is then [a, b, c, d], and [a, c] goes back
     * for the sender to add.
     */
    private NISynchronizationData localResyncRepository(NISynchronizationData request) {
        NISecurityResult result = new NISecurityResultImpl(true, 0);
        Vector objects = request.getObjects();
        Vector allAccounts = databaseHelper.getAllUserAccounts();
        // The copy is taken before the merge. After the loop it holds only local accounts the
        // sender did not send.
        Vector peerAccounts = (Vector) allAccounts.clone();
        Vector allGroups = databaseHelper.getAllUserGroups();
        NISecurityTableEntry securitySetting = databaseHelper.getSecurityEntry();
        Vector allPolicys = databaseHelper.getPolicys();
        NILoginPreference loginMessage = null;

        if (objects.size() > 0) {
            Object o;
            int index;

            // Combine the objects coming from the peer with ours.
            for (int i=0; i<objects.size(); i++) {
                o = objects.get(i);
                if (o instanceof NIUserAccount) {
                    // binarySearch relies on the lists from databaseHelper being sorted in natural
                    // order. A negative result -(p)-1 becomes the insertion point p, for example
                    // -4 gives 3.
                    index = Collections.binarySearch(allAccounts, o);
                    if (index < 0) {
                        allAccounts.add(Math.abs(index + 1), o);
                        logger.debug_general("Adding new account: " + ((NIUserAccount) o).getName());
                    } else {
                        allAccounts.set(index, o);
                        logger.debug_general("Updating account: " + ((NIUserAccount) o).getName());
                        // The copy has the same order as the list it was cloned from, so the same
                        // search finds the account's index in it.
                        peerAccounts.remove(Collections.binarySearch(peerAccounts, o));
                    }
                } else if (o instanceof NIUserGroup) {
                    index = Collections.binarySearch(allGroups, o);
                    if (index < 0) {
                        allGroups.add(Math.abs(index + 1), o);
                        logger.debug_general("Adding new group: " + ((NIUserGroup) o).getName());
                    } else {
                        allGroups.set(index, o);
                        logger.debug_general("Updating group: " + ((NIUserGroup) o).getName());
                    }
                } else if (o instanceof NISecurityTableEntry) {
                    securitySetting = (NISecurityTableEntry) o;
                    logger.debug_general("Updating security settings");
                } else if (o instanceof NIAuthenticationPolicy) {
                    index = Collections.binarySearch(allPolicys, o);
                    if (index < 0) {
                        allPolicys.add(Math.abs(index + 1), o);
                        logger.debug_general("Adding new policy: " + ((NIAuthenticationPolicy) o).getID());
                    } else {
                        allPolicys.set(index, o);
                        logger.debug_general("Updating policy: " + ((NIAuthenticationPolicy) o).getID());
                    }
                } else if (o instanceof NILoginPreference) {
                    loginMessage = (NILoginPreference)o;
                } else {
                    logger.error("Dropping invalid object from the alternate: " + o);
                }
            }

            // The merged list may hold at most 256 accounts. Above that, nothing is stored and the
            // result is -1099689714.
            if (allAccounts.size() <= 256) {
                // The stores run in order: accounts, groups, policies, settings entry, then the
                // login message if one came. The first failure skips the rest, but the stores
                // already done stay, and the sync flags are cleared only when all of them succeed.
                if (databaseHelper.storeAccounts(allAccounts) && databaseHelper.storeGroups(allGroups) &&
                        databaseHelper.storePolicys(allPolicys, true) && (databaseHelper.updateSecurityEntry(securitySetting) == 0)
                        && ((loginMessage == null) || (NISecurityUtil.setLoginMessageConfig(loginMessage) == 0))) {
                    // reset the out of sync flags
                    databaseHelper.updateOutOfSyncHMCsField(false);
                    databaseHelper.updateSingleLocalResetField(false);
                } else {
                    // The request could not be completed
                    result = new NISecurityResultImpl(false, -1099689594);
                }
            } else {
                result = new NISecurityResultImpl(false, -1099689714);
            }
        } else {
            // An empty incoming list fails with -1099689591 and changes nothing.
            result = new NISecurityResultImpl(false, -1099689591);
        }

        if (result.isSuccessful() == false) {
            logger.debug_general("The resync request failed with reason code: 0x" + Integer.toHexString(result.getCode()));
            // After a failure, an empty list is returned, so the sender adds no accounts.
            peerAccounts = new Vector();
        }

        return new NISynchronizationData(result, peerAccounts, request.getTransactionID());
    }

    /**
     * Replaces this repository with only what the sender sent. Local objects the sender did not
     * send are not part of the lists that are stored. If no settings entry came, null is passed to
     * updateSecurityEntry.
     */
    private NISynchronizationData overwriteRepository(NISynchronizationData request) {
        Vector objects = request.getObjects();
        NISecurityResult result = new NISecurityResultImpl(true, 0);
        Vector allAccounts = new Vector(200);
        Vector allGroups = new Vector(20);
        NISecurityTableEntry securitySetting = null;
        Vector allPolicys = new Vector(20);
        NILoginPreference loginMessage = null;

        Object o;
        for (int i=0; i<objects.size(); i++) {
            o = objects.get(i);

            if (o instanceof NIUserAccount) {
                allAccounts.add(o);
                logger.debug_general("Received account: " + ((NIUserAccount) o).getName());
            } else if (o instanceof NIUserGroup) {
                allGroups.add(o);
                logger.debug_general("Received group: " + ((NIUserGroup) o).getName());
            } else if (o instanceof NISecurityTableEntry) {
                securitySetting = (NISecurityTableEntry) o;
                logger.debug_general("Received security settings");
            } else if (o instanceof NIAuthenticationPolicy) {
                allPolicys.add(o);
                logger.debug_general("Received policy: " + ((NIAuthenticationPolicy) o).getID());
            } else if (o instanceof NILoginPreference) {
                loginMessage = (NILoginPreference)o;
                logger.debug_general("Received login settings: " + loginMessage.toString());

            } else {
                logger.error("Dropping invalid object from the alternate: " + o);
            }
        }

        if (databaseHelper.storeAccounts(allAccounts) && databaseHelper.storeGroups(allGroups)
                && databaseHelper.storePolicys(allPolicys, true) && (databaseHelper.updateSecurityEntry(securitySetting) == 0)
                && ((loginMessage == null) || (NISecurityUtil.setLoginMessageConfig(loginMessage) == 0))) {
            // reset the out of sync flags
            databaseHelper.updateOutOfSyncHMCsField(false);
            databaseHelper.updateSingleLocalResetField(false);
        } else {
            // The request could not be completed
            result = new NISecurityResultImpl(false, -1099689594);
            logger.debug_general("The overwrite request failed with reason code: 0x" + Integer.toHexString(result.getCode()));
        }

        // Re-populate the default account of the security administrator group and the groups' allowed methods.
        NISecurityDatabaseManager dbManager = NISecurityDatabaseManager.getDatabaseManager();
        // Runs whether or not the stores succeeded. It restores the default account of the
        // security administrator group and the methods each group may use.
        dbManager.populateDefaultUserAccountForGroup(databaseHelper, "SecurityAdministrator");
        dbManager.updateUserGroupMethodsAllowed(databaseHelper);

        // Always answers with an empty list, so the sender adds no accounts after an overwrite.
        return new NISynchronizationData(result, new Vector(), request.getTransactionID());
    }

    /**
     * Appends the accounts the peer sent back to the local list and stores the result. Each object
     * is cast to NIUserAccount for logging. An empty list still counts as success and clears both
     * sync flags.
     */
    private NISecurityResult handleResyncResponse(Vector objects) {
        NISecurityResult result = new NISecurityResultImpl(true, 0);

        if (objects.size() > 0) {
            Vector allAccounts = databaseHelper.getAllUserAccounts();

            // Add the new accounts coming from the peer with ours.
            Object o;
            for (int i=0; i<objects.size(); i++) {
                o = objects.get(i);

                allAccounts.add(o);
                logger.debug_general("Adding new account: " + ((NIUserAccount) o).getName());
            }

            if (databaseHelper.storeAccounts(allAccounts) == false) {
                // The request could not be completed
                result = new NISecurityResultImpl(false, -1099689594);
            }
        }

        if (result.isSuccessful()) {
            // reset the out of sync flag
            databaseHelper.updateOutOfSyncHMCsField(false);
            databaseHelper.updateSingleLocalResetField(false);
        }

        return result;
    }

    /**
     * Hashes only the accounts that have no hashed password yet, stores every account, and marks
     * the repository as hashed only if the store succeeds.
     */
    private NISecurityResult hashPasswords() {
        NISecurityResult result = new NISecurityResultImpl(true, 0);
        Vector allAccounts = databaseHelper.getAllUserAccounts();

        // hash the passwords which are not hashed
        Vector<NIUserAccountImpl> v = allAccounts;
        for(NIUserAccountImpl a : v) {
            if (a.getHashedPassword() == null) {
                a.hashPassword();
            }
        }

        if (databaseHelper.storeAccounts(allAccounts) == false) {
            // The request could not be completed
            result = new NISecurityResultImpl(false, -1099689594);
        }

        if (result.isSuccessful()) {
            // all passwords are hashed now
            databaseHelper.udpatePasswordsHashedField(true);
        }

        return result;
    }

    /**
     * Builds the payload that alive and sync messages carry: accounts, groups, the settings entry,
     * policies, and then the first login preference if one exists. Receivers sort the items by
     * instanceof.
     */
    private Vector getSecuritySettings() {
        Vector combinedAccounts = new Vector(200);
        combinedAccounts.addAll(databaseHelper.getAllUserAccounts());
        combinedAccounts.addAll(databaseHelper.getAllUserGroups());
        combinedAccounts.add(databaseHelper.getSecurityEntry());
        combinedAccounts.addAll(databaseHelper.getPolicys(true));
        NIConfigQueryResult loginMessageResult = NISecurityUtil.readLoginMessageConfig();
        if (loginMessageResult != null && loginMessageResult.getResourceList() != null && loginMessageResult.getResourceList().size() > 0) {
            combinedAccounts.add(loginMessageResult.getResourceList().get(0));
        }
        return combinedAccounts;
    }

    /**
     * Sorts the peer's objects by type and compares each kind with the local data, logging both
     * sides. Each mismatch sets the flag that is returned.
     */
    private boolean isSecurityOutOfSync(Vector peerObjects) {
        Vector localAccounts = databaseHelper.getAllUserAccounts();
        Vector localGroups = databaseHelper.getAllUserGroups();
        NISecurityTableEntry localSetting = databaseHelper.getSecurityEntry();
        Vector localPolicys = databaseHelper.getPolicys();
        Vector peerAccounts = new Vector(200);
        Vector peerGroups = new Vector(20);
        Vector peerPolicys = new Vector(20);
        NILoginPreference peerLoginMessage = null;
        NILoginPreference localLoginMessage = null;

        boolean outOfSync = false;
        NIConfigQueryResult loginMessageResult = NISecurityUtil.readLoginMessageConfig();
        if (loginMessageResult != null && loginMessageResult.getResourceList() != null && loginMessageResult.getResourceList().size() > 0) {
            localLoginMessage = (NILoginPreference) loginMessageResult.getResourceList().get(0);
        }

        Object o;
        for (int i=0; i<peerObjects.size(); i++) {
            o = peerObjects.get(i);

            if (o instanceof NIUserAccount) {
                peerAccounts.add(o);
            } else if (o instanceof NIUserGroup) {
                peerGroups.add(o);
            } else if (o instanceof NISecurityTableEntry) {
                if (localSetting.equals(o) == false) {
                    logger.error("\n*** Security settings out of sync ***\n" +
                        "Local: " + localSetting + "\n" +
                        "Peer : " + o + "\n");
                    outOfSync = true;
                }
            } else if (o instanceof NIAuthenticationPolicy) {
                peerPolicys.add(o);
            } else if (o instanceof NILoginPreference) {
                peerLoginMessage = (NILoginPreference)o;
            }
        }

        StringBuffer sb = new StringBuffer("\nLocal account list: ");
        for (int i=0; i < localAccounts.size(); i++) {
            sb.append(((NIUserAccount)localAccounts.get(i)).getName()).append(" ");
        }
        sb.append("\nPeer  account list: ");
        for (int i=0; i < peerAccounts.size(); i++) {
            sb.append(((NIUserAccount)peerAccounts.get(i)).getName()).append(" ");
        }
        // containsAll in both directions compares the two lists as sets by equals, so order and
        // duplicates do not count.
        if (localAccounts.containsAll(peerAccounts) && peerAccounts.containsAll(localAccounts)) {
            sb.append("\n\nUserAccount settings are well synchronized.\n");
            logger.debug_general(sb.toString());
        } else {
            sb.append("\n*** User accounts out of sync *** \n");
            logger.error(sb.toString());
            outOfSync = true;
        }

        sb = new StringBuffer("\nLocal group list: ");
        for (int i=0; i < localGroups.size(); i++) {
            sb.append(((NIUserGroup)localGroups.get(i)).getName()).append(" ");
        }
        sb.append("\nPeer  group list: ");
        for (int i=0; i < peerGroups.size(); i++) {
            sb.append(((NIUserGroup)peerGroups.get(i)).getName()).append(" ");
        }
        if (localGroups.containsAll(peerGroups) && peerGroups.containsAll(localGroups)) {
            sb.append("\n\nUserGroup settings are well synchronized.\n");
            logger.debug_general(sb.toString());
        } else {
            sb.append("\n*** User groups out of sync *** \n");
            logger.error(sb.toString());
            outOfSync = true;
        }

        sb = new StringBuffer("\nLocal policy list:\n");
        for (int i=0; i < localPolicys.size(); i++) {
            sb.append(((NIAuthenticationPolicy) localPolicys.get(i)).getID()).append("\n");
        }
        sb.append("\nPeer  policy list: \n");
        for (int i=0; i < peerPolicys.size(); i++) {
            sb.append(((NIAuthenticationPolicy)peerPolicys.get(i)).getID()).append("\n");
        }
        if (localPolicys.containsAll(peerPolicys) && peerPolicys.containsAll(localPolicys)) {
            sb.append("\n\nAuthenticatePolicy settings are well synchronized.\n");
            logger.debug_general(sb.toString());
        } else {
            sb.append("\n*** Authentication policys out of sync *** \n");
            logger.error(sb.toString());
            outOfSync = true;
        }

        sb = new StringBuffer("\nLocal Login Message:\n");
        if (localLoginMessage != null) {
            sb.append(localLoginMessage.toString());
        }

        sb.append("\nPeer Login Message:\n");
        if (peerLoginMessage != null) {
            sb.append(peerLoginMessage.toString());
        }
        // A missing local login message counts as in sync, whatever the peer sent. A local message
        // differs if the peer sent none.
        if (localLoginMessage != null && !localLoginMessage.equals(peerLoginMessage)) {
            sb.append("\n*** Login Message out of sync *** \n");
            logger.error(sb.toString());
            outOfSync = true;
        } else {
            sb.append("\n\nLogin Message are well synchronized.\n");
            logger.debug_general(sb.toString());
        }

        return outOfSync;
    }

    public void shutdown() {
        logger.debug_general("Shutting down NISecuritySynchronizer.");
        // Stops run after its current item and stops every SyncTask loop at its next check. The
        // interrupt ends the start-up sleep or the wait in waitForWork, and each of those logs the
        // exception and returns so the loop can see the cleared flag.
        alive = false;
        if (communicator != null) {
            communicator.shutDown();
        }
        interrupt(); // wake up if in sleep.
    }

    /**
     * Makes a request that must not block the worker thread, retrying until it succeeds or
     * shutdown clears alive.
     */
    class SyncTask extends Thread {
        NISynchronizationData syncRequest;

        public SyncTask(NISynchronizationData syncRequest) {
            this.syncRequest = syncRequest;
        }

        public void run() {
            while (alive) {
                // Blocks for up to 50 s. A failure or timeout leads to another try after the pause
                // below.
                NISecurityResult result = performRequest(syncRequest);
                if (result.isSuccessful()) {
                    logger.debug_general("Successfully performed sync request " + syncRequest);
                    break;
                } else {
                    logger.error("Unable to performed sync request" + syncRequest + ", will retry later...");
                }
                synchronized(this) {
                    try {
                        // Nothing notifies this object, so the wait is a plain 51 s pause between
                        // tries. shutdown does not interrupt it, so the loop ends only after the
                        // pause.
                        this.wait(1000*51);
                    } catch (InterruptedException e) {
                        logger.throwable(e);
                    }
                }
            }
        }
    }
}
