/*
 * Holds a snapshot of the image in a volatile WWNN and two volatile maps that the daemon thread
 * replaces whole, so readers need no lock. The thread counts updates in updatesStarted and
 * updatesEnded under lock. waitForNextUpdate asks for the next update and sleeps until that count
 * has ended. Ownership answers combine the last digit of the server name with NIPeerMonitor's view
 * of the peer.
 */
package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIServicesContainer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * What the storage agents of a server need to know quickly about the storage facility image: its
 * WWNN, its logical subsystems with their device type (0 CKD, 1 FB) and the volume numbers defined
 * in each, and which of them this server owns. The server ending in 0 owns the even-numbered
 * resources and the one ending in 1 the odd ones; while the peer server is down (NIPeerMonitor)
 * this server owns both and leads. A daemon thread, started with the class, reloads the image from
 * the logical configuration agent of this server every UPDATE_INTERVAL, or at once when a caller
 * waits for the next update. On a server without that agent (an HMC) the cache stays empty.
 */
public class NIAgentCache extends Thread
{
	private static final Logger logger = NILoggerFactory.getLogger(NIAgentCache.class);

	private static final long UPDATE_INTERVAL = 60000L;

	/**
	 * The wait before the next try while the logical configuration agent is not registered yet.
	 */
	private static final long RETRY_INTERVAL = 5000L;

	/**
	 * The longest a caller waits for the next update.
	 */
	private static final long MAX_UPDATE_WAIT = 120000L;

	private static final int TYPE_CKD = 0;

	private static final int TYPE_FB = 1;

	/**
	 * The cache of this process.
	 */
	public static final NIAgentCache CACHE = new NIAgentCache();

	/**
	 * Started here, after the logger and constants above are set, so the first use of the class
	 * starts the thread.
	 */
	static
	{
		CACHE.start();
	}

	private final Object lock = new Object();

	/**
	 * Updates started and ended; a waiting caller wants one that starts after its call.
	 */
	private long updatesStarted = 0;

	/**
	 * Counted after every update, even one that threw, so a waiting caller is not left waiting for
	 * a failed update.
	 */
	private long updatesEnded = 0;

	/**
	 * Set by a waiting caller. The thread clears it when an update starts and, if it was set again
	 * in the meantime, skips its sleep.
	 */
	private boolean updateRequested = false;

	private volatile long wwnn = NIStorageFacilityID.WWNN_UNKNOWN;

	/**
	 * LSS number to device type.
	 */
	private volatile Map<Integer, Integer> lssTypes = new TreeMap<Integer, Integer>();

	/**
	 * LSS number to the numbers of the volumes defined in it.
	 */
	private volatile Map<Integer, TreeSet<Integer>> lssVolumes = new TreeMap<Integer, TreeSet<Integer>>();

	private NIAgentCache()
	{
		super("NIAgentCache");
		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{
			synchronized (lock)
			{
				// Cleared under lock before update runs, so a request made during the update
				// survives it and is served by the next loop.
				updatesStarted++;
				updateRequested = false;
			}
			long interval = UPDATE_INTERVAL;
			try
			{
				if (!update())
				{
					// An update that threw keeps the full interval; only the not-registered case
					// retries sooner.
					interval = RETRY_INTERVAL;
				}
			}
			catch (Exception e)
			{
				logger.error("Agent cache update failed");
				logger.throwable(e);
			}
			synchronized (lock)
			{
				updatesEnded++;
				lock.notifyAll();
				try
				{
					// A request made while update ran starts the next update at once. Otherwise, a
					// caller's notifyAll ends this wait early.
					if (!updateRequested)
					{
						lock.wait(interval);
					}
				}
				catch (InterruptedException e)
				{
					logger.debug_general("agent cache interrupted");
				}
			}
		}
	}

	/**
	 * Reloads the image, its logical subsystems and volumes. The old contents stay when a query
	 * fails.
	 * 
	 * @return false when the logical configuration agent is not registered yet
	 */
	private boolean update() throws Exception
	{
		// An HMC counts as a successful update, so the thread keeps the full interval and the maps
		// stay empty.
		if (getServerName().startsWith("HMC"))
		{
			return true;
		}
		Object service;
		try
		{
			service = NIServicesContainer.getInstance().getServiceInterface(NILogicalConfigurationService.class);
		}
		catch (Exception e)
		{
			// the agents are not registered yet
			return false;
		}
		NILogicalConfigurationService svc = (NILogicalConfigurationService) service;
		// the agent answers for its own image, whatever image is named
		Map<Integer, Integer> types = new TreeMap<Integer, Integer>();
		// CKD first, then FB. A failed query throws out of update before anything is replaced, and
		// run logs the exception.
		NIESSID essID = addLSSs(svc.getLogicalSubsystems((NIESSID) null, NIDeviceTypeCKD.Option), TYPE_CKD, types, null);
		essID = addLSSs(svc.getLogicalSubsystems((NIESSID) null, NIDeviceTypeFB.Option), TYPE_FB, types, essID);
		// Every LSS gets a set, empty at first, so exists(lss, vol) and areVolumesDefined work for
		// an LSS without volumes.
		Map<Integer, TreeSet<Integer>> volumes = new TreeMap<Integer, TreeSet<Integer>>();
		for (Integer lss : types.keySet())
		{
			volumes.put(lss, new TreeSet<Integer>());
		}
		// With no LSSs, the WWNN and the volume query are skipped, so the last WWNN stays while
		// the maps become empty.
		if (!types.isEmpty())
		{
			// the IDs of the LSSs carry the image, WWNN included
			wwnn = essID.getWWNN();
			// The WWNN is stored before this query, so a failed volume query keeps the old maps
			// but not the old WWNN.
			List list = resources(svc.getVolumes(essID));
			if (list == null)
			{
				return true;
			}
			for (Object o : list)
			{
				NIVolumeID id = (NIVolumeID) ((NIResource) o).getID();
				TreeSet<Integer> numbers = volumes.get(id.getLSS().getLSSNumber());
				if (numbers != null)
				{
					numbers.add(id.getVolNumber());
				}
			}
		}
		lssTypes = types;
		lssVolumes = volumes;
		logger.debug_general("Agent cache updated: " + types.size() + " LSSs");
		return true;
	}

	/**
	 * @return the resources of a successful query, else null
	 */
	private static List resources(NIConfigQueryResult result)
	{
		// A null result and an unsuccessful result are both logged and give null, so callers treat
		// them alike.
		if (result == null || !result.isSuccessful())
		{
			logger.warning("Agent cache query failed: " + ((result == null) ? "no result" : "code " + result.getCode()));
			return null;
		}
		return result.getResourceList();
	}

	/**
	 * Adds the LSS numbers of a successful query with the given type.
	 * 
	 * @return the image of the LSSs, or essID when the query has none
	 * @throws NIServerException when the query failed
	 */
	private static NIESSID addLSSs(NIConfigQueryResult result, int type, Map<Integer, Integer> types, NIESSID essID)
			throws NIServerException
	{
		List list = resources(result);
		if (list == null)
		{
			throw new NIServerException(0, "LSS query failed");
		}
		for (Object o : list)
		{
			NILSSID id = (NILSSID) ((NIResource) o).getID();
			types.put(id.getLSSNumber(), type);
			// Overwritten by each LSS, so the last one's image is returned. An empty list returns
			// the essID passed in, which is null for the CKD call.
			essID = id.getESS();
		}
		return essID;
	}

	/**
	 * Waits until an update that starts after this call has ended, at most MAX_UPDATE_WAIT.
	 */
	public void waitForNextUpdate() throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + MAX_UPDATE_WAIT;
		synchronized (lock)
		{
			// Example: updatesStarted is 5 while update 5 runs (ended is 4). The caller wants 6,
			// so the end of update 5 does not release it, and updateRequested makes the thread
			// start update 6 at once.
			long wanted = updatesStarted + 1;
			updateRequested = true;
			lock.notifyAll();
			long left;
			// The loop absorbs wakeups from other callers. At the deadline the method returns
			// normally, whether or not the update ended.
			while (updatesEnded < wanted && (left = deadline - System.currentTimeMillis()) > 0)
			{
				lock.wait(left);
			}
		}
	}

	private static String getServerName()
	{
		String name = NIMessageRouterMetaData.getEssServerName();
		return (name == null) ? "" : name;
	}

	/**
	 * @return the number of this server: the last digit of its name (0 when there is none)
	 */
	public int getServerNum()
	{
		String name = getServerName();
		// Example: "X1" and "HMC1" give 1; "X0", "HMC2" and an empty name give 0.
		return (name.endsWith("1")) ? 1 : 0;
	}

	/**
	 * @return true when this server leads the pair: server 0, or the server left alone
	 */
	public boolean isLeaderNode()
	{
		// All three ownership checks read the peer monitor on each call, so they change as soon as
		// it records the peer down or up.
		return getServerNum() == 0 || !NIPeerMonitor.PEER_MONITOR.isPeerAlive();
	}

	public boolean areEvenResourcesOwned()
	{
		return getServerNum() == 0 || !NIPeerMonitor.PEER_MONITOR.isPeerAlive();
	}

	public boolean areOddResourcesOwned()
	{
		return getServerNum() == 1 || !NIPeerMonitor.PEER_MONITOR.isPeerAlive();
	}

	/**
	 * @return true when this server owns the resources of the LSS (or extent pool) number
	 */
	public boolean isLocallyOwned(int lss)
	{
		// Example: LSS 18 is even, so server 0 owns it. With the peer down, server 1 answers true
		// as well.
		return (lss % 2 == 0) ? areEvenResourcesOwned() : areOddResourcesOwned();
	}

	public long getWWNN()
	{
		return wwnn;
	}

	/**
	 * @return true when the LSS is defined
	 */
	public boolean exists(int lss)
	{
		return lssTypes.containsKey(lss);
	}

	/**
	 * @return true when the volume is defined in the LSS
	 */
	public boolean exists(int lss, int vol)
	{
		// The volatile map is read once into a local, so the null check and contains use one
		// snapshot.
		TreeSet<Integer> volumes = lssVolumes.get(lss);
		return volumes != null && volumes.contains(vol);
	}

	/**
	 * @return the device type of the LSS, 0 CKD or 1 FB; -1 for an LSS not defined
	 */
	public int getLssType(int lss)
	{
		Integer type = lssTypes.get(lss);
		return (type == null) ? -1 : type.intValue();
	}

	/**
	 * @return true when the LSS is of the device type, 0 CKD or 1 FB
	 */
	public boolean isType(int type, int lss)
	{
		return getLssType(lss) == type;
	}

	/**
	 * @return true when at least one volume is defined in the LSS
	 */
	public boolean areVolumesDefined(int lss)
	{
		TreeSet<Integer> volumes = lssVolumes.get(lss);
		return volumes != null && !volumes.isEmpty();
	}

	/**
	 * @return the lowest volume number defined in the LSS, -1 when there is none
	 */
	public int getFirstVolNum(int lss)
	{
		TreeSet<Integer> volumes = lssVolumes.get(lss);
		return (volumes == null || volumes.isEmpty()) ? -1 : volumes.first().intValue();
	}

	/**
	 * @return the highest volume number defined in the LSS, -1 when there is none
	 */
	public int getLastVolNum(int lss)
	{
		TreeSet<Integer> volumes = lssVolumes.get(lss);
		return (volumes == null || volumes.isEmpty()) ? -1 : volumes.last().intValue();
	}

	/**
	 * @return the lowest LSS number this server owns, 0 when there is none
	 */
	public int getFirstLssNum()
	{
		// lssTypes is a TreeMap, so keys come in ascending order and the first owned one is the
		// lowest. 0 is also returned when no LSS is owned.
		for (Integer lss : lssTypes.keySet())
		{
			if (isLocallyOwned(lss))
			{
				return lss.intValue();
			}
		}
		return 0;
	}
}
