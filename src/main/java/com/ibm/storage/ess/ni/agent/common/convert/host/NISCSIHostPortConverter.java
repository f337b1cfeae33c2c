/*
 * Maps the visible rows of the shared host port class to NISCSIHostPortImpl objects and back.
 * toResource skips hidden rows, reads the WWPN from hex and links the port to its host by the
 * number in the host attribute. When the constructor was given a list of I/O ports, it also
 * expands the port mask with toPortMask. Writing goes through toMcAttributes_forModify, which
 * create extends with the hidden and cluster attributes. toPortMask and toPortMaskString convert
 * between the 48-byte hex mask and the list of enabled I/O ports, with ALL_PORTS_MASK standing for
 * every port in both directions.
 */
package com.ibm.storage.ess.ni.agent.common.convert.host;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortWWPN;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;
import com.ibm.storage.ess.ni.util.NIPortMaskBitIndexConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Converts IBM.EssScsiHostPort resources that stand for SCSI host ports: the rows that are not
 * hidden. The host attribute holds the number of the port's host as text, empty while the port
 * is unassigned; the port mask is hex text with one bit per I/O port (see
 * NIPortMaskBitIndexConverter), all bits set for every port.
 */
public class NISCSIHostPortConverter implements NIResourceCreationConverter, NIResourceModificationConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NISCSIHostPortConverter.class);

	public interface Constants {
		/**
		 * Class and shared attribute names come from NIClusterConverter and NISCSIHostConverter;
		 * the port number is the attribute that also numbers hosts and clusters.
		 */
		public static final String CLASS_NAME = NIClusterConverter.Constants.CLASS_NAME;

		public interface Attr {
			public static final String SFI_MTMS = NIClusterConverter.Constants.Attr.SFI_MTMS;
			public static final String PORT_ID = NIClusterConverter.Constants.Attr.CLUSTER_ID;
			public static final String HOST = NIClusterConverter.Constants.Attr.HOST;
			public static final String CLUSTER = NIClusterConverter.Constants.Attr.CLUSTER;
			public static final String HIDDEN = NIClusterConverter.Constants.Attr.HIDDEN;
			public static final String VOLUME_GROUP = NIClusterConverter.Constants.Attr.VOLUME_GROUP;
			public static final String BLOCK_SIZE = NIClusterConverter.Constants.Attr.BLOCK_SIZE;
			public static final String ADDRESS_DISCOVERY = NIClusterConverter.Constants.Attr.ADDRESS_DISCOVERY;
			public static final String HOST_TYPE = NISCSIHostConverter.Constants.Attr.HOST_TYPE;
			public static final String PORT_MASK = NISCSIHostConverter.Constants.Attr.PORT_MASK;
			public static final String WWPN = "wwpn";
			public static final String NAME = "name";
			public static final String DESCRIPTION = "description";
			public static final String PORT_PROFILE = "portProfile";
			public static final String TOPOLOGY = "attachingPortTopology";
			public static final String PORT_GROUP = "portGroup";
			public static final String PORT_SPEED = "portSpeed";
			public static final String STATUS = "status";
		}
	}

	/** 8 enclosures x 6 slots x 8 ports: 384 bits. */
	private static final int PORT_MASK_BYTES = 48;
	/**
	 * Six slots of eight ports per enclosure give 48 bits per enclosure, so enclosure e, slot s,
	 * port p is bit (e * 6 + s) * 8 + p.
	 */
	private static final int SLOTS_PER_ENCLOSURE = 6;
	private static final int PORTS_PER_SLOT = 8;

	/** The mask that enables every I/O port. */
	public static final String ALL_PORTS_MASK;
	static {
		// Computed once at class load as 48 bytes of 0xff, every bit set. It is the default on
		// read when no mask is stored and on write when the mask is null or all enabled.
		byte[] all = new byte[PORT_MASK_BYTES];
		Arrays.fill(all, (byte) 0xff);
		ALL_PORTS_MASK = NIByteArray.toHexString(all);
	}

	/** The fibre channel I/O ports the masks are read against; null leaves the masks out. */
	private List ioPorts;

	/**
	 * @param ioPorts the fibre channel I/O ports of the storage image, to list the ports of each
	 *                port mask; null to leave the port masks out (simplified information)
	 */
	public NISCSIHostPortConverter(List ioPorts) {
		// The list is kept by reference, not copied, and is read on every toResource call.
		this.ioPorts = ioPorts;
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null row throws NIServerException with code 1.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NISCSIHostPort.");
			throw new NIServerException(1, "Attributes were null while querying the NISCSIHostPort.");
		}
		// A missing hidden attribute reads as 0, so such a row is taken as a port.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		// hosts and clusters are hidden rows
		if (NIfromMcConverter.toInteger(a.get(Constants.Attr.HIDDEN)) != 0) {
			return null;
		}
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		// A missing volume group and a stored -1 both give no group.
		int vg = a.containsKey(Constants.Attr.VOLUME_GROUP) ? NIfromMcConverter.toInteger(a.get(Constants.Attr.VOLUME_GROUP)) : -1;
		String host = NIfromMcConverter.toString(a.get(Constants.Attr.HOST));
		// The WWPN hex is read as unsigned, and a missing WWPN gives 0. The topology number goes
		// through NIOptionConverter. An empty host attribute gives no host, while non-numeric host
		// text makes Integer.parseInt throw NumberFormatException.
		NISCSIHostPortImpl port = new NISCSIHostPortImpl(new NISCSIHostPortID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.PORT_ID))),
				NIfromMcConverter.toLongfromHexString(a.get(Constants.Attr.WWPN)), (vg == -1) ? null : new NIVolumeGroupID(ess, vg),
				NIfromMcConverter.toString(a.get(Constants.Attr.PORT_PROFILE)), NIfromMcConverter.toString(a.get(Constants.Attr.NAME)),
				NIfromMcConverter.toString(a.get(Constants.Attr.DESCRIPTION)), NIfromMcConverter.toString(a.get(Constants.Attr.HOST_TYPE)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.BLOCK_SIZE)), NIfromMcConverter.toInteger(a.get(Constants.Attr.ADDRESS_DISCOVERY)),
				NIOptionConverter.toNIFabricTopology(NIfromMcConverter.toInteger(a.get(Constants.Attr.TOPOLOGY))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.PORT_GROUP)),
				(ioPorts == null) ? null : toPortMask(ess, NIfromMcConverter.toString(a.get(Constants.Attr.PORT_MASK)), ioPorts),
				NIfromMcConverter.toString(a.get(Constants.Attr.PORT_SPEED)),
				(host == null || host.trim().length() == 0) ? null : new NISCSIHostID(ess, Integer.parseInt(host.trim())));
		// Status has no constructor argument, so it is set afterwards and before clearSetMethods.
		port.setStatus(NIfromMcConverter.toInteger(a.get(Constants.Attr.STATUS)));
		port.clearSetMethods();
		return port;
	}

	/**
	 * An ESS ID selects every port; a port ID, a WWPN or a host ID adds a match on it. Any other
	 * ID type returns null.
	 */
	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// The host attribute is text, so host 5 is matched as the quoted "5". The WWPN is
		// formatted by toWWPNString, the same text the write methods store.
		String ports = Constants.Attr.HIDDEN + "==0";
		if (id instanceof NIESSID) {
			return ports;
		} else if (id instanceof NISCSIHostPortID) {
			return ports + " AND " + Constants.Attr.PORT_ID + "==" + ((NISCSIHostPortID) id).getPortNumber();
		} else if (id instanceof NIHostPortWWPN) {
			return ports + " AND " + Constants.Attr.WWPN + "==\"" + toWWPNString(((NIHostPortWWPN) id).getWWPN()) + "\"";
		} else if (id instanceof NISCSIHostID) {
			return ports + " AND " + Constants.Attr.HOST + "==\"" + ((NISCSIHostID) id).getHostNumber() + "\"";
		}
		return null;
	}

	/**
	 * The ports that belong to no host and use the volume group.
	 */
	public String toSelectStringUnassigned(NIVolumeGroupID vg) {
		// Empty host text marks a port as unassigned; the volume group number is compared
		// unquoted.
		return Constants.Attr.HIDDEN + "==0 AND " + Constants.Attr.HOST + "==\"\" AND " + Constants.Attr.VOLUME_GROUP + "=="
				+ vg.getVolumeGroupNumber();
	}

	/**
	 * The WWPN as the row keeps it: 16 upper case hex digits.
	 */
	public static String toWWPNString(long wwpn) {
		// Leading zeros are padded, and a negative long prints as its unsigned value. So
		// 0x5005076303FFC08FL gives 5005076303FFC08F, and toLongfromHexString reads it back.
		return String.format("%016X", wwpn);
	}

	/**
	 * A new port, visible and numbered by the resource manager; its login status is the node's.
	 */
	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		// Starts from the modify list and appends HIDDEN 0, which makes the row a port, and an
		// empty cluster; the copy keeps the modify attributes first.
		McAttribute[] attrs = toMcAttributes_forModify(resource);
		McAttribute[] create = Arrays.copyOf(attrs, attrs.length + 2);
		create[attrs.length] = new McAttribute(Constants.Attr.HIDDEN, 0, NItoMcConverter.fromInt(0));
		create[attrs.length + 1] = new McAttribute(Constants.Attr.CLUSTER, 0, NItoMcConverter.fromString(""));
		return create;
	}

	/**
	 * Every attribute the client gives: WWPN, names, host type and the way it presents volumes,
	 * topology, port group, volume group, port mask (all ports when none) and host.
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		NISCSIHostPortImpl port = (NISCSIHostPortImpl) resource;
		// The port's host is cast to NISCSIHostID; no host writes empty text and so leaves the
		// port unassigned.
		NISCSIHostID host = (NISCSIHostID) port.getHost();
		// A null port mask is written as ALL_PORTS_MASK by toPortMaskString.
		return new McAttribute[] { new McAttribute(Constants.Attr.WWPN, 0, NItoMcConverter.fromString(toWWPNString(port.getWWPN()))),
				new McAttribute(Constants.Attr.NAME, 0, NItoMcConverter.fromString(port.getUserHostName())),
				new McAttribute(Constants.Attr.DESCRIPTION, 0, NItoMcConverter.fromString(port.getUserHostDescription())),
				new McAttribute(Constants.Attr.HOST_TYPE, 0, NItoMcConverter.fromString(port.getHostType())),
				new McAttribute(Constants.Attr.BLOCK_SIZE, 0, NItoMcConverter.fromInt(port.getLogicalBlockSize())),
				new McAttribute(Constants.Attr.ADDRESS_DISCOVERY, 0, NItoMcConverter.fromInt(port.getAddressDiscovery())),
				new McAttribute(Constants.Attr.PORT_PROFILE, 0, NItoMcConverter.fromString(port.getPortProfile())),
				new McAttribute(Constants.Attr.TOPOLOGY, 0, NItoMcConverter.fromInt(NIOptionConverter.fromNIFabricTopology(port.getAttachingPortTopology()))),
				new McAttribute(Constants.Attr.PORT_GROUP, 0, NItoMcConverter.fromInt(port.getPortGroup())),
				new McAttribute(Constants.Attr.VOLUME_GROUP, 0, NItoMcConverter.fromVolumeGroupID(port.getVolumeGroup())),
				new McAttribute(Constants.Attr.PORT_MASK, 0, NItoMcConverter.fromString(toPortMaskString(port.getPortMask()))),
				new McAttribute(Constants.Attr.HOST, 0, NItoMcConverter.fromString((host == null) ? "" : Integer.toString(host.getHostNumber()))) };
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		// There is no hidden test here: any row gives an ID of this type.
		return new NISCSIHostPortID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.PORT_ID)));
	}

	/**
	 * The mask of the hex text: all enabled when every bit is set, and the I/O ports of ioPorts
	 * whose bit is set.
	 */
	public static NIPortMask toPortMask(NIESSID ess, String hex, List ioPorts) {
		// Missing or empty text reads as every port.
		byte[] bits = NIByteArray.hexToByteArray((hex == null || hex.length() == 0) ? ALL_PORTS_MASK : hex);
		NIPortMask mask = new NIPortMask(ess.getType());
		// All enabled only when every bit of every byte is set; any cleared bit leaves it false,
		// while the port list is still filled.
		mask.setAllEnabled(new NIByteArray(bits).allBitsSet());
		mask.setIOPortList(NIPortMaskBitIndexConverter.getIOPortList(bits, ioPorts));
		return mask;
	}

	/**
	 * The hex text of the mask: every bit for null or an all-enabled mask, else the bit of each
	 * listed I/O port (bit (enclosure * 6 + slot) * 8 + port of port number 0xEPSN, as
	 * NIPortMaskBitIndexConverter reads it).
	 */
	public static String toPortMaskString(NIPortMask mask) {
		if (mask == null || mask.isAllEnabled()) {
			return ALL_PORTS_MASK;
		}
		NIByteArray bits = new NIByteArray(new byte[PORT_MASK_BYTES]);
		for (Object port : mask.getIOPortList()) {
			// Entries that are not resources, or whose ID is not an I/O port ID, are skipped.
			if (port instanceof NIResource && ((NIResource) port).getID() instanceof NIIOPortID) {
				int number = ((NIIOPortID) ((NIResource) port).getID()).getIOPortNumber();
				int slot = (number >> 4) & 0x0f;
				// Enclosure is bits 12 to 15, slot bits 4 to 7 and port bits 0 to 3; bits 8 to 11
				// are not used. Number 0x1023 is enclosure 1, slot 2, port 3, so it is bit (1 * 6
				// + 2) * 8 + 3 = 67, set as bit 3 of byte 8.
				int bit = ((((number >> 12) & 0x0f) * SLOTS_PER_ENCLOSURE + slot) * PORTS_PER_SLOT) + (number & 0x0f);
				// Slots above 5 or ports above 7 would land in a neighbour's bits, and enclosures
				// from 8 up fall outside the mask, so these are skipped. Enclosure 8, slot 0, port
				// 0 would be bit 384, byte 48.
				if (slot < SLOTS_PER_ENCLOSURE && (number & 0x0f) < PORTS_PER_SLOT && bit / 8 < PORT_MASK_BYTES) {
					bits.setBit(bit / 8, bit % 8);
				}
			}
		}
		// An empty list leaves every bit clear, which toPortMask reads back as no ports and not
		// all enabled.
		return NIByteArray.toHexString(bits.getByteArray());
	}
}
