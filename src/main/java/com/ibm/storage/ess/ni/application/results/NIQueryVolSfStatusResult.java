/*
 * Reports for a volume its name, whether it is an alias, and its soft and SPID fence flags.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The soft fence status of a volume.
 */
public interface NIQueryVolSfStatusResult extends NIConfigResult {

  boolean isSoftFenceEnabled();

  boolean isAliasVolume();

  String getVolumeName();

  boolean isSPIDFenceEnabled();
}
