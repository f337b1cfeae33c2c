package com.ibm.storage.ess.ni.application.resource.hardware;

/**
 * A power supply of a storage enclosure.
 */
public interface NIStorageEnclosurePSU extends NIHardwareResource {
}
