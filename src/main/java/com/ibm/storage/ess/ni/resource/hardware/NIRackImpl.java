/*
 * Derives a rack's type, number and model number from its mtms string and its display ID, after
 * the common attributes are applied. Racks whose mtms carries the keyword in the model position
 * get their own type code; all other racks get a type from the digit in the display ID.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIRack;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIRackID;

import java.util.Hashtable;

public class NIRackImpl extends NIAbstractHardwareResource implements NIRack {

	private static final long serialVersionUID = 1L;

	private int rackNum;
	private int rackType;
	private String rackModelNum;
	private static final String KEY_WORD_INDICATE_BLUE_HAWK_RANK = "AF2";
	
	public NIRackImpl(NIStorageFacilityID sfID, NIHardwareResource parent,
			boolean isLogical, String displayID, Hashtable attrs,
			String[] unitType, boolean isCombined) {
		super(sfID, parent, isLogical, displayID, attrs, unitType, isCombined);
	}
	protected void buildID() {
		rsrcID = new NIRackID(sfID,displayID);
	}

	public void setSpecialAttrs(Hashtable attrs)
	{
		setCommonAttrs(attrs);
		//BlueHawk storage rack has different mtms format.
		if(mtms != null && mtms.length() >= 8 && KEY_WORD_INDICATE_BLUE_HAWK_RANK.equalsIgnoreCase(mtms.substring(5, 8))) {
			rackType = 4; // BlueHawk storage rack type
		} else {
			// Uses the second character of the second dash-separated part of the display ID, so
			// "x-R2" gives 2. A display ID with no dash, or a part too short, throws.
			rackNum = Integer.parseInt((displayID.split("-")[1]).substring(1,2));
			//rack numbers above 3 share rack type 3
			rackType = (rackNum <= 3) ? rackNum : 3;
		}
		//set the model number of the rack
		if(mtms != null && mtms.length() >= 8){
			// Stores the same three characters as the model number; it stays null when mtms is
			// null or shorter than 8.
			rackModelNum = mtms.substring(5, 8);
		}
	}
	
	public int getRackType()
	{
		return rackType;
	}
	public int getRackNum()
	{
		return rackNum;
	}
	
	//return the model number of the rack
	public String getRackModelNum()
	{
		return rackModelNum;
	}
}
