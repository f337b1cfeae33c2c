/*
 * Turns host and volume-group change events into system events for a storage-system event agent.
 * generateFromEvent dispatches on the event type. Volume-group changes are diffed into added
 * volumes, removed volumes and volumes whose LUN ID changed, and one grouped event is emitted per
 * affected host, port or cluster. Hosts, ports and clusters are found through host-configuration
 * queries keyed by the group ID. Host changes yield rename, cluster-membership and I/O-port
 * events. Query failures are logged, and the affected events are dropped rather than thrown.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.NIHostConfigurationServiceAgent;
import com.ibm.storage.ess.ni.agent.sfiserver.NISFIPhysicalConfigurationServiceAgent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIHost;
import com.ibm.storage.ess.ni.application.resource.NIHostPort;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventExtractorUtil;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIGroupedSystemEventImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;
import com.ibm.storage.ess.ni.util.NIPortMaskBitIndexConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stateless apart from the inherited agent, so one instance can handle any sequence of events.
 * Every generator builds fresh maps and lists per call.
 */
public class NIHostSystemEventGenerator extends NIAbstractSystemEventGenerator {

    private static final Logger logger = NILoggerFactory.getLogger(NIVolumeSystemEventGenerator.class);

    public NIHostSystemEventGenerator(NISystemEventAgent sysEvenAgent) {
        super(sysEvenAgent);
    }

    /**
     * Returns an empty list for event types not handled here. A single host-changed event can
     * yield up to four events, always in this order: rename, then cluster removal and addition,
     * then port change.
     */
    @Override
    public List generateFromEvent(NIEventImpl event) {
        List result = new ArrayList();
        if (event instanceof NIVolumeGroupChangedEvent) {
            List events = generateVolumeMapEvents((NIVolumeGroupChangedEvent) event);
            result.addAll(events);
        } else if (event instanceof NISCSIHostCreatedEvent) {
            NISystemEvent sysEvent = generateHostCreatedEvent((NISCSIHostCreatedEvent) event);
            if (sysEvent != null) {
                result.add(sysEvent);
            }
        } else if (event instanceof NISCSIHostDeletedEvent) {
            NISystemEvent sysEvent = generateHostDeletedEvent((NISCSIHostDeletedEvent) event);
            if (sysEvent != null) {
                result.add(sysEvent);
            }
        } else if (event instanceof NISCSIHostChangedEvent) {
            //host rename event
            NISystemEvent sysEvent = generateHostRenameEvent((NISCSIHostChangedEvent) event);
            if (sysEvent != null) {
                result.add(sysEvent);
            }
            //host added to or removed from a cluster
            List sysEvents = generateClusterAddOrRemoveHostEvent((NISCSIHostChangedEvent) event);
            if (sysEvents != null && sysEvents.size() > 0) {
                result.addAll(sysEvents);
            }
            //host io port change
            sysEvent = generateHostIOPortChangedEvent((NISCSIHostChangedEvent) event);
            if (sysEvent != null) {
                result.add(sysEvent);
            }
        }

        return result;
    }

    /**
     * Runs in two phases: membership changes (added and removed volumes) first, then LUN ID
     * changes for volumes present in both versions. The host and cluster maps filled in phase one
     * are reused in phase two so they are queried at most twice per call.
     */
    private List generateVolumeMapEvents(NIVolumeGroupChangedEvent event) {
        List eventList = new ArrayList();

        NIVolumeGroupVolumeList oldList = event.getOldResource().getVolumeGroupList();
        NIVolumeGroupVolumeList newList = event.getNewResource().getVolumeGroupList();
        // Set difference on the volume ID lists. With old {A,B} and new {B,C}, newVols becomes {C}
        // and removeVols becomes {A}.
        List newVols = newList.getVolumesInVolumeGroup();
        newVols.removeAll(oldList.getVolumesInVolumeGroup());
        List removeVols = oldList.getVolumesInVolumeGroup();
        removeVols.removeAll(newList.getVolumesInVolumeGroup());
        // LinkedHashMap keeps the order the query returned, so events per host or cluster come out
        // in that order.
        Map hostMapForNewVols = new LinkedHashMap();
        Map clusterMapForNewVols = new LinkedHashMap();
        List portsOfNewVolsMapping = new LinkedList();
        Map volNameMap = null;
        // Record whether each query succeeded, so that phase two can skip a second query once one
        // has worked.
        boolean getHostOfNewVols = false;
        boolean getClusterOfNewVols = false;

        // volume mapping events for hosts, unassigned ports and clusters
        if (!newVols.isEmpty() || !removeVols.isEmpty()) {
            // The cast requires newVols to be a Vector at run time. The clone is a separate list,
            // so appending removeVols does not change newVols. In the example, allChangedVols is
            // {C,A}.
            List allChangedVols = (List) ((Vector) newVols).clone();
            allChangedVols.addAll(removeVols);
            volNameMap = queryVolumeNames(allChangedVols, agent.getLogicalConfigurationService());
            // Without a name map, no events of either phase are produced; the early return also
            // skips the LUN ID phase.
            if (volNameMap == null) return eventList;

            //query host
            getHostOfNewVols = queryHosts((NIVolumeGroupID) event.getNewResource().getID(), hostMapForNewVols);

            //query ports
            queryUnassignedPorts((NIVolumeGroupID) event.getNewResource().getID(), portsOfNewVolsMapping);

            //query cluster
            getClusterOfNewVols = queryClusters((NIVolumeGroupID) event.getNewResource().getID(), clusterMapForNewVols);
        }

        // For each added-volume batch: one event per host (code 1000), one per port (1001) and one
        // per cluster (1004). With two hosts, one port and one cluster, that is four events. Each
        // event carries the whole batch and its size, not one event per volume.
        if (!newVols.isEmpty()) {
            // Names line up index by index with newVols, and a missing name becomes an empty
            // string.
            List volNames = findNames(newVols, volNameMap);
            for (Iterator iter = hostMapForNewVols.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object[] supportedComps = new Object[3];
                supportedComps[0] = NISystemEventExtractorUtil.storeVolumeIDs(newVols);
                supportedComps[1] = NISystemEventExtractorUtil.storeVolumeNames(volNames);
                // Unlike the port events, host and cluster events also carry the LUN IDs the new
                // group assigns to the added volumes.
                supportedComps[2] = NISystemEventExtractorUtil.storeLunIDs(newVols, newList);
                eventList.add(new NIGroupedSystemEventImpl(1000,
                        1,
                        new Object[]{entry.getKey(), new Integer(newVols.size()), new Integer(hostMapForNewVols.size())},
                        new String[]{(String) entry.getValue(), String.valueOf(newVols.size()), String.valueOf(hostMapForNewVols.size())},
                        supportedComps,
                        newVols.size()));
            }
            for (Iterator iter = portsOfNewVolsMapping.iterator(); iter.hasNext();) {
                Long port = (Long) iter.next();
                Object[] supportedComps = new Object[3];
                // Port events carry the storage-system part of the group ID instead of LUN IDs.
                supportedComps[0] = ((NIVolumeGroupID) event.getNewResource().getID()).getESS();
                supportedComps[1] = NISystemEventExtractorUtil.storeVolumeIDs(newVols);
                supportedComps[2] = NISystemEventExtractorUtil.storeVolumeNames(volNames);
                eventList.add(new NIGroupedSystemEventImpl(1001,
                        1,
                        new Object[]{port, new Integer(newVols.size())},
                        new String[]{NISystemEventConverter.fromWWPN(port.longValue()), String.valueOf(newVols.size())},
                        supportedComps,
                        newVols.size()));
            }
            for (Iterator iter = clusterMapForNewVols.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object[] supportedComps = new Object[3];
                supportedComps[0] = NISystemEventExtractorUtil.storeVolumeIDs(newVols);
                supportedComps[1] = NISystemEventExtractorUtil.storeVolumeNames(volNames);
                supportedComps[2] = NISystemEventExtractorUtil.storeLunIDs(newVols, newList);
                eventList.add(new NIGroupedSystemEventImpl(1004,
                        1,
                        new Object[]{entry.getKey(), new Integer(newVols.size())},
                        new String[]{(String) entry.getValue(), String.valueOf(newVols.size())},
                        supportedComps,
                        newVols.size()));
            }
        }
        // Removal events go to the same hosts, ports and clusters queried for the group. They use
        // codes 1002, 1003 and 1005. The host and cluster events omit LUN IDs because the volumes
        // are no longer mapped.
        if (!removeVols.isEmpty()) {
            List volNames = findNames(removeVols, volNameMap);
            for (Iterator iter = hostMapForNewVols.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object[] supportedComps = new Object[2];
                supportedComps[0] = NISystemEventExtractorUtil.storeVolumeIDs(removeVols);
                supportedComps[1] = NISystemEventExtractorUtil.storeVolumeNames(volNames);
                eventList.add(new NIGroupedSystemEventImpl(1002,
                        1,
                        new Object[]{entry.getKey(), new Integer(removeVols.size()), new Integer(hostMapForNewVols.size())},
                        new String[]{(String) entry.getValue(), String.valueOf(removeVols.size()), String.valueOf(hostMapForNewVols.size())},
                        supportedComps,
                        removeVols.size()));
            }
            for (Iterator iter = portsOfNewVolsMapping.iterator(); iter.hasNext();) {
                Long port = (Long) iter.next();
                Object[] supportedComps = new Object[3];
                supportedComps[0] = ((NIVolumeGroupID) event.getNewResource().getID()).getESS();
                supportedComps[1] = NISystemEventExtractorUtil.storeVolumeIDs(removeVols);
                supportedComps[2] = NISystemEventExtractorUtil.storeVolumeNames(volNames);
                eventList.add(new NIGroupedSystemEventImpl(1003,
                        1,
                        new Object[]{port, new Integer(removeVols.size())},
                        new String[]{NISystemEventConverter.fromWWPN(port.longValue()), String.valueOf(removeVols.size())},
                        supportedComps,
                        removeVols.size()));
            }
            for (Iterator iter = clusterMapForNewVols.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object[] supportedComps = new Object[2];
                supportedComps[0] = NISystemEventExtractorUtil.storeVolumeIDs(removeVols);
                supportedComps[1] = NISystemEventExtractorUtil.storeVolumeNames(volNames);
                eventList.add(new NIGroupedSystemEventImpl(1005,
                        1,
                        new Object[]{entry.getKey(), new Integer(removeVols.size())},
                        new String[]{(String) entry.getValue(), String.valueOf(removeVols.size())},
                        supportedComps,
                        removeVols.size()));
            }
        }
        //free the memory
        if (volNameMap != null) {
            // The name map is not used after this point; phase two queries names again for its own
            // volumes.
            volNameMap.clear();
        }

        //lun id changed for volumes kept in the group
        if (newList instanceof NIVolumeGroupSCSIMap
                && oldList instanceof NIVolumeGroupSCSIMap) {
            // Intersection of the two versions. LUN IDs can only be compared when both lists are
            // SCSI maps.
            List allVols = newList.getVolumesInVolumeGroup();
            allVols.retainAll(oldList.getVolumesInVolumeGroup());
            // Volumes kept in the group are the only candidates for a LUN change; with none, there
            // is nothing more to do.
            if (allVols.isEmpty()) return eventList;

            Map volNames = queryVolumeNames(allVols, agent.getLogicalConfigurationService());
            if (volNames == null) return eventList;

            // Per-call flags so that each query is tried at most once in this loop, even when it
            // fails and many volumes changed.
            boolean getHosts = false;
            boolean getClusters = false;
            for (int i = 0; i < allVols.size(); i++) {
                NIVolumeID volID = (NIVolumeID) allVols.get(i);
                int newOSLunID = ((NIVolumeGroupSCSIMap)newList).getLunID(volID);
                int oldOSLunID = ((NIVolumeGroupSCSIMap)oldList).getLunID(volID);
                // A negative LUN ID on either side is skipped, as is an unchanged one. For
                // example, volume B moving from LUN 3 to LUN 5 passes, while 3 to 3 or -1 to 5
                // does not.
                if (newOSLunID < 0 || oldOSLunID < 0 || newOSLunID == oldOSLunID)
                    continue;

                //need to get host list & cluster list
                if (!getHostOfNewVols && !getHosts) {
                    getHostOfNewVols = queryHosts((NIVolumeGroupID) event.getNewResource().getID(), hostMapForNewVols);
                    getHosts = true;
                }
                if (!getClusterOfNewVols && !getClusters) {
                    getClusterOfNewVols = queryClusters((NIVolumeGroupID) event.getNewResource().getID(), clusterMapForNewVols);
                    getClusters = true;
                }

                //get host and volume
                if (hostMapForNewVols.size() > 0) {
                    logger.debug_general("Host lun mapping changed, vol=" + volID + ", lunid changed from " + oldOSLunID + " to " + newOSLunID
                            + ", host number=" + hostMapForNewVols.size());
                    // One code-69 event per host per changed volume. Two hosts and one changed
                    // volume give two events. The new LUN is shown in hex.
                    for (Iterator iter = hostMapForNewVols.entrySet().iterator(); iter.hasNext();) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        eventList.add(new NISystemEventImpl(69,
                                1,
                                new Object[]{volID, entry.getKey(), new Integer(newOSLunID)},
                                new String[]{NIConfigurationAdvisor.decorateVolumeName((String)volNames.get(volID), volID), (String) entry.getValue(), NISystemEventConverter.toHexString(newOSLunID, 2)}));
                    }
                }

                //get cluster and volume
                if (clusterMapForNewVols.size() > 0) {
                    logger.debug_general("Cluster lun mapping changed, vol=" + volID + ", lunid changed from " + oldOSLunID + " to " + newOSLunID
                            + ", cluster number=" + clusterMapForNewVols.size());
                    // Same pattern for clusters with code 246. The map is empty when the cluster
                    // query failed, so nothing is emitted then.
                    for (Iterator iter = clusterMapForNewVols.entrySet().iterator(); iter.hasNext();) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        eventList.add(new NISystemEventImpl(246,
                                1,
                                new Object[]{volID, entry.getKey(), new Integer(newOSLunID)},
                                new String[]{NIConfigurationAdvisor.decorateVolumeName((String)volNames.get(volID), volID), (String) entry.getValue(), NISystemEventConverter.toHexString(newOSLunID, 2)}));
                    }
                }
            }
        }

        return eventList;
    }

    /**
     * Creation and deletion events carry the host's ID and type as data and its name and type as
     * text. They never return null, so the null check in the dispatcher always passes for them.
     */
    private NISystemEvent generateHostCreatedEvent(NISCSIHostCreatedEvent event) {
        NISCSIHost host = event.getResourceID();
        return new NISystemEventImpl(39,
                1,
                new Object[]{host.getID(), host.getHostType().getHostType()},
                new String[]{host.getName(), host.getHostType().getHostType()});
    }
    private NISystemEvent generateHostDeletedEvent(NISCSIHostDeletedEvent event) {
        NISCSIHost host = event.getResourceID();
        return new NISystemEventImpl(40,
                1,
                new Object[]{host.getID(), host.getHostType().getHostType()},
                new String[]{host.getName(), host.getHostType().getHostType()});
    }
    /**
     * Emits an event only when the name differs. Both old and new names are carried so the message
     * can show the transition.
     */
    private NISystemEvent generateHostRenameEvent(NISCSIHostChangedEvent event) {
        NISCSIHost oldHost = event.getOldResource();
        NISCSIHost newHost = event.getNewResource();
        if (!newHost.getName().equals(oldHost.getName())){
            return new NISystemEventImpl(47,
                    1,
                    new Object[]{newHost.getID(), oldHost.getName(), newHost.getName()},
                    new String[]{oldHost.getName(), oldHost.getName(), newHost.getName()});
        }
        return null;
    }

    /**
     * Decides the case from the two cluster references. Null to set gives an add (38), set to null
     * gives a removal (46), and one cluster to a different one gives a removal followed by an add.
     * Both null or the same cluster give an empty list.
     */
    private List<NISystemEvent> generateClusterAddOrRemoveHostEvent(NISCSIHostChangedEvent event) {
        List<NISystemEvent> sysEvents = new ArrayList<NISystemEvent>();
        NISCSIHost oldHost = event.getOldResource();
        NISCSIHost newHost = event.getNewResource();
        if (oldHost.getCluster()==null && newHost.getCluster()!=null) {
            //host added to cluster
            sysEvents.add(new NISystemEventImpl(38,
                    1,
                    new Object[]{newHost.getID(), newHost.getCluster()},
                    new String[]{newHost.getName(), newHost.getCluster().getName()}));
        }else if (oldHost.getCluster()!=null && newHost.getCluster()==null) {
            //host removed from cluster
            sysEvents.add(new NISystemEventImpl(46,
                    1,
                    new Object[]{oldHost.getID(), oldHost.getCluster()},
                    new String[]{oldHost.getName(), oldHost.getCluster().getName()}));
        }else if (oldHost.getCluster()!=null && oldHost.getCluster().compareTo(newHost.getCluster())!=0){
                //host moved from one cluster to another
                sysEvents.add(new NISystemEventImpl(46,
                        1,
                        new Object[]{oldHost.getID(), oldHost.getCluster()},
                        new String[]{oldHost.getName(), oldHost.getCluster().getName()}));
                sysEvents.add(new NISystemEventImpl(38,
                        1,
                        new Object[]{newHost.getID(), newHost.getCluster()},
                        new String[]{newHost.getName(), newHost.getCluster().getName()}));
        }

        return sysEvents;
    }

    /**
     * Compares port masks as strings. Only when they differ is the port list queried, to report
     * how many I/O ports the new mask selects. A failed query returns null, so the dispatcher adds
     * nothing.
     */
    private NISystemEvent generateHostIOPortChangedEvent(NISCSIHostChangedEvent event) {
        NISCSIHostImpl oldHost = (NISCSIHostImpl) event.getOldResource();
        NISCSIHostImpl newHost = (NISCSIHostImpl) event.getNewResource();
        if (!newHost.getPortMaskStr().equals(oldHost.getPortMaskStr())) {
            //need query IO port list
            NISFIPhysicalConfigurationServiceAgent agent= new NISFIPhysicalConfigurationServiceAgent();
            NIConfigQueryResult result;
            try {
                result = agent.getFibreChannelPorts(newHost.getID().getESS());
                if (!result.isSuccessful()) {
                    logger.error("Failed to query io ports by error code " + result.getCode());
                    return null;
                }
                List ioPortList = result.getResourceList();

                //count the new ioport number
                int ioPortNumber = 0;
                byte[] portMask = NIByteArray.hexToByteArray(newHost.getPortMaskStr());
                NIByteArray maskArray = new NIByteArray(portMask);
                // A mask with every bit set counts all Fibre Channel ports. For example, an
                // all-ones mask with 16 ports reports 16 without mapping bits to ports.
                if (maskArray.allBitsSet()) {
                    ioPortNumber = ioPortList.size();
                } else {
                    // Otherwise the converter picks the ports whose bit indexes are set, and only
                    // the count is kept.
                    ioPortNumber = NIPortMaskBitIndexConverter.getIOPortList(portMask, ioPortList).size();
                }

                return new NISystemEventImpl(41,
                        1,
                        new Object[]{newHost.getID(), new Integer(ioPortNumber)},
                        new String[]{newHost.getName(), String.valueOf(ioPortNumber)});
            } catch (NIServerException e) {
                logger.error("Failed to query io ports by exception " + e);
                return null;
            }
        }
        return null;
    }

    /**
     * Fills the caller's map with cluster ID to name for clusters mapped to the group. Returns
     * false, adding nothing, when the result is unsuccessful or the service throws.
     */
    private boolean queryClusters(NIVolumeGroupID volGroupID, Map clusterMapForNewVols) {
        try{
            NIConfigQueryResult queryResult = ((NIHostConfigurationServiceAgent)(agent.getHostConfigurationService())).getSCSIClustersBasicInfo(volGroupID);
            if (!queryResult.isSuccessful()) {
                logger.error("Query cluster failed by " + queryResult.getCode() + ", failed to generate volume mapping to cluster events." );
                return false;
            }
            List clusters = queryResult.getResourceList();
            for (int i = 0; i < clusters.size(); i++) {
                NISCSIHostCluster cluster = (NISCSIHostCluster)clusters.get(i);
                clusterMapForNewVols.put(cluster.getID(), cluster.getName());
            }
            return true;
        }catch(NIServerException e){
            logger.error("Query cluster failed by " + e + ", failed to generate cluster volume mapping events." );
            return false;
        }
    }

    /**
     * Same contract as queryClusters, for hosts: ID to name entries on success, false and no
     * entries on failure.
     */
    private boolean queryHosts(NIVolumeGroupID volGroupID, Map hosts) {
        try{
            NIConfigQueryResult queryResult = ((NIHostConfigurationServiceAgent)(agent.getHostConfigurationService())).getHosts(volGroupID);
            if (!queryResult.isSuccessful()) {
                logger.error("Query host failed by " + queryResult.getCode() + ", failed to generate volume mapping to host events." );
                return false;
            }
            List nihosts = queryResult.getResourceList();
            for (int i = 0; i < nihosts.size(); i++) {
                NIHost nihost = (NIHost)nihosts.get(i);
                hosts.put(nihost.getID(), nihost.getName());
            }
            return true;
        }catch(NIServerException e){
            logger.error("Query host failed by " + e + ", failed to generate host volume mapping events." );
            return false;
        }
    }

    /**
     * Appends the WWPN of every port the service returns for the group as a Long. The cast assumes
     * each port is a SCSI host port. The boolean result is not used by the caller; on failure the
     * list stays empty, so no port events follow.
     */
    private boolean queryUnassignedPorts(NIVolumeGroupID volGroupID, List portsOfNewVolsMapping) {
        try{
            NIConfigQueryResult queryResult = ((NIHostConfigurationServiceAgent)(agent.getHostConfigurationService())).getHostPorts(volGroupID);
            if (!queryResult.isSuccessful()) {
                logger.error("Query port failed by " + queryResult.getCode() + ", failed to generate volume mapping to host events." );
                return false;
            }
            List nihostports = queryResult.getResourceList();
            for (int i = 0; i < nihostports.size(); i++) {
                NIHostPort hostport = (NIHostPort)nihostports.get(i);
                portsOfNewVolsMapping.add(new Long(((NISCSIHostPort)hostport).getWWPN()));
            }
            return true;
        }catch(NIServerException e){
            logger.error("Query port failed by " + e + ", failed to generate host volume mapping events." );
            return false;
        }
    }

    /**
     * Builds a list the same size and order as volIDs so it can be stored beside the ID list. With
     * IDs [C,A] and only C named, it returns [name of C, ""].
     */
    private List findNames(List volIDs, Map nameMap) {
        List names = new ArrayList();
        for (int i = 0; i < volIDs.size(); i++) {
            if (nameMap.containsKey(volIDs.get(i))) {
                names.add(nameMap.get(volIDs.get(i)));
            } else {
                names.add("");
            }
        }

        return names;
    }
}
