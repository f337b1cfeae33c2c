package com.ibm.storage.ess.ni.identifiers;

public class NISyslogServerID extends NIResourceID
{
	private static final long serialVersionUID = 1L;
    // The name of the Syslog Server
	private final String serverName;
	/**
	 * Constructor
	 * @param serverName The name of the Syslog Server
	 */
	public NISyslogServerID(String serverName)
	{
		this.serverName = serverName;
	}
	
	public String getServerName()
	{
		return serverName;
	}
	
	// Compares the server names of both objects, ignoring case.
	public int compareTo(Object o)
	{
		// o must be a non-null NISyslogServerID, because anything else throws before the names are
		// compared.
		NISyslogServerID o2 = (NISyslogServerID) o;
		return serverName.compareToIgnoreCase(o2.getServerName());
	}
		
    // returns the hash code
    public int hashCode()
    {
        return serverName.hashCode();
    }
    
    // a Syslog Server is not associated with an NIESSID
	public NIESSID getESS()
	{
		return null;
	}
	
    public String toString()
    {
        return serverName;
    }
}
