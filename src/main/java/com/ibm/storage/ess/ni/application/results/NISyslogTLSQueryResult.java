package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;

/**
 * The syslog TLS settings.
 */
public interface NISyslogTLSQueryResult extends NIConfigQueryResult,
    NISecurityResult {
}
