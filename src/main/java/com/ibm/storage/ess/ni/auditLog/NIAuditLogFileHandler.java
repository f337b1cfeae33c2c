package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.syslog.NISyslogFileHandler;
import com.ibm.storage.ess.ni.agent.hmc.syslog.NISyslogFileHandlerFactory;
import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogEntry;
import com.ibm.storage.ess.ni.emailer.NIEmailerClient;
import com.ibm.storage.ess.ni.logging.NIFileHandler;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
 * This class controls writing of entries into the audit log file.
 * The file grows until it grows to a maximum size, at which point
 * entries are discarded to keep the file from becoming more than
 * a maximum size.
 * <P>
 * Alerts are produced at 60%, 75%, and 100%, after which the oldest
 * part of the file is discarded.   After that, the percentage resets
 * and produces more alerts.   This cycle can repeat indefinitely as
 * load dictates.
 */

public class
NIAuditLogFileHandler {

	/**
	 * Both singleton handlers log under this logger.
	 */
	private static final Logger logger =
		NILoggerFactory.getLogger(NIAuditLogProcessor.class);
	private static final String FILE_NAME = "audit.log";
	private static final String AUDIT_LOG_PROPERTY =
		"AuditLogFileProperty";
	/**
	 * 50 MiB, which is 52428800 bytes. The 60% and 75% alerts fire above 31457280 and 39321600
	 * bytes.
	 */
	private static final int DEFAULT_FILE_SIZE = 50 * 1024 * 1024;
	private static final String fileSeparator = "/";

	private long maxFileSize = DEFAULT_FILE_SIZE;

	private long fileSize;
	private PrintStream out = null;
	private File outputFile = null;
	private boolean configured = false;
	private String fullFileName = null;
	private String fileName = FILE_NAME;
	private String filePath;

	// booleans to make sure we only send each alert once per fill cycle
	private static boolean alert60FullNotified = false;
	private static boolean alert75FullNotified = false;

	/**
	 * After a trim, the file keeps about this fraction of maxFileSize, taken from its newest end
	 * (see trim).
	 */
	private static final double TRIM_FACTOR = 0.5;

	// table used to build the alert entries
	private NIAuditLogTable auditLogTable =
			NIAuditLogTable.getInstance();

	//Singleton
	private static NIAuditLogFileHandler fileHandler = null;
	
    // The syslog audit log handler writes to a log file as well.
    private NISyslogFileHandler auditSyslogFileHandler = null;

	private static final int TRIM_BUFFER_SIZE = 1024;


	private
	NIAuditLogFileHandler()
	{

		setFileName();
		auditSyslogFileHandler =
				NISyslogFileHandlerFactory.getInstance().
				getNISyslogFileHandler(0);

	}
	
	/**
	 * Creates the single instance on first use. It is synchronized so that concurrent first
	 * callers share one instance.
	 */
	public static synchronized NIAuditLogFileHandler getInstance()
	{
		if (fileHandler == null)
		{
			fileHandler = new NIAuditLogFileHandler();
		}
		
		return fileHandler;
	}

	private void
	setFileName()
	{
		fullFileName = System.getProperty(AUDIT_LOG_PROPERTY);

		if (fullFileName != null)
		{
			// get file name and file path
			fileName = fullFileName.substring(
				fullFileName.lastIndexOf(fileSeparator) + 1);
			// filePath keeps the trailing "/". If the property has no "/", fileName is the whole
			// value and filePath is empty.
			filePath = fullFileName.substring(0, fullFileName.lastIndexOf(fileSeparator) + 1);

		}
		else
		{
			// calculate path with no file name first, then build a full file name
			String filename =
				((NIFileHandler)NIFileHandler.
					getHandlers().elementAt(0)).getFilename();
			// With no property set, audit.log goes in the directory of the first registered
			// NIFileHandler.
			filePath = filename.substring(0, filename.lastIndexOf(fileSeparator) + 1);
			StringBuffer buffer = new StringBuffer(filePath);
			buffer.append(fileName);
			fullFileName = buffer.toString();
		}


	}

	private void
	configure()
	{

		// With no file name, nothing is opened and configured stays false, so every later call
		// tries again.
		if (fullFileName == null)
		{
			return;
		}

		try
		{
			outputFile = new File(fullFileName).getAbsoluteFile();
			// fileSize starts from the existing file's length, because earlier entries are kept.
			fileSize = outputFile.length();
			File path = outputFile.getParentFile();

			// create the path if it doesn't exist yet	
			if (!path.exists())
			path.mkdirs();

			// Append mode keeps earlier entries, and each write lands at the current end of file,
			// so output continues correctly after trim shortens the file in place.
			out = new PrintStream(new FileOutputStream(fullFileName, true));
			configured = true;
		}
		catch (IOException e)
		{
			configured = false;
		}



	}

	public void
	trim(boolean forceTrim)
	{
		RandomAccessFile reader, writer;
		long readPosition;
		int numToWrite;

		byte[] bufArea = new byte[TRIM_BUFFER_SIZE];

		reader = null;
		writer = null;

		if (!configured)
		configure();

		// This is the same lock that output and copyTo use. output calls trim while already
		// holding it, which Java's reentrant monitors allow.
		synchronized (outputFile)
		{
			fileSize = outputFile.length();

			if (forceTrim || fileSize > maxFileSize)
			{
				logger.debug_general("Trimming file "
					+ fileName + ", size was " + fileSize + " bytes");

				// This is where the kept tail starts, so the newest TRIM_FACTOR * maxFileSize
				// bytes remain. With a 50 MiB limit and a 60 MiB file, 10 MiB + 25 MiB = 35 MiB,
				// so the last 25 MiB are kept.
				readPosition = (long)((fileSize - maxFileSize)
					+ (TRIM_FACTOR * maxFileSize));


				// open both the reader and writer, but first
				// check for errors

				try
				{
					reader = new RandomAccessFile(outputFile, "r");
				}
				catch (FileNotFoundException e)
				{
					logger.error("Error: file not found when trying to "
						+ "open " + fileName + " for reading");
					logger.throwable(e);
					// quit, don't trim
					return;
				}

				try
				{
					// This is a second handle on the same file, starting at offset 0. The tail is
					// copied forward over the head.
					writer = new RandomAccessFile(outputFile, "rw");
				}
				catch (FileNotFoundException e)
				{
					logger.error("Error: file not found when trying to "
						+ "open " + fileName + " for reading");
					logger.error("Error: this should never happen "
						+ "since we were just able to find it for reading");
					logger.throwable(e);

					// close the reader we had already opened.
					try
					{
						reader.close();
					}
					catch (IOException e2)
					{
						logger.error("Error: exception caught when closing"
							+ " the reader for " + fileName
							+ " while aborting");
						logger.throwable(e2);
					}
					return;
				}

				// move the reader to its start position and copy the
				// remaining tail of the file to the beginning

				try
				{
					// The reader starts at or beyond the writer and both advance by the same
					// count, so no byte is overwritten before it is read.
					reader.seek(readPosition);

					numToWrite = reader.read(bufArea, 0, TRIM_BUFFER_SIZE);

					while (numToWrite > 0)
					{
						writer.write(bufArea, 0, numToWrite);
						numToWrite = reader.read(bufArea, 0, TRIM_BUFFER_SIZE);
					}

				}
				catch (IOException e)
				{
					// A failure here stops the copy partway. The length is still set below to what
					// was written.
					logger.error("Error: IOException while trimming.... "
						+ "file " + fileName + " may be inconsistent");
					logger.throwable(e);
				}


				// next close the reader ... we have no use for it anymore
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					logger.error("Error: IOException when closing the reader "
						+ "for " + fileName);
					logger.throwable(e);
				}

				// set file length to mark the end of the old
				// (large) file in the case the file is shorter

				try
				{
					// The writer's position equals the number of bytes copied, so cutting the file
					// there drops the old tail.
					fileSize = writer.getFilePointer();

					writer.setLength(fileSize);
				}
				catch (IOException e)
				{
					logger.error("Error: IOException while truncating "
						+ "the file " + fileName );
					logger.throwable(e);
				}


				// now close the writer
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					logger.error("Error: IOException when closing the "
						+ "writer for " + fileName);
					logger.throwable(e);
				}

				writer = null;
				reader = null;

			}

			// This runs whether or not a trim happened. fileSize is then re-read from disk,
			// replacing the estimate kept by output.
			logger.debug_general("Trimming file "
				+ fileName + " completed, size reduced to " + fileSize +
				"bytes");
			// reset "next unused buffer" pointer
			fileSize = outputFile.length();
		} // end of synchronized block

	}

	public void
	output(String logEntry)
	{

		NIAuditLogEntry alert = null;

		if (!configured)
		configure();

		synchronized (outputFile)
		{
			try
			{

				// This counts characters, not bytes, and leaves out the line separator that
				// println adds, so fileSize is an estimate between trims.
				long len = logEntry.length();

				// Thresholds are checked against the size before this entry. On overflow the file
				// is trimmed, both alerts are re-armed and the full alert is queued, so the
				// 60/75/100 cycle starts again.
				if ((fileSize + len) > maxFileSize)
				{
					trim(true);
					alert60FullNotified = false;
					alert75FullNotified = false;
					alert = createAlertEntry("1202");  // full alert
				}
				else if ((fileSize > 0.75*maxFileSize)
						&& (! alert75FullNotified))
				{
					// Setting both flags keeps a 60% alert from following the 75% one when the
					// size jumped straight past 75%.
					alert = createAlertEntry("1201");
					alert75FullNotified = true;
					alert60FullNotified = true;
				}
				else if ((fileSize > 0.6*maxFileSize)
						&& (! alert60FullNotified))
				{

					alert = createAlertEntry("1200");
					alert60FullNotified = true;
				}

				// The entry is written before any alert, so the alert follows the entry that
				// crossed the threshold.
				out.println(logEntry);

				// print the alert entry.   It may be null

				if (alert != null)
				{
					String alertStr = alert.toString();
					out.println(alertStr);
					fileSize = fileSize + alertStr.length();
					sendEmailAlert(alert);
				}

				fileSize = fileSize + len;
			}
			catch (Exception e)
			{
				logger.throwable(e);
			}
		} // end synchronized
	}

	public void output(NIAuditLogEntry entry)
	{
            // Writes the audit log form first, then the syslog form through the handler obtained
            // from the factory.
            output(NIAuditLogEntryFormatter.formatEntry(entry));
            // next write out the syslog format of the entry. 
            String s = NIAuditLogEntryFormatter.formatEntry(entry, false);
            auditSyslogFileHandler.output(s);
    }

	private NIAuditLogEntry createAlertEntry(String entryID)
	{

		// get the alert entry from the alert table, and
		// populate it with context-specific fields

		NIAuditLogEntryImpl auditLogEntry = new NIAuditLogEntryImpl();
		auditLogEntry.setLogLocation(NIAuditLogUtil.getLogLocation());

		auditLogEntry.setStaticFields(
			auditLogTable.getEntry(entryID));

		return auditLogEntry;
	}

	private void sendEmailAlert(NIAuditLogEntry alert)
	{
		NIEmailerClient.getInstance().send(alert.getIDText(), "");
		logger.debug_general("NIAuditLog alert sent: " + alert.getIDText());
	}

	String
	getFilePath()
	{
		return filePath;
	}

	public String
	getFullFileName()
	{
		return fullFileName;
	}

	public void copyTo(OutputStream output)
		throws IOException
	{
		if (!configured)
		configure();

		// Holding the file lock keeps output and trim from changing the file during the copy.
		synchronized (outputFile)
		{
			FileInputStream in = new FileInputStream(outputFile);
			byte[] buf = new byte[1024];

			int count;

			while ((count = in.read(buf)) > 0)
			{
				output.write(buf, 0, count);
			}

			in.close();
		}
	}

}
