package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

import java.io.Serializable;

/**
 * Per-pool capacity snapshot built by NIConfigurationAdvisorExtentPool. Values are held both as GB
 * doubles and as MB longs, and none of the fields can be changed after construction.
 */
public class NIExtentPoolClientData implements Serializable {

	//Serial id 
	private static final long serialVersionUID = 1L;
	/**
	 * Extent Pool
	 */
	private NIExtentPool extentPool;
	/**
	 * Raid Types
	 */
	private NIRaidType[] raidTypes;
	/**
	 * Total Storage in GB.
	 */
	private double totalStorageGB;
	/**
	 * Total Raw Storage in GB. Negative values will be set to zero.
	 */
	private double totalRawStorageGB;
	/**
	 * Allocated Storage in GB
	 */
	private double allocatedStorageGB;
	/**
	 * Reserved Storage in GB
	 */
	private double reservedStorageGB;
	/**
	 * Available Storage in GB
	 */
	private double availableStorageGB;
	/**
	 * Available Virtual Storage in GB
	 */
	private double availableVirtualStorageGB;
	/**
	 * Available Raw Storage in GB.<br>
	 * Computed to be Total Raw Storage - Allocated Storage - Reserved Storage.<br>
	 * Negative values will be set to zero.
	 */
	private double availableRawStorageGB;
	/**
	 * Status of extent threshold
	 */
	private boolean thresholdExceeded;
	/**
	 * Total storage in MB for BigNum purposes.<br><br>
	 * CKD Usage:<br>
	 * <ul><li>Converted "Total Capacity" value from Cylinders to MB</li></ul>
	 */
	private long totalStorageMB;
	/**
	 * BigNum of available storage
	 */
	private long availabeStorageMB;
	/**
	 * BigNum of allocated storage
	 */
	private long allocatedStorageMB;
	/**
	 * BigNum of reserved storage
	 */
	private long reservedStorageMB;	
	
	/**
	 * Argument order matters: the MB values come as total, available, allocated, reserved, which
	 * differs from the GB order of allocated, reserved, available. Positional callers must match
	 * this order exactly.
	 */
	protected NIExtentPoolClientData( NIExtentPool extentPool, NIRaidType[] raids, double totalStorageGB, 
								   double totalRawStorageGB, double allocated, double reserved, double availStorageGB,
								   double availableVirtualStorageGB, double availableRawStorageGB,
								   boolean thresholdExceeded, long totalStorageMB, long availabeStorageMB, 
								   long allocatedStorageMB, long reservedStorageMB) {

		this.extentPool = extentPool;
		// The RAID type array reference is stored as given, and getRaidTypes returns that same
		// reference, so changes to it by a caller are visible here.
		this.raidTypes = raids;
		this.totalStorageGB = totalStorageGB;
		this.totalRawStorageGB = totalRawStorageGB;
		this.allocatedStorageGB = allocated;
		this.reservedStorageGB = reserved;
		this.availableStorageGB = availStorageGB;
		this.availableVirtualStorageGB = availableVirtualStorageGB;
		this.availableRawStorageGB = availableRawStorageGB;
		this.thresholdExceeded = thresholdExceeded;
		
		this.totalStorageMB = totalStorageMB;
		this.availabeStorageMB = availabeStorageMB;
		this.allocatedStorageMB = allocatedStorageMB;
		this.reservedStorageMB = reservedStorageMB;
	}
	
	
	/**
	 * returns the extent pool for which this data is reported.
	 * 
	 * @return {@link NIExtentPoolID Extent Pool For Which This Data Was Computed}
	 */
	public NIExtentPool getExtentPool() {
		return this.extentPool;
	}
	
	
	/**
	 * returns the ID of the extent pool for which this data is reported.
	 * 
	 * @return {@link NIExtentPoolID Extent Pool ID For This Data}
	 */
	public NIExtentPoolID getExtentPoolID() {
		// Casts the pool's ID to NIExtentPoolID. The pool passed to the constructor must not be
		// null for this call to work.
		return this.extentPool.getID();
	}
	
	
	/**
	 * returns an array of raid types that are used by the ranks in this extent pool.
	 * <br><p>
	 * Each raid type appears at most once.
	 *     
	 * @return {@link NIRaidType[] Array Of Raid Types In This Extent Pool}
	 */
	public NIRaidType[] getRaidTypes() {
		return this.raidTypes;
	}
	
	
	/**
	 * returns the total storage capacity provided by this extent pool to hosts.
	 * 
	 * @return {@link double Total Usable Storage In Gb}
	 */
	public double getTotalStorageGB() {
		return this.totalStorageGB;
	}
	
	
	/**
	 * returns the total raw capacity provided to this extent pool.
	 * 
	 * @return {@link double Total Raw Storage In Gb}
	 */
	public double getTotalRawStorageGB() {
		return this.totalRawStorageGB;
	}
	
	
	/**
	 * returns the total storage reported by this extent pool as currently allocated and being used by hosts.
	 * 
	 * @return {@link double Allocated Storage In Gb}
	 */
	public double getAllocatedStorageGB() {
		return this.allocatedStorageGB;
	}
	
	
	/**
	 * returns the total storage reported by this extent pool as currently reserved.
	 * 
	 * @return {@link double Reserved Storage In Gb}
	 */
	public double getReservedStorageGB() {
		return this.reservedStorageGB;
	}
	
	
	/**
	 * returns the total storage reported by this extent pool as currently available for allocation to hosts.
	 * 
	 * @return {@link double Available Storage In Gb}
	 */
	public double getAvailableStorageGB() {
		return this.availableStorageGB;
	}
	
	
	/**
	 * returns the virtual storage reported by this extent pool as currently available.
	 * 
	 * @return {@link double Available Virtual Storage In Gb}
	 */
	public double getAvailableVirtualStorageGB() {
		return this.availableVirtualStorageGB;
	}

	
	/**
	 * returns the total raw storage reported by this extent pool as currently available for allocation to hosts.
	 * 
	 * @return {@link double Available Raw Storage In Gb}
	 */
	public double getAvailableRawStorageGB() {
		return this.availableRawStorageGB;
	}
	
	
	/**
	 * indicates whether the percentage of available extents in this extent pool
	 * has fallen below the configured extent threshold for this extent pool.
	 * 
	 * @return {@link boolean Threshold Exceeded}
	 */
	public boolean getThresholdExceeded() {
		return this.thresholdExceeded;
	}
	
	/**
	 * BigNum method to get total storage of the extent pool in MB
	 * 
	 * @return {@link long Total usable storage in Extent pool in MB}
	 */
	public long getTotalStorageMB(){
		// For CKD pools this is the cylinder capacity converted to GiB and then multiplied by
		// MBS_IN_ONE_GB.
		return this.totalStorageMB;
	}
	
	/**
	 * BigNum method to get available storage of the extent pool in MB
	 * 
	 * @return {@link long available usable storage in Extent pool in MB}
	 */
	public long getAvailableStorageMB(){
		return this.availabeStorageMB;
	}
	
	/**
	 * BigNum method to get allocated storage of the extent pool in MB
	 * 
	 * @return {@link long allocated usable storage in Extent pool in MB}
	 */
	public long getAllocatedStorageMB(){
		return this.allocatedStorageMB;
	}
	
	/**
	 * BigNum method to get reserved storage of the extent pool in MB
	 * 
	 * @return {@link long reserved usable storage in Extent pool in MB}
	 */
	public long getReservedStorageMB(){
		return this.reservedStorageMB;
	}	
	
	
	/**
	 * Returns a string representation of this object.
	 */
	@Override
	public String toString(){
		
		// RAID types are not printed, and the output ends with a trailing ", ".
		StringBuffer sb = new StringBuffer();
		sb.append("extentPool = " + this.extentPool).append( ", " );  
		sb.append("totalStorageGB = " + this.totalStorageGB).append( ", " );     
		sb.append("totalRawStorageGB = " + this.totalRawStorageGB).append( ", " );
		sb.append("allocatedStorageGB = " + this.allocatedStorageGB).append( ", " );   
		sb.append("reservedStorageGB = " + this.reservedStorageGB).append( ", " );
		sb.append("availableStorageGB = " + this.availableStorageGB).append( ", " );   
		sb.append("availableVirtualStorageGB = " + this.availableVirtualStorageGB).append( ", " );  
		sb.append("availableRawStorageGB = " + this.availableRawStorageGB).append( ", " );                  
		sb.append("thresholdExceeded = " + this.thresholdExceeded).append( ", " );    
		sb.append("totalStorageMB = " + this.totalStorageMB).append( ", " );                  
		sb.append("availabeStorageMB = " + this.availabeStorageMB).append( ", " );                 
		sb.append("allocatedStorageMB = " + this.allocatedStorageMB).append( ", " );           
		sb.append("reservedStorageMB = " + this.reservedStorageMB).append( ", " );                
		return sb.toString();	
	}
}
