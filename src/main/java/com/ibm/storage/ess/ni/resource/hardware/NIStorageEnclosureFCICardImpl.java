/*
 * Combines a storage enclosure's health from the card's side. The card finds its parent enclosure
 * and gathers the parent's power-supply children and its card or controller children by name
 * patterns. It folds their combined states into the parent's own state, writes the result back to
 * the parent and marks the parent combined. The parent, not the card, is returned as a one-element
 * array. An already-combined parent is returned untouched, and a missing parent yields null.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIStorageEnclosureFCICard;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.util.NIHardwareStateCombineUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class NIStorageEnclosureFCICardImpl extends NIAbstractHardwareResource
		implements NIStorageEnclosureFCICard {


	private static final long serialVersionUID = 1L;

	public NIStorageEnclosureFCICardImpl(NIStorageFacilityID sfID, NIHardwareResource parentRsrc, boolean isCombined,
			String displayName, Hashtable attr_HashTable, String[] format, boolean aliasNameOn) {
		super(sfID, parentRsrc, isCombined, displayName, attr_HashTable, format, aliasNameOn);

	}
	
	@Override
	public void setSpecialAttrs(Hashtable attr_HashTable) {
		setCommonAttrs(attr_HashTable);
	}
	
	@Override
	public NIHardwareResource[] getCombinedHardwareResource() {
		
		// The default patterns match SE enclosure children with PU and FC suffixes; a card named
		// Flash Enclosure SAS Expander Card switches them to TPSE with PU and SC suffixes.
		String psuExpChildPattern = "^\\w+-R\\d+\\wSE\\d+\\wPU\\d+$";
		String fcExpChildPattern = "^\\w+-R\\d+\\wSE\\d+\\wFC\\d+$";
		if(getComponentName().equalsIgnoreCase("Flash Enclosure SAS Expander Card")){
			psuExpChildPattern = "^\\w+-R\\d+\\wTPSE\\d+\\wPU\\d+$";
			fcExpChildPattern = "^\\w+-R\\d+\\wTPSE\\d+\\wSC\\d+$";			
		}
		
		ArrayList<NIHardwareResource> psuChildrenList = new ArrayList<NIHardwareResource>();	
		ArrayList<NIHardwareResource> fcChildrenList = new ArrayList<NIHardwareResource>();
		
		NIHardwareResource[] hwOut = null;		
		
		NIHardwareResource parent = this.getParent();		
		
		// The combined flag makes the work happen once per parent: the first child to get here
		// overwrites the parent's state with the combined value, and later calls fall to the
		// branch below.
		if (parent != null && !((NIAbstractHardwareResource)parent).isCombined)
		{
			//parentState of storage enclosure
			int parentState = parent.getState();
			// An SSD parent overrides whatever the card's own name picked, switching to BH
			// children with SU and WH suffixes.
			if (parent.getComponentName().equalsIgnoreCase("SSD Storage Enclosure")){
				psuExpChildPattern = "^\\w+-R\\d+\\wBH\\d+\\wSU\\d+$";
				fcExpChildPattern = "^\\w+-R\\d+\\wBH\\d+\\wWH\\d+$";
			}
			//psu state of storage enclosure
			NIHardwareStateCombineUtil.queryChildrenListByChildExp(psuChildrenList,
					psuExpChildPattern, parent);
			//fcic state of storage enclosure
			NIHardwareStateCombineUtil.queryChildrenListByChildExp(fcChildrenList,
					fcExpChildPattern, parent);
			int psuState = NIHardwareStateCombineUtil.combinePsuState(psuChildrenList);
			// Stays -1 when the parent name is none of the three known enclosure kinds.
			int fcIcState = -1;
			if (parent.getComponentName().equalsIgnoreCase("Storage Enclosure") || 
					parent.getComponentName().equalsIgnoreCase("Flash Storage Enclosure")){
				fcIcState = NIHardwareStateCombineUtil.combineFcicState(fcChildrenList);		
			}else if(parent.getComponentName().equalsIgnoreCase("SSD Storage Enclosure")){
				fcIcState = NIHardwareStateCombineUtil.combineSSDControllerState(fcChildrenList);
			}

			int fcState = NIHardwareStateCombineUtil.combineRelatedToStorageEnclosureState(
					parentState, psuState, fcIcState);
			
			((NIAbstractHardwareResource)parent).setState(fcState);
			((NIAbstractHardwareResource)parent).setCombined(true);
			
			hwOut = new NIHardwareResource[1];
			hwOut[0] = parent;
			return hwOut;
			
		} else if (parent != null) {
			
			hwOut = new NIHardwareResource[1];
			hwOut[0] = parent;
			
		}

		return hwOut;
	}

}
