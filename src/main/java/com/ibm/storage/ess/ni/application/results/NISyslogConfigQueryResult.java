package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;

/**
 * The syslog servers configured.
 */
public interface NISyslogConfigQueryResult extends NIConfigQueryResult,
    NISecurityResult {
}
