package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Properties;

/**
 * Fast channel command traffic to one server of a storage image, over a stream of its own.
 */
public interface NIFastCCWService {

    /**
     * Opens the stream to server 0 or 1 of the ESS, with the default response queue size.
     */
    NIFastCCWIOStream connect(NIESSID essID, int server)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException, NIIOException;

    /**
     * queueSize is the number of responses the stream holds for the client.
     */
    NIFastCCWIOStream connect(NIESSID essID, int server, int queueSize)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException, NIIOException;

    /**
     * Replaces the timeout settings the command watcher reads.
     */
    void setTimeoutPropertiesForCSM(Properties prop) throws NIUnsupportedException;
}
