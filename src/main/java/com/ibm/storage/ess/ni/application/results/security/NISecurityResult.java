package com.ibm.storage.ess.ni.application.results.security;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * The outcome of a security request (user accounts, groups, policies) on the HMC.
 */
public interface NISecurityResult extends NIResult {
}
