/*
 * Gives the volume IDs as a raw List and the Triton statuses as an int array.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The Triton status of each volume of a volume group.
 */
public interface NIQueryVolumeTritonStatusResult extends NIConfigResult {
  List getVolumeIDs();

  int[] getVolumeTritonStatus();
}
