/*
 * Immutable wrapper of a login message text, outside the change-tracking base.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NILoginPreference;

/**
 * NILoginPreference implementation: the message text.
 */
public class NILoginPreferenceImpl implements NILoginPreference {
	private static final long serialVersionUID = 1L;

	private String message;

	public NILoginPreferenceImpl(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		// Example: a message of "Welcome" gives "NILoginPreference: [message = Welcome]", and a
		// null message prints as null.
		return "NILoginPreference: [message = " + message + "]";
	}
}
