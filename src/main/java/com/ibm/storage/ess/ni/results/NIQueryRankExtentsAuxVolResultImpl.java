/*
 * Records how the extents of one auxiliary volume are spread over ranks. The constructor copies
 * the given map into its own HashMap and separately lists the map's keys, so getRanks follows the
 * argument's iteration order while lookups go through the copy. The failure constructor leaves
 * both the map and the list empty, so every rank reads as 0 extents.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NIQueryRankExtentsAuxVolResult implementation.
 */
public class NIQueryRankExtentsAuxVolResultImpl extends
    NIResultImpl implements NIQueryRankExtentsAuxVolResult {
  private static final long serialVersionUID = 1L;
  private NIAuxVolumeID auxVolume;
  private NIAuxVolumeType auxVolumeType;
  private Map<NIRankID, Long> extentsByRank = new HashMap<NIRankID, Long>();
  private List ranks = new ArrayList();

  public NIQueryRankExtentsAuxVolResultImpl(boolean isSuccessful, long code) {
    super(isSuccessful, code);
  }

  /**
   * @param extentsByRank the extents on each rank, in the order of the ranks
   */
  public NIQueryRankExtentsAuxVolResultImpl(boolean isSuccessful, long code, NIAuxVolumeID auxVolume,
      NIAuxVolumeType auxVolumeType, Map<NIRankID, Long> extentsByRank) {
    super(isSuccessful, code);
    this.auxVolume = auxVolume;
    this.auxVolumeType = auxVolumeType;
    // A null map throws NullPointerException here. Because the entries are copied, later changes
    // to the caller's map do not show in this result.
    this.extentsByRank.putAll(extentsByRank);
    // The order comes from the argument's keySet, so a map with a fixed iteration order keeps the
    // ranks in that order; a plain HashMap gives no set order.
    this.ranks.addAll(extentsByRank.keySet());
  }

  public NIAuxVolumeID getAuxVolume() {
    return auxVolume;
  }

  public NIAuxVolumeType getAuxVolumeType() {
    return auxVolumeType;
  }

  public List getRanks() {
    return ranks;
  }

  /**
   * @return 0 for a rank that holds no extent of the volume
   */
  public long getExtentsByRank(NIRankID rankID) {
    Long extents = extentsByRank.get(rankID);
    // A rank that is present with a null value also reads as 0.
    return (extents == null) ? 0 : extents.longValue();
  }

  public String toString() {
    return super.toString() + "; auxVolume: " + auxVolume + "; auxVolumeType: " + auxVolumeType
        + "; extentsByRank: " + extentsByRank;
  }
}
