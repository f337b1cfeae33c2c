package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.jni.ci.NICIBuffer;
import com.ibm.storage.ess.ni.jni.ci.NICIConnectionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptions;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * NISledRunnerKpipeInterface provides an interface to
 * communicate with SledRunner through Kpipe and CPSSDD driver.
 *
 */
public class NISledRunnerKpipeInterface extends NISledRunnerInterface 
{
    private static final Logger s_logger = NILoggerFactory.getLogger(NISledRunnerKpipeInterface.class);

	private NICpssddInterface ci;
	private boolean isConnected = false;
	
	//Singleton pattern
	private static NISledRunnerKpipeInterface singleton = null;
	/**
	 * Creates the single instance lazily. Synchronized so that concurrent first calls all get the
	 * same object.
	 */
	public static synchronized NISledRunnerKpipeInterface getInstance()
	{
		if(singleton == null){
			singleton = new NISledRunnerKpipeInterface();
		}
		
		return singleton;
	}
	private NISledRunnerKpipeInterface(){		
	}
	
	/**
	 * Connect to cpssdd driver
	 * 
	 * @param retry No used in this case
	 * @return connection status
	 */
	@Override
	public boolean connect(boolean retry){
		
		// Only a call made while disconnected fetches the driver interface. Any Throwable,
		// including Errors, is logged and leaves the interface disconnected, so a later call can
		// try again.
		if(isConnected == false){
			try {
				ci = NICpssddInterface.getInstance();

				isConnected = true;
			
			} catch (Throwable ex) {
			    s_logger.throwable(ex);
			}		
		}
		
		return isConnected;
	}
	
	/**
	 * Disconnect from cpssdd driver
	 */
	@Override
	public void disconnect(){
		// Disconnecting only drops the reference and the flag. The driver instance itself is not
		// closed here.
		if(isConnected){
			ci = null;
			isConnected = false;
		}
	}
	
	/**
	 * @return Status of driver connection
	 */
	@Override
	public boolean isConnected()
	{
		return isConnected;
	}
	
	
	/**
	 * 
	 * Calls NICpssddInterface.niCISendSyncRequest to transport a request
     * byte[] to sledrunner and return a response byte[].  This is the function
     * to pass encoded configuration data to and from sledrunner.
     *
     * @param request - byte[] containing encoded configuration data
     * @return byte[] of the response of the data written
     * @throws NIServerException
     */
    @Override
    public synchronized byte[] sendRequestForConfigurationData (byte[] request) 
        throws NIServerException
    {
        // Checked first so that a missing driver reference is reported as code 2 rather than
        // surfacing as a failure on ci.
        if( ! isConnected()) {
            throw new NIServerException( 2, 
                                         "Kpipe channel to SledRunner isn't established." );
        }
        
        int cisRetval = 0;

        try 
        {
            NICIBuffer niCIBuffer = new NICIBuffer();
            NICIOptions niCIOptions = new NICIOptions();
            
            // component id 0
            niCIOptions.setOption( 0, 0 );
            // command id 3
            niCIOptions.setOption( 3, 3 );
            
            s_logger.debug_general("ComponentId: 0, CommandID: 3");
            s_logger.debug_general("Request data ["+request.length+" bytes]:" 
                                   + NIByteArrayServices.getHexString(request, request.length));
            
            // The method lock covers only this object. Locking the driver instance as well
            // serializes with any other code that locks the same instance.
            synchronized( ci )
            {
                cisRetval = ci.niCISendSyncRequest(request, niCIOptions, niCIBuffer);
            }
            
            s_logger.debug_general("CPSSDD >>>> CI TagID: " + cisRetval);
            
            // The reply bytes are taken back out of the buffer through getRequest.
            byte[] response = niCIBuffer.getRequest();
            s_logger.debug_general("Response data ["+response.length+" bytes]:" 
                                   + NIByteArrayServices.getHexString(response, response.length));
            // A reply shorter than the request counts as invalid. For example, a 40 byte request
            // with a 32 byte reply raises code 2.
            if (response.length < request.length) {
                s_logger.error("Response data is less than request data. INVALID!");
                throw new NIServerException(2, "Response data is less than request data. INVALID!");
            }
            
            return response;
        } 
        catch (NICIConnectionException e) 
        {
            s_logger.error("CPSSDD >>>> CI connection exception.  Error code: " + e.getType() + " Size of Request: " + request.length);
            s_logger.throwable(e);
            throw new NIServerException(2, "NICIConnectionException occurs while sending request.");
        } 
        catch (NICIOptionException e1) 
        {
            s_logger.error("CPSSDD >>>> CI option exception.  Error code: " + e1.getType() + " Size of Request: " + request.length);
            s_logger.throwable(e1);
            throw new NIServerException(2, "NICIOptionException occurs while sending request");
        }
    }
    
	
	/**
	 * Calls NICpssddInterface.niCISendSyncRequest to transport a request 
     * byte[] to sledrunner and return a response byte[]
     * 
     * This is the function to pass encoded command to and from sledrunner.
     *
     * @param request - byte[] containing encoded command
	 * @return byte[] of the response of the data written
	 * @throws NIServerException
	 */
	@Override
	public synchronized byte[] sendRequest(byte[] request) 
	    throws NIServerException	
    {
		// Same flow as sendRequestForConfigurationData. The only difference is that option 3 is
		// set to 1 instead of 3.
		if( ! isConnected()) {
			throw new NIServerException( 2, 
										 "Kpipe channel to SledRunner isn't established." );
		}		
		
		int cisRetval = 0;
		try 
		{
			NICIBuffer niCIBuffer = new NICIBuffer();
			NICIOptions niCIOptions = new NICIOptions();
			
			// component id 0
			niCIOptions.setOption( 0, 0 );
			// command id 1
			niCIOptions.setOption( 3, 1 );
			
			s_logger.debug_general("ComponentId: 0, CommandID: 1");
			s_logger.debug_general("Request data ["+request.length+" bytes]:"
					+ NIByteArrayServices.getHexString(request, request.length));
			
			synchronized( ci )
			{
				cisRetval = ci.niCISendSyncRequest(request, niCIOptions, niCIBuffer);
			}
			
			s_logger.debug_general("CPSSDD >>>> CI TagID: " + cisRetval);
			
			byte[] response = niCIBuffer.getRequest();
			s_logger.debug_general("Response data ["+response.length+" bytes]:"
					+ NIByteArrayServices.getHexString(response, response.length));

			if (response.length < request.length) {
				s_logger.error("Response data is less than request data. INVALID!");
				throw new NIServerException(2, "Response data is less than request data. INVALID!");
			}	
			
			return response;
			
		} 
        catch (NICIConnectionException e) 
        {
			s_logger.error("CPSSDD >>>> CI connection exception.  Error code: " + e.getType() + " Size of Request: " + request.length);
			s_logger.throwable(e);
			throw new NIServerException(2, "NICIConnectionException occurs while sending request.");
		} 
        catch (NICIOptionException e1) 
        {
            s_logger.error("CPSSDD >>>> CI option exception.  Error code: " + e1.getType() + " Size of Request: " + request.length);
			s_logger.throwable(e1);
			throw new NIServerException(2, "NICIOptionException occurs while sending request");
		}
	}

}
