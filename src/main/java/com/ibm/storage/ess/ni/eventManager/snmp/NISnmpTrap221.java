package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 221 reports a watermark on one extent pool. The four numbers are stored as given and
 * printed in decimal, except the pool ID.
 */
public class NISnmpTrap221 extends NISnmpTrap
{

	// Serialization version.
	private static final long serialVersionUID = 1L;

	// The "short code" of the SNMP trap.
	private static short CODE = 221;

	// A text description of the SNMP trap.
	private static final String DESCR = "Space Efficient Repository or Over-provisioned Volume has reached a warning watermark";

	// Short name of trap.
	private static String TRAP_NAME = "Trap221";

	// ESS related fields.
	private NIESSID essID;
	private String mtms;
	
	// Watermark information.
	private int volumeType;
	private int extPoolID;
	private int watermark;
	private int exhausted;
	
	// Date and format variables.
	private String formattedDate;

	/**
	 * Constructor
	 * 
	 * @param mtms 
	 * 		  - The machine signature.
	 * @param volumeType
	 * 		  - The volume type.
	 * @param extPoolID
	 * 		  - The extent pool's ID.
	 * @param watermark
	 * 		  - The actual watermark.
	 * @param exhausted
	 * 		  - The exhausted value.
	 */
	public NISnmpTrap221( String mtms, int volumeType, int extPoolID, int watermark, int exhausted )
	{
		// Captured once here, so every later toString shows the creation time.
		this.formattedDate = formatDate( new Date() );
		this.essID         = new NIESSID( mtms );
		this.mtms          = mtms;
		this.volumeType    = volumeType;
		this.extPoolID     = extPoolID;
		this.watermark     = watermark;
		this.exhausted     = exhausted;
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
		unitStr += extractModelNumber(this.mtms) + " ";
		unitStr += this.essID.getManufacturePlant() + "-";
		unitStr += this.essID.getSequence() + "\n";
		
		msg  = this.formattedDate  + "\n";
		msg += DESCR  + "\n";
		msg += "UNIT: Mnf Type-Mod SerialNm\n";
		msg += unitStr;
		msg += "HMC IP: " + this.getHmcIP() + "\n";
		msg += "Volume Type: " + this.volumeType + "\n";
		// The exhausted argument is what appears under the "Reason code" label.
		msg += "Reason code: " + this.exhausted + "\n";
		// The pool ID is printed in lowercase hex after "0x": 18 prints "0x12".
		msg += "Extent Pool ID: 0x" + Integer.toHexString(this.extPoolID) + "\n";
		// The watermark is printed as a plain integer followed by "%": 80 prints "Percentage Full:
		// 80%".
		msg += "Percentage Full: " + this.watermark + "%";

		// Return the composed string.
		return msg;
	}

}
