/*
 * Builds, once and lazily, the lookup from audited command keys to entry IDs and from entry IDs to
 * their descriptive entries. The constructor walks BLOCKS, gives each command the next consecutive
 * ID from its block's first ID, and derives the entry text from the command key with describe and
 * words. It then adds the audit-log-filling alerts, whose texts are fixed. Both maps are filled
 * only in the constructor, so after getInstance returns, the getters only read them.
 */
package com.ibm.storage.ess.ni.auditLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The kinds of audit log entries: which commands are audited, under which entry ID, and the
 * static fields of each entry. Commands are keyed by the names NIAuditLogProcessor builds: the
 * method name, qualified by the service for same-named copy services and host methods, and
 * followed by the file set for file exports and imports. Entries 1200 to 1202 are the alerts of a
 * filling audit log; 1204 is reserved for the messages clients log themselves.
 */
public class NIAuditLogTable
{
	private static final String SERVICES = "com.ibm.storage.ess.ni.services.";
	private static final String FLASH_COPY = SERVICES + "NIFlashCopyService.";
	private static final String PPRC = SERVICES + "NIPPRCService.";
	private static final String HOST = SERVICES + "NIHostConfigurationService.";
	private static final String EXPORT = "exportFile.";
	private static final String IMPORT = "importFile.";

	/**
	 * Blocks of consecutive entry IDs: the first ID and the audited commands in ID order.
	 */
	private static final Object[][] BLOCKS = {
		{ 1000, new String[] { "createArray", "deleteArray", "createRank", "deleteRank",
			"createExtentPool", "modifyExtentPool", "deleteExtentPool", "mergeExtentPool", "assignRanks",
			"unassignRanks", "createLogicalSubsystem", "modifyLogicalSubsystems", "deleteLogicalSubsystems",
			"createVolumes", "createAliasVolumes", "modifyVolumes", "deleteVolumes", "releaseAllocatedSpace",
			"resetVolSoftFenceStatus", "resetVolSPIDFenceStatus", "createVolumeGroup", "modifyVolumeGroup",
			"deleteVolumeGroup", "createHostPort", "modifyHostPort", "deleteHostPort", "createHost",
			"modifyHost", "deleteHost", "createCluster", "modifyCluster", "deleteCluster", "modifyIOPortMask",
			"modifyVolumeMap", "modifyPort", "modifyCECNetworkPorts", "createSefcStorage", "modifySefcStorage",
			"deleteSefcStorage", "assign", "unassign", "reassign", "reserve", "release",
			"createResourceGroup", "modifyResourceGroup", "deleteResourceGroups", "modifyStorageFacility",
			"modifyESS", "modifyStoragePlex", "installFeatureKey", "installSoftwarePID",
			"uninstallSoftwarePID", "assignVolumes", HOST + "assignVolumes", "unassignVolumes",
			HOST + "unassignVolumes", "assignExtents", "unassignExtents", "resetAssignStatus",
			"suspendEasyTierLearning", "resumeEasyTierLearning", "resetEasyTierLearning",
			"suspendEasyTierMigration", "resumeEasyTierMigration", "createCloudServiceProvider",
			"deleteCloudServiceProvider", "warmstart", "onDemandDump", "onDemandDumpLight", "manualPowerOn",
			"manualPowerOff", "close" } },
		{ 1100, new String[] { "createPolicy", "deletePolicy", "modifyPolicy", "activatePolicy",
			"changePolicyName", "addUserAccount", "deleteUserAccount", "modifyUserAccountName",
			"modifyUserAccountPassword", "lockUserAccount", "unlockUserAccount", "assignUserAccount",
			"unassignUserAccount", "setUserAccountList", "addUserNameMapping", "removeUserNameMapping",
			"addUserGroupMapping", "removeUserGroupMapping", "setPeer", "removePeer", "exportAuditLogFile",
			"setLoginMessage", "setDaysToExpire", "setMaxFailedLogins", "setPasswordMinLength",
			"setPasswordMinAge", "setPasswordHistory", "resetPasswordSettings" } },
		{ 1130, new String[] { FLASH_COPY + "establish", FLASH_COPY + "withdraw",
			FLASH_COPY + "resetConsistencyGroupLongBusy", FLASH_COPY + "establishOverPPRCLink",
			FLASH_COPY + "withdrawOverPPRCLink", PPRC + "establish", PPRC + "suspend", PPRC + "terminate",
			PPRC + "establishPath", PPRC + "removePath", PPRC + "freezeConsistencyGroup",
			PPRC + "resetConsistencyGroupLongBusy", PPRC + "setPPRCCharacters", "startAsyncPPRC",
			"pauseAsyncPPRC", "resumeAsyncPPRC", "startSubordinateAsyncPPRC", "terminateSubordinateAsyncPPRC",
			"terminateAsyncPPRC", "forceTerminateAsyncPPRC", "manageSession", "manageMemberSession" } },
		{ 1205, new String[] { "createSyslogServer", "modifySyslogServer", "deleteSyslogServer",
			"enableTLS", "disableTLS", "createEkmServer", "modifyEkmServer", "deleteEkmServer",
			"createEncryptionGroup", "deleteEncryptionGroup", "relabelEncryptionGroup", "requestDRK",
			"requestRekeyDRK", "verifyDRK", "cancelDRKAction", "deconfigureDRK", "authenticateDRK", "inputDRK",
			"authorizeDRKAction", "disableDRK", "enableDRK", "modifyHMCAccess", "configureHMCFirewall",
			"setAllowSuspend", "initiateRemoteSupportVPN", "terminateRemoteSupportVPN", "acceptDisclaimer",
			"installCSM", "createPEPackage", "offloadPEPackage", "offloadDumpFiles", "generatePSTData",
			"applyPSTData", "createIPSecConnections", "deleteIPSecConnections", "activateIPSecConnections",
			"deactivateIPSecConnections", "startIPSecDaemon", "stopIPSecDaemon", "addIPSecCertificate",
			"removeIPSecCertificates", EXPORT + "auditLogs", EXPORT + "IPSec_Connection_File_Export",
			EXPORT + "IPSec_Connection_File_Export_All", EXPORT + "IPSec_Connection_File_Export_Stat",
			EXPORT + "IPSec_Connection_File_Export_Raw", EXPORT + "Performance_Data_Export_HMC_To_Client",
			EXPORT + "Performance_GUI_Formatted_Data_Export_HMC_To_Client",
			EXPORT + "PST_Source_Tar_Export_HMC_To_Client", EXPORT + "PST_Apply_Result_Export_HMC_To_Client",
			IMPORT + "Client_Log_Import", IMPORT + "Software_PID_Data_Import_Client_To_HMC",
			IMPORT + "Software_APP_Data_Import_Client_To_HMC", IMPORT + "Performance_Data_Import_To_Peer_HMC",
			IMPORT + "IPSec_Connection_File_Import", IMPORT + "IPSec_Certificate_File_Import",
			IMPORT + "PST_Data_Import_Client_To_HMC" } } };

	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static NIAuditLogTable instance = null;

	/** command key to entry ID */
	private final Map<String, String> entryIDs = new HashMap<String, String>();

	/** entry ID to entry */
	private final Map<String, NIAuditLogTableEntry> entries = new HashMap<String, NIAuditLogTableEntry>();

	private NIAuditLogTable()
	{
		// Each block's ID is advanced once per key, so a block's IDs follow its array order. For
		// example, "createArray" gets "1000" and "deleteArray" gets "1001". Adding a key in the
		// middle of a block shifts the IDs of every later key in that block.
		for (int i = 0; i < BLOCKS.length; i++)
		{
			int id = ((Integer) BLOCKS[i][0]).intValue();
			String[] keys = (String[]) BLOCKS[i][1];
			for (int j = 0; j < keys.length; j++, id++)
			{
				// IDs are stored as decimal strings, the same form the entries map and getEntry
				// use. A key listed twice would keep only its last ID.
				entryIDs.put(keys[j], Integer.toString(id));
				add(Integer.toString(id), describe(keys[j]));
			}
		}
		// These alerts have no command key, so getEntryID never returns them. They are reached
		// only through getEntry with the literal ID.
		add("1200", "Audit log file is 60% full");
		add("1201", "Audit log file is 75% full");
		add("1202", "Audit log file is full, the oldest entries were discarded");
	}

	/**
	 * synchronized makes sure the maps are built only once, even when several threads ask at the
	 * same time.
	 */
	public static synchronized NIAuditLogTable getInstance()
	{
		if (instance == null)
		{
			instance = new NIAuditLogTable();
		}
		return instance;
	}

	private void add(String id, String text)
	{
		entries.put(id, new NIAuditLogTableEntry(id, text));
	}

	/**
	 * @return the entry ID of an audited command, null when the command is not audited
	 */
	public String getEntryID(String methodName)
	{
		// Lookup is exact, so the caller must build the same qualified key that BLOCKS uses,
		// including the service or file-set part.
		return entryIDs.get(methodName);
	}

	/**
	 * @return the entry of the ID, null for an unknown ID
	 */
	public NIAuditLogTableEntry getEntry(String entryID)
	{
		return entries.get(entryID);
	}

	/**
	 * The text of a command key: "createIPSecConnections" gives "Create IP sec connections",
	 * "....NIFlashCopyService.establish" gives "FlashCopy: establish" and "exportFile.auditLogs"
	 * gives "Export file: auditLogs".
	 */
	private static String describe(String key)
	{
		// The last dot separates the qualifier from the final name, so a fully qualified service
		// key splits into the class path and the method.
		int dot = key.lastIndexOf('.');
		if (dot < 0)
		{
			String text = words(key);
			// Assumes a non-empty key; words has already lowercased the first word unless it was
			// all capitals.
			return Character.toUpperCase(text.charAt(0)) + text.substring(1);
		}
		String head = key.substring(0, dot);
		String tail = key.substring(dot + 1);
		if (head.startsWith(SERVICES))
		{
			// "…NIFlashCopyService" loses the leading NI and the trailing Service and becomes
			// "FlashCopy". The tail is still split into words.
			String service = head.substring(SERVICES.length()).replaceFirst("^NI", "").replaceFirst("Service$", "");
			return service + ": " + words(tail);
		}
		// For file keys the head is described recursively, but the tail (the file set name) is
		// kept exactly as written.
		return describe(head) + ": " + tail;
	}

	private static String words(String name)
	{
		// Splits between a lowercase letter and a capital, and before the last capital of a run
		// that is followed by a lowercase letter. "resetVolSPIDFenceStatus" becomes reset, Vol,
		// SPID, Fence and Status.
		String[] parts = name.split("(?<=[a-z])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
			{
				text.append(' ');
			}
			// All-capital parts such as "SPID" or "IP" keep their case; every other part is
			// lowercased, giving "reset vol SPID fence status".
			text.append(parts[i].equals(parts[i].toUpperCase()) ? parts[i] : parts[i].toLowerCase());
		}
		return text.toString();
	}
}
