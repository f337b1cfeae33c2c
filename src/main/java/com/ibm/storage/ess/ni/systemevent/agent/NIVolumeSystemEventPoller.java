/*
 * Compares per-volume state against values remembered from the previous cycle and turns each
 * difference into a system event. Each doPolling call first builds the lists of space-efficient
 * volumes and the extent-pool segment-flag map. It then runs four checks: migrating-extent counts,
 * ESE and TSE space allocated from the pool repository, and CKD volume serials. The static lists
 * and maps are shared with other threads through the static add and remove methods, and each
 * volume list's monitor also guards its companion map. A value seen for the first time only
 * records a baseline; an event is raised only when a later poll sees a different value.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.sfiserver.NILogicalConfigurationServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIVolumeSerialDescriptorImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 *         This is a volume polling task that detects various resource state
 *         changes. Classes made available to other threads are identified and
 *         access to them is accordingly synchronized.
 */
public class NIVolumeSystemEventPoller extends NISystemEventPoller {

	/**
	 * ESS identifier used for the pool and LSS queries; initPoolSegmentSizeMap calls getESSID when
	 * it is still null.
	 */
	private NIESSID essID=null;

	// privately cached resource lists (both static and dynamic)

	// List of Volumes whose configuration is changing.
	private static List volumeMigrationList = new ArrayList();

	/**
	 * Last migrating-extent count recorded per volume ID, guarded by the volumeMigrationList
	 * monitor; removeInVolumeMigrationList drops an entry together with its list entry.
	 */
	private static HashMap volumeMigrationMap;

	/**
	 * Lists of extent and track space efficient volumes.
	 */
	private static List eseVolumeList = new ArrayList();
	/**
	 * Volume IDs to poll for TSE allocation; this list's monitor also guards tseAllocatedMap, as
	 * the ESE list's monitor guards eseAllocatedMap.
	 */
	private static List tseVolumeList = new ArrayList();

	/**
	 * HashMap of space allocated from the Extent pool repository for Space
	 * Efficient Volume since the last poll cycle.
	 */
	private static HashMap eseAllocatedMap = null;
	/**
	 * Values are read back with casts, so eseAllocatedMap must hold Long and tseAllocatedMap
	 * Integer; the seed methods put 0L and 0 to match.
	 */
	private static HashMap tseAllocatedMap = null;

	/**
	 * Last serial seen per CKD volume ID, locked on itself; it is created in the constructor, so
	 * the static serial methods need an instance to exist first.
	 */
	private static HashMap volSERMap = null;

	// True once the space efficient volume lists have been initialized.
	private boolean initSEVol = false;

	// map of extent pool ID mapping to segment flag size
	private static HashMap poolSegSizeFlagMap = null;
	
	

	/**
	 * Set once the pool map has been loaded so that later polls skip the extent pool query.
	 */
	private boolean initPoolSegSizeMap = false;

	static {
		// Replaces the lists created at declaration and creates the migration and allocated maps;
		// volSERMap and poolSegSizeFlagMap are instead created by the constructor.
		volumeMigrationList = new ArrayList();
		eseVolumeList = new ArrayList();
		tseVolumeList = new ArrayList();
		volumeMigrationMap = new HashMap();
		eseAllocatedMap = new HashMap();
		tseAllocatedMap = new HashMap();
	}

	public NIVolumeSystemEventPoller(NISystemEventQueue targetQueue,
			NISystemEventAgent targetAgent) {
		super(targetQueue, targetAgent);
		// These static maps are replaced on every construction, discarding whatever earlier
		// instances or static callers stored in them.
		volSERMap = new HashMap();
		poolSegSizeFlagMap = new HashMap();
	}

	/**
	 * Query the ESS and map all the extent pools to their respective segment
	 * information and store it in the poolSegmentSizeMap.
	 */
	private void initPoolSegmentSizeMap() {
		if (initPoolSegSizeMap)
			return;

		try {
			if (essID == null)
				getESSID();

			// When the ESS check fails the flag stays false, so the next poll tries again.
			if (checkESSID() == false)
				return;

			NIConfigQueryResult result = agent.getLogicalConfigurationService()
					.getExtentPools(essID);

			if (result != null && result.isSuccessful()
					&& result.getResourceList() != null) {
				for (int i = 0; i < result.getResourceList().size(); i++) {
					NIExtentPool pool = (NIExtentPool) result.getResourceList().get(
							i);
					// Each pool ID is stored with its segment size flag; the ESE check reads this
					// flag to choose a unit conversion.
					addPoolSegSizeMap(pool.getID(), pool
							.getSegmentSizeFlags());
				}
			}
			// Reached even when the query is unsuccessful or empty, so only an exception or a
			// failed ESS check leads to a retry; pools added later must be registered through
			// addPoolSegSizeMap.
			initPoolSegSizeMap = true;
		} catch (Exception se) {
			logger
					.error("Query Extent pool encountered exception");
			logger.throwable(se);
		}
	}

	protected List doPolling() {
		List eventList = new ArrayList();

		// The SE volume lists and the pool flags must be ready before the ESE check, which looks
		// up each volume's pool flag.
		initSEVolumeList();
		
        initPoolSegmentSizeMap();
		
		List list1 = pollVolumeMigrationUpdateEvent();

		List list2 = pollESEVolumeAllocatedCapacityChangedEvent();

		List list3= pollTSEVolumeAllocatedCapacityChangedEvent();

		List list4 = pollVolumeSerialChangeEvent();

		// Each check returns null when there is nothing to query or a step failed, so nulls are
		// skipped; the returned list is never null but may be empty.
		if (list1 != null)
			eventList.addAll(list1);

		if (list2 != null)
			eventList.addAll(list2);

		if( list3 != null) 
			eventList.addAll(list3);

		if (list4 != null && list4.size() > 0)
			eventList.addAll(list4);

		return eventList;
	}

	/**
	 * Check all the volumes which have volume migration running. If the
	 * number of migrating extents of a volume changed, generate an event.
	 */
	private List pollVolumeMigrationUpdateEvent() {

		NILogicalConfigurationServiceAgent svc = (NILogicalConfigurationServiceAgent) agent
				.getLogicalConfigurationService();
		try {
			List resultList = new ArrayList();
			int residency = 1;

			
			NIVolumeID volumeIDs[] = null;
			// Copies the IDs under the lock so that the server queries run without holding it
			// while other threads add or remove volumes.
			synchronized (volumeMigrationList) {
				volumeIDs = (NIVolumeID[]) volumeMigrationList
						.toArray(new NIVolumeID[volumeMigrationList.size()]);
			}

			if (volumeIDs == null || volumeIDs.length == 0)
				return null;

			NIExtentSummaryResult[] result = svc.queryExtentSummary(volumeIDs,
					NICapacityUnitMBOption.OPTION);

			if (result == null || result.length == 0)
				return null;
						
			// No volumes found, return
			NIConfigQueryResult volResult = svc.getVolumes(volumeIDs);
			// The volume query supplies the user name and capacity used in the event text.
			if(volResult == null || volResult.isSuccessful() == false || volResult.getResourceList().size() == 0)
				return null;
			
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					
					if (isSuccessful(result[i])) {
						Integer volume = new Integer(result[i]
								.getNumExtentsMigrating());
						Long capacity = new Long(result[i].getCapacityMigrating());

						Integer oldvolume;
						synchronized (volumeMigrationList) {
							// put returns the previous count, which is null on first observation
							// and so only sets a baseline. For example, counts of 5 and then 3
							// give one event carrying 3; a further 3 gives none.
							oldvolume = (Integer) volumeMigrationMap.put(
									result[i].getVolume(), volume);
						}

						if (oldvolume != null && volume != null
								&& volume.equals(oldvolume) == false) {
							
							NIVolume vol = findVolume(result[i].getVolume(), volResult.getResourceList());

							if (vol != null) {
								// Object values carry the volume ID, the volume capacity, the new
								// extent count and the capacity migrating; the string array holds
								// the same values in display form, in the same order.
								NISystemEventImpl event = new NISystemEventImpl(
										140,
										residency, new Object[] { volumeIDs[i],
												new Long(vol.getCapacity()), volume, capacity }, new String[] {
												NIConfigurationAdvisor.decorateVolumeName(vol.getUserName(), result[i].getVolume()),
												String.valueOf(vol.getCapacity()),
												String.valueOf(volume),
												String.valueOf(capacity) });

								resultList.add(event);
							}
						}
					}
				}
			}

			return resultList;

		} catch (NIServerException se) {
			logger.throwable(se);
			return null;
		}

	}

	/**
	 * Check track space efficient volumes for any space allocated changes. If
	 * the space allocated changes, generate an event.
	 */
	private List pollTSEVolumeAllocatedCapacityChangedEvent() {
		NILogicalConfigurationServiceAgent svc = (NILogicalConfigurationServiceAgent) agent
				.getLogicalConfigurationService();

		try {
			List resultList = new ArrayList();

			NIVolumeID volumeIDs[] = null;
			int residency = 1;
			
			int events = 116;
					
			synchronized (tseVolumeList) {
				// Keeps only volumes whose LSS is locally owned, copying them while the list lock
				// is held.
				List newVolumeList = new ArrayList();
				for (int i = 0; i < tseVolumeList.size(); i++) {
					NIVolumeID volID = (NIVolumeID) tseVolumeList.get(i);
					if (NIAgentCache.CACHE.isLocallyOwned(volID.getLSS()
							.getLSSNumber()) == false)
						continue;

					newVolumeList.add(volID);
				}

				volumeIDs = (NIVolumeID[]) newVolumeList
						.toArray(new NIVolumeID[newVolumeList.size()]);
			}

			if (volumeIDs == null || volumeIDs.length == 0) {
				return null;
			}

			NIQuerySpaceEfficientVolumeResult result[]=null;
			// Only when the first element is an NIIou is it redeemed; otherwise, or after a logged
			// interrupt, result stays null and the method returns null.
			Object[] volumeResult = svc.syncQuerySpaceEfficientVolume(volumeIDs, NICapacityUnitMBOption.OPTION);
			if(volumeResult[0] instanceof NIIou){
	 			try {
	 		         result = (NIQuerySpaceEfficientVolumeResult[]) ((NIIou) volumeResult[0]).redeem();
	 			}
	 			catch (InterruptedException e) {
	 				logger.throwable(e);
	 			}
	 		}
			
	
			// No results, return
			if (result == null || result.length == 0) {
				return null;
			}

			// No volumes found, return
			NIConfigQueryResult volResult = svc.getVolumes(volumeIDs);
			if(isSuccessful(volResult) == false || volResult.getResourceList().size() == 0)
				return null;
			
			// loop through the results to see if/what volumes have been updated
			for (int j = 0; j < result.length; j++) {
				// Failed or not-available entries are skipped without touching tseAllocatedMap, so
				// the next comparison still uses the older value.
				if (!isSuccessful(result[j])
						|| result[j].isSpaceAllocNotAvailable() == true)
					continue;
		
				NIVolumeID volumeId = (NIVolumeID) result[j].getVolume();
					
				NIVolumeImpl currentVolume = findVolume(volumeId, volResult.getResourceList());
				
				// volume not in the queried volume list, skip it
				if (currentVolume == null)
					continue;

					long spaceAllocated = result[j].getSpaceAllocatedFromExtentPoolRepository();

					// Narrowed to int so that the value matches the Integer type that
					// tseAllocatedMap holds.
					Integer extents = new Integer((int) spaceAllocated);
					Integer prevExtents;
					synchronized (tseVolumeList) {
						// A null previous value only sets the baseline; after addInTseAllocatedMap
						// seeds 0, the first poll reports any nonzero allocation.
						prevExtents = (Integer) tseAllocatedMap.put(result[j].getVolume(),
								extents);
					}

					if (prevExtents != null && extents != null
							&& extents.equals(prevExtents) == false) {

						// The event carries the volume ID, capacity and allocated amount, and its
						// last value is always true.
						NISystemEventImpl event = new NISystemEventImpl(
								events,	residency, new Object[] {
										volumeId,									
										new Long(currentVolume.getCapacity()),
										extents, Boolean.valueOf(true) }, new String[] {
										NIConfigurationAdvisor.decorateVolumeName(currentVolume.getUserName(), volumeId),
										String.valueOf(currentVolume.getCapacity()),
										String.valueOf(extents),
										String.valueOf(true) });
								
						
						resultList.add(event);
					}		

			}

			return resultList;

		} catch (NIServerException se) {
			logger.throwable(se);
			return null;	
		}
	}
	
		
	/**
	 * Check extent space efficient volumes for any space allocated changes.
	 * If the space allocated changes, generate an event.
	 */
	private List pollESEVolumeAllocatedCapacityChangedEvent() {
		NILogicalConfigurationServiceAgent svc = (NILogicalConfigurationServiceAgent) agent
				.getLogicalConfigurationService();

		try {
			List resultList = new ArrayList();

			NIVolumeID volumeIDs[] = null;
			int residency = 1;
			int events = 18;

			synchronized (eseVolumeList) {
				// Same locally-owned filter as the TSE check, copied while the ESE list lock is
				// held.
				List newVolumeList = new ArrayList();
				for (int i = 0; i < eseVolumeList.size(); i++) {
					NIVolumeID volID = (NIVolumeID) eseVolumeList.get(i);
					if (NIAgentCache.CACHE.isLocallyOwned(volID.getLSS()
							.getLSSNumber()) == false)
						continue;

					newVolumeList.add(volID);
				}

				volumeIDs = (NIVolumeID[]) newVolumeList
						.toArray(new NIVolumeID[newVolumeList.size()]);
			}

			if (volumeIDs == null || volumeIDs.length == 0) {
				return null;
			}

			NIQuerySpaceEfficientVolumeResult result[]=null;
			Object[] volumeResult = svc.syncQuerySpaceEfficientVolume(volumeIDs, NICapacityUnitMBOption.OPTION);
			// Same redemption rule as the TSE check: no NIIou in the first element, or an
			// interrupt, ends the method with null.
			if(volumeResult[0] instanceof NIIou){
	 			try {
	 		         result = (NIQuerySpaceEfficientVolumeResult[]) ((NIIou) volumeResult[0]).redeem();
	 			}
	 			catch (InterruptedException e) {
	 				logger.throwable(e);
	 			}
	 		}
			
	
			// No results, return
			if (result == null || result.length == 0) {
				return null;
			}

			// No volumes found, return
			NIConfigQueryResult volResult = svc.getVolumes(volumeIDs);
			if(isSuccessful(volResult) == false || volResult.getResourceList().size() == 0)
				return null;
			
			
			// loop through the results to see if/what volumes have been updated
			for (int j = 0; j < result.length; j++) {
				if (!result[j].isSuccessful() || result[j].isSpaceAllocNotAvailable() == true)
					continue;

				NIVolumeID volumeId = (NIVolumeID) result[j].getVolume();
					
				// Stays 0 when the pool flag is unknown (-1) or any other value, or when the
				// device type is neither CKD nor FB.
				long spaceAllocatedCount = 0;
				NIVolumeImpl currentVolume = findVolume(volumeId, volResult.getResourceList());

				// volume not in the queried volume list, skip it
				if (currentVolume == null)
					continue;

				int spaceAllocated = result[j].getSpaceAllocatedFromExtentPoolRepository();
				int segSizeFlag = getPoolSegSizeMap(currentVolume.getExtentPool());

				// Flag 1 converts to small extents by device type; flag 64 converts CKD cylinders
				// to extents and FB megabytes to GB.
				if(segSizeFlag == 1) {
					if (currentVolume.getDeviceType() instanceof NIDeviceTypeCKD) {
						spaceAllocatedCount = NIConfigurationAdvisor.convertCylindersToSmallExtents(spaceAllocated);
					} else if (currentVolume.getDeviceType() instanceof NIDeviceTypeFB) {
						spaceAllocatedCount = NIConfigurationAdvisor.convertMegabytesToSmallExtents(spaceAllocated);
					}
				}
				else if(segSizeFlag == 64) {
					if (currentVolume.getDeviceType() instanceof NIDeviceTypeCKD) {
						spaceAllocatedCount = NIConfigurationAdvisor.convertCylindersToExtents(spaceAllocated);
					} else if (currentVolume.getDeviceType() instanceof NIDeviceTypeFB) {
						spaceAllocatedCount = (long) NIConfigurationAdvisor.convertMegabytesToGB(spaceAllocated);
					}
				}

				// The stored and compared value is the raw allocation, not the converted count, so
				// a change of pool flag alone raises no event.
				Long extents = new Long(spaceAllocated);
				Long prevExtents;
				synchronized (eseVolumeList) {
					// A null previous value only records the baseline; after addInEseAllocatedMap
					// seeds 0L, any nonzero allocation is reported on the next poll.
					prevExtents = (Long) eseAllocatedMap.put(result[j].getVolume(),
							extents);
				}

				if (prevExtents != null && extents != null
							&& extents.equals(prevExtents) == false) {

					// Unlike the other checks, the display name comes from NISystemEventUtil, and
					// both the converted count and the raw value are included.
					NISystemEventImpl event = new NISystemEventImpl(
								events,	residency, new Object[] {
										volumeId,
										new Long(currentVolume.getCapacity()),
										new Long(spaceAllocatedCount), extents }, new String[] {
										NISystemEventUtil.getVolumeNameFromID(agent, volumeId),
										String.valueOf(currentVolume.getCapacity()),
										String.valueOf(spaceAllocatedCount),
										String.valueOf(extents) });
								
						
						resultList.add(event);
					}		

			}

			return resultList;

		} catch (NIServerException se) {
			logger.throwable(se);
			return null;	
		}
	}

	/**
	 * Linear scan by ID; returns null for a null or empty list, a null ID or no match; the list
	 * elements must be NIVolumeImpl or the cast fails.
	 */
	private NIVolumeImpl findVolume(NIVolumeID currentVolumeID, List list) {

		if(list == null || list.size() == 0)
			return null;
		
		for(int i = 0; i < list.size(); i++) {
			    
			NIVolumeImpl thisVol = (NIVolumeImpl) list.get(i);
			if(currentVolumeID != null && currentVolumeID.equals(thisVol.getID())) {			
				return thisVol;
			}
		}
		
		return null;
	}

	private void initSEVolumeList() {
		if(checkESSID() == false) 
			return;
		
		// Called before the initSEVol test so that the stored ownership is brought up to date on
		// every poll.
		boolean flag=ownershipChanged();
		
		// The lists are rebuilt only on the first run or after ownership changes, because local
		// ownership of each LSS decides which volumes belong in them.
		if (initSEVol && flag==false)
			return;

		// Clearing the allocated maps drops their baselines, so the first poll after a rebuild
		// only records values.
		synchronized (eseVolumeList) {
			eseVolumeList.clear();
			eseAllocatedMap.clear();
		}
		
		synchronized (tseVolumeList) {
			tseVolumeList.clear();
			tseAllocatedMap.clear();
		}

		NILogicalConfigurationServiceAgent svc = (NILogicalConfigurationServiceAgent) agent
				.getLogicalConfigurationService();


		try {
			NIConfigQueryResult result = svc.getLogicalSubsystems(essID);
			
			if(isSuccessful(result) == false) {
				return;
			}

			if(result.getResourceList() == null)
				 return;
			
			Iterator itr = result.getResourceList().iterator();

			while (itr.hasNext()) {
				NILSS lss = (NILSS) itr.next();
				NIConfigQueryResult volResult=svc.getVolumes((NILSSID) lss.getID());
				if(isSuccessful(volResult) ==  false || volResult.getResourceList() == null)
					continue;
				

				Iterator iter = volResult.getResourceList().iterator();
				while (iter.hasNext()) {
					NIVolume v = (NIVolume) iter.next();
					// Skips alias volumes and volumes whose LSS is not owned here.
					if (v.isAlias() ||  NIAgentCache.CACHE.isLocallyOwned(((NIVolumeID) v.getID()).getLSS()
							.getLSSNumber()) == false)
						continue;
					// 2: extent space efficient, 1: track space efficient
					if (v.getStorageAllocationMethod() == 2)
						addInEseVolumeList((NIVolumeID) v.getID());
					else if (v.getStorageAllocationMethod() == 1)
						addInTseVolumeList((NIVolumeID) v.getID());
				}
			}

			// Skipped on an exception; if the lists had never been built, the next poll tries
			// again.
			initSEVol = true;

		} catch (NIServerException se) {
			logger.warning("Server exception, SE volume list not initialized.");
		} catch (Exception e) {
			logger.throwable(e);
			return;
		}
	}
	/*
	 * if all the odd/even resources owned by Self/Peer changes this method returns true
	 */
	private boolean ownPeerResource = false;

	/**
	 * Ownership seen on the previous ownershipChanged call; both flags start false.
	 */
	private boolean ownSelfResource = false;

	private synchronized boolean ownershipChanged() {
		boolean flag = false;
		boolean nowOwnsPeer=false;
		boolean nowOwnsSelf=false;



		// A server name ending in 0 treats even resources as its own and odd ones as the peer's,
		// and one ending in 1 the reverse; any other ending leaves both false. For example, a name
		// ending in 1 with only odd resources owned compares true/false against the stored
		// false/false and returns true.
		if (NIMessageRouterMetaData.getEssServerName()
				.endsWith("0")) {
			
			
			if (NIAgentCache.CACHE.areOddResourcesOwned())
				nowOwnsPeer = true;
			if (NIAgentCache.CACHE.areEvenResourcesOwned())
				nowOwnsSelf = true;
				
		} else if (NIMessageRouterMetaData.getEssServerName().endsWith("1")) {
			if (NIAgentCache.CACHE.areOddResourcesOwned())
				nowOwnsSelf = true;
			if (NIAgentCache.CACHE.areEvenResourcesOwned())
				nowOwnsPeer = true;
		}

		// Any difference in either flag reports a change, and the stored flag is updated so the
		// same state is not reported again.
		if (nowOwnsPeer != ownPeerResource) {
			flag = true;
			ownPeerResource = nowOwnsPeer;
		}
		
		if (nowOwnsSelf != ownSelfResource) {
			flag = true;
			ownSelfResource = nowOwnsSelf;
		}

		return flag;
		
	}
	
	private NIVolume getVolume(NIVolumeID volumeIDs) {
		NILogicalConfigurationServiceAgent svc = (NILogicalConfigurationServiceAgent) agent
				.getLogicalConfigurationService();
		
		NIConfigQueryResult result;
		try {
			// Wraps one ID in an array; returns null when the query fails, finds nothing, or
			// throws a server exception, which is logged as a warning.
			result = svc.getVolumes(new NIVolumeID[] { volumeIDs });
			if (isSuccessful(result) == false
					|| result.getResourceList().isEmpty()) {
				return null;
			}
			return (NIVolume) result.getResourceList().get(0);
		} catch (NIServerException e) {
			logger.warning("Failed to fetch volume: "+volumeIDs);
			return null;
		}

	}

	/**
	 * Duplicates are not prevented; an ID added twice is queried twice, and each remove takes out
	 * one occurrence.
	 */
	public static void addInVolumeMigrationList(NIVolumeID volumeIDs) {
		synchronized (volumeMigrationList) {
			if (volumeMigrationList != null)
				volumeMigrationList.add(volumeIDs);
			
		}
	}

	/**
	 * Removing the baseline too means a volume added again starts with a new baseline rather than
	 * comparing against a stale count.
	 */
	public static void removeInVolumeMigrationList(NIVolumeID volumeIDs) {
		synchronized (volumeMigrationList) {
			if (volumeMigrationList != null)
				volumeMigrationList.remove(volumeIDs);
			if (volumeMigrationMap != null)
				volumeMigrationMap.remove(volumeIDs);

		}
	}

	public static void addInEseVolumeList(NIVolumeID volumeIDs) {
		synchronized (eseVolumeList) {
			if (eseVolumeList != null)
				eseVolumeList.add(volumeIDs);			
		}
	}
	
	/**
	 * Seeding 0L makes the next ESE poll report any nonzero allocation instead of only recording
	 * it.
	 */
	public static void addInEseAllocatedMap(NIVolumeID volumeIDs) {
		synchronized (eseVolumeList) {
			if (eseAllocatedMap != null)
				eseAllocatedMap.put(volumeIDs, 0L);
		}
	}

	public static void removeInEseVolumeList(NIVolumeID volumeIDs) {
		synchronized (eseVolumeList) {
			if (eseVolumeList != null)
				eseVolumeList.remove(volumeIDs);
			
			if(eseAllocatedMap != null)
				eseAllocatedMap.remove(volumeIDs);
		}
	}
	
	public static void addInTseVolumeList(NIVolumeID volumeIDs) {
		synchronized (tseVolumeList) {
			if (tseVolumeList != null)
				tseVolumeList.add(volumeIDs);			
		}
		
	}	
	
	/**
	 * Seeds an Integer 0, matching the Integer values the TSE check casts back.
	 */
	public static void addInTseAllocatedMap(NIVolumeID volumeIDs) {
		synchronized (tseVolumeList) {
			if (tseAllocatedMap != null)
				tseAllocatedMap.put(volumeIDs, 0);
		}
		
	}
	
	public static void removeInTseVolumeList(NIVolumeID volumeIDs) {
		synchronized (tseVolumeList) {
			if(tseVolumeList!=null)
				tseVolumeList.remove(volumeIDs);		 
			
			if(tseAllocatedMap != null)
				tseAllocatedMap.remove(volumeIDs);
		}		
	}
	
	public static void removeCkdVolumeSerMap(NIVolumeID volID) {
		synchronized (volSERMap) {
			volSERMap.remove(volID);
		}
	}

	/**
	 * Setting the serial here makes it the baseline, so a later poll that sees the same serial
	 * raises no event.
	 */
	public static void updateCkdVolumeSerMap(NIVolumeID volID, String serial) {
		synchronized (volSERMap) {
			volSERMap.put(volID, serial);
		}
	}

	public static void removePoolSegSizeMap(NIExtentPoolID poolID) {
		synchronized (poolSegSizeFlagMap) {
			poolSegSizeFlagMap.remove(poolID);
		}
	}

	/**
	 * The flag is autoboxed to Integer, matching the cast in getPoolSegSizeMap.
	 */
	public static void addPoolSegSizeMap(NIExtentPoolID poolID, int segSizeFlag) {
		synchronized (poolSegSizeFlagMap) {
			poolSegSizeFlagMap.put(poolID, segSizeFlag);
		}
	}

	/**
	 * Returns -1 for a pool that is not in the map; the ESE check then leaves the converted count
	 * at 0.
	 */
	public static int getPoolSegSizeMap(NIExtentPoolID poolID) {
		synchronized (poolSegSizeFlagMap) {
			if (poolSegSizeFlagMap.containsKey(poolID))
				return ((Integer) poolSegSizeFlagMap.get(poolID)).intValue();
		}
		return -1;
	}

    
	private List pollVolumeSerialChangeEvent() {
		List resultList = new ArrayList();
		if(checkESSID() == false) {
			return null;
		}
		
		NILogicalConfigurationService svc = agent
				.getLogicalConfigurationService();
		try {
			
			String oldSerial = "";
			
			// Only CKD logical subsystems are queried, since serials are tracked only for CKD
			// volumes.
			NIConfigQueryResult result = svc.getLogicalSubsystems(essID, NIDeviceTypeCKD.Option);
			
			if(isSuccessful(result) == false || result.getResourceList()==null || result.getResourceList().size() == 0) {
			
				return null;
			}
			
			//loop through all LSS and for those owned locally process
			for(int i=0; i < result.getResourceList().size(); i++) {
				NILSSImpl lss = (NILSSImpl) result.getResourceList().get(i);
				
				// Only LSSs owned locally are processed.
				if(NIAgentCache.CACHE.isLocallyOwned(lss.getLSSNumber()) == false)
					continue;
				
				//get the volume serials
				NIQueryVolumeSerialResult serResult = svc.queryVolumeSerial((NILSSID) lss.getID());
				
				if(isSuccessful(serResult) == false || serResult.getVolumeSerialDescriptors() == null || serResult.getVolumeSerialDescriptors().size() == 0)
					continue;
				
				//get all the volumes for this LSS
				NIConfigQueryResult volResult = svc.getVolumes((NILSSID)lss.getID());
				
				if(isSuccessful(volResult) == false || volResult.getResourceList().size() == 0) 
					continue;
				
				// loop through the CKD volume serials and build the volume IDs
				for(int j=0; j < serResult.getVolumeSerialDescriptors().size(); j++) {
				    NIVolumeSerialDescriptorImpl serDes = (NIVolumeSerialDescriptorImpl) serResult.getVolumeSerialDescriptors().get(j);
				    int volNum=serDes.getVolumeNumber();
				    
				    // Descriptors carry only a volume number, so the ID is built from the LSS and
				    // that number.
				    NIVolumeID currentVolumeID = new NIVolumeID((NILSSID)lss.getID(), volNum);
				    
				    NIVolumeImpl currentVolume = findVolume(currentVolumeID, volResult.getResourceList());
				    
				    // volume not in the queried volume list, skip it
				    if (currentVolume == null) {
				    	continue;
				    }
				    
				  
					String newSerial = serDes.getSerial();
									
					synchronized (volSERMap) {
						// Reading the old serial and writing the new one under one lock keeps a
						// concurrent updateCkdVolumeSerMap from slipping between the two steps.
						oldSerial = (String) volSERMap.get(currentVolumeID);
						volSERMap.put(currentVolumeID, newSerial);
					}
					
					// A null old serial is the first sighting and only records the baseline.
					if (oldSerial!= null && oldSerial.equals(newSerial) == false) {

						String[] fields = new String[2];
						Object[] values = new Object[2];

						fields[0] = NIConfigurationAdvisor.decorateVolumeName(currentVolume.getUserName(), currentVolumeID);

						fields[1] = newSerial;

						values[0] = currentVolumeID;
						values[1] = newSerial;

						NISystemEventImpl current = new NISystemEventImpl(
								151,
								1,
								values, fields);
						resultList.add(current);
				
					}
										
				}
			}
			
		} catch (NIServerException e) {
			// The warning is logged and the events gathered before the exception are still
			// returned; serials for volumes already processed stay recorded.
			logger.warning("server error, cannot generate Volume Serial change event");
		}

		return resultList;
	}
}
