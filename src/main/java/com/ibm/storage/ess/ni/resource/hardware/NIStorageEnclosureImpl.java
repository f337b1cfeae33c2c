/*
 * Models a storage enclosure whose slot count, device count and install time come from the
 * attribute table. Its combined state is its own state folded with the states of its power-supply
 * children and its card or controller children. The child name patterns, and the function that
 * combines the second group, both depend on the component name: Storage Enclosure uses SE, Flash
 * Storage Enclosure uses TPSE and SSD Storage Enclosure uses BH. Combining writes the result into
 * this object's state and sets its combined flag, which the PSU and card children check before
 * doing the same work.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIStorageEnclosure;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIStorageEnclosureID;
import com.ibm.storage.ess.ni.util.NIHardwareStateCombineUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class NIStorageEnclosureImpl extends NIAbstractHardwareResource implements NIStorageEnclosure 
{
	private static final long serialVersionUID = 1L;
	
	private static final String ATTR_SLOT_NUM = "Number Of Slots";
	private static final String ATTR_DEVICE_NUM = "Number Of Devices";
	private static final String ATTR_INSTALL_TIME = "Install Time";
	
	
	/**
	 * devNum, slotNum and installTime keep their defaults (0, 0 and null) when setSpecialAttrs
	 * finds no matching attribute.
	 */
	private int devNum;
	private int slotNum;
	private Calendar installTime;
	
	public NIStorageEnclosureImpl(NIStorageFacilityID sfID, NIHardwareResource parentRsrc, 
			boolean isCombined, String displayName, 
			Hashtable attr_HashTable, String[] format, boolean aliasNameOn) 
	{
		super(sfID, parentRsrc, isCombined, displayName, attr_HashTable, format, aliasNameOn);
		
	}

	
	public Calendar getInstalledTime() {
		return installTime;
	}
	

	public int getNumberOfDrives() {
		return devNum;
	}
	

	public int getNumberOfSlots() {
		return slotNum;
	}
	

	protected void buildID() 
	{
		rsrcID = new NIStorageEnclosureID(sfID, displayID);
	}
	
	public void setSpecialAttrs(Hashtable attr_HashTable) 
	{
		setCommonAttrs(attr_HashTable);
		
		// A present but non-numeric count makes Integer.parseInt throw NumberFormatException,
		// which ends the method before the remaining attributes are read.
		if(attr_HashTable.containsKey(ATTR_SLOT_NUM)){
    		String slotNumStr = getAttrVal(attr_HashTable, ATTR_SLOT_NUM);
    		slotNum = Integer.parseInt(slotNumStr);
    	}
		
		if(attr_HashTable.containsKey(ATTR_DEVICE_NUM)){
    		String devNumStr = getAttrVal(attr_HashTable, ATTR_DEVICE_NUM);
    		devNum = Integer.parseInt(devNumStr);
    	}
		
		// Presence is tested by the value being non-null rather than by containsKey. The text must
		// follow yyyyMMdd-HH:mm:ss: a compact date, a dash, then 24-hour time.
		if (getAttrVal(attr_HashTable, ATTR_INSTALL_TIME) != null) {
			installTime = getAttrDateVal(attr_HashTable, ATTR_INSTALL_TIME, new SimpleDateFormat("yyyyMMdd-HH:mm:ss"));
    	}
	
	}
	

	/**
	 * There is no combined-flag check here, so each call recombines starting from whatever state
	 * is currently set, including a state written by an earlier combine.
	 */
	public NIHardwareResource[] getCombinedHardwareResource() {
		int state = getState();
		ArrayList<NIHardwareResource> psuChildrenList = new ArrayList<NIHardwareResource>();	
		ArrayList<NIHardwareResource> fcChildrenList = new ArrayList<NIHardwareResource>();	
		String psuExpChildPattern = null;
		String fcExpChildPattern = null;	
		if(this.getComponentName().equalsIgnoreCase("Storage Enclosure")){
    		psuExpChildPattern = "^\\w+-R\\d+\\wSE\\d+\\wPU\\d+$";
    		fcExpChildPattern = "^\\w+-R\\d+\\wSE\\d+\\wFC\\d+$";
    	}else if(this.getComponentName().equalsIgnoreCase("Flash Storage Enclosure")){
    		psuExpChildPattern = "^\\w+-R\\d+\\wTPSE\\d+\\wPU\\d+$";
    		fcExpChildPattern = "^\\w+-R\\d+\\wTPSE\\d+\\wSC\\d+$";
    	}else if(this.getComponentName().equalsIgnoreCase("SSD Storage Enclosure")){
    		psuExpChildPattern = "^\\w+-R\\d+\\wBH\\d+\\wSU\\d+$";
    		fcExpChildPattern = "^\\w+-R\\d+\\wBH\\d+\\wWH\\d+$";    		
    	}		
		NIHardwareStateCombineUtil.queryChildrenListByChildExp(psuChildrenList,
				psuExpChildPattern, this);
		NIHardwareStateCombineUtil.queryChildrenListByChildExp(fcChildrenList,
				fcExpChildPattern, this);
		int psuState = NIHardwareStateCombineUtil.combinePsuState(psuChildrenList);
		// Left at -1 for a component name outside the three kinds, the same case in which both
		// patterns above stay null.
		int fcIcState = -1;
		if (this.getComponentName().equalsIgnoreCase("Storage Enclosure") ||
				this.getComponentName().equalsIgnoreCase("Flash Storage Enclosure") ){
			fcIcState = NIHardwareStateCombineUtil.combineFcicState(fcChildrenList);
		}else if(this.getComponentName().equalsIgnoreCase("SSD Storage Enclosure")){
			fcIcState = NIHardwareStateCombineUtil.combineSSDControllerState(fcChildrenList);
		}
		state = NIHardwareStateCombineUtil.combineRelatedToStorageEnclosureState(
				state, psuState, fcIcState);		
		setState(state);
		setCombined(true);
		NIHardwareResource hw[] = new NIHardwareResource[1];
		hw[0] = this;

		return hw;
	}

}
