/*
 * Extends NIConfigResult with three identifiers: the pool and the RAV as typed IDs, and the VRAVs
 * as a raw List whose elements callers must cast.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.util.List;

/**
 * The outcome of a request on the space efficient storage of an extent pool: the pool, its
 * repository auxiliary volume (RAV) and its virtual repository auxiliary volumes (VRAVs). The pool
 * is the resource the result concerns.
 */
public interface NISefcStorageConfigResult extends NIConfigResult {

  NIExtentPoolID getExtentPoolID();

  NIAuxVolumeID getRavId();

  List getVravIds();
}
