package com.ibm.storage.ess.ni.event.extensions;

/**
 * A copy services event that reads its data from the records of a bulk record; one event may be
 * given several records of its type.
 */
public interface NICopyServicesBulkEvent {
	/**
	 * Reads the record that starts at off in data.
	 */
	public void setData(int off, byte[] data);
}
