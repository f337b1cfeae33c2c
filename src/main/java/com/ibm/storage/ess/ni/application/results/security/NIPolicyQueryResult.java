/*
 * Returns the policies in a raw List from getPolicys, so callers cast each element.
 */
package com.ibm.storage.ess.ni.application.results.security;

import java.util.List;

/**
 * The authentication policies.
 */
public interface NIPolicyQueryResult extends NISecurityResult {

  List getPolicys();
}
