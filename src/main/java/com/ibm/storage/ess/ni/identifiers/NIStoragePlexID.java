/*
 * Names a plex by a single string and has no ESS. Order, hash and text use only that name.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifies a storage plex by its name. A storage facility given a plex is offline.
 */
public class NIStoragePlexID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final String storagePlexName;

	public NIStoragePlexID(String storagePlexName)
	{
		this.storagePlexName = storagePlexName;
	}

	public NIESSID getESS()
	{
		// Code that groups IDs by ESS sees plex IDs as belonging to none.
		return null;
	}

	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		return compare(storagePlexName, ((NIStoragePlexID) o).storagePlexName);
	}

	public int hashCode()
	{
		// A null name hashes as 0 plus the class hash; toString then returns null itself, not the
		// text "null".
		return ((storagePlexName == null) ? 0 : storagePlexName.hashCode()) + getClass().hashCode();
	}

	public String toString()
	{
		return storagePlexName;
	}
}
