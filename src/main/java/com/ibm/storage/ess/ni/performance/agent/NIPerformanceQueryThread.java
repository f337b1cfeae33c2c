package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIDomainServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.performance.NIPoolSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NISystemSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceForSampleResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.performance.NIPerformanceDatabaseManager;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.results.NIPoolSampleDataImpl;
import com.ibm.storage.ess.ni.results.NIPortSampleDataImpl;
import com.ibm.storage.ess.ni.results.NIRankSampleDataImpl;
import com.ibm.storage.ess.ni.results.NISystemSampleDataImpl;
import com.ibm.storage.ess.ni.results.NIVolumeSampleDataImpl;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class thread,
 * Updates periodically (each minute) the database with values from the performance queries
 */
public class NIPerformanceQueryThread extends Thread implements NIESSNIConstants
{
    
    /** the interval for querying performance data in minute **/
    public final static int PERFORMANCE_QUERYING_INTERVAL = 1;
    

    /** The logger . */
    private final static Logger logger = NILoggerFactory.getLogger(NIPerformanceQueryThread.class);
    /** The dsa. */
    private NIDomainServiceAgent dsa;
    /** The mr comman communicator. */
    private NIMRCommandCommunicator communicator;
    /** The esS ids. */
    private NIESSID[] essIDs;
    
    /**
     * The response address used to listen to the Message Router
     */
    private NIMessageRouterAddress responseAddr;
    
    /**
     * Separate thread that waits for the results coming from the
     * performance query processes.
     */
    NIPerformanceResultMonitor monitor;
    /** The running. */
    private volatile boolean running = true;
    
    /**
     * Reads and writes the performance samples in the database
     */
    NIPerformanceDatabaseManager databaseMgr = NIPerformanceDatabaseManager.getInstance();
    
    /** The extent pools. */
    private Map<NIExtentPoolID, NIExtentPool> extentPools;
    
    /** The ranks. */
    private Map<NIRankID, NIRank> ranks;
    
    /** The arrays. */
    private Map<NIArrayID, NIArray> arrays;
    
    /** The pool rank assignments. */
    private Map<NIExtentPoolID, List<NIRankID>> poolRankAssignments;
    
    /** The extent descriptors. */
    private Map<NIExtentPoolID, NIExtentDescriptorsResult> extentDescriptors;
    
    /**
     * The following maps keep the last results per ESS, so that the next result
     * can be compared to them. Without a prior result no sample is created.
     */
    
    /**  The last port perf results. */
    private Map<NIESSID, Map<NIIOPortID, NIPortPerformanceResult>> lastPortPerfResults;
    
    /** The last rank perf results. */
    private Map<NIESSID, Map<NIRankID, NIRankPerformanceResult>> lastRankPerfResults;
    
    /** The last vol perf results. */
    private Map<NIESSID, Map<NIVolumeID, NIVolumePerformanceForSampleResult>> lastVolPerfResults;
    
    /** The timestamp when the last loop of the rank performance query is started */ 
    private Map<NIESSID, Long> lastPoolSampleTimes;
    
    /** The timestamp when the last loop of the port performance query is started */ 
    private Map<NIESSID, Long> lastPortSampleTimes;
    
    /** The timestamp when the last loop of the volume performance query is started */ 
    private Map<NIESSID, Long> lastVolumeSampleTimes;
    
    /** The timestamp when the last loop of the system performance query is started */ 
    private Map<NIESSID, Long> lastSystemSampleTimes; 
    
    /** The current port sample interval. */
    private int currentPortSampleInterval;
    
    /** The current port samples. */
    private List<NIPortSampleDataImpl> curPortSamples;
    
    /** The current vol samples. */
    private List<NIVolumeSampleDataImpl> curVolSamples;

    /**
     * The Constructor.
     *
     * @param dsa the dsa
     */
    public NIPerformanceQueryThread(NIDomainServiceAgent dsa)
    {
        this.dsa = dsa;   
        
        // Create the client channel for Performance Query Process
        responseAddr = new NIMessageRouterAddress(
                22, NIMessageRouterMetaData.getEssServerName());
        communicator = new NIMRCommandCommunicator(responseAddr);
        
        try {
            // A failed connect is only logged. The monitor is still started on the same
            // communicator, and later queries are still sent through it.
            communicator.connect();
        } catch (NIMessageRouterException e) {
            logger.error("Unable to create Message Router process channal for Performance Query because it is already in use.");
            logger.throwable(e);
        }        
        
        // The result monitor runs on its own thread. It is started here, before this thread
        // starts, so it is already waiting before the first query.
        monitor = new NIPerformanceResultMonitor(communicator);
        Thread t = new Thread(monitor);
        t.start();

        running = true;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        while (running)
        {
            try
            {
                try
                {
                    // Sleeping first means the first cycle starts one interval after the thread
                    // starts. If the sleep is interrupted, the cycle below still runs before
                    // running is checked again.
                    Thread.sleep(PERFORMANCE_QUERYING_INTERVAL * 60 * 1000);
                } catch (InterruptedException e)
                {
                    // allow this to be killed at any time while it is sleeping
                    if (! running)
                    {
                        logger.debug_general("NIPerformanceQueryThread is stopped.");
                    } else
                    {
                        logger.throwable (e);
                    }
                }
                
                // The ESS IDs are fetched only while essIDs is null. After one successful query
                // the list is kept for the life of the thread.
                if (essIDs == null)
                {
                    queryEssIDs();
                }
                
                // An exception in any step for one ESS ends the whole cycle, and the remaining
                // ESSs wait for the next interval. The catch below keeps the loop alive.
                for (NIESSID essID : essIDs)
                {
                    // checks if all the required tables exist
                    databaseMgr.prepareTables(essID);

                    // The logical configuration is refreshed before the pool step because that
                    // step reads ranks, arrays, extentPools and extentDescriptors for this ESS.
                    queryLogicalConfigData(essID);
                    
                    processPoolPerformance(essID);
                    
                    processPortPerformance(essID);

                    processVolumePerformance(essID);

                    // This must run after the port and volume steps for the same ESS. It sums
                    // curPortSamples, curVolSamples and currentPortSampleInterval, and those steps
                    // overwrite all three on each call.
                    processSystemPerformance(essID);
                    
                    // Post a system event for this ESS
                    if (NISystemEventAgent.isSystemEventEnabled())
                    {
                        NISystemEventAgent.getSystemEventAgent().enqueueSystemEvent
                            (new NISystemEventImpl(78,
                                                   1,
                                                   new Object[] { essID }, new String[] { essID.toString()}));                    
                    }
                    
                    // Expired samples are removed after this cycle's samples are added.
                    databaseMgr.removeExpiredSamples(essID);
                }
            } catch (Exception e)
            {
                logger.error("Exceptions thrown when query and store the performance samples.");
                logger.throwable(e);
            }
            
        } // end loop

    }

    /**
     * Query extent pools, ranks and arrays.
     *
     * @param essID the ess id
     */
    private void queryLogicalConfigData(NIESSID essID)
    {
        queryExtentPools(essID);

        queryRanks(essID);

        queryArrays(essID);

        // Collect the extent pool IDs for the extent descriptor query
        NIExtentPoolID[] extentPoolIDs = new NIExtentPoolID[extentPools.size()];
        int i = 0;
        for (Iterator iterator = extentPools.values().iterator(); iterator
                .hasNext();)
        {
            NIExtentPool extentPool = (NIExtentPool) iterator.next();
            extentPoolIDs[i] = extentPool.getID();
            i++;
        }

        queryExtentDescriptors(essID, extentPoolIDs);

    }

    /**
     * Query extent pools.
     *
     * @param essID the ess id
     */
    private void queryExtentPools(NIESSID essID)
    {
        NIPerformanceQuery query = new NIExtentPoolQuery(communicator, essID);

        // Every query here is registered with the monitor before it is sent. Because query()
        // blocks until it finishes, only one query is in flight on the shared communicator at a
        // time.
        monitor.setQueryObj(query);

        List resultList = query.query(); //Sync
        // When no result arrives, the method returns before replacing extentPools, so the previous
        // cycle's map stays in use.
        if (null == resultList || resultList.size() == 0)
        {
            return; // In case some return code throws exception
        }
        NIConfigQueryResult response = (NIConfigQueryResult) resultList.get(0); // Just 1 result
        // The map is replaced only once a response exists. On an unsuccessful response it stays
        // empty for this cycle.
        extentPools = new HashMap<NIExtentPoolID, NIExtentPool>();

        // If the query is not successful, the map stays empty
        if (!response.isSuccessful())
        {
            logger.debug_general("Failed to query extent pools, return code = "
                            + Integer.toHexString(response.getCode()));
            return;
        }

        List pools = response.getResourceList();

        // This check seems redundant. Don't think we'll reach here
        if (null != extentPools)
        {
            for (Iterator iterator = pools.iterator(); iterator.hasNext();)
            {
                NIExtentPool extentPool = (NIExtentPool) iterator.next();
                extentPools.put(extentPool.getID(), extentPool);
            }
        }

    }

    /**
     * Query ranks.
     *
     * @param essID the ess id
     */
    private void queryRanks(NIESSID essID)
    {

        NIPerformanceQuery rankQuery = new NIRankQuery(communicator, essID);

        monitor.setQueryObj(rankQuery);

        List resultList = rankQuery.query(); //Sync
        if (null == resultList || resultList.size() == 0)
        {
            return; // In case some return code throws exception
        }
        NIConfigQueryResult response = (NIConfigQueryResult) resultList.get(0);
        // The same rule applies to ranks: the old map stays when no result arrives, and the map
        // becomes empty on a failed response.
        ranks = new HashMap<NIRankID, NIRank>();

        if (!response.isSuccessful())
        {
            logger.error("Failed to query ranks, return code = "
                            + Integer.toHexString(response.getCode()));

        } else
        {
            List rankList = response.getResourceList();

            if (null != rankList)
            {
                for (Iterator iterator = rankList.iterator(); iterator.hasNext();)
                {
                    NIRank rank = (NIRank) iterator.next();
                    ranks.put((NIRankID) rank.getID(), rank);
                }
            }
        }
        // Now make the pool-rank assignments
        poolRankAssignments = new HashMap<NIExtentPoolID, List<NIRankID>>();
        // The pool-rank assignments are rebuilt from the ranks map on every call that got a
        // response, and come out empty after a failed one. Ranks are grouped by extent pool ID, so
        // ranks R1 and R2 in pool P0 give P0 -> [R1, R2].
        Collection<NIRank> rankSet = ranks.values();
        List<NIRankID> rankList;
        for (NIRank rank : rankSet)
        {
            if (rank != null)
            {
                NIExtentPoolID epID = rank.getExtentPoolID();
                rankList = poolRankAssignments.get(epID);
                if (rankList == null)
                {
                    rankList = new ArrayList<NIRankID>();
                    poolRankAssignments.put(epID, rankList);
                }
                rankList.add((NIRankID)rank.getID());
            }
        }
        

    }

    /**
     * Query extent descriptors.
     *
     * @param essID the ess id
     * @param extentPoolList the extent pool list
     */
    private void queryExtentDescriptors(NIESSID essID, NIExtentPoolID[] extentPoolList)
    {

        NIPerformanceQuery rankQuery = new NIExtentDescriptorsQuery(communicator, essID, 
                extentPoolList);

        monitor.setQueryObj(rankQuery);

        List resultList = rankQuery.query(); //Sync
        // Unlike the other maps, the descriptors are emptied before the result check. A null
        // result therefore leaves no descriptors for this cycle, and no capacity is added.
        extentDescriptors = new HashMap<NIExtentPoolID, NIExtentDescriptorsResult>(); // Empty the list

        // In case some return code throws exception
        if (null == resultList)
        {
            return;
        }
        for (Iterator iterator = resultList.iterator(); iterator.hasNext();)
        {
            // For each extent pool
            NIExtentDescriptorsResult result = (NIExtentDescriptorsResult) iterator
                    .next();

            // If the query for one extent pool is successful
            if (result.isSuccessful())
            {
                extentDescriptors.put(result.getExtentPoolID(), result);
            } else
            {
                // This return code is ignored without a warning
                if (result.getCode() == 0xBE74130C)
                {
                    continue;
                }
                
                logger.warning("Failed to query one extent descriptor");
            }

        }

    }

    /**
     * Query arrays.
     *
     * @param essID the ess id
     */
    private void queryArrays(NIESSID essID)
    {

        NIPerformanceQuery arrayQuery = new NIArrayQuery(communicator, essID);

        monitor.setQueryObj(arrayQuery);

        List resultList = arrayQuery.query(); //Sync

        // Nothing to process without results
        if (null == resultList || resultList.size() <= 0)
        {
            return; // In case some return code throws exception
        }
        
        NIConfigQueryResult response = (NIConfigQueryResult) resultList.get(0);

        // A null first response leaves arrays unchanged. Otherwise the map is replaced, and it
        // stays empty when the response is unsuccessful.
        if(response == null) return;
        arrays = new HashMap<NIArrayID, NIArray>();

        // If query failed, the map stays empty
        if (!response.isSuccessful())
        {
            logger.error("Failed to query arrays, return code = "
                            + Integer.toHexString(response.getCode()));
        } else
        {
            List arrayList = response.getResourceList();

            if (null != arrayList)
            {
                for (Iterator iterator = arrayList.iterator(); iterator
                                .hasNext();)
                {
                    NIArray array = (NIArray) iterator.next();
                    arrays.put((NIArrayID) array.getID(), array);
                }
            }
        }

    }

    /**
     * Process pool performance.
     *
     * @param essID the ess id
     */
    private void processPoolPerformance(NIESSID essID)
    {
        long now = System.currentTimeMillis();
        
        long lastPoolSampleTime = 0; 
        
        if (lastPoolSampleTimes == null)
        {
            lastPoolSampleTimes = new HashMap<NIESSID, Long>();
        }
        
        Long lastSampleTimeValue = lastPoolSampleTimes.get(essID);
       
        // In case this is the first time to store the samples of a new ESS
        if (lastSampleTimeValue != null)
        {
            lastPoolSampleTime = lastSampleTimeValue.longValue();
        }
        
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(now);

        // Calculate the time interval since the last discovery
        int poolSampleIntervalInMillis = (int) (now - lastPoolSampleTime);
        // The interval above is the time since the previous call for this ESS, e.g. a last time of
        // 1,000,000 and now of 1,060,500 give 60,500 ms. On the first call the last time is 0 and
        // the interval has no meaning, but no rank or pool sample is made then. The time is
        // recorded before the query runs, so the next interval is measured from this call even if
        // the query returns nothing.
        lastPoolSampleTimes.put(essID, now);
        
        Map<NIExtentPoolID, NIPoolSampleDataImpl> poolSamples = new HashMap<NIExtentPoolID, NIPoolSampleDataImpl>();
        
        Map<NIRankID, NIRankSampleDataImpl> rankSamples = new HashMap<NIRankID, NIRankSampleDataImpl>();
        
        Map<NIRankID, NIRankPerformanceResult> lastRankPerformanceData = getLastRankPerfResults(essID);
        
        NIPerformanceQuery rankPerfQuery = new NIRankPerformanceQuery(communicator, essID);

        monitor.setQueryObj(rankPerfQuery);

        List resultList = rankPerfQuery.query(); //Sync

        int newRankCount = 0;
        int existingRankCount = 0;
        
        if (resultList.size() != 0)
        {
            NIRankPerformanceResult results[] = (NIRankPerformanceResult[]) resultList.toArray(new NIRankPerformanceResult[resultList.size()]);

            // Loop through the results and calculated the pool-based performance data
            NIRankPerformanceResult thisRankResult;
            NIRank rank;
            
            for (int i = 0; i < results.length; i++)
            {
                // The last result of this rank, used to compute the delta
                thisRankResult = lastRankPerformanceData.get(results[i].getRank());
                
                // A rank sample needs both a prior result for this rank and a prior cycle time for
                // this ESS; otherwise the rank is only counted as new.
                if (thisRankResult != null && lastPoolSampleTime != 0)
                {
                    existingRankCount += 1;
                    
                    // Retrieve the extent pool information
                    rank = ranks.get(results[i].getRank());
                    if (rank != null)
                    {
                        NIExtentPoolID extentPoolID = rank.getExtentPoolID();
                        // Only update the pool sample if the extent pool is known
                        if (extentPoolID != null && extentPools.get(extentPoolID) != null)
                        {
                            // Retrieve the Pool sample impl
                            NIPoolSampleDataImpl thisPoolSample = poolSamples.get(extentPoolID);
                            
                            if (thisPoolSample == null)
                            {
                                // All pool and rank samples of one cycle share the same timestamp
                                // and interval.
                                thisPoolSample = new NIPoolSampleDataImpl(extentPoolID, 
                                        calNow.getTimeInMillis(), poolSampleIntervalInMillis);
                                poolSamples.put(extentPoolID, thisPoolSample);
                            }
                            
                            // Update it with current rank performance data
                            thisPoolSample.updateWithRankPerformanceData(results[i], thisRankResult);
                        }
                        
                        // Meanwhile populate the rank sample data objects
                        NIRankID rankID = results[i].getRank();
                        
                        // The MArray ID comes from the rank's first array and that array's first
                        // array site. It stays null if either is missing or if the array is not in
                        // the arrays map.
                        NIMArrayID mArrayID = null;
                        if (rank.getArrayIDs() != null && rank.getArrayIDs().length > 0)
                        {
                            NIArrayID firstArrID = rank.getArrayIDs()[0];
                            NIArray arr = arrays.get(firstArrID);
                            if (arr != null)
                            {
                                NIArraySiteID[] arrSIDs = arr.getArraySites();
                                if (arrSIDs != null && arrSIDs.length > 0)
                                {
                                    NIArraySiteID arrSID = arrSIDs[0];
                                    
                                    // Need to create a MArrayID
                                    mArrayID = new NIMArrayID(arrSID.getESS(), arrSID.getArraySiteNumber());   
                                }
                            }
                        }
                        NIRankSampleDataImpl rankSampleImpl = new NIRankSampleDataImpl(rankID, mArrayID, 
                                calNow.getTimeInMillis(), poolSampleIntervalInMillis);
                        
                        // Now populate it
                        rankSampleImpl.updateWithRankPerformanceData(results[i], thisRankResult);
                        
                        rankSamples.put(rankID, rankSampleImpl);
                    }
                }
                else
                {
                    newRankCount += 1;
                }
                
                // Every returned rank becomes the baseline for the next cycle, including ranks
                // seen for the first time, so a new rank gets its first sample one cycle later.
                // Ranks missing from this result keep their older baseline.
                lastRankPerformanceData.put(results[i].getRank(), results[i]);

            }  // end loop
            
            logger.debug_general("Number of existing ranks=" + existingRankCount + ", new ranks=" + newRankCount);
            
        }
        
        // The capacity details are only added if there was a prior sample
        if (lastPoolSampleTime > 0)
        {
            Collection<NIExtentDescriptorsResult>values = extentDescriptors.values();
            // Add the real information now
            for(Iterator i = values.iterator(); i.hasNext();)
            {
                NIExtentDescriptorsResult extentDescriptor = (NIExtentDescriptorsResult)i.next();

                // Retrieve the extent pool sample impl 
                NIExtentPoolID extentPoolID = extentDescriptor.getExtentPoolID();
                // Retrieve the extent pool
                NIExtentPool extentPool = extentPools.get(extentPoolID);
                if (extentPool != null)
                {
                    NIPoolSampleDataImpl thisPoolSample = poolSamples.get(extentPoolID);
                    
                    if (thisPoolSample == null)
                    {
                        // A pool with extent descriptors gets a sample even when none of its ranks
                        // produced a delta; such a sample carries only capacity and the
                        // over-provision ratio.
                        thisPoolSample = new NIPoolSampleDataImpl(extentPoolID, 
                                calNow.getTimeInMillis(), poolSampleIntervalInMillis);
                        poolSamples.put(extentPoolID, thisPoolSample);
                    }
                    
                    NIExtentType extentType = extentPool.getExtentType();
                    
                    NIRealExtentDescriptor red = extentDescriptor.getRealExtentDescriptor();
                    
                    if (extentType instanceof NIExtentTypeCKD)
                    {
                        // CKD pools report capacity in cylinders, which the advisor converts.
                        // Other extent types are divided by 1024 with integer division, so 5000
                        // becomes 4.
                        thisPoolSample.setAllocatedRealCapacity 
                        (NIConfigurationAdvisor.convertCylindersToGiB(red.getAllocatedRealCapOfExtentPool()));
                        thisPoolSample.setTotalRealCapacity
                        (NIConfigurationAdvisor.convertCylindersToGiB(red.getTotalRealCapOfExtentPool()));
                    }
                    else
                    {
                        thisPoolSample.setAllocatedRealCapacity 
                        (red.getAllocatedRealCapOfExtentPool()/1024);
                        thisPoolSample.setTotalRealCapacity 
                        (red.getTotalRealCapOfExtentPool()/1024);
                    }
                    
                    double opRatio = NIConfigurationAdvisor.getOverProvisionRatio(extentDescriptor, extentPool); 
                    
                    // A negative ratio from the advisor is stored as 0.
                    if (opRatio < 0.0) {
                        opRatio = 0.0;
                    }
       
                    // The ratio is stored as an integer percentage with the fraction cut off, so
                    // 1.257 becomes 125.
                    thisPoolSample.setOverProvisionRatio((int) (opRatio * 100));
   
                }
                
                
            } // end loop of filling one more pool real capacity details
            
        }
        
        // If no result of querying extent descriptor nor rank performance data, no need to 
        // store the samples.
        if (poolSamples.size() > 0)
        {
            // Calling toArray with a zero-length array returns a new array of the requested type,
            // so the cast succeeds.
            NIPoolSampleData[] poolSampleArray = poolSamples.values().toArray(new NIPoolSampleData[0]);
            databaseMgr.addPoolSamples(essID, poolSampleArray);
        }
        
        // If no result of querying rank performance data, no need to 
        // store the samples.
        if (rankSamples.size() > 0)
        {
            NIRankSampleData[] rankSampleArray = rankSamples.values().toArray(new NIRankSampleData[0]);
            databaseMgr.addRankSamples(essID, rankSampleArray);
        }
    }

    /**
     * Process port performance.
     *
     * @param essID the ess id
     */
    private void processPortPerformance(NIESSID essID)
    {
        long now = System.currentTimeMillis();
        
        long lastPortSampleTime = 0; 
        
        if (lastPortSampleTimes == null)
        {
            lastPortSampleTimes = new HashMap<NIESSID, Long>();
        }
        
        Long lastSampleTimeValue = lastPortSampleTimes.get(essID);
       
        // In case this is the first time to store the samples of a new ESS
        if (lastSampleTimeValue != null)
        {
            lastPortSampleTime = lastSampleTimeValue.longValue();
        }
        
        NIPerformanceQuery portPerfQuery = new NIPortPerformanceQuery(communicator, essID);

        monitor.setQueryObj(portPerfQuery);

        List resultList = portPerfQuery.query(); //Sync  

        long thisSampleTime = now;
        // The port interval is kept in a field because the system sample reuses it, e.g. a last
        // time of 2,000,000 and now of 2,059,000 give 59,000 ms. On the first call no port sample
        // is made, so the value is not used.
        currentPortSampleInterval = (int) (thisSampleTime - lastPortSampleTime);
        
        lastPortSampleTimes.put(essID, now);

        int increaseCount = 0;
        int noIncreaseCount = 0;
        
        // Now create a port sample data impl object from each result
        curPortSamples = new ArrayList<NIPortSampleDataImpl>(); 
        
        Map<NIIOPortID, NIPortPerformanceResult> lastPerformanceData = getLastPortPerfResults(essID);
        
        if (resultList != null && resultList.size() != 0)
        {
            NIPortPerformanceResult results[] = (NIPortPerformanceResult[]) resultList.toArray(new NIPortPerformanceResult[resultList.size()]);

            // Loop through the results
            for (int i = 0; i < results.length; i++)
            {
                
                // Skip the not valid result objects
                if (results[i] == null || ! results[i].isSuccessful() || results[i].getIOPort() == null)
                {
                    continue;
                }

                NIIOPortID nextPortID = results[i].getIOPort(); 
                
                NIPortPerformanceResult thisPortResult = lastPerformanceData.get(nextPortID);
                
                // Without a prior result for this port there is no delta yet
                if (thisPortResult == null || lastPortSampleTime == 0)
                {
                    noIncreaseCount += 1;
                }
                else
                {
                    increaseCount += 1;
                    
                    NIPortSampleDataImpl impl = new NIPortSampleDataImpl
                        (thisSampleTime, currentPortSampleInterval, results[i], thisPortResult);
                    
                    curPortSamples.add(impl);
                }

                // Store it to lastPerformanceData Map for comparison next time
                lastPerformanceData.put(nextPortID, results[i]);        

            } // end for loop of one ESS's port performance results
        } // end if there is port performance result returned for this ESS 

        if (curPortSamples.size() > 0)
        {
            NIPortSampleData[] portSampleArray = curPortSamples.toArray(new NIPortSampleData[0]);
            databaseMgr.addPortSamples(essID, portSampleArray);
        }
    }

    /**
     * Process volume performance.
     *
     * @param essID the ess id
     */
    private void processVolumePerformance(NIESSID essID)
    {
        long now = System.currentTimeMillis();
        
        long lastVolumeSampleTime = 0; 
        
        if (lastVolumeSampleTimes == null)
        {
            lastVolumeSampleTimes = new HashMap<NIESSID, Long>();
        }
        
        Long lastSampleTimeValue = lastVolumeSampleTimes.get(essID);
       
        // In case this is the first time to store the samples of a new ESS
        if (lastSampleTimeValue != null)
        {
            lastVolumeSampleTime = lastSampleTimeValue.longValue();
        }
                        
        NIPerformanceQuery volPerfQuery = new NIVolumePerformanceQuery(communicator, essID);

        monitor.setQueryObj(volPerfQuery);

        List resultList = volPerfQuery.query(); //Sync
        
        // Calculate the time interval since the last discovery
        int volumeSampleIntervalInMillis = (int) (now - lastVolumeSampleTime);
        lastVolumeSampleTimes.put(essID, now);
        
        int increaseCount = 0;
        int newAddedCount = 0;
        
        // Now create a volume sample data impl object from each result
        curVolSamples = new ArrayList<NIVolumeSampleDataImpl>(); 
        
        Map<NIVolumeID, NIVolumePerformanceForSampleResult> lastPerformanceData = getLastVolPerfResults(essID);
        
        // Volume samples are not written to the database here. They stay in curVolSamples so the
        // system step can sum them.
        if (resultList.size() != 0)
        {
            NIVolumePerformanceForSampleResult results[] = (NIVolumePerformanceForSampleResult[]) resultList.toArray(new NIVolumePerformanceForSampleResult[resultList.size()]);

            // This scan runs before any volume sample is built. If even one volume's data location
            // differs from its previous result, every volume sample of this cycle gets the unknown
            // value -1 instead of deltas. Once the flag turns false, no further volumes are
            // compared, so only the first mismatch is logged.
            boolean sameDataSources = true; 
            
            // Now check if all the volumes are with the same data sources
            for (int j = 0; j < results.length; j++)
            {
                NIVolumePerformanceForSampleResult thisPerformanceData = lastPerformanceData.get(results[j].getVolume());
                
                if (thisPerformanceData != null && lastVolumeSampleTime != 0 && sameDataSources)
                {
                    // The data source is different, which means a fofb or ccl happened for this volume
                    if (results[j].getDataLocation() != thisPerformanceData.getDataLocation())
                    {
                        logger.warning("Data source is different, may happen during fofb, ccl, etc. "
                                +"Performance Delta is invalid. "+results[j].getDataLocation()+":"+thisPerformanceData.getDataLocation());
   
                        sameDataSources = false;
                    }
                }
            }
            
            
            // Loop through the results
            for (int i = 0; i < results.length; i++)
            {
                // The last result of this volume, used to compute the delta
                NIVolumePerformanceForSampleResult thisVolResult = lastPerformanceData.get(results[i].getVolume());
                
                if (thisVolResult == null || lastVolumeSampleTime == 0)
                {
                    newAddedCount += 1;        
                } else
                {
                    increaseCount += 1;
                    
                  NIVolumeSampleDataImpl impl = null;
                    
                    // If the data sources are the same, keep the delta values
                    if (sameDataSources)
                        impl = new NIVolumeSampleDataImpl
                            (now, volumeSampleIntervalInMillis, results[i], thisVolResult);
                    else
                        impl = new NIVolumeSampleDataImpl
                        (results[i].getVolume(), now, volumeSampleIntervalInMillis, 
                                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);   
                    
                    curVolSamples.add(impl);
                }

                // Store it to lastPerformanceData Map for comparison next time
                lastPerformanceData.put(results[i].getVolume(), results[i]);  
            }   // end for loop processing one ESS volume performance data
        }
        
        // Nothing else need to be done here. 
        
    }

    /**
     * Process system performance: sums up the capacities of the extent pools and
     * the current volume and port samples into one system sample.
     *
     * @param essID the ess id
     */
    private void processSystemPerformance(NIESSID essID)
    {
        long now = System.currentTimeMillis();
        
        long lastSystemSampleTime = 0; 
        
        if (lastSystemSampleTimes == null)
        {
            lastSystemSampleTimes = new HashMap<NIESSID, Long>();
        }
        
        Long lastSampleTimeValue = lastSystemSampleTimes.get(essID);
       
        // In case this is the first time to store the samples of a new ESS
        if (lastSampleTimeValue != null)
        {
            lastSystemSampleTime = lastSampleTimeValue.longValue();
        }
                                
        NIStorageFacility storageFacility = queryStorageFacility(essID);
        
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(now);

        // Calculate the time interval since the last discovery
        int systemSampleIntervalInMillis = (int) (now - lastSystemSampleTime);
        lastSystemSampleTimes.put(essID, now);
        
        // For the first-time query, we cannot calculate the delta yet, so simply skip this cycle.
        if (lastSystemSampleTime == 0)
        {
            return;
        }
        
        long accReadTimeDelta = 0;
        long accWriteTimeDelta = 0;
        
        long seqReadRequestsDelta = 0; 
        long seqWriteRequestsDelta = 0 ;
        long seqReadHitsDelta = 0; 
        long nSeqReadRequestsDelta = 0; 

        long nSeqWriteRequestsDelta = 0; 

        long nSeqReadHitsDelta = 0; 

        long cacheFastWriteReadRequestsDelta = 0; 
        long cacheFastWriteRequestsDelta = 0; 
        long cacheFastWriteReadHitsDelta = 0; 
        
        long storageDelayingDFWDelta = 0; 
        
        long bytesReadDelta = 0; 
        long bytesWrittenDelta = 0;
        
        long systemAllocatedRealCap = 0;
        long systemTotalRealCap = 0;
        
        int measuredPowerUsage  = 0;
        int measuredAverageInletTemp  = 0;   
        
        int portSampleIntervalInMillis = 0;  

        long totalHostReadOperations = 0;
        long totalHostWriteOperations = 0;            
        long totalHostAccumulatedReadTime = 0;
        long totalHostAccumulatedWriteTime = 0;
        long totalHostBytesRead = 0;
        long totalHostBytesWritten = 0;
        long totalPPRCSendOperations = 0;
        long totalPPRCReceiveOperations = 0;
        long totalPPRCAccumulatedSendTime = 0;
        long totalPPRCAccumulatedReceiveTime = 0;
        long totalPPRCBytesSent = 0;
        long totalPPRCBytesReceived = 0;
        
        // System capacity sums every pool that has descriptors, using the same unit conversion as
        // the pool samples. A descriptor without a real extent descriptor adds nothing.
        Collection<NIExtentDescriptorsResult>values = extentDescriptors.values();

        for(Iterator i = values.iterator(); i.hasNext();)
        {
            NIExtentDescriptorsResult extentDescriptor = (NIExtentDescriptorsResult)i.next();
            NIExtentType extentType = extentPools.get(extentDescriptor.getExtentPoolID()).getExtentType();
                      
            if (extentDescriptor != null)
            {
                if (extentDescriptor.getRealExtentDescriptor() != null)
                {
                    NIRealExtentDescriptor red = extentDescriptor.getRealExtentDescriptor();
                    if (extentType instanceof NIExtentTypeCKD)
                    {
                        systemAllocatedRealCap 
                        += NIConfigurationAdvisor.convertCylindersToGiB((red.getAllocatedRealCapOfExtentPool()));
                        systemTotalRealCap 
                        += NIConfigurationAdvisor.convertCylindersToGiB(red.getTotalRealCapOfExtentPool());
                    }
                    else
                    {
                        systemAllocatedRealCap += red.getAllocatedRealCapOfExtentPool()/1024;
                        systemTotalRealCap += red.getTotalRealCapOfExtentPool()/1024;
                    }
                }
            }
        }
                    
        if (curVolSamples != null && curVolSamples.size() > 0 )
        {
            for(Iterator i = curVolSamples.iterator(); i.hasNext();)
            {
                NIVolumeSampleDataImpl volSampleDataImpl = (NIVolumeSampleDataImpl)i.next();

                if (volSampleDataImpl == null)
                {
                    continue;
                }

                
                seqReadRequestsDelta += minimumZero(volSampleDataImpl.getSequentialReadRequests());
                seqWriteRequestsDelta += minimumZero(volSampleDataImpl.getSequentialWriteRequests());
                seqReadHitsDelta += minimumZero(volSampleDataImpl.getSequentialReadHits());
                nSeqReadRequestsDelta += minimumZero(volSampleDataImpl.getNonSequentialReadRequests());
                nSeqWriteRequestsDelta += minimumZero(volSampleDataImpl.getNonSequentialWriteRequests());
                nSeqReadHitsDelta += minimumZero(volSampleDataImpl.getNonSequentialReadHits());
                cacheFastWriteReadRequestsDelta += minimumZero(volSampleDataImpl.getCacheFastWriteReadRequests());
                cacheFastWriteRequestsDelta += minimumZero(volSampleDataImpl.getCacheFastWriteRequests());
                cacheFastWriteReadHitsDelta += minimumZero(volSampleDataImpl.getCacheFastWriteReadHits());
                storageDelayingDFWDelta += minimumZero(volSampleDataImpl.getNVSSpaceDelayingDFW());               
                accReadTimeDelta += minimumZero(volSampleDataImpl.getAccumulatedReadTime());
                accWriteTimeDelta += minimumZero(volSampleDataImpl.getAccumulatedWriteTime());
                bytesReadDelta += minimumZero(volSampleDataImpl.getBytesRead());
                bytesWrittenDelta += minimumZero(volSampleDataImpl.getBytesWritten()); 
    
            } // end one loop of summarizing volume performance details        
        }
        
        if (curPortSamples != null && curPortSamples.size() > 0 )
        {
            // The port interval is passed on only when port samples exist; otherwise the system
            // sample carries 0.
            portSampleIntervalInMillis = currentPortSampleInterval;

            for(Iterator i = curPortSamples.iterator(); i.hasNext();)
            {
                NIPortSampleDataImpl portSampleDataImpl = (NIPortSampleDataImpl)i.next();

                if (portSampleDataImpl == null)
                {
                    continue;
                }

                totalHostReadOperations += minimumZero(portSampleDataImpl.getHostReadOperations());
                totalHostWriteOperations  += minimumZero(portSampleDataImpl.getHostWriteOperations());         
                totalHostAccumulatedReadTime  += minimumZero(portSampleDataImpl.getHostAccumulatedReadTime());
                totalHostAccumulatedWriteTime  += minimumZero(portSampleDataImpl.getHostAccumulatedWriteTime());
                totalHostBytesRead  += minimumZero(portSampleDataImpl.getHostBytesRead());
                totalHostBytesWritten  += minimumZero(portSampleDataImpl.getHostBytesWritten());
                totalPPRCSendOperations  += minimumZero(portSampleDataImpl.getPPRCSendOperations());
                totalPPRCReceiveOperations  += minimumZero(portSampleDataImpl.getPPRCReceiveOperations());
                totalPPRCAccumulatedSendTime  += minimumZero(portSampleDataImpl.getPPRCAccumulatedSendTime());
                totalPPRCAccumulatedReceiveTime  += minimumZero(portSampleDataImpl.getPPRCAccumulatedReceiveTime());
                totalPPRCBytesSent  += minimumZero(portSampleDataImpl.getPPRCBytesSent());
                totalPPRCBytesReceived  += minimumZero(portSampleDataImpl.getPPRCBytesReceived());
    
            } // end one loop of summarizing port performance details        
        }
        
        if (storageFacility != null) {
            measuredPowerUsage = storageFacility.getMeasuredPowerUsage();
            measuredAverageInletTemp = storageFacility.getMeasuredAverageInletTemp();
        }

        // The request, hit, time and byte values are sums of this cycle's deltas. The capacity,
        // power and temperature values are current totals.
        NISystemSampleDataImpl sysSampleImpl = new NISystemSampleDataImpl(essID, 
                calNow.getTimeInMillis(),
                
                systemSampleIntervalInMillis,
                
                seqReadRequestsDelta,
                seqWriteRequestsDelta,
                seqReadHitsDelta,
                nSeqReadRequestsDelta,
                nSeqWriteRequestsDelta,
                nSeqReadHitsDelta,
                cacheFastWriteReadRequestsDelta,
                cacheFastWriteRequestsDelta,
                cacheFastWriteReadHitsDelta,
                
                storageDelayingDFWDelta,
                
                accReadTimeDelta,
                accWriteTimeDelta,
                
                bytesReadDelta,
                bytesWrittenDelta,
                
                systemAllocatedRealCap,
                systemTotalRealCap,
               
                measuredPowerUsage,
                measuredAverageInletTemp,
                
                // Host level measurements
		  		portSampleIntervalInMillis,
		  		totalHostReadOperations,
		  		totalHostWriteOperations,
		  		totalHostAccumulatedReadTime,
		  		totalHostAccumulatedWriteTime,
		  		totalHostBytesRead,
		  		totalHostBytesWritten,
		  		totalPPRCSendOperations,
		  		totalPPRCReceiveOperations,
		  		totalPPRCAccumulatedSendTime,
		  		totalPPRCAccumulatedReceiveTime,
		  		totalPPRCBytesSent,
		  		totalPPRCBytesReceived);
    	
        NISystemSampleData[] systemSampleArray = new NISystemSampleData[1];
        systemSampleArray[0] = sysSampleImpl;
        
        databaseMgr.addSystemSamples(essID, systemSampleArray);
        
        logger.debug_general("Created system sample based on " + curVolSamples.size() + " volume samples: " + sysSampleImpl.toString());
    }

    /**
     * Returns 0 for the unknown value -1, otherwise the count itself
     *
     * @param count the count
     * @return the long
     */
    private long minimumZero(long count)
    {
        // Only exactly -1 is mapped to 0; other values pass through unchanged, so -1 gives 0 and
        // 42 gives 42.
        return (count == -1)? 0 : count;
    }
    
    
    /**
     *  lastPortPerfResults is used to store last set of sample data, which
     *   the next results are compared to.
     *   @param essID
     *   @return lastPortPerfResults 
     */
    private Map<NIIOPortID, NIPortPerformanceResult> getLastPortPerfResults(NIESSID essID)
    {
        // If this if is the very first time, ever....
        if (lastPortPerfResults == null)
            lastPortPerfResults = new HashMap<NIESSID, Map<NIIOPortID, NIPortPerformanceResult>>();
        
        //  Look up the map for this specific ESS
        Map<NIIOPortID, NIPortPerformanceResult> lastPerformanceData = lastPortPerfResults.get(essID);
        
        
        // If this is the first time for this ESS
        if (lastPerformanceData == null)
        {
            // Create an empty map for this ESS
            lastPerformanceData = new HashMap<NIIOPortID, NIPortPerformanceResult>();
            
            // And store this in the lastPerformanceResult map
            lastPortPerfResults.put(essID, lastPerformanceData);
        }
        
        return lastPerformanceData;
    }
    
    /**
     *  lastRankPerfResults is used to store last set of sample data, which
     *   the next results are compared to.
     *   @param essID
     *   @return lastRankPerfResults 
     */
    private Map<NIRankID, NIRankPerformanceResult> getLastRankPerfResults(NIESSID essID)
    {
        
        // If this if is the very first time, ever....
        if (lastRankPerfResults == null)
            lastRankPerfResults = new HashMap<NIESSID, Map<NIRankID, NIRankPerformanceResult>>();
        
        //  Look up the map for this specific ESS
        Map<NIRankID, NIRankPerformanceResult> lastPerformanceData = lastRankPerfResults.get(essID);
        
        
        // If this is the first time for this ESS
        if (lastPerformanceData == null)
        {
            // Create an empty map for this ESS
            lastPerformanceData = new HashMap<NIRankID, NIRankPerformanceResult>();
            
            // And store this in the lastPerformanceResult map
            lastRankPerfResults.put(essID, lastPerformanceData);
        }
        
        return lastPerformanceData;
    }
    
    
    /**
     * Gets the last vol perf results.
     *
     * @param essID the ess id
     * @return the last vol perf results
     */
    private Map<NIVolumeID, NIVolumePerformanceForSampleResult> getLastVolPerfResults(NIESSID essID)
    {
        
        // If this if is the very first time, ever....
        if (lastVolPerfResults == null)
            lastVolPerfResults = new HashMap<NIESSID, Map<NIVolumeID, NIVolumePerformanceForSampleResult>>();
        
        //  Look up the map for this specific ESS
        Map<NIVolumeID, NIVolumePerformanceForSampleResult> lastPerformanceData = lastVolPerfResults.get(essID);
        
        
        // If this is the first time for this ESS
        if (lastPerformanceData == null)
        {
            // Create an empty map for this ESS
            lastPerformanceData = new HashMap<NIVolumeID, NIVolumePerformanceForSampleResult>();
            
            // And store this in the lastPerformanceResult map
            lastVolPerfResults.put(essID, lastPerformanceData);
        }
        
        return lastPerformanceData;
    }
    
    /**
     * Query ess i ds.
     *
     * @return true, if successful
     */
    private boolean queryEssIDs()
    {
        try
        {
            // On an unsuccessful result or an exception the method returns false and essIDs stays
            // null, so the next cycle queries again.
            NIConfigQueryResult resultList = dsa.getESSs();
            if (resultList.isSuccessful())
            {
                List esses = resultList.getResourceList();
                essIDs = new NIESSID[esses.size()];
                for (int i = 0; i < esses.size(); i++)
                {
                    NIESS ess = (NIESS) esses.get(i);
                    essIDs[i] = (NIESSID) ess.getID();
                }
                return true;
            } else
            {
                logger.error("Failed to query ESSs, result = " + resultList.toString());
            }
        } catch (NIServerException e)
        {
            logger.throwable (e);
        }
        return false;
    }
    
    /**
     * Query Storage Facility.
     *
     * @param essID the ess id
     * @return the n i storage facility
     */
    private NIStorageFacility queryStorageFacility(NIESSID essID)
    {
        // This returns null on an exception, an unsuccessful result or an empty list. The system
        // sample then reports 0 for power usage and inlet temperature.
        NIStorageFacilityID sfid = essID.getStorageFacility();
        NIStorageFacility sf = null;
        try
        {
            NIConfigQueryResult resultList = dsa.getStorageFacility(sfid);
            if (resultList != null && resultList.isSuccessful() && (resultList.getResourceList()) != null && (resultList.getResourceList()).size() > 0)
            {
                sf = (NIStorageFacility)(resultList.getResourceList()).get(0);
                return sf;
            } else
            {
                logger.error("Failed to query Storage Facility, result = " + resultList);
            }
        } catch (NIServerException e)
        {
            logger.throwable (e);
        }
        return null;
    }
    
    /**
     * Convert to extents.
     *
     * @param sizeGB the size gb
     * @param extentType the extent type
     * @return the long
     */
    private long convertToExtents(long sizeGB, NIExtentType extentType)
    {
        // If it is FB, simply divide it by 10
        if (!(extentType instanceof NIExtentTypeCKD))
        {
            return (sizeGB/10);
        }
        else
        {
            
            // Otherwise, round up to the multiples of 1113
            return (long)(Math.ceil(sizeGB/1113.0));
        }
    }
    
    /**
     * Stop running.
     */
    public void stopRunning()
    {
        // The flag is cleared before the interrupt so that the sleeping thread sees false in its
        // handler and logs a normal stop.
        running = false;
        this.interrupt();
    }

}
