/*
 * A long capacity alongside the outcome inherited from NIResult.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The capacity an auxiliary volume of a requested size really gets.
 */
public interface NIAuxVolumeCapacityResult extends NIResult {

  long getCapacity();
}
