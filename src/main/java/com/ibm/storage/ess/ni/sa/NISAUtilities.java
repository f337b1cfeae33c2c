/*
 * Gives the package's helpers one shared logger and a way to turn an exception's stack trace into
 * text.
 */
package com.ibm.storage.ess.ni.sa;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * The log of the system command helpers of this package.
 */
public class NISAUtilities
{
	private static final Logger log = Logger.getLogger("com.ibm.storage.ess.ni.sa");

	public static Logger getLog()
	{
		return log;
	}

	public static String getExceptionStackTrace(Throwable t)
	{
		// printStackTrace writes the whole trace, causes included, into the in-memory writer,
		// whose text is returned.
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
