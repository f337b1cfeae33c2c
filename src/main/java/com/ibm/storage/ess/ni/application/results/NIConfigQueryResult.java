/*
 * Returns the found resources as a raw List, so callers cast each element.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The outcome of a query: the resources found.
 */
public interface NIConfigQueryResult extends NIResult {

  List getResourceList();
}
