/*
 * Parses a drive's attribute table into enum codes, numbers, a firmware string and an install
 * time. The text values are mapped to codes through strToInt entries registered in the static
 * block. An SSD class is narrowed further by its display ID pattern or its component name.
 * getArray and getDAPair wrap the stored numbers into identifier objects.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIStorageDrive;
import com.ibm.storage.ess.ni.identifiers.NIDeviceAdapterPairID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIDriveID;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * This <code>NIStorageDrive</code> implementation class represents
 * both the Disk drive and flash disk in ESS system.
 */

public class NIStorageDriveImpl extends NIAbstractHardwareResource implements
		NIStorageDrive {

	private static final long serialVersionUID = 1L;
	private int diskClass;
	private int formFactor;
	private int diskCapacity;
	private int rpm;
	private int interfaceType;
	private int interfaceRate;
	private int arraySiteID;
	private Calendar installTime;
	private String fwLevel;
	private int usage;
	private int daPair;

	private static final String ATTR_FW_LEVEL = "Firmware Level";
	private static final String ATTR_DISK_CLASS = "Disk Class";
	private static final String ATTR_DISK_CAPACITY= "Disk Capacity";
	private static final String ATTR_FORM_FACTOR = "Disk Form Factor";
	private static final String ATTR_INTERFACE_TYPE = "Disk Interface Type";
	private static final String ATTR_INTERFACE_RATE = "Disk Interface Rate";
	private static final String ATTR_INSTALL_TIME = "Install Time";
	private static final String ATTR_RPM = "Disk RPM";
	private static final String ATTR_ARRAY_SITE = "Array Site";
	private static final String ATTR_DISK_USAGE = "Disk Usage";
	private static final String ATTR_DA_PAIR = "DA Pair";

	private static final String ATTR_VAL_DISK_INTERFACE_TYPE_SAS = "SAS";
	private static final String ATTR_VAL_DISK_INTERFACE_TYPE_FCAL = "FCAL";
	private static final String ATTR_VAL_DISK_CLASS_ENTERPRISE = "ENTERPRISE";
	private static final String ATTR_VAL_DISK_CLASS_ENTERPRISE_4K = "ENTERPRISE (4kB)";
	private static final String ATTR_VAL_DISK_CLASS_NEARLINE = "NEARLINE";
	private static final String ATTR_VAL_DISK_CLASS_NEARLINE_4K = "NEARLINE (4kB)";
	private static final String ATTR_VAL_DISK_CLASS_SSD = "SSD";
	private static final String ATTR_VAL_DISK_CLASS_SATA = "SATA";
	private static final String ATTR_VAL_DISK_FORM_FACTOR_3_5_INCH = "3.5 in";
	private static final String ATTR_VAL_DISK_FORM_FACTOR_2_5_INCH = "2.5 in";
	private static final String ATTR_VAL_DISK_FORM_FACTOR_1_8_INCH = "1.8 in";
	private static final String ATTR_VAL_DISK_USAGE_UNASSIGNED = "Unassigned";
	private static final String ATTR_VAL_DISK_USAGE_UNCONFIGED = "Unconfiged";
	private static final String ATTR_VAL_DISK_USAGE_SPARE_REQUIRED = "Required spare";
	private static final String ATTR_VAL_DISK_USAGE_SPARE_NOT_REQUIRED = "Not required spare";
	private static final String ATTR_VAL_DISK_USAGE_ARRAY_MEMBER = "Member";

	/**
	 * Keys are stored in lower case. Different categories reuse the same numbers, so SAS, 3.5 in
	 * and Unassigned all map to 0, and the code alone does not show which attribute it came from.
	 */
	static
	{
		strToInt.put(ATTR_VAL_DISK_INTERFACE_TYPE_SAS.toLowerCase(), new Integer(0));
		strToInt.put(ATTR_VAL_DISK_INTERFACE_TYPE_FCAL.toLowerCase(), new Integer(1));

		strToInt.put(ATTR_VAL_DISK_CLASS_ENTERPRISE.toLowerCase(), new Integer(1));
		strToInt.put(ATTR_VAL_DISK_CLASS_ENTERPRISE_4K.toLowerCase(), new Integer(6));
		strToInt.put(ATTR_VAL_DISK_CLASS_NEARLINE.toLowerCase(), new Integer(2));
		strToInt.put(ATTR_VAL_DISK_CLASS_NEARLINE_4K.toLowerCase(), new Integer(7));
		strToInt.put(ATTR_VAL_DISK_CLASS_SSD.toLowerCase(), new Integer(4));
		strToInt.put(ATTR_VAL_DISK_CLASS_SATA.toLowerCase(), new Integer(5));

		strToInt.put(ATTR_VAL_DISK_FORM_FACTOR_3_5_INCH.toLowerCase(), new Integer(0));
		strToInt.put(ATTR_VAL_DISK_FORM_FACTOR_2_5_INCH.toLowerCase(), new Integer(1));
		strToInt.put(ATTR_VAL_DISK_FORM_FACTOR_1_8_INCH.toLowerCase(), new Integer(2));

		strToInt.put(ATTR_VAL_DISK_USAGE_UNASSIGNED.toLowerCase(), new Integer(0));
		strToInt.put(ATTR_VAL_DISK_USAGE_UNCONFIGED.toLowerCase(), new Integer(1));
		strToInt.put(ATTR_VAL_DISK_USAGE_SPARE_REQUIRED.toLowerCase(), new Integer(2));
		strToInt.put(ATTR_VAL_DISK_USAGE_SPARE_NOT_REQUIRED.toLowerCase(), new Integer(3));
		strToInt.put(ATTR_VAL_DISK_USAGE_ARRAY_MEMBER.toLowerCase(), new Integer(4));
	}

	public NIStorageDriveImpl(NIStorageFacilityID essID, NIHardwareResource
			parent, boolean isLogical, String displayID, Hashtable attrs,
			String[] unitType, boolean isCombined) {
		super(essID, parent, isLogical, displayID, attrs, unitType, isCombined);
	}

	public NIMArrayID getArray()
	{
		// The array ID carries only the array site number, with null for the other argument. It is
		// 0 if the attribute never appeared.
		return new NIMArrayID(null, arraySiteID);
	}

	public NIDeviceAdapterPairID getDAPair()
	{
		// The DA pair number is paired with the ESS taken from this drive's facility ID.
		return new NIDeviceAdapterPairID(sfID.getESS(), daPair);
	}

	public int getDiskCapacity()
	{
		return diskCapacity;
	}

	public int getDiskClass()
	{
		return diskClass;
	}

	public String getFirmwareLevel()
	{
		return fwLevel;
	}

	/**
	 * the disk form factor as an enum value.
	 */
	public int getFormFactor()
	{
		return formFactor;
	}

	public Calendar getInstallTime()
	{
		return installTime;
	}

	/**
	 * get the disk interface type from the enumerated values.
	 */
	public int getInterfaceType()
	{
		return interfaceType;
	}
	public int getRPM()
	{
		return rpm;
	}
	public int getUsage()
	{
		return usage;
	}

	protected void buildID()
	{
		rsrcID = new NIDriveID(sfID, displayID);
	}
	/**
	 * Whether this drive is a flash disk.
	 */
	private boolean isTPDrive() {
	    // The component name must equal "Flash Disk" exactly, with matching case.
	    return ("Flash Disk".equals(getComponentName()));
	}
	
	/**
	 * Blue Hawk SSD disk display ID follow different format. 
	 * RXXFBHXXFSDXX for example.
	 */
	private boolean isBHSSD() {
	    boolean isBHSSD = false;
	    try {
	        // find() matches anywhere in the display ID, so "R1FBH2FSD3" matches even inside a
	        // longer string. A null display ID makes matcher throw, and the catch turns that into
	        // false.
	        Pattern pat = Pattern.compile("R[0-9]+FBH[0-9]+FSD[0-9]+");
	        if (pat.matcher(displayID).find()) {
	            isBHSSD = true;
	        }
	    } catch (Exception excp) {
	    }
        return isBHSSD;
    }
	
	public void setSpecialAttrs(Hashtable attrs)
	{
		setCommonAttrs(attrs);
		if(attrs.containsKey(ATTR_INTERFACE_TYPE))
			interfaceType = getEnumVal(getAttrVal(attrs, ATTR_INTERFACE_TYPE));
		if(attrs.containsKey(ATTR_DISK_CLASS))
		{
		    // Only class code 4 is refined. The display ID pattern is checked first and gives 10,
		    // so it wins over the component-name check, which gives 11. Other class codes are kept
		    // as mapped.
		    diskClass = getEnumVal(getAttrVal(attrs, ATTR_DISK_CLASS));
		    //CLASS NAME for SSD may include other drive information, do another round check here.
		    if(diskClass == 4 && isBHSSD()) {
		        diskClass = 10;
		    } else if(diskClass == 4 && isTPDrive()) {
		        diskClass = 11;
		    }
		}
		if(attrs.containsKey(ATTR_FORM_FACTOR))
			formFactor = getEnumVal(getAttrVal(attrs, ATTR_FORM_FACTOR));
		if(attrs.containsKey(ATTR_DISK_USAGE))
			usage = getEnumVal(getAttrVal(attrs, ATTR_DISK_USAGE));
		if(attrs.containsKey(ATTR_INTERFACE_RATE))
			interfaceRate = Integer.parseInt(getAttrVal(attrs, ATTR_INTERFACE_RATE));
		if(attrs.containsKey(ATTR_FW_LEVEL))
			fwLevel = getAttrVal(attrs, ATTR_FW_LEVEL);
		if(attrs.containsKey(ATTR_DA_PAIR))
			daPair = Integer.parseInt(getAttrVal(attrs, ATTR_DA_PAIR));
		if(attrs.containsKey(ATTR_RPM))
			rpm = Integer.parseInt(getAttrVal(attrs, ATTR_RPM));
		if(attrs.containsKey(ATTR_ARRAY_SITE))
			arraySiteID = Integer.parseInt(getAttrVal(attrs, ATTR_ARRAY_SITE));
		if(attrs.containsKey(ATTR_DISK_CAPACITY))
			diskCapacity = Integer.parseInt(getAttrVal(attrs, ATTR_DISK_CAPACITY));

		try
		{
			// Unlike the fields above, the install time is not guarded by containsKey; it is
			// parsed only when its value is non-null.
			if(getAttrVal(attrs, ATTR_INSTALL_TIME) != null)
			{	
				// Format: YYYYMMDD-HH:mm:ss
				DateFormat installTimeFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
				installTime = Calendar.getInstance();
				// The text must match the yyyyMMdd-HH:mm:ss pattern, read in the default time
				// zone, or a ParseException is thrown.
				installTime.setTime(installTimeFormat.parse(getAttrVal(attrs, ATTR_INSTALL_TIME)));
			}
		}catch(ParseException e)
		{
			// A bad install time is only logged, and the fields already parsed above stay set.
			logger.debug_general("Invalid install time");
		}
	}


	/**
	 * Returns the rate as parsed, or 0 if the attribute never appeared.
	 */
	public int getInterfaceRate()
	{
		return interfaceRate;
	}
}
