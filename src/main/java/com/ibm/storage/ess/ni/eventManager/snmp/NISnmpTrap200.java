/*
 * Formats trap 200 for one PPRC pair. The constructor formats the given state-change time at once
 * and parses each serial into an NIESSID, keeping the raw string for the model. toString, which
 * send reaches through toPDU, lays these out as a fixed table. The vendor abbreviation and the HMC
 * address in that table are looked up again on every call.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 200 for a PPRC pair whose partial suspension completed. It names the primary and secondary
 * units, both volumes and the suspend reason; the date is the pair's state change time.
 */
public class NISnmpTrap200 extends NISnmpTrap
{

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The "short code" of the SNMP trap.
	private static short CODE = 200;

	// A text description of the SNMP trap.
	private static final String DESCR = "PPRC Pair Partial Suspension Completed";

	// Short name of trap.
	private static String TRAP_NAME = "Trap200";

	// ESS related fields.
	private NIESSID primaryEssID;
	private NIESSID secondaryEssID;
	/**
	 * The same string that was parsed into the NIESSID; only the model is read from it, through
	 * extractModelNumber.
	 */
	private String primaryMtms;
	private String secondaryMtms;
	/**
	 * The LSS and volume numbers are printed as two-digit upper-case hex.
	 */
	private int primaryLss;
	private int primaryVol;
	private int secondaryLss;
	private int secondaryVol;
	private int suspendReason;

	// Date and format variables.
	private String formattedDate;

	/**
	 * Constructor
	 * 
	 * @param stateChange
	 * 		  - When the pair changed state.
	 * @param serialA
	 * 		  - The machine signature of the primary.
	 * @param serialB
	 * 		  - The machine signature of the secondary.
	 */
	public NISnmpTrap200( Date stateChange, String serialA, String serialB, int lssA, int volA, int lssB,
	                      int volB, int suspendReason )
	{
		// Formatted here in the JVM's zone, so the text shows the state-change time however late
		// the trap is sent.
		this.formattedDate  = formatDate( stateChange );
		this.primaryEssID   = new NIESSID( serialA );
		this.secondaryEssID = new NIESSID( serialB );
		this.primaryMtms    = serialA;
		this.secondaryMtms  = serialB;
		// Stored by position in the order lssA, volA, lssB, volB, which differs from trap 202's
		// constructor.
		this.primaryLss     = lssA;
		this.primaryVol     = volA;
		this.secondaryLss   = lssB;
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
		// %02X pads to two hex digits: LSS 16 and volume 5 give "10-05". Values above 255 print
		// three digits, and negatives print eight, so -1 prints as FFFFFFFF.
		msg += "PRI:  " + vendAbr + " " + this.primaryEssID.getType() + "-" + extractModelNumber(this.primaryMtms) + " "
		       + this.primaryEssID.getManufacturePlant() + "-" + this.primaryEssID.getSequence() + " "
		       + String.format("%02X-%02X", this.primaryLss, this.primaryVol) + "\n";
		msg += "SEC:  " + vendAbr + " " + this.secondaryEssID.getType() + "-" + extractModelNumber(this.secondaryMtms) + " "
		       + this.secondaryEssID.getManufacturePlant() + "-" + this.secondaryEssID.getSequence() + " "
		       + String.format("%02X-%02X", this.secondaryLss, this.secondaryVol) + "\n";
		// getHmcIP looks the address up again on each call.
		msg += "HMC IP: " + this.getHmcIP() + "\n";
		// Printed in decimal, unlike the LSS and volume numbers.
		msg += "Suspend Reason: " + this.suspendReason;

		// Return the composed string.
		return msg;
	}

}
