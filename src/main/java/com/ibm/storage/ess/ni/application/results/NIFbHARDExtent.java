/*
 * Start and end LBAs are long so that large volumes can be addressed; the checks come as one int
 * holding combined flags.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * One extent of the HARD (hardware assisted resilient data) settings of a fixed block volume: the
 * blocks from the starting to the ending LBA, written in blocks of the block size, get the checks
 * the flags name.
 */
public interface NIFbHARDExtent {

	public long getStartLBA();

	public long getEndLBA();

	public int getBlockSize();

	public int getChecks();
}
