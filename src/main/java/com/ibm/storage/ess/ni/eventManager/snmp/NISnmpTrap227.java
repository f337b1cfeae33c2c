/*
 * Formats trap 227 for one extent pool. The constructor fixes only the date and the MTMS string.
 * The unit's type, plant and sequence, the pool number, threshold and status are all read from the
 * pool when toString runs, so the text shows the pool as it is when sent while the date stays the
 * creation time.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 227 for a change of an extent pool's space efficient capacity status. It keeps a reference
 * to the pool, whose threshold and status are read only in toString.
 */
public class NISnmpTrap227 extends NISnmpTrap
{

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The "short code" of the SNMP trap.
	private static short CODE = 227;

	// A text description of the SNMP trap.
	private static final String DESCR = "Extent Pool Space Efficient Capacity Status Changed";

	// Short name of trap.
	private static String TRAP_NAME = "Trap227";

	// Date and format variables.
	private String formattedDate;
	private NIExtentPool ep;
	/**
	 * Used only for the model; the rest of the unit identity comes from the pool's ID.
	 */
	private String mtms;

	/**
	 * Constructor
	 * 
	 * @param ep 
	 *      - The extent pool, read when the text is formatted.
	 * @param mtms
	 *        - The MTMS string.
	 */
	public NISnmpTrap227( NIExtentPool ep, String mtms )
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
		// Read on each call, so the pool must still be reachable whenever the text is built.
		NIExtentPoolID id = ep.getID();
		NIESSID essID = id.getESS();
		String vendAbr = NIVendorManager.getVendorMgr().getAbbreviation();

		// Craft up the unit's identifier string.
		unitStr  = "      " + vendAbr + " ";
		unitStr += essID.getType() + "-";
		unitStr += extractModelNumber(this.mtms) + " ";
		unitStr += essID.getManufacturePlant() + "-";
		unitStr += essID.getSequence() + "\n";

		msg  = this.formattedDate + "\n";
		msg += DESCR + "\n";
		msg += "UNIT: Mnf Type-Mod SerialNm\n";
		// unitStr starts with six spaces, so it lines up under the six-character "UNIT: " of the
		// header.
		msg += unitStr;
		msg += "HMC IP: " + this.getHmcIP() + "\n";
		// Pool number 3 prints as "P3".
		msg += "Extent Pool ID: P" + id.getExtentPoolNumber() + "\n";
		// The int cast truncates: a threshold of 0.755 prints as 75%, not 76%.
		msg += "Threshold: " + (int)(ep.getEseThreshold() * 100.0f) + "%\n";
		msg += "Status: " + ep.getEseStatus();

		// Return the composed string.
		return msg;
	}

}
