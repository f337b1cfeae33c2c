/*
 * Rank counterpart of NIQueryMArrayVolumesResult, returning the volumes as a raw List.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The volumes that have extents on a rank.
 */
public interface NIQueryRankVolumesResult extends NIConfigResult {
  List getVolumes();
}
