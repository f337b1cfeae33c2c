/*
 * Client side of a FastCCW exchange in which each send is matched to a later read. The caller
 * sends channel programs and keeps the IDs that send returns. It then calls read repeatedly, once
 * per pending program, and the ID carried in each reply links it back to its request. When no
 * program is pending, read returns null instead of waiting. A timeout cancels the pending program,
 * and any reply that arrives after that is dropped. Call close when finished, to end the stream at
 * the server.
 */
package com.ibm.storage.ess.ni.application.fastccw;

import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWData;

/**
 * A client's FastCCW stream to a server of a storage image, as returned by connect. The channel
 * programs sent are request messages in the layout of NIPabsByteOS; their replies are the reply
 * messages of the server's storage driver, in the layout of NIResponseData.
 */
public interface NIFastCCWIOStream {

    /**
     * Sends a channel program to the server.
     *
     * @return the ID its reply carries
     * @throws com.ibm.storage.ess.ni.exception.NIIOException when the server no longer knows the stream
     */
    long send(byte[] channelProgram) throws NIServerException;

    /**
     * The next reply to a channel program sent on this stream (its return code is 0 when the
     * driver ran the request), waiting for it up to the stream timeout; null when no program is
     * awaiting its reply.
     *
     * @throws com.ibm.storage.ess.ni.exception.NITimeoutServerException when a program got no reply
     *         within the timeout: it is cancelled, and a reply that comes later is dropped
     * @throws com.ibm.storage.ess.ni.exception.NIIOException when the server closed the stream
     */
    NIFastCCWData read() throws NIServerException;

    /**
     * Closes the stream at the server.
     */
    void close() throws NIServerException;

    /**
     * Reports whether the stream is still connected; otherwise, send and read show a lost stream
     * only by throwing NIIOException.
     */
    boolean isConnected();
}
