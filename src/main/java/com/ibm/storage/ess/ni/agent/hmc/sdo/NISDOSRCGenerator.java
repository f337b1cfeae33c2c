/*
 * Formats one reference code and its storage facility into a single warning line of this program's
 * log; an instance holds that pair unchanged and may log it any number of times.
 */
package com.ibm.storage.ess.ni.agent.hmc.sdo;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * A system reference code (SRC) about a storage facility's SDO certificate, such as its offload.
 * The console's problem log that keeps SRCs is a program of the console, not part of this one:
 * the SRC is written to this program's log.
 */
public class NISDOSRCGenerator {

	private static final Logger logger = NILoggerFactory.getLogger(NISDOSRCGenerator.class);

	private final int src;

	private final String storageFacility;

	/**
	 * @param src             the reference code
	 * @param storageFacility the facility in the hardware server's MTMS form
	 */
	public NISDOSRCGenerator(int src, String storageFacility) {
		this.src = src;
		this.storageFacility = storageFacility;
	}

	public void logSRC() {
		// The %08X pattern writes the code as eight upper-case hex digits padded with zeros, so
		// src 0x1A2B logs as "SRC 00001A2B"; a negative int prints as its 32-bit two's complement.
		logger.warning("SRC " + String.format("%08X", src) + " for storage facility " + storageFacility);
	}
}
