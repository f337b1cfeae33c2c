package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 215 names two units: the master parsed from mtms and the subordinate from subMtms. Both
 * identifiers are parsed once, in the constructor.
 */
public class NISnmpTrap215 extends NISnmpTrap
{

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The "short code" of the SNMP trap.
	private static short CODE = 215;

	// A text description of the SNMP trap.
	private static final String DESCR = "Global Mirror FlashCopy at Remote Site Unsuccessful";

	// Short name of trap.
	private static String TRAP_NAME = "Trap215";

	// ESS related fields.
	private NIESSID essID;
	private NIESSID subordinateEssID;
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
	 * @param subMtms
	 * 		  - The machine signature of the subordinate ESS.
	 */
	public NISnmpTrap215( String mtms, int sessionNumber, String subMtms )
	{
		// Captured once here, so every later toString shows the creation time.
		this.formattedDate = formatDate( new Date() );
		this.essID         = new NIESSID( mtms );
		this.mtms          = mtms;
		this.sessionNumber = sessionNumber;
		this.subordinateEssID = new NIESSID( subMtms );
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
		String masterUnit;
		String subordinateUnit;
		String vendAbr = NIVendorManager.getVendorMgr().getAbbreviation();
		
		// Craft up the master unit's identifier string.
		masterUnit  = "Master: " + vendAbr + " ";
		masterUnit += this.essID.getType()  	+ "-" ;
		// The master model comes from the raw mtms string, not from essID.
		masterUnit += extractModelNumber(this.mtms) + " ";
		masterUnit += this.essID.getManufacturePlant() + "-";
		masterUnit += this.essID.getSequence() + "\n";
		
		// Craft up the subordinate unit's identifier string.
		subordinateUnit  = "Subordinate: " + vendAbr + " ";
		subordinateUnit += this.subordinateEssID.getType()  	+ "-" ;
		// The subordinate model comes from its parsed identifier instead. A null model prints as
		// "XXX" so the Type-Mod column is never empty.
		subordinateUnit += ((this.subordinateEssID.getModel()==null)?"XXX":this.subordinateEssID.getModel())
		                   + " ";
		subordinateUnit += this.subordinateEssID.getManufacturePlant() + "-";
		subordinateUnit += this.subordinateEssID.getSequence() + "\n";
		
		msg  = this.formattedDate  + "\n";
		msg += DESCR  + "\n";
		msg += "UNIT: Mnf Type-Mod SerialNm\n";
		msg += masterUnit;
		msg += subordinateUnit;
		msg += "HMC IP: " + this.getHmcIP() + "\n";
		// Session ID in uppercase hex: 26 prints "1A", and -1 prints "FFFFFFFF".
		msg += "Session ID: " + Integer.toHexString(this.sessionNumber).toUpperCase();

		// Return the composed string.
		return msg;
	}

}
