/*
 * Splits one grouped volume-to-cluster mapping system event into one system event per mapped
 * volume. Entry i of the volume map, the name array and the LUN array together describe the i-th
 * volume. Each new event copies the group's cluster, time and ESS ID.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIGroupedSystemEvent;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventConverter;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.ArrayList;
import java.util.List;

public class NIVolMapToClusterSeExtractor implements NISystemEventExtractor {

  // Base value combined with the LSS and volume number when no LUN IDs are given.
  private static final int BASE_LUN_ID = 0x40004000;

  public List extractEvents(Object eventExtractionVolMapResult, NIGroupedSystemEvent groupedSE) {
    List unGroupedSEList = new ArrayList();

    NIHostClusterID hostClusterID = (NIHostClusterID) groupedSE.getParameter(0);
    String clusterName = groupedSE.getFormattedParam(0);
    NIESSID essID = hostClusterID.getESS();
    // Expects an Object[] holding the byte map, the volume names and the LUN bytes at indexes 0, 1
    // and 2; the length of the name array sets the loop count.
    Object[] o = (Object[]) eventExtractionVolMapResult;
    byte[] volMapArray = (byte[]) o[0];
    String [] volumeNameArray = (String[])o[1];
    byte[] lunIDArray = (byte[]) o[2];

    NIByteArray byteArray = new NIByteArray(volMapArray);
    for (int i = 0; i < volumeNameArray.length; i++) {
      NIVolumeID volID = new NIVolumeID(essID, NIByteArray.toHexString(byteArray.getBytes(i*2, i*2+1)));
      // With no LUN bytes, the ID is built from the volume: LSS 0x12 and volume 0x34 give
      // 0x40124034. Otherwise the signed byte is made unsigned, so -1 becomes 255.
      int lunId = lunIDArray.length==0? (BASE_LUN_ID|(volID.getLSS().getLSSNumber() << 16) | volID.getVolNumber()) : ((lunIDArray[i] + 256) % 256);
      NISystemEventImpl ungroupedSE = new NISystemEventImpl(
          247,
          1,
          new Object [] { volID, hostClusterID, new Integer(lunId) },
          new String[] { NIConfigurationAdvisor.decorateVolumeName(volumeNameArray[i], volID), clusterName, NISystemEventConverter.toHexString(lunId, 2)},
          groupedSE.getTime().getTime() );
      // Sub-event numbers start at 1, not 0, for the first volume.
      ungroupedSE.setID(NISystemEventExtractorUtil.calculateSubEvtID(groupedSE.getID(), i+1));
      ungroupedSE.setESSID(groupedSE.getESSID());
      unGroupedSEList.add(ungroupedSE);
    }
    return unGroupedSEList;
  }
}
