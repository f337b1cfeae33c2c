package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Class NIExtentAvailabilityResultImpl provides implementation of the
 * NIExtentAvailabilityResult interface.
 */
public class NIExtentAvailabilityResultImpl extends NIResultImpl implements
		NIExtentAvailabilityResult, Serializable {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = NILoggerFactory
			.getLogger(NIAsyncPPRCMasterInfoImpl.class);

	/*
	 * Implementation note: If a member variable is added, consider whether
	 * the readObject method needs to be modified to properly handle default
	 * values if values are not sent from an earlier version.
	 */

	/**
	 * Standard serial version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Member instance variables
	 */
	private NIExtentPoolID extentPool;
	private boolean isExtentLimitEnabled;
	private float extentLimit;
	private float extentThreshold;
	private int status;
	private float percentExtentsAllocated;
	private float percentExtentsAvailable;
	private int numExtents;
	private int numExtentsAllowed;
	private int numExtentsAllocated;
	private int numExtentsReserved;
	private int numExtentsAvailable;
	private boolean isVirtualExtentLimitEnabled;
	private float virtualExtentLimit;
	private float virtualExtentThreshold;
	private int virtualExtentStatus;
	private float percentVirtualExtentsAllocated;
	private float percentVirtualExtentsAvailable;
	private int numVirtualExtents;
	private int numVirtualExtentsAllowed;
	private int numVirtualExtentsAllocated;
	private int numVirtualExtentsReserved;
	private int numVirtualExtentsAvailable;
	private int numTiers;
	private boolean isManagedByEasyTier;
	private float eseMaxLimit;
	private float eseMinLimit;
	private float eseThreshold;
	private int eseStatus;
	private int monitorStatus;
	private long totalCap;
	private long allowCap;
	private long availCap;
	private long allocatedCap;
	private long reservedCap;
	private long migrSrcCapacity;
	private long migrTgtCapacity;
	private long eseAllocCapacity;
	private int segmentSizeFlag;

	/**
	 * Basic constructor
	 */
	public NIExtentAvailabilityResultImpl(boolean exec, long token,
			NIExtentPoolID uid, boolean isExtentLimitEnabled,
			float extentLimit, float extentThreshold, int status,
			float percentExtentsAllocated, float percentExtentsAvailable,
			int numExtents, int numExtentsAllowed, int numExtentsAllocated,
			int numExtentsReserved, int numExtentsAvailable,
			boolean isVirtualExtentLimitEnabled, float virtualExtentLimit,
			float virtualExtentThreshold, int virtualExtentStatus,
			float percentVirtualExtentsAllocated,
			float percentVirtualExtentsAvailable, int numVirtualExtents,
			int numVirtualExtentsAllowed, int numVirtualExtentsAllocated,
			int numVirtualExtentsReserved, int numVirtualExtentsAvailable,
			int numTiers, boolean isManagedByEasyTier, float eseMaxLimit,
			float eseMinLimit, float eseThreshold, int eseStatus) {
		super(exec, token);
		this.extentPool = uid;
		this.isExtentLimitEnabled = isExtentLimitEnabled;
		this.extentLimit = extentLimit;
		this.extentThreshold = extentThreshold;
		this.status = status;
		this.percentExtentsAllocated = percentExtentsAllocated;
		this.percentExtentsAvailable = percentExtentsAvailable;
		this.numExtents = numExtents;
		this.numExtentsAllowed = numExtentsAllowed;
		this.numExtentsAllocated = numExtentsAllocated;
		this.numExtentsReserved = numExtentsReserved;
		this.numExtentsAvailable = numExtentsAvailable;
		this.isVirtualExtentLimitEnabled = isVirtualExtentLimitEnabled;
		this.virtualExtentLimit = virtualExtentLimit;
		this.virtualExtentThreshold = virtualExtentThreshold;
		this.virtualExtentStatus = virtualExtentStatus;
		this.percentVirtualExtentsAllocated = percentVirtualExtentsAllocated;
		this.percentVirtualExtentsAvailable = percentVirtualExtentsAvailable;
		this.numVirtualExtents = numVirtualExtents;
		this.numVirtualExtentsAllowed = numVirtualExtentsAllowed;
		this.numVirtualExtentsAllocated = numVirtualExtentsAllocated;
		this.numVirtualExtentsReserved = numVirtualExtentsReserved;
		this.numVirtualExtentsAvailable = numVirtualExtentsAvailable;
		this.numTiers = numTiers;
		this.isManagedByEasyTier = isManagedByEasyTier;
		this.eseMaxLimit = eseMaxLimit;
		this.eseMinLimit = eseMinLimit;
		this.eseThreshold = eseThreshold;
		this.eseStatus = eseStatus;
	}

	/**
	 * Constructor that also sets the monitor status.
	 * 
	 * @param monitorStatus
	 */
	public NIExtentAvailabilityResultImpl(boolean exec, long token,
			NIExtentPoolID uid, boolean isExtentLimitEnabled,
			float extentLimit, float extentThreshold, int status,
			float percentExtentsAllocated, float percentExtentsAvailable,
			int numExtents, int numExtentsAllowed, int numExtentsAllocated,
			int numExtentsReserved, int numExtentsAvailable,
			boolean isVirtualExtentLimitEnabled, float virtualExtentLimit,
			float virtualExtentThreshold, int virtualExtentStatus,
			float percentVirtualExtentsAllocated,
			float percentVirtualExtentsAvailable, int numVirtualExtents,
			int numVirtualExtentsAllowed, int numVirtualExtentsAllocated,
			int numVirtualExtentsReserved, int numVirtualExtentsAvailable,
			int numTiers, boolean isManagedByEasyTier, float eseMaxLimit,
			float eseMinLimit, float eseThreshold, int eseStatus,
			int monitorStatus) {

		this(exec, token, uid, isExtentLimitEnabled, extentLimit,
				extentThreshold, status, percentExtentsAllocated,
				percentExtentsAvailable, numExtents, numExtentsAllowed,
				numExtentsAllocated, numExtentsReserved, numExtentsAvailable,
				isVirtualExtentLimitEnabled, virtualExtentLimit,
				virtualExtentThreshold, virtualExtentStatus,
				percentVirtualExtentsAllocated,
				percentVirtualExtentsAvailable, numVirtualExtents,
				numVirtualExtentsAllowed, numVirtualExtentsAllocated,
				numVirtualExtentsReserved, numVirtualExtentsAvailable,
				numTiers, isManagedByEasyTier, eseMaxLimit, eseMinLimit,
				eseThreshold, eseStatus);

		this.monitorStatus = monitorStatus;
	}

	/**
	 * Constructor that also sets the monitor status and the capacity values.
	 * 
	 * @param monitorStatus
	 * @param totalCap
	 * @param allowCap
	 * @param availCap
	 * @param allocatedCap
	 * @param reservedCap
	 * @param migrSrcCapacity
	 * @param migrTgtCapacity
	 * @param eseAllocCapacity
	 * @param segmentSizeFlag
	 */
	public NIExtentAvailabilityResultImpl(boolean exec, long token,
			NIExtentPoolID uid, boolean isExtentLimitEnabled,
			float extentLimit, float extentThreshold, int status,
			float percentExtentsAllocated, float percentExtentsAvailable,
			int numExtents, int numExtentsAllowed, int numExtentsAllocated,
			int numExtentsReserved, int numExtentsAvailable,
			boolean isVirtualExtentLimitEnabled, float virtualExtentLimit,
			float virtualExtentThreshold, int virtualExtentStatus,
			float percentVirtualExtentsAllocated,
			float percentVirtualExtentsAvailable, int numVirtualExtents,
			int numVirtualExtentsAllowed, int numVirtualExtentsAllocated,
			int numVirtualExtentsReserved, int numVirtualExtentsAvailable,
			int numTiers, boolean isManagedByEasyTier, float eseMaxLimit,
			float eseMinLimit, float eseThreshold, int eseStatus,
			int monitorStatus, long totalCap, long allowCap, long availCap,
			long allocatedCap, long reservedCap, long migrSrcCapacity,
			long migrTgtCapacity, long eseAllocCapacity, int segmentSizeFlag) {
		this(exec, token, uid, isExtentLimitEnabled, extentLimit,
				extentThreshold, status, percentExtentsAllocated,
				percentExtentsAvailable, numExtents, numExtentsAllowed,
				numExtentsAllocated, numExtentsReserved, numExtentsAvailable,
				isVirtualExtentLimitEnabled, virtualExtentLimit,
				virtualExtentThreshold, virtualExtentStatus,
				percentVirtualExtentsAllocated,
				percentVirtualExtentsAvailable, numVirtualExtents,
				numVirtualExtentsAllowed, numVirtualExtentsAllocated,
				numVirtualExtentsReserved, numVirtualExtentsAvailable,
				numTiers, isManagedByEasyTier, eseMaxLimit, eseMinLimit,
				eseThreshold, eseStatus);

		this.monitorStatus = monitorStatus;
		this.totalCap = totalCap;
		this.allowCap = allowCap;
		this.availCap = availCap;
		this.allocatedCap = allocatedCap;
		this.reservedCap = reservedCap;
		this.migrSrcCapacity = migrSrcCapacity;
		this.migrTgtCapacity = migrTgtCapacity;
		this.eseAllocCapacity = eseAllocCapacity;
		this.segmentSizeFlag = segmentSizeFlag;
	}

	/**
	 * Method getExtentPoolID returns the NIExtentPoolID of this
	 * NIExtentAvailabilityResult object. Returns the NIExtentPoolID stored in
	 * this NIExtentAvailabilityResult object.
	 * 
	 * @return the NIExtentPoolID value for this NIExtentAvailabilityResult
	 */
	public NIExtentPoolID getExtentPoolID() {
		return extentPool;
	}

	/**
	 * Method isExtentLimitEnabled returns an indicator of whether extent limits
	 * are enabled. Returns <b>true</b> if extent limits are enabled.
	 * Returns <b>false</b> if extent limits are <b>not</b> enabled.
	 * 
	 * @return a value indicating whether or not extent limits are enabled.
	 */
	public boolean isExtentLimitEnabled() {
		return isExtentLimitEnabled;
	}

	/**
	 * Method getExtentLimit returns the extent limit value.
	 * 
	 * @return the extent limit
	 */
	public float getExtentLimit() {
		return extentLimit;
	}

	/**
	 * Method getExtentThreshold returns the threshold of available extents
	 * value.
	 * 
	 * @return the threshold of free extents for the extent pool
	 */
	public float getExtentThreshold() {
		return extentThreshold;
	}

	/**
	 * Method getStatus returns an integer indicating the status of the extents
	 * in this extent pool.
	 * 
	 * @return the status of the extents in this extent pool
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Method getPercentExtentsAllocated returns the percentage of allocated
	 * extents value.
	 * 
	 * @return the percentage of allocated extents in this pool
	 */
	public float getPercentExtentsAllocated() {
		return percentExtentsAllocated;
	}

	/**
	 * Method getPercentExtentsAvailable returns the percentage of available
	 * extents value.
	 * 
	 * @return the percentage of available extents in this pool
	 */
	public float getPercentExtentsAvailable() {
		return percentExtentsAvailable;
	}

	/**
	 * Method getNumExtents returns the total number of extents in the pool.
	 * Returns the total number of extents in the extent pool.
	 * 
	 * @return the number of extents in extent pool
	 */
	public int getNumExtents() {
		return numExtents;
	}

	/**
	 * Method getNumAllowedExtents returns the number of extents allowed by the
	 * extent limit. Returns the number of extents that are permitted to be
	 * allocated.
	 * 
	 * @return the number of allowed extents in pool
	 */
	public int getNumAllowedExtents() {
		return numExtentsAllowed;
	}

	/**
	 * Method getNumAllocatedExtents returns the number of allocated extents in
	 * pool. Returns the number of extents that are currently allocated to a
	 * logical volume.
	 * 
	 * @return the number of allocated extents in pool
	 */
	public int getNumAllocatedExtents() {
		return numExtentsAllocated;
	}

	/**
	 * Method getNumReservedExtents returns the number of reserved extents in
	 * pool. Returns the number of extents that cannot be allocated.
	 * 
	 * @return the number of extents that are currently reserved in pool
	 */
	public int getNumReservedExtents() {
		return numExtentsReserved;
	}

	/**
	 * Method getNumAvailableExtents returns the number of available extents in
	 * pool. Returns the number of extents that are currently available to be
	 * allocated to a logical volume.
	 * 
	 * @return the number of available extents in pool
	 */
	public int getNumAvailableExtents() {
		return numExtentsAvailable;
	}

	/**
	 * Method toString returns <b>this</b> NIExtentAvailabilityResult as a
	 * String formatted for readability. Returns a String representation of the
	 * contents of this object, formatted for easy reading.
	 * 
	 * @return a String representation of the contents of this result object.
	 */
	@Override
	public String toString() {
		return super.toString() + "; Extent pool: " + extentPool
				+ "; Extent limit enabled: " + isExtentLimitEnabled
				+ "; Extent limit: " + extentLimit + "; Extent threshold: "
				+ extentThreshold + "; Status: " + status
				+ "; % extents allocated: " + percentExtentsAllocated
				+ "; % extents available: " + percentExtentsAvailable
				+ "; # extents: " + numExtents + "; # extents allowed: "
				+ numExtentsAllowed + "; # extents allocated: "
				+ numExtentsAllocated + "; # extents reserved: "
				+ numExtentsReserved + "; # extents available: "
				+ numExtentsAvailable + "; Virtual Extent limit enabled: "
				+ isVirtualExtentLimitEnabled + "; Virtual Extent limit: "
				+ virtualExtentLimit + "; Virtual Extent threshold: "
				+ virtualExtentThreshold + "; Virtual Extent Status: "
				+ virtualExtentStatus + "; % virtual extents allocated: "
				+ percentVirtualExtentsAllocated
				+ "; % virtual extents available: "
				+ percentVirtualExtentsAvailable + "; # virtual extents: "
				+ numVirtualExtents + "; # virtual extents allowed: "
				+ numVirtualExtentsAllowed + "; # virtual extents allocated: "
				+ numVirtualExtentsAllocated + "; # virtual extents reserved: "
				+ numVirtualExtentsReserved + "; # virtual extents available: "
				+ numVirtualExtentsAvailable + "; # number of tiers: "
				+ numTiers + "; Managed by Easy-Tier: " + isManagedByEasyTier
				+ "; # ese max limit:" + eseMaxLimit + "; # ese min limit:"
				+ eseMinLimit + "; # ese threshold:" + eseThreshold
				+ "; # ese status:" + eseStatus + "; # monitor status:"
				+ monitorStatus + "; # total capacity: " + totalCap
				+ "; # allow capacity: " + allowCap + "; # available capacity: "
				+ availCap + "; # allocated capacity: " + allocatedCap
				+ "; # reserved capacity: " + reservedCap
				+ "; # migrate src capacity: " + migrSrcCapacity
				+ "; # migrate tgt capacity: " + migrTgtCapacity
				+ "; # ese allocated capacity: " + eseAllocCapacity
				+ "; # segment size flag: " + segmentSizeFlag;
	}

	/**
	 * Method isVirtualExtentLimitEnabled returns an indicator of whether
	 * virtual extent limits are enabled. Returns <b>true</b> if virtual extent
	 * limits are enabled. Returns <b>false</b> if virtual extent limits are
	 * <b>not</b> enabled.
	 * 
	 * @return a value indicating whether or not virtual extent limits are
	 *         enabled.
	 */
	public boolean isVirtualExtentLimitEnabled() {
		return isVirtualExtentLimitEnabled;
	}

	/**
	 * Method getVirtualExtentLimit returns the virtual extent limit value.
	 * 
	 * @return the virtual extent limit
	 */
	public float getVirtualExtentLimit() {
		return virtualExtentLimit;
	}

	/**
	 * Method getVirtualExtentThreshold returns the threshold of available
	 * virtual extents value.
	 * 
	 * @return the threshold of free virtual extents for the extent pool
	 */
	public float getVirtualExtentThreshold() {
		return virtualExtentThreshold;
	}

	/**
	 * Method getVirtualExtentStatus returns an integer indicating the status of
	 * the virtual extents in this extent pool.
	 * 
	 * @return the status of the virtual extents in this extent pool
	 */
	public int getVirtualExtentStatus() {
		return virtualExtentStatus;
	}

	/**
	 * Method getPercentVirtualExtentsAllocated returns the percentage of
	 * allocated virtual extents value.
	 * 
	 * @return the percentage of allocated virtual extents in this pool
	 */
	public float getPercentVirtualExtentsAllocated() {
		return percentVirtualExtentsAllocated;
	}

	/**
	 * Method getPercentVirtualExtentsAvailable returns the percentage of
	 * available virtual extents value.
	 * 
	 * @return the percentage of available virtual extents in this pool
	 */
	public float getPercentVirtualExtentsAvailable() {
		return percentVirtualExtentsAvailable;
	}

	/**
	 * Method getNumVirtualExtents returns the total number of virtual extents
	 * in the pool. Returns the total number of virtual extents in the extent
	 * pool.
	 * 
	 * @return the number of virtual extents in extent pool
	 */
	public int getNumVirtualExtents() {
		return numVirtualExtents;
	}

	/**
	 * Method getNumAllowedVirtualExtents returns the number of virtual extents
	 * allowed by the virtual extent limit. Returns the number of virtual
	 * extents that are permitted to be allocated.
	 * 
	 * @return the number of allowed virtual extents in pool
	 */
	public int getNumAllowedVirtualExtents() {
		return numVirtualExtentsAllowed;
	}

	/**
	 * Method getNumAllocatedVirtualExtents returns the number of allocated
	 * virtual extents in pool. Returns the number of virtual extents that are
	 * currently allocated to a logical volume.
	 * 
	 * @return the number of allocated virtual extents in pool
	 */
	public int getNumAllocatedVirtualExtents() {
		return numVirtualExtentsAllocated;
	}

	/**
	 * Method getNumReservedVirtualExtents returns the number of reserved
	 * virtual extents in pool. Returns the number of virtual extents that
	 * cannot be allocated.
	 * 
	 * @return the number of virtual extents that are currently reserved in pool
	 */
	public int getNumReservedVirtualExtents() {
		return numVirtualExtentsReserved;
	}

	/**
	 * Method getNumAvailableVirtualExtents returns the number of available
	 * virtual extents in pool. Returns the number of virtual extents that are
	 * currently available to be allocated to a logical volume.
	 * 
	 * @return the number of available virtual extents in pool
	 */
	public int getNumAvailableVirtualExtents() {
		return numVirtualExtentsAvailable;
	}

	/**
	 * Method getNumTiers returns the number of tiers in this extent pool.
	 * Returns the number of tiers that make up this extent pool.
	 * 
	 * @return the number of tiers on this extent pool.
	 */
	public int getNumTiers() {
		return numTiers;
	}

	/**
	 * Method isManagedByEasyTier returns if this extent pool is managed by
	 * Easy-Tier. Returns <b>true</b> if this extent pool is Easy-Tier managed.
	 * Returns <b>false</b> if this extent pool is <b>not</b> Easy-Tier managed.
	 * 
	 * @return <b>true</b> if this extent pool is Easy-Tier managed.
	 *         <b>false</b> if this extent pool is <b>not</b> Easy-Tier managed.
	 */
	public boolean isManagedByEasyTier() {
		return isManagedByEasyTier;
	}

	/**
	 * Method getEseMaxLimit returns the max ese limit value.
	 * 
	 * @return the ese max limit
	 */
	public float getEseMaxLimit() {
		return eseMaxLimit;
	}

	/**
	 * Method getEseMinLimit returns the min ese limit value.
	 * 
	 * @return the ese min limit
	 */
	public float getEseMinLimit() {
		return eseMinLimit;
	}

	/**
	 * Method getEseThreshold returns the ese threshold value.
	 * 
	 * @return the ese threshold
	 */
	public float getEseThreshold() {
		return eseThreshold;
	}

	/**
	 * Method getEseStatus returns an integer indicating the ese status of this
	 * extent pool.
	 * 
	 * @return the ese status
	 */
	public int getEseStatus() {
		return eseStatus;
	}

	/**
	 * Method getMonitorStatus returns an integer indicating the monitor status
	 * of this extent pool.
	 * 
	 * @return the monitor status
	 */
	public int getMonitorStatus() {
		return monitorStatus;
	}

	/**
	 * Java deserialize method. Reads each declared field from the stream and
	 * sets -1 for the newer fields that are missing from it.
	 * 
	 * @param aStream
	 *            the {@code ObjectInputStream} to read the fields and values
	 *            from.
	 * @throws IOException
	 *             if an I/O error occurs while reading the stream
	 * @throws ClassNotFoundException
	 *             if the class of a serialized object cannot be found
	 */
	private void readObject(ObjectInputStream aStream) throws IOException,
			ClassNotFoundException {

		ObjectInputStream.GetField oin = aStream.readFields();

		// READ LOOP
		Field[] classFields = this.getClass().getDeclaredFields();
		for (int i = 0; i < classFields.length; i++) {
			// Fields are private, so allow them to be set reflectively.
			classFields[i].setAccessible(true);

			try {
				if (classFields[i].getType() == int.class) {
					classFields[i].setInt(this,
							oin.get(classFields[i].getName(), 0));
				} else if (classFields[i].getType() == long.class) {
					classFields[i].setLong(this,
							oin.get(classFields[i].getName(), 0L));
				} else if (classFields[i].getType() == boolean.class) {
					classFields[i].setBoolean(this,
							oin.get(classFields[i].getName(), false));
				} else if (classFields[i].getType() == short.class) {
					classFields[i].setShort(this,
							oin.get(classFields[i].getName(), (short) 0));
				} else if (classFields[i].getType() == char.class) {
					classFields[i].setChar(this,
							oin.get(classFields[i].getName(), '\u0000'));
				} else if (classFields[i].getType() == double.class) {
					classFields[i].setDouble(this,
							oin.get(classFields[i].getName(), 0D));
				} else if (classFields[i].getType() == byte.class) {
					classFields[i].setByte(this,
							oin.get(classFields[i].getName(), (byte) 0));
				} else if (classFields[i].getType() == float.class) {
					classFields[i].setFloat(this,
							oin.get(classFields[i].getName(), 0f));
				} else {
					classFields[i].set(this,
							oin.get(classFields[i].getName(), null));
				}
			} catch (IllegalArgumentException | IllegalAccessException e) {
				// skip fields that are not in the stream or cannot be set
			}
		} // READ LOOP end

		/*
		 * For each newer property that was defaulted, set -1 instead of the
		 * initialized value.
		 */
		if (oin.defaulted("numTiers")) {
			this.numTiers = -1;
		}
		if (oin.defaulted("eseMaxLimit")) {
			this.eseMaxLimit = -1.0F;
		}
		if (oin.defaulted("eseMinLimit")) {
			this.eseMinLimit = -1.0F;
		}
		if (oin.defaulted("eseStatus")) {
			this.eseStatus = -1;
		}
		if (oin.defaulted("eseThreshold")) {
			this.eseThreshold = -1.0F;
		}
		if (oin.defaulted("monitorStatus")) {
			this.monitorStatus = -1;
		}
	}

	@Override
	public long getTotalCapacity() {
		return totalCap;
	}

	@Override
	public long getAvailableCapacity() {
		return availCap;
	}

	@Override
	public long getAllocatedCapacity() {
		return allocatedCap;
	}

	@Override
	public long getReservedCapacity() {
		return reservedCap;
	}

	@Override
	public long getMigrSrcCapacity() {
		return migrSrcCapacity;
	}

	@Override
	public long getMigrTgtCapacity() {
		return migrTgtCapacity;
	}

	@Override
	public long getEseAllocCapacity() {
		return eseAllocCapacity;
	}

	@Override
	public int getSegmentSizeFlag() {
		return segmentSizeFlag;
	}

	@Override
	public long getAllowCapacity() {
		return allowCap;
	}

}
