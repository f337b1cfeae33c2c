/*
 * Serves FastCCW stream calls by keeping one stream server per client connection token. `connect`
 * creates the stream server, records it, and hands it to the FastCCW server with the caller's user
 * scope. `read`, `send`, `ack` and `setServerTimeout` look the token up and delegate, failing for
 * unknown tokens. A connection is closed either from the client side through `close` or by the
 * stream server through `closeFromServer`. `setFCCWServer` must be called before any `connect`
 * succeeds.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.fastccw.NIFastCCWServer;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWData;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWDataImpl;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWIOStreamServer;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NIInternalFastCCWAgent implements NIInternalFCCWService {
    /**
     * Token to `NIFastCCWIOStreamServer`; single lookups rely on the synchronized wrapper, while
     * check-then-act sequences lock the map itself.
     */
    private Map clientTable;
    private NIFastCCWServer fccwServer;
    private static final Logger logger;

    static {
        logger = NILoggerFactory.getLogger(com.ibm.storage.ess.ni.agent.sfiserver.NIInternalFastCCWAgent.class);
    }

    public NIInternalFastCCWAgent() {
        clientTable = Collections.synchronizedMap(new HashMap());
    }

    public void setFCCWServer(NIFastCCWServer ccwServer) {
        // Until this is set, `connect` fails with a server exception.
        fccwServer = ccwServer;
    }

    @Override
    public NIFastCCWData close(NIClientConnectionToken token) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        //with a null token there is nothing to remove; just return success.
        if (token != null) {
            logger.debug_general("removing client " + token);
            // A single `remove` both removes and fetches the entry; an unknown token gives null,
            // nothing is closed, and success is still returned.
            NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer) clientTable.remove(token);
            if (server != null) {
                server.closeFromAgent();
            }

        }
        return NIFastCCWDataImpl.SUCCESS;
    }

    /**
     * Called by a stream server that is shutting down; the entry is removed only if the table
     * still maps the token to this exact instance.
     */
    public void closeFromServer(NIClientConnectionToken a_token, NIFastCCWIOStreamServer a_server) {
        if (a_token != null) {
            synchronized (clientTable) {
                NIFastCCWIOStreamServer check = (NIFastCCWIOStreamServer) clientTable.get(a_token);

                // Identity comparison: a stale server from an earlier connection that reused the
                // token must not evict the newer server registered under it.
                if (check == a_server) {
                    logger.debug_general("server closing connection: removing client " + a_token);
                    clientTable.remove(a_token);
                } else {
                    logger.warning("old reference to " + a_token + " still in use.  Ignoring close");
                }
            }
        } else {
            logger.warning("Client that was closed tried to close again.  Ignoring");
        }

        // The server is told to close in every branch, including a null token or a table entry
        // that has moved on.
        a_server.closeFromAgent();
    }

    @Override
    public NIFastCCWData connect(NIClientConnectionToken token) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
        int rc;
        if (fccwServer == null) {
            throw new NIServerException(2, "FastCCW server has not been started! Need Retry later!");
        }

        // Locking the map makes the `containsKey` and `put` pair atomic, so concurrent connects
        // with one token create only one stream server.
        synchronized (clientTable) {
            if (!clientTable.containsKey(token)) {

                NIFastCCWIOStreamServer server = new NIFastCCWIOStreamServer(this, token);

                // Registered before `acceptConnection`, so the token resolves while the FastCCW
                // server starts using the stream; on rejection it is removed below.
                clientTable.put(token, server);

                //user scope of the calling command processor, if any
                String userid = null;
                Thread thread = Thread.currentThread();
                // A user scope is passed only when the calling thread is a command processor whose
                // authorization info and scope are both non-null; otherwise null is passed.
                if (thread instanceof NICommandProcessor) {
                    NICommandProcessor nipThread = (NICommandProcessor) thread;
                    NIAuthorizationInfo authInfo = nipThread.getAuthorizationInfo();

                    if (authInfo != null) {
                        if (authInfo.getUserScope() != null) {
                            userid = authInfo.getUserScope();
                        }
                    }
                }

                rc = fccwServer.acceptConnection(server, userid);
                // A nonzero accept code undoes the registration and surfaces as
                // `NIIOException(1)`.
                if (rc != 0) {
                    clientTable.remove(token);
                    logger.error("got failed accept (" + rc + ") from FastCCW for connecting client " + token);
                    throw new NIIOException(1);
                }

                logger.debug_general("client " + token + " connected to FastCCW server");
            } else {
                // A repeated connect leaves the existing stream server untouched and still returns
                // success.
                logger.warning("client " + token + " trying to connect again");
            }
        }

        return NIFastCCWDataImpl.SUCCESS;
    }

    @Override
    public NIFastCCWData read(NIClientConnectionToken token) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
        NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer) clientTable.get(token);
        if (server == null) {
            // Unknown or already closed token; `send`, `ack` and `setServerTimeout` fail the same
            // way with code 7.
            throw new NIIOException(7);
        }

        NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(NIFastCCWData.class);

        // The stream server receives the escrow, and the caller gets the object that `issueIou()`
        // returns, cast to `NIFastCCWData`.
        server.readRequested(escrow);

        return (NIFastCCWData) escrow.issueIou();
    }

    @Override
    public NIFastCCWData send(NIClientConnectionToken token, NIFastCCWData data)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException, NIIOException {
        NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer) clientTable.get(token);
        if (server == null) {
            throw new NIIOException(7);
        }

        server.deliverData(data);

        return NIFastCCWDataImpl.SUCCESS;
    }

    @Override
    public NIFastCCWData ack(NIClientConnectionToken token, Long id) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
        NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer) clientTable.get(token);
        if (server == null) {
            throw new NIIOException(7);
        }

        server.ack(id);

        return NIFastCCWDataImpl.SUCCESS;
    }


    @Override
    public void setServerTimeout(NIClientConnectionToken token, long timeout)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException, NIIOException {
        NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer) clientTable.get(token);
        if (server == null) {
            throw new NIIOException(7);
        }

        server.setFastCCWIOStreamTimeout(timeout);
    }

    @Override
    public String getClientToken() throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
        // Always throws; this agent never hands out tokens itself.
        throw new NIUnsupportedException("Unsupported for running on LPAR.");
    }


}
