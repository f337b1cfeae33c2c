/*
 * Wraps a code level string that is fixed at construction and serves as the version's text.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVersion;

/**
 * A code level, printed as its text.
 */
public class NIVersionImpl implements NIVersion {
	private static final long serialVersionUID = 1L;

	private final String level;

	public NIVersionImpl(String level) {
		this.level = level;
	}

	public String toString() {
		// Returns the level as given, null if it was built with null.
		return level;
	}
}
