/*
 * Event contract giving listeners a rank's prior and new state so they can compare them.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIRank;

/**
 * The rank changed; carries it before and after the change.
 */
public interface NIRankChangedEvent extends NIRankEvent {
	public NIRank getOldResource();

	public NIRank getNewResource();
}
