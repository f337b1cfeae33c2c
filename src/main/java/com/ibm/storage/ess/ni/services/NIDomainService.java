/*
 * Declares the domain-level management contract for a storage plex. It covers reading and changing
 * the plex, its storage facilities and ESS units, along with power and Energy Star settings,
 * calendars, remote-support VPN and IPSec on the HMCs, EKM key servers, login messages, software
 * PIDs and CSM licensing. Most methods return a result object and declare four checked exceptions,
 * one each for an unavailable, failing, unsupported or unauthorized server. The HMC access, IPSec,
 * port, security-mode and agent-status methods declare only NIServerException, and the two
 * handlePeerHMCRequest overloads declare none. The int constants at the top give HMC, component
 * and security-mode identifiers, each group with MIN and MAX bounds.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertificate;
import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.resource.NILoginPreference;
import com.ibm.storage.ess.ni.application.resource.NISoftware;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.resource.NIVendor;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NICalendarResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessQueryResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;
import com.ibm.storage.ess.ni.application.results.NIHarvestProgressResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecCertQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecConnQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEssAgentStatusResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySecurityModeResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISoftwareInstallResult;
import com.ibm.storage.ess.ni.application.results.NIStoragePlexUserNameResult;
import com.ibm.storage.ess.ni.application.results.NIVPNQueryResult;
import com.ibm.storage.ess.ni.application.results.NIVPNResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.NIEKMOption;
import com.ibm.storage.ess.ni.option.NIIPSecCreate;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.results.NIHMCDomainResult;
import com.ibm.storage.ess.ni.results.NIResultImpl;

import java.net.InetAddress;
import java.util.Calendar;

/**
 * HMC, component and security selectors are plain ints rather than enums, so any int compiles as
 * an argument; the MIN and MAX constants below are the only declared bounds.
 */
public interface NIDomainService {
  
  /**
   * INVALID_HMC is -1, which lies below MIN_VALID_HMC_ID (0), so a bounds check against MIN and
   * MAX rejects it.
   */
  static final int INVALID_HMC = -1;
  static final int HMC1 = 1;
  static final int HMC2 = 2;
  // this is a special id defined to represent All HMCs
  static final int HMC_ALL = 0;
  /**
   * MIN_VALID_HMC_ID is HMC_ALL, not HMC1, so the valid range is 0 to 2 inclusive. It covers all
   * HMCs, HMC1 and HMC2. For example, 3 fails the upper bound and -1 fails the lower one.
   */
  static final int MIN_VALID_HMC_ID = HMC_ALL;
  static final int MAX_VALID_HMC_ID = HMC2;
  
  /**
   * Component identifiers run contiguously from 1 to 4, so the MIN and MAX pair below covers each
   * of them with no gaps.
   */
  static final int COMPONENT_DSGUI = 1;
  static final int COMPONENT_DSCIM = 2;
  static final int COMPONENT_ESSNI = 3;
  static final int COMPONENT_DSWUI = 4;
  static final int MIN_VALID_COMPONENT_ID = COMPONENT_DSGUI;
  static final int MAX_VALID_COMPONENT_ID = COMPONENT_DSWUI;

  /**
   * The security mode values are bit-like (0x01, 0x02), but only 1 and 2 are in the declared valid
   * range. UNKNOWN (0) sits below MIN_VALID_SECURITY_ID, so a range check treats it as invalid.
   */
  static final int SECURITY_MODE_COMPLIANCE = 0x02;
  static final int SECURITY_MODE_LEGACY = 0x01;
  static final int SECURITY_MODE_UNKNOWN = 0x00;
  static final int MIN_VALID_SECURITY_ID = SECURITY_MODE_LEGACY;
  static final int MAX_VALID_SECURITY_ID = SECURITY_MODE_COMPLIANCE;
  /**
   * The two license-key state strings differ only in their prefix, so comparisons must use the
   * exact text, including case.
   */
  static final String CSM_LIC_KEY_ACTIVE = "active" ;
  static final String CSM_LIC_KEY_DEACTIVE = "deactive" ;
  /**
   * The text of this constant equals the name of the modifyCSMLICKey method declared further down.
   */
  static final String MODIFY_CSM_LIC_KEY = "modifyCSMLICKey";

  /**
   * The no-argument form returns a query result without naming an ESS, while the overload below
   * narrows the query to one ESS id.
   */
  NIConfigQueryResult getStoragePlex() 
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;

  NIConfigQueryResult getStoragePlex(NIESSID essID) 
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;
  
  /**
   * Change operations in this interface return NIConfigResult, while most plain queries return
   * NIConfigQueryResult.
   */
  NIConfigResult modifyStoragePlex(NIStoragePlex plex) 
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;
  

  /**
   * The facility query comes in three forms: this one takes no filter, the next takes an array of
   * ids, and the one after takes a single id. All three return the same query result type.
   */
  NIConfigQueryResult getStorageFacilities()
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;
  

  /**
   * Takes several facility ids at once; the single-id form below returns the same
   * NIConfigQueryResult type.
   */
  NIConfigQueryResult getStorageFacilities(
      NIStorageFacilityID[] facilityIDs) 
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;
  
  NIConfigQueryResult getStorageFacility(
      NIStorageFacilityID facilityID)
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;
  
  /**
   * Takes the whole facility resource rather than an id, unlike the Energy Star and power-mode
   * calls, which take only NIStorageFacilityID.
   */
  NIConfigResult modifyStorageFacility(NIStorageFacility facility)
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;


        /**
         * To manually power on the specified storage facility.
         * 
         * @param facility - the storagefacility
         * @return NIConfigResult - the result of the request
         */
  
  NIConfigResult manualPowerOn(NIStorageFacility facility)
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;


    /**
     * To manually power off the specified storage facility.
     * 
     * 
     * @param facility - the storagefacility
     * @return NIConfigResult - the result of the request
     */
   
   	NIConfigResult manualPowerOff(NIStorageFacility facility)
        throws NIUnavailableServerException, NIServerException, 
        NIUnsupportedException, NIUnauthorizedServerException;


    /**
     * To enable Energy Star Power Saving for the specified storage facility. 
     * 
     * 
     * @param storageFacilityID - id for the storagefacility
     * @return NIConfigResult - the result of the request
     */
    NIConfigResult enableEnergyStar(
    	NIStorageFacilityID storageFacilityID)
        throws NIUnavailableServerException, NIServerException, 
        NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * To disable Energy Star Power Saving for the specified storage facility. 
     * 
     * 
     * @param storageFacilityID - id for the storagefacility
     * @return NIConfigResult - the result of the request
     */
    NIConfigResult disableEnergyStar(
        NIStorageFacilityID storageFacilityID)
        throws NIUnavailableServerException, NIServerException, 
        NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * To set the power control mode for the specified storage facility.
     * 
     * 
     * 
     * @param storageFacilityID
     *            -id for the specified storage facility
     * @param powerControlMode
     *            -NISFPowerControlMode, the power mode to be set
     * @return NIConfigResult - the result of the request
     */
    NIConfigResult requestPowerControlMode(
        NIStorageFacilityID storageFacilityID,
        NISFPowerControlMode powerControlMode)
        throws NIUnavailableServerException, NIServerException, 
        NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * forceOffline is overloaded: this form takes a facility resource and the later form takes an
     * ESS id. Java picks between them by the static type of the argument.
     */
    NIConfigResult forceOffline(NIStorageFacility facility)
  	throws NIUnavailableServerException, NIServerException, 
  	NIUnsupportedException, NIUnauthorizedServerException;

	
        /**
         * getESSs has three overloads: no filter, an ESS id array, and one facility id. A bare
         * null argument matches both the array and the facility-id forms, so it needs a cast to
         * compile.
         */
        NIConfigQueryResult getESSs()
    throws NIUnavailableServerException, NIServerException,  
    NIUnsupportedException, NIUnauthorizedServerException;
  

  NIConfigQueryResult getESSs(NIESSID[] essids)
    throws NIUnavailableServerException, NIServerException,  
    NIUnsupportedException, NIUnauthorizedServerException;
  
  NIConfigQueryResult getESSs(NIStorageFacilityID facilityID)
    throws NIUnavailableServerException, NIServerException,  
    NIUnsupportedException, NIUnauthorizedServerException;
  
  /**
   * Like modifyStorageFacility, this takes the full resource object and reports through
   * NIConfigResult.
   */
  NIConfigResult modifyESS(NIESS ess)
    throws NIUnavailableServerException, NIServerException,  
    NIUnsupportedException, NIUnauthorizedServerException;
  
  
  
  /********************************************************************************
  * To get all ESS objects.<BR>
  *
  *
  *
  * @return NIConfigQueryResult - the ESS objects.
  ********************************************************************************/
  NIConfigQueryResult getAllESS()
    throws NIUnavailableServerException, NIServerException, 
    NIUnsupportedException, NIUnauthorizedServerException;

  
  
      
    /**
    	 * Forces an ESS offline.
     */
	NIConfigResult forceOffline(NIESSID essID)
	throws NIUnavailableServerException, NIServerException, 
	NIUnsupportedException, NIUnauthorizedServerException;
  
	 /**
	  * Reading and writing the calendar both return NICalendarResult keyed by an ESS id, so a set
	  * can be checked with a following get on the same id.
	  */
	 NICalendarResult getCalendar(NIESSID essId) 
	 	throws NIUnavailableServerException, NIServerException, 
		NIUnsupportedException, NIUnauthorizedServerException;

  	/**
  	 * Takes a java.util.Calendar, which carries its own time zone along with the date and time.
  	 */
  	NICalendarResult setCalendar(NIESSID essID,Calendar cal) 
  		throws NIUnavailableServerException, NIServerException, 
  		NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * To query the current management software level.
     * 
     * @return {@link com.ibm.storage.ess.ni.application.resource.NIVersion NIVersion} the 
     * current management software level  
     * 
     */
    NIVersion getManagementLevel() 
      throws NIUnavailableServerException, NIServerException, 
      NIUnsupportedException, NIUnauthorizedServerException; 

    /**
     * Progress is reported per ESS id through its own result type, not through
     * NIConfigQueryResult.
     */
    NIHarvestProgressResult getHarvestProgress(NIESSID esSID) throws 
      NIUnavailableServerException, NIServerException, 
      NIUnsupportedException, NIUnauthorizedServerException;

	/** 
     * To start RemoteSupport VPN ( IPSec ) on HMC1 and HMC2,or a 
     * specific HMC
     * 
     * @param hmcID int constant 
     * 
     * @return NIVPNResult contains the VPN starting status
     */
    NIVPNResult initiateRemoteSupportVPN(int hmcID)
    	throws NIUnavailableServerException, NIServerException, 
    	NIUnsupportedException, NIUnauthorizedServerException;

	
    /**
	 * To query IPSec status.
	 * 
	 * @param hmcID -
	 *        int constants defined in 
     * {@link com.ibm.storage.ess.ni.services.NIDomainService }
     * (shall be HMC_ALL/HMC1/HMC2)
	 * @return NIVPNQueryResult - contains the VPN status
	 */
	NIVPNQueryResult queryRemoteSupportVPN(int hmcID)
		throws NIUnavailableServerException, NIServerException, 
		NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * To stop Remote Support VPN ( IPSec ) on HMC1 and HMC2,or a specific 
     * HMC
     * 
     * @param hmcID int constant 
     * 
     * @return NIVPNResult contains the VPN stopping status
	*/
    NIVPNResult terminateRemoteSupportVPN(int hmcID)
    	throws NIUnavailableServerException, NIServerException, 
    	NIUnsupportedException, NIUnauthorizedServerException;	
    
    
    /**
     * Get the addresses used to communicate with the HMCs.
     * 
     * @return InetAddress[] the HMC addresses 
     */
    InetAddress[] getHMCsAddress() throws NIUnsupportedException;
    

    /**
     * The one-argument form creates an EKM server with no extra options; the overload below adds
     * an NIEKMOption array.
     */
    NIConfigResult createEkmServer(NIEKMServer server)
      throws NIUnavailableServerException, NIServerException, 
      NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * Options travel as an array alongside the server resource, so the server object itself does
     * not hold them.
     */
    NIConfigResult createEkmServer(NIEKMServer server, NIEKMOption[] options)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Modify takes the full server resource, while delete below takes only its NIEKMServerID.
     */
    NIConfigResult modifyEkmServer(NIEKMServer server)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    NIConfigResult deleteEkmServer(NIEKMServerID serverID)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * The no-argument form lists every EKM server, and the overload below narrows the list to the
     * given ids.
     */
    NIConfigQueryResult getEkmServers()
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    NIConfigQueryResult getEkmServers(NIEKMServerID[] ids)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;    

    /**
     * Returns a dedicated user-name result rather than the generic query result used by
     * getStoragePlex.
     */
    NIStoragePlexUserNameResult getStoragePlexName()
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * Modify the access data of the given HMC.
     * 
     * @param hmcID  int the hmc ID
     * @param hmc NIHMCAccess the hmc access object
     * @return NIHMCAccessResult the result of the request
     * 
     */
    public NIHMCAccessResult modifyHMCAccess(
        int hmcID, 
        NIHMCAccess hmc) throws NIServerException;

    /**
     * Returns an array of access results for the given HMC id, unlike modifyHMCAccess, which
     * returns a single result.
     */
    NIHMCAccessQueryResult[] getHMCAccesses(int hmcID) 
    throws NIServerException;
    
    
    /* IPSec related*/
    NIIPSecResult[] addIPSecCertificate(
         final int hmcID, final String cerName, final String path,
         final String pme, final NIIPSecCreate[] opts) throws NIServerException;

	/**
	 * Certificates are removed by name only, so the names must match those used when they were
	 * added.
	 */
	NIIPSecResult[] removeIPSecCertificates(
	         int hmcID, final String[] cerNames) throws NIServerException;
	
	/**
	 * Like the other IPSec calls, this is keyed by an int HMC id and returns an array of results.
	 */
	NIIPSecCertQueryResult[] getIPSecCertificates(int hmcID)
	         throws NIServerException;
	
	/**
	 * Creates connections from a certificate name and a file path, with the same NIIPSecCreate
	 * option type that addIPSecCertificate takes.
	 */
	NIIPSecResult[] createIPSecConnections(
             int hmcID, final String cerName, final String filePath,
             final NIIPSecCreate[] opts) throws NIServerException;
    
	/**
	 * Connections are deleted by name, while activation and deactivation below take
	 * NIIPSecConnection objects.
	 */
	NIIPSecResult[] deleteIPSecConnections(int hmcID, final String[] csnNames)
	         throws NIServerException;
	
	/**
	 * Starting and stopping the IPSec daemon are a pair, each taking only an HMC id.
	 */
	NIIPSecResult[] startIPSecDaemon(int hmcID) throws NIServerException;
    
	NIIPSecResult[] stopIPSecDaemon(int hmcID) throws NIServerException;

	/**
	 * Activation and deactivation take the same connection array type, so a list read through
	 * getIPSecConnections results can be passed to either.
	 */
	NIIPSecResult[] activateIPSecConnections(
             int hmcID, NIIPSecConnection[] csns) throws NIServerException;

	NIIPSecResult[] deactivateIPSecConnections(
             int hmcID, NIIPSecConnection[] csns) throws NIServerException;

	NIIPSecConnQueryResult[] getIPSecConnections(int hmcID)
             throws NIServerException;

	/**
	 * The mode is an untyped int. The SECURITY_MODE constants above run from 0 to 2, and only 1
	 * and 2 fall in the declared valid range.
	 */
	NIConfigResult modifySecurityMode(int hmcID, int mode)
             throws NIServerException;
	
	/**
	 * Neither handlePeerHMCRequest overload declares a checked exception, so any failure must come
	 * back inside the result or as an unchecked exception.
	 */
	NIConfigResult handlePeerHMCRequest(
        String command,
        int[] currentStatus);

    /**
     * The generic overload returns the base NIResult and takes untyped Object parameters, so
     * callers and implementers must agree on each command's argument layout.
     */
    NIResult handlePeerHMCRequest(String command, Object[] params);
	
	/**
	 * Enabling and disabling the port are a symmetric pair: each takes an HMC id and returns an
	 * array of domain results.
	 */
	public NIHMCDomainResult[] enablePort1750(int hmcID)
			throws NIServerException;

	public NIHMCDomainResult[] disablePort1750(int hmcID)
			throws NIServerException;	
	
	/**
	 * Returns an array of security-mode results for the given HMC id; its int values can be
	 * compared with the SECURITY_MODE constants above.
	 */
	public NIQuerySecurityModeResult[] querySecurityMode(int hmcID)
			throws NIServerException;  
	
	/**
	 * Returns the NIVersion directly, as getManagementLevel does, instead of wrapping it in a
	 * result object.
	 */
	public NIVersion getDSCLILevel() 
		throws NIUnavailableServerException, NIServerException, 
		NIUnsupportedException, NIUnauthorizedServerException;
	
    /**
     * Takes no ESS or HMC id and returns an array of agent-status results.
     */
    public NIQueryEssAgentStatusResult[] queryEssAgentStatus()
		throws NIServerException;
    
    /**
     * Tests a single server id but returns an array of config results.
     */
    NIConfigResult[] testEkmAccessable(NIEKMServerID id)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * The login message is read as a query result and written from an NILoginPreference.
     */
    NIConfigQueryResult getLoginMessage()
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    NIConfigResult setLoginMessage(NILoginPreference preference)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;

    /**
     * Returns the concrete NIResultImpl class rather than the NIResult interface. The timeout is a
     * bare int whose unit is not stated here.
     */
    NIResultImpl isServerAvailable(String hostname, final int timeout)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
   
    /**
     * Queries product-switch status for one ESS id.
     */
    NIConfigQueryResult getProductSwitchStatus(NIESSID essId)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * Install and uninstall take their PIDs as a single String, not an array, so the caller must
     * follow whatever format the implementation expects.
     */
    NIConfigResult installSoftwarePID(NIESSID essId, String PIDs)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    NIConfigResult uninstallSoftwarePID(NIESSID essId, String PIDs)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;

    NIConfigQueryResult getSoftwarePIDs(NIESSID essId)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * activate is a boxed Boolean, so callers can pass null as well as true or false.
     */
    NISoftwareInstallResult[] modifyCSMLICKey(NIESSID essId, String key, Boolean activate)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    NISoftwareInstallResult[] installCSM(NISoftware software) 
      throws NIUnavailableServerException, NIServerException, 
      NIUnsupportedException, NIUnauthorizedServerException;	
    
    /**
     * infoType is a bare int, and this interface declares no constants for its values.
     */
    NIConfigQueryResult getCSMInfo(NIESSID essId, int infoType)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * Returns NIImportFileResult, the same type that the file-management import methods return.
     */
    NIImportFileResult deliveryFileToPeerHMC(NIESSID essId, String filename)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * Returns a primitive boolean, so failures can surface only as the declared exceptions.
     */
    boolean isPIDFunctionSupportedOnMachine(NIESSID essId)
	  throws NIUnavailableServerException, NIServerException, 
	  NIUnsupportedException, NIUnauthorizedServerException;

    NIConfigResult importEncyptionCertificate(
		NIEncryptionGroupID groupId, NIEncyptionGroupCertificate cert) 
      throws NIUnavailableServerException, NIServerException, 
      NIUnsupportedException, NIUnauthorizedServerException;
    
    /**
     * Returns an NIVendor resource directly rather than a result wrapper.
     */
    NIVendor getVendorInfo() 
      throws NIUnavailableServerException, NIServerException, 
      NIUnsupportedException, NIUnauthorizedServerException;
    
}
