package com.ibm.storage.ess.ni.application.results;

/**
 * The use of a volume group.
 */
public interface NIVolumeGroupUsageResult extends NIResult {
}
