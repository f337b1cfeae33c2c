/*
 * Sends request bytes to SledRunner over a socket and reads back a framed response. sendRequest
 * disconnects in its finally block, so each connection serves one request and callers must connect
 * again before every send. The single instance uses port 21801. A response starts with three
 * 4-byte big-endian ints: the eye catcher, the protocol version and the total size including those
 * 12 header bytes. Only the body that follows is returned. Configuration-data requests are not
 * supported on this transport.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class NISledRunnerSocketInterface extends NISledRunnerInterface
{
    private static final Logger s_logger = NILoggerFactory.getLogger(NISledRunnerSocketInterface.class);

	
	/**
	 * Used by connect, disconnect and sendRequest, and also serves as the monitor for the
	 * reconnect wait in connect.
	 */
	private NISledRunnerSocket socket; 
	
	// Singleton pattern
	private static NISledRunnerSocketInterface singleton = null;
	/**
	 * Creates the one instance lazily; the method is synchronized so concurrent first callers get
	 * the same object.
	 */
	public static synchronized NISledRunnerSocketInterface getInstance()
	{
		if(singleton == null){
			// default SledRunner socket port
			singleton = new NISledRunnerSocketInterface(21801);
		}
		
		return singleton;
	}
	
	/**
	 * Instantiate the interface with a port number which sled runner is listening to.
	 * 
	 * @param port Port number which sled runner is listening to.
	 */
	private NISledRunnerSocketInterface(int port){
        socket = new NISledRunnerSocket(port, false);
    }
	
	
	/**
	 * Connect to sledrunner through socket
	 * 
	 * @param retry Retry starts connection deamon
	 * @return connection status
	 */
	@Override
	public boolean connect(boolean retry)
	{
        // Tries one direct connect; an IOException is logged and counts as not connected.
        boolean isConnected = false;
        try {
            isConnected = socket.connect();
        } catch(IOException e) {
            s_logger.error("IOException while connecting to SledRunner." );
            s_logger.throwable(e);
        } finally {
            // With retry, this turns on the socket's daemon mode and waits up to 10000 ms on the
            // socket monitor until a notify, the timeout or an interrupt. It then turns daemon
            // mode off and returns the socket's own status. Without retry, a failed attempt
            // returns false at once.
            if(!isConnected && retry) {
            	//Start server deamon to connect to sledrunner
            	s_logger.debug_general("Start deamon to retry to connect SledRunner...");
                synchronized(socket) {
                    socket.setDeamon(true);
                    try {
                        socket.wait(10000L);
                    } catch(InterruptedException e1) {
                    	s_logger.throwable(e1);
                    }
                    socket.setDeamon(false);
                    isConnected = socket.isConnected();
                }
            }
        }
		
		return isConnected;
	}
	
	@Override
	public void disconnect(){
        // An IOException is logged and swallowed, so disconnect never throws.
        try {
            socket.disconnect();
        } catch(IOException e) {
            s_logger.error("IOException while disconnecting from SledRunner." );
            s_logger.throwable(e);
        }
	}
	
	@Override
	public boolean isConnected()
	{
		return socket.isConnected();
	}
	
	@Override
	public synchronized byte[] sendRequest(byte[] request) 
	    throws NIServerException 
    {
        // Checked first, so an unconnected socket gives NIServerException code 2 before any stream
        // is opened.
        if( ! socket.isConnected()) {
            throw new NIServerException( 2, 
                                         "Socket channel to SledRunner isn't established." );
        }
        
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;

        try { 
            // Write SledRunner initiate data
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            // The request is written as given, with no framing added.
            dataOutputStream.write(request);
            dataOutputStream.flush();
            
            // Read SledRunner 12 bytes header
            dataInputStream = new DataInputStream(socket.getInputStream());		
            
            // 4-bytes eye catcher
            int eyeCatcher = dataInputStream.readInt();    
            s_logger.debug_general("Response Eye Catcher: " + eyeCatcher);
            
            // 4-bytes protocol version
            int protocalVersion = dataInputStream.readInt();
            s_logger.debug_general("Protocol Version: " + protocalVersion);
            
            // 4-bytes response bytes
            int responseSize = dataInputStream.readInt();
            s_logger.debug_general("Response Bytes: " + responseSize);
            
            // The size includes the 12 header bytes, so anything below 12 would mean a negative
            // body length; exactly 12 gives an empty body. For example, responseSize 40 reads 28
            // body bytes.
            if (responseSize < 12) {
                s_logger.error("Invalid response size from SledRunner: " + responseSize);
                throw new NIServerException( 2,
                                             "Invalid response size from SledRunner: " + responseSize );
            }
            
            // Read the body of response string     
            byte[] response = readResponseBody(dataInputStream, responseSize - 12);
            
            s_logger.debug_general("Received " + response.length + " bytes response from SledRunner:\n" 
                                   + NIByteArrayServices.getHexString(response, response.length));
                        
            return response;
        } 
        catch (SocketTimeoutException ste) {
            s_logger.throwable(ste);
            throw new NITimeoutServerException( 2,
                                                "Timeout while communicating with SledRunner. " );
        } catch (IOException e) {
            s_logger.throwable(e);
            throw new NIServerException( 2, 
                                         "IOExcepion occurs while communicating with SledRunner. " );
        } finally {
            // Runs on success and failure alike: both streams are closed and the socket
            // disconnected, so the next sendRequest needs a fresh connect. Errors while closing
            // are logged, not thrown.
            try {
                if (dataInputStream != null)
                    dataInputStream.close();
                if (dataOutputStream != null)
                    dataOutputStream.close();
            
			    // Disconnect the transport
			    socket.disconnect();
			} catch (IOException e1) {
                s_logger.error("IOException while disconnecting from SledRunner." );
                s_logger.throwable(e1);
			}
        }
	}

    /**
     * Reads exactly length bytes in chunks of at most 8192, so memory is allocated as data arrives
     * rather than all at once from the header size. For example, length 20000 reads 8192, 8192,
     * then 3616. Length 0 reads nothing and returns an empty array.
     */
    private static byte[] readResponseBody(DataInputStream in, int length) throws IOException
    {
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public byte[] sendRequestForConfigurationData(byte[] request) throws NIServerException
    {
        // Always throws NIUnsupportedException; on this transport only sendRequest carries data.
        throw new NIUnsupportedException("Unsupported for running on NISledRunnerSocketInterface.");
    }
}
