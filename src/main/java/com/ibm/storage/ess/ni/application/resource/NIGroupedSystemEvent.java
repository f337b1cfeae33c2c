package com.ibm.storage.ess.ni.application.resource;

/**
 * One system event standing for many of the same kind (for example one per volume mapped to a
 * host). It carries what is needed to split it into the single events on demand.
 */
public interface NIGroupedSystemEvent extends NISystemEvent {

	/**
	 * The data the single events are extracted from (volume IDs, names, LUN IDs, ...).
	 */
	public Object[] getSupportedComponents();

	/**
	 * How many single events this event stands for.
	 */
	public int getNumberOfSubEvents();
}
