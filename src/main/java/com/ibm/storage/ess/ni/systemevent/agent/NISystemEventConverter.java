/*
 * Maps the numeric codes, option objects and identifiers found on resources to the words that
 * system events display. Dense codes index a table through lookup, sparse codes go through
 * switches, and options are named from their class names with the kind prefix cut off. Every
 * out-of-range code and null option falls back to the same UNKNOWN text instead of throwing. All
 * methods are static and share only the constant tables.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;

/**
 * Turns the codes and options that system events carry into the texts the events show. A code
 * not known here gives "unknow" (NIMArraySystemEventGenerator raises the severity on that text).
 */
public class NISystemEventConverter {

	/**
	 * The single fallback used by every converter, so callers see one text for anything not mapped
	 * here.
	 */
	private static final String UNKNOWN = "unknow";

	/**
	 * Each table is indexed by the code itself, so position is meaning: inserting or reordering an
	 * entry renames every later code. For example, MARRAY_DATA_STATUS maps 2 to "read only", while
	 * 6 and -1 give UNKNOWN.
	 */
	private static final String[] MARRAY_DATA_STATUS = { "normal", "degraded", "read only", "failed", "repairing",
			"inaccessible" };
	private static final String[] MARRAY_PENDING_ACTION = { "none", "assign", "unassign", "delete" };
	private static final String[] ET_AUTO_MODE = { "none", "tiered", "all" };
	private static final String[] ET_MONITOR = { "none", "automode", "all" };
	private static final String[] IOPM_MODE = { "disabled", "monitor", "managed" };
	private static final String[] HOST_CLUSTER_STATE = { "offline", "online", "degraded" };
	private static final String[] HOST_STATE = { "offline", "online" };
	private static final String[] HOST_PORT_STATE = { "logged off", "logged in" };
	private static final String[] ADDRESS_DISCOVERY = { "LUN polling", "report LUN" };
	private static final String[] SAM = { "standard", "track space efficient", "extent space efficient" };
	private static final String[] EAM = { "legacy rotate volumes", "rotate volumes", "rotate extents",
			"not applicable", "managed extents" };
	private static final String[] LIC_SCOPE = { "all", "FB", "CKD" };
	private static final String[] LIC_AUTH_LEVEL = { "inactive", "active" };
	/**
	 * Names of the consolidated volume states of NISystemEventUtil.getConsolidateVolumeState.
	 */
	private static final String[] VOLUME_STATE = { UNKNOWN, "configuration error", "reconfiguration error",
			"migration error", "pinned", "deconfiguration error", "inaccessible", "indeterminate data loss",
			"rank failed", UNKNOWN, "NVS data inaccessible", "configuration pending error", "transposition error",
			"normal", "configuring", "configuration pending", "reconfiguring", "migrating", "deconfiguring",
			"merging", "migration paused", "read only", "virtual space fault", "rank repairing",
			"configuration out of sync", "migration canceled" };

	private NISystemEventConverter() {
	}

	/**
	 * Both bounds are checked, so a negative code, or one at or past the table's length, gives
	 * UNKNOWN instead of an ArrayIndexOutOfBoundsException.
	 */
	private static String lookup(String[] names, int code) {
		return (code >= 0 && code < names.length) ? names[code] : UNKNOWN;
	}

	/**
	 * The name of an option: its class name without the name of its kind, e.g. FB for
	 * NIExtentTypeFB.
	 */
	private static String optionName(NIOption option, String kind) {
		// A null option gives UNKNOWN. fromNIRaidType checks null itself first, so it never
		// prefixes RAID to this text.
		if (option == null) {
			return UNKNOWN;
		}
		String name = option.getClass().getSimpleName();
		// The prefix is cut only when something follows it. A class named exactly like the kind,
		// or one not starting with it, keeps its whole simple name.
		return name.startsWith(kind) && name.length() > kind.length() ? name.substring(kind.length()) : name;
	}

	/**
	 * Configuration states of a managed array: 0-5, 21 and 56 are steps of the configuration, 6
	 * and 8 its failures, 22 a failed depopulation.
	 */
	public static String fromNIMArrayConfigStatus(int status) {
		// These codes are sparse, so a switch is used rather than a table. The codes 7, 9 to 20
		// and 23 to 55, like every other unlisted value, give UNKNOWN.
		switch (status) {
		case 0: return "normal";
		case 1: return "configuration pending";
		case 2: return "configuring";
		case 3: return "reconfiguring";
		case 4: return "reserved";
		case 5: return "deconfiguring";
		case 6: return "configuration error";
		case 8: return "deconfiguration error";
		case 21: return "depopulating";
		case 22: return "depopulation error";
		case 56: return "unassigned";
		default: return UNKNOWN;
		}
	}

	public static String fromNIMArrayDataStatus(int status) {
		return lookup(MARRAY_DATA_STATUS, status);
	}

	public static String fromNIMArrayPendingAction(int action) {
		return lookup(MARRAY_PENDING_ACTION, action);
	}

	/**
	 * @return A and the array number, e.g. A5
	 */
	public static String fromNIMArrayID(NIMArrayID id) {
		// A null ID gives an empty string rather than UNKNOWN, so the event shows nothing for a
		// missing array.
		return (id == null) ? "" : "A" + id.getMArrayNumber();
	}

	public static String fromNIExtentType(NIExtentType type) {
		return optionName(type, "NIExtentType");
	}

	public static String fromNIRaidType(NIRaidType type) {
		// The class name loses its prefix and RAID is put before it, so NIRaidTypeX shows as RAID
		// X.
		return (type == null) ? UNKNOWN : "RAID " + optionName(type, "NIRaidType");
	}

	public static String fromNIDataType(NIDataType type) {
		return optionName(type, "NIDataType");
	}

	public static String fromNIPowerMode(NISFPowerControlMode mode) {
		return optionName(mode, "NISFPowerControlMode");
	}

	public static String fromNIETAutoModeSetting(int mode) {
		return lookup(ET_AUTO_MODE, mode);
	}

	public static String fromNIETMonitorSetting(int mode) {
		return lookup(ET_MONITOR, mode);
	}

	public static String fromNIIOPMSetting(int mode) {
		return lookup(IOPM_MODE, mode);
	}

	/**
	 * Capacity status of an extent pool: 0 below the threshold, 1 above it, 10 full.
	 */
	public static String fromNIPoolCapStatus(int status) {
		// Codes 2 to 9, and any value not listed, give UNKNOWN.
		switch (status) {
		case 0: return "below threshold";
		case 1: return "threshold exceeded";
		case 10: return "full";
		default: return UNKNOWN;
		}
	}

	/**
	 * Capacity status of a space efficient repository, with the codes of the pool capacity status.
	 */
	public static String fromNITSERepositoryCapacityStatus(int status) {
		return fromNIPoolCapStatus(status);
	}

	public static String fromNIHostClusterState(int state) {
		return lookup(HOST_CLUSTER_STATE, state);
	}

	public static String fromNIHostState(int state) {
		return lookup(HOST_STATE, state);
	}

	public static String fromNIHostPortState(int state) {
		return lookup(HOST_PORT_STATE, state);
	}

	public static String fromNIAddressDiscovery(int addressDiscovery) {
		return lookup(ADDRESS_DISCOVERY, addressDiscovery);
	}

	/**
	 * The logical block size in bytes: 512 or 520.
	 */
	public static String fromNILBS(int logicalBlockSize) {
		// Only these two sizes pass through as their digits; any other size gives UNKNOWN, not its
		// number.
		return (logicalBlockSize == 512 || logicalBlockSize == 520) ? String.valueOf(logicalBlockSize) : UNKNOWN;
	}

	public static String fromNISAM(int method) {
		return lookup(SAM, method);
	}

	public static String fromNIEAM(int method) {
		return lookup(EAM, method);
	}

	/**
	 * The machine type and model of a volume (NIVolume.MTM_* of the 2107 family and the CKD
	 * device types).
	 */
	public static String fromNIMTM(int mtm) {
		// The checks fall into three groups: single 2107 models, the paired A models from 10 to
		// 23, and the CKD types from 40 to 44 in the switch. Values in between, such as 2 to 7 or
		// 24 to 39, give UNKNOWN. Traced: 10 is even, so it takes 0, and (10-10)/2+1 = 1 gives
		// 2107-A01. 11 gives 2107-A81. 23 is odd, and (23-10)/2+1 = 7 gives 2107-A87.
		if (mtm == 1) {
			return "2107-921";
		} else if (mtm == 8) {
			return "2107-099";
		} else if (mtm == 9) {
			return "2107-050";
		} else if (mtm >= 10 && mtm <= 23) {
			// A01, A81, A02, A82 ... A07, A87
			return "2107-A" + ((mtm % 2 == 0) ? "0" : "8") + ((mtm - 10) / 2 + 1);
		}
		// Reached only when no 2107 range matched; any other value gives UNKNOWN.
		switch (mtm) {
		case 40: return "3380-2";
		case 41: return "3380-3";
		case 42: return "3390-3";
		case 43: return "3390-9";
		case 44: return "3390-A";
		default: return UNKNOWN;
		}
	}

	/**
	 * Names the consolidated volume states of NISystemEventUtil.getConsolidateVolumeState.
	 */
	public static String fromNIVolumeState(int state) {
		// Entries 0 and 9 of the table are UNKNOWN as well, so those states show the same text as
		// an out-of-range code.
		return lookup(VOLUME_STATE, state);
	}

	/**
	 * The feature type number of a licensed feature key.
	 */
	public static String fromNILICFeatureKeyType(int type) {
		// No table is used: any integer, negative ones too, is shown as its decimal digits.
		return String.valueOf(type);
	}

	public static String fromNILICFeatureKeyAuthLevel(int level) {
		return lookup(LIC_AUTH_LEVEL, level);
	}

	/**
	 * The storage a feature key is for, from its storage type bits.
	 */
	public static String fromNILICFeatureKeyScope(int scope) {
		// Only 0 to 2 are named; a value of 3 or more gives UNKNOWN.
		return lookup(LIC_SCOPE, scope);
	}

	/**
	 * @return the WWPN as 16 upper case hex digits
	 */
	public static String fromWWPN(long wwpn) {
		// A negative WWPN already has 16 digits in two's complement. Smaller values are zero
		// padded, so 0x5005 gives 0000000000005005.
		return pad(Long.toHexString(wwpn), 16);
	}

	/**
	 * @return the value in upper case hex with at least the given number of digits, e.g. 0A
	 */
	public static String toHexString(int value, int digits) {
		// Digits is a minimum, never a cut: toHexString(0x1FF, 2) gives 1FF, and a negative int
		// always gives eight digits.
		return pad(Integer.toHexString(value), digits);
	}

	private static String pad(String hex, int digits) {
		// The text is upper-cased first, then zeros are inserted at the front one at a time until
		// the length reaches digits. A string already that long or longer is returned unchanged.
		StringBuffer padded = new StringBuffer(hex.toUpperCase());
		while (padded.length() < digits) {
			padded.insert(0, '0');
		}
		return padded.toString();
	}
}
