package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIArrayConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIArraySiteConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIRankConverter;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankVolumesResult;
import com.ibm.storage.ess.ni.application.results.NISoftwareInstallResult;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.option.config.NIDeleteRankOption;
import com.ibm.storage.ess.ni.option.config.NIDeleteRankWithoutExtents;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIReserveNormalRank;
import com.ibm.storage.ess.ni.option.config.NIReserveRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignReservedRank;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankVolumesResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent
                                                implements NILogicalConfigurationService
{
  private static final SmartLogger logger = new SmartLogger(NILogicalConfigurationServiceAgent.class,
                                                            false);
  private static final int VOLUME_QUERY_CHUNK = 500;
  private NICpssddInterface ci;
  private NIOutstandingRequestTable ort;

  private NISystemEventAgent systemEventAgent;

  private NIHostConfigurationServiceAgent hostAgent;

  /**
   * 60000 ms is one minute.
   */
  private static final long VOL_HARD_TIMEOUT = 60000;

  private static final byte OPCODE_RELEASE_ALLOC_SPACE = (byte) 0x81;
  private static final byte OPCODE_PRSD_QUERY = (byte) 0x18;
  private static final byte OPCODE_RESET_SOFT_FENCE = 0x29;
  private static final byte OPCODE_RESET_SPID_FENCE = 0x29;

  // PRSD query payload types
  private static final byte PRSD_VOLUME_HOST_ACCESS_QUERY = 0x1c;

  private static final byte PRSD_SPACE_EFFICIENT_VOLUME_QUERY = 0x52;

  private static final byte PRSD_REPOSITORY_ALLOCATION_QUERY = 0x53;

  private static final byte PRSD_FLASHCOPY_QUERY = 0x46;
  private static final byte PRSD_STORAGE_CONTROLLER_QUERY = 0x55;

  private static final int MAX_CCW_SIZE_OF_RELEASE_ALLOC_SPACE = 32;
  private static final int MAX_CCW_SIZE_OF_PRSD_QUERY = 12;
  private static final int SUB_ORDER_FC_RELATIONSHIP_TABLE_CCW_LEN = 32;
  private static final int MAX_CCW_SIZE_OF_RESET_SOFT_FENCE = 50;

  // bit flags for release allocated space command
  private static final byte BITFLAG_RELASE_ALLOC_SPACE_B1_FB = 0x10;
  private static final byte BITFLAG_RELASE_ALLOC_SPACE_B2_RELEASE_SE_VOL =
      (byte) 0x80;

  // PRSD query flags
  private static final byte BITFLAG_PRSD_QUERY_B2_FB = 0x01;
  // PRSD query payload field
  private static final byte BITFLAG_EXTENT_POOL_ID_VALID = (byte) 0x80;
  private static final byte BITFLAG_DETAILED_INFO_V2 = 0x40;
  private static final byte BITFLAG_DETAILED_INFO_V3 = 0x20;

  private static final byte BITFLAG_RESET_SOFT_FENCE_B1_FB = 0x04;
  private static final byte BITFLAG_RESET_SOFT_FENCE_B2_RESET = 0x02;
  private static final byte BITFLAG_RESET_SOFT_FENCE_B4_LSS = (byte) 0x80;

  // bit flags for reset SPID fence command
  private static final byte BITFLAG_RESET_SPID_FENCE_B1_FB = 0x04;
  private static final byte BITFLAG_RESET_SPID_FENCE_B2_RESET = 0x04;
  private static final byte BITFLAG_RESET_SPID_FENCE_B4_FORCE = (byte) 0x80;

  // the default timeout
  private static final long DEFAULT_TIMEOUT = (long) 120000; // 2 mins

  // the default long timeout is 14 mins
  private static final long DEFAULT_LONG_TIMEOUT = (long) 840000;

  private static final int CCW_TYPE_PSF = 0xf7;

  private static final int COMMANDS_TO_BUNDLE = 32;

  private static final byte CKD = 0;
  private static final byte FIXED_BLOCK = 1;
  private static final byte UNKNOWN_TYPE = -1;

  private static final String BATCH_VOL_CONFIG_FILE =
      "/essni/etc/noBatchVolumeConfig";

  private static final int BATCH_MAX_VOLUMES_FOR_CREATE = 64;

  private static final int BATCH_MAX_VOLUMES_FOR_DELETE = 32;

  private static final int MAX_ECRYPTION_GROUP_ID = 1;

  private static final String LPAR_LAB_MODE_TOUCH_FILE =
      "/var/adm/searas/config/noLIC";

  private static final int SOFT_FENCE = 0;
  private static final int SPID_FENCE = 1;

  private NIMRCommandCommunicator responseInterface;

  private NISoftwareInstallResult currResult[] = null;

  NIListenHMCResultThread thread = null;

  private Object lock = new Object();

  private static int id = 0;

  private static final int BUILDING_MIGRATION_PLAN_WAITING_MINUTES = 5;

  private static final int BUILDING_MIGRATION_PLAN_INTERVAL_IN_SECONDS = 10;


  private static NILogicalConfigurationServiceAgent agent = null;

  /**
   * The constructor connects to the message router and starts the HMC result listener thread. A
   * connect failure is only logged; construction goes on and the thread is still started.
   */
  private NILogicalConfigurationServiceAgent()
  {
    ci = NICpssddInterface.getInstance();
    ort = NIOutstandingRequestTable.getInstance();
    NIMessageRouterAddress address = new NIMessageRouterAddress(
        25,
        NIMessageRouterMetaData.getEssServerName());
    responseInterface = new NIMRCommandCommunicator(address);
    try
    {
      responseInterface.connect();
      logger.debug_general("HMC command transfer start.");
    }
    catch (NIMessageRouterException e)
    {
      logger.throwable(e);
    }
    thread = new NIListenHMCResultThread();
    thread.start();
  }

  /**
   * The instance is created lazily on the first call. That first call pays for the connect and the
   * thread start.
   */
  public static NILogicalConfigurationServiceAgent getInstance()
  {
    if (agent == null)
    {
      agent = new NILogicalConfigurationServiceAgent();
    }
    return agent;
  }

  public void setSystemEventAgent(NISystemEventAgent systemEventAgent)
  {
    this.systemEventAgent = systemEventAgent;
  }

  @Override
  public NIConfigQueryResult getArraySites(NIESSID id)
      throws NIServerException
  {
    NIConfigQueryResult result = executeQuery("IBM.EssArraySite",
                                              null,
                                              new NIArraySiteConverter());
    // Array sites from the query are passed through setDualLoop before they are returned.
    setDualLoop(result);

    return result;
  }

  @Override
  public NIConfigQueryResult getArraySites(NIArraySiteID[] arraySiteIDs)
      throws NIServerException
  {
    NIConfigQueryResult result = executeQuery("IBM.EssArraySite",
                                              createIdQueryString(arraySiteIDs,
                                                                  new NIArraySiteConverter()),
                                              new NIArraySiteConverter());
    setDualLoop(result);

    return result;
  }

  @Override
  public NIConfigQueryResult getArrays(NIESSID id)
      throws NIServerException
  {
    return executeQuery("IBM.EssArray", null,
                        new NIArrayConverter());
  }

  @Override
  public NIConfigQueryResult getArrays(NIArrayID[] arrayIDs)
      throws NIServerException
  {
    return executeQuery("IBM.EssArray",
                        createIdQueryString(arrayIDs, new NIArrayConverter()),
                        new NIArrayConverter());
  }

  @Override
  public NIConfigCreatedResult createArray(NIArray array)
      throws NIServerException
  {
    return createArray(array, null);
  }

  @Override
  public NIConfigCreatedResult createArray(NIArray array, NIDisclaimerInfo info)
      throws NIServerException
  {
    NIESSID id = array.getID().getESS();
    String essModel = null;
    // Only RAID 5 arrays are checked before creation. Every other RAID type goes straight to
    // executeCreate below.
    if (array.getRaidType() instanceof NIRaidType5)
    {
      // look up the model of the ESS the array belongs to
      NIConfigQueryResult result = getESSs();
      // The model is taken from the ESS whose ID equals the ESS part of the array ID. A failed or
      // empty ESS query leaves essModel null.
      if (result != null
          && result.isSuccessful()
          && result.getResourceList() != null)
      {
        Iterator iter = result.getResourceList().iterator();
        NIESS ess = null;
        while (iter.hasNext())
        {
          ess = (NIESS) iter.next();
          if (ess.getID().equals(id))
          {
            essModel = ess.getModel();
            break;
          }
        }// end while
      }
      // If the model can't be found, nothing is created and the result is failure code 2.
      if (essModel == null)
      {
        return new NIConfigCreatedResultImpl(array.getID(), false,
                                             2L);
      }
      // This is a lexicographic string comparison, not a numeric one. "985" and "99" pass, but
      // "1000" does not, because '1' sorts before '9'.
      if (essModel.compareToIgnoreCase("984") >= 0)
      {
        // a disclaimer is required for RAID 5 arrays on these models
        if (info == null)
        {
          // A disclaimer is mandatory here, so a null info fails before any array site is queried.
          // createArray(array) always passes null, so it can never create a RAID 5 array on these
          // models.
          return new NIConfigCreatedResultImpl(array.getID(), false,
                                               -1099632572L);
        }
        boolean okToCreateRAID5 = false;
        // get drive capacity of the first array site of the new array
        NIConfigQueryResult res = getArraySites(array
            .getArraySites());
        // A failed or empty array site query also fails with code 2, and nothing is created.
        if (res == null
            || !res.isSuccessful()
            || res.getResourceList() == null
            || res.getResourceList().size() <= 0)
        {
          return new NIConfigCreatedResultImpl(array.getID(), false,
                                               2L);
        }
        // Only the first site in the returned list decides the capacity check, whichever order the
        // query returns them in.
        NIArraySite site = (NIArraySite) res
            .getResourceList().get(0);
        // Integer division: any capacity below 1000000 gives 0 here and is allowed without the
        // extra check. For example, 999999 / 1000000 = 0, while 1000000 / 1000000 = 1 needs the
        // check.
        if (site.getDiskCapacity() / 1000000 <= 0)
        {
          okToCreateRAID5 = true;
        }
        else
        {
          NIConfigQueryResult supportRAID5 = supportRAID5LE1TB(id);
          // value stays 0 when the support query fails or returns nothing, which leads to a
          // refusal.
          int value = 0;
          if (supportRAID5 != null
              && supportRAID5.isSuccessful()
              && supportRAID5.getResourceList() != null
              && supportRAID5.getResourceList().size() > 0)
          {
            // The first resource must be an Integer. Any other type throws ClassCastException
            // here.
            value = ((Integer) supportRAID5
                .getResourceList().get(0)).intValue();
          }
          // Only the value 2 allows the larger-capacity RAID 5 array.
          if (value == 2)
          {
            okToCreateRAID5 = true;
          }
        }

        // A refusal returns its own failure code and never reaches executeCreate.
        if (!okToCreateRAID5)
        {
          return new NIConfigCreatedResultImpl(array.getID(), false,
                                               -1099632571L);
        }
      }
    }// end if
    return executeCreate("IBM.EssArray",
                         array,
                         new NIArrayConverter());
  }

  @Override
  public NIConfigResult deleteArray(NIArrayID arrayID)
      throws NIServerException
  {
    return executeDelete("IBM.EssArray", arrayID,
                         new NIArrayConverter());
  }

  @Override
  public NIConfigQueryResult getRanks(NIESSID id)
      throws NIServerException
  {
    NIConfigQueryResult result = executeQuery("IBM.EssRank", null,
                                              new NIRankConverter());
    // Each returned rank gets its marray IDs filled in by one extra lookup per rank. This only
    // happens when the query succeeded and the list is not null.
    if (result.isSuccessful()
        && result.getResourceList() != null)
    {

      for (int i = 0; i < result.getResourceList().size(); i++)
      {

        NIRankImpl rank = (NIRankImpl) result.getResourceList().get(i);

        rank.setMarrayIDs(getMArrayIDs(rank));
      }
    }
    return result;
  }

  @Override
  public NIConfigQueryResult getRanks(NIRankID[] rankIDs)
      throws NIServerException
  {
    NIConfigQueryResult result = executeQuery("IBM.EssRank",
                                              createIdQueryString(rankIDs,
                                                                  new NIRankConverter()),
                                              new NIRankConverter());

    if (result.isSuccessful()
        && result.getResourceList() != null)
    {
      for (int i = 0; i < result.getResourceList().size(); i++)
      {
        NIRankImpl rank = (NIRankImpl) result.getResourceList().get(i);
        rank.setMarrayIDs(getMArrayIDs(rank));
      }
    }
    return result;
  }

  @Override
  public NIConfigCreatedResult createRank(NIRank rank)
      throws NIServerException
  {
    return executeCreate("IBM.EssRank",
                         rank, new NIRankConverter());
  }

  @Override
  public NIConfigCreatedResult createRank(NIRank rank,
                                          NIExtentPool extentPool)
      throws NIServerException
  {
    // The extent pool is handed to the converter so the created rank is tied to it.
    NIRankConverter conv = new NIRankConverter(extentPool);
    return executeCreate("IBM.EssRank",
                         rank, conv);
  }

  @Override
  public NIConfigResult[] deleteRank(NIRankID[] rankIDs)
      throws NIServerException
  {
    // The default deletes with the NIDeleteRankWithoutExtents option.
    return deleteRank(rankIDs, NIDeleteRankWithoutExtents.option);
  }

  @Override
  public NIConfigResult[] deleteRank(NIRankID[] rankIDs,
                                     NIDeleteRankOption deleteOption)
      throws NIServerException
  {
    // This array is filled and returned only when the rank query fails. It then has one entry per
    // input ID, in input order, all carrying the query's code.
    NIConfigResult[] result = new NIConfigResult[rankIDs.length];

    NIConfigResult[] unassignResult = null;
    NIConfigResult releaseResult = null;

    Vector<NIConfigResult> returnResult = new Vector<NIConfigResult>();

    // All IDs are queried in one call before any action. If that query fails, no rank is touched.
    NIConfigQueryResult queryResult = getRanks(rankIDs);
    if (!queryResult.isSuccessful())
    {
      for (int i = 0; i < rankIDs.length; i++)
      {
        result[i] = new NIConfigResultImpl(rankIDs[i],
                                           queryResult.isSuccessful(),
                                           queryResult.getCode());
      }

      return result;
    }
    else
    {
      Vector<NIRankID> remainRankIDs = new Vector<NIRankID>();
      for (int i = 0; i < rankIDs.length; i++)
      {
        remainRankIDs.add(rankIDs[i]);
      }
      Vector<NIRankID> deleteRankIDs = new Vector<NIRankID>();
      Vector<NIRankID> pendingIDs = new Vector<NIRankID>();
      Vector<NIRankID> reservedIDs = new Vector<NIRankID>();
      Vector<NIRankID> releaseRankIDs = new Vector<NIRankID>();

      for (int i = 0; i < queryResult.getResourceList().size(); i++)
      {
        // Sort the found ranks by configuration state; whatever is left
        // in remainRankIDs was not found
        int state = ((NIRankImpl) queryResult.getResourceList().
                     get(i)).
            getConfigurationState();
        // State 3 ranks skip reservation and are unassigned directly in the pending step further
        // down.
        if (state == 3)
        {
          pendingIDs.add(((NIRankImpl)
                          queryResult.getResourceList().
                          get(i)).getID());
          remainRankIDs.remove(((NIRankImpl)
                                queryResult.getResourceList().get(i)).getID());
        }
        else if (state == 12
                 || state == 0)
        {
          // Ranks in state 12 or 0 must be reserved first, then unassigned, before they can be
          // deleted.
          reservedIDs.add(((NIRankImpl)
                           queryResult.getResourceList().
                           get(i)).getID());
          remainRankIDs.remove(((NIRankImpl)
                                queryResult.getResourceList().get(i)).getID());
        }
        else if (state == 7)
        {
          // Ranks in state 7 are released and then deleted, with no reserve or unassign step.
          releaseRankIDs.add(((NIRankImpl)
                              queryResult.getResourceList().
                              get(i)).getID());
          remainRankIDs.remove(((NIRankImpl)
                                queryResult.getResourceList().get(i)).getID());
        }
        else
        {
          // Ranks in any other state are deleted as they are.
          deleteRankIDs.add(((NIRankImpl)
                             queryResult.getResourceList().
                             get(i)).getID());
          remainRankIDs.remove(((NIRankImpl)
                                queryResult.getResourceList().get(i)).getID());
        }
      }

      // Reserve the rank if needed before delete
      Vector<NIRankID> reserveRankIDs = new Vector<NIRankID>();
      if (reservedIDs.size() > 0)
      {
        // A rank whose reservation fails is reported with that failure and goes no further.
        NIConfigResult[] reserveIDsResult =
            reserveRank(reservedIDs.toArray(new NIRankID[reservedIDs.size()]),
                        NIReserveNormalRank.option);

        for (int i = 0; i < reserveIDsResult.length; i++)
        {
          if (reserveIDsResult[i].isSuccessful())
          {
            reserveRankIDs.add((NIRankID)
                               reserveIDsResult[i].getResourceID());
          }
          else
          {
            returnResult.add(reserveIDsResult[i]);
          }
        }
      }

      // Unassign the rank before delete
      if (reserveRankIDs.size() > 0)
      {// Rank has been reserved, then it's
      // ready to unassign
        unassignResult =
            unassignRanks(reserveRankIDs.toArray(
                new NIRankID[reserveRankIDs.size()]),
                          NIUnassignReservedRank.option);

        for (int i = 0; i < unassignResult.length; i++)
        {
          // Only ranks whose unassign succeeds are queued for deletion.
          if (unassignResult[i].isSuccessful())
          {
            deleteRankIDs.add((NIRankID)
                              unassignResult[i].getResourceID());
          }
          else
          {
            // release the rank again and report the unassign failure
            releaseResult = releaseRank((NIRankID) unassignResult[i]
                .getResourceID());
            // After a failed unassign, the rank is released again. If the release works, the
            // unassign failure code is reported. If the release also fails, the release failure is
            // reported instead.
            if (releaseResult.isSuccessful())
            {
              returnResult.add(new NIConfigResultImpl(
                  (NIRankID) unassignResult[i]
                  .getResourceID(), false,
                                                      unassignResult[i]
                                                      .getCode()));
            }
            else
            {
              returnResult.add(releaseResult);
            }

          }
        }
      }
      if (releaseRankIDs.size() > 0)
      {// Handle ranks with Released status
        for (int i = 0; i < releaseRankIDs.size(); i++)
        {
          // Each state 7 rank is released one at a time. A failed release is reported, and that
          // rank is not deleted.
          releaseResult = releaseRank(releaseRankIDs.get(i));
          if (releaseResult.isSuccessful())
          {
            deleteRankIDs.add((NIRankID) releaseResult.getResourceID());
          }
          else
          {
            returnResult.add(releaseResult);
          }
        }
      }
      if (pendingIDs.size() > 0)
      {
        // Pending ranks are unassigned with the reserved-rank option, even though no reserve step
        // was run for them.
        NIConfigResult[] unassignReservedIDResult =
            unassignRanks(pendingIDs.toArray(new NIRankID[pendingIDs.size()]),
                          NIUnassignReservedRank.option);

        for (int i = 0; i < unassignReservedIDResult.length; i++)
        {
          if (unassignReservedIDResult[i].isSuccessful())
          {
            deleteRankIDs.add((NIRankID)
                              unassignReservedIDResult[i].getResourceID());
          }
          else
          {
            returnResult.add(unassignReservedIDResult[i]);
          }
        }
      }
      if (deleteRankIDs.size() > 0)
      {
        for (int i = 0; i < deleteRankIDs.size(); i++)
        {
          // Each delete is a separate call. One rank's failure does not stop the others, and every
          // delete result is returned, successful or not.
          returnResult.add(
              executeDelete("IBM.EssRank", deleteRankIDs.get(i),
                            new NIRankConverter()));
        }
      }// end for
      // Ranks that were not found count as deleted
      if (remainRankIDs.size() > 0)
      {
        for (int i = 0; i < remainRankIDs.size(); i++)
        {
          returnResult.add(new NIConfigResultImpl(remainRankIDs.get(i), true,
                                                  0L));
        }
      }
    }
    // Results are grouped by step, not by input position: reserve failures, unassign outcomes,
    // release failures, pending unassign failures, delete results, then ranks that were not found.
    // Callers must match entries by resource ID.
    return returnResult.toArray(new NIConfigResult[returnResult.size()]);
  }

  @Override
  public NIConfigResult reserveRank(NIRankID rankID)
      throws NIServerException
  {
    NIRankID[] rankIDs = new NIRankID[1];
    rankIDs[0] = rankID;
    // The single-rank form uses the normal reservation option and returns the one result.
    NIConfigResult[] result = reserveRank(rankIDs,
                                          NIReserveNormalRank.option);
    return result[0];
  }

  @Override
  public NIConfigResult[] reserveRank(NIRankID[] rankIDs,
                                      NIReserveRankOption reserveOption)
      throws NIServerException
  {
    NIConfigResult[] result = new NIConfigResult[rankIDs.length];
    NIRankConverter iConv = new NIRankConverter();
    // Each rank is a separate action. Results keep input order, and a failure does not stop the
    // remaining ranks.
    for (int i = 0; i < rankIDs.length; i++)
    {
      result[i] =
              executeAction("IBM.EssRank", rankIDs[i],
                            iConv, "reserve",
                            iConv.toReserveAction(reserveOption));
    }

    return result;
  }

  @Override
  public NIConfigResult releaseRank(NIRankID rankID)
      throws NIServerException
  {
    NIRankConverter iConv = new NIRankConverter();

    return (executeAction("IBM.EssRank", rankID, iConv,
                          "release", iConv.toReleaseAction()));
  }

  @Override
  public NIConfigResult[] assignRanks(NIExtentPool extentPool,
                                      NIRankID[] rankIDs)
      throws NIServerException
  {
    NIRankConverter iConv = new NIRankConverter();
    NIConfigResult[] result = new NIConfigResult[rankIDs.length];

    // Each rank is assigned in its own action, so some ranks can end up assigned while others
    // fail.
    for (int i = 0; i < rankIDs.length; i++)
    {
      result[i] =
              executeAction("IBM.EssRank", rankIDs[i],
                            iConv, "assign",
                            iConv.toAssignAction(extentPool));
    }

    return result;
  }

  @Override
  public NIConfigResult[] unassignRanks(NIRankID[] rankIDs)
      throws NIServerException
  {
    // The default unassigns with the reserved-rank option.
    return unassignRanks(rankIDs, NIUnassignReservedRank.option);
  }

  @Override
  public NIConfigResult[] unassignRanks(NIRankID[] rankIDs,
                                        NIUnassignRankOption unassignOption)
      throws NIServerException
  {
    NIRankConverter iConv = new NIRankConverter();
    NIConfigResult[] result = new NIConfigResult[rankIDs.length];

    for (int i = 0; i < rankIDs.length; i++)
    {
      result[i] =
              executeAction("IBM.EssRank", rankIDs[i],
                            iConv, "unassign",
                            iConv.toUnassignAction(unassignOption));
    }

    return result;
  }

  @Override
  public NIConfigQueryResult queryVolumes(NIRankID rankID)
      throws NIServerException
  {
    NIRankConverter iConv = new NIRankConverter();
    return (NIConfigQueryResult) executeQueryAction("IBM.EssRank",
                                                    rankID, iConv,
                                                    "queryLogicalVolumes",
                                                    iConv.toQueryVolumesAction(),
                                                    NIConfigQueryResultImpl.class);
  }

  @Override
  public NIConfigQueryResult queryVolumes(NIRankID[] rankIDs)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException, NIUnauthorizedServerException
  {
    List volumeList = new ArrayList();
    for (int i = 0; i < rankIDs.length; i++)
    {
      NIConfigQueryResult result =
              queryVolumes(rankIDs[i]);
      // The first failing rank ends the loop, and its result is returned as is. Volumes already
      // gathered from earlier ranks are dropped.
      if (!result.isSuccessful())
      {
        return result;
      }
      volumeList.addAll(result.getResourceList());
    }
    // An empty rankIDs array gives an empty, successful result with code 0.
    return new NIConfigQueryResultImpl(volumeList, true,
                                       0L);
  }

  @Override
  public NIQueryRankVolumesResult[] queryRankVolumes(NIRankID[] rankIDs)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException, NIUnauthorizedServerException
  {
    NIQueryRankVolumesResult[] result =
        new NIQueryRankVolumesResult[rankIDs.length];

    // Every rank gets its own result, and a failure does not stop the loop. A failed entry carries
    // the query code and a null volume list.
    for (int i = 0; i < rankIDs.length; i++)
    {
      List volumeList = new ArrayList();
      NIRankConverter iConv = new NIRankConverter();
      NIConfigQueryResult queryResult = (NIConfigQueryResult)
          executeQueryAction(
              "IBM.EssRank",
              rankIDs[i], iConv,
              "queryLogicalVolumes",
              iConv.toQueryVolumesAction(),
              NIConfigQueryResultImpl.class);

      if (queryResult.isSuccessful())
      {
        volumeList.addAll(queryResult.getResourceList());
        result[i] =
                new NIQueryRankVolumesResultImpl(rankIDs[i], volumeList, true,
                                                 0L);
      }
      else
      {
        result[i] =
                new NIQueryRankVolumesResultImpl(rankIDs[i], null, false,
                                                 queryResult.getCode());

      }
    }
    return result;
  }

}
