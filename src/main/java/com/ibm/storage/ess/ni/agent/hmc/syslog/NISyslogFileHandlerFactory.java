/*
 * Maps four log-type codes to fixed log file paths and hands out file handlers from one shared
 * factory instance. The audit handler is created on first request and the same instance is
 * returned afterwards. Each of the three system-event types gets a new handler per call, and each
 * new handler opens its own stream on the file. An unknown type code yields null.
 */
package com.ibm.storage.ess.ni.agent.hmc.syslog;

import java.util.Hashtable;

public class NISyslogFileHandlerFactory {

    public static final int TYPE_AUDIT_LOG = 0;
    public static final int TYPE_SYSTEM_EVENT_INFO = 1;
    public static final int TYPE_SYSTEM_EVENT_WARNING = 2;
    public static final int TYPE_SYSTEM_EVENT_ERROR = 3;

    public static final String AUDIT_LOG_FILE = "/var/essni/logs/audit_syslog.log";
    public static final String SYSTEM_EVENT_INFO_FILE = "/var/essni/logs/niSystemEvent_syslog_info.log";
    public static final String SYSTEM_EVENT_WARNING_FILE = "/var/essni/logs/niSystemEvent_syslog_warn.log";
    public static final String SYSTEM_EVENT_ERROR_FILE = "/var/essni/logs/niSystemEvent_syslog_error.log";

    /**
     * Type code to file path; filled once by the static block below and read only by
     * `getNISyslogFileHandler`.
     */
    protected static Hashtable<Integer, String> LOG_FILES = new Hashtable<Integer, String>();

    static {
        LOG_FILES.put(TYPE_AUDIT_LOG, AUDIT_LOG_FILE);
        LOG_FILES.put(TYPE_SYSTEM_EVENT_INFO, SYSTEM_EVENT_INFO_FILE);
        LOG_FILES.put(TYPE_SYSTEM_EVENT_WARNING, SYSTEM_EVENT_WARNING_FILE);
        LOG_FILES.put(TYPE_SYSTEM_EVENT_ERROR, SYSTEM_EVENT_ERROR_FILE);
    }


    /**
     * Cached audit handler, shared by every caller that asks for `TYPE_AUDIT_LOG`.
     */
    private NISyslogFileHandler auditSyslogFileHandler = null;

    private static NISyslogFileHandlerFactory factory = null;

    /**
     * Synchronized so two threads calling first at the same time cannot create two factories.
     */
    public static synchronized NISyslogFileHandlerFactory getInstance() {
        if (factory == null) {
            factory = new NISyslogFileHandlerFactory();
        }
        return factory;
    }


    /**
     * Synchronized so the null check and creation of the audit handler happen once, even under
     * concurrent first requests.
     */
    public synchronized NISyslogFileHandler getNISyslogFileHandler(int type) {
        switch (type) {
            case TYPE_AUDIT_LOG:
                if (auditSyslogFileHandler == null) {

                    auditSyslogFileHandler = new NISyslogFileHandler(LOG_FILES.get(TYPE_AUDIT_LOG));
                }
                return auditSyslogFileHandler;

            case TYPE_SYSTEM_EVENT_INFO:
                // No caching here, so two callers get two handlers with separate locks and size
                // counts for the same file.
                return new NISyslogFileHandler(LOG_FILES.get(TYPE_SYSTEM_EVENT_INFO));

            case TYPE_SYSTEM_EVENT_WARNING:
                return new NISyslogFileHandler(LOG_FILES.get(TYPE_SYSTEM_EVENT_WARNING));

            case TYPE_SYSTEM_EVENT_ERROR:
                return new NISyslogFileHandler(LOG_FILES.get(TYPE_SYSTEM_EVENT_ERROR));

        }
        // Reached for any code other than 0 through 3; callers must handle null.
        return null;
    }


}
