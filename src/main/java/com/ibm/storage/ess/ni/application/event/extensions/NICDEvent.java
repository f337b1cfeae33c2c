package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * An event read from a CD record of a copy services bulk record.
 */
public interface NICDEvent extends NIEvent {
	/**
	 * Reads the event from the record at off in data.
	 */
	public void setData(int off, byte[] data);
}
