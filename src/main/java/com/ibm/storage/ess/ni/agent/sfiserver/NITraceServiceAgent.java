/*
 * Serves the node's trace requests by working on files in the file transfer directory.
 * createPEPackage zips every plain file of the log directory into a new time-stamped package
 * there. The markStateSaveCopied overloads rename matching dumps with the copied suffix, and the
 * updateSSlist overloads rewrite the list file from the dumps not yet renamed. Both families pick
 * their dumps through dumps(), so a dump once marked drops out of the list and can no longer be
 * marked by name. The shorter overloads only fill in the name and the dump type.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIFileManagementServiceAgent;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.option.NIKonaOption;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.services.NITraceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The storage node's problem data: its PE packages and dumps, files of its file transfer directory
 * (from where the console fetches them). A PE package packs the files of the node's trace
 * directory. The statesaves are the files whose names hold "cpss", the ODD dumps those whose names
 * hold "ODDdump" (dump types 1 and 2 of NIFileManagementService, 0 for both); a dump marked copied
 * gets ".copied" added to its name, and the statesave list (file SSlist) names those not copied.
 * The option names the node the client directed the request to: this one.
 */
public class NITraceServiceAgent implements NITraceService
{
	private static final Logger logger = NILoggerFactory.getLogger(NITraceServiceAgent.class);

	/**
	 * Taken from NIFileManagementServiceAgent, so both agents use one directory; dumps are read
	 * from it and the package and the list are written into it.
	 */
	private static final String DIRECTORY = NIFileManagementServiceAgent.LPAR_LFT_DIRECTORY;

	/**
	 * Suffix that marks a dump copied; dumps() skips any file whose name ends in it.
	 */
	private static final String COPIED = ".copied";

	/** Code of a dump the node does not have. */
	private static final long PARAMETER_INVALID = -1099689422L;

	@Override
	public NIConfigResult createPEPackage(NIESSID essID, NIKonaOption option) throws NIServerException
	{
		// The log directory comes from the system property, with a fixed default. listFiles gives
		// null when the directory is missing or unreadable, and the loop below treats that as no
		// files, which leaves an empty package.
		File[] files = new File(System.getProperty(NILoggerFactory.LOG_DIR_PROPERTY, "/var/essni/logs")).listFiles();
		// The name holds the server name and the time to the second in yyyyMMddHHmmss form.
		File pkg = new File(DIRECTORY, "PEPackage." + NIMessageRouterMetaData.getEssServerName() + "."
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".zip");
		// The transfer directory is created first, because FileOutputStream cannot create missing
		// parent directories.
		pkg.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg)))
		{
			for (int i = 0; (files != null) && (i < files.length); i++)
			{
				// Subdirectories are skipped, and each file becomes one entry under its bare name,
				// so the package is flat.
				if (files[i].isFile())
				{
					zip.putNextEntry(new ZipEntry(files[i].getName()));
					Files.copy(files[i].toPath(), zip);
					zip.closeEntry();
				}
			}
		}
		catch (IOException e)
		{
			logger.throwable(e);
			// Any read or write failure ends the call with an error; the try block has already
			// closed the zip stream when this runs.
			throw new NIServerException(2, "PE package " + pkg + " not made: " + e.getMessage());
		}
		logger.debug_general("PE package " + pkg + " made");
		return new NIConfigResultImpl(essID, true, 0L);
	}

	/**
	 * Marks every statesave copied.
	 */
	@Override
	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option) throws NIServerException
	{
		// With no name and the statesave type, every statesave not yet copied is marked, while ODD
		// dumps are left as they are.
		return markStateSaveCopied(essID, option, null, NIFileManagementService.DUMP_TYPE_STATESAVE);
	}

	@Override
	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option, String statesave) throws NIServerException
	{
		// A named dump is looked up among both types.
		return markStateSaveCopied(essID, option, statesave, NIFileManagementService.DUMP_TYPE_ALL);
	}

	/**
	 * Marks the named dump of the type copied, or every dump of the type when none is named.
	 */
	@Override
	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option, String statesave, int type) throws NIServerException
	{
		boolean found = false;
		// Only dumps not yet marked are considered, so a name that already ends in the suffix
		// never matches, and marking the same dump twice reports it missing.
		for (File dump : dumps(type))
		{
			if ((statesave == null) || dump.getName().equals(statesave))
			{
				found = true;
				// Renaming appends the suffix in place. The first failed rename throws at once,
				// and the dumps renamed before it stay marked.
				if (!dump.renameTo(new File(dump.getPath() + COPIED)))
				{
					throw new NIServerException(2, "Dump " + dump + " not marked copied");
				}
			}
		}
		// A missing named dump gives a failed result rather than an exception; with no name given,
		// finding nothing is still a success.
		if (!found && (statesave != null))
		{
			logger.error("No dump " + statesave + " of type " + type);
			return new NIConfigResultImpl(essID, false, PARAMETER_INVALID);
		}
		return new NIConfigResultImpl(essID, true, 0L);
	}

	@Override
	public NIConfigResult updateSSlist(NIESSID essID, NIKonaOption option) throws NIServerException
	{
		return updateSSlist(essID, option, NIFileManagementService.DUMP_TYPE_ALL);
	}

	/**
	 * Writes the statesave list: the dumps of the type not marked copied, one name a line.
	 */
	@Override
	public NIConfigResult updateSSlist(NIESSID essID, NIKonaOption option, int type) throws NIServerException
	{
		// The directory is made so that the writer can open the list even before any dump exists.
		new File(DIRECTORY).mkdirs();
		// FileWriter truncates, so each call rewrites SSlist from scratch; with no matching dumps
		// the file is left empty.
		try (FileWriter list = new FileWriter(new File(DIRECTORY, "SSlist")))
		{
			for (File dump : dumps(type))
			{
				list.write(dump.getName() + "\n");
			}
		}
		catch (IOException e)
		{
			logger.throwable(e);
			throw new NIServerException(2, "Statesave list not written: " + e.getMessage());
		}
		return new NIConfigResultImpl(essID, true, 0L);
	}

	/**
	 * The dumps of the type not marked copied.
	 */
	private static List<File> dumps(int type)
	{
		List<File> dumps = new ArrayList<File>();
		File[] files = new File(DIRECTORY).listFiles();
		for (int i = 0; (files != null) && (i < files.length); i++)
		{
			String name = files[i].getName();
			boolean odd = name.indexOf("ODDdump") >= 0;
			// A file qualifies when it is plain, not marked copied, and its name holds one of the
			// two markers; a name holding both counts as an ODD dump. With DUMP_TYPE_ALL both
			// kinds pass, and otherwise the kind must equal the type asked for. For example, a
			// cpss file passes only for DUMP_TYPE_ALL or DUMP_TYPE_STATESAVE.
			if (files[i].isFile() && !name.endsWith(COPIED) && (odd || name.indexOf("cpss") >= 0)
					&& ((type == NIFileManagementService.DUMP_TYPE_ALL) || (type == (odd ? NIFileManagementService.DUMP_TYPE_ODD
							: NIFileManagementService.DUMP_TYPE_STATESAVE))))
			{
				dumps.add(files[i]);
			}
		}
		// The order follows listFiles, which guarantees no particular order, and both the list
		// file and the marking inherit that order.
		return dumps;
	}
}
