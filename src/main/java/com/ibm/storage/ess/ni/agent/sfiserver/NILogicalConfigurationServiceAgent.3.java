package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIAddressGroupConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NILSSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeGroupConverter;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeTritonStatusResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeGroupUsageResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Protected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520ProtectedVarSize;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Unprotected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520UnprotectedVarSize;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteCKDOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteFBOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteForced;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigBatchResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeTritonStatusResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.util.NIByteArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent
    implements NILogicalConfigurationService
{

  private static final SmartLogger logger = new SmartLogger(NILogicalConfigurationServiceAgent.class, false);

  @Override
  public NIConfigResult[] deleteVolumes(NIVolumeID[] volumeID, NIVolumeDelete[] delete)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException
  {
    ArrayList deleteVolumes = new ArrayList();
    NIVolumeConverter converter = new NIVolumeConverter();
    NIConfigBatchResultImpl[] imps = null;

    // A single volume always goes serially, even when batching is supported.
    if(volumeID.length == 1)
    {
      logger.debug_general("Only one volume is specified. Delete volume serially");
      deleteVolumes.addAll(deleteVolumesSerially(volumeID, delete));
    } else
    {
      if(!isBatchSupported())
      {
        logger.debug_general("File /essni/etc/noBatchVolumeConfig exists. Delete volumes serially.");
        deleteVolumes.addAll(deleteVolumesSerially(volumeID, delete));
      } else
      {
        // Groups the volumes by LSS so that each batch stays within one LSS. Results come back in
        // map iteration order, not input order.
        HashMap volumesByLSS = new HashMap();
        for(int i = 0; i < volumeID.length; i++)
        {
          if(volumesByLSS.get(volumeID[i].getLSS()) == null)
          {
            volumesByLSS.put(volumeID[i].getLSS(), new ArrayList());
          }
          ((ArrayList)volumesByLSS.get(volumeID[i].getLSS())).add(volumeID[i]);
        }
        // device type to check against: 0 for CKD only, 1 for FB only, -1 for no restriction
        int deleteType = -1;
        NIVolumeDelete forceDelete = null;
        // If several device-type options are given, the last one wins.
        for(int i = 0; i < delete.length; i++)
        {
          if(delete[i] instanceof NIVolumeDeleteCKDOnly) deleteType = 0;
          else if(delete[i] instanceof NIVolumeDeleteFBOnly) deleteType = 1;
          else if(delete[i] instanceof NIVolumeDeleteForced) forceDelete = delete[i];
        }
        Iterator lssList = volumesByLSS.keySet().iterator();
        while(lssList.hasNext())
        {
          Object lss = lssList.next();
          ArrayList volumeList = (ArrayList)volumesByLSS.get(lss);
          int lssNumber = ((NIVolumeID)volumeList.get(0)).getLSS().getLSSNumber();
          // If a device-type restriction was requested and the cache reports volumes defined in
          // this LSS of the other type, every requested volume in the LSS is rejected with one
          // fixed code and none is sent to the server. The check is skipped when the cache reports
          // no volumes defined.
          if(deleteType != -1 && NIAgentCache.CACHE.areVolumesDefined(lssNumber) && !NIAgentCache.CACHE.isType(deleteType, lssNumber))
          {
            for(int i= 0; i < volumeList.size(); i++)
            {
              deleteVolumes.add(new NIConfigResultImpl((NIResourceID)volumeList.get(i), false, -1099694066L));
            }
          } else
          {
            if(volumeList.size() == 1)
            {
              logger.debug_general("Only one volume in LSS" + ((NIVolumeID)volumeList.get(0)).getLSS() + ". Delete volume serially.");
              deleteVolumes.addAll(deleteVolumesSerially((NIVolumeID[])volumeList.toArray(new NIVolumeID[1]), delete));
            } else
            {
              // delete in batches of at most 32 volumes
              int start = 0;
              while(start < volumeList.size())
              {
                ArrayList<NIVolumeID> volumes = new ArrayList();
                // Splits the LSS's volumes into chunks of at most 32, for example 70 volumes give
                // batches of 32, 32 and 6.
                if(volumeList.size() - start < 32)
                {
                  volumes.addAll(volumeList.subList(start, volumeList.size()));
                  start = volumeList.size();
                } else
                {
                  volumes.addAll(volumeList.subList(start, start + 32));
                  start = start + 32;
                }
                // The batch is addressed through its first volume's ID. Only the forced-delete
                // option is passed here; the CKD/FB restriction was already checked above.
                imps = (NIConfigBatchResultImpl[])
                    executeBatchClassAction(
                        "IBM.EssLogicalVolume",
                        (NIResourceID)volumes.get(0), converter, "deleteVolumes",
                        converter.toMutipleVolumesDeleteAction((NIVolumeID[])volumes.toArray(new NIVolumeID[volumes.size()]), forceDelete));
                // Only the first batch result is checked for a retry request. If it asks for one,
                // the whole batch is reissued one volume at a time with the caller's full option
                // list, not just the forced-delete option.
                if(imps[0].needsReTry())
                {
                  logger.warning("Deletion failed. Retry the operation serially.");
                  deleteVolumes.addAll(deleteVolumesSerially((NIVolumeID[])volumes.toArray(new NIVolumeID[volumes.size()]), delete));
                } else
                {
                  // A single result covers the whole batch, so it is copied to every volume in the
                  // batch. Otherwise each result carries its own resource ID.
                  if(imps.length == 1)
                  {
                    for(int i = 0; i < volumes.size(); i++)
                    {
                      deleteVolumes.add(new NIConfigResultImpl((NIResourceID)volumes.get(i),
                                                               imps[0].isSuccessful(),
                                                               imps[0].getCode()));
                    }
                  } else
                  {
                    for(int i= 0; i < imps.length; i++)
                    {
                      deleteVolumes.add(new NIConfigResultImpl(imps[i].getResourceID(),
                                                               imps[i].isSuccessful(),
                                                               imps[i].getCode()));
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return (NIConfigResult[])deleteVolumes.toArray(new NIConfigResult[deleteVolumes.size()]);
  }

  @Override
  public NIConfigResult[] modifyVolumes(NIVolume[] volume) throws NIServerException
  {
    List<NIConfigResult> modifiedVolumes = new ArrayList();
    NIConfigResult[] retValue = null;
    int errorCode = 0;
    Map map = null;
    NIConfigResult result = null;

    // In this case no modify is issued. Every volume in a locally owned LSS gets the same failure
    // code.
    if(NISefcStorageAgent.isAllTSEMigration(this, volume))
    {
      for(int i = 0; i < volume.length; i++)
      {
        int lssNumber = ((NIVolumeID)volume[i].getID()).getLSS().getLSSNumber();
        if(NIAgentCache.CACHE.isLocallyOwned(lssNumber)) {
          modifiedVolumes.add(new NIConfigResultImpl(volume[i].getID(), false, -1101835166L));
        }
      }
    } else
    {
      // The VRAV configuration and the modifies run under one lock on this agent, so concurrent
      // calls do not interleave them.
      synchronized(this) {
        map = NISefcStorageAgent.configureVRAV(this, volume, true);
        for(int i = 0; i < volume.length; i++)
        {
          int lssNumber = ((NIVolumeID)volume[i].getID()).getLSS().getLSSNumber();
          // Volumes in LSSs that are not locally owned get no entry. The result array can be
          // shorter than the input and its positions need not match it.
          if(NIAgentCache.CACHE.isLocallyOwned(lssNumber))
          {
            errorCode = precheckForISystemVolume(volume[i]);
            if(errorCode == 0)
            {
              if(((NIVolumeImpl)volume[i]).isCapacityValid())
                result = executeModify("IBM.EssLogicalVolume", volume[i], new NIVolumeConverter());
              else
                result = new NIConfigResultImpl(volume[i].getID(), false, -1101829735L);
              // The VRAV outcome is applied to both executed and capacity-rejected results, but
              // not to precheck failures.
              result = updateVolumeResultWithVRAVRet(volume[i], map, result);
            } else
            {
              result = new NIConfigResultImpl(volume[i].getID(), false, errorCode);
            }
            modifiedVolumes.add(result);
          }
        }
      }
    }

    // Returns null, not an empty array, when no volume produced a result.
    if(!modifiedVolumes.isEmpty())
    {
      retValue = (NIConfigResult[])modifiedVolumes.toArray(new NIConfigResult[modifiedVolumes.size()]);
    }

    return retValue;
  }

  private int precheckForISystemVolume(NIVolume volume)
  {
    int errorCode = 0;

    NIVolumeImpl theImpl = (NIVolumeImpl)volume;
    // Only 520-byte block volumes are restricted. Changing the data type is reported ahead of a
    // capacity change when both were set. Any other volume returns 0.
    if(theImpl.getDataType().equals(NIDataTypeBlock520Protected.Option) ||
   theImpl.getDataType().equals(NIDataTypeBlock520ProtectedVarSize.Option) ||
   theImpl.getDataType().equals(NIDataTypeBlock520Unprotected.Option) ||
   theImpl.getDataType().equals(NIDataTypeBlock520UnprotectedVarSize.Option))
    {
      if(theImpl.getSetMethods().contains("setDataType"))
      {
        errorCode = -1101831097;
      } else if(theImpl.getSetMethods().contains("setRequestedCapacity"))
      {
        errorCode = -1101831056;
      }
    }

    return errorCode;
  }

  @Override
  public NIConfigQueryResult getLogicalSubsystems(NIESSID over) throws NIServerException {

    NIConfigQueryResult essResult = executeQuery("IBM.EssStorageFacilityImage", null, new NIESSConverter());

    NIConfigQueryResult retResult = null;

    // A failed storage facility image query is returned as is. A successful one must hold at least
    // one image, because its first entry supplies the ESS ID.
    if (essResult.getCode() != 0) {
      retResult = essResult;
    } else {
      retResult = executeQuery("IBM.EssLogicalSubsystem", null, new NILSSConverter());

      if (retResult.getCode() == 0) {
        Iterator iter = retResult.getResourceList().iterator();

        while (iter.hasNext()) {
          NILSSImpl theLSS = (NILSSImpl)iter.next();
          // Rebuilds each LSS ID with the image's ESS ID, keeping the LSS number and SSID.
          theLSS.setID(new NILSSID((NIESSID)((NIESS)essResult.getResourceList().get(0)).getID(), ((NILSSID)theLSS.getID()).getLSSNumber(),
                                               ((NILSSID)theLSS.getID()).getSSID()));
        }
      }
    }

    return retResult;
  }

  @Override
  public NIConfigQueryResult getLogicalSubsystems(NIESSID essId, NIDeviceType deviceType)
      throws NIServerException {

    NIConfigQueryResult essResult = executeQuery("IBM.EssStorageFacilityImage", null, new NIESSConverter());

    NIConfigQueryResult retResult = null;

    if (essResult.getCode() != 0) {
      retResult = essResult;
    } else {
      NILSSConverter converter = new NILSSConverter();
      retResult = executeQuery("IBM.EssLogicalSubsystem", converter.toSelectStringWithDeviceType(deviceType), converter);

      if (retResult.getCode() == 0) {
        Iterator iter = retResult.getResourceList().iterator();

        while (iter.hasNext()) {
          NILSSImpl theImpl = (NILSSImpl)iter.next();
          theImpl.setID(new NILSSID((NIESSID)((NIESS)essResult.getResourceList().get(0)).getID(),
              ((NILSSID)theImpl.getID()).getLSSNumber(),
              ((NILSSID)theImpl.getID()).getSSID()));
        }
      }
    }
    return retResult;
  }

  @Override
  public NIConfigQueryResult getLogicalSubsystems(NILSSID[] identifier) throws NIServerException {
    // A null or empty array, or a null first element, gives a successful empty result without
    // querying.
    if (identifier == null || identifier.length == 0 || identifier[0] == null)
    {
      return new NIConfigQueryResultImpl(new ArrayList(0), true, 0);
    }

    NIESSID old = identifier[0].getESS();
    // The ESS ID is taken from the first identifier, with the WWNN replaced by the cached one.
    // Every returned LSS is given this ESS ID.
    NIESSID newid = new NIESSID(old.getType(),
        old.getManufacturePlant(),
        old.getSequence(),
        old.getModel(),
        NIAgentCache.CACHE.getWWNN());


    NIConfigQueryResult retResult = executeQuery("IBM.EssLogicalSubsystem", createIdQueryString(identifier, new NILSSConverter()), new NILSSConverter());

    if (retResult.getCode() == 0) {
      Iterator iter = retResult.getResourceList().iterator();

      while (iter.hasNext()) {
        NILSSImpl theImpl = (NILSSImpl)iter.next();
        theImpl.setID(new NILSSID((NIESSID)newid,
            ((NILSSID)theImpl.getID()).getLSSNumber(),
            ((NILSSID)theImpl.getID()).getSSID()));
      }

    }

    return retResult;
  }

  @Override
  public NIConfigCreatedResult createLogicalSubsystem(NILSS lss) throws NIServerException {
    return executeCreate("IBM.EssLogicalSubsystem",
        lss,
        new NILSSConverter());
  }

  @Override
  public NIConfigResult[] deleteLogicalSubsystems(NILSSID[] identifier) throws NIServerException {
    // One result per identifier in input order. Each delete is issued on its own, so one failure
    // does not stop the rest.
    NIConfigResult[] retResults = new NIConfigResult[identifier.length];
    for(int j = 0; j < identifier.length; j++)
    {
      retResults[j] = executeDelete("IBM.EssLogicalSubsystem", identifier[j], new NILSSConverter());
    }
    return retResults;
  }

  @Override
  public NIConfigResult[] modifyLogicalSubsystems(NILSS[] impl) throws NIServerException {
    // One result per LSS in input order, each modified independently.
    NIConfigResult[] retResults = new NIConfigResult[impl.length];
    for(int j = 0; j < impl.length; j++)
    {
      retResults[j] = executeModify("IBM.EssLogicalSubsystem", impl[j], new NILSSConverter());
    }

    return retResults;
  }

  @Override
  public NIConfigQueryResult getAddressGroups(NIESSID identifier) throws NIServerException {
    return executeQuery("IBM.EssAddressGroup", null, new NIAddressGroupConverter());
  }


  @Override
  public NIConfigQueryResult getAddressGroups(NIAddressGroupID[] identifier) throws NIServerException {
    return executeQuery("IBM.EssAddressGroup", createIdQueryString(identifier, new NIAddressGroupConverter()).toString(), new NIAddressGroupConverter());
  }

  @Override
  public NIConfigQueryResult getVolumeGroups(NIESSID over) throws NIServerException {
    NIConfigQueryResult retResult = executeQuery("IBM.EssVolumeGroup", null, new NIVolumeGroupConverter());

    if(retResult.getCode() != 0)
      return retResult;

    NIConfigQueryResult maskResult = null;
    Iterator iter = retResult.getResourceList().iterator();
    while(iter.hasNext())
    {
      NIVolumeGroup theImpl = (NIVolumeGroup)iter.next();

      String methodName = null;
      NIVolumeGroupType theType = theImpl.getType();
      // Map-256 groups are read with getVolumeMap, all others with getVolumeMask.
      if(theType instanceof NIVolumeGroupTypeSCSIMap256 || theType instanceof NIVolumeGroupTypeSCSI520Map256)
        methodName = "getVolumeMap";
      else
        methodName = "getVolumeMask";

      maskResult = (NIConfigQueryResult)executeQueryAction("IBM.EssVolumeGroup",
          theImpl.getID(),
          new NIVolumeGroupConverter(),
          methodName, null,
          NIConfigQueryResultImpl.class);

      // A failed read marks the whole result unsuccessful with that read's code, but the loop
      // still goes on. A later failure replaces the code, and the failed group's volume list is
      // left unset.
      if(maskResult.getCode() != 0)
      {
        logger.warning("Volume Map/Mask did not get retrieved successfully.");
        retResult = new NIConfigQueryResultImpl(retResult.getResourceList(), false, maskResult.getCode());
        continue;
      }
      /************
       The query returns the volume list as its first result.
       *************/
      theImpl.setVolumeGroupList((NIVolumeGroupVolumeList)(((NIConfigQueryResult)maskResult).getResourceList().get(0)));
     }
     return retResult;
  }

  @Override
  public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] identifier) throws NIServerException {
    NIConfigQueryResult retResult = executeQuery("IBM.EssVolumeGroup",
        createIdQueryString(identifier, new NIVolumeGroupConverter()),
        new NIVolumeGroupConverter());

    if(retResult.getCode() != 0)
      return retResult;

    NIConfigQueryResult maskResult = null;
    Iterator iter = retResult.getResourceList().iterator();
    while(iter.hasNext())
    {
      NIVolumeGroup theImpl = (NIVolumeGroup)iter.next();

      String methodName = null;
      NIVolumeGroupType theType = theImpl.getType();
      // Same map/mask choice as in the query over all volume groups.
      if(theType instanceof NIVolumeGroupTypeSCSIMap256 || theType instanceof NIVolumeGroupTypeSCSI520Map256)
        methodName = "getVolumeMap";
      else
        methodName = "getVolumeMask";

      maskResult = (NIConfigQueryResult)executeQueryAction("IBM.EssVolumeGroup",
          theImpl.getID(),
          new NIVolumeGroupConverter(),
          methodName, null,
          NIConfigQueryResultImpl.class);

      // Same handling as above: a failure sets the overall code, and the remaining groups are
      // still read.
      if(maskResult.getCode() != 0)
      {
        logger.warning("Volume Map/Mask did not get retrieved successfully.");
        retResult = new NIConfigQueryResultImpl(retResult.getResourceList(), false, maskResult.getCode());
        continue;
      }
      /************
       The query returns the volume list as its first result.
       *************/
      theImpl.setVolumeGroupList((NIVolumeGroupVolumeList)(((NIConfigQueryResult)maskResult).getResourceList().get(0)));
     }
     return retResult;
  }

  @Override
  public NIQueryVolumeTritonStatusResult[] queryVolumesWithTritonStatus(NIVolumeGroupID[] identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException
  {
    NIConfigQueryResult volumeGroupQueryResult = getVolumeGroups(identifier);
    NIQueryVolumeTritonStatusResult[] result = null;
    if(!volumeGroupQueryResult.isSuccessful())
    {
      // On failure there is one unsuccessful result per requested ID, all with the query's code.
      // On success there is one result per returned group instead.
      result = new NIQueryVolumeTritonStatusResult[identifier.length];
      for(int i = 0; i < identifier.length; i++)
      {
        result[i] = new NIQueryVolumeTritonStatusResultImpl(identifier[i],
            null,
            null,
            false,
            volumeGroupQueryResult.getCode());
      }

      return result;
    }

    Map tritonQueryResults = new HashMap();
    List<NIVolumeGroup> volumeGroups = volumeGroupQueryResult.getResourceList();
    result = new NIQueryVolumeTritonStatusResult[volumeGroups.size()];
    for(int i = 0; i < volumeGroups.size(); i++) {
      NIVolumeGroup volumeGroup = volumeGroups.get(i);
      List<NIVolumeID> volumesInVolumeGroup = volumeGroup.getVolumeGroupList().getVolumesInVolumeGroup();
      if(volumesInVolumeGroup != null && !volumesInVolumeGroup.isEmpty())
      {
        /****************************************************
         * Find out all the LSS's in the volume group
         ****************************************************/
        Set<NILSSID> lssSet = new TreeSet();
        for(int j = 0; j < volumesInVolumeGroup.size(); j++)
        {
          lssSet.add(volumesInVolumeGroup.get(j).getLSS());
        }

        /****************************************************
         * Query triton bitmap for lss that are not queried before
         ****************************************************/
        Iterator<NILSSID> lssSetIter = lssSet.iterator();
        NIConfigQueryResult queryBitmapResult = null;
        while(lssSetIter.hasNext())
        {
          NILSSID theLSS = lssSetIter.next();
          // The map is shared across all groups in this call, so each LSS is queried at most once.
          // Failed results are stored too and are not retried for later groups.
          if(!tritonQueryResults.containsKey(theLSS))
          {
            queryBitmapResult = (NIConfigQueryResult)executeQueryAction("IBM.EssLogicalSubsystem",
                theLSS,
                new NILSSConverter(),
                "queryCooperativeCachingEnabled", null,
                NIConfigQueryResultImpl.class);
            if(!queryBitmapResult.isSuccessful())
            {
              logger.debug_general("Query triton bitmap on LSS " + theLSS + ", sense code " + Integer.toHexString(queryBitmapResult.getCode()));
            }
            tritonQueryResults.put(theLSS, queryBitmapResult);
          } //if no query result stored yet for this lss
        } //lss loop

        result[i] = generateTritonStatusResult((NIVolumeGroupID)volumeGroup.getID(), volumesInVolumeGroup, tritonQueryResults);
        lssSet.clear();
      } else //volume group empty triton query result
      {
       // An empty group gets a successful result with no volumes and no statuses.
       result[i] = new NIQueryVolumeTritonStatusResultImpl((NIVolumeGroupID)volumeGroup.getID(),
                                                            new ArrayList(),
                                                            new int[0],
                                                            true,
                                                            0);
      }
    } //volume group loop

    tritonQueryResults.clear();
    return result;
  }

  private NIQueryVolumeTritonStatusResult generateTritonStatusResult(NIVolumeGroupID vID,
                                                                     List<NIVolumeID> volIDs,
                                                                     Map queryBitmapResults)
  {
    int overallQueryResult = 0;
    int[] volumeTritonStatus = new int[volIDs.size()];
    for(int i = 0; i < volumeTritonStatus.length; i++)
    {
      NIVolumeID theVolume = volIDs.get(i);
      // status values: -1 not applicable, 1 not configured, 2 enabled, 3 disabled, 4 not available
      volumeTritonStatus[i] = -1;
      NIConfigQueryResult lssQueryResult =
          (NIConfigQueryResult)queryBitmapResults.get(theVolume.getLSS());
      if(lssQueryResult != null)
      {
        if(lssQueryResult.isSuccessful())
        {
          if(!lssQueryResult.getResourceList().isEmpty())
          {
            // Each volume has one bit in the bitmap: byte volNumber/8, bit volNumber%8. For
            // example, volume 19 reads byte 2, bit 3. A set bit gives 2, a clear bit gives 3.
            volumeTritonStatus[i] =
                 ((NIByteArray)lssQueryResult.getResourceList().get(0)).bitIsSet(theVolume.getVolNumber()/8,
                                                                                 theVolume.getVolNumber()%8)?
                                                             2 : 3;
          }
        } else //not able to query lss's triton bitmap
        {
          if(lssQueryResult.getCode() == -1101766652)
          {
            volumeTritonStatus[i] = 1;
          } else if(lssQueryResult.getCode() == -1101766651 ||
                    lssQueryResult.getCode() == -1101766648)
          {
            volumeTritonStatus[i] = 4;
          } else //some other query error
          {
            // Keeps only the first unrecognised error. That error makes the whole group result
            // unsuccessful, while the other volumes keep their statuses.
            if(overallQueryResult == 0) overallQueryResult = lssQueryResult.getCode();
          }
        }
      }
    }

    return new NIQueryVolumeTritonStatusResultImpl(vID, volIDs, volumeTritonStatus,
                                                   overallQueryResult==0, overallQueryResult);
  }

  @Override
  public NIVolumeGroupUsageResult queryVolumeGroupUsage(NIVolumeGroupID identifier, int queryStart, int maxQuery)
      throws NIServerException {
    // Always throws; this service does not support the query.
    throw new NIUnsupportedException("The method is unsupported.");
  }

}
