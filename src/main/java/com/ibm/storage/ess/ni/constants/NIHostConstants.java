/*
 * Builds a fixed table of host type entries at class load, indexed by slot number, and answers
 * lookups by name and by index. The static block fills slots 0 to 20 and 31 through add, leaving
 * 21 to 30 null. findHostTypeIndex turns a name into an index, and getHostTypeInstance turns an
 * index back into an entry, falling back to the custom entry.
 */
package com.ibm.storage.ess.ni.constants;

import com.ibm.storage.ess.ni.ca.NIHostType;

/**
 * The host types the storage facility knows, by index (0 to 31). Index 31 stands for a host type
 * the table does not know.
 */
public class NIHostConstants {

	public static final int CUSTOM_HOST_TYPE_INDEX = 31;

	private static final int REPORT_LUN = NIHostType.FLAG_REPORT_LUN;
	private static final int BLOCK_520 = NIHostType.FLAG_BLOCK_520;

	/**
	 * Sized so the custom index is the last slot, giving 32 entries.
	 */
	private static final NIHostType[] HOST_TYPES = new NIHostType[CUSTOM_HOST_TYPE_INDEX + 1];
	static {
		add(0, "pSeries", "IBM pSeries, RS/6000 and RS/6000 SP servers (AIX)", "IBM pSeries - AIX", REPORT_LUN);
		add(1, "pSeriesPowerswap", "IBM pSeries servers with PowerSwap", "IBM pSeries - AIX with Powerswap support", REPORT_LUN);
		add(2, "iSeries", "IBM iSeries servers (OS/400)", "IBM iSeries - OS/400", BLOCK_520);
		add(3, "zLinux", "IBM zSeries servers (Linux)", "IBM zSeries - zLinux", REPORT_LUN);
		add(4, "LinuxRHEL", "Intel based servers (Red Hat Linux)", "Intel - Linux RHEL", REPORT_LUN);
		add(5, "LinuxSuse", "Intel based servers (SUSE Linux)", "Intel - Linux Suse", REPORT_LUN);
		add(6, "Linux", "Intel based servers (Linux)", "Intel - Linux", 0);
		add(7, "Win2000", "Intel based servers (Windows 2000)", "Intel - Windows 2000", 0);
		add(8, "Win2003", "Intel based servers (Windows 2003)", "Intel - Windows 2003", REPORT_LUN);
		add(9, "Win2008", "Intel based servers (Windows 2008)", "Intel - Windows 2008", REPORT_LUN);
		add(10, "Win2012", "Intel based servers (Windows 2012)", "Intel - Windows 2012", REPORT_LUN);
		add(11, "VMWare", "VMware ESX", "VMWare", REPORT_LUN);
		add(12, "Sun", "SUN servers (Solaris)", "SUN - Solaris", 0);
		add(13, "Hp", "HP servers (HP-UX)", "HP - HP/UX", 0);
		add(14, "HpTru64", "HP AlphaServer (Tru64 UNIX)", "HP - Tru64", REPORT_LUN);
		add(15, "HpVms", "HP AlphaServer (OpenVMS)", "HP - Open VMS", REPORT_LUN);
		add(16, "SGI", "SGI Origin servers (IRIX)", "SGI - IRIX", 0);
		add(17, "Novell", "Novell NetWare", "Novell", 0);
		add(18, "SVC", "SAN Volume Controller", "San Volume Controller", REPORT_LUN);
		add(19, "nSeries", "IBM N series gateways", "IBM N series Gateway", REPORT_LUN);
		add(20, "AppleOSX", "Apple servers (Mac OS X)", "Apple - OSX", REPORT_LUN);
		// The custom entry has an empty payload and no flags.
		add(CUSTOM_HOST_TYPE_INDEX, "Custom", "Host type not known to the storage facility", "", 0);
	}

	private NIHostConstants() {
	}

	/**
	 * Each entry carries its own slot number as its index; a second add to the same slot replaces
	 * the earlier entry.
	 */
	private static void add(int index, String name, String description, String payload, int flags) {
		HOST_TYPES[index] = new NIHostType(name, description, payload, index, flags);
	}

	/**
	 * The index of the host type of that name (case ignored), -1 when the table does not know it.
	 */
	public static int findHostTypeIndex(String hostType) {
		if (hostType == null) {
			return -1;
		}
		// Surrounding spaces are dropped, so " Win2008 " finds slot 9.
		String name = hostType.trim();
		// Stops before the custom slot, so the name Custom is never found and gives -1; the null
		// slots 21 to 30 are skipped.
		for (int i = 0; i < CUSTOM_HOST_TYPE_INDEX; i++) {
			if (HOST_TYPES[i] != null && HOST_TYPES[i].getHostType().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The host type at that index; the custom type for an index without an entry.
	 */
	public static NIHostType getHostTypeInstance(int index) {
		// A negative index, an index of 32 or more, or an empty slot such as 25 all give the
		// custom entry, never null.
		if (index >= 0 && index < HOST_TYPES.length && HOST_TYPES[index] != null) {
			return HOST_TYPES[index];
		}
		return HOST_TYPES[CUSTOM_HOST_TYPE_INDEX];
	}
}
