package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 217 for one unit and session. The unit and session are fixed when the object is built,
 * while the vendor abbreviation and HMC IP are fetched each time the text is formatted.
 */
public class NISnmpTrap217 extends NISnmpTrap
{

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The "short code" of the SNMP trap.
	private static short CODE = 217;

	// A text description of the SNMP trap.
	private static final String DESCR = "Global Mirror Paused";

	// Short name of trap.
	private static String TRAP_NAME = "Trap217";

	// ESS related fields.
	private NIESSID essID;
	private String mtms;
	private int    sessionNumber;
	
	// Date and format variables.
	private String formattedDate;

	/**
	 * Constructor
	 * 
	 * @param mtms 
	 * 		  - The machine signature.
	 * @param sessionNumber
	 * 		  - The session ID.
	 */
	public NISnmpTrap217( String mtms, int sessionNumber )
	{
		// Captured once here, so every later toString shows the creation time.
		this.formattedDate = formatDate( new Date() );
		this.essID         = new NIESSID( mtms );
		this.mtms          = mtms;
		this.sessionNumber = sessionNumber;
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
		String vendAbr = NIVendorManager.getVendorMgr().getAbbreviation();
		
		// Craft up the unit's identifier string.
		unitStr  = "      " + vendAbr + " ";
		unitStr += this.essID.getType()  	+ "-" ;
		// The model comes from the raw mtms string, not from essID.
		unitStr += extractModelNumber(this.mtms) + " ";
		unitStr += this.essID.getManufacturePlant() + "-";
		unitStr += this.essID.getSequence() + "\n";
		
		msg  = this.formattedDate  + "\n";
		msg += DESCR  + "\n";
		msg += "UNIT: Mnf Type-Mod SerialNm\n";
		msg += unitStr;
		msg += "HMC IP: " + this.getHmcIP() + "\n";
		// Session ID in uppercase hex: 26 prints "1A", and -1 prints "FFFFFFFF".
		msg += "Session ID: " + Integer.toHexString(this.sessionNumber).toUpperCase();

		// Return the composed string.
		return msg;
	}

}
