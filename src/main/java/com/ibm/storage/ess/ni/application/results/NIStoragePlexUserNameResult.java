/*
 * Carries the storage plex user name as one String beside the outcome.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The user name of the storage plex.
 */
public interface NIStoragePlexUserNameResult extends NIResult {

	String getStoragePlexUserName();
}
