/*
 * Works as lookup tables keyed by rank: getRanks and getVirtualRanks list the keys, and the ByRank
 * getters return the extents, capacity, meta extents or tier of one rank. getTierByRank is
 * overloaded on the ID type, so the declared type of the argument picks the real or the virtual
 * lookup at compile time.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import java.util.List;

/**
 * The extents a volume has on each rank.
 */
public interface NIQueryRankExtentsResult extends NIResult {

  List getRanks();

  long getExtentsByRank(NIRankID rankID);

  NIVolumeID getVolume();

  int getNumRanks();

  NIVolumeType getVolumeType();

  boolean isLimitExceeded();

  List getVirtualRanks();

  long getVirtualExtentsByRank(NIVirtualRankID virtualRankID);

  long getCapacityByRank(NIRankID rankID);

  int getMetaExtentsByRank(NIRankID rankID);

  int getTierByRank(NIRankID rankID);

  long getVirtualCapacityByRank(NIVirtualRankID rankID);

  int getVirtualMetaExtentsByRank(NIVirtualRankID rankID);

  int getTierByRank(NIVirtualRankID rankID);

  int getCustomerRankCount();

  int getMetaRankCount();

  int getVirtualRankCount();
}
