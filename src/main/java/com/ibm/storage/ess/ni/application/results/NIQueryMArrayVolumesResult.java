/*
 * Gives the volumes as a raw List, with the NIConfigResult fields for the mArray.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The volumes that have extents on the rank of an mArray.
 */
public interface NIQueryMArrayVolumesResult extends NIConfigResult {
  List getVolumes();
}
