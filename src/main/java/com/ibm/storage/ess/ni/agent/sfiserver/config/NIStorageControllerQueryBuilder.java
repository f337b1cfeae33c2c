package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIQueryVolSfStatusResult;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIQueryVolSfStatusResultImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * NIStorageControllerQueryBuilder constructs the results array from the results returned by pathing.
 */
public class NIStorageControllerQueryBuilder implements NIResultsBuilder {
    
	/** Logger for this class. */
    private static final Logger logger = 
        NILoggerFactory.getLogger(NIStorageControllerQueryBuilder.class);

    /** Result cache. */
    private NIQueryVolSfStatusResult[] results;
    
    /** LSS */
    private NILSSID lss;
    
    /**
     * Each element is cast to NIVolume and its ID to NIVolumeID, so any other type throws
     * ClassCastException.
     */
    private List volList;

    private boolean complete;
    
    
	// Returned command data - bitfield indicating state
	private static final int VOLUME_SUMMARY_OFFSET = 0x62;		// Offset of the list of volume section in the returned data
	private static final int VOLUME_INFORMATION_LENGTH = 0x08;		// Length of the volume summary for one device within the list of devices
	/**
	 * The first two masks fall in the high byte (byte 0, bits 7 and 6), and the next two fall in
	 * the low byte (byte 1, bits 7 and 6) of the 2-byte value read at each entry.
	 */
	private static final int VOLUME_CONFIGURED_BIT = 0x08000;
	private static final int VOLUME_BASE_VOLUME_BIT = 0x04000;
	private static final int VOLUME_SOFT_FENCED_BIT = 0x00080;
	private static final int VOLUME_SPID_FENCED_BIT = 0x00040;
	

    /**
     * Constructor.
     *
     * @param lss - LSS being queried
     * @param volList - volumes of the LSS to report on
     */
    public NIStorageControllerQueryBuilder(NILSSID lss, List volList) {
    	this.lss               = lss;
        this.volList           = volList;
        this.complete          = false;
    }
    
    
    
    /**
     * {@inheritDoc}
     */
    public void buildResults(NIResponseData response){

    	int numberOfRequests = 1;

    	// This list collects the per-volume successes as well as the failure entry.
    	List failedResults = new ArrayList();
    	
            int errorCode = 0;
            boolean wasSuccessful = true;

            NIPathingReturnCodes	pathingReturnCodes = new NIPathingReturnCodes( response.getPaIoctlReturnCode() );

            //
            // Determine if the command was successful, first look at the overall return, then look
            // at the specific device error.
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

                //
                // Loop through it to figure out the fence state
                //
                logger.debug_general("Config >>> NIStorageControllerQueryBuilder Successful response for TagID: " + response.getPaIoctlTagID() );

                // Returned command data - bitfield indicating state
                //	Byte 0 - bit 7 - Volume configured
                //           bit 6 - Volume is base volume
                //  Byte 1 - bit 7 - Volume is soft fenced
                //           bit 6 - Volume is SPID fenced    
                int outputIndex = response.getIndexToOutputData();

                
                //
                // Since I do not have access to the order of devices requested, the best I can do is loop through
                //	the list of devices.  Use the volumeID to determine it's position in the list of command results.
                //
                for( int listIndex = 0; listIndex < volList.size(); listIndex++) {

                    //
                    // Calculate the beginning index into the ESSNI data section for this device
                    //
                    NIVolume volume = (NIVolume)volList.get( listIndex );
                    NIVolumeID id = (NIVolumeID)volume.getID(); 
                    
                    // The entry is located by volume number, not by list position. For example,
                    // volume 5 is at outputIndex + 0x62 + 5*8 = outputIndex + 138. Because of
                    // this, volList may list any subset of volumes in any order.
                    int essniIndex = outputIndex + NIStorageControllerQueryBuilder.VOLUME_SUMMARY_OFFSET + (id.getVolNumber()*NIStorageControllerQueryBuilder.VOLUME_INFORMATION_LENGTH );

                    //
                    // Determine the fence state of this device, and fill in the result info
                    //
                    if( (response.getIntValueFromByteArray(essniIndex, 0x02) & NIStorageControllerQueryBuilder.VOLUME_CONFIGURED_BIT) == NIStorageControllerQueryBuilder.VOLUME_CONFIGURED_BIT ) {
                        failedResults.add( new NIQueryVolSfStatusResultImpl( 
                                (NIVolumeID)volume.getID(),
                                volume.getUserName(),
                                (response.getIntValueFromByteArray(essniIndex, 0x02) & NIStorageControllerQueryBuilder.VOLUME_SOFT_FENCED_BIT) == NIStorageControllerQueryBuilder.VOLUME_SOFT_FENCED_BIT,
                                (response.getIntValueFromByteArray(essniIndex, 0x02) & NIStorageControllerQueryBuilder.VOLUME_SPID_FENCED_BIT) == NIStorageControllerQueryBuilder.VOLUME_SPID_FENCED_BIT,
                                (response.getIntValueFromByteArray(essniIndex, 0x02) & NIStorageControllerQueryBuilder.VOLUME_BASE_VOLUME_BIT) != NIStorageControllerQueryBuilder.VOLUME_BASE_VOLUME_BIT,
                                true,
                                errorCode ) );

                        logger.debug_general("Config >>> NIStorageControllerQueryBuilder: Constructed result for device " + id.getVolNumber() + ". Volume state is " + Integer.toHexString(response.getIntValueFromByteArray(essniIndex, 0x02)) +"." );
                    }
                    else {

                        logger.debug_general("Config >>> NIStorageControllerQueryBuilder: Volume not configured for device " + id.getVolNumber() + "." );
                    }
                }
                

            }
            else {
                logger.error("Config >>> NIStorageControllerQueryBuilder Failed for TagID: " + response.getPaIoctlTagID() + " Failure Error Code: " +
                        Integer.toHexString( errorCode ) );

                // Add this entry to the list
                failedResults.add( new NIQueryVolSfStatusResultImpl( this.lss, false, errorCode ) );
            }

        // Results stay null until buildResults runs. One response completes this builder, and a
        // second call would replace the array.
        results   = (NIQueryVolSfStatusResult[])failedResults.toArray( new NIQueryVolSfStatusResult[failedResults.size()] );

    	complete  = true;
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
        return complete;
    }
    
}
