package com.ibm.storage.ess.ni.application.results;

/**
 * A copy relationship between two volumes.
 */
public interface NIRelationship {
}
