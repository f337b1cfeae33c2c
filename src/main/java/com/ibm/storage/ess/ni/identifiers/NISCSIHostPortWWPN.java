package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifies an iSCSI host port by its ESS ID and a 64-bit WWPN value.
 */
public class NISCSIHostPortWWPN extends NIHostPortWWPN
{
	private static final long serialVersionUID = 1L;
    // NI ESS ID
    private NIESSID essID;
    // used to compare
    private long wwpn;
    // port ID unknown
  	public static final int UNKNOWN_PORTID = -1;

    /**
     * Constructor
     * @param essID NIESSID object 
     * @param wwpn 64-bit way of storing iSCSI address for this port
     */
    public NISCSIHostPortWWPN(NIESSID essID, long wwpn)
    {
        this.essID = essID; 
        this.wwpn = wwpn;
    }

    /**
     * return essID of NIESSID type
     */
    public NIESSID getESS()
    {
        return essID;
    }
    
    public long getWWPN()
    {
		return wwpn;
	}

    /**
     * compare with another object 
     * @param o the object to compare with
     * @return the result of comparing the ESS IDs, then the WWPNs; -1 if the object is null or of another class
     */
    public int compareTo(Object o)
    {
        // Orders by ESS ID first, then numerically by WWPN. A null or an object of another runtime
        // class gives -1.
        int result = -1;
        
        if ((o == null) || (getClass() != o.getClass()))
        {
            return result;
        }
        else
        {         	           	
	    	// The cast to the base type is enough because the class check above has already shown
	    	// that o is this exact class.
	    	NIHostPortWWPN id2 = (NIHostPortWWPN) o;
	    	result = essID.compareTo(id2.getESS());
	        if (result == 0)
	        	result = (Long.valueOf(this.wwpn).compareTo(id2.getWWPN()));
            return result;                    
        }
    }

	/**
	 * @return the hash code as an int
	 */
	public int hashCode() 
	{
		return essID.hashCode() + Long.valueOf(wwpn).hashCode() + getClass().hashCode(); //we add on the hash code of the class itself so that if the triple is defined the same in the interface and in this class, we don't get a colliding hash
	}
	public String toString()
	{
		// The WWPN prints as a signed decimal long, so a value with the top bit set shows as
		// negative. For example, 0x8000000000000000 prints as -9223372036854775808.
		return essID.toString() + "/" + wwpn;
	}	
}
