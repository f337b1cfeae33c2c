package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidCAException;
import com.ibm.storage.ess.ni.exception.NIQueryFailureCAException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnknownCAException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIRaidType10;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIRaidType6;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.List;
import java.util.Vector;

/**
 * Builds per-extent-pool views (target pool number, capacities in GB and MB, RAID types, ranks)
 * from the advisor's rank, array and array-site data and from extent-availability queries.
 */
public class NIConfigurationAdvisorExtentPool {

	
	/**
	 * Logs under the NIConfigurationAdvisor class, so these messages appear with the advisor's own
	 * log output.
	 */
	private static final Logger logger = NILoggerFactory.getLogger( NIConfigurationAdvisor.class );
	
	private NIConfigurationAdvisor ca = null;
	private NILogicalConfigurationService logicalService = null;
	
	

	/**
	 * The logical configuration service is read from the advisor once here, so every query in this
	 * object uses that same service.
	 */
	protected NIConfigurationAdvisorExtentPool (  NIConfigurationAdvisor ca ){
		this.ca = ca;
		this.logicalService = this.ca.getLogicalService();
	}
	
	/**
	 * this method  calculate the future extent pool number with the intended one.
	 * <br> First calculate the extents created using the given rank group (either 0 or 1). 
	 * <br> Check which rank group has the fewer number of extents. Create the future extent pool accordingly.
	 * <br>
	 * @param ss ESS for which the future extent pool value will be calculated
	 * @param flag value passed on to the new extent pool
	 * @param type extent type values can be FB or CKD.
	 * @return the extent pool object using the extent pool number calculated using the given rank group values
	 */
	protected NIExtentPool getFutureExtentPool(NIESSID ss,String flag,NIExtentType type) 
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException,NIUnauthorizedServerException, NIParameterInvalidCAException, NIQueryFailureCAException, NIUnknownCAException {

		// size 2: array[0] contains number of extents created on rank group 0 and array[1] for rg1
		int[] extent =  new int[]{0,0};
		
		// Get the ranks for given ImageID
		NIRank[] rank = ca.getImageRanks(ss);
		// Each rank's extent count is added to the slot for its rank group. Any rank group other
		// than -1 is expected to be 0 or 1, because it indexes the two-element array directly.
		int i=0;
		int rankGroup=-1;
		int extentPoolNum=0;
		
		for(i=0;i<rank.length;i++){
			
			rankGroup = rank[i].getRankGroup();
			
			// Ranks without a rank group are not counted
			if (rankGroup != -1) {
				extent[rankGroup] = (int) (extent[rankGroup] + rank[i].getNumExtents());
			}
		}
		
		// Pool 1 is chosen only when rank group 1 has strictly fewer extents. Ties go to pool 0.
		// For example, 120 extents in group 0 and 80 in group 1 give pool number 1.
		if(extent[1] < extent[0]){
			extentPoolNum = 1;
		}
		
		return  NIResourceFactory.newExtentPool(ss, extentPoolNum, type, flag);
	}
	

	/**
	 * Calculate the storage which is available in the given extent pool.
	 * @param ep given extent pool
	 * @return double value the storage
	 */
	protected double getAvailableStorageGB(NIExtentPool ep) 
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIParameterInvalidCAException, NIQueryFailureCAException, NIUnknownCAException {

		int code = 0;
		NIExtentAvailabilityResult qeaRes=null;
		StringBuffer capMsg = null;
		NIExtentPoolID epId = ep.getID();
		NIExtentType eType = ep.getExtentType();
		int numAvailExtents = 0;
		
		// If the service rejects the MB-capacity option as unsupported, the plain query is
		// retried. Only the extent counts are used here, so both forms are enough.
		try {
			qeaRes = this.logicalService.queryExtentAvailability(epId, NICapacityUnitMBOption.OPTION);
		}
		catch (NIUnsupportedException e) {
			qeaRes = this.logicalService.queryExtentAvailability(epId);
		}

		code = qeaRes.getCode();
		// Any non-zero result code is turned into NIQueryFailureCAException that carries the code.
		// Negative extent counts are clamped to 0 before conversion.
		if (code == 0) {
			numAvailExtents = qeaRes.getNumAvailableExtents();
			if (numAvailExtents < 0) {
				numAvailExtents = 0;
			}
			return ca.convertExtentsToBinaryGB(numAvailExtents, eType);
		}
		else {
			//Non-zero code means failure so QE failed.
			capMsg = new StringBuffer();
			capMsg.append("Query Failure queryExtentAvailability "+ code);
			logger.debug_general(capMsg.toString());
			throw new NIQueryFailureCAException( capMsg.toString() );
		}
	}
	
	/**
	 * Calculate the number of the extent available in the given extent pool.
	 * @param ep given extent pool
	 * @param isvirtual boolean value for virtual pools.
	 * @return int value for number of extent
	 */
	protected int getAvailableExtents(NIExtentPool ep, boolean isvirtual) 
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException,NIUnauthorizedServerException, NIParameterInvalidCAException , NIQueryFailureCAException, NIUnknownCAException {

		NIExtentAvailabilityResult qeaRes=null;
		int code = 0;
		StringBuffer capMsg = null;
		int res = 0;
		NIExtentPoolID epId = ep.getID();
		
		try {
			qeaRes = this.logicalService.queryExtentAvailability(epId, NICapacityUnitMBOption.OPTION);
		}
		catch (NIUnsupportedException e) {
			qeaRes = this.logicalService.queryExtentAvailability(epId);
		}
		
		code = qeaRes.getCode();
		if (code == 0) {
			// The virtual flag only chooses between the virtual and the real available-extent
			// count. Both are clamped at 0, and a non-zero code throws.
			if (isvirtual) {
				res = qeaRes.getNumAvailableVirtualExtents();
			}
			else {
				res = qeaRes.getNumAvailableExtents();
			}
			if (res < 0) {
				res = 0;
			}
			return res;
		}
		else {
			//Non-zero code means failure so QE failed.
			capMsg = new StringBuffer();
			capMsg.append("Query Failure queryExtentAvailability "+ code);
			logger.debug_general(capMsg.toString());
			throw new NIQueryFailureCAException( capMsg.toString() );
		}
	}
	
	/**
	 * Get the ranks for given extentpool.
	 * @param epId ExtentPoolID object for extent pool
	 * @return list of ranks for this extent pool
	 */
	protected List getRanksInExtentPool( NIExtentPoolID epId ) 
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException,NIUnauthorizedServerException, NIParameterInvalidCAException, NIQueryFailureCAException, NIUnknownCAException {

		// Fetches all ranks of the pool's ESS and keeps those whose extent pool ID equals epId.
		// Ranks with no extent pool are skipped, and the result may be empty.
		int i=0;
		//Get the ranks for given image id
		NIESSID ss = epId.getESS();
		NIRank[] rank = ca.getImageRanks(ss);
		NIRank tempRank = null;
		List tempRanks = new Vector();
		
		for(i=0;i<rank.length;i++){
			tempRank = rank[i];
			if(tempRank.getExtentPoolID()!=null && tempRank.getExtentPoolID().equals(epId)){
				tempRanks.add(tempRank);
			}
		}
		return tempRanks;
	}
	
	/**
	 * Get the reserved storage in GB for given extent pool.
	 * @param ep given extent pool
	 * @return double value for reserved storage in GB
	 */
	protected double getReservedStorageGB(NIExtentPool ep) 
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException,NIUnauthorizedServerException , NIParameterInvalidCAException , NIQueryFailureCAException, NIUnknownCAException {

		// Reserved extents are clamped at 0 and then converted using the pool's extent type. A
		// non-zero code throws.
		int code = 0;
		int avai = 0;
		StringBuffer capMsg = null;
		NIExtentAvailabilityResult res=null;
		NIExtentPoolID epId = ep.getID();
		NIExtentType eType = ep.getExtentType();
		
		try {
			res = this.logicalService.queryExtentAvailability(epId, NICapacityUnitMBOption.OPTION);
		}
		catch (NIUnsupportedException e) {
			res = this.logicalService.queryExtentAvailability(epId);
		}
		
		code = res.getCode();
		if (code == 0) {
			avai = res.getNumReservedExtents();
			if (avai < 0) {
				avai = 0;
			}
			return ca.convertExtentsToBinaryGB(avai, eType);
		}
		else {//Non-zero code means failure so QE failed.
			capMsg = new StringBuffer();
			capMsg.append("Query Failure queryExtentAvailability "+ code);
			logger.debug_general(capMsg.toString());
			throw new NIQueryFailureCAException( capMsg.toString() );
		}
	}
	
	/**
	 * Get the total storage in GB for given extent pool.
	 * @param ep given ExtentPool
	 * @return total storage in GB
	 */
	protected double getTotalStorageGB(NIExtentPool ep) 
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIParameterInvalidCAException, NIQueryFailureCAException {

		int code = 0;
		int avai = 0;
		StringBuffer capMsg = null;
		NIExtentAvailabilityResult qeaRes=null;
		NIExtentPoolID epId = ep.getID();
		NIExtentType eType = ep.getExtentType();
		
		// Any exception from the MB-option query, not only NIUnsupportedException, leads to the
		// plain retry. An exception from the retry propagates to the caller.
		try {
			qeaRes = this.logicalService.queryExtentAvailability(epId, NICapacityUnitMBOption.OPTION);
		}
		catch (Exception e) {
			qeaRes = this.logicalService.queryExtentAvailability(epId);
		}
		
		code = qeaRes.getCode();
		if (code == 0) {
			avai = qeaRes.getNumExtents();
			if (avai < 0) {
				avai = 0;
			}
			return ca.convertExtentsToBinaryGB(avai, eType);
		}
		else {
			capMsg = new StringBuffer();
			capMsg.append("Query Failure queryExtentAvailability "+ code);
			logger.debug_general(capMsg.toString());
			throw new NIQueryFailureCAException( capMsg.toString() );
		}
	}
	
	/**
	 * Get the types of raid for given extent pool.
	 * @param ranks all the ranks in given image
	 * @param epId ID for given extent pool 
	 * @return list of raid type for the extent pool
	 */
	protected List getRaidTypesInExtentPool( NIRank[] ranks, NIExtentPoolID epId ) 
	throws  NIParameterInvalidCAException, NIQueryFailureCAException, NIUnknownCAException {

		// Each RAID type appears once in the list, in the order first met among the pool's ranks.
		// Rank types other than 5, 6 and 10 are ignored.
		int i=0;
		List tempRaid = new Vector();
		NIRank tempRank = null;
		boolean raid5 = false;
		boolean raid6 = false;
		boolean raid10 = false;
		NIRaidType raidType;
		
		for(i=0;i<ranks.length;i++){
			tempRank = ranks[i];
			if(tempRank.getExtentPoolID()!=null && tempRank.getExtentPoolID().equals(epId)){
				raidType=null;
				
				if(tempRank.getRAIDType() instanceof NIRaidType5){
					raidType = NIRaidType5.Option;
					if(!raid5){
						tempRaid.add(raidType);
					}
					raid5 = true;
					
				}else if(tempRank.getRAIDType() instanceof NIRaidType6){
					raidType = NIRaidType6.Option;
					if(!raid6){
						tempRaid.add(raidType);
					}
					raid6 = true;
					
				}else if(tempRank.getRAIDType() instanceof NIRaidType10){
					raidType = NIRaidType10.Option;
					if(!raid10){
						tempRaid.add(raidType);
					}
					raid10 = true;
				}	
			}
			
			// Once all three types have been seen, no later rank can add anything, so the scan
			// stops.
			if(raid5 && raid6 && raid10){
				break;
			}
		}
		
		return tempRaid;
	}
	
	/**
	 * Gets The ExtentPool client data for the given extent pool array
	 * @param ss ESS for which the extent pool client data is required.
	 * @param epArr Array of the extent pools.
	 * @param arrayCap Boolean array capacity 
	 * @return List containing the client data
	 */
	protected List getExtentPoolClientData(NIESSID ss, NIExtentPool[] epArr, boolean arrayCap) 
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIParameterInvalidCAException , NIQueryFailureCAException, NIUnknownCAException {

		// Returns one client-data entry per input pool, in input order. A pool with no ranks still
		// gets an entry, with every storage value 0 and the threshold not exceeded.
		int i=0,siteLen=0,arrLen=0;
		int arrArray=0,arrSite=0,j=0,k=0,l=0;
		int code = 0;
		StringBuffer capMsg = null;
		String type = null;
		int disksPerSite = 0;
		NIExtentAvailabilityResult qeaRes=null;
		NIRank[] ranksInImage = null;
		NIExtentPoolID epId = null;
		NIRaidType[] raidTypes = null;
		NIExtentPool ep = null;
		NIExtentType eType = null;
		double capFactor = 0;
		double rawstorageMB = 0;
		boolean exceeded = false;
		long totStorageMB=0;
		long allocateStorageMB=0;
		long availStorageMB=0;
		long reservedStorageMB = 0;
		double totStorage = 0;
		double rawStorage = 0;
		double allocStorage = 0;
		double reservedStorage = 0;
		double availStorage = 0;
		double availVirtualStorage = 0;
		double availRawStorage = 0;
		List result = new Vector();
		List tempRanks = null;
		NIArray[] arrAll = null;
		NIArraySite[] arrSiteAll = null;
		Vector ecArr = null;
		Vector arrSiteEcArr = null;
		NIArraySiteID[] arrSiteId = null;
		NIArrayID[] arrayId = null;
		NIArraySite tempArrSiteObj = null;
		
		//If no Extent pool passed in just return empty list
		if (epArr.length == 0 ) {
			return result;
		}
		
		// Get ranks in the image
		ranksInImage = ca.getImageRanks(ss);
		
		// Arrays and array sites are fetched only when raw capacity is requested. The raw-storage
		// loop below reads them under the same flag.
		if (arrayCap) {
			arrAll = ca.getImageArrays(ss);
			arrSiteAll = ca.getImageArraySites(ss);
		}
		
		for (i=0; i< epArr.length; i++) {
			
			ep = epArr[i];
			eType = ep.getExtentType();
			// Extent types that are neither CKD nor FB keep a factor of 0, so every value derived
			// from extent counts becomes 0.
			capFactor = 0;
			if (eType instanceof NIExtentTypeCKD) {
				capFactor = 0.88104;
			}
			else if (eType instanceof NIExtentTypeFB) {
				capFactor = 1.0;
			}
			//Calculate raid types
			epId = ep.getID();
			raidTypes = (NIRaidType[]) getRaidTypesInExtentPool(ranksInImage, epId).toArray(new NIRaidType[] {});
			// These totals are shared across loop iterations and must be reset for each pool.
			// Otherwise a pool without ranks, or with a failed branch, would report the previous
			// pool's numbers.
			totStorage = 0;
			rawstorageMB = 0;
			allocStorage = 0;
			reservedStorage = 0;
			availStorage = 0;
			availVirtualStorage = 0;
			exceeded = false;
			totStorageMB=0;
			availStorageMB=0;
			allocateStorageMB=0;
			reservedStorageMB = 0;
			
			// Get ranks in the extent pool
			
			tempRanks= getRanksInExtentPool(ranksInImage, epId);
			
			if (tempRanks.size() > 0) {
	
				try {
					// A NullPointerException from either query form is logged and rethrown as
					// NIUnknownCAException.
					try {
						qeaRes = this.logicalService.queryExtentAvailability(epId, NICapacityUnitMBOption.OPTION);
					}
					catch (NIUnsupportedException e) {
						qeaRes = this.logicalService.queryExtentAvailability(epId);
					}
				}
				catch (NullPointerException exc) {
					capMsg = new StringBuffer();
					capMsg.append( exc.toString());
					logger.debug_general(capMsg.toString());
					throw new NIUnknownCAException(exc.toString()  );
				}
				capMsg = new StringBuffer();
				capMsg.append(" queryExtentAvailability return code: " + qeaRes.getCode());
				logger.debug_general(capMsg.toString());
				capMsg = new StringBuffer();
				capMsg.append(" numExtents=" + qeaRes.getNumExtents()
						+ " numAllocatedExtents=" + qeaRes.getNumAllocatedExtents()
						+ " numReservedExtents=" + qeaRes.getNumReservedExtents()
						+ " numAvailableExtents=" + qeaRes.getNumAvailableExtents()
						+ " numAvailableVirtualExtents=" + qeaRes.getNumAvailableVirtualExtents()
						+ " extentThreshold=" +  qeaRes.getExtentThreshold() 
						+ " totalCapacity=" + qeaRes.getTotalCapacity() 
						+ " allocatedCapacity=" + qeaRes.getAllocatedCapacity() 
						+ " reservedCapacity=" +  qeaRes.getReservedCapacity() 
						+ " availableCapacity"+ qeaRes.getAvailableCapacity()
				);
				logger.debug_general(capMsg.toString());
				System.out.println(qeaRes);
				code = qeaRes.getCode();
				if (code == 0) {
					// When the service reports capacities, they are used directly: the MB values
					// are kept as they are, and the GB values are the MB values divided by
					// MBS_IN_ONE_GB. A negative total capacity matches neither this branch nor the
					// next, so all values stay 0.
					if (qeaRes.getTotalCapacity() > 0) { 
						totStorageMB = qeaRes.getTotalCapacity();
						allocateStorageMB = qeaRes.getAllocatedCapacity();
						reservedStorageMB = qeaRes.getReservedCapacity();
						availStorageMB = qeaRes.getAvailableCapacity();
						totStorage = (double) ( totStorageMB / NIConfigurationConstants.MBS_IN_ONE_GB );
						allocStorage = (double) ( allocateStorageMB / NIConfigurationConstants.MBS_IN_ONE_GB );
						availStorage = (double) ( availStorageMB / NIConfigurationConstants.MBS_IN_ONE_GB );
						reservedStorage = (double) ( reservedStorageMB / NIConfigurationConstants.MBS_IN_ONE_GB );
						availVirtualStorage = Math.round(qeaRes.getNumAvailableVirtualExtents() * capFactor);
					
						// if CKD use bignum notionals
						if (eType instanceof NIExtentTypeCKD) {
							totStorageMB =  (long)(NIConfigurationAdvisor.convertCylindersToGiB(qeaRes.getTotalCapacity()) * NIConfigurationConstants.MBS_IN_ONE_GB);
							allocateStorageMB =  (long)(NIConfigurationAdvisor.convertCylindersToGiB(qeaRes.getAllocatedCapacity()) * NIConfigurationConstants.MBS_IN_ONE_GB);
							reservedStorageMB =  (long)(NIConfigurationAdvisor.convertCylindersToGiB(qeaRes.getReservedCapacity()) * NIConfigurationConstants.MBS_IN_ONE_GB);
							availStorageMB =  (long)(NIConfigurationAdvisor.convertCylindersToGiB(qeaRes.getAvailableCapacity()) * NIConfigurationConstants.MBS_IN_ONE_GB);
							totStorage = NIConfigurationAdvisor.convertCylindersToGiB(qeaRes.getTotalCapacity());
							allocStorage = NIConfigurationAdvisor.convertCylindersToGiB(qeaRes.getAllocatedCapacity());
							availStorage = NIConfigurationAdvisor.convertCylindersToGiB(qeaRes.getAvailableCapacity());
							reservedStorage = NIConfigurationAdvisor.convertCylindersToGiB(qeaRes.getReservedCapacity());
						}						
					}
					 
					
					// With no reported capacity, sizes are derived from extent counts as count
					// times capFactor in GB. Example: an FB pool with 100 extents and factor 1.0
					// gives 100 GB and 100 * MBS_IN_ONE_GB MB.
					if (qeaRes.getTotalCapacity() == 0) {
						// Small segment size pools scale the per-extent capacity down
						if (ep.getSegmentSizeFlags() == 1) {
							if (ep.getExtentType() instanceof NIExtentTypeCKD) {
								capFactor = 0.018867924528301886 * capFactor;
							}
							else {
								capFactor = 16.0 / NIConfigurationConstants.MBS_IN_ONE_GB * capFactor;
							}
						}
						// The GB values are rounded to whole numbers, and the MB values are
						// rounded separately from the unrounded product.
						totStorage = Math.round(qeaRes.getNumExtents() * capFactor);
						totStorageMB = Math.round(qeaRes.getNumExtents() * capFactor * NIConfigurationConstants.MBS_IN_ONE_GB);
						
						allocStorage = Math.round(qeaRes.getNumAllocatedExtents() * capFactor);
						allocateStorageMB = Math.round(qeaRes.getNumAllocatedExtents() * capFactor * NIConfigurationConstants.MBS_IN_ONE_GB);
						
						reservedStorage = Math.round(qeaRes.getNumReservedExtents() * capFactor);
						reservedStorageMB = Math.round(qeaRes.getNumReservedExtents() * capFactor * NIConfigurationConstants.MBS_IN_ONE_GB);
						
						availStorage = Math.round(qeaRes.getNumAvailableExtents() * capFactor);
						availStorageMB = Math.round(qeaRes.getNumAvailableExtents() * capFactor * NIConfigurationConstants.MBS_IN_ONE_GB);
						
						availVirtualStorage = Math.round(qeaRes.getNumAvailableVirtualExtents() * capFactor);
					}
					
					if (arrayCap) {
						// Calculate Raw Storage
						for (j=0; j<tempRanks.size(); j++) {
							// Array IDs are resolved against the image's arrays using the first
							// match. IDs with no match are skipped.
							arrayId = ((NIRank) tempRanks.get(j)).getArrayIDs();
							ecArr = new Vector();
							for (arrArray=0; arrArray<arrayId.length; arrArray++) {
								for (arrLen=0; arrLen<arrAll.length; arrLen++) {
									if (((NIArrayID) arrAll[arrLen].getID()).equals(arrayId[arrArray])) {
										ecArr.add(arrAll[arrLen]);
										break;
									}
								}
							}
							
							// Get type of storage server
							disksPerSite = 0;
							// Disks per site depend on the storage server type: 8 for 2107, 4 for
							// 1750, and 0 otherwise, so other types add no raw storage.
							type = ss.getType();
							
							//For 2107
							if (type.equals("2107")) 
								disksPerSite = 8;
							else if (type.equals("1750"))
								disksPerSite = 4;
							
							for (k=0; k<ecArr.size();k++) {
								arrSiteId = ((NIArray) ecArr.get(k)).getArraySites();
								arrSiteEcArr = new Vector();
								for (arrSite=0; arrSite< arrSiteId.length; arrSite++) {
									for (siteLen=0; siteLen<arrSiteAll.length; siteLen++) {
										if (((NIArraySiteID) arrSiteAll[siteLen].getID()).equals(arrSiteId[arrSite])) {
											arrSiteEcArr.add(arrSiteAll[siteLen]);
											break;
										}
									}
								}
								for (l=0; l< arrSiteEcArr.size(); l++) {
									tempArrSiteObj = (NIArraySite) arrSiteEcArr.get(l);
									// Raw MB is the sum, over every site of every array of every
									// rank, of site disk capacity times disks per site.
									rawstorageMB = rawstorageMB + (tempArrSiteObj.getDiskCapacity() * disksPerSite);
								}
							}
						}
					}
					
					// The threshold counts as exceeded only when the configured threshold is
					// strictly above the percentage of extents available. Equal values do not
					// count.
					if (qeaRes.getExtentThreshold() > qeaRes.getPercentExtentsAvailable()) {
						exceeded = true;
					}
				} //End code
				else {
					// The failure message carries no result code, unlike the single-value queries
					// above.
					if (code != 0) {
						capMsg = new StringBuffer();
						capMsg.append( "Query Failure");
						logger.debug_general(capMsg.toString());
						throw new NIQueryFailureCAException( "Query Failure");
					}
				}
			}//End if size >0 on list
			
			// Raw storage is divided by 1000, not by MBS_IN_ONE_GB. Example: 2,336,000 MB becomes
			// 2336.0.
			rawStorage = rawstorageMB / Math.pow(10,3);
			if (rawStorage < 0) {
				rawStorage = 0;
			}
			// Available raw storage is raw minus allocated minus reserved, floored at 0. It stays
			// 0 whenever raw capacity was not requested.
			availRawStorage = rawStorage - allocStorage - reservedStorage;
			if (availRawStorage < 0) {
				availRawStorage = 0;
			}
			// Copy to client data collection
			result.add(new NIExtentPoolClientData(ep, raidTypes, totStorage, rawStorage, allocStorage, reservedStorage, availStorage, availVirtualStorage, availRawStorage, exceeded,totStorageMB,availStorageMB,allocateStorageMB, reservedStorageMB ));
		} //End for
		return result;
	}
	
	/**
	 * Get the ranks for given extentpool from the given ranks.
	 * @param ranks all the ranks in given image
	 * @param epId ExtentPoolID object for extent pool
	 * @return list of ranks for this extent pool
	 */
	protected List getRanksInExtentPool( NIRank[] ranks, NIExtentPoolID epId ) 
	throws NIParameterInvalidCAException, NIQueryFailureCAException, NIUnknownCAException {

		// Same filter as the ESS-based overload, but it works on ranks already fetched, so the
		// loop over many pools queries ranks only once.
		int i=0;
		NIRank tempRank = null;
		List tempRanks = new Vector();
		
		for(i=0;i<ranks.length;i++){
			tempRank = ranks[i];
			if(tempRank.getExtentPoolID()!=null && tempRank.getExtentPoolID().equals(epId)){
				tempRanks.add(tempRank);
			}
		}
		return tempRanks;
	}

}
