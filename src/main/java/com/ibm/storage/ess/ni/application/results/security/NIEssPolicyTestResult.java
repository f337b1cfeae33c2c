/*
 * Extends the policy test result with remote details: the login URL, group names as strings, and
 * the token as raw bytes with a type string.
 */
package com.ibm.storage.ess.ni.application.results.security;

import java.net.URL;

/**
 * The outcome of testing credentials against a remote (ESS) authentication policy, with the login
 * server used, the groups the server reported and the token it issued.
 */
public interface NIEssPolicyTestResult extends NIPolicyTestResult {

  URL getLoginURL();

  String[] getRemoteUserGroups();

  byte[] getTokenData();

  String getTokenType();
}
