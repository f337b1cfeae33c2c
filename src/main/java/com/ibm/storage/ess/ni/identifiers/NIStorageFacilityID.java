package com.ibm.storage.ess.ni.identifiers;

import com.ibm.storage.ess.ni.util.NIMtmsParser;
import com.ibm.storage.ess.ni.util.NIVendorManager;

/**
 * Identifies a storage facility by type, plant and sequence, with a WWNN and an optional storage
 * plex. A non-null plex marks the facility as offline.
 */
public class NIStorageFacilityID extends NIResourceID
{
    // ensure version compatibility during serialization and deserialization
	// associated class identification would be changed when this version ID is changed
	private static final long serialVersionUID = 1L;

	public static final String IBM_MANUFACTURER = "IBM";
	public static final long WWNN_UNKNOWN = 0;
	
    private String type;
    private String manufactureplant;
    private String sequence;
    private long wwnn;

    
    private NIStoragePlexID offlinePlexID;
    
    private NIESSID essID;
    
    public NIStorageFacilityID(String type, String manufactureplant, String sequence, long wwnn)
    {
        this.type = type;
        this.manufactureplant = manufactureplant;
        this.sequence = sequence;
        this.wwnn = wwnn;
        this.offlinePlexID = null;
        // This runs last so that type, plant, sequence and WWNN are already set when this object
        // is handed to NIESSID.
        essID = new NIESSID(this, 1);
    }

    public NIStorageFacilityID(NIESSID ess)
    {
    	this.type = ess.getType();
        this.manufactureplant = ess.getManufacturePlant();
        this.sequence = ess.getSequence();
        this.wwnn = ess.getWWNN();
        this.offlinePlexID = null;
        this.essID = ess;
    }

    public NIStorageFacilityID(String mtms)
    {
    	// When no WWNN is given, this delegates with WWNN_UNKNOWN (0).
    	this(mtms, WWNN_UNKNOWN);
    }

    public NIStorageFacilityID(String mtms, long wwnn)
    {
        // Type, plant and sequence come from the parsed MTMS string. offlinePlexID stays null, so
        // the facility is online.
        NIMtmsParser parser = new NIMtmsParser(mtms);
        type = parser.getType();
        manufactureplant = parser.getManufacturePlant();
        sequence = parser.getSequence();
        this.wwnn = wwnn;
        essID = new NIESSID(this, 1);
    }


    /**
     * No NIESSID is built here, so getESS() returns null for facilities made with this
     * constructor.
     */
    public NIStorageFacilityID(String type, String manufactureplant, String sequence, long wwnn, NIStoragePlexID plexID)
    {
        this.type = type;
        this.manufactureplant = manufactureplant;
        this.sequence = sequence;
        this.wwnn = wwnn;
        this.offlinePlexID = plexID;
    }
    
    public NIStorageFacilityID(NIESSID ess, NIStoragePlexID plexID)
    {
    	this.type = ess.getType();
        this.manufactureplant = ess.getManufacturePlant();
        this.sequence = ess.getSequence();
        this.wwnn = ess.getWWNN();
        this.offlinePlexID = null;
        this.essID = ess;
        this.offlinePlexID = plexID;
    }

    /**Return the manufacturer for this resource
     * 
     * @return the manufacturer for this resource
     */
    public String getManufacturer()
    {
        // The value comes from the vendor manager rather than from stored fields, so
        // IBM_MANUFACTURER is not read here.
        return NIVendorManager.getVendorMgr().getAbbreviation();
    }	

    /**Return the type
     * 
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**Return the manufacturePlant
     * 
     * @return the manufacturePlant
     */
    public String getManufacturePlant()
    {
        return manufactureplant;
    }

    /**Return the sequence
     * 
     * @return the sequence
     */
    public String getSequence()
    {
        return sequence;
    }

    public long getWWNN()
    {
        return wwnn;
    }
    
    public NIStoragePlexID getStoragePlex()
    {
    	return offlinePlexID;
    }
    public void setSequence(String sequence)
    {
		this.sequence = sequence;
	}
    
    /**Return the string value for this identifier in the form of vendor prefix + type-plant+sequence
     * 
     * @return the string value
     */
    public String toString()
    {
        // The sequence follows the plant with no separator. For example, type "2107", plant "75"
        // and sequence "ABC12" give the vendor prefix + "2107-75ABC12".
        return  NIVendorManager.getVendorMgr().getVendorAbbrPrefix() + type + "-" + manufactureplant + getSequence();
    }
    /**
     * Orders by sequence, then by type, both descending because id2 is compared against this. A
     * non-null value sorts before a null one. Another class or null gives -1. Plant and WWNN are
     * not compared.
     */
    public int compareTo(Object o)
    {
        int result = -1;
        
        if ((o == null) || (getClass() != o.getClass()))
        {
            return result;
        }
        else
        {         	           	
	        NIStorageFacilityID id2 = (NIStorageFacilityID) o;
	        
            if ((sequence != null) && (id2.sequence != null))
            { 
                result = id2.sequence.compareTo(sequence);
            }
            else if (sequence != null)
            {
            	result = -1;
            }
            else if (id2.sequence != null)
            {
            	result = 1;
            }
            
            if (result == 0)
            {
                if ((type != null) && (id2.type != null))
                {
                    result = id2.type.compareTo(type);
                }
                else if (type != null)
                {
                    result = -1;
                }
                else if (id2.type != null)
                { 
                    result = 1;
                }
            }            
                     
            return result;                    
        }
    }

	/**
	 * @return the hash code as an int
	 */
	public int hashCode() 
	{
		// Sequence and type must be non-null here. Plant and WWNN are left out, as they are in
		// compareTo.
		return sequence.hashCode() + type.hashCode() + getClass().hashCode(); //we add on the hash code of the class itself so that if the triple is defined the same in the interface and in this class, we don't get a colliding hash
	}
	
	public NIESSID getESS()
	{
		return essID;
	}
	public boolean isOffline()
	{
		// A facility is offline exactly when it was given a storage plex.
		return offlinePlexID != null;
	}
}
