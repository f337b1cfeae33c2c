/*
 * Per-HMC settings for suspending IP restrictions: an allow flag held as an int, a duration in
 * hours, and whether a suspension is in effect now.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * Whether and for how long the IP restrictions of an HMC may be suspended.
 */
public interface NIIPRestrictionSuspend extends NIResource {

	public int getHMCNum();

	public int getSuspendHours();

	public int getAllowSuspend();

	public boolean isSuspended();

	public void setAllowSuspend(int allowsuspend);

	public void setSuspendHours(int suspendhours);
}
