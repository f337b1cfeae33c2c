/*
 * Holds a storage plex user name. Success is derived from whether a name was given and the code is
 * always 0, so a null name gives a failed result with code 0.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIStoragePlexUserNameResult;

/**
 * The user name of the storage plex; unsuccessful when there is none.
 */
public class NIStoragePlexUserNameResultImpl extends NIResultImpl implements NIStoragePlexUserNameResult {
	private static final long serialVersionUID = 1L;

	private final String name;

	public NIStoragePlexUserNameResultImpl(String name) {
		super(name != null, 0);
		this.name = name;
	}

	public String getStoragePlexUserName() {
		return name;
	}
}
