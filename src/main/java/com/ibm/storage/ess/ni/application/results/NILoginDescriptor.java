package com.ibm.storage.ess.ni.application.results;

/**
 * A login of a SCSI host port.
 */
public interface NILoginDescriptor {
}
