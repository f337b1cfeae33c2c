/*
 * Polls a storage unit for pool capacity and host connectivity changes, turning the differences
 * between successive polls into system events. Each doPolling pass queries extent pools and their
 * extent descriptors and compares them with the results kept from the previous pass in per-pool
 * maps, emitting capacity, over-provisioning and ESE repository events. It then queries host
 * ports, hosts and clusters, derives host and cluster states from port status, and diffs those
 * against per-ID state maps. The static init flag and the three firstQuery flags suppress events
 * on the first pass, when there is nothing to compare against. The maps persist between passes and
 * are pruned of IDs that no longer appear.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.sfiserver.NILogicalConfigurationServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NIHostID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NISCSIHostClusterImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NIPoolSystemEventPoller extends NISystemEventPoller {
	
	// map from poolID to extentDescriptorResult
	private Map      poolDescMap = null;
	// map from poolID to extentPool
	private Map      poolMap = null;
	// map from poolID to VolCount
	private Map      volCountMap = null;
    
    /**
     * Last seen state per cluster ID, as Integer; read and rewritten by
     * pollClusterStateChangedEvent, not by the local map of the same name in
     * pollStateChangedEvent.
     */
    private Map clusterStateMap;
    /**
     * Last seen state per host ID, as Integer, read and rewritten by pollHostStateChangedEvent.
     */
    private Map hostStateMap;
    /**
     * Last seen status per host port ID, as Integer, read and rewritten by
     * pollPortStateChangedEvent.
     */
    private Map portStateMap;
    /**
     * Each flag is true until the first diff of its kind finishes; while true, resources missing
     * from the state map are recorded without an event, since on the first pass every resource is
     * missing.
     */
    private boolean firstQueryCluster = true;
    private boolean firstQueryHost = true;
    private boolean firstQueryPort = true;

	/**
	 * Static, so it is shared by every instance and set back to true by each constructor; while
	 * true, pollPoolCapacityChangedEvent and generateESERepositorySystemEvent only record
	 * baselines and emit no events.
	 */
	static boolean init = false;
	/**
	 * Starts with empty comparison maps, so the first poll only records baselines.
	 */
	public NIPoolSystemEventPoller(NISystemEventQueue queue, NISystemEventAgent agent) {
		super(queue, agent);
		poolDescMap = new HashMap();
		volCountMap = new HashMap();
		poolMap = new HashMap();
        clusterStateMap = new HashMap();
        hostStateMap = new HashMap();
        portStateMap = new HashMap();
		init = true;
	}

	/**
	 * Runs the pool capacity checks before the host state checks and concatenates their events;
	 * the pool check returns null on failure, so only its result needs the null test, while
	 * pollStateChangedEvent returns a list on every path.
	 */
	protected List doPolling() {            
		List list = new ArrayList();
        List poolEvents = pollPoolCapacityChangedEvent();        
        if(poolEvents!=null)list.addAll(poolEvents);

        List stateEvents = pollStateChangedEvent();
        list.addAll(stateEvents);
        
        return list;
	}
	
	/**
	 * Returns null when the storage unit ID check fails, the pool query fails or returns no pools,
	 * or a server exception is thrown; otherwise returns the pool events, which are empty on the
	 * first pass.
	 */
	private List pollPoolCapacityChangedEvent() {
	    NILogicalConfigurationServiceAgent logConfSvcAgent = (NILogicalConfigurationServiceAgent) agent.getLogicalConfigurationService();
		try{
	    	if (!checkESSID()) {
		        return null;
		    }

	        // query the extentPool info
	        NIConfigQueryResult extentPoolsQueryResultList = logConfSvcAgent.getExtentPools(essID);
	        if (extentPoolsQueryResultList == null || !extentPoolsQueryResultList.isSuccessful() || extentPoolsQueryResultList.getResourceList() == null) {
				logger.debug_general("Failed to query all extent pools in "+essID);
	        	return null;
	        }
	        
	        List pools = extentPoolsQueryResultList.getResourceList();
	        // An empty pool list returns before pruning and before init is cleared, so the maps
	        // keep the entries from the last non-empty pass.
	        if (pools.size() <= 0) return null;
	        
	        List list = new ArrayList();	        
			NIExtentPoolID[] poolIDs = new NIExtentPoolID[pools.size()];
			
			// pool ID -> NIExtentPool
			Map poolMapFromNowToPool = new HashMap();
			
			// Fills poolIDs in list order and indexes the pools by ID so descriptor results, which
			// carry only a pool ID, can be matched back to their pool.
			int seq = 0;
			for (Iterator i = pools.iterator(); i.hasNext(); ) {
				NIExtentPool p = (NIExtentPool)i.next();
				poolMapFromNowToPool.put(p.getID(), p);
				poolIDs[seq++] = p.getID();
			}
		
			// Removing keys through the keySet view drops the map entries, so pools deleted since
			// the last pass lose their stored baseline; if such a pool appears again it is
			// compared as new.
			poolMap.keySet().retainAll(Arrays.asList(poolIDs));
			poolDescMap.keySet().retainAll(Arrays.asList(poolIDs));
			volCountMap.keySet().retainAll(Arrays.asList(poolIDs));

	        // One descriptor result per requested pool ID; results that were not successful are
	        // skipped without touching the stored baseline.
	        NIExtentDescriptorsResult[] edrs = logConfSvcAgent.queryExtentDescriptors(poolIDs, NICapacityUnitMBOption.OPTION);
	
			for (int i = 0; i < edrs.length; i++) {
				// return true only when the query is successful
				if (isSuccessful(edrs[i])) {
					NIExtentPoolID poolID = edrs[i].getExtentPoolID();
					// put returns the previous pass's result for this pool, or null for a pool
					// seen for the first time, and stores the new one as the next baseline.
					NIExtentDescriptorsResult lastEdrs = (NIExtentDescriptorsResult)poolDescMap.put(poolID, edrs[i]);					
                    Integer lastVolNum = null;
                    String poolName = "";
                    // A successful result whose pool is not in the current list leaves the new
                    // descriptor stored but records no volume count and emits nothing.
                    NIExtentPool pool = (NIExtentPool) poolMapFromNowToPool.get(poolID);                    
                    if(pool!=null){                        
                        Integer volCount = new Integer(pool.getNumVolumes());
                        poolName = NIConfigurationAdvisor.decoratePoolName(pool.getUserName(), poolID.getExtentPoolNumber());
                        if(volCount==null)volCount= new Integer(-1);
                        // The previous volume count, or null on the pool's first pass, so outside
                        // the first pass a newly seen pool always counts as changed in the test
                        // below.
                        lastVolNum = (Integer)volCountMap.put(poolID, volCount);

                        // old
                        double lastOpr = 0, lastRO = 0, lastSOpr = 0;
                        NIRealExtentDescriptor red = edrs[i].getRealExtentDescriptor();
                        NIVirtualExtentDescriptor ved = edrs[i].getVirtualExtentDescriptor();     
                        
                        // With neither a real nor a virtual descriptor there is nothing to
                        // compare, so the previous result is put back as the baseline and the pool
                        // is skipped; when lastEdrs is null this stores a null value under the ID,
                        // keeping the key present.
                        if(red==null && ved==null){
                            poolDescMap.put(poolID, lastEdrs);
                            continue;
                        }
                        // new
                        double opr = NIConfigurationAdvisor.getOverProvisionRatio(edrs[i], pool);
                        double RO = NIConfigurationAdvisor.getRepOverProvisionRatio(edrs[i]);
                        double SONew = NIConfigurationAdvisor.getESEOverProvisionRatio(edrs[i], pool);
                        // Capacities of virtual extents allocated on ESE and TSE; they stay 0 when
                        // the virtual descriptor is missing, so losing it reads as a change to 0.
                        long tvECap = 0, tvTCap = 0, tvECapLast=0, tvTCapLast=0; 
                        if(ved!=null){
                            tvECap=ved.getCapAllocatedVirExtsOnESE();
                            tvTCap=ved.getCapAllocatedVirExtsOnTSE();      
                        }
                        
                        // compare volumn count and real capacity
                        NIRealExtentDescriptor redLast=null; NIVirtualExtentDescriptor vedLast=null;                                              
                        // The old ratios pair the previous descriptor result with the current pool
                        // object. With no previous result they stay 0, so a pool first seen after
                        // the first pass fires a crossing event if its ratio is already above 1.
                        if(lastEdrs!=null){
                            redLast = lastEdrs.getRealExtentDescriptor();
                            lastOpr = NIConfigurationAdvisor.getOverProvisionRatio(lastEdrs, pool);
                            lastRO = NIConfigurationAdvisor.getRepOverProvisionRatio(lastEdrs);
                            lastSOpr = NIConfigurationAdvisor.getESEOverProvisionRatio(lastEdrs, pool);

                            vedLast=lastEdrs.getVirtualExtentDescriptor();
                            if(vedLast!=null){
                                tvECapLast=vedLast.getCapAllocatedVirExtsOnESE();
                                tvTCapLast=vedLast.getCapAllocatedVirExtsOnTSE();
                            }
                        }
					
                        // Event 228 reports, with severity 1, a change in the real descriptor,
                        // volume count, ESE over-provisioning ratio or allocated virtual
                        // capacities; a null real descriptor is not compared, so losing it alone
                        // does not trigger this event.
                        if(!init && 
                           ( (red!=null && !red.equals(redLast)) 
						        || (volCount != null && !volCount.equals(lastVolNum))
                                || lastSOpr!=SONew
                                || tvECap!=tvECapLast
                                || tvTCap!=tvTCapLast
                           ) ){
                                           list.add(new NISystemEventImpl(228, 1,
                                                           new Object[]{poolID, volCount, edrs[i], Boolean.valueOf(true)},
                                                           new String[]{  }));
					    }
                        
                        // Pool Capacity Status Changed
                        if(!init && lastOpr<=1 && opr>1){  
                            NIExtentPool p = (NIExtentPool)poolMapFromNowToPool.get(poolID);                           
                            if(p!=null){                
                                // Severity follows the pool's extent status: 0 gives 1, 1 gives 2,
                                // 10 gives 3, and any other status leaves 0; the two repository
                                // checks below use the same mapping.
                                int s = p.getExtentStatus();
                                int severity = 0;
                                if(s==0){
                                    severity = 1;
                                }else if(s==1){
                                    severity = 2;
                                }else if(s==10){
                                    severity = 3;
                                }
                                list.add(new NISystemEventImpl(153, severity,
                                                new Object[]{poolID, new Integer(s)},
                                                new String[]{poolName, NISystemEventConverter.fromNIPoolCapStatus(s)}));
                            }else{
								logger.debug_general("The pool is null for "+poolID);
                            }
                        }                   
                        
                        // TSE Repository Capacity Status Changed
                        if(!init && lastRO<=1 && RO>1){
                            // The TSE repository crossing needs the pool's SEFC storage for its
                            // threshold status; a failed or empty lookup continues to the next
                            // descriptor result, so the ESE check below is also skipped for this
                            // pool in this pass.
                            NIConfigQueryResult sefcsResult = logConfSvcAgent.getSefcStorage(new NIExtentPoolID[]{poolID}, false);
                            if(sefcsResult==null || !sefcsResult.isSuccessful() ){
                                logger.debug_general("Failed to query sefc in "+essID);
                                continue;
                            }
                            if (sefcsResult.getResourceList().size() == 0) {
								logger.debug_general("No SEFC in "+poolID);
                                continue;
                            }
                            // Only the first SEFC entry returned is used.
                            NISefcStorage sefc = (NISefcStorage)sefcsResult.getResourceList().get(0);
                            if(sefc!=null){
                                int s = sefc.getRepositoryThresholdStatus();
                                int severity = 0;
                                if(s==0){
                                    severity = 1;
                                }else if(s==1){
                                    severity = 2;
                                }else if(s==10){
                                    severity = 3;
                                }
                                list.add(new NISystemEventImpl(154, severity,
                                                new Object[]{poolID, new Integer(s)},
                                                new String[]{poolName, NISystemEventConverter.fromNITSERepositoryCapacityStatus(s)}));
                            }else{
								logger.debug_general("The SEFC storage is null for "+poolID);
                            }
                        }
                        
                        // ESE Storage Over Provisioning Ratio Threshold Exceeded
                        if(!init && lastSOpr<=1 && SONew>1){
                            // Same lookup with an extra argument of 2; the event reuses the
                            // repository threshold status and its converter.
                            NIConfigQueryResult sefcsResult = logConfSvcAgent.getSefcStorage(new NIExtentPoolID[]{poolID}, false, 2);
                            if(sefcsResult==null || !sefcsResult.isSuccessful() ){
								logger.debug_general("Failed to query sefc in "+essID);
                                continue;
                            }         
							
							if (sefcsResult.getResourceList().size() == 0) {
								logger.debug_general("No SEFC in "+poolID);
                                continue;
                            }

                            NISefcStorage sefc = (NISefcStorage)sefcsResult.getResourceList().get(0);
                            if(sefc!=null){
                                int s = sefc.getRepositoryThresholdStatus();
                                int severity = 0;
                                if(s==0){
                                    severity = 1;
                                }else if(s==1){
                                    severity = 2;
                                }else if(s==10){
                                    severity = 3;
                                }
                                list.add(new NISystemEventImpl(227, severity,
                                                new Object[]{poolID, new Integer(s)},
                                                new String[]{poolName, NISystemEventConverter.fromNITSERepositoryCapacityStatus(s)}));
                
                            }else{
								logger.debug_general("The SEFC storage is null for "+poolID);
                            }
                        }
        
                    }
                }
            }

            // Runs after the loop so poolDescMap already holds this pass's descriptors when the
            // ESE repository settings are compared.
            generateESERepositorySystemEvent(pools,  list);
			// The condition holds whenever init is true, so init is cleared after the first pass
			// that gets this far and each later pass reports changes.
			if(init || poolDescMap.size()>0)init=false;
	        return list;
		}catch(NIServerException ex){
	        // The exception is logged and null returned, so events collected so far in this pass
	        // are dropped while baselines already stored stay updated.
	        logger.throwable(ex);
	        return null;
		}
	}
    /**
     * Compares each pool's ESE repository settings with the pool object stored by the previous
     * pass and appends fixed, unfixed, size, threshold and status events to list. poolMap is
     * updated for every pool before the init and null checks, so the first pass still records
     * baselines.
     */
    private void generateESERepositorySystemEvent(List pools, List list){
        NIExtentPool p=null, lastP=null;
        NIExtentDescriptorsResult result=null;
        String poolName = "";
        for(int i=0; i<pools.size(); i++){
            p = (NIExtentPool)pools.get(i);
            lastP = (NIExtentPool)poolMap.put(p.getID(), p);
            poolName = NIConfigurationAdvisor.decoratePoolName(p.getUserName(), p.getID().getExtentPoolNumber());
            result = (NIExtentDescriptorsResult)poolDescMap.get(p.getID());
            
            if(init)continue;
            
            // A pool with no previous object or no stored descriptor result, including one whose
            // descriptors were both missing on its first pass, is skipped.
            if(lastP == null || result ==  null) continue;

            // A repository counts as fixed when its maximum and minimum limits are equal and
            // nonzero; for example max 5 and min 5 is fixed, max 0 and min 0 is not, and max 5
            // with min 2 is not.
            int fixedLast = 0, fixedNow = 0;
            
            if(lastP.getEseMaxLimit()==lastP.getEseMinLimit() && lastP.getEseMaxLimit()!=0){
                fixedLast = 1;
            }
            if(p.getEseMaxLimit()==p.getEseMinLimit() && p.getEseMaxLimit()!=0){
                fixedNow=1;
            }
    
            // ESE Storage Repository Size Fixed
            if(fixedLast==0 && fixedNow!=0){
                // Event 222 carries the repository capacity computed by getESERepCap for the
                // current pool.
                list.add(new NISystemEventImpl(222, 1,
                        new Object[]{p.getID(), new Long(getESERepCap(result, p)), p.getExtentType()},
                        new String[]{poolName, (new Long(getESERepCap(result, p))).toString(), (p.getExtentType()).toString()}));
            }
            
            // ESE Storage Repository Size Unfixed
            if(fixedLast!=0 && fixedNow==0){
                list.add(new NISystemEventImpl(223, 1,
                        new Object[]{p.getID()},
                        new String[]{poolName}));
            }
    
            // Size, threshold and status changes are checked only while the repository is fixed in
            // both passes; a pool that becomes fixed or unfixed gets only the transition event
            // above.
            if(fixedLast!=0 && fixedNow!=0){
                // ESE Storage Repository Size Changed
                if(lastP.getEseMaxLimit()!=p.getEseMaxLimit()){
                    // Old and new capacities both use this pass's descriptor result and differ
                    // only through the maximum limit of the previous and current pool objects.
                    list.add(new NISystemEventImpl(224, 1,
                            new Object[]{p.getID(), new Long(getESERepCap(result, lastP)), new Long(getESERepCap(result, p)), lastP.getExtentType()},
                            new String[]{poolName, (new Long(getESERepCap(result, lastP))).toString(), (new Long(getESERepCap(result, p))).toString(), 
                                         (lastP.getExtentType()).toString()}));
                }
                // ESE Storage Repository Threshold Changed
                if(lastP.getEseThreshold()!=p.getEseThreshold()){
                    // The threshold is shown as a whole-number percentage, e.g. 0.5 becomes 50%.
                    list.add(new NISystemEventImpl(226, 1,
                            new Object[]{p.getID(), new Float(p.getEseThreshold())},
                            new String[]{poolName, (Math.round(p.getEseThreshold()*100))+"%"}));
                }        
                // Storage Repository Capacity Status Changed
                if(lastP.getEseStatus()!=p.getEseStatus()){
                    // Severity stays 1 unless the ESE over-provisioning ratio is above 1, where
                    // ESE status 1 gives 2 and 10 gives 3; in that case event 227 replaces event
                    // 225, so one of them is emitted per status change.
                    int severity = 1;
                    boolean generateESE = false;
                    // check if ESE over provisioning ratio exceeds 1.0
                    if(poolDescMap.get(p.getID())!=null){
                        double ESEPortsioningRatio = NIConfigurationAdvisor.getESEOverProvisionRatio((NIExtentDescriptorsResult)poolDescMap.get(p.getID()), p);
                        if(ESEPortsioningRatio>1){
                            if(p.getEseStatus()==1){
                                severity = 2;
                            }else if(p.getEseStatus()==10){
                                severity = 3;
                            }
                            // Unlike the other events here, this one looks up the pool name
                            // through NISystemEventUtil rather than using poolName.
                            list.add(new NISystemEventImpl(227, severity,
                                                new Object[]{p.getID(), new Integer(p.getEseStatus())},
                                                new String[]{NISystemEventUtil.getPoolNameFromID(agent,p.getID()), NISystemEventConverter.fromNITSERepositoryCapacityStatus(p.getEseStatus())}));                        
                            generateESE = true;
                        }
                    }
                    if(!generateESE){
                        // Reached only when the ratio is not above 1, so event 225 always has
                        // severity 1; it carries the old and new ESE status through the pool
                        // capacity status converter.
                        list.add(new NISystemEventImpl(225, severity,
                                new Object[]{p.getID(), new Integer(lastP.getEseStatus()), new Integer(p.getEseStatus())},
                                new String[]{poolName, NISystemEventConverter.fromNIPoolCapStatus(lastP.getEseStatus()), 
                                                        NISystemEventConverter.fromNIPoolCapStatus(p.getEseStatus())}));
                    }
    			}
		    }
        }
    }
	
	/**
	 * Returns the repository capacity as the pool's total real capacity scaled by its ESE maximum
	 * limit; for FB pools the real capacity is first divided by 10 and converted to 512-byte
	 * blocks, while other types use the raw value.
	 */
	private long getESERepCap(NIExtentDescriptorsResult result, NIExtentPool p){
		long capBl = 0, ESECap = 0;
		NIRealExtentDescriptor r = result.getRealExtentDescriptor();

		capBl = r.getTotalRealCapOfExtentPool();
		if (p.getExtentType() == NIExtentTypeFB.Option) {
			// Integer division truncates, e.g. 1005 becomes 100.
			capBl = capBl/10;
            capBl = convertGBToBlocks(capBl);
		}

		// The product is cast to long, dropping any fractional part.
		ESECap = (long)(capBl* p.getEseMaxLimit());
		return ESECap;
	}
		
	private NIExtentPoolID[] fromPoolsToIDs(List pools){
		NIExtentPoolID[] ids = new NIExtentPoolID[pools.size()];
		for(int i=0; i<pools.size(); i++){
			ids[i]=((NIExtentPool)pools.get(i)).getID();
		}
		return ids;
	}
	
	// to blocks
	private static long convertGBToBlocks( long sizeGB) {
		long sizeinBlks = 0;
		sizeinBlks = sizeGB * NIConfigurationConstants.BYTES_IN_ONE_GB_BIN /
			512L;

		// round up to a multiple of 64 blocks
		sizeinBlks = ((sizeinBlks + 64L - 1L) /
					  64L) * 64L;
		// After rounding, e.g. 130 blocks become 192, while 128 stays 128 and 0 stays 0.
		return sizeinBlks;
	}
    
	/**
	 * Only the leader node with a host configuration service polls; other nodes and failed ID
	 * checks get an empty list and leave the state maps and first-query flags untouched. Queries
	 * run in the order ports, hosts, clusters, since host state comes from port status and cluster
	 * state from host state, and a failed query stops the later stages for this pass.
	 */
	private List pollStateChangedEvent() {
        List list = new ArrayList();
		if(!NIAgentCache.CACHE.isLeaderNode() || agent.getHostConfigurationService()==null)return list;
		if (!checkESSID()) {
			return list;
		}
        
        try{
            // query all host ports
            NIConfigQueryResult portsResult = agent.getHostConfigurationService().getHostPorts(essID);
            if(portsResult.isSuccessful()){
                List ports = portsResult.getResourceList();
                // generate port state changed event
                List portEvents = pollPortStateChangedEvent(ports);
                list.addAll(portEvents);
                
                // query all simplified hosts
                NIConfigQueryResult hostsSimplifiedInfoResult = agent.getHostConfigurationService().getHostsSimplifiedInfo(essID);
                if(hostsSimplifiedInfoResult.isSuccessful()){
                    // mark hosts with a connected port as active and derive the cluster states
                    List simplifiedHosts = hostsSimplifiedInfoResult.getResourceList();
                    // A host is active when at least one of its ports has status 1; ports without
                    // a host are ignored.
                    Set activeHostsIDSet = new HashSet();
                    for(Iterator it = ports.iterator(); it.hasNext(); ){
                        NISCSIHostPort port = (NISCSIHostPort)it.next();
                        if(port.getHost()!=null && port.getStatus()==1
                        && !activeHostsIDSet.contains(port.getHost())){
                            activeHostsIDSet.add((NISCSIHostID)port.getHost());
                        }
                    }
                    
                    // This local map shadows the field of the same name: it holds only the cluster
                    // states derived in this pass, while the field keeps the states from the
                    // previous pass for comparison.
                    Map clusterStateMap = new HashMap();
                    // Active hosts are set to state 1 and mark their cluster 1 if it has no entry
                    // yet; an inactive host moves its cluster from 1 to 2 only if an active host
                    // of that cluster came earlier. For a cluster with active host A and inactive
                    // host B, order A, B yields 2 while B, A yields 1. Inactive hosts keep the
                    // state the query returned.
                    for(Iterator it = simplifiedHosts.iterator(); it.hasNext(); ){
                        NISCSIHost host = (NISCSIHost)it.next();
                        if(activeHostsIDSet.contains(host.getID())){
                            ((NISCSIHostImpl)host).setState(1);
                            if(host.getCluster()!=null && !clusterStateMap.containsKey(host.getCluster()))
                            clusterStateMap.put((NISCSIHostClusterID)host.getCluster(), new Integer(1));
                        }else{
                            if(clusterStateMap.containsKey(host.getCluster()) 
                            && ((Integer)clusterStateMap.get(host.getCluster())).intValue()==1)
                            clusterStateMap.put((NISCSIHostClusterID)host.getCluster(), new Integer(2));
                        }
                    }

                    // generate host state changed event
                    List hostEvents = pollHostStateChangedEvent(hostsSimplifiedInfoResult.getResourceList());
                    list.addAll(hostEvents);                    
                
                    // query all simplified clusters
                    NIConfigQueryResult clustersSimplifiedInfoResult = agent.getHostConfigurationService().getClustersSimplifiedInfo(essID);
                    if(clustersSimplifiedInfoResult.isSuccessful()){
                        List simplifiedClusters = clustersSimplifiedInfoResult.getResourceList();
                        for(Iterator it = simplifiedClusters.iterator(); it.hasNext(); ){
                            NISCSIHostCluster cluster = (NISCSIHostCluster)it.next();
                            // Clusters with no active host have no entry here and keep the state
                            // the query returned.
                            if(clusterStateMap.containsKey(cluster.getID()))
                            ((NISCSIHostClusterImpl)cluster).setState(((Integer)clusterStateMap.get(cluster.getID())).intValue());
                        }
                        // generate cluster state changed event
                        List clusterEvents = pollClusterStateChangedEvent(clustersSimplifiedInfoResult.getResourceList());
                        list.addAll(clusterEvents);
                    }
                }
            }
        }catch(NIServerException ex){
            // Events gathered before the exception are still returned, and state maps already
            // updated by earlier stages keep their new values.
            logger.warning("Failed to query clusters or hosts or ports due to "+ex);
        }

        return list;
	}
    /**
     * Reports cluster state changes as event 15 with severity 1 by comparing each cluster against
     * clusterStateMap from the previous call. A cluster not seen before is reported as going from
     * 0 only when it is in state 1 or 2 and this is not the first call; each listed cluster's
     * state is then stored, and IDs not listed are removed.
     */
    private List pollClusterStateChangedEvent(List list){
        List events = new ArrayList();
        NISCSIHostCluster cluster = null;
        int s=0;
        Set currentIDs = new HashSet();
        for(Iterator it = list.iterator(); it.hasNext(); ){
            cluster = (NISCSIHostCluster)it.next();
            if(!clusterStateMap.containsKey(cluster.getID())){
                if(!firstQueryCluster && (cluster.getState()==1 || cluster.getState()==2 )){
                    events.add(new NISystemEventImpl(15, 1,
                        new Object[]{cluster.getID(), new Integer(0), new Integer(cluster.getState())},
                        new String[]{cluster.getName(), NISystemEventConverter.fromNIHostClusterState(0), 
                        NISystemEventConverter.fromNIHostClusterState(cluster.getState())}));
                }
            }else{
                s = ((Integer)clusterStateMap.get(cluster.getID())).intValue();
                if(cluster.getState()!=s){
                    events.add(new NISystemEventImpl(15, 1,
                        new Object[]{cluster.getID(), new Integer(s), new Integer(cluster.getState())},
                        new String[]{cluster.getName(), NISystemEventConverter.fromNIHostClusterState(s), 
                        NISystemEventConverter.fromNIHostClusterState(cluster.getState())}));
                }
            }
            clusterStateMap.put(cluster.getID(), new Integer(cluster.getState()));
            currentIDs.add(cluster.getID());
        }   
        // delete the cluster
        List toDelClusterIDs = new ArrayList();
        // IDs are collected first and removed afterwards, since removing from the map while
        // iterating its key set would fail the iterator.
        for(Iterator it = clusterStateMap.keySet().iterator(); it.hasNext(); ){
            NIHostClusterID id = (NIHostClusterID)it.next();
            if(!currentIDs.contains(id))toDelClusterIDs.add(id);        
        }           
        for(int i=0; i<toDelClusterIDs.size(); i++){
            clusterStateMap.remove((NIHostClusterID)toDelClusterIDs.get(i));
        }
        
        // From the second call on, unseen clusters are reported, so a cluster removed and later
        // listed again counts as new.
        if(firstQueryCluster)firstQueryCluster=false;
        currentIDs.clear();
        return events;
    }
    /**
     * Host form of the same diff using event 48: after the first call a new host is reported as
     * going from 0 to 1 only when its state is 1, and any change of a known host's state is
     * reported.
     */
    private List pollHostStateChangedEvent(List list){
        List events = new ArrayList();
        NISCSIHost host = null;
        int s=0;
        Set currentIDs = new HashSet();
        for(Iterator it = list.iterator(); it.hasNext(); ){
            host = (NISCSIHost)it.next();
            if(!hostStateMap.containsKey(host.getID())){
                if(!firstQueryHost && host.getState()==1){
                    events.add(new NISystemEventImpl(48, 1,
                        new Object[]{host.getID(), new Integer(0), new Integer(1)},
                        new String[]{host.getName(), NISystemEventConverter.fromNIHostState(0), 
                        NISystemEventConverter.fromNIHostState(1)}));
                }
            }else{
                s = ((Integer)hostStateMap.get(host.getID())).intValue();
                if(host.getState()!=s){
                    events.add(new NISystemEventImpl(48, 1,
                        new Object[]{host.getID(), new Integer(s), new Integer(host.getState())},
                        new String[]{host.getName(), NISystemEventConverter.fromNIHostState(s), 
                        NISystemEventConverter.fromNIHostState(host.getState())}));
                }
            }
            hostStateMap.put(host.getID(), new Integer(host.getState()));
            currentIDs.add(host.getID());
        }   
        // delete the host
        List toDelClusterIDs = new ArrayList();
        for(Iterator it = hostStateMap.keySet().iterator(); it.hasNext(); ){
            NIHostID id = (NIHostID)it.next();
            if(!currentIDs.contains(id))toDelClusterIDs.add(id);        
        }           
        for(int i=0; i<toDelClusterIDs.size(); i++){
            hostStateMap.remove((NIHostID)toDelClusterIDs.get(i));
        }
    
        if(firstQueryHost)firstQueryHost=false;
        currentIDs.clear();
        return events;
    }
    /**
     * Port form of the diff using event 201, keyed by port ID and comparing port status; events
     * carry the WWPN both as a number and formatted, and after the first call a new port with
     * status 1 is reported as going from 0 to 1.
     */
    private List pollPortStateChangedEvent(List list) {        
        List events = new ArrayList();
        NISCSIHostPort port = null;
        int s=0;
        Set currentIDs = new HashSet();
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            port = (NISCSIHostPort)i.next();
            if (portStateMap.containsKey(port.getID())) {
                s = ((Integer)portStateMap.get(port.getID())).intValue();
                if(port.getStatus()!=s){
                    events.add(new NISystemEventImpl(201, 1, 
                        new Object[]{new Long(port.getWWPN()), new Integer(s), new Integer(port.getStatus()), port.getID()}, 
                        new String[]{NISystemEventConverter.fromWWPN(port.getWWPN()), NISystemEventConverter.fromNIHostPortState(s), 
                        NISystemEventConverter.fromNIHostPortState(port.getStatus()), port.getID().toString()}));

                }
            }else{
                if(!firstQueryPort && port.getStatus()==1){
                    events.add(new NISystemEventImpl(201, 1, 
                        new Object[]{new Long(port.getWWPN()), new Integer(0), new Integer(1), port.getID()}, 
                        new String[]{NISystemEventConverter.fromWWPN(port.getWWPN()), NISystemEventConverter.fromNIHostPortState(0), 
                        NISystemEventConverter.fromNIHostPortState(1), port.getID().toString()}));
                }
            }
            portStateMap.put(port.getID(), new Integer(port.getStatus()));
            currentIDs.add(port.getID());
        }   
        // delete the host port
        List toDelPortIDs = new ArrayList();
        for(Iterator i = portStateMap.keySet().iterator(); i.hasNext(); ){
            NIHostPortID id = (NIHostPortID)i.next();
            if(!currentIDs.contains(id))toDelPortIDs.add(id);
        }        
        for(int i=0; i<toDelPortIDs.size(); i++){
            portStateMap.remove((NIHostPortID)toDelPortIDs.get(i));
        }
        
        if(firstQueryPort)firstQueryPort=false;
        currentIDs.clear();
        return events;
    }
    
}
