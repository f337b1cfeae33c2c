/*
 * Supplies the base for SCSI host events: a lazily built listener-type list shared by the whole
 * class, and a decoder that turns one raw host record into an NISCSIHost. Decoding reads
 * fixed-width fields from the byte array. When the record names a cluster, it also queries the
 * host configuration service through getClusterID to resolve that cluster's full ID. The built
 * host carries both the phantom cluster ID from the record and the queried cluster ID, which is
 * null unless the lookup returns exactly one result.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.NIHostConfigurationServiceAgent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostEvent;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.constants.NIHostConstants;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterPhantomID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISCSIHostImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

public class NISCSIHostEventImpl extends NIEventImpl implements NISCSIHostEvent, NIEventExtractionConstants {
  private static final Logger logger = NILoggerFactory.getLogger(com.ibm.storage.ess.ni.event.extensions.NISCSIHostEventImpl.class);

  private static final long serialVersionUID = 1L;

  public Class [] getListenerTypes() {
    // Static and shared, so it is built once on the first call and reused by every instance.
    if (listenerTypes == null) {
      buildListenerTypes();
    }
    return listenerTypes;
  }

  /**
   * Listener types of this event, built lazily from the inherited set.
   */
  private static Class [] listenerTypes = null;

  private void buildListenerTypes() {
    Class [] parentListenerTypes = super.getListenerTypes();
    listenerTypes = new Class [parentListenerTypes.length + 1];
    listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostEventListener.class;
    System.arraycopy(parentListenerTypes, 0, listenerTypes, 1, parentListenerTypes.length);
  }

  /**
   * Positions are relative to offset, with cursor tracking each field in turn; the record ends at
   * byte 597.
   */
  protected NISCSIHost extractNISCSIHost(NIByteArray nibyte, int offset) {
    NISCSIHostID niscsihostid = null;
    NISCSIHost niscsihost = null;
    int cursor = 0;

    String essIDStr = nibyte.extractString(offset + cursor, 18);
    NIESSID essID = new NIESSID(essIDStr);
    cursor += 18;

    int scsiHostID = nibyte.extractInt(offset + cursor);
    niscsihostid = new NISCSIHostID(essID, scsiHostID);
    cursor += 4;

    // fields not needed for the host
    cursor += 17;
    cursor += 33;
    cursor += 257;

    String hostType = nibyte.extractString(offset + cursor, 17);
    cursor += 17;

    // Skips 4 bytes, so login state and login type are read at 350 and 354.
    cursor += 4;

    int loginState = nibyte.extractInt(offset + cursor);
    cursor += 4;

    int loginType = nibyte.extractInt(offset + cursor);
    cursor += 4;

    String wwpn = nibyte.extractString(offset + cursor, 43);
    cursor += 43;

    int switchID = nibyte.extractInt(offset + cursor);
    cursor += 4;

    // The volume group number at 405 is read inline, and the port mask string follows at 409,
    // spanning 97 bytes.
    NIVolumeGroupID niVolumeGroup = new NIVolumeGroupID(essID, nibyte.extractInt(offset + cursor));
    cursor += 4;
    String portMask = nibyte.extractString(offset + cursor, 97);
    cursor += 97;
    cursor += 4;
    cursor += 4;
    cursor += 4;
    cursor += 9;

    // After 21 more skipped bytes, the name starts at 527.
    String name = nibyte.extractString(offset + cursor, 33, "utf-8");
    cursor += 33;

    // look at Host Cluster
    String clusterIDstr = nibyte.extractString(offset + cursor, 33, "utf-8");
    NISCSIHostClusterPhantomID phantomClusterID = null;
    if ((clusterIDstr != null) && (clusterIDstr.length() > 0)) {
      phantomClusterID = new NISCSIHostClusterPhantomID(essID, Integer.parseInt(clusterIDstr));
    }
    // This runs a synchronous service query for each host record that names a cluster.
    NISCSIHostClusterID scsiHostClusterID = this.getClusterID(phantomClusterID);

    cursor += 33;
    cursor += 4;

    // An empty host type keeps idx at -1, which is handled the same as a negative index from
    // findHostTypeIndex.
    int idx = -1;
    if (hostType != null && hostType.length() > 0) {
      idx = NIHostConstants.findHostTypeIndex(hostType);
    }

    // For a negative index, the constructor also receives an empty string, the WWPN, and the login
    // type and state; the other constructor gets none of these.
    if (idx < 0) {
      niscsihost = new NISCSIHostImpl(niscsihostid, name, niVolumeGroup, hostType, "", wwpn, loginType, loginState, switchID, phantomClusterID);
      ((NISCSIHostImpl) niscsihost).setCluster(scsiHostClusterID);
    } else {
      niscsihost = new NISCSIHostImpl(niscsihostid, name, niVolumeGroup, hostType, switchID, phantomClusterID);
      ((NISCSIHostImpl) niscsihost).setCluster(scsiHostClusterID);
    }
    ((NISCSIHostImpl) niscsihost).setPortMaskStr(portMask);
    // we don't want to send any notification due to set method call
    ((NISCSIHostImpl) niscsihost).clearSetMethods();
    return niscsihost;
  }

  /**
   * Returns null without querying when the phantom ID is null. A failed query, an empty result or
   * an NIServerException is logged and also gives null. More than one result gives null with no
   * log entry.
   */
  protected NISCSIHostClusterID getClusterID(NISCSIHostClusterPhantomID clusterIDPhantomId) {
    NISCSIHostClusterID clusterID = null;
    // only query the cluster when a phantom ID is known
    if (clusterIDPhantomId != null) {
      try {
        NIConfigQueryResult queryResult = NIHostConfigurationServiceAgent.getInstance().getSCSIClustersBasicInfo(clusterIDPhantomId);
        if (!queryResult.isSuccessful()) {
          logger.error("Failed to query cluster with error code: " + queryResult.getCode());
        } else if (queryResult.getResourceList().size() == 0) {
          logger.error("Failed to query cluster: no result");
        } else if (queryResult.getResourceList().size() == 1) {
          NISCSIHostCluster hostCluster = (NISCSIHostCluster) queryResult.getResourceList().get(0);
          clusterID = (NISCSIHostClusterID) hostCluster.getID();
        }
      } catch (NIServerException e) {
        logger.error("Failed to query cluster with exception: " + e.getMessage());
      }
    }
    return clusterID;
  }

}
