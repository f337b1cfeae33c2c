/*
 * Decodes an SCSI host change payload into the host before and after the change, then fills in
 * details the payload lacks. setData reads an endianness flag and the size of the first structure.
 * It extracts the old host at byte 20 and the new host right after it, then calls setExtraData,
 * and only then calls clearSetMethods on both hosts. setExtraData asks the host configuration
 * service to resolve cluster IDs from phantom IDs, and then builds the new host's volume map
 * through the logical configuration service. Any query failure is logged and ends the enrichment
 * early, leaving the later steps undone.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.NIHostConfigurationServiceAgent;
import com.ibm.storage.ess.ni.agent.sfiserver.NILogicalConfigurationServiceAgent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIHostVolumeMap;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterPhantomID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISCSIHostClusterImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NISCSIHostChangedEventImpl extends NISCSIHostEventImpl implements NISCSIHostChangedEvent, NIEventExtractionConstants {
	private static final Logger logger = NILoggerFactory.getLogger(
			NISCSIHostChangedEventImpl.class);
	private static final long serialVersionUID = 1L;
	private NISCSIHost oldResource;
	private NISCSIHost newResource;
	/**
	 * Shared by every instance, and filled by the first call to getListenerTypes.
	 */
	private static Class[] listenerTypes = null;

	public NISCSIHostChangedEventImpl() {
	}

	/**
	 * The new host comes first in this constructor's arguments, and the event date is set to the
	 * current time.
	 */
	public NISCSIHostChangedEventImpl(final NISCSIHost newHost,final NISCSIHost oldHost) {
		oldResource = oldHost;
		newResource = newHost;
		date = Calendar.getInstance().getTime();
	}
	@Override
	public void setData(byte[] bytes) {
		NIByteArray byteArray = new NIByteArray(bytes);
		// The flag at byte 0 chooses the byte order. The structure size at byte 4 is read with an
		// explicit true argument rather than the flag's choice.
		byteArray.setBigEndian(byteArray.extractBooleanZeroTrue(0));
		int structureSize0 = byteArray.extractInt(4,true);
		// The new host starts right after the old one, so with structureSize0 = 300 it is read at
		// byte 320.
		oldResource = extractNISCSIHost(byteArray,20);
		newResource = extractNISCSIHost( byteArray,20+structureSize0);
		
		// Runs before clearSetMethods, so the setCluster and setVolumeMap calls made here happen
		// before those methods are cleared.
		setExtraData();

		((NISCSIHostImpl) oldResource).clearSetMethods();
		((NISCSIHostImpl) newResource).clearSetMethods();
	}

	/**
	 * Always returns null for any phantom ID.
	 */
	@Override
	protected NISCSIHostClusterID getClusterID(NISCSIHostClusterPhantomID aClusterPhantomID) {
		// Only the phantom ID is known here, so no cluster ID is resolved.
		return null;
	}
	private void setExtraData() {
		NISCSIHostClusterPhantomID oldClusterPhantomID = ((NISCSIHostImpl)oldResource).getClusterPhantomID();
		NISCSIHostClusterPhantomID newClusterPhantomID = ((NISCSIHostImpl)newResource).getClusterPhantomID();
		// The set removes duplicates, so two hosts with the same phantom ID lead to a single query
		// entry and an expected result size of 1.
		Set<NISCSIHostClusterPhantomID> futureClusterPhantomIDSet = new HashSet<NISCSIHostClusterPhantomID>();
		
		if(oldClusterPhantomID != null)  {
			futureClusterPhantomIDSet.add(oldClusterPhantomID);
		}
		
		if(newClusterPhantomID != null) {
			futureClusterPhantomIDSet.add(newClusterPhantomID);
		}
		
		NIConfigQueryResult clusterResult = null;
		// With no phantom ID on either host, no query runs and no cluster is set, but the volume
		// map is still built with a null cluster.
		if(futureClusterPhantomIDSet.size() > 0) {
			try {
				clusterResult = NIHostConfigurationServiceAgent.getInstance().getSCSIClustersBasicInfo(futureClusterPhantomIDSet.toArray(new NISCSIHostClusterPhantomID[futureClusterPhantomIDSet.size()]));
				if(!clusterResult.isSuccessful()) {
					logger.error("Failed to query cluster with error code: " + clusterResult.getCode());
					return;
				}
				// A result whose count differs from the request is treated as a failure, and the
				// method returns before any cluster or volume map is set.
				if(clusterResult.getResourceList().size() != futureClusterPhantomIDSet.size()) {
					logger.error("Failed to query cluster, the input size is: " + futureClusterPhantomIDSet.size() + ", but the result size is: " + clusterResult.getResourceList().size());
					return;
				}
			} catch (NIServerException e) {
				logger.error("Failed to query cluster with exception: " + e.getMessage());
				return;
			}
		}

		NISCSIHostClusterImpl newHostCluster = null;
		if(clusterResult != null) {
			// Clusters are matched by phantom ID, so one cluster can set the cluster ID on both
			// hosts.
			for(NISCSIHostClusterImpl cluster : (List<NISCSIHostClusterImpl>)clusterResult.getResourceList()) {
				if(cluster.getClusterPhantomID().equals(oldClusterPhantomID)) {
					oldResource.setCluster((NIHostClusterID)cluster.getID());
				}

				if(cluster.getClusterPhantomID().equals(newClusterPhantomID)) {
					newResource.setCluster((NIHostClusterID)cluster.getID());
					newHostCluster = cluster;
				}
			}
		}

		setSCSIHostVolumeMap(newResource, newHostCluster);
	}

	/**
	 * A null or -1 volume group makes the host take an empty volume list of the type given by its
	 * address discovery and logical size. Otherwise, the host's group and any usable cluster group
	 * are fetched together.
	 */
	private void setSCSIHostVolumeMap(final NISCSIHost aHost, final NISCSIHostCluster aCluster) {
		if(aHost != null) {
			if((aHost.getVolGroup() != null && aHost.getVolGroup().getVolumeGroupNumber() != -1/*default Volume group number*/)) {
				Set<NIVolumeGroupID> futureSet = new HashSet<NIVolumeGroupID>();
				futureSet.add(aHost.getVolGroup());
				// The cluster group joins the query only when it is set and is not -1. If it
				// equals the host group, the set keeps a single entry.
				if(aCluster != null && ((NISCSIHostClusterImpl)aCluster).getVolumeGroupID() != null && ((NISCSIHostClusterImpl)aCluster).getVolumeGroupID().getVolumeGroupNumber() != -1) {
					futureSet.add(((NISCSIHostClusterImpl)aCluster).getVolumeGroupID());
				}
				NIConfigQueryResult groupResult = null;
				try {
					groupResult = NILogicalConfigurationServiceAgent.getInstance().getVolumeGroups(futureSet.toArray(new NIVolumeGroupID[futureSet.size()]));
					if(!groupResult.isSuccessful()) {
						logger.error("Failed to query volume group with error code: " + groupResult.getCode());
						return;
					}
					if(groupResult.getResourceList().size() != futureSet.size()) {
						logger.error("Failed to query volume group, the input size is: " + futureSet.size() + ", but the result size is: " + groupResult.getResourceList().size());
						return;
					}
				} catch (NIServerException e) {
					logger.error("Failed to query volume group with exception: " + e.getMessage());
					return;
				}

				if(groupResult != null) {
					NIVolumeGroup hostGroup = null;
					NIVolumeGroup clusterGroup = null;
					// When the host and cluster share one group ID, the single returned group
					// fills both hostGroup and clusterGroup.
					for(NIVolumeGroup group : (List<NIVolumeGroup>)groupResult.getResourceList()) {
						// A group equal to the host's is also taken as the cluster group when
						// both share an ID.
						if(group.getID().equals(aHost.getVolGroup())) {
							hostGroup = group;
							if(aCluster != null && group.getID().equals(((NISCSIHostClusterImpl)aCluster).getVolumeGroupID())) {
								clusterGroup = group;
							}
							continue;
						}

						if(aCluster != null && group.getID().equals(((NISCSIHostClusterImpl)aCluster).getVolumeGroupID())) {
							clusterGroup = group;
						}
					}

					// Unassigned volumes are the host group's volumes that are missing from the
					// cluster group. With host {v1, v2, v3} and cluster {v2}, the result is {v1,
					// v3}. Without a cluster the list stays empty, and with a cluster but no
					// cluster group every host volume is added.
					List<NIVolumeID> unassignedVolumes = new ArrayList<NIVolumeID>();
					if(aCluster != null) {
						if(clusterGroup == null) {
							unassignedVolumes.addAll(hostGroup.getVolumeGroupList().getVolumesInVolumeGroup());
						} else {
							for(NIVolumeID volID : hostGroup.getVolumeGroupList().getVolumesInVolumeGroup()) {
								if(!clusterGroup.getVolumeGroupList().contains(volID)) {
									unassignedVolumes.add(volID);
								}
							}
						}
					}

					NIHostVolumeMap map = new NIHostVolumeMap(hostGroup.getVolumeGroupList(), unassignedVolumes);
					((NISCSIHostImpl)aHost).setVolumeMap(map);
				}
			} else {
				// The volume group type comes from the host type's address discovery and logical
				// size.
				NIVolumeGroupVolumeList volList = NIResourceFactory.newVolumeGroupVolumeList(NIHostConfigurationServiceAgent.getInstance().getVolumeGroupType(
						aHost.getHostType().getAddressDiscovery(),aHost.getHostType().getLogicalSize()));
				NIHostVolumeMap map = new NIHostVolumeMap(volList);
				((NISCSIHostImpl)aHost).setVolumeMap(map);
			}
		}
		
	}

	@Override
	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			buildListenerTypes();
		}
		return listenerTypes;
	}

	/**
	 * Builds [NISCSIHostChangedEventListener, then the parent's types] and stores it in the shared
	 * static field.
	 */
	private void buildListenerTypes() {
		Class[] tmpListeners = super.getListenerTypes();
		listenerTypes = new Class[tmpListeners.length + 1];
		listenerTypes[0] = NISCSIHostChangedEventListener.class;
		System.arraycopy(tmpListeners, 0, listenerTypes, 1,
				tmpListeners.length);
	}

	@Override
	public NISCSIHost getOldResource() {
		return oldResource;
	}

	@Override
	public NISCSIHost getNewResource() {
		return newResource;
	}


}
