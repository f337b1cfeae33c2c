package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIGroupedSystemEvent;

import java.util.List;

/**
 * Splits a grouped system event into the single system events it stands for.
 */
public interface NISystemEventExtractor {
	/**
	 * Returns the single system events of groupedSE, built from its extraction result.
	 */
	public List extractEvents(Object eventExtractionResult, NIGroupedSystemEvent groupedSE);
}
