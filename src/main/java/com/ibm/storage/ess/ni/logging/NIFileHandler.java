/*
 * Appends formatted records to a file and flushes after each one, so every record has reached the
 * stream before publish returns. The constructor resolves the path to an absolute one, creates
 * missing parent directories and opens the file in append mode. Only then does it register itself
 * in the static list, so a handler whose file fails to open is never listed.
 */
package com.ibm.storage.ess.ni.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Writes the trace to a file. Every handler created is kept, in order, in the list that
 * getHandlers() returns; the first one names the logging directory.
 */
public class NIFileHandler extends StreamHandler
{
	private static final Vector<Handler> handlers = new Vector<Handler>();

	private final String filename;

	public NIFileHandler(String filename) throws IOException
	{
		File file = new File(filename).getAbsoluteFile();
		file.getParentFile().mkdirs();
		this.filename = file.getPath();
		setOutputStream(new FileOutputStream(file, true));
		setFormatter(new SimpleFormatter());
		handlers.add(this);
	}

	public static Vector<Handler> getHandlers()
	{
		return handlers;
	}

	public String getFilename()
	{
		return filename;
	}

	public synchronized void publish(LogRecord record)
	{
		super.publish(record);
		flush();
	}
}
