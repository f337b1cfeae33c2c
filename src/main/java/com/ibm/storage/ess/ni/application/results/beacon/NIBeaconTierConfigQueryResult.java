/*
 * Reports one tier of a pool, named by getTierNumber, as extent counts (total, free, assigned,
 * pending migration) and the matching capacities, plus the percent of assignable capacity left and
 * a segment size flag.
 */
package com.ibm.storage.ess.ni.application.results.beacon;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The extents and capacity of one tier of an extent pool.
 */
public interface NIBeaconTierConfigQueryResult extends NIResult {

  NIExtentPoolID getExtentPoolID();

  int getFreeExtents();

  int getNumberAssignPendingMigration();

  int getPercentAssignCapacityRemaining();

  int getAssignedExtents();

  int getTierNumber();

  int getTotalExtents();

  long getTotalCapacity();

  long getFreeCapacity();

  long getAssignedCapacity();

  long getCapacityAssignPendingMigration();

  int getSegSizeFlag();
}
