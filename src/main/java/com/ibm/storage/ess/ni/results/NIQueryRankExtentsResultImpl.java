package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * This class is used to store the Ranks and Number of Extents On each Rank for
 * a volume object. It stores a List of Ranks and Hashmap of Ranks and their
 * corresponding Extents for Physical Volumes or List of VirtualRanks and a
 * HashMap of VirtualRanks and their corresponding Extents for Virtual Volumes.
 * 
 */
public class NIQueryRankExtentsResultImpl extends
		NIResultImpl implements NIQueryRankExtentsResult, Serializable {

	/**
	 * This logger is never used in the code shown; the class reports nothing itself.
	 */
	private static final Logger logger = NILoggerFactory
			.getLogger(NIQueryRankExtentsResultImpl.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as passed, so it may be null; getRanks returns it as is, and toString skips the rank
	 * section when it is null.
	 */
	private List rankIDs;
	
	/**
	 * The first constructor replaces this empty Vector with its argument, which may be null. The
	 * physical-only constructor keeps it, so getVirtualRanks returns an empty list there.
	 */
	private List virtualRankIDs = new Vector();

	/**
	 * Maps NIRankID to Long extent counts. The constructors replace null with an empty map, so
	 * lookups never need a null map check.
	 */
	private HashMap ExtentsByRank;

	/**
	 * Maps NIVirtualRankID to Long extent counts. Like ExtentsByRank, it is never left null after
	 * construction.
	 */
	private HashMap VirtualExtentsByRank = new HashMap();

	private NIVolumeID volume;

	private NIVolumeType volumeType;

	boolean limitExceeded;

	/**
	 * Stored as supplied and never checked against the size of rankIDs.
	 */
	int numRanks;
	
	/**
	 * Each value is a three-element array holding meta extents, customer capacity and tier, in
	 * that order. Arrays of any other length are ignored by the getters and by toString.
	 */
	private HashMap<NIRankID, Long[]> metaCuscapTierByRank = new HashMap<NIRankID, Long[]>();
	
	private HashMap<NIVirtualRankID, Long[]> metaCuscapTierByVirtualRank = new HashMap<NIVirtualRankID, Long[]>();
	
	private int customerRankCount;
	
	private int metaRankCount;
	
	private int virtualRankCount;
	
	

	/**
	 * This constructor is used to populate the result class for a volume
	 * 
	 * @param isSuccessful -
	 *            success of the call
	 * @param timeStamp -
	 *            timestamp for the call
	 * @param volume -
	 *            ID of the volume
	 * @param volumeType -
	 *            type of the volume
	 * @param limitExceeded -
	 *            flag to indicate whether the limit to fetch data has been
	 *            exceeded
	 * @param numRanks -
	 *            number of ranks over which the volume is striped
	 * @param rankIDs -
	 *            list of ranks for the volume
	 * @param virtualRankIDs -
	 *            list of virtual ranks for the virtual volume
	 * @param extentsByRank -
	 *            HashMap which stores the number of extents by rank
	 * @param virtualExtentsByRank -
	 *            HashMap which stores number of extents by virtual rank
	 */
	public NIQueryRankExtentsResultImpl(boolean isSuccessful,
			long timeStamp, NIVolumeID volume, NIVolumeType volumeType,
			boolean limitExceeded, int numRanks, List rankIDs, 
			List virtualRankIDs, HashMap extentsByRank,
			HashMap virtualExtentsByRank) {

		super(isSuccessful, timeStamp);

		this.volume = volume;
		this.volumeType = volumeType;
		this.numRanks = numRanks;
		this.limitExceeded = limitExceeded;
		// The lists and maps are kept by reference, so later changes by the caller show through
		// this result.
		this.ExtentsByRank = extentsByRank;
		this.rankIDs = rankIDs;
		this.virtualRankIDs = virtualRankIDs;
		this.VirtualExtentsByRank = virtualExtentsByRank;

		// initialize HashMaps
		// to avoid null exceptions during result request
		if (this.ExtentsByRank == null)
			this.ExtentsByRank = new HashMap();
		if (this.VirtualExtentsByRank == null)
			this.VirtualExtentsByRank = new HashMap();
		if (this.metaCuscapTierByRank == null) {
			this.metaCuscapTierByRank = new HashMap<NIRankID, Long[]>();
		}
		if (this.metaCuscapTierByVirtualRank == null) {
			this.metaCuscapTierByVirtualRank = new HashMap<NIVirtualRankID, Long[]>();
		}

	}
	
	public NIQueryRankExtentsResultImpl(boolean isSuccessful,
			long timeStamp, NIVolumeID volume, NIVolumeType volumeType,
			boolean limitExceeded, int numRanks, List rankIDs, 
			List virtualRankIDs, HashMap extentsByRank,
			HashMap virtualExtentsByRank, HashMap<NIRankID, Long[]> metaCuscapTierByRank,
			HashMap<NIVirtualRankID, Long[]> metaCuscapTierByVirtualRank,
			int customerRankCount, int metaRankCount, int virtualRankCount) { 
		
		// The ten-argument constructor runs first to set up the shared fields and the null
		// defaults.
		this (isSuccessful, timeStamp, volume, volumeType, limitExceeded,
				numRanks, rankIDs, virtualRankIDs, extentsByRank,
				virtualExtentsByRank);
		
		// These overwrite the maps the delegated constructor guaranteed, so the null checks below
		// are needed again.
		this.metaCuscapTierByRank = metaCuscapTierByRank;
		this.metaCuscapTierByVirtualRank = metaCuscapTierByVirtualRank;
		// These counts stay 0 when either of the other constructors is used.
		this.customerRankCount = customerRankCount;
		this.metaRankCount = metaRankCount;
		this.virtualRankCount = virtualRankCount;
		
		if (this.metaCuscapTierByRank == null) {
			this.metaCuscapTierByRank = new HashMap<NIRankID, Long[]>();
		}
		if (this.metaCuscapTierByVirtualRank == null) {
			this.metaCuscapTierByVirtualRank = new HashMap<NIVirtualRankID, Long[]>();
		}
	}

	/**
	 * This constructor is used to populate the result class for a volume
	 * This cosntructor does not store the VirtualExtents, it is only for
	 * physical ranks
	 * 
	 * @param isSuccessful -
	 *            success of the call
	 * @param timeStamp -
	 *            timestamp for the call
	 * @param volume -
	 *            ID of the volume
	 * @param volumeType -
	 *            type of the volume
	 * @param limitExceeded -
	 *            flag to indicate whether the limit to fetch data has been
	 *            exceeded
	 * @param numRanks -
	 *            number of ranks over which the volume is striped
	 * @param rankIDs -
	 *            list of ranks for the volume
	 * @param extentsByRank -
	 *            HashMap which stores the number of extents by rank
	 */
	public NIQueryRankExtentsResultImpl(boolean isSuccessful,
		long timeStamp, NIVolumeID volume, NIVolumeType volumeType,
		boolean limitExceeded, int numRanks, List rankIDs,
		HashMap extentsByRank) {

		// This constructor leaves virtualRankIDs and VirtualExtentsByRank at their empty initial
		// values, so virtual lookups return an empty list or 0 instead of failing.
		super(isSuccessful, timeStamp);

		this.volume = volume;
		this.volumeType = volumeType;
		this.numRanks = numRanks;
		this.limitExceeded = limitExceeded;
		this.ExtentsByRank = extentsByRank;
		this.rankIDs = rankIDs;

		// initialize HashMaps
		// to avoid null exceptions during result request
		if (this.ExtentsByRank == null)
			this.ExtentsByRank = new HashMap();
		if (this.VirtualExtentsByRank == null)
			this.VirtualExtentsByRank = new HashMap();
		if (this.metaCuscapTierByRank == null) {
			this.metaCuscapTierByRank = new HashMap<NIRankID, Long[]>();
		}
		if (this.metaCuscapTierByVirtualRank == null) {
			this.metaCuscapTierByVirtualRank = new HashMap<NIVirtualRankID, Long[]>();
		}

	}

	/**
	 * This method allows the user to get a list of ranks for a given volume
	 * 
	 * @return List - List of ranks
	 */
	public List getRanks() {
		return this.rankIDs;
	}

	/**
	 * This method is used to populate the number of extents by rank for a given
	 * volume
	 * 
	 * @param rankID -
	 *            rankID for which the number of extents is requested
	 * @return long - number of volume extents on the supplied rank
	 */
	public long getExtentsByRank(NIRankID rankID) {
		// An absent rank gives 0, the same as a rank that holds no extents of this volume.
		if (ExtentsByRank == null)
			return 0;
		// Values must be Long, or this cast throws ClassCastException.
		Long extentsOnRank = (Long) this.ExtentsByRank.get(rankID);
		if (extentsOnRank == null)
			return 0;
		return extentsOnRank.longValue();
	}

	/**
	 * This method allows the user to extract volumeID from the object
	 * 
	 * @return NIVolumeID - volume ID
	 */
	public NIVolumeID getVolume() {
		return this.volume;
	}

	/**
	 * This method allows the user to extract number of ranks from the object
	 * 
	 * @return int - number of ranks
	 */
	public int getNumRanks() {
		return this.numRanks;
	}

	/**
	 * This method allows the user to extract type of volume from the object
	 * 
	 * @return NIVolumeType - type of volume
	 */
	public NIVolumeType getVolumeType() {
		return this.volumeType;
	}

	/**
	 * This method allows the consumer to check whether the number of ranks has
	 * exceeded the limit set.
	 * 
	 * @return boolean
	 */

	public boolean isLimitExceeded() {
		return this.limitExceeded;
	}

	/**
	 * This method returns a string representation of the result class
	 * 
	 * @returns String
	 */
	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append(super.toString() + "; ");

		buf.append("Volume: " + this.volume + "; ");
		buf.append("VolumeType: " + this.volumeType + "; ");
		buf.append("NumRanks: " + this.numRanks + "; ");
		buf.append("limitExceeded: " + this.limitExceeded + "; ");
		buf.append("customerRankCount: " + this.customerRankCount + "; ");
		buf.append("metaRankCount: " + this.metaRankCount + "; ");
		buf.append("virtualRankCount: " + this.virtualRankCount + "; ");

		long count;
		if (this.rankIDs != null)
			for (int i = 0; i < this.rankIDs.size(); i++) {
				NIRankID rankID = (NIRankID) this.rankIDs.get(i);
				// A rank with no extent entry gets no extents text, but its meta line below is
				// still written.
				if((Long) this.ExtentsByRank.get(rankID)!=null){
					count = (Long) this.ExtentsByRank.get(rankID);
					buf.append("Rank: " + rankID + " extents: " + count + "; ");
				}
				if(this.metaCuscapTierByRank != null){
					Long numbers[] = metaCuscapTierByRank.get(rankID);
					// A null element inside a three-element array prints as "null".
					if(numbers != null && numbers.length == 3) {
						buf.append("Rank: " + rankID +
								" metaExtents: " + numbers[0] + ", cusCapacity: " + numbers[1]
	         					+ ", tier: " + numbers[2] + ";");
					}
				}
			}
		if (this.virtualRankIDs != null)
			for (int i = 0; i < this.virtualRankIDs.size(); i++) {
				NIVirtualRankID rankID = (NIVirtualRankID) this.virtualRankIDs
						.get(i);
				if((Long) this.VirtualExtentsByRank.get(rankID)!=null){
					count = (Long) this.VirtualExtentsByRank.get(rankID);
					buf.append("Virtual Rank: " + rankID + " virtual extents: " + count
							+ "; ");
				}
				if(this.metaCuscapTierByVirtualRank != null){
					Long numbers[] = metaCuscapTierByVirtualRank.get(rankID);
					if(numbers != null && numbers.length == 3) {
						buf.append("Virtual Rank: " + rankID +
								" metaExtents: " + numbers[0] + ", cusCapacity: " + numbers[1]
	         					+ ", tier: " + numbers[2] + ";");
					}
				}
			}

		return buf.toString();
	}

	/**
	 * This method is used to get the list of Virtual Ranks
	 * 
	 * @return List - List of virtual ranks
	 */

	public List getVirtualRanks() {
		return this.virtualRankIDs;
	}

	/**
	 * This method is used to populate the number of extents by virtual rank for
	 * a given volume
	 * 
	 * @param virtualRankID -
	 *            virtualRankID for which the number of extents is requested
	 * @return long - number of volume extents on the supplied rank
	 */

	public long getVirtualExtentsByRank(NIVirtualRankID virtualRankID) {
		// No null check is needed because every constructor leaves this map non-null.
		Long extentsOnRank = (Long) this.VirtualExtentsByRank.get(virtualRankID);
		if (extentsOnRank == null)
			return 0;
		return extentsOnRank.longValue();
	}

	@Override
	public long getCapacityByRank(NIRankID rankID) {
		// Returns 0 when the rank is absent, the array is not exactly three long, or the capacity
		// element is null.
		if(metaCuscapTierByRank == null) return 0;
		Long numbers[] = metaCuscapTierByRank.get(rankID);
		if(numbers != null && numbers.length == 3 && numbers[1] != null) {
			return numbers[1];
		} else {
			return 0;
		}
	}

	@Override
	public int getMetaExtentsByRank(NIRankID rankID) {
		if(metaCuscapTierByRank == null) return 0;
		Long numbers[] = metaCuscapTierByRank.get(rankID);
		if(numbers != null && numbers.length == 3 && numbers[0] != null) {
			// intValue keeps only the low 32 bits, so a stored 4294967297 comes back as 1.
			return numbers[0].intValue();
		} else {
			return 0;
		}
	}

	@Override
	public int getTierByRank(NIRankID rankID) {
		if(metaCuscapTierByRank == null) return 0;
		Long numbers[] = metaCuscapTierByRank.get(rankID);
		if(numbers != null && numbers.length == 3 && numbers[2] != null) {
			return numbers[2].intValue();
		} else {
			return 0;
		}
	}
	
	@Override
	public long getVirtualCapacityByRank(NIVirtualRankID rankID) {
		if(metaCuscapTierByVirtualRank == null) return 0;
		Long numbers[] = metaCuscapTierByVirtualRank.get(rankID);
		if(numbers != null && numbers.length == 3 && numbers[1] != null) {
			return numbers[1];
		} else {
			return 0;
		}
	}
	
	@Override
	public int getVirtualMetaExtentsByRank(NIVirtualRankID rankID) {
		if(metaCuscapTierByVirtualRank == null) return 0;
		Long numbers[] = metaCuscapTierByVirtualRank.get(rankID);
		if(numbers != null && numbers.length == 3 && numbers[0] != null) {
			return numbers[0].intValue();
		} else {
			return 0;
		}
	}

	/**
	 * This overloads getTierByRank(NIRankID); the compile-time type of the argument chooses which
	 * map is read.
	 */
	@Override
	public int getTierByRank(NIVirtualRankID rankID) {
		if(metaCuscapTierByVirtualRank == null) return 0;
		Long numbers[] = metaCuscapTierByVirtualRank.get(rankID);
		if(numbers != null && numbers.length == 3 && numbers[2] != null) {
			return numbers[2].intValue();
		} else {
			return 0;
		}
	}
	
	/**
	 * This is 0 unless the full fifteen-argument constructor supplied it.
	 */
	@Override
	public int getCustomerRankCount() {
		return customerRankCount;
	}

	@Override
	public int getMetaRankCount() {
		return metaRankCount;
	}

	@Override
	public int getVirtualRankCount() {
		return virtualRankCount;
	}
	

}
