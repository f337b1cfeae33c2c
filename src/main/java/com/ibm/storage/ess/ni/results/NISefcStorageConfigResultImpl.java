/*
 * Describes an extent pool's storage configuration: the pool ID, one auxiliary volume ID and a
 * list of further auxiliary volume IDs, with the flag and code of the request.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.util.List;

/**
 * NISefcStorageConfigResult implementation.
 */
public class NISefcStorageConfigResultImpl extends
    NIConfigResultImpl implements NISefcStorageConfigResult {
  private static final long serialVersionUID = 1L;

  private NIExtentPoolID extentPoolID;
  private NIAuxVolumeID ravId;
  private List vravIds;

  public NISefcStorageConfigResultImpl(boolean isSuccessful, long code, NIExtentPoolID extentPoolID,
      NIAuxVolumeID ravId, List vravIds) {
    // The pool ID is passed up as the resource of NIConfigResultImpl and also kept here, so
    // getExtentPoolID returns it typed, without a cast.
    super(extentPoolID, isSuccessful, code);
    this.extentPoolID = extentPoolID;
    this.ravId = ravId;
    this.vravIds = vravIds;
  }

  public NIExtentPoolID getExtentPoolID() {
    return extentPoolID;
  }

  public NIAuxVolumeID getRavId() {
    return ravId;
  }

  public List getVravIds() {
    return vravIds;
  }

  public String toString() {
    // Appends the three values to the base text; a null ID or list prints as "null".
    return super.toString() + "; extentPoolID: " + extentPoolID + "; ravId: " + ravId
        + "; vravIds: " + vravIds;
  }
}
