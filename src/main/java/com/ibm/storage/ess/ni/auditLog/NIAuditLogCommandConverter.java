package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NICertificatePackage;
import com.ibm.storage.ess.ni.application.resource.NICloudServiceProvider;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIHMCFirewallIPRestriction;
import com.ibm.storage.ess.ni.application.resource.NIHostVolumeMap;
import com.ibm.storage.ess.ni.application.resource.NIIPRestrictionSuspend;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.resource.NIPeerConfigurationElement;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NISyslogServer;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIIPSecResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.server.NIClientConnection;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NISyslogServerID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconOption;
import com.ibm.storage.ess.ni.resource.NIHMCFirewallIPRestrictionImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.security.common.NIUserSecurityAction;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class convert an NICommand into a Vector of NIAuditLogCommandInfo
 * objects. Each command may include one or more parameters those parameters
 * may contain different info.
 */
public class NIAuditLogCommandConverter {

	// Constants
	
	private static final Logger	logger				= NILoggerFactory.getLogger(NIAuditLogCommandConverter.class);
	
	/**
	 * Resource ID strings are cut after the first occurrence of this separator to form the short
	 * object ID.
	 */
	private static final String	SEPARATOR			= "/";
	
	/**
	 * Every conversion that goes through convertCommand, the config helpers or the IPSec helpers
	 * clears this one Vector, refills it and returns it. A returned result therefore stays valid
	 * only until the next conversion on the same converter, so copy it if it must outlive that
	 * call. convertSecurityAction is the only path that returns a fresh Vector.
	 */
	private Vector				logInfoList			= new Vector(0);
	
	/**
	 * Selectors passed to convertPeerCommand, with no other use.
	 */
	public static final int 	SET_PEER			= 0;
	public static final int 	REMOVE_PEER			= 1;
	

	public Vector convertMergeExtentPool(NICommand command) {
		
		Object[] params = command.getParameters();
		
		StringBuffer temp = new StringBuffer("");
		temp.append("sourcePool=P" + ((NIExtentPoolID)params[0]).getExtentPoolNumber() + ", ");
		temp.append("targetPool=P" + ((NIExtentPoolID)params[1]).getExtentPoolNumber());
		
		// The ess comes from the source pool only. Both pool numbers get a "P" prefix, giving for
		// example "sourcePool=P1, targetPool=P2".
		return convertCommand(command, ((NIExtentPoolID) params[0]).getESS().toString(), "", temp.toString());
	
	}
	
	public Vector convertSetUserAccountList(NIUserSecurityAction action) {
		
		Object[] params = action.getParameters();
		
		StringBuffer temp = new StringBuffer("");
		NIUserAccount[] userAccounts = (NIUserAccount[])params[0];
		
		temp.append("users = [");
		// Names are joined with "," and no spaces, so users a and b give "users = [a,b]". An empty
		// array gives "users = []".
		for (int i = 0; i < userAccounts.length; i++) {
			temp.append(userAccounts[i].getName());
			if (i < userAccounts.length - 1) {
				temp.append(",");
			}
		}
		temp.append("]");
		
		return convertSecurityAction(action, temp.toString());
	
	}
	
	private Vector convertUserMappingAction(NIUserSecurityAction action) {
		Object[] params = action.getParameters();
		
		StringBuffer temp = new StringBuffer("");
		temp.append("dsUserGroup = " + (String)params[0] + ", ");
		temp.append("userGroupInRepository = " + (String)params[1]);
		
		return convertSecurityAction(action, temp.toString());
	
	}
	
	public Vector convertAddUserNameMapping(NIUserSecurityAction action) {
		return convertUserMappingAction(action);
	}
	
	public Vector convertRemoveUserNameMapping(NIUserSecurityAction action) {
		return convertUserMappingAction(action);
	}
	
	public Vector convertAddUserGroupMapping(NIUserSecurityAction action) {
		return convertUserMappingAction(action);
	}
	
	public Vector convertRemoveUserGroupMapping(NIUserSecurityAction action) {
		return convertUserMappingAction(action);
	}		
	
	public Vector convertAddUserAccount(NIUserSecurityAction action) {
		Object[] params = action.getParameters();
		StringBuffer temp = new StringBuffer("");
		temp.append("userName = " + ((NIUserAccount)params[0]).getName());
		return convertSecurityAction(action, temp.toString());
	}
	
	public Vector convertDeleteUserAccount(NIUserSecurityAction action) {
		return convertSecurityAction(action);
	}
	
	public Vector convertModifyUserAccountName(NIUserSecurityAction action) {
		return convertSecurityAction(action);
	}

	public Vector convertModifyUserAccountPassword(NIUserSecurityAction action) {
		return convertSecurityAction(action);
	}

	public Vector convertLockUserAccount(NIUserSecurityAction action) {
		return convertSecurityAction(action);
	}
	
	public Vector convertUnlockUserAccount(NIUserSecurityAction action) {		
	
		return convertSecurityAction(action);
	}
	
	public Vector convertAssignUserAccount(NIUserSecurityAction action) {
		
		Object[] params = action.getParameters();
		
		StringBuffer temp = new StringBuffer("");
		temp.append("userName = " + (String)params[0] + ", ");
		temp.append("groupName = " + (String)params[1]);
		
		return convertSecurityAction(action, temp.toString());
	}
	
	public Vector convertUnassignUserAccount(NIUserSecurityAction action) {
		return convertSecurityAction(action);
	}	
	
	public Vector convertSetDaysToExpire(NIUserSecurityAction action) {
		return convertSetNumberSecurityAction(action, "daysToExpire");
	}

	public Vector convertSetMaxFailedLogins(NIUserSecurityAction action) {
		return convertSetNumberSecurityAction(action, "maxFailedLogin");
	}
	
	public Vector convertSetPasswordMinLength(NIUserSecurityAction action) {
		return convertSetNumberSecurityAction(action, "passwordMinLength");
	}
	
	public Vector convertSetPasswordMinAge(NIUserSecurityAction action) {
		return convertSetNumberSecurityAction(action, "passwordMinAge");
	}
	
	public Vector convertSetPasswordHistory(NIUserSecurityAction action) {
		return convertSetNumberSecurityAction(action, "passwordHistory");
	}
	
	public Vector convertResetPasswordSettings(NIUserSecurityAction action) {
		return convertSecurityAction(action);
	}
	
	public Vector convertCreatePolicy(NICommand cmd) {
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer("");
		NIAuthenticationPolicyID policyId = (NIAuthenticationPolicyID)((NIAuthenticationPolicy)params[0]).getID();
		temp.append("policyName = " + policyId.getPolicyName());
		return convertSecurityCommand(cmd, temp.toString());
	}
	
	public Vector convertDeleteSyslogServer(NICommand cmd) {
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer("");
		String serverName = ((NISyslogServerID) params[0]).getServerName();
		// The HMC ID goes through string concatenation, so a null prints "null".
		Integer HMCId = (Integer) params[1];
		temp.append("ServerID = " + serverName + ", HMCID = " + HMCId);
		return convertCommand(cmd, "", "", temp.toString());
	}
	
	public Vector convertCreateSyslogServer(NICommand cmd) {
		// A null server is logged as "null".
		NISyslogServer server = (NISyslogServer) cmd.getParameters()[0];
		return convertCommand(cmd, "", "", (server == null) ? "null" : server.toString());
	}
	
	public Vector convertModifySyslogServer(NICommand cmd) {
		NISyslogServer server = (NISyslogServer) cmd.getParameters()[0];
		return convertCommand(cmd, "", "", (server == null) ? "null" : server.toString());
	}
	
	public Vector convertEnableTLS(NICommand cmd) {
		// A null certificate package is logged as "null".
		NICertificatePackage nicp = (NICertificatePackage) cmd.getParameters()[0];
		
		return convertCommand(cmd, "", "", (nicp == null) ? "null" : nicp.toString());
	}
	
	public Vector convertDisableTLS(NICommand cmd) {
		// Auto-unboxing requires params[0] to be a non-null Integer.
		int hmcNumber = (Integer) cmd.getParameters()[0];
		
		return convertCommand(cmd, "", "", "hmc = " + hmcNumber);
	}
	
	public Vector convertDeletePolicy(NICommand cmd) {
		
		Object[] params = cmd.getParameters();
		
		StringBuffer temp = new StringBuffer("");
		NIAuthenticationPolicyID policyId = (NIAuthenticationPolicyID) params[0];
		temp.append("policyName = " + policyId.getPolicyName());
		
		return convertSecurityCommand(cmd, temp.toString());
	}
	
	public Vector convertModifyPolicy(NICommand cmd) {
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer("");
		NIAuthenticationPolicyID policyId = (NIAuthenticationPolicyID) ((NIAuthenticationPolicy)params[0]).getID();
		temp.append("policyName = " + policyId.getPolicyName());
		return convertSecurityCommand(cmd, temp.toString());

	}
	
	public Vector convertActivatePolicy(NICommand cmd) {
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer("");
		NIAuthenticationPolicyID policyId = (NIAuthenticationPolicyID) params[0];
		temp.append("policyName = " + policyId.getPolicyName());
		return convertSecurityCommand(cmd, temp.toString());
	}

	public Vector convertChangePolicyName(NICommand cmd) {

		Object[] params = cmd.getParameters();
		
		StringBuffer temp = new StringBuffer("");
		NIAuthenticationPolicyID policyId = (NIAuthenticationPolicyID)params[0];
		temp.append("old policyName = " + policyId.getPolicyName());
		// The new name is concatenated as is, so a null prints "null".
		temp.append(",new policyName = " + params[1]);
		
		return convertSecurityCommand(cmd, temp.toString());

	}		
	
	public Vector convertAddUserAccount(NICommand cmd) {
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer("");
		temp.append("userName = " + ((NIUserAccount)params[0]).getName());

		return convertSecurityCommand(cmd, temp.toString());
	}
	
	public Vector convertDeleteUserAccount(NICommand cmd) {		
		return convertSecurityCommand(cmd);
	}
	
	public Vector convertModifyUserAccountName(NICommand cmd) {
		return convertSecurityCommand(cmd);
	}

	public Vector convertModifyUserAccountPassword(NICommand cmd) {		
		return convertSecurityCommand(cmd);
	}

	public Vector convertLockUserAccount(NICommand cmd) {
		return convertSecurityCommand(cmd);
	}
	
	public Vector convertUnlockUserAccount(NICommand cmd) {
		return convertSecurityCommand(cmd);
	}
	
	public Vector convertAssignUserAccount(NICommand cmd) {
		
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer("");
		temp.append("userName = " + (String)params[0] + ", ");
		temp.append("groupName = " + (String)params[1]);
		
		return convertSecurityCommand(cmd, temp.toString());
	}
	
	/**
	 * Unassign is logged in the same "userName, groupName" form as assign, so params[1] must be
	 * the group name String.
	 */
	public Vector convertUnassignUserAccount(NICommand cmd) {
		return convertAssignUserAccount(cmd);
	}
	
	public Vector convertSetDaysToExpire(NICommand cmd) {
		return convertSetNumberSecurityCommand(cmd, "daysToExpire");
	}

	public Vector convertSetMaxFailedLogins(NICommand cmd) {
		
		return convertSetNumberSecurityCommand(cmd, "maxFailedLogin");
	}
	
	public Vector convertSetPasswordMinLength(NICommand cmd) {
		return convertSetNumberSecurityCommand(cmd, "passwordMinLength");
	}
	
	public Vector convertSetPasswordMinAge(NICommand cmd) {
		return convertSetNumberSecurityCommand(cmd, "passwordMinAge");
	}
	
	public Vector convertSetPasswordHistory(NICommand cmd) {
		return convertSetNumberSecurityCommand(cmd, "passwordHistory");
	}
	
	public Vector convertResetPasswordSettings(NICommand cmd) {
		return convertSecurityCommand(cmd);
	}
	
	/**
	 * Shared by all numeric policy setters: the label names the setting and the value is
	 * params[0]. A non-Integer yields -1, giving for example "passwordHistory = -1".
	 */
	private Vector convertSetNumberSecurityCommand(NICommand cmd, String paraExplainString) {
		int daysToExpire = getInt(cmd.getParameters()[0]);
		StringBuffer temp = new StringBuffer("");
		temp.append(paraExplainString + " = " + Integer.toString(daysToExpire));
		return convertSecurityCommand(cmd, temp.toString());
	}
	
	/**
	 * The same numeric rendering, for user security actions.
	 */
	private Vector convertSetNumberSecurityAction(NIUserSecurityAction action, String paraExplainString) {
		int daysToExpire = getInt(action.getParameters()[0]);
		StringBuffer temp = new StringBuffer("");
		temp.append(paraExplainString + " = " + Integer.toString(daysToExpire));
		return convertSecurityAction(action, temp.toString());
	}
	
	public Vector convertExportAuditLogFile(NICommand cmd) {	
		return convertSecurityCommand(cmd, "");
	}
		
	/**
	 * Logs params[0] as the user name, so it must be a String.
	 */
	private Vector convertSecurityCommand(NICommand cmd) {
		
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer("");
		temp.append("userName = " + (String)params[0]);	
		
		return convertSecurityCommand(cmd, temp.toString());
	}

	private Vector convertSecurityCommand(NICommand cmd, String paraString) {
		
		return convertCommand(cmd, "", "", paraString);
	}

	
	/**
	 * Logs params[0] as the user name, so it must be a String.
	 */
	private Vector convertSecurityAction(NIUserSecurityAction action) {
		
		Object[] params = action.getParameters();
		StringBuffer temp = new StringBuffer("");
		temp.append("userName = " + (String)params[0]);
		
		return convertSecurityAction(action, temp.toString());
	}

	/**
	 * Security actions carry no response data, so the exit code is always "0" and the ess and
	 * resource fields are empty. A new Vector is returned each time.
	 */
	private Vector convertSecurityAction(NIUserSecurityAction action, String paraString) {
		
		Vector returnLog = new Vector();
		returnLog.add(new NIAuditLogCommandInfo("", "", paraString, "", "0"));
		return returnLog;
	}
	

	public Vector convertSetPeer(NICommand command) {
		return convertPeerCommand(command, SET_PEER);
	}
	
	public Vector convertRemovePeer(NICommand command) {
		return convertPeerCommand(command, REMOVE_PEER);
	}

	private Vector convertPeerCommand(NICommand cmd, int command) {
		
		Object[] params = cmd.getParameters();
		
		InetAddress addr;
		// Set logs the secondary node address and remove logs the primary. Any selector other than
		// SET_PEER takes the remove path.
		if (command == SET_PEER) {
			//NISetPeer
			addr = ((NIPeerConfigurationElement) params[0]).getSecondaryNodeIP();
			
		} else {
			//NIRemovePeer
			addr = ((NIPeerConfigurationElement) params[0]).getPrimaryNodeIP();
			
		}		
		
		StringBuffer temp = new StringBuffer("");
		temp.append("Peer = " + addr);
		
		return convertSecurityCommand(cmd, temp.toString());
	}

	// EKM server
	
	public Vector convertCreateEkmServer(NICommand cmd) {
		// For EKM server, encryption group and DRK commands, the whole input parameter is the
		// first parameter's toString(), so params[0] must be non-null.
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertDeleteEkmServer(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertModifyEkmServer(NICommand cmd) {
		// Only the command and its result are logged, with no parameter text.
		return convertCommand(cmd, "", "", "");
	}
	
	// Encryption Group block
	
	public Vector convertCreateEncryptionGroup(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertDeleteEncryptionGroup(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertRelabelEncryptionGroup(NICommand cmd) {
		Object[] params = cmd.getParameters();
		// The three parameters are joined with "," and no spaces.
		return convertCommand(cmd, "", "",
				params[0].toString() + "," + params[1] + "," + params[2]);
	}
	
	// DRK block
	
	public Vector convertRequestDRK(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertRequestRekeyDRK(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertVerifyDRK(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertCancelDRKAction(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertDeconfigureDRK(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertAuthenticateDRK(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertInputDRK(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertAuthorizeDRKAction(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertDisableDRK(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertEnableDRK(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertModifyStoragePlex(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}
	
	public Vector convertSetLoginMessage(NICommand cmd) {
		return convertCommand(cmd, "", "", cmd.getParameters()[0].toString());
	}

	public Vector convertModifyStorageFacility(NICommand cmd) {

		Object[] params = cmd.getParameters();
		
		// The facility's full ID string fills both the ess and the resource ID fields.
		String ess = ((NIResource) params[0]).getID().toString(); 
		
		return convertCommand(cmd, ess, ess, ((NIResource) params[0]).toString());
	}
	
	public Vector convertModifyESS(NICommand cmd) {
		return convertModifyStorageFacility(cmd);
	}
	/**
	 * Extracts Array ID, ESS ID and disclaimer information from NICommand object
	 * @param cmd NIConfigCommand object that contains array command related information
	 * @return Vector containing information about array creation request 
	 */
	public Vector convertCreateArray(NICommand cmd) {

		Object[] params = cmd.getParameters();
		
		// With fewer than two parameters there is no disclaimer, and the array is logged like any
		// single-parameter command.
		if(params.length < 2)
		{
			return convertSingleParamConfigCommand(cmd);
		}

		NIArray nia = (NIArray) params[0];
		NIDisclaimerInfo info = (NIDisclaimerInfo) params[1];
		// Runs before the disclaimer is turned into a string, so whatever setAuthInfo attaches is
		// in place when the string is built.
		setAuthInfo(cmd, info);

		// info may be null here and is then written as "null".
		return convertCommand(cmd, nia.getID().getESS().toString(), getObjectID(nia.getID()),
					params[0].toString() + "," + ((info != null) ? info.toString() : "null"));
	}
		
	/**
	 * Copies the authorization info of the command's client connection onto the disclaimer, but
	 * only while that client is known to the communication server and has such info. Any exception
	 * is logged and swallowed, so the audit entry is still produced without it.
	 */
	private void setAuthInfo(NICommand cmd, NIDisclaimerInfo info)
	{
		try {
			NICommunicationServer server = NICommunicationServer.getInstanceOf();
			NIClientConnection connection = server.getClient(cmd.getID().getClientID());
			if(connection != null)
				if(connection.getAuthorizationInfo() != null)
					info.setAuthInfo(connection.getAuthorizationInfo());
		} catch (Exception e)
		{
			logger.error("Failed to get NICommunicationServer");
			logger.throwable(e);
		}
	}

	/**
	 * Extracts Array ID related information from NICommand object
	 * @param cmd NIConfigCommand object that contains array command related information
	 * @return Vector containing information about array deletion request 
	 */
	public Vector convertDeleteArray(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts Rank ID related information from NICommand object
	 * @param cmd NIConfigCommand object that contains rank command related information
	 * @return Vector containing information about rank creation request 
	 */
	public Vector convertCreateRank(NICommand cmd) {
		
		Object[] params = cmd.getParameters();
		// Only an exact (NIRank, NIExtentPool) pair gets the combined rendering. Any other shape
		// falls back to the single-parameter path.
		if(params.length != 2 || !(params[0] instanceof NIRank && params[1] instanceof NIExtentPool))
		{
			return convertSingleParamConfigCommand(cmd);
		}
		NIResourceID resID = ((NIRank) params[0]).getID();

		return convertCommand(cmd, resID.getESS().toString(), getObjectID(resID),
					params[0].toString() + "," + params[1].toString());
	}
	
	/**
	 * Extracts Rank ID related information from NICommand object
	 * @param cmd NICommand object that contains rank command related information
	 * @return Vector containing information about rank deletion request 
	 */
	public Vector convertDeleteRank(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts information related to extent pool from NICommand object
	 * @param cmd NICommand object that contains extent pool command related information 
	 * @return Vector containing set of extent pool ID where information is available 
	 */
	public Vector convertCreateExtentPool(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	/**
	 * Extracts information related to extent pool from NICommand object
	 * @param cmd NICommand object that contains extent pool command related information
	 * @return Vector containing set of extent pool ID where information is available  
	 */
	public Vector convertModifyExtentPool(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts information related to extent pool from NICommand object
	 * @param cmd NICommand object that contains extent pool command related information
	 * @return Vector containing set of extent pool ID where information is available  
	 */
	public Vector convertDeleteExtentPool(NICommand cmd) {
		
		return convertSingleParamConfigCommand(cmd);
	
	}		

	/**
	 * Extracts information related to extent pool from NICommand object
	 * @param cmd NICommand object that contains extent pool command related information
	 * @return Vector containing information about assignment of ranks to extent pool  
	 */
	public Vector convertAssignRanks(NICommand cmd) {
		
		// The rank IDs are the array in params[1], and params[0] is the extent pool. Each per-rank
		// entry gets the pool's object ID as a prefix, in the form "extentpoolID = ..., rankID =
		// ...".
		logInfoList = convertSingleArrayParamConfigCommand(cmd, 1);
		String ext = getObjectID(((NIResource) cmd.getParameters()[0]).getID());
		if (logInfoList.size() > 0) {
			for (int i = 0; i < logInfoList.size(); i++) {
				NIAuditLogCommandInfo temp = (NIAuditLogCommandInfo)logInfoList.elementAt(i);
				temp.setInputParam("extentpoolID = " + ext + ", rankID = " + temp.getInputParam());
			}
		}
		return logInfoList;
	}
	
	/**
	 * Extracts information related to extent pool from NICommand object
	 * @param cmd NICommand object that contains extent pool command related information
	 * @return Vector containing information about unassignment of ranks  
	 */
	public Vector convertUnassignRanks(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}	

	/**
	 * Extracts information related to logical subsystem ID from NICommand object
	 * @param cmd NICommand object that contains logical subsystem command related information
	 * @return Vector containing information about logical subsystem creation request  
	 */
	public Vector convertCreateLogicalSubsystem(NICommand cmd) {
		
		return convertSingleParamConfigCommand(cmd);
	}

	/**
	 * Extracts information related to logical subsystem ID from NICommand object
	 * @param cmd NICommand object that contains logical subsystem command related information
	 * @return Vector containing information about logical subsystem modification request  
	 */
	public Vector convertModifyLogicalSubsystems(NICommand cmd) {
		
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts information related to logical subsystem ID from NICommand object
	 * @param cmd NICommand object that contains logical subsystem command related information
	 * @return Vector containing information about logical subsystem deletion request  
	 */
	public Vector convertDeleteLogicalSubsystems(NICommand cmd) {
		
		return convertSingleParamConfigCommand(cmd);
	}

	/**
	 * Extracts information related to Volume ID from NICommand 
	 * @param cmd NIConfigCommand object that contains volume command related information 
	 * @return Vector containing information about volume creation request  
	 */
	public Vector convertCreateVolumes(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts information related to Volume ID from NICommand 
	 * @param cmd NIConfigCommand object that contains volume command related information 
	 * @return Vector containing information about alias volume creation request  
	 */
	public Vector convertCreateAliasVolumes(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts information related to Volume ID from NICommand 
	 * @param cmd NIConfigCommand object that contains volume command related information 
	 * @return Vector containing information about volume modification request  
	 */
	public Vector convertModifyVolumes(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	/**
	 * Extracts Volume ID related information from NICommand object
	 * @param cmd NIConfigCommand object that contains volume delete command related information
	 * @return Vector containing information about volume delete request
	 */
	public Vector convertDeleteVolumes(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertReleaseAllocatedSpace(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertResetVolSoftFenceStatus(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertResetVolSPIDFenceStatus(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts Volume group related information from NICommand object
	 * @param cmd NIConfigCommand object that contains volume group command related information
	 * @return Vector containing information about volume group creation request
	 */
	public Vector convertCreateVolumeGroup(NICommand cmd) {
		// Relies on the single-parameter path adding exactly one entry for the NIVolumeGroupImpl
		// in params[0]. That entry's input parameter is then replaced by the group's audit
		// rendering.
		logInfoList = convertSingleParamConfigCommand(cmd);
		((NIAuditLogCommandInfo)logInfoList.elementAt(0)).setInputParam(
				((NIVolumeGroupImpl) cmd.getParameters()[0]).toStringForAudit());
		return logInfoList;
	}

	/**
	 * Extracts Volume group related information from NICommand object
	 * @param cmd NICommand object that contains volume group command related information
	 * @return Vector containing information about volume group modification request
	 */
	public Vector convertModifyVolumeGroup(NICommand cmd) {
		// Same rule as for creation: params[0] must be an NIVolumeGroupImpl so that one entry
		// exists to overwrite.
		logInfoList = convertSingleParamConfigCommand(cmd);
		((NIAuditLogCommandInfo)logInfoList.elementAt(0)).setInputParam(
				((NIVolumeGroupImpl) cmd.getParameters()[0]).toStringForAudit());
		return logInfoList;
	}
	
	/**
	 * Extracts Volume group related information from NICommand object
	 * @param cmd NIConfigCommand object that contains volume group command related information
	 * @return Vector containing information about volume group deletion request
	 */
	public Vector convertDeleteVolumeGroup(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	//install license
	public Vector convertInstallFeatureKey(NICommand cmd){			
		// The file name in params[1] replaces the rendered key as the logged input parameter.
		// params[0] must still be an NIResource or NIResourceID so that the entry exists.
		String fileName=(String)cmd.getParameters()[1];
		logInfoList = convertSingleParamConfigCommand(cmd);	
		((NIAuditLogCommandInfo)logInfoList.elementAt(0)).setInputParam(fileName);
		return logInfoList;	
	}
	
	public Vector convertCreateHostPort(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	public Vector convertModifyHostPort(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	public Vector convertDeleteHostPort(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * modify port with force flag
	 * @param cmd NIConfigCommand object that contains modify port information
	 * @return Vector containing information about modify port attributes request
	 */
	public Vector convertModifyPort(NICommand cmd) {
		Object[] param = cmd.getParameters();
		Vector	logInfo = convertSingleParamConfigCommand(cmd);
		// The single-parameter form has no force flag. Otherwise params[1] is appended as ", force
		// = ...".
		if (param.length == 1) {
			return logInfo;
		}
		Object temp = logInfo.get(0);
		if (temp instanceof NIAuditLogCommandInfo) {
			((NIAuditLogCommandInfo)temp).setInputParam(((NIAuditLogCommandInfo)temp).getInputParam() + ", force = " + param[1]);
		}
		return logInfo;
	}
	
	public Vector convertModifyCECNetworkPorts(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	public Vector convertInitiateRemoteSupportVPN(NICommand cmd) {
		return convertCommand(cmd, "", "", "");
	}
	
	public Vector convertTerminateRemoteSupportVPN(NICommand cmd) {
		return convertCommand(cmd, "", "", "");
	}
	
	public Vector convertClose(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	public Vector convertCreatePEPackage(NICommand cmd) {
		
		// The full resource ID string, prefix included, goes into the ess field.
		return convertCommand(cmd, 
				((NIResourceID) cmd.getParameters()[0]).toString(), "", "");
	}
	
	public Vector convertCreateSefcStorage(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertModifySefcStorage(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * A pool set arrives as an array in params[0], a single pool as one NIResourceID. Both forms
	 * carry the IDs to assign as an array in params[1].
	 */
	public Vector convertAssign(NICommand cmd) {		
		if (cmd.getParameters()[0].getClass().isArray())
			return convertAssignToPoolSet(cmd);
		else
			return convertAssignToSinglePool(cmd);
		
	}
	
	private Vector convertAssignToPoolSet(NICommand cmd) {
		logInfoList = convertSingleArrayParamConfigCommand(cmd, 1);
		Object[] params = cmd.getParameters();
		// The pool set must hold at least two IDs, and only the first two are printed.
		NIResourceID[] mArrayID = (NIResourceID[])params[0];
		NIDisclaimerInfo di = null;
		// A disclaimer is optional and is recognised only as the last parameter. When present it
		// is appended to every entry.
		Object last = params[params.length-1];
		if(last instanceof NIDisclaimerInfo)
		{
			di = (NIDisclaimerInfo)last;
			setAuthInfo(cmd, di);
		}
		if (logInfoList.size() > 0) {
			for (int i = 0; i < logInfoList.size(); i++) {
				NIAuditLogCommandInfo temp = (NIAuditLogCommandInfo)logInfoList.elementAt(i);
				temp.setInputParam("extentpoolID = [" + getObjectID(mArrayID[0]) + ", " +
						getObjectID(mArrayID[1]) + "], mArrayID = " + temp.getInputParam() + ((di == null) ? "" : ("," + di.toString() )));
			}
		}
		return logInfoList;
	}
	
	private Vector convertAssignToSinglePool(NICommand cmd) {
		logInfoList = convertSingleArrayParamConfigCommand(cmd, 1);
		Object[] params = cmd.getParameters();
		String  extpool = getObjectID((NIResourceID)params[0]);
		NIDisclaimerInfo di = null;
		// Same optional trailing disclaimer as for a pool set.
		Object last = params[params.length-1];
		if(last instanceof NIDisclaimerInfo)
		{
			di = (NIDisclaimerInfo)last;
			setAuthInfo(cmd, di);
		}
		if (logInfoList.size() > 0) {
			for (int i = 0; i < logInfoList.size(); i++) {
				NIAuditLogCommandInfo temp = (NIAuditLogCommandInfo)logInfoList.elementAt(i);
				temp.setInputParam("extentpoolID = " + extpool + ", mArrayID = " + temp.getInputParam() + ((di == null) ? "" : ("," + di.toString() ) ));
			}
		}
		return logInfoList;
	}
	
	public Vector convertRelease(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	public Vector convertReserve(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	public Vector convertUnassign(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertReassign(NICommand cmd) {		
		
		// Uses the same params[1] array and single target pool in params[0] as a single-pool
		// assign, but never takes a disclaimer.
		logInfoList = convertSingleArrayParamConfigCommand(cmd, 1);
		String  extpool = getObjectID((NIResourceID)cmd.getParameters()[0]);
		if (logInfoList.size() > 0) {
			for (int i = 0; i < logInfoList.size(); i++) {
				NIAuditLogCommandInfo temp = (NIAuditLogCommandInfo)logInfoList.elementAt(i);
				temp.setInputParam("extentpoolID = " + extpool + ", mArrayID = " + temp.getInputParam());
			}
		}
		return logInfoList;
	}
	
	public Vector convertDeleteSefcStorage(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertCreateResourceGroup(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	public Vector convertDeleteResourceGroups(NICommand cmd) {		
		return convertSingleArrayParamConfigCommand(cmd);
	}
	
	public Vector convertModifyResourceGroup(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	/**
	 * Extracts Host related information from NICommand object
	 * @param cmd NIConfigCommand object that contains host command related information
	 * @return Vector containing information about host creation request
	 */
	public Vector convertCreateHost(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts Host related information from NICommand object
	 * @param cmd NIConfigCommand object that contains host command related information
	 * @return Vector containing information about host deletion request
	 */
	public Vector convertDeleteHost(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	/**
	 * Extracts Host related information from NICommand object
	 * @param cmd NIConfigCommand object that contains host command related information
	 * @return Vector containing information about host modification request
	 */
	public Vector convertModifyHost(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertCreateCluster(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);		
	}
	
	public Vector convertDeleteCluster(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertModifyCluster(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertModifyIOPortMask(NICommand cmd) {
		Object[] params = cmd.getParameters();
		// params[0] must be an NIResourceID. Its ESS fills the ess field and params[1] is appended
		// after it.
		return convertCommand(cmd, ((NIResourceID)params[0]).getESS().toString(), "", params[0].toString() + ", " + params[1]);	
	}

	public Vector convertModifyVolumeMap(NICommand cmd) {
		Object[] params = cmd.getParameters();
		// params[1] must be an NIHostVolumeMap, which is rendered through toStringForAudit.
		return convertCommand(cmd, ((NIResourceID)params[0]).getESS().toString(), "", params[0].toString() + ", " + 
				((NIHostVolumeMap)params[1]).toStringForAudit());	
	}

	//RAS functions
	/**
	 * Extracts warmstart command related information from NICommand object
	 * @param cmd NIConfigCommand object that contains warmstart command related information
	 * @return Vector containing information about warmstart request
	 */
	public Vector convertWarmstart(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	/**
	 * Extracts OnDemandDump command related information from NICommand object
	 * @param cmd NIConfigCommand object that contains OnDemandDump command related information
	 * @return Vector containing information about OnDemandDump request
	 */
	public Vector convertOnDemandDump(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertOnDemandDumpLight(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertManualPowerOn(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}

	public Vector convertManualPowerOff(NICommand cmd) {
		return convertSingleParamConfigCommand(cmd);
	}
	
	public Vector convertEstablish(NICommand cmd) {				
		return convertCSCommand(cmd);
	}

	public Vector convertWithdraw(NICommand cmd) {
		return convertCSCommand(cmd);
	}

	public Vector convertResetConsistencyGroupLongBusy(NICommand cmd) {				
		// Only the FlashCopy service sends an NILSSID[] here, and every other service goes through
		// the generic copy-services parsing. The array must be non-empty: its first LSS supplies
		// the ess and object ID, and all entries are listed comma-separated.
		if (cmd.getServiceName().equals("com.ibm.storage.ess.ni.services.NIFlashCopyService")) {			
			NILSSID[] lssIDs = (NILSSID[])cmd.getParameters()[0];
			NILSSID temp = lssIDs[0];
			String ess = temp.getESS().toString();
			String objID = temp.toString();
			objID = objID.substring(objID.indexOf(SEPARATOR) + 1);
			StringBuffer fcLssIDs = new StringBuffer("");
			for (int i = 0; i < lssIDs.length; i++) {
				if (i != 0) {
					fcLssIDs.append(", ");
				}
				fcLssIDs.append(lssIDs[i]);
			}			
			return convertCommand(cmd, ess, objID, fcLssIDs.toString());
		} else {
			return convertCSCommand(cmd);
		}
	}
	
	public Vector convertEstablishOverPPRCLink(NICommand cmd) {				
		return convertCSCommand(cmd);
	}
	
	public Vector convertWithdrawOverPPRCLink(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertEstablishPath(NICommand cmd) {				
		return convertCSCommand(cmd);
	}
	
	public Vector convertRemovePath(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertSuspend(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertTerminate(NICommand cmd) {				
		return convertCSCommand(cmd);
	}
	
	public Vector convertFreezeConsistencyGroup(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertStartAsyncPPRC(NICommand cmd) {				
		return convertCSCommand(cmd);
	}
	
	public Vector convertPauseAsyncPPRC(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertResumeAsyncPPRC(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertStartSubordinateAsyncPPRC(NICommand cmd) {				
		return convertCSCommand(cmd);
	}
	
	public Vector convertTerminateSubordinateAsyncPPRC(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertTerminateAsyncPPRC(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertForceTerminateAsyncPPRC(NICommand cmd) {
		return convertCSCommand(cmd);
	}	
	
	public Vector convertManageMemberSession(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertManageSession(NICommand cmd) {
		return convertCSCommand(cmd);
	}
	
	public Vector convertSetPPRCCharacters(NICommand cmd) {
		return convertCSCommand(cmd);
	}

	public Vector convertModifyHMCAccess(NICommand cmd) {
		// Only params[1] is logged.
		return convertCommand(cmd, "", "", cmd.getParameters()[1].toString());
	}	
	
	public Vector convertExportFile(NICommand cmd) {
		return convertCommand(cmd, "", "", "");
	}
	
	public Vector convertImportFile(NICommand cmd) {
		return convertCommand(cmd, "", "", "");
	}
	
	public Vector convertOffloadDumpFiles(NICommand cmd) {
		// params[1] must be a List of Strings. Each name is followed by a space, so files a and b
		// give "Files: a b ". A null list logs "Files: null".
		List files = (List)(cmd.getParameters()[1]);
		StringBuffer buf = new StringBuffer("Files: ");
		if (files != null) {
			Iterator i = files.iterator();
			while (i.hasNext()) {
				buf.append((String)i.next());
				buf.append(" ");
			}
		} else {
			buf.append("null");
		}
		return convertCommand(cmd, "", "", buf.toString());
	}
	
	public Vector convertOffloadPEPackage(NICommand cmd) {
		Object[] params = cmd.getParameters();
		// The HMC number defaults to 0 when the command has only one parameter.
		Integer HMCNumber = 0;
		if (params.length > 1) {
			HMCNumber = (Integer)params[1];
		}
		return convertCommand(cmd, "", "", HMCNumber.toString());
	}
	
	/**
	 * Extracts the HMC (offset) number that for which the
	 * disclaimer is accepted.
	 * @param cmd
	 *            NICommand object that contains disclaimer accept
	 *            command related information.
	 * @return Vector containing the log info for the command.
	 */
	public Vector convertAcceptDisclaimer(NICommand cmd)
	{
		Object[] params = cmd.getParameters();
		NIDisclaimerInfo di = null;
		// Without a second parameter, or with a null disclaimer, the input parameter is empty.
		if(params.length > 1)
			di = (NIDisclaimerInfo)params[1];
		return convertCommand(cmd, "", "", ((di != null) ? di.toString() : "") );
	}

	/**
	 * Extracts the PST data generation command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains PST data generation command related information
	 * @return Vector containing information about PST data generation request
	 */
	public Vector convertGeneratePSTData(NICommand cmd) {
		// The HMC number is params[1], and a non-Integer logs -1.
		int hmcNumber = getInt(cmd.getParameters()[1]);

		return convertCommand(cmd, "", "", "hmcNumber = " + hmcNumber);
	}
	
	public Vector convertApplyPSTData(NICommand cmd) {
		// Same HMC number rule as for generating PST data.
		int hmcNumber = getInt(cmd.getParameters()[1]);

		return convertCommand(cmd, "", "", "hmcNumber = " + hmcNumber);
	}
	
	/**
	 * Extracts the IPSec command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains IPSec command related information
	 * @return Vector containing information about IPSec configure request
	 */
	public Vector convertCreateIPSecConnections(NICommand cmd) {
		
		// Logs one entry per result, carrying the connection name that result reports. With no
		// results it logs a single entry with no name and exit code "-1". The passphrase is never
		// written: it appears as "********", or as "null" when absent.
		logInfoList.clear();
		Object[] params = cmd.getParameters();
		Object location = params[0];
		String passphrase = (String)params[2];
			
		NIIPSecResult[] results = null;
		Object data = cmd.retrieveResponseData();
		if (data != null) {
			results = (NIIPSecResult[])data;
		}		
				
		if (results != null && results.length > 0)
		{
			for (int i = 0; i < results.length; i++) {
				String connName = results[i].getResourceName();
				StringBuffer temp = new StringBuffer();
				temp.append(" location = " + location);
				temp.append(" connName = " + ((connName == null) ? "" : connName));
				temp.append(" phrase = " + ((passphrase == null) ? "null" : "********"));
				String code = getExitCode(results[i]);
				logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", code));
			}
		}
		else
		{
			StringBuffer temp = new StringBuffer();
			temp.append(" location = " + location);
			temp.append(" phrase = " + ((passphrase == null) ? "null" : "********"));
			
			logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", getExitCode(null) ));
		}		
		
		return logInfoList;
	}
	
	/**
	 * Extracts the IPSec command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains IPSec command related information
	 * @return Vector containing information about IPSec delete request
	 */
	public Vector convertDeleteIPSecConnections(NICommand cmd) {
		logInfoList.clear();
		Object[] params = cmd.getParameters();
		Object location = params[0];
		String[] connNames = (String[])params[1];

		NIIPSecResult[] results = null;
		Object data = cmd.retrieveResponseData();
		if (data != null) {
			results = (NIIPSecResult[])data;
		}		
		
		if (results != null && results.length > 0)
		{
			// Names and results pair by index. A length mismatch logs a debug line and returns an
			// empty list.
			if (connNames.length != results.length)
			{
				logger.debug_general("params.length != results.length, not expecting this, dont log..");
				
			} else {
				for (int i = 0; i < connNames.length; i++) {
					String conn = connNames[i];				
					String code = getExitCode(results[i]);
					StringBuffer temp = new StringBuffer();
					temp.append(" location = " + location);
					temp.append(" connName = " + conn);
					logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", code));
				}
			}
		} else {
			// Without results, each name is logged with exit code "-1".
			for (int i = 0; i < connNames.length; i++) {
				String conn = connNames[i];				
				StringBuffer temp = new StringBuffer();
				temp.append(" location = " + location);
				temp.append(" connName = " + conn);			
				
				logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", getExitCode(null)));
			}
		}
		
		return logInfoList;
	}
	
	
	/**
	 * Extracts the IPSec command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains IPSec command related information
	 * @return Vector containing information about IPSec start request
	 */
	public Vector convertStartIPSecDaemon(NICommand cmd){
		Object[] params = cmd.getParameters();
		Object location = params[0];

		// The location is dereferenced, so params[0] must be non-null.
		return convertCommand(cmd, "", "", " location = " + location.toString());	
	}
	
	/**
	 * Extracts the IPSec command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains IPSec command related information
	 * @return Vector containing information about IPSec stop request
	 */
	public Vector convertStopIPSecDaemon(NICommand cmd) {
		Object[] params = cmd.getParameters();
		Object location = params[0];

		return convertCommand(cmd, "", "", " location = " + location.toString());
	}
	
	/**
	 * Extracts the IPSec command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains IPSec command related information
	 * @return Vector containing information about IPSec activate request
	 */
	public Vector convertActivateIPSecConnections(NICommand cmd) {
		return convertIPSecCommand(cmd, 1);		
	}
	
	/**
	 * Extracts the IPSec command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains IPSec command related information
	 * @return Vector containing information about IPSec deactivate request
	 */
	public Vector convertDeactivateIPSecConnections(NICommand cmd) {			
		return convertIPSecCommand(cmd, 1);
	}
	
	/**
	 * pos is the parameter index of the NIIPSecConnection array, and params[0] is always the
	 * location.
	 */
	private Vector convertIPSecCommand(NICommand cmd, int pos) {
		logInfoList.clear();
		Object[] params = cmd.getParameters();
		Object location = params[0];
		NIIPSecConnection[] conn = (NIIPSecConnection[]) params[pos];		
		
		NIIPSecResult[] results = null;
		Object data = cmd.retrieveResponseData();
		if (data != null) {
			results = (NIIPSecResult[])data;
		}
		
		String code = "";
		if (results != null && results.length > 0)
		{
			// Connections and results pair by index. A length mismatch leaves the list empty.
			if (conn.length != results.length)
			{
				logger.debug_general("params.length != results.length, not expecting this, dont log..");
				
			} else {
				for (int i = 0; i < conn.length; i++) {
					NIIPSecConnection tempConn =  conn[i];	
					StringBuffer temp = new StringBuffer();
					temp.append(" location = " + location);
					temp.append(" connection = " + tempConn.toString());
					code = getExitCode(results[i]);
					logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", code));
				}
			}
		} else {
			for (int i = 0; i < conn.length; i++) {
				NIIPSecConnection tempConn =  conn[i];
				StringBuffer temp = new StringBuffer();
				temp.append(" location = " + location);
				temp.append(" connection = " + tempConn.toString());
				logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", getExitCode(null)));
			}
		}
		
		return logInfoList;
	}	
	
	/**
	 * Extracts the IPSec command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains IPSec command related information
	 * @return Vector containing information about IPSec add certificate request
	 */
	public Vector convertAddIPSecCertificate(NICommand cmd) {
		logInfoList.clear();
		Object[] params = cmd.getParameters();
		Object location = params[0];
		String certfile = (String)params[1];
		String keyfile = (String)params[2];
		String phrase = (String)params[3];
		
		NIIPSecResult[] results = null;
		Object data = cmd.retrieveResponseData();
		if (data != null) {
			results = (NIIPSecResult[])data;
		}
		
		// A certificate add produces one entry, and only the first result is used even if more
		// came back. The passphrase is masked in both branches.
		if (results != null && results.length > 0)
		{	
			String code = getExitCode(results[0]);		
			StringBuffer temp = new StringBuffer();
			temp.append(" location = " + location);
			temp.append(" certFile = " + certfile);
			temp.append(" keyFile = " + keyfile);
			temp.append(" phrase = " + ((phrase == null) ? "null" : "********"));
			logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", code));			
		} else {
			StringBuffer temp = new StringBuffer();
			temp.append(" location = " + location);
			temp.append(" certFile = " + certfile);
			temp.append(" keyFile = " + keyfile);
			temp.append(" phrase = " + ((phrase == null) ? "null" : "********"));
			logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", getExitCode(null)));
		}
		
		return logInfoList;
	}
	
	/**
	 * Extracts the IPSec command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains IPSec command related information
	 * @return Vector containing information about IPSec remove certificate request
	 */
	public Vector convertRemoveIPSecCertificates(NICommand cmd) {
		logInfoList.clear();
		Object[] params = cmd.getParameters();
		Object location = params[0];
		String[] certs = (String[])params[1];
		
		NIIPSecResult[] results = null;
		Object data = cmd.retrieveResponseData();
		if (data != null) {
			results = (NIIPSecResult[])data;
		}
		
		if (results != null && results.length > 0)
		{
			// Certificate names and results pair by index. A length mismatch leaves the list
			// empty.
			if (certs.length != results.length)
			{
				logger.debug_general("params.length != results.length, not expecting this, dont log..");
				
			} else {
				for (int i = 0; i < certs.length; i++) {
					StringBuffer temp = new StringBuffer();
					temp.append(" location = " + location);
					temp.append(" certificate = " + certs[i]);				
					String code = getExitCode(results[i]);				
					logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", code));
				}
			}
		} else {
			for (int i = 0; i < certs.length; i++) {
				StringBuffer temp = new StringBuffer();
				temp.append(" location = " + location);
				temp.append(" certificate = " + certs[i]);				
				logInfoList.addElement(new NIAuditLogCommandInfo("", "", temp.toString(), "", getExitCode(null)));
			}
		}
		
		return logInfoList;
	}			
	
	/**
	 * Extracts the AssignVolumes command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains AssignVolumes command related information
	 * @return Vector containing information about Assign Volumes request
	 */
	public Vector convertAssignVolumes(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		// Two shapes are accepted. (target ID, NIVolumeID[]) returns here, with the ess taken from
		// the target. Otherwise params[0] must be a non-empty NIVolumeID[], because its first
		// volume supplies the ess below. Beacon options are logged only in the second shape.
		if (params[1] instanceof NIVolumeID[]) {
			temp.append("Target: " + params[0]);
			NIVolumeID[] volumes = (NIVolumeID[]) params[1];
			temp.append(", Volumes: {");
			for (int i=0; i < volumes.length;i++) {
				temp.append(" "+volumes[i]);
			}
			temp.append(" } ");
			return convertCommand(cmd, ((NIResourceID)params[0]).getESS().toString(), "", temp.toString());
		} else {
			if (params[0] instanceof NIVolumeID[]) {
				NIVolumeID[] volumes = (NIVolumeID[])params[0];
				temp.append("Volumes: {");
				for (int i=0; i < volumes.length;i++) {
					temp.append(" "+volumes[i]);
				}
				temp.append(" } ");
			}
		}
		if (params[1] instanceof NIBeaconOption[]) {
			NIBeaconOption[] opts=(NIBeaconOption[])params[1];
			temp.append("Options: {");
			for (int i=0; i < opts.length;i++) {
				temp.append(" "+opts[i]);
			}
			temp.append(" } ");
		}
				
		return convertCommand(cmd, ((NIVolumeID[])params[0])[0].getESS().toString(), "", temp.toString());
	}	

	/**
	 * Extracts the AssignExtents command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains AssignExtents command related information
	 * @return Vector containing information about  Assign Extents  request
	 */
	public Vector convertAssignExtents(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		// params[0] must be an NIVolumeID whatever else is present, because the ess is taken from
		// it at the end.
		if (params[0] instanceof NIVolumeID) {
			NIVolumeID vol = (NIVolumeID) params[0];
			temp.append("Volume: " + vol );
		}
		if (params[1] instanceof int[]) {
			int[] ids = (int[])params[1];
			temp.append("extents: {");
			for (int i=0; i < ids.length;i++) {
				temp.append(" "+ids[i]);
			}
			temp.append(" } ");
		}
		if (params[2] instanceof NIBeaconOption[]) {
			NIBeaconOption[] opts=(NIBeaconOption[])params[2];
			temp.append("Options:");
			temp.append("Options: {");
			for (int i=0; i < opts.length;i++) {
				temp.append(" "+opts[i]);
			}
			temp.append(" } ");
		}
				
		return convertCommand(cmd, ((NIVolumeID)params[0]).getESS().toString(), "", temp.toString());
	}	
	/**
	 * Extracts the UnassignVolumes command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains UnassignVolumes command related information
	 * @return Vector containing information about UnassignVolumes request
	 */
	public Vector convertUnassignVolumes(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		// Same two shapes as convertAssignVolumes, without the options; the second (the beacon
		// service's) may have no second parameter.
		if (params.length > 1 && params[1] instanceof NIVolumeID[]) {
			temp.append("Target: " + params[0]);
			NIVolumeID[] volumes = (NIVolumeID[]) params[1];
			temp.append(", Volumes: {");
			for (int i=0; i < volumes.length;i++) {
				temp.append(" "+volumes[i]);
			}
			temp.append(" } ");		
			return convertCommand(cmd, ((NIResourceID)params[0]).getESS().toString(), "", temp.toString());
		} else {
			if (params[0] instanceof NIVolumeID[]) {
				NIVolumeID[] volumes = (NIVolumeID[])params[0];
				temp.append("Volumes: {");
				for (int i=0; i < volumes.length;i++) {
					temp.append(" "+volumes[i]);
				}
				temp.append(" }");
			}
		}
		return convertCommand(cmd, ((NIVolumeID[])params[0])[0].getESS().toString(), "", temp.toString());
	}	

	/**
	 * Extracts the UnassignExtents command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains UnassignExtents command related information
	 * @return Vector containing information about Unassign Extents request
	 */
	public Vector convertUnassignExtents(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		// As for assigning extents, params[0] must be an NIVolumeID because it supplies the ess.
		if (params[0] instanceof NIVolumeID) {
			NIVolumeID vol = (NIVolumeID) params[0];
			temp.append("Volume: " + vol );
		}
		if (params[1] instanceof int[]) {
			int[] ids = (int[])params[1];
			temp.append("extents: [");
			for (int i=0; i < ids.length;i++) {
				temp.append(" "+ids[i]);
			}
			temp.append(" ]");
		}				
				
		return convertCommand(cmd, ((NIVolumeID)params[0]).getESS().toString(), "", temp.toString());
	}

	/**
	 * Extracts the ResetAssignStatus command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains ResetAssignStatus command related information
	 * @return Vector containing information about ResetAssignStatus request
	 */
	public Vector convertResetAssignStatus(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		String ess=null;
		// ess stays null, and is passed on as null, when the parameter is not an NIExtentPoolID[]
		// or when its first entry or that entry's ESS is null. The array must be non-empty, since
		// eps[0] is read.
		if (params[0] instanceof NIExtentPoolID[]) {
			NIExtentPoolID[] eps = (NIExtentPoolID[])params[0];
			temp.append("Extent Pools: [");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" ]");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		}
		return convertCommand(cmd, ess, "", temp.toString());
	}	

	/**
	 * Extracts the Suspend EasyTier Learning command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains Suspend EasyTier Learning command related information
	 * @return Vector containing information about Suspend EasyTier Learning request
	 */
	public Vector convertSuspendEasyTierLearning(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		String ess=null;
		// The targets are either extent pools or volumes. For either kind the ess comes from the
		// first entry and stays null otherwise. The array must be non-empty.
		if (params[0] instanceof NIExtentPoolID[]) {

			NIExtentPoolID[] eps = (NIExtentPoolID[])params[0];
			temp.append("Extent Pools: {");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" }");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		}else if (params[0] instanceof NIVolumeID[]) {

			NIVolumeID[] eps = (NIVolumeID[])params[0];
			temp.append("Volumes: {");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" }");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		
		}
		if (params[1] instanceof NIBeaconOption[]) {
			NIBeaconOption[] opts=(NIBeaconOption[])params[1];
			temp.append("Options: {");
			for (int i=0; i < opts.length;i++) {
				temp.append(" "+opts[i]);
			}
			temp.append(" } ");
		}
		// params[2] is written as is, so a null prints "null".
		temp.append("leaseDuration: " + params[2]);
		return convertCommand(cmd, ess, "", temp.toString());
	}	

	/**
	 * Extracts the Resume EasyTier Learning command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains Resume EasyTier Learning command related information
	 * @return Vector containing information about Resume EasyTier Learning request
	 */
	public Vector convertResumeEasyTierLearning(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		String ess=null;
		if (params[0] instanceof NIExtentPoolID[]) {

			NIExtentPoolID[] eps = (NIExtentPoolID[])params[0];
			temp.append("Extent Pools: {");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" }");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		}else if (params[0] instanceof NIVolumeID[]) {

			NIVolumeID[] eps = (NIVolumeID[])params[0];
			temp.append("Volumes: {");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" }");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		}
		if (params[1] instanceof NIBeaconOption[]) {
			NIBeaconOption[] opts=(NIBeaconOption[])params[1];
			temp.append("Options: {");
			for (int i=0; i < opts.length;i++) {
				temp.append(" "+opts[i]);
			}
			temp.append(" } ");
		}
			
		return convertCommand(cmd, ess, "", temp.toString());
	}	

	/**
	 * Extracts the Reset EasyTier Learning command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains Reset EasyTier Learning command related information
	 * @return Vector containing information about Reset EasyTier Learning request
	 */
	public Vector convertResetEasyTierLearning(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		String ess=null;
		if (params[0] instanceof NIExtentPoolID[]) {

			NIExtentPoolID[] eps = (NIExtentPoolID[])params[0];
			temp.append("Extent Pools: {");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" }");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		}else if (params[0] instanceof NIVolumeID[]) {

			NIVolumeID[] eps = (NIVolumeID[])params[0];
			temp.append("Volumes: {");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" }");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		}
			
		return convertCommand(cmd, ess, "", temp.toString());
	}	

	/**
	 * Extracts the Suspend EasyTier Migration command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains Suspend EasyTier Migration command related information
	 * @return Vector containing information about Suspend EasyTier Migration request
	 */
	public Vector convertSuspendEasyTierMigration(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		String ess=null;
		if (params[0] instanceof NIExtentPoolID[]) {

			NIExtentPoolID[] eps = (NIExtentPoolID[])params[0];
			temp.append("Extent Pools: {");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" }");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		}
		if (params[1] instanceof NIBeaconOption[]) {
			NIBeaconOption[] opts=(NIBeaconOption[])params[1];
			temp.append("Options: {");
			for (int i=0; i < opts.length;i++) {
				temp.append(" "+opts[i]);
			}
			temp.append(" } ");
		}
		
		return convertCommand(cmd, ess, "", temp.toString());
	}	

	
	/**
	 * Extracts the Resume EasyTier Migration command  related information from NICommand object
	 * @param cmd NIConfigCommand object that contains Resume EasyTier Migration command related information
	 * @return Vector containing information about Resume EasyTier Migration request
	 */
	public Vector convertResumeEasyTierMigration(NICommand cmd){
		Object[] params = cmd.getParameters();
		StringBuffer temp = new StringBuffer();
		String ess=null;
		if (params[0] instanceof NIExtentPoolID[]) {

			NIExtentPoolID[] eps = (NIExtentPoolID[])params[0];
			temp.append("Extent Pools: {");
			for (int i=0; i < eps.length;i++) {
				temp.append(" "+eps[i]);
			}
			temp.append(" }");
			if(eps[0] != null && eps[0].getESS() !=null)
				ess = eps[0].getESS().toString();
		}
		if (params[1] instanceof NIBeaconOption[]) {
			NIBeaconOption[] opts=(NIBeaconOption[])params[1];
			temp.append("Options: {");
			for (int i=0; i < opts.length;i++) {
				temp.append(" "+opts[i]);
			}
			temp.append(" } ");
		}		
			
		return convertCommand(cmd, ess, "", temp.toString());
	}	

	/**
	 * Builds one audit entry for copy-services commands whose parameter lists vary in length and
	 * type. Each recognised value is rendered as a "name = value, " fragment, and the trailing
	 * separator is trimmed at the end.
	 */
	private Vector convertCSCommand(NICommand cmd) {
		Object[] params = cmd.getParameters();
		NILSSID lssID = null;
		NILSSID sourceLSS = null;
		NILSSID targetLSS = null;
		NIESSID essID = null;
		NIResourceIDPair[] idPairs = null;
		NIOption[] options = null;
		NIPPRCCandidateConnection[] targetConn = null;	
		long seqNumber = 0;
		boolean isSeq = false;
		NISessionID sessionID = null;
		int idCount=0;
		int iAr[]=new int[3];
		Integer volumes[]=null;
		// Parameters are sorted by runtime type, so their positions do not matter. Among several
		// parameters of the same type, order does matter: LSS IDs and Integers are taken in the
		// order they appear.
		for(int i = 0; i < params.length; i++) {
			if(params[i] instanceof NISessionID) {
				sessionID = (NISessionID)params[i];
			} else if (params[i] instanceof Integer) {
				// iAr holds at most three bare Integers, and a fourth would throw
				// ArrayIndexOutOfBoundsException. Only counts of 2 and 3 are written below, so a
				// single Integer is collected but never logged.
				iAr[idCount]=((Integer)params[i]).intValue();
				idCount++;
			} else if(params[i] instanceof NILSSID) {
				// The first LSS ID is held as lssID. A second one makes the first the source and
				// the second the target, and clears lssID. A third would start lssID over again.
				if (lssID == null)
					lssID = (NILSSID)params[i];
				else {
					sourceLSS = lssID;
					lssID = null;
					targetLSS = (NILSSID)params[i];
				}
			} else if(params[i] instanceof NIESSID) {
				essID = (NIESSID)params[i];
			} else if(params[i] instanceof NIResourceIDPair[]) {
				idPairs = (NIResourceIDPair[])params[i];
			} else if(params[i] instanceof Integer[]) {
				volumes = (Integer[])params[i];
			} else if(params[i] instanceof NIOption[]) {
				options = (NIOption[])params[i];
			} else if(params[i] instanceof NIPPRCCandidateConnection[]) {
				targetConn = (NIPPRCCandidateConnection[])params[i];
			} else if(params[i] instanceof Long) {
				seqNumber = ((Long)params[i]).longValue();
				isSeq = true;
			}  
		}	
		
		String ess = "";
		String objID = "";
		// The ess and object ID come from the first ID pair (its source, or its target when the
		// source is null). Failing that they come from the source LSS, and otherwise from the
		// single LSS. The command must carry one of these, because the last branch dereferences
		// lssID without a check.
		if (idPairs != null && idPairs.length > 0) {
			NIResourceID temp = null; 
			if (idPairs[0].getSource() != null) {
				temp = idPairs[0].getSource();
			} else {
				temp = idPairs[0].getTarget();
			}
			ess = temp.getESS().toString();
			objID = temp.toString();
		} else if (sourceLSS != null) {
			ess = sourceLSS.getESS().toString();
			objID = sourceLSS.toString();
		} else {
			ess = lssID.getESS().toString();
			objID = lssID.toString();
		}
		
		// Everything up to and including the first SEPARATOR is dropped. With no separator,
		// indexOf returns -1, the start index becomes 0 and the whole string is kept.
		objID = objID.substring(objID.indexOf(SEPARATOR) + 1);
				
		StringBuffer temp = new StringBuffer("");
		
		if (sessionID != null) {
			temp.append(sessionID + ", ");
		}
		
		if(idCount==3) {
			temp.append("cgIntervalTime = " + iAr[0] + ", ");
			temp.append("extDistConsisTime = " + iAr[1] + ", ");
			temp.append("maxCGDrainTime = " + iAr[2] + ", ");
		}
		
		if(idCount==2) {
			temp.append("firstVolume = " + iAr[0] + ", ");
			temp.append("lastVolume = " + iAr[1] + ", ");
		}
		
		if (volumes != null) {
			temp.append("volumes = {");
			// volumes must be non-empty. The last element is appended separately without a
			// trailing ", ", and an empty array would index -1.
			for(int i = 0; i < volumes.length-1; i++) {				
				temp.append(volumes[i] + ", ");
			}	
			temp.append(volumes[volumes.length-1] + "}, ");
		}
		
		if (lssID != null) {
			temp.append("LSS = " + lssID + ", ");
		}
		if (sourceLSS != null) {
			temp.append("sourceLSS = " + sourceLSS + ", ");
		}
		if (targetLSS != null) {
			temp.append("targetLSS = " + targetLSS + ", ");
		}
		if (essID != null) {
			temp.append("ESS = " + essID+ ", ");
		}
		
		if (idPairs != null) {
			for(int i = 0; i < idPairs.length; i++) {				
				temp.append(idPairs[i] + ", ");
			}				
		}
		
		if(options != null) {
			for(int i = 0; i < options.length; i++) {				
				temp.append(options[i] + ", ");
			}				
		}

		if (targetConn != null) {
			for(int i = 0; i < targetConn.length; i++) {
				temp.append("sourcePort = " + targetConn[i].getSourcePort() + ", ");
				if (targetConn[i] instanceof NIFCPCandidateConnection) {
					temp.append("attachedPort = " + ((NIFCPCandidateConnection)targetConn[i]).getAttachedPort() + ", ");
				}
			}
		}

		// The sequence number is written last and without a trailing ", ", so the trim below only
		// acts when no sequence number was present.
		if (isSeq) {
			temp.append("sequenceNum = " + seqNumber);
		}
		
		// At least one "..., " fragment has always been written by now, because the ID pair or LSS
		// that supplied ess is also printed. So temp is at least two characters long here.
		if (temp.substring(temp.length() - 2).equals(", ")) {
			temp.delete(temp.length() -2, temp.length());
		}
		
		return convertCommand(cmd, ess, objID, temp.toString());
	} 	
	
	/**
	 * Dispatches on whether the first parameter is an array. Any exception is logged and
	 * swallowed, and the list is returned with whatever entries were added before the failure.
	 */
	private Vector convertSingleParamConfigCommand(NICommand cmd){		
	
		Object[] params = cmd.getParameters();
		try {
			if(! params[0].getClass().isArray()) {
				logInfoList = convertSingleNonArrayParamConfigCommand(cmd);
			} else {
				logInfoList = convertSingleArrayParamConfigCommand(cmd);
			}
		} catch(java.lang.Exception e) {
			logger.error("Unexpected input parameter " + params[0].getClass().getName());
			logger.throwable(e);
		}
		return logInfoList;
	}
	
	private Vector convertSingleNonArrayParamConfigCommand(NICommand cmd){
		logInfoList.clear();
		Object[] params = cmd.getParameters();
		NIResult result = (NIResult)cmd.retrieveResponseData();
		String code = getExitCode(result);
		// Adds exactly one entry for an NIResource or NIResourceID. Any other type logs an error
		// and leaves the list empty, so callers that read elementAt(0) need one of these two types
		// in params[0].
		if (NIResource.class.isAssignableFrom(params[0].getClass())) {
			NIResource res = (NIResource) params[0];
			logInfoList.addElement(createConfigCommandInfo(res, code));
		} else if(NIResourceID.class.isAssignableFrom(params[0].getClass())) {
			NIResourceID res = (NIResourceID) params[0];
			logInfoList.addElement(createConfigCommandInfo(res, code));
		} else {
			logger.error("Unexpected input parameter " + params[0].getClass().getName());
		}
		return logInfoList;
	}
	
	private Vector convertSingleArrayParamConfigCommand(NICommand cmd){
		return convertSingleArrayParamConfigCommand(cmd, 0);
	}
	
	private Vector convertSingleArrayParamConfigCommand(NICommand cmd, int location){
		logInfoList.clear();		
		Object[] params = cmd.getParameters();
		NIConfigResult[] results = null;
		Object data = cmd.retrieveResponseData();
		if (data != null) {
			results = (NIConfigResult[])data;
		}
		
		// location picks the parameter that holds the array, so commands whose first parameter is
		// a target pass 1. NIResourceID[] is tested before NIResource[].
		if (NIResourceID[].class.isAssignableFrom(params[location].getClass())) {
			NIResourceID[] res = (NIResourceID[])params[location];
			if (results != null)
			{
				// Entry i pairs with result i, so parameter and result counts must match. On a
				// mismatch nothing is added and an empty list is returned.
				if (res.length != results.length)
				{
					logger.debug_general("params.length != results.length, not expecting this, dont log..");
					
				} else {
					for (int i = 0; i < res.length; i++) {
						NIResourceID temp = res[i];
						String code = getExitCode(results[i]);				
						logInfoList.addElement(createConfigCommandInfo(temp, code));
					}
				}
			} else {
				// Without response data, every entry gets exit code "-1".
				for (int i = 0; i < res.length; i++) {
					NIResourceID temp = res[i];									
					logInfoList.addElement(createConfigCommandInfo(temp, getExitCode(null)));
				}
			}
		} else if(NIResource[].class.isAssignableFrom(params[location].getClass())) {
				NIResource[] res = (NIResource[])params[location];
				if (results != null)
				{
					// Same index pairing as for resource IDs: a length mismatch leaves the list
					// empty.
					if (res.length != results.length)
					{
						logger.debug_general("params.length != results.length, not expecting this, dont log..");
						
					} else {						
						for (int i = 0; i < res.length; i++) {
							NIResource temp = res[i];
							String code = getExitCode(results[i]);				
							logInfoList.addElement(createConfigCommandInfo(temp, code));
						}
					}
				} else {
					for (int i = 0; i < res.length; i++) {
						NIResource temp = res[i];									
						logInfoList.addElement(createConfigCommandInfo(temp, getExitCode(null)));
					}
				}
		} else {
			logger.error("Unexpected input parameter " + params[location].getClass().getName());
		}
		return logInfoList;
	}
	
	// This is for some commands does not need more parameters. e.g. AuthorizeDRKAction
	private Vector convertCommand(NICommand cmd, String ess, String resID, String paramString) {
		// The list always ends up holding exactly one entry.
		logInfoList.clear();
		// "-1" means the command carried no response data. Result codes are written in hex, so 255
		// logs as "ff" and 16 as "10". A negative code prints in its unsigned 32-bit form, so -1
		// becomes "ffffffff" and stays distinct from the "-1" placeholder. An empty result array
		// also leaves "-1".
		String code = "-1";
		Object data = cmd.retrieveResponseData();
		if (data != null) {
			if (data.getClass().isArray()) {
				// the first non-zero code wins, otherwise the last one
				NIResult[] res = (NIResult[])data;
				for (int i = 0; i < res.length; i++) {
					code = Integer.toHexString(res[i].getCode());
					if ( res[i].getCode() != 0 ) {
						break;
					}
				}
			} else {
				code = Integer.toHexString(((NIResult)data).getCode());
			}
		}
		logInfoList.add(new NIAuditLogCommandInfo(ess, 
				resID, 
				paramString, 
				"", 
				code));
		return logInfoList;
	}
	
	/**
	 * Extract the integer parameter from NICommand
	 * @param o Object that contains integer parameter
	 * @return integer value
	 */
	private int getInt(Object o) {

		// Returns -1 for null or any non-Integer, so a wrongly typed parameter appears in the
		// audit text as -1 instead of failing.
		int ret = -1;

		if(o instanceof Integer)
		{
			ret = ((Integer)o).intValue();
		}
		
		return ret;		
	}
	
	/**
	 * Example: an ID whose toString() is "A/B/C" yields "B/C". Only the part up to and including
	 * the first SEPARATOR is removed.
	 */
	private String getObjectID(NIResourceID resID) {
		return resID.toString().substring(
				resID.toString().indexOf(SEPARATOR) + 1);
	}	
	
	/**
	 * A missing result logs "-1". Otherwise the code is written in hex, so 10 becomes "a".
	 */
	private String getExitCode(NIResult res) { 
		String code = "-1";
		if (res != null) {
			code = Integer.toHexString(res.getCode());
		}
		return code;
	}
	
	/**
	 * With only an ID available, the object ID is used both as the resource ID and as the input
	 * parameter.
	 */
	private NIAuditLogCommandInfo createConfigCommandInfo(NIResourceID resID, String code) {
		String ess = resID.getESS().toString();
		String id = getObjectID(resID);
		return new NIAuditLogCommandInfo(ess, id, id, "", code);
	}
	
	/**
	 * With a full resource, the input parameter is the resource's own toString() while the
	 * resource ID stays the short object ID.
	 */
	private NIAuditLogCommandInfo createConfigCommandInfo(NIResource res, String code) {
		NIResourceID resID = res.getID();
		String ess = resID.getESS().toString();
		String id = getObjectID(resID);
		String inputParam = res.toString();
		return new NIAuditLogCommandInfo(ess, id, inputParam, "", code);
	}

	public Vector convertInstallSoftwarePID(NICommand cmd) {
		Object[] params = cmd.getParameters();
		// params[0] fills the ess field and is repeated as "sfi". params[1] is logged as the type.
		return convertCommand(cmd, params[0].toString(), "", "sfi= " + params[0].toString() +
				", type = " + params[1].toString());
	}

	public Vector convertUninstallSoftwarePID(NICommand cmd) {
		Object[] params = cmd.getParameters();
		return convertCommand(cmd, params[0].toString(), "", "sfi= " + params[0].toString() +
				", type = " + params[1].toString());
	}

	public Vector convertInstallCSM(NICommand cmd) {
		Object[] params = cmd.getParameters();
		return convertCommand(cmd, "", "", "software csm: " + params[0].toString());
	}

	public Vector convertConfigureHMCFirewall(NICommand cmd) {
		// Only the first restriction in the array is logged, and it must be an
		// NIHMCFirewallIPRestrictionImpl.
		NIHMCFirewallIPRestriction[] resArray = (NIHMCFirewallIPRestriction[])cmd.getParameters()[0];
		return convertCommand(cmd, "", "", "IP Address restriction Configured: "+((NIHMCFirewallIPRestrictionImpl)resArray[0]).toSimpleString());
	}
	
	public Vector convertSetAllowSuspend(NICommand cmd) {
		// Only the first entry of the array is logged.
		NIIPRestrictionSuspend[] resArray = (NIIPRestrictionSuspend[])cmd.getParameters()[0];
		return convertCommand(cmd, "", "", resArray[0].toString());
	}

/*Start CloudService*/
	public Vector convertCreateCloudServiceProvider(NICommand cmd) {
	
		Object[] params = cmd.getParameters();
		String cloudName = "";
		// Provider names are joined with "," and no spaces, and null or empty parameters give an
		// empty string. The ess field holds the command's return address, not a storage ID.
		if(params != null && params.length > 0) {
			NICloudServiceProvider[] nis = (NICloudServiceProvider[])params[0];
			for (int i = 0; i < nis.length; i++) {
				cloudName += nis[i].getCloudName();
					if (i != nis.length - 1) {
						cloudName += ",";
					}
			}
		}
		return convertCommand(cmd, cmd.getAddress().getReturnAddress().toString(), "", cloudName);
	
	}
	
	public Vector convertDeleteCloudServiceProvider(NICommand cmd) {
		
		Object[] params = cmd.getParameters();
		String cloudName = "";
		// Same joining rule as for creation, applied to the provider IDs.
		if(params != null && params.length > 0) {
			NICloudServiceProviderID[] nis = (NICloudServiceProviderID[])params[0];
			for (int i = 0; i < nis.length; i++) {
				cloudName += nis[i].getCloudName();
					if (i != nis.length - 1) {
						cloudName += ",";
					}
			}
		}
		return convertCommand(cmd, cmd.getAddress().getReturnAddress().toString(), "", cloudName);
	
	}
/*End CloudService*/
}
