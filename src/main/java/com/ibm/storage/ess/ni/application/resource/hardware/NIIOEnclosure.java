package com.ibm.storage.ess.ni.application.resource.hardware;

/**
 * An I/O enclosure (holds the host and device adapters).
 */
public interface NIIOEnclosure extends NIHardwareResource {
}
