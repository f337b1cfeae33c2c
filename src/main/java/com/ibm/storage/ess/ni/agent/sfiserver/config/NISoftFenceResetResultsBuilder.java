package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the per volume results of a reset soft fence/SPID fence request.
 */
public class NISoftFenceResetResultsBuilder implements NIResultsBuilder {

    
	/** Logger for this class. */
    private static final Logger logger = NILoggerFactory.getLogger(NISoftFenceResetResultsBuilder.class);
    
    //
    // We need results for each of the LSS's for all of the volumes
    //
	private Map lssToVolListMap;
	/**
	 * One response is expected per LSS key in the map. resultsComplete() compares the count of
	 * received responses against this number.
	 */
	private int numResponses;
	private int receivedResponses;
	private NIConfigResult[] results;
	
	/**
	 * Constructor
	 */
	public NISoftFenceResetResultsBuilder( Map lssToVolListMap, int totalNumberVolumes ) {

		this.lssToVolListMap = lssToVolListMap;
		this.numResponses = lssToVolListMap.size();
		this.receivedResponses = 0;
		// There is one slot per volume across all LSSs. Each slot stays null until the response
		// for its LSS has been processed.
		this.results = new NIConfigResult[ totalNumberVolumes ];
	}
	

    
	/**
	 * {@inheritDoc}
	 */
	public void buildResults(NIResponseData response){

		int numberOfRequests = 1;

    	//
    	// one response from pathing may contain multiple requests to various devices.  Don't assume a 1 to 1
    	// mapping between the responses/requests coming from pathing and the number of devices to add from the
    	// agent.
    	//
    	int numberOfResponses = response.getIntValueFromByteArray( response.getIndexToNumberOfRequests(), 1 );
    	int countRespProcessed = 1;
    	int ctrlBlkEssniIndex, lssNumber, resultsIndex;
    	
    	// The first record is always processed. The loop then stops after the count read from the
    	// request-count byte, or earlier when getNextResponse() returns false. For example, a
    	// count of 3 processes records 1, 2 and 3.
    	do{	
    		int errorCode = 0;
    		boolean wasSuccessful = true;
    		
    		NIPathingReturnCodes	pathingReturnCodes = new NIPathingReturnCodes( response.getPaIoctlReturnCode() );
    		
    		//
    		// Read the LSS number and the index of its first result from the ESSNI data.
    		//
    		ctrlBlkEssniIndex = response.getIndexToEssniData();
    		// The ESSNI data holds a 4-byte LSS number followed by a 4-byte index of that LSS's
    		// first result.
    		lssNumber = response.getIntValueFromByteArray( ctrlBlkEssniIndex, 0x04 );
    		resultsIndex = response.getIntValueFromByteArray( ctrlBlkEssniIndex + 0x04, 0x04 );
    		
    		//
    		// Determine if the command was successful, first look at the overall return code, then
    		//	at the specific pathing return code
    		//
			if( !response.wasCommandSuccessful() ) {
    			wasSuccessful = false;
    			errorCode = response.getErrorCode();
    		}
    		else {
				if( !pathingReturnCodes.isResponseSuccessful() ) {
    				wasSuccessful = false;
					if( pathingReturnCodes.doesErrorHaveSenseData() ) {
    				    errorCode = response.getErrorCode();
					}
					else {
						errorCode = pathingReturnCodes.getErrorCode();
					}					
    			}
    		}
			
			
			if( wasSuccessful ) {
				logger.debug_general("Config >>> 29: Good reset soft fence/SPID fence command for TagID: " + response.getPaIoctlTagID() + " Number Processed "+receivedResponses);
			}
			else {
				logger.error("Config >>> 29: Failed command reset soft fence/SPID fence for TagID: " + response.getPaIoctlTagID() + " Failure Error Code: " + Integer.toHexString( ((~0)&errorCode) ) );
			}

        	
			//
			// Record the error code (or success) in the result object
			//
			
			// Go get the set of volume ID's for this LSS
			List volList = getVolumeList( lssNumber );
			
			for (int volIndex=0; volIndex < volList.size(); volIndex++){
				
				// Set the results to the list
				NIVolumeID volID = (NIVolumeID)volList.get(volIndex);
				// The slot is the LSS's first results index plus the volume's position in its
				// list. Index ranges for different LSSs must not overlap, and an index past the
				// array length throws ArrayIndexOutOfBoundsException.
				results[resultsIndex + volIndex] = new NIConfigResultImpl( volID, wasSuccessful, errorCode );
			}
			
			//
			// Set up for any more responses (probably not any more)
			//
			wasSuccessful = true;
			errorCode = 0; 
			countRespProcessed++;
			receivedResponses++;
			
    	}while( countRespProcessed <= numberOfResponses && response.getNextResponse() );

	}

	
	/**
	 * Returns the list of volumes of the given LSS, or an empty list if the LSS is not in the map.
	 */
	private List getVolumeList( int lssNumberToFind ) {

		//
		// The lssList is nothing but a Map of lists for each LSS/LCU
		//
		// All of the LCU's are in the Map so search out the proper one
		//
		Set keys = lssToVolListMap.entrySet();
		
		for (Iterator iterator = keys.iterator(); iterator.hasNext();){

			Map.Entry mEntry = (Map.Entry)iterator.next();
			NILSSID id = (NILSSID)mEntry.getKey(); 
			int poolID =  id.getLSSNumber();
			
			// The first entry whose LSS number matches is returned. Iteration order depends on the
			// map implementation.
			if( poolID == lssNumberToFind) {
				List volList = (List)mEntry.getValue();

				return volList;
			}
		}
		
		//
		// We didn't find it, return at least an empty List object
		//
		List volList = new ArrayList();

		return volList;
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	public Object getResults(){
		return results;
	}

	
	/**
	 * {@inheritDoc}
	 */
	public boolean resultsComplete(){
		// Using >= means extra responses beyond the expected count still report complete.
		if( this.receivedResponses >= numResponses ){
			logger.debug_general("Config >>> Done processing NIConfigResult for reset soft fence/SPID fence");			
			return true;
		}
		else{
			return false;
		}
	}

	
}
