/*
 * Models the storage system itself. setSpecialAttrs reads hardware version, power control mode,
 * user name, WWNN, the MTMS strings, memory, install and last power-up times and input power phase
 * from the attribute table into fields that the getters return. Hardware version, power control
 * mode and power phase go through getEnumVal, and this class registers its code values in strToInt
 * at class load. buildID splits the MTMS into model, type and serial before building the system
 * ID, and getPeer builds a separate ID for the peer system from the stored peer MTMS.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIStorageSystem;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIStorageSystemID;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

public class NIStorageSystemImpl extends NIAbstractHardwareResource 
	implements NIStorageSystem 
{
	private static final long serialVersionUID = 1L;
	
	private static final String SF_ATTR_HARDWARE_VERSION = "Hardware Version";
	private static final String SF_ATTR_USER_NAME = "User Defined Name";
	private static final String ATTR_INSTALL_TIME = "Install Time";
	private static final String SF_ATTR_POWER_CONTROL_MODE = "Power Control Mode";
	private static final String SF_ATTR_WWNN = "WWNN";
	private static final String ATTR_LAST_POWER_UP_TIME = "Last Power Up Time";
	private static final String SF_ATTR_ORDERED_MTMS = "Ordered MTMS";
	private static final String SF_ATTR_TOTAL_MEMORY = "Total System Memory";
	private static final String SF_ATTR_PEER_SF = "Peer SF";
	
	private static final String SF_CONSTANT_HW_VERSION_DS8870 = "DS8870"; 
	private static final String SF_CONSTANT_HW_VERSION_DS8880 = "DS8880";
	private static final String SF_CONSTANT_HW_VERSION_DS8882 = "DS8882";
	private static final String SF_CONSTANT_HW_VERSION_DS8884 = "DS8884";
	private static final String SF_CONSTANT_HW_VERSION_DS8884v = "DS8884v";
	private static final String SF_CONSTANT_HW_VERSION_DS8886 = "DS8886";
	private static final String SF_CONSTANT_HW_VERSION_DS8888 = "DS8888";
	
	private static final String SF_CONSTANT_PW_CTRL_MODE_MANUAL = "REMOTE MANUAL";
	private static final String SF_CONSTANT_PW_CTRL_MODE_AUTOMATIC = "AUTOMATIC";
	private static final String SF_CONSTANT_PW_CTRL_MODE_ZSERIES = "ZSERIES";
	private static final String SF_CONSTANT_PW_CTRL_MODE_LOCAL = "LOCAL";
	
	private static final String SF_ATTR_INPUT_POWER_PHASE = "Input Power Phase"; 
	private static final String SF_CONSTANT_INPUT_POWER_THREEE_PHASE = "3-phase"; 
	private static final String SF_CONSTANT_INPUT_POWER_SINGLE_PHASE = "single-phase";
	
	static{
		// Keys are stored lower-case, and each group restarts at 0, so DS8870, REMOTE MANUAL and
		// 3-phase all map to 0. A code only has meaning together with the attribute it came from.
		strToInt.put(SF_CONSTANT_HW_VERSION_DS8870.toLowerCase(), Integer.valueOf(0));
		strToInt.put(SF_CONSTANT_HW_VERSION_DS8880.toLowerCase(), Integer.valueOf(1));
		strToInt.put(SF_CONSTANT_HW_VERSION_DS8882.toLowerCase(), Integer.valueOf(2));
		strToInt.put(SF_CONSTANT_HW_VERSION_DS8884.toLowerCase(), Integer.valueOf(3));
		strToInt.put(SF_CONSTANT_HW_VERSION_DS8884v.toLowerCase(), Integer.valueOf(4));
		strToInt.put(SF_CONSTANT_HW_VERSION_DS8886.toLowerCase(), Integer.valueOf(5));
		strToInt.put(SF_CONSTANT_HW_VERSION_DS8888.toLowerCase(), Integer.valueOf(6));
		strToInt.put(SF_CONSTANT_PW_CTRL_MODE_MANUAL.toLowerCase(),Integer.valueOf(0));
		strToInt.put(SF_CONSTANT_PW_CTRL_MODE_AUTOMATIC.toLowerCase(),Integer.valueOf(1));
		strToInt.put(SF_CONSTANT_PW_CTRL_MODE_ZSERIES.toLowerCase(),Integer.valueOf(2));
		strToInt.put(SF_CONSTANT_PW_CTRL_MODE_LOCAL.toLowerCase(),Integer.valueOf(3));
		strToInt.put(SF_CONSTANT_INPUT_POWER_THREEE_PHASE.toLowerCase(),Integer.valueOf(0));
		strToInt.put(SF_CONSTANT_INPUT_POWER_SINGLE_PHASE.toLowerCase(),Integer.valueOf(1));
	}
	
	/**
	 * Each field keeps its Java default (0, 0L or null) when its attribute is absent; model and
	 * type are set only by buildID.
	 */
	private int memory;
	private int hardware;
	private int powerCtrlMode;
	private Calendar installTime;
	private Calendar lastPowerUpTime;
	private String orderedMTMS;
	private String peerSFMTMS;
	private String release;
	private String bundle;
	private String sfName;
	private String model;
	private String type;
	private long wwnn;
	private int cpuConfig;
	private int cpuType;
	private int inputPowerPhase;
	
	public NIStorageSystemImpl(NIStorageFacilityID sfID, 
			NIHardwareResource parentRsrc, 
			boolean isCombined,
			String displayName, 
			Hashtable attr_HashTable,
			String[] format, 
			boolean aliasNameOn) 
	{
		super(sfID, parentRsrc, isCombined, displayName, attr_HashTable, format, aliasNameOn);
		
	}
	
	public void setSpecialAttrs(Hashtable attr_HashTable) 
	{
		setCommonAttrs(attr_HashTable);
		
		// Each attribute is read only if its key is present. A partial table leaves the other
		// fields as they were, and a second call overwrites only what that table contains.
		if (attr_HashTable.containsKey(SF_ATTR_HARDWARE_VERSION)) {
			hardware = getEnumVal(getAttrVal(attr_HashTable, SF_ATTR_HARDWARE_VERSION));
		}

		if (attr_HashTable.containsKey(SF_ATTR_POWER_CONTROL_MODE)) {
			powerCtrlMode = getEnumVal(getAttrVal(attr_HashTable,
					SF_ATTR_POWER_CONTROL_MODE));
		}

		if (attr_HashTable.containsKey(SF_ATTR_USER_NAME)) {
			sfName = getAttrVal(attr_HashTable, SF_ATTR_USER_NAME);
		}

		if (attr_HashTable.containsKey(SF_ATTR_WWNN)) {
			// The WWNN text is read as hexadecimal, so "1F" gives 31; text that is not hex or does
			// not fit a signed long throws NumberFormatException.
			wwnn = Long.parseLong(getAttrVal(attr_HashTable, SF_ATTR_WWNN), 16);
		}

		if (attr_HashTable.containsKey(SF_ATTR_ORDERED_MTMS)) {
			orderedMTMS = getAttrVal(attr_HashTable, SF_ATTR_ORDERED_MTMS);
		}

		// The peer MTMS stored here is what getPeer later turns into an ID.
		if (attr_HashTable.containsKey(SF_ATTR_PEER_SF)) {
			peerSFMTMS = getAttrVal(attr_HashTable, SF_ATTR_PEER_SF);
		}

		if (attr_HashTable.containsKey(SF_ATTR_TOTAL_MEMORY)) {
			// Total memory must be a decimal integer; any other text throws NumberFormatException.
			memory = Integer.parseInt(getAttrVal(attr_HashTable,
					SF_ATTR_TOTAL_MEMORY));
		}

		// Blank or whitespace-only times are skipped. Install time uses yyyyMMdd-HH:mm:ss, while
		// last power-up time uses yyyy-MM-dd#HH:mm:ss, with a '#' between date and time.
		if (attr_HashTable.containsKey(ATTR_INSTALL_TIME)
				&& !getAttrVal(attr_HashTable, ATTR_INSTALL_TIME).trim().equals(
						"")) {
			installTime = getAttrDateVal(attr_HashTable, ATTR_INSTALL_TIME,
					new SimpleDateFormat("yyyyMMdd-HH:mm:ss"));
		}

		if (attr_HashTable.containsKey(ATTR_LAST_POWER_UP_TIME)
				&& !getAttrVal(attr_HashTable, ATTR_LAST_POWER_UP_TIME).trim()
						.equals("")) {
			lastPowerUpTime = getAttrDateVal(attr_HashTable, ATTR_LAST_POWER_UP_TIME,
					new SimpleDateFormat("yyyy-MM-dd#HH:mm:ss"));
		}
		
		if (attr_HashTable.containsKey(SF_ATTR_INPUT_POWER_PHASE)){
    		inputPowerPhase = getEnumVal(getAttrVal(attr_HashTable, SF_ATTR_INPUT_POWER_PHASE));
    	}
		
	}

    public int getHardWare() 
    {
    	return hardware;
	}

    public String getModel() 
    {
    	return  model;
	}

	public String getName() 
	{
		return sfName;
	}

	/**
	 * Processor config, processor type and storage capacity always return -1, whatever the
	 * attributes hold.
	 */
	public int getProcessorConfig() 
	{
		return -1;
	}

	public int getProcessorType() 
	{
		return -1;
	}

	public int getStorageCapacity() 
	{
		return  -1;
	}

	public String getType() 
	{
		return type;
	}

	public long getWWNN() 
	{
		return wwnn;
	}

	public Calendar getInstallTime()
	{
		return installTime;
	}

	/**
	 * LIC bundle and release always return null.
	 */
	public String getLICBundle() 
	{
		return null;
	}

	public String getLICRelease() 
	{
		return null;
	}
	
	public Calendar getLastPowerUpTime() 
	{
		return lastPowerUpTime;
	}
	
	/**
	 * Builds new identifiers on every call, pairing the peer's MTMS with this system's own
	 * displayID.
	 */
	public NIStorageSystemID getPeer() 
	{		
		NIStorageFacilityID sfID = new NIStorageFacilityID(peerSFMTMS);
		return new NIStorageSystemID(sfID, displayID);
	}
	
	public int getPowerControlMode() 
	{
		return powerCtrlMode;
	}
	
	public int getTotalMemory() 
	{
		return memory;
	}

	public int getInputPowerPhase() {
		return inputPowerPhase;
	}
	
	protected void buildID() 
	{
		// With no MTMS, model, type and serial keep their earlier values, but the system ID is
		// still built.
		if (mtms != null)
		{
			NIMtmsParser mp = new NIMtmsParser(mtms);
			model = mp.getModel();
			type = mp.getType();
			serial = mp.getManufacturePlant() + mp.getSequence();
		}

		rsrcID = new NIStorageSystemID(sfID, displayID);
	}
	

}
