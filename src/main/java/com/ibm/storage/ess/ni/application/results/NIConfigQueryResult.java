package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.util.NICombinable;

import java.util.List;

/**
 * The outcome of a query: the resources found. The answers of the servers that were asked are
 * combined into one.
 */
public interface NIConfigQueryResult extends NIResult, NICombinable {

  List getResourceList();
}
