package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 223 keeps a reference to the extent pool. Its limit, threshold and status are read only in
 * toString, so they reflect the pool at formatting time, not at construction.
 */
public class NISnmpTrap223 extends NISnmpTrap
{

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The "short code" of the SNMP trap.
	private static short CODE = 223;

	// A text description of the SNMP trap.
	private static final String DESCR = "Extent Pool Capacity Threshold Reached";

	// Short name of trap.
	private static String TRAP_NAME = "Trap223";

	// Date and format variables.
	private String formattedDate;
	private NIExtentPool ep;
	private String mtms;

	/**
	 * Constructor
	 * 
	 * @param ep 
	 *      - The extent pool object is passed to the constructor
	 *        so that it can fetch needed information as needed.
	 */
	public NISnmpTrap223( NIExtentPool ep, String mtms )
	{
		this.formattedDate = formatDate( new Date() );
		this.ep = ep;
		this.mtms = mtms;
	}

	@Override
	public String getTrapName()
	{
		return TRAP_NAME;
	}

	@Override
	public short getTrapCode()
	{
		return CODE;
	}

	@Override
	public String toString()
	{
		String msg;
		String unitStr;
		// ep.getID() must be an NIExtentPoolID, or this cast throws ClassCastException. Type,
		// plant and sequence come from this ID's ESS, and the model from mtms.
		NIExtentPoolID id = ep.getID();
	    NIESSID essID = id.getESS();
		String vendAbr = NIVendorManager.getVendorMgr().getAbbreviation();
		
		// Craft up the unit's identifier string.
		unitStr  = "      " + vendAbr + " ";
		unitStr += essID.getType()  	+ "-" ;
		unitStr += extractModelNumber(this.mtms)+ " ";
		unitStr += essID.getManufacturePlant() + "-";
		unitStr += essID.getSequence() + "\n";

		msg  = this.formattedDate + "\n";
		msg += DESCR + "\n";
		msg += "UNIT: Mnf Type-Mod SerialNm\n";
		msg += unitStr;
		msg += "HMC IP:" + this.getHmcIP() + "\n";
		msg += "Extent Pool ID: P" + id.getExtentPoolNumber() + "\n";
	    // The value is multiplied by 100 and truncated by the int cast: 0.855 prints "85%".
	    msg += "Limit: " + (int)(ep.getExtentLimit() * 100.0f) + "%\n";
	    msg += "Threshold:  " + (int)(ep.getExtentThreshold() * 100.0f) + "%\n";
		msg += "Status: " + ep.getExtentStatus();

		// Return the composed string.
		return msg;
	}

}
