/*
 * Call getRanks to learn which ranks hold extents, then pass each one to getExtentsByRank for its
 * count; a reduced form of NIQueryRankExtentsResult for auxiliary volumes.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

import java.util.List;

/**
 * The extents an auxiliary volume has on each rank.
 */
public interface NIQueryRankExtentsAuxVolResult extends NIResult {
  NIAuxVolumeID getAuxVolume();
  NIAuxVolumeType getAuxVolumeType();
  /** The ranks holding extents of the volume, as NIRankID. */
  List getRanks();
  long getExtentsByRank(NIRankID rankID);
}
