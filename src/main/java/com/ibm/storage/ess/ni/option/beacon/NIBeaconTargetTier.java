/*
 * Beacon option carrying an integer tier and built with new; equality is identity, so tier values
 * are compared through getTier.
 */
package com.ibm.storage.ess.ni.option.beacon;

/**
 * Beacon option naming the storage tier that a request is aimed at.
 */
public class NIBeaconTargetTier extends NIBeaconOption
{
	private static final long serialVersionUID = 1L;

	private final int tier;

	public NIBeaconTargetTier(int tier)
	{
		this.tier = tier;
	}

	public int getTier()
	{
		return tier;
	}

	/**
	 * The name with the tier, as the audit log shows the options of a request.
	 */
	public String toString()
	{
		// Tier 2 prints as "NIBeaconTargetTier(2)".
		return super.toString() + "(" + tier + ")";
	}
}
