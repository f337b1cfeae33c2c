package com.ibm.storage.ess.ni.util;

/**
 * A result that can merge the results of the same request sent to several servers into one.
 */
public interface NICombinable {

	/**
	 * Merges the given results (entries may be null) into one result.
	 */
	public Object combine(Object[] results);
}
