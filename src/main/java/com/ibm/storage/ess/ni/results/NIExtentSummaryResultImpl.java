package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

import java.io.Serializable;

/**
 * The Class NIExtentSummaryResultImpl.
 * 
 */
public class NIExtentSummaryResultImpl extends NIResultImpl implements
		NIExtentSummaryResult, Serializable {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = NILoggerFactory
			.getLogger(NIAsyncPPRCMasterInfoImpl.class);

	/**
	 * The serial version is fixed at 1, so only streams written with that value can be read back.
	 * This class has no readObject, so fields missing from an older stream come back as 0 or null.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The ID of the volume
	 */
	private NIVolumeID volume;

	/**
	 * The extent type.
	 */
	private NIExtentType extentType;

	/**
	 * The logical volume data state.
	 */
	private int volumeDataState;

	/**
	 * The logical volume configuration state.
	 */
	private int volumeConfigurationState;

	/**
	 * Number of extents on the volume.<br>
	 */
	private long numExtents;

	/**
	 * Number of real extents on the volume.<br>
	 */
	private long numRealExtents;

	/**
	 * Number of virtual extents on the volume.<br>
	 */
	private long numVirtualExtents;

	/**
	 * Volume type.
	 */
	private NIVolumeType volumeType = null;

	private int storageAllocMethod = 0;
	private int numExtentsMigrating = 0;
	/**
	 * The caller's array is stored as passed, and getExtentPoolsMigratingFrom returns that same
	 * array, so changes made by either side show through to the other.
	 */
	private NIExtentPoolID[] extentPoolsMigratingFrom;

	/**
	 * Total capacity of a volume.
	 */
	private long totalCap;

	/**
	 * Real capacity of a volume.
	 */
	private long realCap;

	/**
	 * Migrating capacity.
	 */
	private long migratingCap;

	/**
	 * Instantiates a new NIExtentSummaryResultImpl.<br>
	 * 
	 * @param success
	 * @param token
	 * @param uid
	 * @param type
	 * @param dState
	 * @param cState
	 * @param num
	 * @param numReal
	 * @param numVirt
	 * @param pType
	 * @param storageAllocMethod
	 * @param numExtentsMigrating
	 * @param extentPoolsMigratingFrom
	 */
	public NIExtentSummaryResultImpl(boolean success, long token,
			NIVolumeID uid, NIExtentType type, int dState, int cState,
			long num, long numReal, long numVirt, NIVolumeType pType,
			int storageAllocMethod, int numExtentsMigrating,
			NIExtentPoolID[] extentPoolsMigratingFrom) {
		// This constructor leaves totalCap, realCap and migratingCap at 0. The capacity getters
		// then return 0, which callers cannot tell apart from a real zero capacity.
		super(success, token);
		this.volume = uid;
		this.extentType = type;
		this.volumeDataState = dState;
		this.volumeConfigurationState = cState;
		this.numExtents = num;
		this.numRealExtents = numReal;
		this.numVirtualExtents = numVirt;
		this.volumeType = pType;
		this.storageAllocMethod = storageAllocMethod;
		this.numExtentsMigrating = numExtentsMigrating;
		this.extentPoolsMigratingFrom = extentPoolsMigratingFrom;
	}

	/**
	 * Constructor that also sets the capacity values.
	 * 
	 * @param success
	 * @param token
	 * @param uid
	 * @param type
	 * @param dState
	 * @param cState
	 * @param num
	 * @param numReal
	 * @param numVirt
	 * @param pType
	 * @param storageAllocMethod
	 * @param numExtentsMigrating
	 * @param extentPoolsMigratingFrom
	 * @param totalCap
	 * @param realCap
	 * @param migratingCap
	 */
	public NIExtentSummaryResultImpl(boolean success, long token,
			NIVolumeID uid, NIExtentType type, int dState, int cState,
			long num, long numReal, long numVirt, NIVolumeType pType,
			int storageAllocMethod, int numExtentsMigrating,
			NIExtentPoolID[] extentPoolsMigratingFrom, long totalCap,
			long realCap, long migratingCap) {
		// This repeats every assignment instead of chaining to the first constructor. A field
		// added to one constructor must be added to the other as well.
		super(success, token);
		this.volume = uid;
		this.extentType = type;
		this.volumeDataState = dState;
		this.volumeConfigurationState = cState;
		this.numExtents = num;
		this.numRealExtents = numReal;
		this.numVirtualExtents = numVirt;
		this.volumeType = pType;
		this.storageAllocMethod = storageAllocMethod;
		this.numExtentsMigrating = numExtentsMigrating;
		this.extentPoolsMigratingFrom = extentPoolsMigratingFrom;
		this.totalCap = totalCap;
		this.realCap = realCap;
		this.migratingCap = migratingCap;
	}

	/**
	 * Gets the volume.
	 * 
	 * @return the volume
	 */
	public NIVolumeID getVolume() {
		return volume;
	}

	/**
	 * Gets the extent type.
	 * 
	 * @return the extentType
	 */
	public NIExtentType getExtentType() {
		return extentType;
	}

	/**
	 * Gets the volume data state.
	 * 
	 * @return the volumeDataState
	 */
	public int getVolumeDataState() {
		return volumeDataState;
	}

	/**
	 * Gets the volume configuration state.
	 * 
	 * @return the volumeConfigurationState
	 */
	public int getVolumeConfigurationState() {
		return volumeConfigurationState;
	}

	/**
	 * Gets the number of extents.
	 * 
	 * @return the numExtents
	 */
	public long getNumExtents() {
		return numExtents;
	}

	/**
	 * Gets the number of real extents.
	 * 
	 * @return the numRealExtents
	 */
	public long getNumRealExtents() {
		return numRealExtents;
	}

	/**
	 * Gets the number of virtual extents.
	 * 
	 * @return the numVirtualExtents
	 */
	public long getNumVirtualExtents() {
		return numVirtualExtents;
	}

	/**
	 * Returns <b>this</b> NIExtentSummaryResult represented as a String. This
	 * is formatted for easy reading.
	 * 
	 * @return a string representation of this.
	 */
	public String toString() {
		// Null fields print as "null" through string concatenation. A result built with the
		// shorter constructor prints all three capacities as 0.
		return super.toString() + "; Volume: " + volume + "; Extent type: "
				+ extentType + "; Vol data state: " + volumeDataState
				+ "; Vol config state: " + volumeConfigurationState
				+ "; # extents: " + numExtents + "; # real extents: "
				+ numRealExtents + "; # virtual extents: " + numVirtualExtents
				+ "; Volume Type: " + volumeType + "; allocation method: "
				+ storageAllocMethod + "; number of extents in migration: "
				+ numExtentsMigrating + "; total capacity: " + totalCap
				+ "; real capacity: " + realCap + "; migrating capacity: "
				+ migratingCap;
	}

	/**
	 * 
	 * @return storageAllocMethod
	 */
	public int getStorageAllocMethod() {
		return storageAllocMethod;
	}

	public NIVolumeType getVolumeType() {
		return this.volumeType;
	}

	/**
	 * 
	 * @return numExtentsMigrating
	 */
	public int getNumExtentsMigrating() {
		return numExtentsMigrating;
	}

	/**
	 * 
	 * @return extentPoolsMigratingFrom
	 */
	public NIExtentPoolID[] getExtentPoolsMigratingFrom() {
		return extentPoolsMigratingFrom;
	}

	/**
	 * This returns the total capacity, not the real capacity. It is 0 unless the capacity
	 * constructor was used.
	 */
	@Override
	public long getCapacity() {
		return totalCap;
	}

	@Override
	public long getRealCapacity() {
		return realCap;
	}

	@Override
	public long getCapacityMigrating() {
		return migratingCap;
	}

}
