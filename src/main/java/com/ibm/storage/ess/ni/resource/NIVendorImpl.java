/*
 * Holds the vendor name, product name and abbreviation given to the constructor and returns them
 * unchanged; nothing changes them afterwards.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVendor;

/**
 * NIVendorImpl is the implementation of NIVendor
 */
public class NIVendorImpl implements NIVendor
{
	private static final long serialVersionUID = 1L;

	private String vendorName;
	private String productName;
	private String abbreviation;

	public NIVendorImpl(String vendorName, String productName, String abbreviation)
	{
		// None of the three is checked, so null values pass straight through to the getters.
		this.vendorName = vendorName;
		this.productName = productName;
		this.abbreviation = abbreviation;
	}

	public String getVendorName()
	{
		return vendorName;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getAbbreviation()
	{
		return abbreviation;
	}
}
