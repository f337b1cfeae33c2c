/*
 * Loading this class sets up the com.ibm.storage.ess logger once: level FINE, plus an
 * NIFileHandler at level ALL, so records are filtered by the logger's level rather than the
 * handler's. When the file cannot be opened, the failure goes to the logger and no maintenance
 * timer starts. getLogger wraps the owner's class name in a new Logger on every call.
 */
package com.ibm.storage.ess.ni.logging;

import java.io.IOException;
import java.util.logging.Level;

import com.ibm.storage.ess.logging.Logger;

/**
 * Hands out the trace loggers. The first call registers the trace file, essni.log in the directory
 * named by the system property com.ibm.storage.ess.ni.logging.LogDir (default /var/essni/logs), and
 * starts the maintenance of that directory.
 */
public class NILoggerFactory
{
	public static final String LOG_DIR_PROPERTY = "com.ibm.storage.ess.ni.logging.LogDir";

	private static final String DEFAULT_LOG_DIR = "/var/essni/logs";

	private static final String LOG_FILE = "essni.log";

	private static final java.util.logging.Logger root = java.util.logging.Logger.getLogger("com.ibm.storage.ess");

	static
	{
		root.setLevel(Level.FINE);
		try
		{
			NIFileHandler handler = new NIFileHandler(System.getProperty(LOG_DIR_PROPERTY, DEFAULT_LOG_DIR) + "/" + LOG_FILE);
			handler.setLevel(Level.ALL);
			root.addHandler(handler);
			NIFileMaintenanceThread.start();
		}
		catch (IOException e)
		{
			root.log(Level.WARNING, "cannot open the trace file", e);
		}
	}

	private NILoggerFactory()
	{
	}

	public static Logger getLogger(Class owner)
	{
		return new Logger(owner.getName());
	}
}
