/*
 * Splits a pool's capacity into a real and a virtual descriptor object, keyed by the extent pool
 * ID.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The real and virtual capacity descriptors of an extent pool.
 */
public interface NIExtentDescriptorsResult extends NIResult {

  NIExtentPoolID getExtentPoolID();

  NIRealExtentDescriptor getRealExtentDescriptor();

  NIVirtualExtentDescriptor getVirtualExtentDescriptor();
}
