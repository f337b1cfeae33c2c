/*
 * Turns each response in a batched extent pool tier configuration reply into one result for a tier
 * of a single extent pool, and appends the results in arrival order. buildResults decides whether
 * each response failed. A failed response becomes an error-only result for the tier chosen by
 * indexing the constructor's tier array. A successful one goes to convertRawData, which reads the
 * tier id and the capacities from the raw bytes and converts the capacities into extent counts
 * according to the unit flags. The fields isSuccessful and senseData pass the decision into
 * convertRawData and are reset after each response. resultsComplete compares the number of
 * responses handled with the number of tiers.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.beacon;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIBeaconTierConfigQueryResultImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Vector;

/**
 * The NIBeaconTierConfigQueryResultBuilder converts the raw data of the
 * extent pool tier configuration query responses into one result per tier.
 */
public class NIBeaconTierConfigQueryResultBuilder implements NIResultsBuilder
{    
	/**
	 * Byte offsets relative to the start of a response's output data; the four capacities are 8
	 * bytes each, starting at 32.
	 */
	private static final int INDEX_VERSION_NUMBER = 3;
	private static final int INDEX_POOL_ID = 4;
    private static final int INDEX_BYTE_6 = 6;
	private static final int INDEX_TIER_ID = 7;    
	private static final int INDEX_TOTAL_EXTENTS = 8;
	private static final int INDEX_FREE_EXTENTS = 12;
	private static final int INDEX_ASSIGNED_EXTENTS = 16;
	private static final int INDEX_PENDING_MIGRATION_EXTENTS = 20;
	private static final int INDEX_PECENT_OF_ASSIGN_CAP_REMAINING = 24;
	private static final int INDEX_EXTENT_SIZE_IN_TIER = 25;
	private static final int INDEX_TOTAL_CAP = 32;
	private static final int INDEX_FREE_CAP = 40;
	private static final int INDEX_PINNED_CAP = 48;
	private static final int INDEX_PENDING_MIGRATION_CAP = 56;
	
	/**
	 * Set by casting the constructor argument, so an id that is not an NIExtentPoolID throws
	 * ClassCastException.
	 */
	private NIExtentPoolID pool;
	/**
	 * Used only on the failure path, indexed by each response's selector; its length is the
	 * expected response count.
	 */
	private int [] tiers;
    int senseData = 0;
    boolean isSuccessful = false;
    private Vector results = new Vector();
    private int numResponses = 0;
    private int receivedResponses = 0;
   
    private static final Logger logger =     
    	NILoggerFactory.getLogger(NIBeaconTierConfigQueryResultBuilder.class);

    /**
     * The extent pool id and the list of tiers to process
     * 
     * @param pool
     * @param tiers
     */
    public NIBeaconTierConfigQueryResultBuilder(NIResourceID pool,
            int [] tiers)
    {
        this.pool = (NIExtentPoolID) pool;
        this.tiers = tiers;
        // An empty tier array makes resultsComplete true at once; a null one throws
        // NullPointerException.
        numResponses = tiers.length;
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
        // Number of responses in this batch; because this is a do-while loop, the first response
        // is handled even when the count is 0.
        int numberOfResponses = data.getIntValueFromByteArray(data
                .getIndexToNumberOfRequests(), 1);
        do
        {

            NIPathingReturnCodes pathingCodes = new NIPathingReturnCodes(data
                    .getPaIoctlReturnCode());
            // Indexes the tiers array only when the response failed; a selector outside the array
            // throws ArrayIndexOutOfBoundsException there.
            int tierIndex = data.getIntValueFromByteArray(data
            		.getIndexToEssniData(), 4);
            
            // A command failure is checked first, then a pathing failure, which reports the
            // response's error code when sense data exists and the pathing code otherwise.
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
         		NIBeaconTierConfigQueryResultImpl impl = new NIBeaconTierConfigQueryResultImpl( 
         				pool, tiers [tierIndex], isSuccessful, senseData);
              		      		
        		results.add(impl);
        	}        
        	else
        	{        	        		        	
        	    int offset = data.getIndexToOutputData();
        	    // convertRawData builds its result from the isSuccessful and senseData fields, so
        	    // they must still hold this response's values.
        	    convertRawData(data, offset); 
        	}
        	
        	// Counted on both paths, so completion does not depend on success.
        	receivedResponses++;
        	senseData = 0;
        	isSuccessful = false;
            responseIndex++;
        }
        while (responseIndex <= numberOfResponses && data.getNextResponse());
    }

    private void convertRawData(NIResponseData data, int offset)
    {
    	byte rawData[] = data.getRawData();
    	NIByteArray byteArray = new NIByteArray(rawData);    
    	// The version byte gates parsing; only the value 2 fills in capacities and counts.
    	int extentSize = byteArray.getByte(offset + INDEX_VERSION_NUMBER);
    	int poolNumber = byteArray.getIntValueFromBytes
    	     (offset + INDEX_POOL_ID,
    			offset + INDEX_POOL_ID + 1);
    	// On the success path the tier id comes from the raw bytes, not from the tiers array.
    	int tierId = byteArray.getByteAsInt(offset + INDEX_TIER_ID);
    	
    	// bit 0 of byte 6 set: tier configuration not available
    	if (byteArray.bitIsSet(offset + INDEX_BYTE_6,
    			0))
    	{
            logger.debug_general("The configuration of tier " 
            		+ tierId + " in extentpool " + pool +
    				" is not available");

     		// The not-available flag gives an unsuccessful result with a fixed error code and no
     		// counts or capacities.
     		NIBeaconTierConfigQueryResultImpl impl = new 
    		NIBeaconTierConfigQueryResultImpl (  
    				pool, tierId, 
       				false, -1099693824);
    		results.add(impl);    		
    		return;        	        	
    	}
     	       	
        // figure out the size units in the tier 
		// bit 6 of offset + INDEX_BYTE_6
		// 0x40 = 1GB extent units
		// 0x00 = small extent units
	    int extentSizeInTier = byteArray.getByte(offset + INDEX_BYTE_6)
	       & 0x40;
    	int totalExtents = 0;
    	int freeExtents = 0;
    	int pinnedExtents = 0;
    	int pendingExtents = 0;
    	// Read for every version, unlike the capacities.
    	int percentAssignCapRemaining = 
    	     byteArray.getByteAsInt ( offset + INDEX_PECENT_OF_ASSIGN_CAP_REMAINING);
    	long totalCap = 0;
    	long freeCap = 0;
    	long pinnedCap = 0;
    	long pendingCap = 0;
    	boolean extentUnits = false;
    	boolean cylinderUnits = false;    	
    	// For any other version, counts, capacities and sizeUnits stay 0, but the result is still
    	// built as successful.
    	if (extentSize == 2)
    	{
			// byte 25: bit 1 (0x40) = extent units, bit 7 (0x01) = cylinder units
			extentUnits = byteArray.bitIsSet(offset + INDEX_EXTENT_SIZE_IN_TIER,
							1);
			// If both unit bits are set, extent units take precedence, both for the conversion and
			// for sizeUnits.
			cylinderUnits = byteArray.bitIsSet(offset + INDEX_EXTENT_SIZE_IN_TIER,
							7);
			// 8 byte capacities: total: 32-39, free: 40-47, pinned: 48-55,
			// pending: 56-63
				
			totalCap = 
			     byteArray.getLongValueFromBytes
	                (offset + INDEX_TOTAL_CAP, 
	                		offset + INDEX_TOTAL_CAP + 7);
			freeCap = 
			     byteArray.getLongValueFromBytes
                    (offset + INDEX_FREE_CAP, 
                    		offset + INDEX_FREE_CAP + 7);
			pinnedCap = 
			     byteArray.getLongValueFromBytes
                    (offset + INDEX_PINNED_CAP, 
                    		offset + INDEX_PINNED_CAP + 7);
			pendingCap = 
			     byteArray.getLongValueFromBytes
                    (offset + INDEX_PENDING_MIGRATION_CAP, 
                    		offset + INDEX_PENDING_MIGRATION_CAP + 7);
     
			// If neither unit bit is set, the capacities are still reported but every extent count
			// stays 0.
			if (extentUnits)
			{
			    if (extentSizeInTier == 0x40)
			    {
			        // With 1 GB extents each capacity is divided by MBS_IN_ONE_GB; integer
			        // division truncates any partial extent.
			        totalExtents = (int) (totalCap / 
			               (NIConfigurationConstants.MBS_IN_ONE_GB));
			        freeExtents = (int) (freeCap / 
				               (NIConfigurationConstants.MBS_IN_ONE_GB));
			        pinnedExtents = (int) (pinnedCap / 
				               (NIConfigurationConstants.MBS_IN_ONE_GB));
			        pendingExtents = (int) (pendingCap / 
				               (NIConfigurationConstants.MBS_IN_ONE_GB));
			    }
			    else
			    {
			        // With small extents the divisor is 1113, so a total capacity of 2300 gives 2
			        // extents.
			        totalExtents = (int) (totalCap / 
				               (1113L));
			        freeExtents = (int) (freeCap / 
					               (1113L));
			        pinnedExtents = (int) (pinnedCap / 
					               (1113L));
			        pendingExtents = (int) (pendingCap / 
					               (1113L));			        	
			    }
			}
			else if (cylinderUnits)
			{
	   				// Cylinder-unit capacities are converted through NIConfigurationAdvisor: by
	   				// megabytes when the 1 GB bit is set, by cylinders otherwise.
	   				if (extentSizeInTier == 0x40)
	   				{
	   					totalExtents = (int) NIConfigurationAdvisor.
	   					  convertMegabytesToSmallExtents(totalCap);
	   					freeExtents = (int) NIConfigurationAdvisor.
	   					  convertMegabytesToSmallExtents(freeCap);
	   					pinnedExtents = (int) NIConfigurationAdvisor.
	   					  convertMegabytesToSmallExtents(pinnedCap);
	   					pendingExtents = (int) NIConfigurationAdvisor.
	   					  convertMegabytesToSmallExtents(pendingCap);
	   				}
	   				else
	   				{  
	   					totalExtents = (int) NIConfigurationAdvisor.
					      convertCylindersToSmallExtents(totalCap);
	   					freeExtents = (int) NIConfigurationAdvisor.
					      convertCylindersToSmallExtents(freeCap);
	   					pinnedExtents = (int) NIConfigurationAdvisor.
					      convertCylindersToSmallExtents(pinnedCap);
	   					pendingExtents = (int) NIConfigurationAdvisor.
					      convertCylindersToSmallExtents(pendingCap);
	    		    } 			        
			}
    	}
    	// 0x40 = extent units, 0x01 = cylinder units, 0 = unknown
    	int sizeUnits = extentUnits ? 0x40 : 
    		(cylinderUnits ? 0x01 : 0);
        		
 		// Reached only from the success path, so isSuccessful is true and senseData is still 0
 		// from the previous reset.
 		NIBeaconTierConfigQueryResultImpl impl = 
		            new NIBeaconTierConfigQueryResultImpl
		            ( pool, tierId,
		              totalExtents, freeExtents,
		              pinnedExtents, pendingExtents, 
		            		totalCap, 
							   freeCap,
							   pinnedCap,
							   pendingCap, 
							   percentAssignCapRemaining,
							   isSuccessful, 
							   senseData,
							   sizeUnits);
		results.add(impl);            	  	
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
        return results.toArray(new NIBeaconTierConfigQueryResultImpl[results.size()]);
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
