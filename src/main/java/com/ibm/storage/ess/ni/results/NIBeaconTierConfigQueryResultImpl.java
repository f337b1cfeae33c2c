package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierConfigQueryResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.io.Serializable;

/**
 * The NIBeaconTierConfigQueryResultImpl represents the result object from a query of the DS8K
 * tiering configuration.
 * 
 */
public class NIBeaconTierConfigQueryResultImpl implements NIBeaconTierConfigQueryResult,
    Serializable {
  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 1L;
  /**
   * Pool and tier identify which tier of which extent pool this result describes.
   */
  private NIExtentPoolID pool;
  private int tier;
  /**
   * A single status value indicating the success of the operation for this rank. If the value is
   * true, the operation was a success for the rank. If the value is false, the operation failed for
   * the rank.
   */
  private boolean success;

  /**
   * Represents the Code associated with the result. The code is defined as followed:
   * <ul>
   * <li>NI_OK(0) defines a special status indicating successful query for this rank.
   * <li>An error code listed in the NIErrorCodes interface. The following list represents the error
   * codes supported :
   * <li> NI_NULL_POINTER_ERROR: An object that was expected to be non-null was null.
   * <li> NI_EMPTY_OBJECT_ERROR: An object that is empty when it is expected to have elements.
   * <li> NI_CANNOT_BIND_TO_SPOKE: NI was unable to bind to the spoke.
   * <li> NI_CONNECT_TO_SPOKE_FAILED: NI was unable to connect to the spoke.
   * <li> NI_TIMED_OUT_BIND_TO_SPOKE: NI timed out binding to the spoke.
   * <li> NI_TIMED_OUT_WAITING_FOR_RESPONSE_FROM_SPOKE: NI timed out waiting for a response from the
   * spoke
   * <li> NI_ERROR_CREATING_MESSAGE_PACKET: NI was unable to create a packet to send to the spoke.
   * <li> NI_UNABLE_TO_SET_UP_MESSAGE: NI encountered a problem setting up a packet to send to the
   * spoke.
   * <li> NI_MESSAGE_IDS_DID_NOT_MATCH: A message did not have the expected message ID
   * <li> NI_INTERRUPTED: NI was interrupted
   * <li> NI_HALTED: NI was halted
   * <li> NI_INVALID_OPERATION: The requested operation was not a valid operation.
   * <li> NI_CONNECTION_LOST_IN_THE_MIDDLE_OF_AN_OPERATION: NI lost connection to spoke in the
   * middle of an operation
   * <li> NI_RECEIVED_INVALID_MESSAGE: An invalid message was received.
   * <li> NI_INVALID_WWNN: An invalid WWNN was received.
   * <li> NI_EXTENT_POOL_ID_NOT_IN_ARRAY: The specified NIExtentPoolID is not in the array.
   * <li> NI_UNKNOWN_SUBSYSTEM_TYPE: The subsystem return is unknown.
   * <li> NI_RESOURCE_BUNDLE_ERROR: NI was unable to set up a resource bundle.
   * <li> NI_COULD_NOT_CONNECT_TO_ACTIVE_HMC: NI was not able to connect to the specified HMC.
   * <li> NI_COULD_NOT_CONNECT_TO_ACTIVE_CONFIG_MGR_CODE: NI was not able to connect to a
   * configuration manager.
   * <li> NI_REQUEST_NOT_ALLOWED_ON_INACTIVE_HMC: The current HMC is inactive and can not fulfill
   * the request.
   * <li> NI_ERROR_CREATING_TEMPLATE_OF_COMMAND: There was an error creating template of command.
   * <li> NI_MESSAGE_NOT_COMPATIBLE: The message created is not compatible for use with the HMC with
   * which it is being sent. Please create another message exactly like the first will will be
   * compatible.
   * <li> NI_HMC_VERSION_NOT_SUPPORTED_BY_SPOKE_VERSION: The HMC and spoke are not compatible and
   * therefore can not be used.
   * <li> NI_HMC_VERSION_NOT_COMPATIBLE_WITH_SPOKE: The HMC version can not be used with the spoke
   * version.
   * <li> NI_SPOKE_VERSION_NOT_COMPATIBLE_WITH_HMC: The Spoke version can not be used with the HMC
   * version.
   * <li> NI_OTHER_NO_REASON_GIVEN: NI received a fail reason that it is not currently programmed to
   * understand. NI has been made aware of this issue, but has no further information on what caused
   * this error.
   * <li>NI_OTHER_BAD_SEGMENT_SIZE: Storage Area Bad Segment Size (extent size) received from the
   * command request does not agree with the Storage Area segment size stored internally.
   * 
   * </ul>
   */
  private int errorCode;

  /**
   * Extent counts for the tier as passed in. They are stored without checking that free plus
   * assigned equals total.
   */
  private int totalExtents;
  private int freeExtents;
  private int assignedExtents;
  private int pendingExtents;
  /**
   * Capacities matching the extent counts above. Only the full constructor sets them; otherwise
   * they remain 0.
   */
  private long totalCap;
  private long freeCap;
  private long assignedCap;
  private long pendingCap;
  /**
   * Stored from percentAssignCapacityRemaining and never computed from the extent counts.
   */
  private int percent;
  /**
   * Only the full constructor sets it; otherwise it is 0. This class does not interpret its
   * values.
   */
  private int segSizeFlag;

  /**
   * Public constructor that accepts all of the parameters needed to populate this class.
   * 
   * @param pool NIExtentPoolID pool identifier
   * @param tier int tier number
   * @param totalExtents int total extents
   * @param freeExtents int free extents
   * @param assignedExtents int assigned extents
   * @param pendingExtents int pending extents
   * @param percentAssignCapacityRemaining int total extents remaining in tier
   * @param isSuccessful whether or not the query was successful (boolean)
   * @param errorCode error code (int)
   * 
   */

  public NIBeaconTierConfigQueryResultImpl(NIExtentPoolID pool, int tier, int totalExtents,
      int freeExtents, int assignedExtents, int pendingExtents, int percentAssignCapacityRemaining,
      boolean isSuccessful, int errorCode) {
    // With this constructor the capacities and segSizeFlag remain 0.
    this.pool = pool;
    this.tier = tier;
    this.totalExtents = totalExtents;
    this.freeExtents = freeExtents;
    this.assignedExtents = assignedExtents;
    this.pendingExtents = pendingExtents;
    this.percent = percentAssignCapacityRemaining;
    this.success = isSuccessful;
    this.errorCode = errorCode;
  }

  /**
   * Public constructor that accepts the pool, tier and status of the result.
   * 
   * @param pool NIExtentPoolID pool identifier
   * @param tier int tier number
   * @param isSuccessful whether or not the query was successful (boolean)
   * @param errorCode error code (int)
   * 
   */
  public NIBeaconTierConfigQueryResultImpl(NIExtentPoolID pool, int tier, boolean isSuccessful,
      int errorCode) {
    // Status-only result. Every count, capacity, percent and segSizeFlag remain 0, so check
    // isSuccessful before reading them.
    this.pool = pool;
    this.tier = tier;
    this.success = isSuccessful;
    this.errorCode = errorCode;
  }

  /**
   * In this constructor percent follows the four capacities. In the nine-argument constructor it
   * follows pendingExtents. Callers moving between the two must reorder their arguments.
   */
  public NIBeaconTierConfigQueryResultImpl(NIExtentPoolID pool, int tier, int totalExtents,
      int freeExtents, int assignedExtents, int pendingExtents, long totalCap, long freeCap,
      long assignedCap, long pendingCap, int percent, boolean isSuccessful, int errorCode,
      int segSizeFlag) {
    // Delegating first sets the extent counts, percent and status; the capacity fields have no
    // counterpart in the delegate.
    this(pool, tier, totalExtents, freeExtents, assignedExtents, pendingExtents, percent,
        isSuccessful, errorCode);
    this.totalCap = totalCap;
    this.freeCap = freeCap;
    this.assignedCap = assignedCap;
    this.pendingCap = pendingCap;
    this.segSizeFlag = segSizeFlag;
  }

  /**
   * Gets the NIExtentPoolID of the result.
   * 
   * @return NIExtentPoolID identifier
   */
  public NIExtentPoolID getExtentPoolID() {
    return this.pool;
  }

  /**
   * Gets the free extents (available space) for the tier/poolId. Free means total number of extents
   * in tier minus the assigned number of extents. This value is represented as an int type.
   * 
   * @return free extents as an int value
   */
  public int getFreeExtents() {
    // Returned as stored; it is not recomputed from total and assigned extents.
    return this.freeExtents;
  }

  /**
   * Gets the total number of extents associated with assignPending migrations for this
   * tier/poolId.
   * 
   * @return number assign extents pending migration as an int value
   */
  public int getNumberAssignPendingMigration() {
    return this.pendingExtents;
  }

  /**
   * Gets the total number of extents remaining (percent in tier) associated with assignPending
   * migrations for this tier/poolId.
   * 
   * @return percent of extents remaining in tier associated as an int value
   */
  public int getPercentAssignCapacityRemaining() {
    // Returns the value given at construction. It is not recomputed from the extent counts.
    return this.percent;
  }

  /**
   * Gets the total extents assigned for this tier/poolId. This value is represented as an int type.
   * 
   * @return assigned extents as an int value
   */
  public int getAssignedExtents() {
    return this.assignedExtents;
  }

  /**
   * Gets the tier number for the query.
   * 
   * @return int tier number
   */
  public int getTierNumber() {
    return this.tier;
  }

  /**
   * Gets the total extents (capacity) for this tier/poolId. Extents numbers have units of
   * "extents". This value is represented as an int type.
   * 
   * @return total extents as an int value
   */
  public int getTotalExtents() {
    return this.totalExtents;
  }

  /**
   * This and the following capacity getters return 0 for results not built with the full
   * constructor. No capacity is derived from the extent counts.
   */
  public long getTotalCapacity() {
    return this.totalCap;
  }

  public long getFreeCapacity() {
    return this.freeCap;
  }

  public long getAssignedCapacity() {
    return this.assignedCap;
  }

  /**
   * Capacity counterpart of getNumberAssignPendingMigration.
   */
  public long getCapacityAssignPendingMigration() {
    return this.pendingCap;
  }


  /**
   * Gets the error code from the NIBeaconTierConfigQueryResult. The error code is defined as
   * followed:
   * <ul>
   * <li>NI_OK(0) defines a special status indicating successful query for this rank.
   * <li>An error code listed in the NIErrorCodes interface. The following list represents the error
   * codes supported :
   * <li> NI_NULL_POINTER_ERROR: An object that was expected to be non-null was null.
   * <li> NI_EMPTY_OBJECT_ERROR: An object that is empty when it is expected to have elements.
   * <li> NI_CANNOT_BIND_TO_SPOKE: NI was unable to bind to the spoke.
   * <li> NI_CONNECT_TO_SPOKE_FAILED: NI was unable to connect to the spoke.
   * <li> NI_TIMED_OUT_BIND_TO_SPOKE: NI timed out binding to the spoke.
   * <li> NI_TIMED_OUT_WAITING_FOR_RESPONSE_FROM_SPOKE: NI timed out waiting for a response from the
   * spoke
   * <li> NI_ERROR_CREATING_MESSAGE_PACKET: NI was unable to create a packet to send to the spoke.
   * <li> NI_UNABLE_TO_SET_UP_MESSAGE: NI encountered a problem setting up a packet to send to the
   * spoke.
   * <li> NI_MESSAGE_IDS_DID_NOT_MATCH: A message did not have the expected message ID
   * <li> NI_INTERRUPTED: NI was interrupted
   * <li> NI_HALTED: NI was halted
   * <li> NI_INVALID_OPERATION: The requested operation was not a valid operation.
   * <li> NI_CONNECTION_LOST_IN_THE_MIDDLE_OF_AN_OPERATION: NI lost connection to spoke in the
   * middle of an operation
   * <li> NI_RECEIVED_INVALID_MESSAGE: An invalid message was received.
   * <li> NI_INVALID_WWNN: An invalid WWNN was received.
   * <li> NI_EXTENT_POOL_ID_NOT_IN_ARRAY: The specified NIExtentPoolID is not in the array.
   * <li> NI_UNKNOWN_SUBSYSTEM_TYPE: The subsystem return is unknown.
   * <li> NI_RESOURCE_BUNDLE_ERROR: NI was unable to set up a resource bundle.
   * <li> NI_COULD_NOT_CONNECT_TO_ACTIVE_HMC: NI was not able to connect to the specified HMC.
   * <li> NI_COULD_NOT_CONNECT_TO_ACTIVE_CONFIG_MGR_CODE: NI was not able to connect to a
   * configuration manager.
   * <li> NI_REQUEST_NOT_ALLOWED_ON_INACTIVE_HMC: The current HMC is inactive and can not fulfill
   * the request.
   * <li> NI_ERROR_CREATING_TEMPLATE_OF_COMMAND: There was an error creating template of command.
   * <li> NI_MESSAGE_NOT_COMPATIBLE: The message created is not compatible for use with the HMC with
   * which it is being sent. Please create another message exactly like the first will will be
   * compatible.
   * <li> NI_HMC_VERSION_NOT_SUPPORTED_BY_SPOKE_VERSION: The HMC and spoke are not compatible and
   * therefore can not be used.
   * <li> NI_HMC_VERSION_NOT_COMPATIBLE_WITH_SPOKE: The HMC version can not be used with the spoke
   * version.
   * <li> NI_SPOKE_VERSION_NOT_COMPATIBLE_WITH_HMC: The Spoke version can not be used with the HMC
   * version.
   * <li> NI_OTHER_NO_REASON_GIVEN: NI received a fail reason that it is not currently programmed to
   * understand. NI has been made aware of this issue, but has no further information on what caused
   * this error. <li>NI_OTHER_BAD_SEGMENT_SIZE: Storage Area Bad Segment Size (extent size) received
   * from the command request does not agree with the Storage Area segment size stored internally.
   * </ul>
   * 
   * @return an identifier that relates to an errorCode between NI and the spoke
   */
  public int getCode() {
    return this.errorCode;
  }

  /**
   * Gets whether the query of the NIBeaconTierConfigQueryResult was a success or failure. A return
   * value of true indicates that the query was a success and a return value of false means that the
   * query failed (no values were retrieved)
   * 
   * @return true if the query was successful, false if the query failed
   */
  public boolean isSuccessful() {
    return this.success;
  }

  /**
   * Returns 0 unless the full constructor was used.
   */
  public int getSegSizeFlag() {
    return this.segSizeFlag;
  }

  /**
   * Returns a String that represents the NIBeaconTierConfigQueryResult.
   * 
   * @return String that represents the NIBeaconTierConfigQueryResult
   */
  public String toString() {

    // A status-only failure prints every count and capacity as 0, so the trailing successful flag
    // and errorCode are what distinguish it.
    StringBuffer sb = new StringBuffer("NIBeaconTierConfigurationQueryResult: [ ");

    sb.append("pool = " + pool);
    sb.append(", segmentSizeFlag = " + segSizeFlag);
    sb.append(", tier = " + tier);
    sb.append(", freeExtents =" + freeExtents);
    sb.append(", pendingExtents =" + pendingExtents);
    sb.append(", assignedExtents =" + assignedExtents);
    sb.append(", totalExtents =" + totalExtents);
    sb.append(", freeCapacity =" + freeCap);
    sb.append(", pendingCapacity =" + pendingCap);
    sb.append(", assignedCapacity =" + assignedCap);
    sb.append(", totalCapacity =" + totalCap);
    sb.append(", percent =" + percent);
    sb.append(", tier =" + tier);
    sb.append(", successful: " + this.success);
    sb.append(", errorCode = " + errorCode + " ]");
    return sb.toString();
  }

}
