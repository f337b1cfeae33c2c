package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 224 keeps a reference to the rank and reads its saturation only in toString. The message
 * therefore reflects the rank at formatting time, not at construction.
 */
public class NISnmpTrap224 extends NISnmpTrap
{

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The "short code" of the SNMP trap.
	private static short CODE = 224;

	// A text description of the SNMP trap.
	private static final String DESCR = "Rank Saturated";

	// Short name of trap.
	private static String TRAP_NAME = "Trap224";

	// Date and format variables.
	private String formattedDate;
	private NIRank rank;
	private String mtms;

	/**
	 * Constructor
	 * 
	 * @param rank 
	 *      - The rank object is passed to the constructor
	 *        so that it can fetch needed information as needed.
	 * @param mtms
	 *        - The MTMS string.
	 */
	public NISnmpTrap224( NIRank rank, String mtms )
	{
		this.formattedDate = formatDate( new Date() );
		this.rank = rank;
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
		// rank.getID() must be an NIRankID, or this cast throws ClassCastException. Type, plant
		// and sequence come from the rank's ESS, and the model from mtms.
		NIRankID id = ( NIRankID ) rank.getID();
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
		// The rank number is prefixed with "R": 5 prints "R5".
		msg += "Rank ID: R" + id.getRankNumber() + "\n";
		msg += "Saturation Status: " + this.rank.getRankSaturation() + "\n";

		// Return the composed string.
		return msg;
	}

}
