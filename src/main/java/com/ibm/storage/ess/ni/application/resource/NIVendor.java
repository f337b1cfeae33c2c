/*
 * Serializable vendor branding: the vendor name, the product name and a short abbreviation.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

/**
 * The vendor and product under which the storage system is sold.
 */
public interface NIVendor extends Serializable
{
	public String getVendorName();

	public String getProductName();

	public String getAbbreviation();
}
