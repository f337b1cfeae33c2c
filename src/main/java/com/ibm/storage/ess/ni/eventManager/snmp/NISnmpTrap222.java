package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.util.Date;

/**
 * Trap 222 identifies the unit from the storage facility rather than from an MTMS string. It adds
 * the key server's ID, address and connection state.
 */
public class NISnmpTrap222 extends NISnmpTrap
{

  // Serialization version.
  private static final long serialVersionUID = 1L;

  // The "short code" of the SNMP trap.
  private static short     CODE             = 222;

  // A text description of the SNMP trap.
  private static final String DESCR           = "External Key Server Connectivity Changed";

  // Short name of trap.
  private static String     TRAP_NAME        = "Trap222";

  // Date and format variables.
  private String           formattedDate;
  private String           hmcID;
  private String           ekmServerIP;
  private int             ekmID;
  private boolean         connected;
  private NIStorageFacility facility;

  /**
   * Constructor
   * 
   * @param hmcID
   *            - hmc id
   * 
   * @param ekmServerIP
   *            - external key server IP address
   */
  public NISnmpTrap222( NIStorageFacility facility, String hmcID, String ekmServerIP, boolean connected, int ekmID )
  {
    // Captured once here, so every later toString shows the creation time.
    formattedDate = formatDate( new Date() );
    this.hmcID = hmcID;
    this.ekmServerIP = ekmServerIP;
    this.connected = connected;
    this.ekmID = ekmID;
    this.facility = facility;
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
    // facility.getID() must be an NIStorageFacilityID, or this cast throws ClassCastException. The
    // facility is only read here, at format time.
    NIStorageFacilityID id = ( NIStorageFacilityID )facility.getID();
    String vendAbr = NIVendorManager.getVendorMgr().getAbbreviation();

    // Craft up the unit's identifier string.
    unitStr = "      " + vendAbr + " ";
    unitStr += id.getType() + "-";
    // The model comes from the facility, not from extractModelNumber.
    unitStr += facility.getModel() + " ";
    unitStr += id.getManufacturePlant() + "-";
    unitStr += id.getSequence() + "\n";

    msg = formattedDate + "\n";
    msg += DESCR + "\n";
    msg += "UNIT: Mnf Type-Mod SerialNm\n";
    msg += unitStr;
    msg += "HMC IP:" + getHmcIP() + "\n";
    msg += "HMC ID: " + hmcID + "\n";
    // ekmID is printed in decimal, while other traps show their IDs in hex.
    msg += "External Key Server ID: " + this.ekmID + "\n";
    msg += "External Key Server IP: " + ekmServerIP + "\n";
    msg += "Status: " + ( connected ? "Connected" : "Disconnected" )  + "%";
    // Return the composed string.
    return msg;
  }

}
