/*
 * Wraps a list of volume serial descriptors with the query's success flag and code. The untyped
 * list is held in a final field and returned as given, so callers cast its elements.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;

import java.util.List;

/**
 * The serials of the volumes of one LSS (NIVolumeSerialDescriptorImpl elements).
 */
public class NIQueryVolumeSerialResultImpl extends NIResultImpl implements NIQueryVolumeSerialResult {
	private static final long serialVersionUID = 1L;

	private final List descriptors;

	public NIQueryVolumeSerialResultImpl(List descriptors, boolean isSuccessful, long code) {
		super(isSuccessful, code);
		this.descriptors = descriptors;
	}

	public List getVolumeSerialDescriptors() {
		return descriptors;
	}
}
