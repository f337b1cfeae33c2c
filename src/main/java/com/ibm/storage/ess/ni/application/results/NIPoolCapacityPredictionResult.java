/*
 * Returns parallel raw Lists: the element at index i of each capacity, RAID type and site
 * configuration list belongs to the mArray at index i of getMArrayIDs, for example index 2 of
 * every list describes the third ID.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.option.config.NIExtentType;

import java.util.List;

/**
 * The capacity an extent pool (of rank group poolID) would have with the mArrays assigned to it,
 * with the capacity, RAID type and array site configuration of each mArray in the order of the IDs.
 */
public interface NIPoolCapacityPredictionResult extends NIConfigResult {

  int getTotalCapacity();

  List getMArrayIDs();

  int getPoolID();

  NIExtentType getExtentType();

  List getMArrayCapacities();

  List getMArrayRaidTypes();

  List getMArraySiteConfigurations();
}
