package com.ibm.storage.ess.ni.application.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.NIResource;

/**
 * A serviceable (problem) event that the console's hardware view holds for a storage facility.
 */
public interface NIServiceableEvent extends NIResource {

	/**
	 * The problem number.
	 */
	public String getProblemNum();

	/**
	 * The reference code, for example BE14CFF9.
	 */
	public String getRefCode();

	/**
	 * The text of the event.
	 */
	public String getSeText();

	/**
	 * The status of the event; 0 is open.
	 */
	public int getStatus();

	/**
	 * The type of the event.
	 */
	public int getType();

	/**
	 * The call home status of the event.
	 */
	public int getCallHomeStatus();

	/**
	 * Whether the event was reported by the other console.
	 */
	public boolean isCrossHMC();
}
