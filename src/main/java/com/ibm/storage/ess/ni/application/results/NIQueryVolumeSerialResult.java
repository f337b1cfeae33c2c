/*
 * Returns the descriptors in a raw, untyped List, so callers cast each element.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The serial numbers of CKD volumes.
 */
public interface NIQueryVolumeSerialResult extends NIResult {

  List getVolumeSerialDescriptors();
}
