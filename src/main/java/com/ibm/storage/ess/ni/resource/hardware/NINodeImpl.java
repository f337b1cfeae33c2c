/*
 * Turns a node's attribute table into typed fields: LIC bundle, memory in MB, core count and a
 * coded processor configuration, node ID, and a processor type code matched from the machine type
 * and model in mtms. setSpecialAttrs fills these fields and the getters return them.
 * getCombinedHardwareResource folds the states of the node's drive children into the node's own
 * state and flags the node as combined.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NINode;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NINodeID;
import com.ibm.storage.ess.ni.util.NIHardwareStateCombineUtil;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.util.ArrayList;
import java.util.Hashtable;

public class NINodeImpl extends NIAbstractHardwareResource implements NINode{

	private static final long serialVersionUID = 1L;
	private String licRelease;
	private String licBundle;
	private int memory;
	private int nodeNum;
	//processor configuration of the Node
	private int procNum;
	private int procType;
	private int procCoreCount;

	private static final String NODE_ATTR_LIC_BUNDLE = "LIC Bundle";
	private static final String NODE_ATTR_MEMORY = "Memory";
	private static final String NODE_ATTR_NUM_OF_PROC = "Number of Processors";
	private static final String NODE_ATTR_NODE_NUM = "Node ID";

	private static final String PROC_TYPE_POWER7_IDENTITY = "8205-E6C";
	private static final String PROC_TYPE_POWER7_PLUS_IDENTITY = "8205-E6D";
	private static final String PROC_TYPE_POWER8_ENT_CLASS = "8286-42A";
	private static final String PROC_TYPE_POWER8_BUSINESS_CLASS = "8284-22A";
	private static final String PROC_TYPE_POWER8_ALL_FLASH = "8408-E8E";

	//set the particular hardware resources attributes.
	public void setSpecialAttrs(Hashtable attributes)
	{
		// The LIC release is a fixed value, whatever the attribute table holds.
		licRelease="R7.4";

		setCommonAttrs(attributes);

		if(attributes.containsKey(NODE_ATTR_LIC_BUNDLE))
		{
			licBundle = getAttrVal(attributes, NODE_ATTR_LIC_BUNDLE);
		}
		if(attributes.containsKey(NODE_ATTR_MEMORY))
		{
			// Every "MB" is removed and the rest trimmed, so "512 MB" becomes "512" and then 512;
			// any other unit or text left over makes parseInt throw NumberFormatException.
			String size = getAttrVal(attributes, NODE_ATTR_MEMORY);
			size = size.replaceAll("MB", "");
			size = size.trim();
			memory = Integer.parseInt(size);
		}

		// The core count is reset before parsing, so a table without the processor key leaves it
		// at 0.
		procCoreCount=0;
		if(attributes.containsKey(NODE_ATTR_NUM_OF_PROC))
		{
			procCoreCount = Integer.parseInt(getAttrVal(attributes, NODE_ATTR_NUM_OF_PROC));
			// Only exact core counts map to a configuration code: 2→1, 4→2, 8→3, 16→4; any other
			// count, such as 6 or 12, gives 0.
			switch(procCoreCount){
			case 2:
				procNum = 1;
				break;
			case 4:
				procNum = 2;
				break;
			case 8:
				procNum = 3;
				break;
			case 16:
				procNum = 4;
				break;
			default:
				procNum = 0;
			}

		}

		if(attributes.containsKey(NODE_ATTR_NODE_NUM))
		{
			// A non-numeric node ID throws NumberFormatException from parseInt.
			nodeNum = Integer.parseInt(getAttrVal(attributes, NODE_ATTR_NODE_NUM));
		}
		//set the ProcessorType of the NINodeImpl from the machine type and model
		if(mtms != null){
			NIMtmsParser mtmsParser = new NIMtmsParser(mtms);
			// Type and model are joined with a dash, so type 8286 and model 42A give "8286-42A".
			// That string is compared case-insensitively with the constants above.
			String modelMachineValue = mtmsParser.getType()+"-"+mtmsParser.getModel();
			// The three PROC_TYPE_POWER8 constants all give code 4. An unmatched value, or a null
			// mtms, gives -1.
			if(PROC_TYPE_POWER7_IDENTITY.equalsIgnoreCase(modelMachineValue))
				procType = 1;
			else if(PROC_TYPE_POWER7_PLUS_IDENTITY.equalsIgnoreCase(modelMachineValue))
				procType = 0;
			else if(PROC_TYPE_POWER8_ENT_CLASS.equalsIgnoreCase(modelMachineValue) 
					|| PROC_TYPE_POWER8_BUSINESS_CLASS.equalsIgnoreCase(modelMachineValue)
					|| PROC_TYPE_POWER8_ALL_FLASH.equalsIgnoreCase(modelMachineValue))
				procType = 4;
			else
				procType = -1;
		}else{
			procType = -1;
		}
	}

	public NINodeImpl(NIStorageFacilityID sfID,	NIHardwareResource parent, boolean isLogical, String displayID,
			Hashtable attrs, String[] unitType, boolean isCombined) {
		super(sfID, parent, isLogical, displayID, attrs, unitType,
				isCombined);
	}

	public int getProcessorConfig()
	{
		return procNum;
	}

	public int getProcessorType()
	{
		return procType;
	}
	public String getLICBundle()
	{
		return licBundle;
	}
	public String getLICRelease()
	{
		return licRelease;
	}
	public int getTotalMemory()
	{
		return memory;
	}
	protected void buildID() {
		rsrcID = new NINodeID (sfID, displayID);
	}

	/**
	 * Returns the node number.
	 */
	public int getNodeNum()
	{
		return nodeNum;
	}
	/**
	 * Combines the state of this node with the state of its drives
	 * and marks the resource as combined.
	 * @return NIHardwareResource[] the resources whose states are collected
	 */

	public NIHardwareResource[] getCombinedHardwareResource()
	{
		/* Combined state formula includes the state of the node's drives. */
		String driveNameRegex = "^\\w+-CEC\\d+\\wHD\\d+$";
		// The node's own state is read before setState overwrites it, so this step must stay ahead
		// of the setState call below.
		int nodeStatus = getState();
		ArrayList driveList = new ArrayList();
		// Fills driveList with the children whose names match the regex, for example
		// "R1-CEC2AHD5": word characters, "-CEC", digits, one word character, "HD", then digits.
		NIHardwareStateCombineUtil.queryChildrenListByChildExp(driveList, driveNameRegex, this);
		int driveState = NIHardwareStateCombineUtil.combineNodeDriveState(driveList);
		// The combined value joins the node's prior state with the single state merged from all
		// matched drives.
		int combinedNodeState = NIHardwareStateCombineUtil.combineRelatedToNodeState(nodeStatus, driveState);
		this.setState(combinedNodeState);
		
		setCombined(true);
		NIHardwareResource[] hwResources = new NIHardwareResource[1];
		hwResources[0] = this;
		return hwResources;
	}

	/**
	 * Returns the raw core count as parsed, while getProcessorConfig returns its mapped code.
	 */
	public int getProcessorCoreCount() {
		return procCoreCount;
	}
}
