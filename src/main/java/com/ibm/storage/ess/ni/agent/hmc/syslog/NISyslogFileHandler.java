/*
 * Appends text lines to a log file and keeps a running count of how much has been written,
 * starting from the file's existing length. When the next message would push the count past the
 * limit, it closes the stream, runs logrotate with a config file derived from the log's name, and
 * reopens the file before writing. The constructor opens the file at once. `output()` holds a lock
 * on the `File` object for the whole check, rotate and write sequence, so concurrent calls on one
 * handler cannot interleave.
 */
package com.ibm.storage.ess.ni.agent.hmc.syslog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIProcessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class NISyslogFileHandler {
    private static final Logger logger = NILoggerFactory.getLogger(NISyslogFileHandler.class);

    private static final String ROTATE_COMMAND = "/usr/sbin/logrotate";

    /**
     * Directory searched for the rotation config; the file name is built from the log's base name
     * in `rotate()`.
     */
    static String ROTATE_CONFIG_DIR = "/opt/essni/etc/";

    protected PrintStream syslogOut = null;

    /**
     * Set only by a successful `open()`; while false, `output()` drops every message.
     */
    protected boolean configured = false;

    /**
     * Size limit of 1,048,576, compared against the running count of message characters.
     */
    private long maxFileSize = 1048576L;

    public File syslogFile;

    protected long fileSize;


    private String fullSyslogFileName = null;

    public NISyslogFileHandler(String fullSyslogFileName) {
        this.fullSyslogFileName = fullSyslogFileName;
        syslogFile = new File(fullSyslogFileName);
        open();
    }

    public void open() {
        if (fullSyslogFileName == null)
            return;
        try {
            if (!syslogFile.exists()) {
                syslogFile.createNewFile();
            }
            // Opened in append mode, so earlier content stays and the count from `length()` below
            // matches what is already on disk.
            syslogOut = new PrintStream(new FileOutputStream(fullSyslogFileName, true));
            fileSize = syslogFile.length();
            configured = true;
            logger.error("jdoe: configured");
        } catch (IOException e) {
            // On an I/O failure the handler stays unconfigured, so later messages are dropped
            // rather than written.
            logger.error("jdoe: un configured");
            configured = false;
        }
    }

    private void close() {
        if (syslogOut != null) {
            syslogOut.close();
        }
    }

    public void output(String message) {
        if (!configured) {
            logger.error("not configured");
            return;
        }

        synchronized (syslogFile) {
            try {
                long length = message.length();

                // Example: a count of 1,048,000 plus a 600-character message gives 1,048,600,
                // which exceeds 1,048,576, so the file is rotated before this message is written.
                if (fileSize + length > maxFileSize) {
                    // rotate the full log file, then reopen a fresh one
                    close();
                    rotate();
                    // Reopening reads the new file's length, which resets the running count.
                    open();
                }

                syslogOut.println(message);
                fileSize += length;
            } catch (Exception ex) {
                logger.throwable(ex);
            }
        }
    }


    private void rotate() {
        // Example: "/var/essni/logs/audit_syslog.log" gives the base name "audit_syslog.log", cut
        // at its first dot to "audit_syslog", giving "/opt/essni/etc/audit_syslog.conf".
        String baseName = fullSyslogFileName.substring(fullSyslogFileName.lastIndexOf("/") + 1);
        int dot = baseName.indexOf(".");
        String rotateConfigFile = ROTATE_CONFIG_DIR + (dot < 0 ? baseName : baseName.substring(0, dot)) + ".conf";
        // The "-f" option forces rotation whatever logrotate's own criteria say; a nonzero exit is
        // only logged, and `output()` reopens and writes anyway.
        int rc = NIProcessUtil.runAndGetExitCode(ROTATE_COMMAND, new String[]{"-f", rotateConfigFile}, null, null);
        if (rc != 0) {
            logger.error("Failed to rotate audit_syslog.log file!!");
        }
    }

}
