package com.ibm.storage.ess.ni.application.resource;

/**
 * Interface to hold the values for the diskclass that can be associated with a
 * <code>NIDiskGroup</code>.
 */

public interface NIDiskClassConstants {
	/**
	 * This constant defines a value that specifies that the disk class for a
	 * <code>NIDiskGroup</code> is unknown.
	 */

	public static final int DISK_CLASS_UNKNOWN = -1;

	/**
	 * This constant indicates that this disk is reserved.
	 */
	public static final int DISK_CLASS_RESERVED = 0;

	/**
	 * This constant is used to identify an enterprise disk class
	 */
	public static final int DISK_CLASS_ENTERPRISE = 1;

	/**
	 * This constant is used to identify an ATA disk class
	 */
	public static final int DISK_CLASS_ATA = 2;

	/**
	 * This constant is used to identify an SSD disk class
	 */
	public static final int DISK_CLASS_SOLID_STATE = 4;

  /**
	 * This constant is used to identify a SATA disk class
	 */
	public static final int DISK_CLASS_SATA = 5;

	/**
	 * This constant is used to identify a 4kn enterprise disk class
	 */
	public static final int DISK_CLASS_ENTERPRISE_4KN = 6;

	/**
	 * This constant is used to identify a 4kn nearline disk class
	 */
	public static final int DISK_CLASS_NEARLINE_4KN = 7;

	/**
	 * This constant is used to identify an HP SSD disk class
	 */
	public static final int DISK_CLASS_SOLID_STATE_HP = 10;

	/**
	 * This constant is used to identify a TP SSD disk class
	 */
	public static final int DISK_CLASS_SOLID_STATE_TP = 11;

}
