/*
 * Offers two static operations on fixed directories: running a shell command with its output
 * appended to a log, and copying a file between the two transfer directories. The location code
 * argument only appears in log text. The file names given are appended directly to the directory
 * paths.
 */
package com.ibm.storage.ess.ni.agent.common.rmcutil;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Runs commands on a storage node LPAR and fetches files from it, for the HMC. The LPAR is named by
 * its location code; the LPARs of this installation are reached on this machine, so commands run
 * in a local shell and files move between the LPAR's and the HMC's file transfer directories.
 */
public class NIMcApiAdapter {

	private static final Logger logger = NILoggerFactory.getLogger(NIMcApiAdapter.class);

	private static final String LPAR_TRANSFER_DIRECTORY = "/var/adm/ras/mm/";
	private static final String HMC_TRANSFER_DIRECTORY = "/var/adm/mm/";

	/**
	 * Runs the command; its output is appended to the log of that name in the LPAR's file
	 * transfer directory.
	 *
	 * @return the command's exit code
	 */
	public static int runCommandOnLpar(String locationCode, String command, String logName) throws Exception {
		logger.debug_general("Running on LPAR " + locationCode + ": " + command);
		// Creates the transfer directory if it is missing, so that opening the log file can
		// succeed.
		new File(LPAR_TRANSFER_DIRECTORY).mkdirs();
		// Standard error is merged into standard output. appendTo keeps the output of earlier runs
		// in the same log.
		Process p = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(LPAR_TRANSFER_DIRECTORY + logName))).start();
		// Blocks until the command exits. A nonzero code is logged and returned, not thrown. A
		// failed start or an interrupted wait raises an exception instead.
		int rc = p.waitFor();
		if (rc != 0) {
			logger.error("Command on LPAR " + locationCode + " ended with " + rc + ": " + command);
		}
		return rc;
	}

	/**
	 * Copies a file of the LPAR's file transfer directory to the HMC's one.
	 */
	public static void getFileFromLPAR(String locationCode, String lparFileName, String hmcFileName) throws IOException {
		logger.debug_general("Fetching " + lparFileName + " from LPAR " + locationCode + " as " + hmcFileName);
		// Creates the target directory first. With REPLACE_EXISTING, an existing file of that name
		// is overwritten, and a missing source file raises an IOException.
		new File(HMC_TRANSFER_DIRECTORY).mkdirs();
		Files.copy(new File(LPAR_TRANSFER_DIRECTORY + lparFileName).toPath(), new File(HMC_TRANSFER_DIRECTORY + hmcFileName).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}
}
