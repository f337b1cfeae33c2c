package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NIFileHandler;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIProcessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class controls writing of entries into the local filesystem 
 * for Syslog audit. The file grows until it grows to a maximum size, 
 * at which point logrotate runs to rotate the file and start a 
 * new file.
 */

public class NIAuditLogSyslogFileHandler {

	private String fullSyslogFileName;

	private static final Logger logger = NILoggerFactory
			.getLogger(NIAuditLogSyslogFileHandler.class);

	private static final String fileSeparator = "/";
	private static final String FILE_NAME_SYSLOG = "audit_syslog.log";
	private PrintStream syslogOut = null;

	private boolean configured = false;
	/**
	 * 20 MiB, which is 20971520 bytes. Reaching it triggers rotation, not trimming.
	 */
	private long maxFileSize = 20 * 1024 * 1024;
	private File syslogFile;
	private static final String ROTATE_COMMAND = "/usr/sbin/logrotate";
	private static final String[] ROTATE_COMMAND_ARGS =
        {"-f", "/opt/essni/etc/audit_syslog.conf"};
	private long fileSize;

	/**
	 * Built eagerly when the class loads, so the path is taken from the first NIFileHandler
	 * registered at that moment.
	 */
	private static NIAuditLogSyslogFileHandler syslogFileHandler = new NIAuditLogSyslogFileHandler();

	// singleton pattern, so that there would be only one instance of the log
	// file writer
	public static synchronized NIAuditLogSyslogFileHandler 
	       getAuditLogSyslogFileHandler()
	{
		return syslogFileHandler;
	}

    // Constructor is private, and is invoked only once
	private NIAuditLogSyslogFileHandler() {
		init();
		open();
	}

	private void init() {
		String filename = ((NIFileHandler) NIFileHandler.getHandlers()
				.elementAt(0)).getFilename();
		String filePath = filename.substring(0, filename.lastIndexOf("/") + 1);
		StringBuffer buffer = new StringBuffer(filePath);
		buffer.append(FILE_NAME_SYSLOG);
		fullSyslogFileName = buffer.toString();
		syslogFile = new File(fullSyslogFileName);
		logger.debug_general("initiate a log file for syslog:"
				+ fullSyslogFileName);
	}

    private void close()
    {
        if (syslogOut != null)
            syslogOut.close();
    }

	private void open() {
		if (fullSyslogFileName == null) {
			return;
		}
		try {
		    // Creating the file first makes fileSize 0 for a new file.
		    if (!syslogFile.exists())
		    {
		        syslogFile.createNewFile();
		    }
			syslogOut = new PrintStream(new FileOutputStream(
					fullSyslogFileName, true));
	        fileSize = syslogFile.length();
			configured = true;
		} catch (IOException e) {
			configured = false;
		}
	}

	public void output(String s) {
		if (!configured)
			open();
		synchronized (syslogFile) {
			try {
				// This counts characters without the line separator, so rotation timing is
				// approximate.
				long len = s.length();
				// Rotating the audit_syslog.log when the log file size
				// exceed the defined limitation
				if ((fileSize + len) > maxFileSize) {
                    // The stream is closed before logrotate moves the file. open re-reads the
                    // length, so fileSize follows whatever rotate left on disk.
                    close();
                    rotate();
                    open();
				}
				syslogOut.println(s);
				fileSize = fileSize + len;
			} catch (Exception e) {
				logger.throwable(e);
			}
		}
	}
	
	private void rotate()
	{
	    // A non-zero exit is only logged, and writing continues to the reopened file.
	    if (NIProcessUtil.runAndGetExitCode(ROTATE_COMMAND , ROTATE_COMMAND_ARGS, null, null)
	            != 0)
	    {
	        logger.error("Failed to rotate audit_syslog.log file!!");
	    }
	 
	}
}
