/*
 * Serializable value describing one host type. The name, description, payload and type number are
 * stored as given. The flags are decoded on demand into the discovery method and the block size,
 * so one int records both choices: flags 3 means REPORT LUNS and 520-byte blocks, and flags 0
 * means LUN polling and 512-byte blocks.
 */
package com.ibm.storage.ess.ni.ca;

import java.io.Serializable;

/**
 * A kind of host system (operating system and attachment) and how the storage facility presents
 * volumes to it: how the host discovers its LUNs and the logical block size it uses.
 */
public class NIHostType implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Address discovery: the host polls LUN positions, or asks with REPORT LUNS. */
	public static final int ADDRESS_DISCOVERY_LUN_POLLING = 0;
	public static final int ADDRESS_DISCOVERY_REPORT_LUN = 1;

	/** Flag bit: the host discovers its LUNs with REPORT LUNS. */
	public static final int FLAG_REPORT_LUN = 0x1;
	/** Flag bit: the host uses 520-byte blocks (otherwise 512). */
	public static final int FLAG_BLOCK_520 = 0x2;

	private String hostType;
	private String description;
	private String payload;
	/**
	 * The type number is stored but is not read anywhere in this class.
	 */
	private int type;
	private int flags;

	/**
	 * @param hostType the name of the host type, for example "pSeries"
	 * @param description its description
	 * @param payload the profile of the host ports of this type
	 * @param type the type number
	 * @param flags FLAG_* bits
	 */
	public NIHostType(String hostType, String description, String payload, int type, int flags) {
		this.hostType = hostType;
		this.description = description;
		this.payload = payload;
		this.type = type;
		this.flags = flags;
	}

	public String getHostType() {
		return hostType;
	}

	public int getAddressDiscovery() {
		// Only bit FLAG_REPORT_LUN is tested; other bits in flags do not affect the result.
		return (flags & FLAG_REPORT_LUN) != 0 ? ADDRESS_DISCOVERY_REPORT_LUN : ADDRESS_DISCOVERY_LUN_POLLING;
	}

	/**
	 * The logical block size in bytes: 512 or 520.
	 */
	public int getLogicalSize() {
		// Only bit FLAG_BLOCK_520 is tested; there is no other size.
		return (flags & FLAG_BLOCK_520) != 0 ? 520 : 512;
	}
}
