package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHMC;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHMCID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIRackID;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * HMC resource whose fields are filled from the attribute table by setSpecialAttrs; fields whose
 * attribute is absent keep their previous value, which is 0 or null before the first call.
 */
public class NIHMCImpl extends NIAbstractHardwareResource implements NIHMC{

	private static final long serialVersionUID = 1L;
	private String licBundle;
	private String licRelease;
	private int hmcNum;
	private int modemAccess, wuiAccess, cmdAccess,vpnConnection;
	private String ip, hostname;
	private int aosStatus, rscStatus;

	private static final String HMC_ATTR_LIC_BUNDLE = "LIC Level";
	private static final String HMC_ATTR_HMC_NUM = "HMC Number";
	private static final String HMC_ATTR_WUI_ACCESS = "WUI Access";
	private static final String HMC_ATTR_MODEM_ACCESS = "Modem Access";
	private static final String HMC_ATTR_COMMAND_ACCESS = "Command Access";
	private static final String HMC_ATTR_VPN_CONN = "VPN Connection";
	private static final String HMC_ATTR_LAN_IP = "LAN IP";
	private static final String HMC_ATTR_HOST_NAME = "Hostname";
	private static final String HMC_ATTR_AOS_STATUS = "AOS Status";
	private static final String HMC_ATTR_RSC_STATUS = "RSC Status";

	private static final String ATTR_VAL_ALLOWED = "allowed";
	private static final String ATTR_VAL_DISALLOWED = "disallowed";
	private static final String ATTR_VAL_ON = "on";
	private static final String ATTR_VAL_OFF = "off";

	/**
	 * Adds to the shared strToInt table with lowercase keys. The access values and the status
	 * values have opposite polarity: "allowed" is 0 and "disallowed" is 1, but "on" is 1 and "off"
	 * is 0.
	 */
	static
	{
		strToInt.put(ATTR_VAL_ALLOWED.toLowerCase(), new Integer(0));
		strToInt.put(ATTR_VAL_DISALLOWED.toLowerCase(), new Integer(1));
		strToInt.put(ATTR_VAL_ON.toLowerCase(), new Integer(1));
		strToInt.put(ATTR_VAL_OFF.toLowerCase(), new Integer(0));
	}

	//set the special attributes of the HardwareResoure under consideration.
	public void setSpecialAttrs(Hashtable attributes)
	{
		// The release is fixed and set on every call, whatever the attributes contain.
		licRelease = "R7.3";

		//set the common attributes
		setCommonAttrs(attributes);

		//collect the appropriate HMC specific attributes now
		if(attributes.containsKey(HMC_ATTR_HMC_NUM))
		{
			hmcNum = getAttrIntVal(attributes, HMC_ATTR_HMC_NUM);
		}
		if(attributes.containsKey(HMC_ATTR_LIC_BUNDLE))
		{
			licBundle = getAttrVal(attributes, HMC_ATTR_LIC_BUNDLE);
		}
		if(attributes.containsKey(HMC_ATTR_LAN_IP)){
			ip = getAttrVal(attributes, HMC_ATTR_LAN_IP);
		}
		if(attributes.containsKey(HMC_ATTR_HOST_NAME)){
			hostname = getAttrVal(attributes, HMC_ATTR_HOST_NAME);
		}
		if(attributes.containsKey(HMC_ATTR_WUI_ACCESS))
		{
			wuiAccess  = getEnumVal(getAttrVal(attributes, HMC_ATTR_WUI_ACCESS));
		}
		if(attributes.containsKey(HMC_ATTR_MODEM_ACCESS))
		{
			modemAccess = getEnumVal(getAttrVal(attributes, HMC_ATTR_MODEM_ACCESS));
		}
		if(attributes.containsKey(HMC_ATTR_COMMAND_ACCESS))
		{
			cmdAccess = getEnumVal(getAttrVal(attributes, HMC_ATTR_COMMAND_ACCESS));
		}
		if(attributes.containsKey(HMC_ATTR_VPN_CONN))
		{
			vpnConnection = getEnumVal(getAttrVal(attributes, HMC_ATTR_VPN_CONN));
		}
		if(attributes.containsKey(HMC_ATTR_AOS_STATUS))
		{
			aosStatus = getEnumVal(getAttrVal(attributes, HMC_ATTR_AOS_STATUS));
		}

		if(attributes.containsKey(HMC_ATTR_RSC_STATUS))
		{
			rscStatus = getEnumVal(getAttrVal(attributes, HMC_ATTR_RSC_STATUS));
		}
	}


	public NIHMCImpl(NIStorageFacilityID sfID, NIHardwareResource parent,
			boolean isLogical, String displayID, Hashtable attrs,
			String[] unitType, boolean isCombined) {
		super(sfID, parent, isLogical, displayID, attrs, unitType, isCombined);
	}

	//get the frame ID to which this hmc is attached.
	//only applicable for HMC1
	public NIRackID getLocation()
	{
		// Only HMC number 1 reports a rack. The parent's ID is cast to NIRackID, so a parent of
		// another kind would throw ClassCastException.
		return ((hmcNum == 1 && parent != null) ? ((NIRackID)(parent.getID())) : null);
	}

	public InetAddress getAddress()
	{
		try
		{
			// If no LAN IP attribute was seen, ip is null and getByName resolves it to the
			// loopback address instead of failing.
			return InetAddress.getByName(ip);
		}
		catch(UnknownHostException e)
		{
			// Callers must handle a null address when the value cannot be resolved.
			logger.debug_general("Invalid HMC IP address");
			return null;
		}
	}

	public String getLICBundle()
	{
		return licBundle;
	}

	public String getLICRelease()
	{
		return licRelease;
	}

	public int getModemAccess()
	{
		return modemAccess;
	}

	public int getWUIAccess()
	{
		return wuiAccess;
	}

	public int getVPNConnection()
	{
		return vpnConnection;
	}

	public int getCmdAccess()
	{
		return cmdAccess;
	}

	public int getHMCNum()
	{
		return hmcNum;
	}

	public String getHostName()
	{
		return hostname;
	}

	protected void buildID()
	{
		rsrcID = new NIHMCID(sfID, displayID);
	}
	/**
	 * Returns the status of AOS access ("on" maps to 1, "off" to 0).
	 */
	public int getAOSAccess()
	{
		return aosStatus;
	}
	
	/**
	 * Returns the status of RSC access ("on" maps to 1, "off" to 0).
	 */
	public int getRSCAccess()
	{
		return rscStatus;
	}
	

	/**
	 * Combines the state of this HMC with the online state of its routing entry
	 * and marks the resource as combined.
	 *
	 * @return NIHardwareResource[] the resources whose state is combined
	 */
	public NIHardwareResource[] getCombinedHardwareResource()
	{
		NIHardwareResource[] hwResources = new NIHardwareResource[1];
		hwResources[0] = this;

		//mark the HMC unavailable if it has no routing entry or
		//both its primary and secondary ESS are offline.
		String hmcName =  (getHMCNum() == 1) ? "HMC1" : "HMC2";

		//Only check HMCs that are not on the current host.
		if(!hmcName.equalsIgnoreCase(NIMessageRouterMetaData.getEssServerName()))
		{
			NIRoutingTableEntry hmcRoutingEntry = NIRoutingTable.getRoutingTable().get(hmcName);
			if(hmcRoutingEntry == null || (!hmcRoutingEntry.isEssOnline() && !hmcRoutingEntry.isSecondaryEssOnline()))
			{
				// State 3 marks the HMC unavailable; otherwise the current state is left as is.
				state  = 3; // unavailable
			}
		}

		// The resource is marked combined even when the routing check was skipped.
		setCombined(true);
		return hwResources;
	}
}
