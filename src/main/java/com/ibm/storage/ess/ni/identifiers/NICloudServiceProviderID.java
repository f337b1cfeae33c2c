/*
 * Holds an ESS ID and a provider name, both fixed at construction. Ordering, hashing and printing
 * use only these two values, and both are compared through the inherited compare.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a cloud service provider configured on an ESS by its name, printed as the ESS, "/"
 * and the name.
 */
public class NICloudServiceProviderID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIESSID essID;
	private final String cloudName;

	public NICloudServiceProviderID(NIESSID essID, String cloudName)
	{
		this.essID = essID;
		this.cloudName = cloudName;
	}

	public NIESSID getESS()
	{
		return essID;
	}

	public String getCloudName()
	{
		return cloudName;
	}

	/**
	 * Orders by ESS, then by name. Another class or null gives -1.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NICloudServiceProviderID id2 = (NICloudServiceProviderID) o;
		int result = compare(essID, id2.essID);
		return (result != 0) ? result : compare(cloudName, id2.cloudName);
	}

	public int hashCode()
	{
		// Objects.hashCode makes a null name or ESS contribute 0 instead of throwing.
		return Objects.hashCode(essID) + Objects.hashCode(cloudName) + getClass().hashCode();
	}

	public String toString()
	{
		// Example: a provider named cloud1 on IBM.2107-75FA121 prints as IBM.2107-75FA121/cloud1;
		// a null name prints as null.
		return essID + "/" + cloudName;
	}
}
