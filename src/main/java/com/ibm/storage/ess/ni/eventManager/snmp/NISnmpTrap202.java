/*
 * Formats trap 202 for one suspended PPRC pair, in the same table layout as trap 200. The
 * constructor parses both serials into NIESSIDs and keeps the numbers as given. toString, which
 * send reaches through toPDU, builds the text from them with the vendor abbreviation and HMC
 * address read at that moment. Unlike trap 200, the caller supplies no date.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 202 for a suspended PPRC pair. It names the primary and secondary units, both volumes and
 * the suspend reason; the date is when the trap was built.
 */
public class NISnmpTrap202 extends NISnmpTrap
{

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The "short code" of the SNMP trap.
	private static short CODE = 202;

	// A text description of the SNMP trap.
	private static final String DESCR = "PPRC Pair Suspended";

	// Short name of trap.
	private static String TRAP_NAME = "Trap202";

	// ESS related fields.
	private NIESSID primaryEssID;
	private NIESSID secondaryEssID;
	private String primaryMtms;
	private String secondaryMtms;
	/**
	 * The LSS and volume numbers are printed as two-digit upper-case hex.
	 */
	private int primaryLss;
	private int secondaryLss;
	private int primaryVol;
	private int secondaryVol;
	private int suspendReason;

	// Date and format variables.
	private String formattedDate;

	/**
	 * Constructor: both LSS numbers come before both volume numbers.
	 * 
	 * @param serialA
	 * 		  - The machine signature of the primary.
	 * @param serialB
	 * 		  - The machine signature of the secondary.
	 */
	public NISnmpTrap202( String serialA, String serialB, int lssA, int lssB, int volA, int volB, int suspendReason )
	{
		// Captured once here, so every later toString shows the creation time.
		this.formattedDate  = formatDate( new Date() );
		// Each serial is parsed into type, plant and sequence here, and the raw string is kept for
		// the model.
		this.primaryEssID   = new NIESSID( serialA );
		this.secondaryEssID = new NIESSID( serialB );
		this.primaryMtms    = serialA;
		this.secondaryMtms  = serialB;
		// Stored by position as lssA, lssB, volA, volB. A caller using trap 200's order would
		// print the primary volume as the secondary LSS.
		this.primaryLss     = lssA;
		this.secondaryLss   = lssB;
		this.primaryVol     = volA;
		this.secondaryVol   = volB;
		this.suspendReason  = suspendReason;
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
		String vendAbr = NIVendorManager.getVendorMgr().getAbbreviation();

		msg  = this.formattedDate + "\n";
		msg += DESCR + "\n";
		msg += "UNIT: Mnf Type-Mod SerialNm LSS-Vol\n";
		// Primary LSS 1 and volume 42 give "01-2A". Values above 255 print more than two digits.
		msg += "PRI:  " + vendAbr + " " + this.primaryEssID.getType() + "-" + extractModelNumber(this.primaryMtms) + " "
		       + this.primaryEssID.getManufacturePlant() + "-" + this.primaryEssID.getSequence() + " "
		       + String.format("%02X-%02X", this.primaryLss, this.primaryVol) + "\n";
		msg += "SEC:  " + vendAbr + " " + this.secondaryEssID.getType() + "-" + extractModelNumber(this.secondaryMtms) + " "
		       + this.secondaryEssID.getManufacturePlant() + "-" + this.secondaryEssID.getSequence() + " "
		       + String.format("%02X-%02X", this.secondaryLss, this.secondaryVol) + "\n";
		// getHmcIP looks the address up again on each call.
		msg += "HMC IP: " + this.getHmcIP() + "\n";
		// Printed in decimal.
		msg += "Suspend Reason: " + this.suspendReason;

		// Return the composed string.
		return msg;
	}

}
