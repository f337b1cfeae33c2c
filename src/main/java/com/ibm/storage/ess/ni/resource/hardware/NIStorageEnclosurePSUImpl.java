/*
 * Does the same parent-enclosure combine as the FCI card, starting from a power-supply unit. It
 * picks child name patterns from the parent's component name and gathers the parent's power-supply
 * children and card or controller children. It combines their states with the parent's state,
 * stores the result on the parent and flags the parent combined. The parent is returned as a
 * one-element array; with no parent the result is null.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIStorageEnclosurePSU;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.util.NIHardwareStateCombineUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class NIStorageEnclosurePSUImpl extends NIAbstractHardwareResource implements
		NIStorageEnclosurePSU {


	private static final long serialVersionUID = 1L;

	public NIStorageEnclosurePSUImpl(NIStorageFacilityID sfID, NIHardwareResource parentRsrc, boolean isCombined,
			String displayName, Hashtable attr_HashTable, String[] format, boolean aliasNameOn) {
		super(sfID, parentRsrc, isCombined, displayName, attr_HashTable, format, aliasNameOn);

	}
	
	public void setSpecialAttrs(Hashtable attr_HashTable){
		this.setCommonAttrs(attr_HashTable);
	}
	
	@Override
	public NIHardwareResource[] getCombinedHardwareResource() {
		// Unlike the FCI card's SE and TPSE patterns, these come from the parent's name. They stay
		// null if that name matches none of the three kinds.
		String psuExpChildPattern = null;
		String fcExpChildPattern = null;
		
		ArrayList<NIHardwareResource> psuChildrenList = new ArrayList<NIHardwareResource>();	
		ArrayList<NIHardwareResource> fcChildrenList = new ArrayList<NIHardwareResource>();	
		
		NIHardwareResource[] hwOut = null;
		
		NIHardwareResource parent = this.getParent();
		
		// Only an uncombined parent is recomputed. Because setCombined(true) is called below, the
		// first child to run this does the work and later ones just receive the parent.
		if (parent != null && !((NIAbstractHardwareResource)parent).isCombined)
		{
			
			//parentState of storage enclosure
			int parentState = parent.getState();
			
			if (parent.getComponentName().equalsIgnoreCase("Storage Enclosure")){
				psuExpChildPattern = "^\\w+-R\\d+\\wSE\\d+\\wPU\\d+$";
				fcExpChildPattern = "^\\w+-R\\d+\\wSE\\d+\\wFC\\d+$";
				
			}else if (parent.getComponentName().equalsIgnoreCase("SSD Storage Enclosure")){
				psuExpChildPattern = "^\\w+-R\\d+\\wBH\\d+\\wSU\\d+$";
				fcExpChildPattern = "^\\w+-R\\d+\\wBH\\d+\\wWH\\d+$";
				
			}else if (parent.getComponentName().equalsIgnoreCase("Flash Storage Enclosure")){
				psuExpChildPattern = "^\\w+-R\\d+\\wTPSE\\d+\\wPU\\d+$";
				fcExpChildPattern = "^\\w+-R\\d+\\wTPSE\\d+\\wSC\\d+$";
				
			}
			
			//psu state of storage enclosure
			NIHardwareStateCombineUtil.queryChildrenListByChildExp(psuChildrenList,
					psuExpChildPattern, parent);
			//fcic state of storage enclosure
			NIHardwareStateCombineUtil.queryChildrenListByChildExp(fcChildrenList,
					fcExpChildPattern, parent);
			int psuState = NIHardwareStateCombineUtil.combinePsuState(psuChildrenList);
			
			// Stays -1 for any other parent name. Storage and Flash Storage enclosures share the
			// FCIC combine, while SSD enclosures use the controller combine.
			int fcIci = -1;
			if (parent.getComponentName().equalsIgnoreCase("Storage Enclosure") ||
					parent.getComponentName().equalsIgnoreCase("Flash Storage Enclosure") ){
				fcIci = NIHardwareStateCombineUtil.combineFcicState(fcChildrenList);
			}else if(parent.getComponentName().equalsIgnoreCase("SSD Storage Enclosure")){
				 fcIci = NIHardwareStateCombineUtil.combineSSDControllerState(fcChildrenList);
			}

			// Folds the parent's own state, the power-supply result and the card or controller
			// result into the single state written back to the parent.
			int combinedState = NIHardwareStateCombineUtil.combineRelatedToStorageEnclosureState(
					parentState, psuState, fcIci);
			
			((NIAbstractHardwareResource)parent).setState(combinedState);
			((NIAbstractHardwareResource)parent).setCombined(true);
			
			hwOut = new NIHardwareResource[1];
			hwOut[0] = parent;
			return hwOut;	
		} else if (parent != null) {
			// An already-combined parent is returned as is, keeping the state that the first
			// combine stored.
			hwOut = new NIHardwareResource[1];
			hwOut[0] = parent;
		}				
		return hwOut;
	}

}
