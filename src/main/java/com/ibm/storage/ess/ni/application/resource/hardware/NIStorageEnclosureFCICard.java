package com.ibm.storage.ess.ni.application.resource.hardware;

/**
 * An interface card of a storage enclosure.
 */
public interface NIStorageEnclosureFCICard extends NIHardwareResource {
}
