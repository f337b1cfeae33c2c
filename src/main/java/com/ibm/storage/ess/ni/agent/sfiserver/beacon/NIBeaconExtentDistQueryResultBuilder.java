/*
 * Turns each response in a batched extent distribution reply into one result object for the volume
 * that response names, and appends the results in arrival order. buildResults walks the responses,
 * picks the volume from a selector in the ESSNI data and decides whether the response failed.
 * Failed responses become error-only results. Successful ones go to convertRawData, which parses
 * the per-tier entries from the raw bytes. The fields isSuccessful and senseData carry that
 * decision from buildResults into convertRawData and are reset after each response.
 * resultsComplete compares the number of responses handled with the number of volumes given to the
 * constructor.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.beacon;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIBeaconExtentDistQueryResultImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The NIBeaconExtentDistQueryResultBuilder converts the raw data of the
 * volume extent distribution query responses into one result per volume.
 */
public class NIBeaconExtentDistQueryResultBuilder implements NIResultsBuilder
{
	/**
	 * Byte offsets relative to the start of a response's output data; INDEX_VOLUME_NUMBER is also
	 * passed when reading the ESSNI data area, and the tier fields at 12, 16 and 20 repeat every
	 * 16 bytes, once per tier.
	 */
	private static final int INDEX_EXTENT_SIZE = 1;
	private static final int INDEX_VERSION_NUMBER = 3;	
    private static final int INDEX_VOLUME_NUMBER = 4;	
	private static final int INDEX_EXTENT_POOL_ID = 6;
    private static final int INDEX_BYTE_8 = 8;
	
	private static final int INDEX_NUMBER_OF_TIERS = 11;	
	private static final int INDEX_TIER_ID = 12;
	private static final int INDEX_EXTENT_OCCUPIED_BY_TIER = 16;
	private static final int INDEX_CAP_OCCUPIED_BY_TIER = 20;
	
	/**
	 * Indexed by the selector each response carries, so every selector must be a valid index into
	 * this array.
	 */
	private NIVolumeID [] volumes;

    /**
     * Expected response count, taken from the volume array length and checked by resultsComplete.
     */
    private int numResponses = 0;
    private Vector results = new Vector();
    private int receivedResponses = 0;

    /**
     * Per-response state shared by buildResults and convertRawData; buildResults sets it before
     * parsing and clears it only after parsing has run.
     */
    int senseData = 0;
    boolean isSuccessful = false;
    
    private static final Logger logger =     
    	NILoggerFactory.getLogger(NIBeaconStatusQueryResultBuilder.class);

    /**
     * The volume ids
     * 
     * @param ids
     */
    public NIBeaconExtentDistQueryResultBuilder(NIVolumeID [] ids)
    {
        this.volumes = ids;
        // An empty array makes resultsComplete true before any response arrives; a null array
        // throws NullPointerException here.
        numResponses = ids.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder#buildResults
     * (com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData)
     */
    @Override
    public void buildResults(NIResponseData data)
    {
        int responseIndex = 1; 
        // Number of responses in this batch. The loop is do-while, so the first response is
        // handled even when the count is 0, and it stops at the count or when getNextResponse
        // returns false.
        int numberOfResponses = data.getIntValueFromByteArray(data
                .getIndexToNumberOfRequests(), 1);
        do
        {

            NIPathingReturnCodes pathingCodes = new NIPathingReturnCodes(data
                    .getPaIoctlReturnCode());
            
            // A selector outside the volumes array throws ArrayIndexOutOfBoundsException before
            // any result is added for this response.
            int volumeIndex = data.getIntValueFromByteArray(data
            		.getIndexToEssniData(), INDEX_VOLUME_NUMBER);
            
            // A command failure is checked first, then a pathing failure; a pathing failure that
            // has sense data reports the response's error code, otherwise the pathing code itself.
            if (!data.wasCommandSuccessful())
            {
                senseData = data.getErrorCode();
                isSuccessful = false;
            }
            else if (!pathingCodes.isResponseSuccessful())
            {
                if (pathingCodes.doesErrorHaveSenseData())
                {
                    senseData = data.getErrorCode();
                } 
                else
                {
                    senseData = pathingCodes.getErrorCode();
                }
                isSuccessful = false;
            } 
            else
            {
                isSuccessful = true;
            }
            
        	if (!isSuccessful)
        	{
        		// if not successful, wouldn't parse raw bytes
        		NIBeaconExtentDistQueryResultImpl impl = 
        	        new NIBeaconExtentDistQueryResultImpl
        	           (volumes [volumeIndex], isSuccessful, senseData);
        		results.add(impl);
        	}        
        	else
        	{      		        	        		        	
        		int outputIndex = data.getIndexToOutputData();
        	    // convertRawData reads the isSuccessful and senseData fields, so the reset below
        	    // must stay after this call.
        	    convertRawData(data, volumes [volumeIndex], outputIndex); 
        	}
        	
        	// Counted for failed and parsed responses alike, so resultsComplete does not depend on
        	// success.
        	receivedResponses++;
        	senseData = 0;
        	isSuccessful = false;
        	responseIndex++;
        }
        while (responseIndex <= numberOfResponses && data.getNextResponse());
    }

    private void convertRawData(NIResponseData data, NIVolumeID id, int offset)
    {
    	byte rawData[] = data.getRawData();
    	NIByteArray byteArray = new NIByteArray(rawData);
    	// Read from the version-number offset; only the value 2 leads to tier parsing below.
    	int extentSize = byteArray.getByte(offset + INDEX_VERSION_NUMBER);
    	int volumeNumber = byteArray.getIntValueFromBytes
    	     (offset + INDEX_VOLUME_NUMBER,
    			offset + INDEX_VOLUME_NUMBER + 1);
    	int extentPoolNumber = byteArray.getIntValueFromBytes
	         (offset + INDEX_EXTENT_POOL_ID,
			offset + INDEX_EXTENT_POOL_ID + 1);    	

        // bit 0 of byte 8 set: distribution information not available
        if (byteArray.bitIsSet(offset + INDEX_BYTE_8, 0))
        {
    		// The not-available flag gives an unsuccessful result with a fixed error code and no
    		// pool or tier data, even though the response itself succeeded.
    		logger.debug_general("volume " + id +
    				"distribution information is not available");
    		NIBeaconExtentDistQueryResultImpl impl = new 
    		NIBeaconExtentDistQueryResultImpl( id,
    				false, 
    				-1099693824);
    		results.add(impl);
    		return;        	        	
        }
        // For any other value the result carries only the current flag (true) and sense data (0),
        // with no tier maps.
        if (extentSize != 2)
        {
        	// not supported
     		NIBeaconExtentDistQueryResultImpl impl = 
     		            new NIBeaconExtentDistQueryResultImpl
     		            (id, isSuccessful, senseData);
     			results.add(impl);
                        		         	
        }        
    	else
    	{
    		// for byte 8, check if the 1GB extent units bit (0x40) is set
            int extentSizeInTier = byteArray.getByte(offset + INDEX_BYTE_8)
                    & 0x40;
    		// Read as an unsigned byte; 0 skips the loop and leaves both maps empty.
    		int numberOfTiers = byteArray.getByteAsInt
      	      (offset + INDEX_NUMBER_OF_TIERS); 
    		int tierId = 0;
    		Map volumeExtentsByTierMap = new HashMap();
    		Map volumeCapByTierMap = new HashMap();
    		int volumeExtentsByTier = 0;
    		long volumeCapByTier = 0;
    		boolean extentUnits = false;
    		boolean cylinderUnits = false;
    		
    		NIBeaconExtentDistQueryResultImpl impl = null;
    		// Entry layout example: for tierIndex 2 the tier id sits at offset+44, the unit flags
    		// at offset+45 and the capacity at offset+52 through offset+59.
    		for (int tierIndex = 0; tierIndex < numberOfTiers; 
    		    tierIndex++)
    		{
    			/* offsets (each tier entry is 16 bytes long): 
    			 * 12 - tier id
				 * 16 - extents in tier 
				 * 20 - cap in tier
				 */
    		    
    		    tierId  = byteArray.getByteAsInt(offset 
    			     + INDEX_TIER_ID + 16
					  * tierIndex);
    		    // The capacity comes from the 8 bytes at offset 20 of the entry, through offset
    		    // 27.
    		    volumeCapByTier = byteArray.getIntValueFromBytes
    		      ((offset + INDEX_CAP_OCCUPIED_BY_TIER 
   				  + ((16 * tierIndex))), 
    				(offset + INDEX_CAP_OCCUPIED_BY_TIER 
   				  + ((16 * tierIndex))+ 7));
    			    			
    		    volumeExtentsByTier  = 0;
    		    // Both maps are keyed by tier id, so a repeated tier id overwrites the earlier
    		    // entry.
    		    volumeCapByTierMap.put(tierId, volumeCapByTier);
    		    
          	    // figure out the units
      			// bit 1 of 12 + 16 * tierindex + 1
      			// 0x40 = extent units
      			// bit 7 of 12 + 16 * tierindex + 1
      			// 0x01 = cylinder units

      			extentUnits = ( (byteArray.getByte(offset
    		          + INDEX_TIER_ID + 16
					  * tierIndex + 1) & 0x40)
					  == 0x40 ? true : false);
    			// Read from the same flag byte as extentUnits; if both bits are set, the
    			// extent-unit branch wins.
    			cylinderUnits = ( (byteArray.getByte(offset
    		       + INDEX_TIER_ID + 16
				   * tierIndex + 1) & 0x01)
				   == 0x01 ? true : false);
    			 
    			// If neither unit bit is set, the extent count stays 0 while the capacity is still
    			// recorded.
    			if (extentUnits)
    			{
   				    if (extentSizeInTier 
				    == 0x40)
   				    {
  				        // Integer division truncates; with small extents the divisor is 1113, so a
  				        // capacity of 3000 gives 2 extents.
  				        volumeExtentsByTier = (int) (volumeCapByTier / 
				               (NIConfigurationConstants.MBS_IN_ONE_GB));
   				    }
   				    else
   				    {
  				        volumeExtentsByTier = (int) (volumeCapByTier / 
				               (1113L));
    				    }
    			}
    			else if (cylinderUnits)
    			{
   				    if (extentSizeInTier 
				    == 0x40)
   				    {
   				    	volumeExtentsByTier = (int) NIConfigurationAdvisor.
   				    	  convertMegabytesToSmallExtents(volumeCapByTier);
   				    }
   				    else
   				    {  
   				        volumeExtentsByTier = (int) NIConfigurationAdvisor.
   				        convertCylindersToSmallExtents(volumeCapByTier);
    				    }   				    	
    			}
    			
    			volumeExtentsByTierMap.put(tierId, volumeExtentsByTier);
    		}
    		       		
    		// The pool id pairs the volume's storage facility with the pool number read from bytes
    		// 6 and 7.
    		NIExtentPoolID extpID = new NIExtentPoolID(id.getESS(), 
    				extentPoolNumber);
    		impl = new NIBeaconExtentDistQueryResultImpl
    			(extpID, id, numberOfTiers,
    		     volumeExtentsByTierMap, volumeCapByTierMap, isSuccessful, 
    		     senseData);
    		results.add(impl);    
    	}        
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder#getResults()
     */
    @Override
    public Object getResults()
    {
        // Returns a typed snapshot of the results gathered so far, which may be empty.
        return results.toArray(new NIBeaconExtentDistQueryResultImpl[results.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder#resultsComplete
     * ()
     */
    @Override
    public boolean resultsComplete()
    {
        // Uses >= so that extra responses still report completion.
        return (receivedResponses >= numResponses); 
    }
}
