/*
 * A resource whose only own value is the performance policy code of its volumes.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A performance group: volumes that share an I/O priority policy.
 */
public interface NIPerformanceGroup extends NIResource {

	public int getPerformancePolicy();
}
