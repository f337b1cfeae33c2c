/*
 * Every operation here first resolves the names and IDs it is given to rows through query and one.
 * It then works on those rows and writes back with executeCreate, executeModify, executeDelete or
 * setAttributes. Each step's result goes through check, which turns a failure into
 * NIRequestFailed, so the operation stops at the first failing step and returns an unsuccessful
 * result carrying that step's code; writes made before that step stay in place. Volume changes are
 * worked out as whole lists (after, minus) and written by applyVolumes, which either changes the
 * owner's group or creates one and then points the owner's rows at it. Changing a host's cluster
 * or a cluster's volumes also changes every affected host's group through moveHostVolumes.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtString;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.host.NIClusterConverter;
import com.ibm.storage.ess.ni.agent.common.convert.host.NISCSIHostConverter;
import com.ibm.storage.ess.ni.agent.common.convert.host.NISCSIHostPortConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIIOPortConverter;
import com.ibm.storage.ess.ni.application.resource.NIHost;
import com.ibm.storage.ess.ni.application.resource.NIHostCluster;
import com.ibm.storage.ess.ni.application.resource.NIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIHostVolumeMap;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHostUserNamesResult;
import com.ibm.storage.ess.ni.application.results.NIPortProfilesResult;
import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NIQueryUnknownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.ca.NIHostType;
import com.ibm.storage.ess.ni.constants.NIHostConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NIHostID;
import com.ibm.storage.ess.ni.identifiers.NIHostName;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortWWPN;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterPhantomID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupOption;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NIHostImpl;
import com.ibm.storage.ess.ni.resource.NILoginsImpl;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostClusterImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIHostUserNamesResultImpl;
import com.ibm.storage.ess.ni.results.NIPortProfilesResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryKnownWWPNResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryUnknownWWPNResultImpl;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The storage node's host configuration service: SCSI hosts, their ports, host clusters and the
 * volumes each reaches. All three are rows of IBM.EssScsiHostPort (see the host converters):
 * ports are visible rows, hosts and clusters hidden ones. A host reaches the volumes of its own
 * volume group, which holds those of its cluster's group (shared by every host of the cluster)
 * and its own; the ports of a host use the host's group and I/O port mask, and a port of no host
 * has a group of its own. The agent creates the group of a host, cluster or port when it first
 * gets volumes, and changes groups through the logical configuration agent. Names and IDs that
 * match nothing give an unsuccessful result with code PARAMETER_INVALID; the ESS ID arguments
 * select nothing, as the node holds one storage image.
 */
public class NIHostConfigurationServiceAgent extends NIConfigServiceAgent implements NIHostConfigurationService {

	private static final Logger logger = NILoggerFactory.getLogger(NIHostConfigurationServiceAgent.class);

	/**
	 * The single resource class for hosts, ports and clusters; the select string and converter
	 * passed with each call decide which kind of row is read or written.
	 */
	private static final String CLASS_NAME = NIClusterConverter.Constants.CLASS_NAME;

	/** Code of a request whose parameters do not fit the configuration (unknown or used name, ...). */
	private static final long PARAMETER_INVALID = -1099689422L;

	/** The attribute of an I/O port's row that holds the WWPNs logged in through it. */
	private static final String LOGIN_WWPNS = "loginWWPNs";

	/** LUNs of a volume group of the 256-entry map types. */
	private static final int MAP_LUNS = 256;

	/** A cluster creation that also leaves the row without host and volume group. */
	private static final NIClusterConverter CLUSTER_CREATION = new NIClusterConverter() {
		@Override
		public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
			// The base converter's attributes are kept, and two are appended in the slots that
			// copyOf adds: the host is set to the empty string and the volume group to -1.
			McAttribute[] attrs = super.toMcAttributes_forCreate(resource);
			McAttribute[] create = Arrays.copyOf(attrs, attrs.length + 2);
			create[attrs.length] = new McAttribute(Constants.Attr.HOST, 0, NItoMcConverter.fromString(""));
			create[attrs.length + 1] = new McAttribute(Constants.Attr.VOLUME_GROUP, 0, NItoMcConverter.fromInt(-1));
			return create;
		}
	};

	/** A request that cannot go on, with the code of its unsuccessful result. */
	private static class NIRequestFailed extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * The code that logged hands back as the result code. check takes it from the failing
		 * result, and the agent's own refusals set it to PARAMETER_INVALID.
		 */
		private final long code;

		NIRequestFailed(long code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * Set on the first getInstance call and returned by every later one.
	 */
	private static NIHostConfigurationServiceAgent hostAgent = null;

	private final NIClusterConverter clusterConverter = new NIClusterConverter();
	private final NISCSIHostConverter hostConverter = new NISCSIHostConverter();
	/**
	 * Built with no I/O port list and used wherever port masks are not needed; ports() builds a
	 * converter with the fibre channel ports for full queries.
	 */
	private final NISCSIHostPortConverter portConverter = new NISCSIHostPortConverter(null);

	private NIHostConfigurationServiceAgent() {
		super();
	}

	/**
	 * Lazily creates one instance, which all callers share.
	 */
	public static NIHostConfigurationServiceAgent getInstance() {
		if (hostAgent == null) {
			hostAgent = new NIHostConfigurationServiceAgent();
		}
		return hostAgent;
	}

	// ---- hosts ----

	@Override
	public NIConfigQueryResult getHosts(NIESSID essID) throws NIServerException {
		return hosts(hostConverter.toSelectString(essID), true);
	}

	@Override
	public NIConfigQueryResult getHosts(NIHostID[] nihIDs) throws NIServerException {
		// The host converter turns the IDs into one select string; a null select string is refused
		// by query as PARAMETER_INVALID.
		return hosts(createIdQueryString(nihIDs, hostConverter), true);
	}

	@Override
	public NIConfigQueryResult getHosts(NIHostName[] nihNames) throws NIServerException {
		return hosts(createIdQueryString(nihNames, hostConverter), true);
	}

	@Override
	public NIConfigQueryResult getHosts(NIHostClusterID clusterName) throws NIServerException {
		return hostsOfCluster(clusterName, true);
	}

	/**
	 * The hosts that use the volume group, without state and volume count.
	 */
	public NIConfigQueryResult getHosts(NIVolumeGroupID volumeGroup) throws NIServerException {
		return hosts(hostConverter.toSelectStringVolumeGroup(volumeGroup), false);
	}

	@Override
	public NIConfigQueryResult getHostsSimplifiedInfo(NIESSID essID) throws NIServerException {
		return hosts(hostConverter.toSelectString(essID), false);
	}

	@Override
	public NIConfigQueryResult getHostsSimplifiedInfo(NIHostName[] nihNames) throws NIServerException {
		return hosts(createIdQueryString(nihNames, hostConverter), false);
	}

	@Override
	public NIConfigQueryResult getHostsSimplifiedInfo(NIHostID[] nihIDs) throws NIServerException {
		return hosts(createIdQueryString(nihIDs, hostConverter), false);
	}

	@Override
	public NIConfigQueryResult getHostsSimplifiedInfo(NIHostClusterID clusterID) throws NIServerException {
		return hostsOfCluster(clusterID, false);
	}

	private NIConfigQueryResult hostsOfCluster(NIHostClusterID clusterID, boolean full) throws NIServerException {
		try {
			// The cluster is looked up first because host rows name a cluster by its phantom ID,
			// not its name; an unknown cluster becomes a failed query result instead of an
			// exception.
			return hosts(hostConverter.toSelectStringCluster(cluster(clusterID).getClusterPhantomID()), full);
		} catch (NIRequestFailed e) {
			return failedQuery(e);
		}
	}

	/**
	 * The hosts the select string finds, each with its cluster's ID. The full information adds
	 * each host's state (1 while one of its ports is logged in, else 0) and its number of volumes.
	 */
	private NIConfigQueryResult hosts(String select, boolean full) throws NIServerException {
		try {
			// The first pass over the hosts collects their cluster phantom IDs and volume groups,
			// so clusters and groups are each fetched in one query rather than one per host.
			List hosts = query(select, hostConverter);
			Set<NISCSIHostClusterPhantomID> phantoms = new HashSet<NISCSIHostClusterPhantomID>();
			Set<NIVolumeGroupID> groups = new HashSet<NIVolumeGroupID>();
			for (Object o : hosts) {
				NISCSIHostImpl host = (NISCSIHostImpl) o;
				if (host.getClusterPhantomID() != null) {
					phantoms.add(host.getClusterPhantomID());
				}
				if (host.getVolGroup() != null) {
					groups.add(host.getVolGroup());
				}
			}
			Map<NISCSIHostClusterPhantomID, NIResourceID> clusters = new HashMap<NISCSIHostClusterPhantomID, NIResourceID>();
			if (!phantoms.isEmpty()) {
				// Maps each phantom ID to the cluster's ID, which is what clients see as the
				// host's cluster.
				for (Object o : query(clusterConverter.toSelectStringClusterPhantomIDs(phantoms.toArray(new NISCSIHostClusterPhantomID[0])),
						clusterConverter)) {
					clusters.put(((NISCSIHostClusterImpl) o).getClusterPhantomID(), ((NISCSIHostClusterImpl) o).getID());
				}
			}
			// active and volumeGroups stay null unless full is set, and they are only read inside
			// the full branch below.
			Set active = full ? activeHosts() : null;
			Map<NIVolumeGroupID, NIVolumeGroup> volumeGroups = full ? groups(groups) : null;
			for (Object o : hosts) {
				NISCSIHostImpl host = (NISCSIHostImpl) o;
				// A host with no phantom ID, or one that matches no cluster row, gets a null
				// cluster, since HashMap.get returns null for both.
				host.setCluster((NIHostClusterID) clusters.get(host.getClusterPhantomID()));
				if (full) {
					host.setState(active.contains(host.getID()) ? 1 : 0);
					NIVolumeGroup group = (host.getVolGroup() == null) ? null : volumeGroups.get(host.getVolGroup());
					// The volume count is 0 when the host has no group, when its group was not
					// returned, or when the group has no list. A host whose group holds A, B and C
					// gets 3.
					host.setNumVols((group == null || group.getVolumeGroupList() == null) ? 0
							: group.getVolumeGroupList().getVolumesInVolumeGroup().size());
				}
			}
			// The host objects that the query built are returned, with the cluster, state and
			// count set on them in place.
			return new NIConfigQueryResultImpl(hosts, true, 0L);
		} catch (NIRequestFailed e) {
			return failedQuery(e);
		}
	}

	/**
	 * The IDs of the hosts one of whose ports is logged in.
	 */
	private Set activeHosts() throws NIServerException, NIRequestFailed {
		Set active = new HashSet();
		// Visible rows are ports; with status 1 as well, each such port's host counts as active,
		// and ports without a host are skipped.
		for (Object o : query(NISCSIHostPortConverter.Constants.Attr.HIDDEN + "==0 AND " + NISCSIHostPortConverter.Constants.Attr.STATUS + "==1",
				portConverter)) {
			if (((NISCSIHostPortImpl) o).getHost() != null) {
				active.add(((NISCSIHostPortImpl) o).getHost());
			}
		}
		return active;
	}

	/**
	 * Creates the host, in its cluster when it names one; a host's type must present volumes as
	 * the other hosts of the cluster do. The host reaches every port (unless it brings its own
	 * port mask) and the volumes of its cluster.
	 */
	@Override
	public NIConfigCreatedResult createHost(NIHost nihToCreate) throws NIServerException {
		try {
			// The client's ID adds only its ESS to the new host's ID, whose number is passed as
			// -1.
			NIESSID ess = (nihToCreate.getID() == null) ? null : nihToCreate.getID().getESS();
			// The cluster is resolved before anything is written, so an unknown cluster name fails
			// with nothing created.
			NISCSIHostClusterImpl cluster = (nihToCreate.getCluster() == null) ? null : cluster(nihToCreate.getCluster());
			String mask = (nihToCreate instanceof NISCSIHostImpl) ? ((NISCSIHostImpl) nihToCreate).getPortMaskStr() : null;
			// The new row has no volume group; an empty or missing mask becomes ALL_PORTS_MASK, so
			// the host reaches every port.
			NISCSIHostImpl host = newHost(new NISCSIHostID(ess, -1), nihToCreate.getName(), nihToCreate.getHostType(), null,
					(cluster == null) ? null : cluster.getClusterPhantomID(),
					(mask == null || mask.length() == 0) ? NISCSIHostPortConverter.ALL_PORTS_MASK : mask);
			NIConfigCreatedResult created = executeCreate(CLASS_NAME, host, hostConverter);
			if (created.isSuccessful() && cluster != null) {
				// The created row is read back so moveHost works with the host as stored. With no
				// old cluster, the host only gains the cluster's volumes, and a cluster with
				// unknown address discovery takes on this host's. If this step fails, the host
				// stays created but the result reports failure under the client's ID.
				moveHost(host(created.getResourceID()), null, cluster);
			}
			return created;
		} catch (NIRequestFailed e) {
			return new NIConfigCreatedResultImpl(nihToCreate.getID(), false, logged(e));
		}
	}

	@Override
	public NIConfigResult deleteHost(NIHostID nihToDelete) throws NIServerException {
		return removeHost(nihToDelete);
	}

	@Override
	public NIConfigResult deleteHost(NIHost nihToDelete) throws NIServerException {
		return removeHost(nihToDelete.getID());
	}

	@Override
	public NIConfigResult deleteHost(NIHostName nihToDelete) throws NIServerException {
		return removeHost(nihToDelete);
	}

	/**
	 * Deletes the host and its volume group; its ports stay, as ports of no host without volumes.
	 */
	private NIConfigResult removeHost(NIResourceID id) throws NIServerException {
		try {
			NISCSIHostImpl host = host(id);
			// The cluster is read before the host is deleted, because the host row is the only
			// link from the host to it.
			NISCSIHostClusterImpl cluster = (host.getClusterPhantomID() == null) ? null : cluster(host.getClusterPhantomID());
			String ports = portConverter.toSelectString(host.getID());
			// setAttributes needs at least one row to match, so the ports are detached only when
			// the host has some. They lose both the host name and the volume group.
			if (!query(ports, portConverter).isEmpty()) {
				setAttributes(host.getID(), ports, new McAttribute(NISCSIHostPortConverter.Constants.Attr.HOST, 0, NItoMcConverter.fromString("")),
						volumeGroupAttribute(null));
			}
			check(executeDelete(CLASS_NAME, host.getID(), hostConverter));
			if (host.getVolGroup() != null) {
				// The host's group goes once its row is gone, through the logical configuration
				// agent.
				check(NILogicalConfigurationServiceAgent.getInstance().processVolumeGroupDeletion(host.getVolGroup()));
			}
			if (cluster != null) {
				// Runs after the delete so the deleted host no longer counts among the cluster's
				// hosts.
				releaseCluster(cluster);
			}
			logger.debug_general("Host " + host.getID() + " deleted");
			return new NIConfigResultImpl(host.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(id, false, logged(e));
		}
	}

	/**
	 * Applies what the client set on the host: its name, its cluster (the host's volumes follow),
	 * its I/O port mask (its ports' too) and its volume map.
	 */
	@Override
	public NIConfigResult modifyHost(NIHost nihToModify) throws NIServerException {
		try {
			NISCSIHostImpl host = host(nihToModify.getID());
			// Only fields whose setters the client called change; all others are taken from the
			// stored row.
			List<String> changed = ((NIResourceImpl) nihToModify).getSetMethods();
			String name = host.getName();
			if (changed.contains(NIHostImpl.METHOD_SET_NAME)) {
				name = nihToModify.getName();
			}
			NISCSIHostClusterImpl from = (host.getClusterPhantomID() == null) ? null : cluster(host.getClusterPhantomID());
			NISCSIHostClusterImpl to = from;
			if (changed.contains(NIHostImpl.METHOD_SET_CLUSTER)) {
				to = (nihToModify.getCluster() == null) ? null : cluster(nihToModify.getCluster());
			}
			// True for no cluster to a cluster, for a cluster to none, and for one cluster to
			// another; false when the cluster stays the same, including none to none.
			boolean moved = (from == null) ? (to != null) : (to == null || !from.getID().equals(to.getID()));
			String mask = host.getPortMaskStr();
			if (changed.contains("setPortMaskStr")) {
				mask = ((NISCSIHostImpl) nihToModify).getPortMaskStr();
				// Clearing the mask means every port, as in createHost.
				if (mask == null || mask.length() == 0) {
					mask = NISCSIHostPortConverter.ALL_PORTS_MASK;
				}
			}
			// The host row is written first, with its stored type and group, because moveHost
			// expects the row to name the new cluster already.
			check(executeModify(CLASS_NAME, newHost((NISCSIHostID) host.getID(), name, host.getHostType(), host.getVolGroup(),
					(to == null) ? null : to.getClusterPhantomID(), mask), hostConverter));
			if (!mask.equals(host.getPortMaskStr())) {
				// A changed mask is also written on the host's port rows; hostRows selects the
				// host and its ports together.
				setAttributes(host.getID(), hostRows(host.getID()),
						new McAttribute(NISCSIHostConverter.Constants.Attr.PORT_MASK, 0, NItoMcConverter.fromString(mask)));
			}
			if (moved) {
				moveHost(host, from, to);
			}
			if (changed.contains("setVolumeMap") && ((NISCSIHostImpl) nihToModify).getVolumeMap() != null) {
				// The volume map comes last, and its result is returned. changeHostVolumes reads
				// the host again, so the map has to keep the volumes of the host's new cluster.
				return changeHostVolumes(host.getID(), null, null, ((NISCSIHostImpl) nihToModify).getVolumeMap(), null);
			}
			return new NIConfigResultImpl(host.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(nihToModify.getID(), false, logged(e));
		}
	}

	/**
	 * The host (whose row already names its new cluster) leaves the volumes of its old cluster and
	 * gets those of the new one, which takes on the host's way of presenting volumes when it is
	 * its first host.
	 */
	private void moveHost(NISCSIHostImpl host, NISCSIHostClusterImpl from, NISCSIHostClusterImpl to) throws NIServerException, NIRequestFailed {
		if (to != null && to.getAddressDiscovery() == NISCSIHostClusterImpl.ADDRESS_DISCOVERY_UNKNOWN) {
			// A cluster whose address discovery is unknown adopts this host's discovery and
			// logical size; its ID, phantom ID and group are written back unchanged.
			check(executeModify(CLASS_NAME, new NISCSIHostClusterImpl((NISCSIHostClusterID) to.getID(), to.getClusterPhantomID(), to.getVolumeGroupID(),
					host.getHostType().getAddressDiscovery(), host.getHostType().getLogicalSize()), clusterConverter));
		}
		// Volumes of the old cluster's group leave the host and those of the new cluster's group
		// join it. A volume in both groups is removed and then added back, and in a LUN map it
		// keeps its LUN.
		moveHostVolumes(host, (from == null) ? new ArrayList<NIVolumeID>() : volumes(from.getVolumeGroupID()),
				(to == null) ? new ArrayList<NIVolumeID>() : volumes(to.getVolumeGroupID()), null);
		if (from != null) {
			// The old cluster is released only after the host's volumes have moved.
			releaseCluster(from);
		}
	}

	/**
	 * A cluster left without hosts and volume group no longer fixes how its volumes are presented.
	 */
	private void releaseCluster(NISCSIHostClusterImpl cluster) throws NIServerException, NIRequestFailed {
		// Both conditions must hold: the cluster has no group, and the host query by its phantom
		// ID finds none. The rewrite then sets its discovery and block size to unknown.
		if (cluster.getVolumeGroupID() == null && query(hostConverter.toSelectStringCluster(cluster.getClusterPhantomID()), hostConverter).isEmpty()) {
			check(executeModify(CLASS_NAME, new NISCSIHostClusterImpl((NISCSIHostClusterID) cluster.getID(), cluster.getClusterPhantomID(), null,
					NISCSIHostClusterImpl.ADDRESS_DISCOVERY_UNKNOWN, NISCSIHostClusterImpl.BLOCK_SIZE_UNKNOWN), clusterConverter));
		}
	}

	/**
	 * A host as the host converter writes it.
	 */
	private static NISCSIHostImpl newHost(NISCSIHostID id, String name, NIHostType type, NIVolumeGroupID volumeGroup,
			NISCSIHostClusterPhantomID cluster, String mask) {
		// Flags from the host type: REPORT LUN discovery with a logical size of 520 gives
		// FLAG_REPORT_LUN | FLAG_BLOCK_520, any other discovery and size give 0.
		int flags = ((type.getAddressDiscovery() == NIHostType.ADDRESS_DISCOVERY_REPORT_LUN) ? NIHostType.FLAG_REPORT_LUN : 0)
				| ((type.getLogicalSize() == 520) ? NIHostType.FLAG_BLOCK_520 : 0);
		NISCSIHostImpl host = new NISCSIHostImpl(id, name, volumeGroup, type.getHostType(), "", "", NIHostConstants.CUSTOM_HOST_TYPE_INDEX,
				flags, 0, cluster);
		// The mask is not a constructor argument, so it is set afterwards.
		host.setPortMaskStr(mask);
		return host;
	}

	/**
	 * The rows of the host and of its ports.
	 */
	private String hostRows(NIResourceID host) throws NIServerException {
		// For example, "(<host select>) OR (<ports of host select>)"; writes on it reach the host
		// and all its ports at once.
		return "(" + hostConverter.toSelectString(host) + ") OR (" + portConverter.toSelectString(host) + ")";
	}

	/**
	 * The type of the volume group of a host that discovers its volumes and sizes its blocks so:
	 * a LUN map for a host that polls LUN positions, a volume mask (null) for one that asks with
	 * REPORT LUNS.
	 */
	public NIVolumeGroupType getVolumeGroupType(int addressDiscovery, int logicalSize) {
		if (addressDiscovery == NIHostType.ADDRESS_DISCOVERY_REPORT_LUN) {
			return null;
		}
		// Any discovery other than REPORT LUN gives a LUN map, the unknown one included; a size of
		// 520 picks the 520-byte map type.
		return (logicalSize == 520) ? (NIVolumeGroupType) NIVolumeGroupTypeSCSI520Map256.Option : NIVolumeGroupTypeSCSIMap256.Option;
	}

	/**
	 * The user names of the host ports, each once.
	 */
	@Override
	public NIHostUserNamesResult queryHostUserNames(NIESSID essID) throws NIServerException {
		try {
			return new NIHostUserNamesResultImpl(portTexts(essID, true));
		} catch (NIRequestFailed e) {
			return new NIHostUserNamesResultImpl(false, logged(e));
		}
	}

	/**
	 * The port profiles of the host ports, each once.
	 */
	@Override
	public NIPortProfilesResult queryPortProfiles(NIESSID essID) throws NIServerException {
		try {
			return new NIPortProfilesResultImpl(portTexts(essID, false));
		} catch (NIRequestFailed e) {
			return new NIPortProfilesResultImpl(false, logged(e));
		}
	}

	private String[] portTexts(NIESSID ess, boolean names) throws NIServerException, NIRequestFailed {
		// The linked set keeps the order in which texts are first seen and drops repeats; null or
		// empty texts are skipped.
		Set<String> texts = new LinkedHashSet<String>();
		for (Object o : query(portConverter.toSelectString(ess), portConverter)) {
			NISCSIHostPortImpl port = (NISCSIHostPortImpl) o;
			String text = names ? port.getUserHostName() : port.getPortProfile();
			if (text != null && text.length() > 0) {
				texts.add(text);
			}
		}
		return texts.toArray(new String[0]);
	}

	// ---- host ports ----

	/**
	 * All host ports: the node keeps no SCSI version per port, so the version selects nothing.
	 */
	@Override
	public NIConfigQueryResult queryHostPorts(NIESSID onEss, String scsiVersion) throws NIServerException {
		return ports(portConverter.toSelectString(onEss), onEss, true);
	}

	@Override
	public NIConfigQueryResult getSCSIHostPorts(NIESSID onEss) throws NIServerException {
		return ports(portConverter.toSelectString(onEss), onEss, true);
	}

	@Override
	public NIConfigQueryResult getSCSIHostPorts(NISCSIHostPortID[] hpIDs) throws NIServerException {
		return ports(createIdQueryString(hpIDs, portConverter), null, true);
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIESSID onEss) throws NIServerException {
		return ports(portConverter.toSelectString(onEss), onEss, true);
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIHostPortID[] nihPortIDsToQuery) throws NIServerException {
		return ports(createIdQueryString(nihPortIDsToQuery, portConverter), null, true);
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIHostID forHost) throws NIServerException {
		return portsOfHost(forHost, true);
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIHostPortWWPN[] portWWPNs) throws NIServerException {
		return ports(createIdQueryString(portWWPNs, portConverter), null, true);
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIHostName nihName) throws NIServerException {
		return portsOfHost(nihName, true);
	}

	/**
	 * The ports of no host that use the volume group, without port masks.
	 */
	public NIConfigQueryResult getHostPorts(NIVolumeGroupID volumeGroup) throws NIServerException {
		return ports(portConverter.toSelectStringUnassigned(volumeGroup), null, false);
	}

	@Override
	public NIConfigQueryResult getHostPortsSimplifiedInfo(NIESSID essID) throws NIServerException {
		return ports(portConverter.toSelectString(essID), null, false);
	}

	@Override
	public NIConfigQueryResult getHostPortsSimplifiedInfo(NIHostPortWWPN[] wwpns) throws NIServerException {
		return ports(createIdQueryString(wwpns, portConverter), null, false);
	}

	@Override
	public NIConfigQueryResult getHostPortsSimplifiedInfo(NIHostName nihName) throws NIServerException {
		return portsOfHost(nihName, false);
	}

	private NIConfigQueryResult portsOfHost(NIResourceID host, boolean full) throws NIServerException {
		try {
			// The host is resolved first, so an unknown host gives a failed query. The ESS for the
			// I/O port lookup is taken from the argument's own ID.
			return ports(portConverter.toSelectString(host(host).getID()), host.getESS(), full);
		} catch (NIRequestFailed e) {
			return failedQuery(e);
		}
	}

	/**
	 * The ports the select string finds; the full information adds each port's mask with its
	 * fibre channel I/O ports.
	 */
	private NIConfigQueryResult ports(String select, NIESSID ess, boolean full) throws NIServerException {
		try {
			// Full queries build a converter holding the fibre channel I/O ports so masks can be
			// resolved. The ID and WWPN variants pass a null ESS to that lookup.
			return new NIConfigQueryResultImpl(query(select, full ? new NISCSIHostPortConverter(ioPorts(ess)) : portConverter), true, 0L);
		} catch (NIRequestFailed e) {
			return failedQuery(e);
		}
	}

	private List ioPorts(NIESSID ess) throws NIServerException, NIRequestFailed {
		// A failed I/O port query is checked here, so it fails the whole port query instead of
		// leaving masks unresolved.
		NIConfigQueryResult result = new NISFIPhysicalConfigurationServiceAgent().getFibreChannelPorts(ess);
		check(result);
		return result.getResourceList();
	}

	/**
	 * Creates the port; a port of a host takes the host's type, volume group and port mask.
	 */
	@Override
	public NIConfigCreatedResult createHostPort(NIHostPort hostPortsToCreate) throws NIServerException {
		try {
			// Only NISCSIHostPortImpl is accepted; any other implementation fails the cast.
			NISCSIHostPortImpl port = (NISCSIHostPortImpl) hostPortsToCreate;
			NISCSIHostImpl host = (port.getHost() == null) ? null : host(port.getHost());
			if (host != null) {
				// The port takes the host's type and group before it is created, overwriting what
				// the client set for them.
				joinHost(port, host);
			}
			NIConfigCreatedResult created = executeCreate(CLASS_NAME, port, portConverter);
			if (created.isSuccessful() && host != null) {
				// The host's mask is written on the new row once its ID is known. If this write
				// fails, the port stays created but the result reports failure.
				setAttributes(created.getResourceID(), portConverter.toSelectString(created.getResourceID()), maskAttribute(host));
			}
			return created;
		} catch (NIRequestFailed e) {
			return new NIConfigCreatedResultImpl(hostPortsToCreate.getID(), false, logged(e));
		}
	}

	@Override
	public NIConfigResult deleteHostPort(NIHostPortID portToDelete) throws NIServerException {
		return removePort(portToDelete);
	}

	@Override
	public NIConfigResult deleteHostPort(NIHostPortWWPN portToDelete) throws NIServerException {
		return removePort(portToDelete);
	}

	private NIConfigResult removePort(NIResourceID id) throws NIServerException {
		// An ID that gives no select string is refused without touching any row; deleting a port
		// leaves its host and the host's group as they are.
		if (portConverter.toSelectString(id) == null) {
			return new NIConfigResultImpl(id, false, PARAMETER_INVALID);
		}
		return executeDelete(CLASS_NAME, id, portConverter);
	}

	/**
	 * Writes the port as the client gives it; a port of a host takes the host's type, volume group
	 * and port mask, and a port that leaves its host leaves the host's volume group too.
	 */
	@Override
	public NIConfigResult modifyHostPort(NIHostPort portToModify) throws NIServerException {
		try {
			NISCSIHostPortImpl port = (NISCSIHostPortImpl) portToModify;
			// Reading the stored port both checks that it exists and shows whether it had a host.
			NISCSIHostPortImpl current = port(port.getID());
			NISCSIHostImpl host = (port.getHost() == null) ? null : host(port.getHost());
			if (host != null) {
				joinHost(port, host);
			} else if (current.getHost() != null) {
				// The port had a host and the client gives none, so it drops the host's group
				// instead of keeping it.
				port.setVolumeGroup(null);
			}
			check(executeModify(CLASS_NAME, port, portConverter));
			if (host != null) {
				// As in createHostPort, the mask is written after the row.
				setAttributes(port.getID(), portConverter.toSelectString(port.getID()), maskAttribute(host));
			}
			return new NIConfigResultImpl(port.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(portToModify.getID(), false, logged(e));
		}
	}

	private static void joinHost(NISCSIHostPortImpl port, NISCSIHostImpl host) {
		port.setHostType(host.getHostType().getHostType());
		port.setAddressDiscovery(host.getHostType().getAddressDiscovery());
		port.setLogicalBlockSize(host.getHostType().getLogicalSize());
		port.setVolumeGroup(host.getVolGroup());
	}

	/**
	 * The host's mask string becomes the port row's mask attribute.
	 */
	private static McAttribute maskAttribute(NISCSIHostImpl host) {
		return new McAttribute(NISCSIHostPortConverter.Constants.Attr.PORT_MASK, 0, NItoMcConverter.fromString(host.getPortMaskStr()));
	}

	/**
	 * The WWPNs logged in through the I/O ports (their rows' attribute loginWWPNs) that no host port
	 * has, from the startPoint-th (counting from 0), at most rowsReq of them.
	 */
	@Override
	public NIQueryUnknownWWPNResult queryUnknownWWPNs(NIESSID essID, int startPoint, int rowsReq) throws NIServerException {
		try {
			List<Long> known = knownWWPNs(essID);
			List<Long> unknown = new ArrayList<Long>();
			// All I/O port rows are read, with no select string, through a converter that keeps
			// only the loginWWPNs array of each row.
			NIConfigQueryResult logins = executeQuery(NIIOPortConverter.Constants.CLASS_NAME, null, new NIResourceConverter() {
				public NIResource toResource(McAttribute[] attrs) {
					return new NILoginsImpl(NIfromMcConverter.toStringArray((CtArray) NIfromMcConverter.toAttributeMap(attrs).get(LOGIN_WWPNS)));
				}

				public String toSelectString(NIResourceID id) {
					return null;
				}
			});
			check(logins);
			for (Object o : logins.getResourceList()) {
				String[] wwpns = ((NILoginsImpl) o).getWWPNs();
				for (int i = 0; (wwpns != null) && (i < wwpns.length); i++) {
					// Each login is a hex string turned into a long, so it can be compared with
					// the port WWPNs stored as longs.
					Long wwpn = Long.valueOf(NIfromMcConverter.toLongfromHexString(new CtString(wwpns[i])));
					// Both lists are searched, so a WWPN logged in through several I/O ports is
					// listed once, in the order it is first seen.
					if (!known.contains(wwpn) && !unknown.contains(wwpn)) {
						unknown.add(wwpn);
					}
				}
			}
			return new NIQueryUnknownWWPNResultImpl(page(unknown, startPoint, rowsReq));
		} catch (NIRequestFailed e) {
			return new NIQueryUnknownWWPNResultImpl(false, logged(e));
		}
	}

	/**
	 * The WWPNs of the host ports, from the startPoint-th (counting from 0), at most rowsReq of them.
	 */
	@Override
	public NIQueryKnownWWPNResult queryKnownWWPNs(NIESSID essID, int startPoint, int rowsReq) throws NIServerException {
		try {
			return new NIQueryKnownWWPNResultImpl(page(knownWWPNs(essID), startPoint, rowsReq));
		} catch (NIRequestFailed e) {
			return new NIQueryKnownWWPNResultImpl(false, logged(e));
		}
	}

	private List<Long> knownWWPNs(NIESSID ess) throws NIServerException, NIRequestFailed {
		List<Long> wwpns = new ArrayList<Long>();
		for (Object o : query(portConverter.toSelectString(ess), portConverter)) {
			wwpns.add(Long.valueOf(((NISCSIHostPortImpl) o).getWWPN()));
		}
		return wwpns;
	}

	private static long[] page(List<Long> wwpns, int start, int rows) {
		// With 10 WWPNs, start 8 and rows 5, from is 8 and the page is min(5, 2) = 2 long, holding
		// entries 8 and 9. A negative start counts from 0; a start past the end, or rows of 0 or
		// less, gives an empty page.
		int from = Math.min(Math.max(start, 0), wwpns.size());
		long[] page = new long[Math.max(0, Math.min(rows, wwpns.size() - from))];
		for (int i = 0; i < page.length; i++) {
			page[i] = wwpns.get(from + i).longValue();
		}
		return page;
	}

	// ---- clusters ----

	@Override
	public NIConfigQueryResult getClusters(NIESSID essID) throws NIServerException {
		return clusters(clusterConverter.toSelectString(essID), true);
	}

	@Override
	public NIConfigQueryResult getClusters(NIHostClusterID[] clusterIDs) throws NIServerException {
		return clusters(createIdQueryString(clusterIDs, clusterConverter), true);
	}

	@Override
	public NIConfigQueryResult getClustersSimplifiedInfo(NIESSID essID) throws NIServerException {
		return clusters(clusterConverter.toSelectString(essID), false);
	}

	@Override
	public NIConfigQueryResult getClustersSimplifiedInfo(NIHostClusterID[] clusterIDs) throws NIServerException {
		return clusters(createIdQueryString(clusterIDs, clusterConverter), false);
	}

	/**
	 * The clusters of these numbers, as their rows hold them (no state).
	 */
	public NIConfigQueryResult getSCSIClustersBasicInfo(NISCSIHostClusterPhantomID... ids) throws NIServerException {
		return clusters(clusterConverter.toSelectStringClusterPhantomIDs(ids), false);
	}

	/**
	 * The clusters that use one of the volume groups, as their rows hold them (no state).
	 */
	public NIConfigQueryResult getSCSIClustersBasicInfo(NIVolumeGroupID... ids) throws NIServerException {
		return clusters(clusterConverter.toSelectStringVolumeGroupIDs(ids), false);
	}

	/**
	 * The clusters the select string finds; the full information adds each cluster's state: 0
	 * while none of its hosts is active, 1 while all are, 2 while some are.
	 */
	private NIConfigQueryResult clusters(String select, boolean full) throws NIServerException {
		try {
			List clusters = query(select, clusterConverter);
			// State is only worked out for full queries that found clusters. All hosts of the
			// first cluster's ESS are read in one query.
			if (full && !clusters.isEmpty()) {
				Set active = activeHosts();
				Map<NISCSIHostClusterPhantomID, int[]> counts = new HashMap<NISCSIHostClusterPhantomID, int[]>();
				for (Object o : query(hostConverter.toSelectString(((NIResource) clusters.get(0)).getID().getESS()), hostConverter)) {
					NISCSIHostImpl host = (NISCSIHostImpl) o;
					if (host.getClusterPhantomID() != null) {
						int[] count = counts.get(host.getClusterPhantomID());
						if (count == null) {
							count = new int[2];
							counts.put(host.getClusterPhantomID(), count);
						}
						// count[0] counts the cluster's hosts and count[1] the active ones.
						count[0]++;
						count[1] += active.contains(host.getID()) ? 1 : 0;
					}
				}
				for (Object o : clusters) {
					int[] count = counts.get(((NISCSIHostClusterImpl) o).getClusterPhantomID());
					((NISCSIHostClusterImpl) o).setState((count == null || count[1] == 0) ? 0 : (count[1] == count[0]) ? 1 : 2);
				}
			}
			return new NIConfigQueryResultImpl(clusters, true, 0L);
		} catch (NIRequestFailed e) {
			return failedQuery(e);
		}
	}

	@Override
	public NIConfigCreatedResult createCluster(NIHostCluster cluster) throws NIServerException {
		// A null or blank name is refused before any query.
		if (cluster.getName() == null || cluster.getName().trim().length() == 0) {
			return new NIConfigCreatedResultImpl(cluster.getID(), false, PARAMETER_INVALID);
		}
		try {
			// The name is looked up with no ESS, and a name already in use is refused with
			// PARAMETER_INVALID.
			if (!query(clusterConverter.toSelectStringClusterIDs(new NISCSIHostClusterID(null, cluster.getName())), clusterConverter).isEmpty()) {
				return new NIConfigCreatedResultImpl(cluster.getID(), false, PARAMETER_INVALID);
			}
		} catch (NIRequestFailed e) {
			return new NIConfigCreatedResultImpl(cluster.getID(), false, logged(e));
		}
		// Created through CLUSTER_CREATION, so the row starts without a host and a group; the
		// create result is returned as it is.
		return executeCreate(CLASS_NAME, cluster, CLUSTER_CREATION);
	}

	/**
	 * Deletes a cluster that has no hosts, and its volume group.
	 */
	@Override
	public NIConfigResult deleteCluster(NIHostClusterID clusterID) throws NIServerException {
		try {
			NISCSIHostClusterImpl cluster = cluster(clusterID);
			// A cluster that still has hosts is refused before anything is deleted.
			if (!query(hostConverter.toSelectStringCluster(cluster.getClusterPhantomID()), hostConverter).isEmpty()) {
				throw new NIRequestFailed(PARAMETER_INVALID, "Cluster " + cluster.getName() + " has hosts");
			}
			check(executeDelete(CLASS_NAME, cluster.getID(), clusterConverter));
			if (cluster.getVolumeGroupID() != null) {
				// The cluster's group is deleted only after its row, through the logical
				// configuration agent.
				check(NILogicalConfigurationServiceAgent.getInstance().processVolumeGroupDeletion(cluster.getVolumeGroupID()));
			}
			return new NIConfigResultImpl(cluster.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(clusterID, false, logged(e));
		}
	}

	/**
	 * Writes the cluster; when it takes another volume group, its hosts leave the volumes of the
	 * old one and get those of the new one.
	 */
	@Override
	public NIConfigResult modifyCluster(NIHostCluster cluster) throws NIServerException {
		try {
			NISCSIHostClusterImpl current = cluster(cluster.getID());
			NISCSIHostClusterImpl changed = (NISCSIHostClusterImpl) cluster;
			// Both volume lists are read before the write, so an unknown new group fails with the
			// cluster unchanged.
			List<NIVolumeID> before = volumes(current.getVolumeGroupID());
			List<NIVolumeID> after = volumes(changed.getVolumeGroupID());
			check(executeModify(CLASS_NAME, changed, clusterConverter));
			// Hosts are found by the stored phantom ID. With before A, B and after B, C, each host
			// loses A and gains C.
			for (Object host : query(hostConverter.toSelectStringCluster(current.getClusterPhantomID()), hostConverter)) {
				moveHostVolumes((NISCSIHostImpl) host, minus(before, after), minus(after, before), null);
			}
			return new NIConfigResultImpl(current.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(cluster.getID(), false, logged(e));
		}
	}

	// ---- volume maps ----

	@Override
	public NIConfigQueryResult queryVolumeMap(NIHostID forHost) throws NIServerException {
		return hostVolumeMap(forHost);
	}

	@Override
	public NIConfigQueryResult queryHostVolumeMap(NIHostName nihName) throws NIServerException {
		return hostVolumeMap(nihName);
	}

	/**
	 * One NIHostVolumeMap: the volumes of the host's group, of which those not in its cluster's
	 * group are its unassigned volumes.
	 */
	private NIConfigQueryResult hostVolumeMap(NIResourceID id) throws NIServerException {
		try {
			NISCSIHostImpl host = host(id);
			// Without a group, the host gets an empty list of the type its host type calls for.
			NIVolumeGroupVolumeList list = volumeList(host.getVolGroup(), hostGroupType(host));
			List<NIVolumeID> unassigned = new ArrayList<NIVolumeID>();
			if (host.getClusterPhantomID() != null) {
				// With host volumes A, B, C and cluster volumes A, the unassigned ones are B and
				// C; a host without a cluster has none.
				unassigned = minus(list.getVolumesInVolumeGroup(), volumes(cluster(host.getClusterPhantomID()).getVolumeGroupID()));
			}
			// The singleton is copied into an ArrayList so the result holds a list of its own
			// type.
			return new NIConfigQueryResultImpl(new ArrayList(Collections.singletonList(new NIHostVolumeMap(list, unassigned))), true, 0L);
		} catch (NIRequestFailed e) {
			return failedQuery(e);
		}
	}

	/**
	 * One NIHostVolumeMap: the volumes of the cluster's group.
	 */
	@Override
	public NIConfigQueryResult queryClusterVolumeMap(NIHostClusterID clusterID) throws NIServerException {
		try {
			NISCSIHostClusterImpl cluster = cluster(clusterID);
			// The list type comes from the cluster's own discovery and logical size.
			NIVolumeGroupVolumeList list = volumeList(cluster.getVolumeGroupID(),
					getVolumeGroupType(cluster.getAddressDiscovery(), cluster.getLogicalSize()));
			return new NIConfigQueryResultImpl(new ArrayList(Collections.singletonList(new NIHostVolumeMap(list))), true, 0L);
		} catch (NIRequestFailed e) {
			return failedQuery(e);
		}
	}

	@Override
	public NIConfigResult modifyVolumeMap(NIHostID forHost, NIHostVolumeMap volumeMapToModify) throws NIServerException {
		return changeHostVolumes(forHost, null, null, volumeMapToModify, null);
	}

	@Override
	public NIConfigResult modifyVolumeMap(NIHostID forHost, NIHostVolumeMap volumeMapToModify, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changeHostVolumes(forHost, null, null, volumeMapToModify, volumeOpts);
	}

	@Override
	public NIConfigResult modifyHostVolumeMap(NIHostName nihName, NIHostVolumeMap volumeMapToModify, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changeHostVolumes(nihName, null, null, volumeMapToModify, volumeOpts);
	}

	@Override
	public NIConfigResult assignVolumes(NIHostID host, NIVolumeID[] volumeNames) throws NIServerException {
		return changeHostVolumes(host, volumeNames, null, null, null);
	}

	@Override
	public NIConfigResult assignVolumes(NIHostID host, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIServerException {
		return changeHostVolumes(host, volumeNames, null, null, volumeOpts);
	}

	@Override
	public NIConfigResult assignVolumesToHost(NIHostName nihName, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changeHostVolumes(nihName, volumeNames, null, null, volumeOpts);
	}

	@Override
	public NIConfigResult unassignVolumes(NIHostID host, NIVolumeID[] volumeNames) throws NIServerException {
		return changeHostVolumes(host, null, volumeNames, null, null);
	}

	@Override
	public NIConfigResult unassignVolumes(NIHostID host, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIServerException {
		return changeHostVolumes(host, null, volumeNames, null, volumeOpts);
	}

	@Override
	public NIConfigResult unassignVolumesFromHost(NIHostName nihName, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changeHostVolumes(nihName, null, volumeNames, null, volumeOpts);
	}

	@Override
	public NIConfigResult assignVolumes(NIHostPortID hostPort, NIVolumeID[] volumeNames) throws NIServerException {
		return changePortVolumes(hostPort, volumeNames, null, null);
	}

	@Override
	public NIConfigResult assignVolumes(NIHostPortID hostPort, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changePortVolumes(hostPort, volumeNames, null, volumeOpts);
	}

	@Override
	public NIConfigResult assignVolumesToHostPort(NIHostPortWWPN wwpn, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changePortVolumes(wwpn, volumeNames, null, volumeOpts);
	}

	@Override
	public NIConfigResult unassignVolumes(NIHostPortID hostPort, NIVolumeID[] volumeNames) throws NIServerException {
		return changePortVolumes(hostPort, null, volumeNames, null);
	}

	@Override
	public NIConfigResult unassignVolumes(NIHostPortID hostPort, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changePortVolumes(hostPort, null, volumeNames, volumeOpts);
	}

	@Override
	public NIConfigResult unassignVolumesFromHostPort(NIHostPortWWPN wwpn, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changePortVolumes(wwpn, null, volumeNames, volumeOpts);
	}

	@Override
	public NIConfigResult assignVolumesToCluster(NIHostClusterID cluster, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changeClusterVolumes(cluster, volumeNames, null, null, volumeOpts);
	}

	@Override
	public NIConfigResult unassignVolumesFromCluster(NIHostClusterID cluster, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changeClusterVolumes(cluster, null, volumeNames, null, volumeOpts);
	}

	@Override
	public NIConfigResult modifyClusterVolumeMap(NIHostClusterID cluster, NIHostVolumeMap volumeMapToModify, NIVolumeGroupOption[] volumeOpts)
			throws NIServerException {
		return changeClusterVolumes(cluster, null, null, volumeMapToModify, volumeOpts);
	}

	/**
	 * Adds volumes to the host, takes some away, or gives it those of the map. The volumes of its
	 * cluster stay: they leave the host only with the cluster.
	 */
	private NIConfigResult changeHostVolumes(NIResourceID id, NIVolumeID[] add, NIVolumeID[] remove, NIHostVolumeMap map,
			NIVolumeGroupOption[] opts) throws NIServerException {
		try {
			NISCSIHostImpl host = host(id);
			List<NIVolumeID> after = after(volumes(host.getVolGroup()), add, remove, map);
			// The new list must keep every volume of the cluster's group. With cluster volumes A,
			// removing A from the host, or a map without A, is refused.
			if (host.getClusterPhantomID() != null && !after.containsAll(volumes(cluster(host.getClusterPhantomID()).getVolumeGroupID()))) {
				throw new NIRequestFailed(PARAMETER_INVALID, "The volumes of the cluster of host " + host.getName() + " stay with the host");
			}
			// The rows include the host's ports, so a group created here is named on them too.
			applyVolumes(host.getID(), host.getVolGroup(), hostGroupType(host), host.getName(), hostRows(host.getID()), after, opts);
			return new NIConfigResultImpl(host.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(id, false, logged(e));
		}
	}

	/**
	 * Adds volumes to a port of no host or takes some away (the volumes of a host's port are the
	 * host's).
	 */
	private NIConfigResult changePortVolumes(NIResourceID id, NIVolumeID[] add, NIVolumeID[] remove, NIVolumeGroupOption[] opts)
			throws NIServerException {
		try {
			NISCSIHostPortImpl port = port(id);
			if (port.getHost() != null) {
				// A port of a host is refused; its volumes change only through the host.
				throw new NIRequestFailed(PARAMETER_INVALID, "Port " + port.getID() + " reaches the volumes of host " + port.getHost());
			}
			// A port's group is named after its WWPN string, and only the port's own row is
			// pointed at a new group.
			applyVolumes(port.getID(), port.getVolumeGroup(), getVolumeGroupType(port.getAddressDiscovery(), port.getLogicalBlockSize()),
					NISCSIHostPortConverter.toWWPNString(port.getWWPN()), portConverter.toSelectString(port.getID()),
					after(volumes(port.getVolumeGroup()), add, remove, null), opts);
			return new NIConfigResultImpl(port.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(id, false, logged(e));
		}
	}

	/**
	 * Changes the volumes of the cluster, and of each of its hosts alike. The group of a cluster
	 * that never had a host cannot be made: its type is not known.
	 */
	private NIConfigResult changeClusterVolumes(NIHostClusterID id, NIVolumeID[] add, NIVolumeID[] remove, NIHostVolumeMap map,
			NIVolumeGroupOption[] opts) throws NIServerException {
		try {
			NISCSIHostClusterImpl cluster = cluster(id);
			List<NIVolumeID> before = volumes(cluster.getVolumeGroupID());
			List<NIVolumeID> after = after(before, add, remove, map);
			// No group, some volumes and unknown discovery: the type of a new group cannot be
			// told, so the change is refused.
			if (cluster.getVolumeGroupID() == null && !after.isEmpty()
					&& cluster.getAddressDiscovery() == NISCSIHostClusterImpl.ADDRESS_DISCOVERY_UNKNOWN) {
				throw new NIRequestFailed(PARAMETER_INVALID, "Cluster " + cluster.getName() + " has no host to tell how it presents volumes");
			}
			// The cluster's group is written first; its hosts then get the same difference.
			applyVolumes(cluster.getID(), cluster.getVolumeGroupID(), getVolumeGroupType(cluster.getAddressDiscovery(), cluster.getLogicalSize()),
					cluster.getName(), clusterConverter.toSelectStringClusterIDs((NISCSIHostClusterID) cluster.getID()), after, opts);
			for (Object host : query(hostConverter.toSelectStringCluster(cluster.getClusterPhantomID()), hostConverter)) {
				// Each host gets the same options as the cluster's group, and only the difference
				// between the two lists moves.
				moveHostVolumes((NISCSIHostImpl) host, minus(before, after), minus(after, before), opts);
			}
			return new NIConfigResultImpl(cluster.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(id, false, logged(e));
		}
	}

	/**
	 * Takes the volumes out of the host's group and puts the others in.
	 */
	private void moveHostVolumes(NISCSIHostImpl host, List<NIVolumeID> out, List<NIVolumeID> in, NIVolumeGroupOption[] opts)
			throws NIServerException, NIRequestFailed {
		// Nothing to move means no group is read or written.
		if (out.isEmpty() && in.isEmpty()) {
			return;
		}
		List<NIVolumeID> volumes = volumes(host.getVolGroup());
		volumes.removeAll(out);
		// Incoming volumes that the host already has are not added a second time; new ones go at
		// the end.
		volumes.addAll(minus(in, volumes));
		applyVolumes(host.getID(), host.getVolGroup(), hostGroupType(host), host.getName(), hostRows(host.getID()), volumes, opts);
	}

	/**
	 * The volumes a change leaves: the map's, or those before with the added and without the
	 * removed ones; removing a volume that is not there is refused.
	 */
	private static List<NIVolumeID> after(List<NIVolumeID> before, NIVolumeID[] add, NIVolumeID[] remove, NIHostVolumeMap map)
			throws NIRequestFailed {
		// The linked set keeps order and drops duplicates; a map replaces the earlier list, and
		// the added and removed volumes then apply to it.
		Set<NIVolumeID> volumes = new LinkedHashSet<NIVolumeID>((map == null) ? before : map.getVolumes());
		volumes.addAll(Arrays.asList((add == null) ? new NIVolumeID[0] : add));
		// Adds come before removes, so a volume both added and removed ends up removed. With A, B
		// present, adding C and removing A gives B, C; removing D is refused, and so is the second
		// of a duplicated remove.
		for (NIVolumeID volume : (remove == null) ? new NIVolumeID[0] : remove) {
			if (!volumes.remove(volume)) {
				throw new NIRequestFailed(PARAMETER_INVALID, "Volume " + volume + " is not assigned");
			}
		}
		// A null, from the map or the added volumes, is dropped.
		volumes.remove(null);
		return new ArrayList<NIVolumeID>(volumes);
	}

	private static List<NIVolumeID> minus(List<NIVolumeID> a, List<NIVolumeID> b) {
		List<NIVolumeID> rest = new ArrayList<NIVolumeID>(a);
		// removeAll takes out every occurrence; the order of a is kept.
		rest.removeAll(b);
		return rest;
	}

	/**
	 * Gives the owner's volume group exactly these volumes. A LUN map keeps the LUN of each volume
	 * it holds and puts new volumes at its free LUNs. An owner without group gets a new one when it gets volumes; its rows then name it.
	 */
	private void applyVolumes(NIResourceID owner, NIVolumeGroupID group, NIVolumeGroupType type, String name, String rows,
			List<NIVolumeID> volumes, NIVolumeGroupOption[] opts) throws NIServerException, NIRequestFailed {
		NILogicalConfigurationServiceAgent logical = NILogicalConfigurationServiceAgent.getInstance();
		NIVolumeGroup current = null;
		if (group != null) {
			current = group(group);
			// An existing group's own type wins over the one passed.
			type = current.getType();
		} else if (volumes.isEmpty()) {
			// An owner with no group and no volumes needs nothing, so no empty group is created.
			return;
		}
		NIVolumeGroupVolumeList list = NIResourceFactory.newVolumeGroupVolumeList(type);
		if (list instanceof NIVolumeGroupMap) {
			NIVolumeGroupVolumeList base = (current == null) ? null : current.getVolumeGroupList();
			List<NIVolumeID> luns = (base instanceof NIVolumeGroupMap) ? ((NIVolumeGroupMap) base).getMapContents() : new ArrayList<NIVolumeID>();
			for (int i = 0; i < luns.size(); i++) {
				// A slot whose volume leaves becomes a hole rather than being removed, so the
				// other volumes keep their LUNs.
				if (luns.get(i) != null && !volumes.contains(luns.get(i))) {
					luns.set(i, null);
				}
			}
			// New volumes take the lowest free slot, else go at the end. Slots A, B, C with
			// volumes A, C, D become A, null, C and then A, D, C.
			for (NIVolumeID volume : minus(volumes, luns)) {
				int free = luns.indexOf(null);
				if (free < 0) {
					luns.add(volume);
				} else {
					luns.set(free, volume);
				}
			}
			// The limit counts slots, holes included.
			if (luns.size() > MAP_LUNS) {
				throw new NIRequestFailed(PARAMETER_INVALID, "More than " + MAP_LUNS + " volumes for " + name);
			}
			list = new NIVolumeGroupSCSIMap(luns);
		} else {
			// A volume mask list holds the volumes in the order given.
			list = new NIVolumeGroupVolumeList(volumes);
		}
		// A new group gets the owner's ESS and number -1, and the name passed in.
		NIVolumeGroupImpl changed = new NIVolumeGroupImpl((group == null) ? new NIVolumeGroupID(owner.getESS(), -1) : group, name, type);
		changed.setVolumeGroupList(list);
		if (group != null) {
			check(logical.processVolumeGroupModification(changed, opts));
			return;
		}
		NIConfigCreatedResult created = logical.createVolumeGroup(changed);
		check(created);
		// The owner's rows are pointed at the new group; for a host they are its row and its
		// ports' rows.
		setAttributes(owner, rows, volumeGroupAttribute((NIVolumeGroupID) created.getResourceID()));
		logger.debug_general("Volume group " + created.getResourceID() + " made for " + owner);
	}

	private NIVolumeGroupType hostGroupType(NISCSIHostImpl host) {
		return getVolumeGroupType(host.getHostType().getAddressDiscovery(), host.getHostType().getLogicalSize());
	}

	private static McAttribute volumeGroupAttribute(NIVolumeGroupID group) {
		// One attribute name serves host and port rows; a null group clears the attribute.
		return new McAttribute(NISCSIHostConverter.Constants.Attr.VOLUME_GROUP, 0, NItoMcConverter.fromVolumeGroupID(group));
	}

	/**
	 * Before its volume group is deleted, the hosts and ports of no cluster that use it are left
	 * without volume group.
	 */
	public void unmapVolgrpFromNomadicHost(NIVolumeGroupID id) throws NIServerException {
		// The port select is built from the ESS's ports and the group's number.
		String ports = portConverter.toSelectString(id.getESS()) + " AND " + NISCSIHostPortConverter.Constants.Attr.VOLUME_GROUP + "=="
				+ id.getVolumeGroupNumber();
		String hosts = hostConverter.toSelectStringVolumeGroup(id);
		try {
			// Rows are written only when some exist, since setAttributes needs a match; failures
			// are logged and not thrown.
			if (!query(hosts, hostConverter).isEmpty() || !query(ports, portConverter).isEmpty()) {
				setAttributes(id, "(" + hosts + ") OR (" + ports + ")", volumeGroupAttribute(null));
			}
		} catch (NIRequestFailed e) {
			logger.error("Volume group " + id + " not unmapped from its hosts and ports: " + e.getMessage());
		}
	}

	// ---- I/O port masks ----

	@Override
	public NIConfigQueryResult queryIOPortMask(NIHostID forHost) throws NIServerException {
		return hostPortMask(forHost);
	}

	@Override
	public NIConfigQueryResult queryHostIOPortMask(NIHostName nihName) throws NIServerException {
		return hostPortMask(nihName);
	}

	/**
	 * One NIPortMask: the I/O ports the host's ports may log in through.
	 */
	private NIConfigQueryResult hostPortMask(NIResourceID id) throws NIServerException {
		try {
			NISCSIHostImpl host = host(id);
			// The mask string is resolved against the fibre channel ports of the host's ESS.
			NIPortMask mask = NISCSIHostPortConverter.toPortMask(host.getID().getESS(), host.getPortMaskStr(), ioPorts(host.getID().getESS()));
			return new NIConfigQueryResultImpl(new ArrayList(Collections.singletonList(mask)), true, 0L);
		} catch (NIRequestFailed e) {
			return failedQuery(e);
		}
	}

	@Override
	public NIConfigResult modifyIOPortMask(NIHostID forHost, NIPortMask ipm) throws NIServerException {
		return changePortMask(forHost, ipm);
	}

	@Override
	public NIConfigResult modifyHostIOPortMask(NIHostName nihName, NIPortMask ipm) throws NIServerException {
		return changePortMask(nihName, ipm);
	}

	/**
	 * Sets the mask of the host and of its ports.
	 */
	private NIConfigResult changePortMask(NIResourceID id, NIPortMask ipm) throws NIServerException {
		try {
			NISCSIHostImpl host = host(id);
			// One write sets the mask on the host and its ports alike.
			setAttributes(host.getID(), hostRows(host.getID()), new McAttribute(NISCSIHostConverter.Constants.Attr.PORT_MASK, 0,
					NItoMcConverter.fromString(NISCSIHostPortConverter.toPortMaskString(ipm))));
			return new NIConfigResultImpl(host.getID(), true, 0L);
		} catch (NIRequestFailed e) {
			return new NIConfigResultImpl(id, false, logged(e));
		}
	}

	// ---- rows ----

	private List query(String select, NIResourceConverter converter) throws NIServerException, NIRequestFailed {
		if (select == null) {
			// A null select string, which converters give for IDs they cannot express, is refused
			// without querying.
			throw new NIRequestFailed(PARAMETER_INVALID, "No such resource");
		}
		NIConfigQueryResult result = executeQuery(CLASS_NAME, select, converter);
		check(result);
		return result.getResourceList();
	}

	/**
	 * The one resource the select string finds; none is refused as an unknown ID.
	 */
	private Object one(String select, NIResourceConverter converter, NIResourceID id) throws NIServerException, NIRequestFailed {
		List found = query(select, converter);
		if (found.isEmpty()) {
			throw new NIRequestFailed(PARAMETER_INVALID, "No such resource: " + id);
		}
		// When several rows match, the first is taken.
		return found.get(0);
	}

	/**
	 * The host of the ID or name.
	 */
	private NISCSIHostImpl host(NIResourceID id) throws NIServerException, NIRequestFailed {
		return (NISCSIHostImpl) one(hostConverter.toSelectString(id), hostConverter, id);
	}

	/**
	 * The cluster of the ID (name) or number.
	 */
	private NISCSIHostClusterImpl cluster(NIResourceID id) throws NIServerException, NIRequestFailed {
		String select = (id instanceof NISCSIHostClusterPhantomID) ? clusterConverter.toSelectStringClusterPhantomIDs((NISCSIHostClusterPhantomID) id)
				: (id instanceof NISCSIHostClusterID) ? clusterConverter.toSelectString(id) : null;
		return (NISCSIHostClusterImpl) one(select, clusterConverter, id);
	}

	/**
	 * The port of the ID or WWPN.
	 */
	private NISCSIHostPortImpl port(NIResourceID id) throws NIServerException, NIRequestFailed {
		// An ESS ID is refused, since it would select every port.
		return (NISCSIHostPortImpl) one((id instanceof NIESSID) ? null : portConverter.toSelectString(id), portConverter, id);
	}

	/**
	 * The volume group, with its volumes.
	 */
	private NIVolumeGroup group(NIVolumeGroupID id) throws NIServerException, NIRequestFailed {
		// Goes through groups with a one-element set; a group that is not returned is refused.
		NIVolumeGroup group = groups(Collections.singleton(id)).get(id);
		if (group == null) {
			throw new NIRequestFailed(PARAMETER_INVALID, "No volume group " + id);
		}
		return group;
	}

	private Map<NIVolumeGroupID, NIVolumeGroup> groups(Set<NIVolumeGroupID> ids) throws NIServerException, NIRequestFailed {
		Map<NIVolumeGroupID, NIVolumeGroup> groups = new HashMap<NIVolumeGroupID, NIVolumeGroup>();
		// An empty set makes no call. The map is keyed by the IDs of the groups returned, so
		// lookups need equal IDs.
		if (!ids.isEmpty()) {
			NIConfigQueryResult result = NILogicalConfigurationServiceAgent.getInstance().getVolumeGroups(ids.toArray(new NIVolumeGroupID[0]));
			check(result);
			for (Object group : result.getResourceList()) {
				groups.put((NIVolumeGroupID) ((NIVolumeGroup) group).getID(), (NIVolumeGroup) group);
			}
		}
		return groups;
	}

	/**
	 * The volumes of the group; none without group.
	 */
	private List<NIVolumeID> volumes(NIVolumeGroupID id) throws NIServerException, NIRequestFailed {
		NIVolumeGroupVolumeList list = (id == null) ? null : group(id).getVolumeGroupList();
		// A missing group or list gives an empty list, so callers can treat no group as no
		// volumes.
		return (list == null) ? new ArrayList<NIVolumeID>() : list.getVolumesInVolumeGroup();
	}

	/**
	 * The volume list of the group; an empty one of the type without group.
	 */
	private NIVolumeGroupVolumeList volumeList(NIVolumeGroupID id, NIVolumeGroupType type) throws NIServerException, NIRequestFailed {
		NIVolumeGroupVolumeList list = (id == null) ? null : group(id).getVolumeGroupList();
		return (list == null) ? NIResourceFactory.newVolumeGroupVolumeList(type) : list;
	}

	/**
	 * Sets the attributes on the rows the select string finds (at least one must).
	 */
	private void setAttributes(final NIResourceID id, final String select, final McAttribute... attrs) throws NIServerException, NIRequestFailed {
		// The inline resource carries only the ID, and the converter returns the fixed attributes
		// and select string, so the modify writes them on every row the select string matches.
		check(executeModify(CLASS_NAME, new NIResource() {
			@Override
			public NIResourceID getID() {
				return id;
			}
		}, new NIResourceModificationConverter() {
			@Override
			public McAttribute[] toMcAttributes_forModify(NIResource resource) {
				return attrs;
			}

			@Override
			public NIResource toResource(McAttribute[] row) {
				return null;
			}

			@Override
			public String toSelectString(NIResourceID rid) {
				return select;
			}
		}));
	}

	private static void check(NIResult result) throws NIRequestFailed {
		if (!result.isSuccessful()) {
			// Any unsuccessful result becomes NIRequestFailed with that result's code.
			throw new NIRequestFailed(result.getCode(), "Request failed with code " + result.getCode());
		}
	}

	private static NIConfigQueryResult failedQuery(NIRequestFailed e) {
		// A failed query returns an empty list along with the logged code.
		return new NIConfigQueryResultImpl(new ArrayList(), false, logged(e));
	}

	private static long logged(NIRequestFailed e) {
		// Every refusal or failure is logged once here, at the point where it becomes a result
		// code.
		logger.error(e.getMessage());
		return e.code;
	}
}
