package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconExtentDistQueryResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class represents a query result returned from a getExtentsDistribution request and provides query
 * result values.
 * 
 */
public class NIBeaconExtentDistQueryResultImpl implements NIBeaconExtentDistQueryResult, Serializable {
  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 1L;
  /**
   * The identifier of the extentPool
   */
  private NIExtentPoolID extPool;

  /**
   * The identifier of the volume
   */
  private NIVolumeID volume;

  /**
   * The data that represents the extents distribution.
   */
  private byte[] data;

  /**
   * The error code associated with the query result. The error code is defined as followed:
   * <ul>
   * <li>NI_OK(0) defines a special status indicating successful operation for this volume.
   * <li>An error code listed in the NIErrorCodes interface. The following list represent the error
   * codes supported :
   * <li>NI_NULL_POINTER_ERROR: An object that was expected to be non-null was null.
   * <li>NI_EMPTY_OBJECT_ERROR: An object that is empty when it is expected to have elements.
   * <li>NI_CANNOT_BIND_TO_SPOKE: NI was unable to bind to the spoke.
   * <li>NI_CONNECT_TO_SPOKE_FAILED: NI was unable to connect to the spoke.
   * <li>NI_TIMED_OUT_BIND_TO_SPOKE: NI timed out binding to the spoke.
   * <li>NI_TIMED_OUT_WAITING_FOR_RESPONSE_FROM_SPOKE: NI timed out waiting for a response from the
   * spoke
   * <li>NI_ERROR_CREATING_MESSAGE_PACKET: NI was unable to create a packet to send to the spoke.
   * <li>NI_UNABLE_TO_SET_UP_MESSAGE: NI encountered a problem setting up a packet to send to the
   * spoke.
   * <li>NI_MESSAGE_IDS_DID_NOT_MATCH: A message did not have the expected message ID
   * <li>NI_INTERRUPTED: NI was interrupted
   * <li>NI_HALTED: NI was halted
   * <li>NI_INVALID_OPERATION: The requested operation was not a valid operation.
   * <li>NI_CONNECTION_LOST_IN_THE_MIDDLE_OF_AN_OPERATION: NI lost connection to spoke in the
   * middle of an operation
   * <li>NI_RECEIVED_INVALID_MESSAGE: An invalid message was received.
   * <li>NI_INVALID_WWNN: An invalid WWNN was received.
   * <li>NI_EXTENT_POOL_ID_NOT_IN_ARRAY: The specified NIExtentPoolID is not in the array.
   * <li>NI_UNKNOWN_SUBSYSTEM_TYPE: The subsystem return is unknown.
   * <li>NI_RESOURCE_BUNDLE_ERROR: NI was unable to set up a resource bundle.
   * <li>NI_COULD_NOT_CONNECT_TO_ACTIVE_HMC: NI was not able to connect to the specified HMC.
   * <li>NI_COULD_NOT_CONNECT_TO_ACTIVE_CONFIG_MGR_CODE: NI was not able to connect to a
   * configuration manager.
   * <li>NI_REQUEST_NOT_ALLOWED_ON_INACTIVE_HMC: The current HMC is inactive and can not fulfill
   * the request.
   * <li>NI_ERROR_CREATING_TEMPLATE_OF_COMMAND: There was an error creating template of command.
   * <li>NI_MESSAGE_NOT_COMPATIBLE: The message created is not compatible for use with the HMC with
   * which it is being sent. Please create another message exactly like the first will will be
   * compatible.
   * <li>NI_HMC_VERSION_NOT_SUPPORTED_BY_SPOKE_VERSION: The HMC and spoke are not compatible and
   * therefore can not be used.
   * <li>NI_HMC_VERSION_NOT_COMPATIBLE_WITH_SPOKE: The HMC version can not be used with the spoke
   * version.
   * <li>NI_SPOKE_VERSION_NOT_COMPATIBLE_WITH_HMC: The Spoke version can not be used with the HMC
   * version.
   * <li>NI_OTHER_NO_REASON_GIVEN: NI received a fail reason that it is not currently programmed to
   * understand. NI has been made aware of this issue, but has no further information on what caused
   * this error.
   * <li>NI_OTHER_BAD_SEGMENT_SIZE: Storage Area Bad Segment Size (extent size) received from the
   * command request does not agree with the Storage Area segment size stored internally.
   * <li>NI_EXTPOOL_NOT_FOUND: The incorrect extentPool was specified.
   * <li>NI_VOLUME_NOT_FOUND: The incorrect volume was specified.
   * </ul>
   */
  private int errorCode;
  /**
   * A single status value indicating the success of the operation for this volume. If the value is
   * true, the operation was a success for the volume. If the value is false, the operation failed
   * for the volume.
   */
  private boolean success;

  /**
   * The Map that represents the extents distribution. The extents distribution is represented as a
   * Map of key/value pairs. The key represents the tier number of type Integer The value represents
   * the number of extents for the corresponding key. The number of extents is of type Integer
   */
  private Map distribution = new HashMap();

  /**
   * Capacity by tier, keyed by Integer tier number with Long values, as getCapacity and toString
   * cast them. Every constructor leaves it non-null; a missing or null map becomes an empty one.
   */
  private Map distributionCap = new HashMap();

  /**
   * Number of tiers as reported by the caller. It is stored as given and is not checked against
   * the keys of distribution.
   */
  private int tierCount;

  /**
   * Filled by getTierNumbers on each call, so it holds the array most recently returned.
   */
  private int[] tiers;

  /**
   * Public constructor that accepts the parameters needed to populate this class.
   * 
   * @param extPool NIExtentPoolID identifier
   * @param volume NIVolumeID volume
   * @param numberOfTiers NI numberOfTiers (int)
   * @param distribution Map extents by tier distribution
   * @param isSuccessful whether or not the query was successful (boolean)
   * @param errorCode error code (int)
   * 
   */

  public NIBeaconExtentDistQueryResultImpl(NIExtentPoolID extPool, NIVolumeID volume,
      int numberOfTiers, Map distribution, boolean isSuccessful, int errorCode) {
    this.extPool = extPool;
    this.volume = volume;
    this.tierCount = numberOfTiers;
    // The caller's map is kept by reference, so later changes to it show through
    // getExtentsDistribution. It may be null; getNumberOfExtents, getTierNumbers and toString allow
    // for that.
    this.distribution = distribution;
    this.errorCode = errorCode;
    this.success = isSuccessful;

    // Ensures an empty capacity map for results built without capacities, so getCapacity returns 0
    // for every tier.
    if (this.distributionCap == null) {
      this.distributionCap = new HashMap();
    }
  }

  /**
   * Delegates first and then replaces distributionCap with the caller's map. A null map falls back
   * to an empty one, so getCapacity returns 0 for every tier.
   */
  public NIBeaconExtentDistQueryResultImpl(NIExtentPoolID extPool, NIVolumeID volume,
      int numberOfTiers, Map extentDistribution, Map distributionCap, boolean isSuccessful,
      int errorCode) {
    this(extPool, volume, numberOfTiers, extentDistribution, isSuccessful, errorCode);
    this.distributionCap = distributionCap;
    if (this.distributionCap == null) {
      this.distributionCap = new HashMap();
    }

  }

  /**
   * Status-only result. extPool and distribution stay null and tierCount stays 0, so
   * getNumberOfExtents returns 0 for any tier and getExtentsDistribution returns null.
   */
  public NIBeaconExtentDistQueryResultImpl(NIVolumeID volume, boolean isSuccessful, int errorCode) {
    this.volume = volume;
    this.errorCode = errorCode;
    this.success = isSuccessful;
    if (this.distributionCap == null) {
      this.distributionCap = new HashMap();
    }

  }

  /**
   * Gets the extents distribution of the request. The extents distribution is represented as a Map
   * of key/value pairs. The key represents the tier number of type Integer The value represents the
   * number of extents for the corresponding key. The number of extents is of type Integer
   * 
   * @return Map representing the extents distribution
   */
  public Map getExtentsDistribution() {
    // Returns the stored map itself, so changes made through it alter this result.
    return distribution;
  }


  /**
   * Gets the NIExtentPoolID of the result.
   * 
   * @return NIExtentPoolID identifier
   */
  public NIExtentPoolID getExtpoolID() {
    return this.extPool;
  }

  /**
   * Gets the number of extents for input tier
   * 
   * @param tier the tier number
   * @return int total number of extents in specified tier
   */
  public int getNumberOfExtents(int tier) {
    // A status-only result has no distribution, so 0 is reported for every tier.
    if (this.distribution == null) {
      return 0;
    }
    // Keys must be Integer objects. A key stored as another type, such as Long, does not match and
    // gives 0. A value that is not an Integer throws ClassCastException.
    Integer extents = (Integer) distribution.get(new Integer(tier));
    if (extents == null) {
      return 0;
    } else {
      return (extents).intValue();
    }
  }

  public long getCapacity(int tier) {
    if (this.distributionCap == null) {
      return 0;
    }
    // Keys are Integer and values must be Long. A tier with no entry gives 0, so 0 cannot be told
    // apart from a missing tier.
    Long extents = (Long) distributionCap.get(new Integer(tier));
    if (extents == null) {
      return 0;
    } else {
      return extents.longValue();
    }
  }

  /**
   * Gets the number of tiers for the query.
   * 
   * @return number of tiers
   */
  public int getNumberOfTiers() {
    // Returns the count given at construction, which can differ from the number of keys returned
    // by getTierNumbers.
    return this.tierCount;
  }

  /**
   * Gets all the tier numbers as an array of int
   * 
   * @return an int array of tier numbers
   */
  public int[] getTierNumbers() {
    // Order follows the map's key set. For a HashMap this order is not guaranteed to be ascending,
    // so sort the array if order matters. Each call builds a new array.
    if (this.distribution == null) {
      tiers = new int[0];
      return tiers;
    }
    Object[] tierNumbers = distribution.keySet().toArray();
    tiers = new int[tierNumbers.length];
    for (int k = 0; k < tierNumbers.length; k++) {
      tiers[k] = ((Integer) tierNumbers[k]).intValue();
    }
    return tiers;
  }


  /**
   * Gets the NIVolumeID identifier of the requested volume.
   * 
   * @return NIVolumeID the identifier of the requested volume.
   */
  public NIVolumeID getVolumeID() {
    return this.volume;
  }


  /**
   * Gets the error code associated with the query result. The error code is defined as followed:
   * <ul>
   * <li>NI_OK(0) defines a special status indicating successful operation for this volume.
   * <li>An error code listed in the NIErrorCodes interface. The following list represent the error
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
   * <li>NI_EXTPOOL_NOT_FOUND: The incorrect extent pool was specified.
   * <li>NI_VOLUME_NOT_FOUND: The incorrect volume was specified. </li>
   * </ul>
   * 
   * @return an identifier that relates to an errorCode between NI and the spoke
   * 
   */
  public int getCode() {
    return this.errorCode;
  }


  /**
   * Returns a single status value indicating the success of the operation for this volume. If the
   * value is true, the operation was a success for the volume. If the value is false, the operation
   * failed for the volume.
   * 
   * @return true or false to indicate a success
   */
  public boolean isSuccessful() {

    return this.success;
  }


  /**
   * Returns a String that represents the NIBeaconExtentDistQueryResult.
   * 
   * @return String that represents the NIBeaconExtentDistQueryResult
   */

  public String toString() {
    // Lists extents per tier, then capacity per tier, each in map iteration order. A null or empty
    // map adds nothing. Example: tier 1 with 10 extents adds "; tier: 1, extents: 10;".
    StringBuffer sb = new StringBuffer("NIBeaconExtentDistQueryResult: [ ");
    sb.append("extPool = " + extPool);
    sb.append(", volume = " + volume);
    sb.append(", NumberOfTiers = " + tierCount);

    if (distribution != null && distribution.keySet().size() > 0) {
      Set s = distribution.keySet();
      Iterator i = s.iterator();
      Integer tier;
      Integer extents;
      while (i.hasNext()) {
        tier = (Integer) i.next();
        extents = (Integer) distribution.get(tier);
        sb.append("; tier: " + tier.toString() + ", extents: " + extents).append(";");
      }
    }
    if (distributionCap != null && !distributionCap.keySet().isEmpty()) {
      Set s = distributionCap.keySet();
      Iterator i = s.iterator();
      Integer tier;
      Long capacity;
      while (i.hasNext()) {
        tier = (Integer) i.next();
        capacity = (Long) distributionCap.get(tier);
        sb.append("; tier: " + tier.toString() + ", capacity:" + capacity).append(";");
      }
    }
    sb.append(" successful: " + this.success);
    sb.append(", errorCode = " + errorCode + " ]");
    return sb.toString();
  }

}
