/*
 * Maps SCSI host rows of the shared host port class to NISCSIHostImpl objects and back. toResource
 * tests each row and returns null for clusters and ports, so a query over the whole class can feed
 * every row through it. toSelectString and the other select builders encode the same
 * hidden-and-named test as a selection. Hosts are created with their type settings and modified
 * with only name, cluster, volume group and port mask. The converter keeps no state, and its
 * attribute names come from NIClusterConverter, so the converters of this class agree on them.
 */
package com.ibm.storage.ess.ni.agent.common.convert.host;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.ca.NIHostType;
import com.ibm.storage.ess.ni.constants.NIHostConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostName;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterPhantomID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISCSIHostImpl;

import java.util.Map;

/**
 * Converts IBM.EssScsiHostPort resources that stand for SCSI hosts. Like a cluster (see
 * NIClusterConverter) a host is a hidden row; its host attribute holds the host's name, its
 * cluster attribute the number (scsiHostPort) of its cluster's row as text, empty for none.
 * The ports of the host are the visible rows whose host attribute holds the host's number.
 */
public class NISCSIHostConverter implements NIResourceCreationConverter, NIResourceModificationConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NISCSIHostConverter.class);

	public interface Constants {
		/**
		 * Class and most attribute names are taken from NIClusterConverter. The host number is the
		 * same attribute that numbers clusters and ports, and the host's name lives in the cluster
		 * converter's host attribute.
		 */
		public static final String CLASS_NAME = NIClusterConverter.Constants.CLASS_NAME;

		public interface Attr {
			public static final String SFI_MTMS = NIClusterConverter.Constants.Attr.SFI_MTMS;
			public static final String HOST_ID = NIClusterConverter.Constants.Attr.CLUSTER_ID;
			public static final String NAME = NIClusterConverter.Constants.Attr.HOST;
			public static final String CLUSTER = NIClusterConverter.Constants.Attr.CLUSTER;
			public static final String HIDDEN = NIClusterConverter.Constants.Attr.HIDDEN;
			public static final String VOLUME_GROUP = NIClusterConverter.Constants.Attr.VOLUME_GROUP;
			public static final String BLOCK_SIZE = NIClusterConverter.Constants.Attr.BLOCK_SIZE;
			public static final String ADDRESS_DISCOVERY = NIClusterConverter.Constants.Attr.ADDRESS_DISCOVERY;
			public static final String HOST_TYPE = "hostType";
			public static final String PORT_MASK = "portMask";
		}
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null row throws NIServerException with code 1.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NISCSIHost.");
			throw new NIServerException(1, "Attributes were null while querying the NISCSIHost.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		// A missing hidden attribute reads as 0, so such a row is taken as a port and gives null.
		String name = NIfromMcConverter.toString(a.get(Constants.Attr.NAME));
		// clusters and ports are not hosts
		if (NIfromMcConverter.toInteger(a.get(Constants.Attr.HIDDEN)) == 0 || name == null || name.length() == 0) {
			return null;
		}
		NIESSID ess = new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS)));
		NISCSIHostID id = new NISCSIHostID(ess, NIfromMcConverter.toInteger(a.get(Constants.Attr.HOST_ID)));
		// A missing volume group and a stored -1 both give no group, matching the -1 that
		// fromVolumeGroupID writes for none.
		int vg = a.containsKey(Constants.Attr.VOLUME_GROUP) ? NIfromMcConverter.toInteger(a.get(Constants.Attr.VOLUME_GROUP)) : -1;
		NIVolumeGroupID volumeGroup = (vg == -1) ? null : new NIVolumeGroupID(ess, vg);
		String cluster = NIfromMcConverter.toString(a.get(Constants.Attr.CLUSTER));
		// The cluster number is text: "3" gives phantom ID 3 and blank text gives none.
		// Non-numeric text makes Integer.parseInt throw NumberFormatException.
		NISCSIHostClusterPhantomID clusterID = (cluster == null || cluster.trim().length() == 0) ? null
				: new NISCSIHostClusterPhantomID(ess, Integer.parseInt(cluster.trim()));
		String hostType = NIfromMcConverter.toString(a.get(Constants.Attr.HOST_TYPE));
		NISCSIHostImpl host;
		// A host type found in the NIHostConstants table is passed by name, with 0 for the flag
		// argument.
		if (NIHostConstants.findHostTypeIndex(hostType) >= 0) {
			host = new NISCSIHostImpl(id, name, volumeGroup, hostType, 0, clusterID);
		} else {
			// a host type the table does not know keeps the way it presents volumes as its flags
			int flags = ((NIfromMcConverter.toInteger(a.get(Constants.Attr.ADDRESS_DISCOVERY)) == NIHostType.ADDRESS_DISCOVERY_REPORT_LUN)
					? NIHostType.FLAG_REPORT_LUN : 0)
					| ((NIfromMcConverter.toInteger(a.get(Constants.Attr.BLOCK_SIZE)) == 520) ? NIHostType.FLAG_BLOCK_520 : 0);
			// With discovery equal to ADDRESS_DISCOVERY_REPORT_LUN and block size 520, the flags
			// are FLAG_REPORT_LUN | FLAG_BLOCK_520; with block size 512 only FLAG_REPORT_LUN. The
			// type name is kept and the index is CUSTOM_HOST_TYPE_INDEX.
			host = new NISCSIHostImpl(id, name, volumeGroup, hostType, "", "", NIHostConstants.CUSTOM_HOST_TYPE_INDEX, flags, 0, clusterID);
		}
		String mask = NIfromMcConverter.toString(a.get(Constants.Attr.PORT_MASK));
		// A missing mask is stored as empty text.
		host.setPortMaskStr((mask == null) ? "" : mask);
		// Called only after setPortMaskStr, once the host is fully built, as the port converter
		// also does.
		host.clearSetMethods();
		return host;
	}

	/**
	 * An ESS ID selects every host, a host ID or a host name adds a match on it. Any other ID type
	 * returns null.
	 */
	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// For host number 5, the host test is followed by AND, the HOST_ID attribute and ==5,
		// unquoted because that attribute is numeric. A name is quoted through quote.
		if (id instanceof NIESSID) {
			return toSelectHostString();
		} else if (id instanceof NISCSIHostID) {
			return toSelectHostString() + " AND " + Constants.Attr.HOST_ID + "==" + ((NISCSIHostID) id).getHostNumber();
		} else if (id instanceof NIHostName) {
			return toSelectHostString() + " AND " + Constants.Attr.NAME + "==" + quote(((NIHostName) id).getName());
		}
		return null;
	}

	/**
	 * The hosts of the cluster whose row has this number.
	 */
	public String toSelectStringCluster(NISCSIHostClusterPhantomID cluster) {
		// The cluster attribute is text, so the number is quoted: cluster 3 matches the text "3"
		// that toClusterAttribute writes.
		return toSelectHostString() + " AND " + Constants.Attr.CLUSTER + "==" + quote(Integer.toString(cluster.getClusterPhantomID()));
	}

	/**
	 * The hosts that use the volume group.
	 */
	public String toSelectStringVolumeGroup(NIVolumeGroupID vg) {
		// The volume group attribute is numeric, so its number goes unquoted.
		return toSelectHostString() + " AND " + Constants.Attr.VOLUME_GROUP + "==" + vg.getVolumeGroupNumber();
	}

	/**
	 * hidden==1 AND host!="", the test toResource applies to a single row.
	 */
	private String toSelectHostString() {
		return Constants.Attr.HIDDEN + "==1 AND " + Constants.Attr.NAME + "!=\"\"";
	}

	public static String quote(String text) {
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again. For example, a\b"c becomes "a\\b\"c", and null gives "".
		return "\"" + ((text == null) ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	/**
	 * A new host: its name, type and the way its type presents volumes, its cluster, volume group
	 * and I/O port mask. The resource manager numbers it.
	 */
	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		// Casts to NISCSIHostImpl. HIDDEN 1 together with a name is what makes the row read back
		// as a host. No host number is sent.
		NISCSIHostImpl host = (NISCSIHostImpl) resource;
		NIHostType type = host.getHostType();
		return new McAttribute[] { new McAttribute(Constants.Attr.NAME, 0, NItoMcConverter.fromString(host.getName())),
				new McAttribute(Constants.Attr.HIDDEN, 0, NItoMcConverter.fromInt(1)),
				new McAttribute(Constants.Attr.HOST_TYPE, 0, NItoMcConverter.fromString(type.getHostType())),
				new McAttribute(Constants.Attr.ADDRESS_DISCOVERY, 0, NItoMcConverter.fromInt(type.getAddressDiscovery())),
				new McAttribute(Constants.Attr.BLOCK_SIZE, 0, NItoMcConverter.fromInt(type.getLogicalSize())),
				toClusterAttribute(host), new McAttribute(Constants.Attr.VOLUME_GROUP, 0, NItoMcConverter.fromVolumeGroupID(host.getVolGroup())),
				new McAttribute(Constants.Attr.PORT_MASK, 0, NItoMcConverter.fromString(host.getPortMaskStr())) };
	}

	/**
	 * The name, the cluster, the volume group and the I/O port mask.
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {
		NISCSIHostImpl host = (NISCSIHostImpl) resource;
		// Host type, discovery, block size and hidden are not sent, so a modify leaves them as the
		// row has them.
		return new McAttribute[] { new McAttribute(Constants.Attr.NAME, 0, NItoMcConverter.fromString(host.getName())), toClusterAttribute(host),
				new McAttribute(Constants.Attr.VOLUME_GROUP, 0, NItoMcConverter.fromVolumeGroupID(host.getVolGroup())),
				new McAttribute(Constants.Attr.PORT_MASK, 0, NItoMcConverter.fromString(host.getPortMaskStr())) };
	}

	private McAttribute toClusterAttribute(NISCSIHostImpl host) {
		NISCSIHostClusterPhantomID cluster = host.getClusterPhantomID();
		// No cluster is written as empty text, which toResource reads back as no cluster; cluster
		// 3 is written as "3".
		return new McAttribute(Constants.Attr.CLUSTER, 0, NItoMcConverter.fromString((cluster == null) ? "" : Integer.toString(cluster.getClusterPhantomID())));
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		// There is no hidden test here: any row of the class gives an ID of this type.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		return new NISCSIHostID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.HOST_ID)));
	}
}
