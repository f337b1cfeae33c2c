/*
 * Supplies the base for SCSI host port events: a lazily built listener-type list shared by the
 * whole class, and a decoder that turns one raw port record into an NISCSIHostPort. The decoder
 * reads fixed-width fields and converts the hex port mask into an NIPortMask. To build the mask's
 * I/O port list, it loads the physical configuration agent by class name and fetches the Fibre
 * Channel port list. Failures in that reflective lookup are logged and leave the port list null,
 * so extraction still goes on.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortEvent;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;
import com.ibm.storage.ess.ni.util.NIPortMaskBitIndexConverter;

import java.math.BigInteger;
import java.util.List;

/**
 * @see NISCSIHostPortEvent
 */
public class NISCSIHostPortEventImpl extends NIEventImpl implements NISCSIHostPortEvent, NIEventExtractionConstants {
  private static final long serialVersionUID = 1L;
  private static final Logger logger = NILoggerFactory.getLogger(com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortEventImpl.class);

  /**
   * Returns a <code>Class[]</code> representing the implemented event listener types.
   *
   * @return A <code>Class[]</code> representing the implemented event listener types.
   */
  public Class [] getListenerTypes() {
    // Static and shared by every instance; the first call builds it.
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
    listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortEventListener.class;
    System.arraycopy(parentListenerTypes, 0, listenerTypes, 1, parentListenerTypes.length);
  }

  /**
   * Fields are read in order, with cursor tracking the position relative to offset: the WWNN is at
   * 22, the name at 39, the comments at 72 and the state at 329, and the record ends at 597.
   */
  protected NISCSIHostPort extractNISCSIHostPort(NIByteArray nibyte, int offset, boolean isSnapshot) {
    NISCSIHostPortID niscsihostportid = null;
    NISCSIHostPort niscsihostport = null;
    int cursor = 0;

    String essIDStr = nibyte.extractString(offset + cursor, 18);

    NIESSID essID = new NIESSID(essIDStr);

    cursor += 18;
    int scsiPort = nibyte.extractInt(offset + cursor);
    niscsihostportid = new NISCSIHostPortID(essID, scsiPort);

    cursor += 4;

    String wwnn = nibyte.extractString(offset + cursor, 17);

    cursor += 17;

    String name = nibyte.extractString(offset + cursor, 33, "utf-8");

    cursor += 33;

    String comments = nibyte.extractString(offset + cursor, 257);

    cursor += 257;

    String state = nibyte.extractString(offset + cursor, 17);

    cursor += 17;
    // The topology int at 346 is mapped to an NIFabricTopology by NIOptionConverter.
    NIFabricTopology fabricTopology = NIOptionConverter.toNIFabricTopology(nibyte.extractInt(offset + cursor));

    cursor += 4;

    int wwpnLoginState = nibyte.extractInt(offset + cursor);

    cursor += 4;

    int wwpnLoginType = nibyte.extractInt(offset + cursor);

    cursor += 4;

    String wwpn = nibyte.extractString(offset + cursor, 43);

    cursor += 43;

    int switchID = nibyte.extractInt(offset + cursor);
    cursor += 4;

    // The volume group number is at 405, followed by the 97-byte port mask hex string at 409.
    NIVolumeGroupID nivolumeGroup = new NIVolumeGroupID(essID, nibyte.extractInt(offset + cursor));

    cursor += 4;
    String portMask = nibyte.extractString(offset + cursor, 97);

    cursor += 97;

    // fields not needed for the port
    cursor += 4;
    cursor += 4;
    cursor += 4;
    cursor += 9;

    String hostStr = nibyte.extractString(offset + cursor, 33);
    NISCSIHostID nihost = null;
    // The host field is decimal text. An empty value leaves nihost null; a non-numeric value is
    // logged as a warning and also leaves nihost null, without throwing.
    if (hostStr != null && hostStr.length() > 0) {
      try {
        int i = Integer.parseInt(hostStr);
        nihost = new NISCSIHostID(essID, i);
      }
      catch (NumberFormatException ne) {
        logger.warning("Incorrect host id on scsi host port: " + hostStr);
        logger.throwable(ne);
      }
    }

    // Skips the host field and the next 37 bytes, leaving cursor at 597.
    cursor += 33;
    cursor += 33;
    cursor += 4;

    byte[] portMaskSeg = NIByteArray.hexToByteArray(portMask);

    // Stays null if loading or invoking the agent fails, because every exception is caught and
    // logged.
    List unconfigIOList = null;
    try {
      // the agent is loaded by name and called reflectively
      Object phyConSvcAgent = Class.forName(
          "com.ibm.storage.ess.ni.agent.sfiserver.NISFIPhysicalConfigurationServiceAgent").newInstance();

      // getFibreChannelPorts is looked up with an NIESSID parameter and invoked with a null
      // argument.
      NIConfigQueryResult iorslts = (NIConfigQueryResult) phyConSvcAgent.getClass().getMethod("getFibreChannelPorts", new Class [] { NIESSID.class }).invoke(
          phyConSvcAgent, new Object [] { null });
      unconfigIOList = iorslts.getResourceList();
    }
    catch (Exception e) {
      logger.throwable(e);
    }

    // The mask type comes from the ESS ID, and both its enabled flag and its I/O port list derive
    // from the decoded mask bytes.
    NIPortMask nipmask = new NIPortMask(essID.getType());
    nipmask.setAllEnabled(new NIByteArray(portMaskSeg).allBitsSet());
    nipmask.setIOPortList(NIPortMaskBitIndexConverter.getIOPortList(portMaskSeg, unconfigIOList));

    // the hex string is converted to long
    long longWwpn = new BigInteger(wwnn, 16).longValue();

    // The WWPN string is passed separately, and the argument after the mask is null.
    niscsihostport = new NISCSIHostPortImpl(niscsihostportid, longWwpn, nivolumeGroup, wwpn, name, comments, state, wwpnLoginState, wwpnLoginType,
        fabricTopology, switchID, nipmask, null, nihost);

    return niscsihostport;
  }

}
