/*
 * A name-only key with no ESS; the ordering and hash come from the name alone, and a null name is
 * allowed throughout.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifies an authentication policy by its name, which may be null. Policies belong to no
 * single ESS.
 */
public class NIAuthenticationPolicyID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final String policyName;

	public NIAuthenticationPolicyID(String policyName)
	{
		this.policyName = policyName;
	}

	public String getPolicyName()
	{
		return policyName;
	}

	public NIESSID getESS()
	{
		// Always null, since a policy is not tied to an ESS.
		return null;
	}

	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		return compare(policyName, ((NIAuthenticationPolicyID) o).policyName);
	}

	public int hashCode()
	{
		// A null name contributes 0, so only the class hash remains.
		return ((policyName == null) ? 0 : policyName.hashCode()) + getClass().hashCode();
	}

	public String toString()
	{
		// Returns null when the name is null.
		return policyName;
	}
}
