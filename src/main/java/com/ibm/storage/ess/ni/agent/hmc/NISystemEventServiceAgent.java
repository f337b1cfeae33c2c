/*
 * Serves system-event queries and severity changes from a singleton database manager, and runs a
 * batched validation that deactivates events whose condition no longer holds. validateSystemEvents
 * reads active events (severity 2 and 3) in pages of MAX_QUERY_COUNT. It checks each page locally
 * with getInvalidSystemEvents, then removes those types and sends the rest, as reflective
 * commands, to two nodes per ESS. processCommand places each reply into the static NIGroupCTB at
 * the slot commandIndexMap gives its command ID. Every invalid ID is then passed to
 * markSystemEventInactive. The static sfID and essIDs cache lookups from the domain service agent
 * across calls.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareResourceQueryAdapter;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCSystemEventEnablement;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIGroupCTB;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHardwareResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIAbstractHardwareResource;
import com.ibm.storage.ess.ni.resource.hardware.NIDACardImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIDCUPSImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIHACardImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIHMCImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIIOEnclosureImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIIOPortImpl;
import com.ibm.storage.ess.ni.resource.hardware.NINodeImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageDriveImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageEnclosureImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageSystemImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIHMCSystemEventEnablementImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.services.NISystemEventService;
import com.ibm.storage.ess.ni.systemevent.NISystemEventDatabaseManager;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NISystemEventServiceAgent implements NISystemEventService {

  private static final Logger logger = NILoggerFactory
      .getLogger(NISystemEventServiceAgent.class);
  // database manager, which is used to query the stored system events.
  private NISystemEventDatabaseManager eventDataBaseMgr = NISystemEventDatabaseManager
      .getInstance();
  // ess id list used all over the class.
  private static List<NIESSID> essIDs = new ArrayList<NIESSID>();
  // storage facility id used all over the class.
  private static NIStorageFacilityID sfID = null;

  /**
   * Holds the one instance handed out by getInstance; it stays null until the first call.
   */
  private static NISystemEventServiceAgent agent = null;
  // the max event number which will be queried from the database and validated in one round.
  private static int MAX_QUERY_COUNT = 2500;

  // ctb table gathering the validating results from the LPARs.
  static NIGroupCTB groupCTB = null;
  // used to map the response command index with command id
  static Map commandIndexMap;

  /**
   * Private, so instances come only from getInstance.
   */
  private NISystemEventServiceAgent() {

  }

  /**
   * Creates the agent on the first call and returns that same object on every later call.
   */
  public static NISystemEventServiceAgent getInstance() {
    if (agent == null) {
      agent = new NISystemEventServiceAgent();
    }
    return agent;
  }

  @Override
  public NIConfigQueryResult getSystemEvents()
      throws NIUnsupportedException, NIServerException,
      NIUnauthorizedServerException, NIUnavailableServerException {
    // Throws NIUnsupportedException before the database is touched when system events are switched
    // off; otherwise the result is always built as successful with code 0.
    checkSystemEventEnabled();
    return new NIConfigQueryResultImpl(eventDataBaseMgr.getSystemEvents(),
        true, 0);
  }

  @Override
  public NIConfigQueryResult getSystemEvents(NISystemEventID startEventID,
      int maxNumberToReturn) throws NIUnsupportedException,
      NIServerException, NIUnauthorizedServerException,
      NIUnavailableServerException {
    // The start ID and the maximum count go straight to the database manager; this method applies
    // no paging of its own.
    checkSystemEventEnabled();
    return new NIConfigQueryResultImpl(eventDataBaseMgr.getSystemEvents(
        startEventID, maxNumberToReturn), true, 0);
  }

  @Override
  public NIConfigQueryResult getSystemEvent(NISystemEventID eventID)
      throws NIUnsupportedException, NIServerException,
      NIUnauthorizedServerException, NIUnavailableServerException {
    checkSystemEventEnabled();
    // ArrayList accepts null, so if the manager returns null for an unknown ID the result is a
    // one-element list holding null, still marked successful.
    List resourceList = new ArrayList();
    resourceList.add(eventDataBaseMgr.getSystemEvent(eventID));
    return new NIConfigQueryResultImpl(resourceList, true, 0);
  }

  @Override
  public NIHMCSystemEventEnablement isSystemEventEnabled()
      throws NIUnsupportedException, NIServerException,
      NIUnauthorizedServerException, NIUnavailableServerException {
    // Unlike the query methods, this one does not call checkSystemEventEnabled, so it answers even
    // when events are off. It reports whether dual HMCs are configured, the HMC, and the enabled
    // flag itself.
    return new NIHMCSystemEventEnablementImpl(true, 0, NISecurityUtil
        .dualHMCsConfigured(), NISecurityUtil.getHMC(), NISystemEventAgent
        .isSystemEventEnabled());
  }

  @Override
  public NIConfigResult markSystemEventActive(NISystemEventID eventID)
      throws NIUnsupportedException, NIServerException,
      NIUnauthorizedServerException, NIUnavailableServerException {
    checkSystemEventEnabled();
    // Moves an inactive event back to active: 5 becomes 3 and 4 becomes 2, then the record is
    // written back. Example: an event at severity 4 whose auto-deactivated flag is false ends at 2
    // with a successful result. An event the database lacks, an auto-deactivated event, and an
    // event at any other severity each return a failed result, each with its own code.
    NISystemEventImpl event = eventDataBaseMgr.getSystemEvent(eventID);
    if (event == null) {
      // A missing event gets a code distinct from the auto-deactivated and wrong-severity failures
      // below, so callers can tell the three cases apart.
      return new NIConfigResultImpl(eventID, false, -1099681790);
    }
    // only inactive events (severity 5 and 4) can be turned back to active (3 and 2),
    // and not when they have been deactivated automatically.
    if (event.getSeverity() == 5) {
      if (event.isAutoDeactivated()) {
        return new NIConfigResultImpl(eventID, false, -1099681789);

      } else {
        event.setSeverity(3);
        eventDataBaseMgr.updateSystemEvent(event);
      }
    } else if (event.getSeverity() == 4) {
      if (event.isAutoDeactivated()) {
        return new NIConfigResultImpl(eventID, false, -1099681789);

      } else {
        event.setSeverity(2);
        eventDataBaseMgr.updateSystemEvent(event);
      }

    } else {
      // Events already at 2 or 3, or at any other severity, are refused here rather than treated
      // as a no-op.
      return new NIConfigResultImpl(eventID, false, -1099681788);
    }
    return new NIConfigResultImpl(eventID, true, 0);
  }

  @Override
  public NIConfigResult markSystemEventInactive(NISystemEventID eventID)
      throws NIUnsupportedException, NIServerException,
      NIUnauthorizedServerException, NIUnavailableServerException {
    checkSystemEventEnabled();
    // Maps 3 to 5 and 2 to 4 and sets the auto-deactivated flag. That flag is exactly what
    // markSystemEventActive checks, so an event passed through here cannot be reactivated by that
    // method afterwards. validateSystemEvents uses this method for every invalid ID it collects.
    NISystemEventImpl event = eventDataBaseMgr.getSystemEvent(eventID);
    if (event == null) {
      return new NIConfigResultImpl(eventID, false, -1099681790);
    }
    // active events (severity 3 and 2) are turned into inactive ones (5 and 4),
    // and the autoDeactivated flag is set.

    if (event.getSeverity() == 3) {
      event.setSeverity(5);
      event.setAutoDeactivated(true);
      eventDataBaseMgr.updateSystemEvent(event);

    } else if (event.getSeverity() == 2) {
      event.setSeverity(4);
      event.setAutoDeactivated(true);
      eventDataBaseMgr.updateSystemEvent(event);

    }
    // Reached for every severity, including those left untouched, so a successful result does not
    // mean the record changed.
    return new NIConfigResultImpl(eventID, true, 0);
  }

  private void checkSystemEventEnabled() throws NIUnsupportedException {
    // Guards the read and mark methods. validateSystemEvents, getInvalidSystemEvents,
    // addSystemEvent, deleteSystemEvent and getSystemEvents(int[]) do not call it directly. When
    // events are off, validation still runs, but each mark call throws and is logged per event.
    if (!NISystemEventAgent.isSystemEventEnabled()) {
      throw new NIUnsupportedException("System Event is not supported.");
    }
  }

  /**
   * Validates the stored events and marks the invalid ones inactive; synchronized so that
   * only one validation runs at a time.
   */
  @Override
  public synchronized NIConfigResult validateSystemEvents()
      throws NIUnsupportedException, NIUnauthorizedServerException,
      NIUnavailableServerException, NIServerException {
    // Each round takes up to MAX_QUERY_COUNT events of severity 2 or 3. It validates them on the
    // HMC and on the LPARs, marks the invalid ones inactive, then asks for the next range anchored
    // at the last event of the round. The loop ends when a query returns null or an empty list.
    // Example: 6000 active events give rounds of 2500, 2500 and 1000, and eventCount sums the
    // batch sizes. A failure to connect or a message router error returns code 2; any other
    // exception returns code 1. Marks made in earlier rounds stay in place either way.
    long startTime = System.currentTimeMillis();
    int eventCount = 0;
    NIMRCommandCommunicator comm = null;
    NISystemEventValidateResultReceiver rcvr = null;
    // One communicator serves all rounds. It is connected only in rounds that have events left for
    // the LPARs, and the finally block disconnects it at the end of each such round.
    NIMessageRouterAddress address = new NIMessageRouterAddress(
        24,
        NIMessageRouterMetaData.getEssServerName());
    comm = new NIMRCommandCommunicator(address);

    // Cleared at the top of each round, so only the current batch's IDs are marked inactive.
    List invalidEvents = new ArrayList(); // the ones will be validated and removed.
    List filteredPassableEvents = null; // the ones can be validated on LPAR

    // storage facility id is used all over this class.
    if (sfID == null) {
      // Loaded once and kept in the static field; if the domain lookup fails it stays null and
      // every result below carries a null ID.
      sfID = getStorageFacilityID();
    }
    try {
      // get system events having maximum id
      NISystemEventImpl event = eventDataBaseMgr
          .getSystemEventWithMaxEventId();
      if (event == null) { // no event is stored in DB, return ok directly.
        return new NIConfigResultImpl(sfID, true, 0);
      }
      // it starts from the end (the newest event included), get all events of severity 2 and 3.
      List events = eventDataBaseMgr.getSystemEventsRange(null, null,
          new int[] { 2, 3 },
          null, MAX_QUERY_COUNT, true);
      // validate step by step.
      while (events != null && events.size() > 0) {
        invalidEvents.clear();
        // Taken before removeHMCSystemEvents trims the list, so the next range is anchored on the
        // last event of the full batch, not the filtered one.
        NISystemEventID startID = ((NISystemEventImpl) events.get(events
            .size() - 1)).getID();
        // Counts every fetched event, including those checked only on the HMC; it feeds the
        // closing timing log.
        eventCount += events.size();
        logger.debug_general("The number of Warning and Error "
            + "events from database: " + events.size());
        // The local checks see the whole batch, but only types that getInvalidSystemEvents has a
        // validator for can come back as invalid IDs.
        NIConfigQueryResult invalidEventsResult = getInvalidSystemEvents(events);
        if (invalidEventsResult != null && invalidEventsResult.isSuccessful()) {
          logger.debug_general("invalid events count on HMC: "
              + invalidEventsResult.getResourceList().size());
          invalidEvents.addAll(invalidEventsResult.getResourceList());
        }

        // HMC has already validated certain events, the other ones are passed to LPAR
        // clean them and send them to LPAR
        filteredPassableEvents = removeHMCSystemEvents(events);

        // removeHMCSystemEvents edits the list in place and returns it, so events and
        // filteredPassableEvents are the same object from here on.
        logger
            .debug_general("The number of Warning and Error "
                + "events that will pass to lpar: "
                + filteredPassableEvents.size());
        // The connect, receiver and command exchange run only when some events remain after
        // filtering.
        if (filteredPassableEvents.size() > 0) {
          try {
            // A failed connect ends the whole validation with code 2; the finally block still
            // runs, with rcvr possibly still null.
            if (!comm.connect()) {
              logger
                  .error("Failed to start validate result receiver, quit!");
              return new NIConfigResultImpl(sfID, false, 2);
            }
            // Started before any command is sent, so it is already running when replies come back.
            rcvr = new NISystemEventValidateResultReceiver(comm);
            rcvr.start();
            Object[] args = { filteredPassableEvents };
            // commandIndexMap and groupCTB are static so the static processCommand can find the
            // slot for a reply. Both must exist before the first send, and the finally block
            // resets them.
            commandIndexMap = new HashMap();
            // getCommands fills commandIndexMap while building the commands, which is why the map
            // is created just before this call.
            NICommand[] cmds = getCommands(args);
            groupCTB = new NIGroupCTB(cmds);
            // command sending...
            for (int i = 0; i < cmds.length; i++) {
              if (!comm.send(cmds[i])) {
                NICommandID id = cmds[i].getID();
                logger.error("Failed to send command " + cmds[i]
                    + " to " + cmds[i].getAddress()
                    + ", use a null response instead.");

                // treat this as a row with no data record.
                int index = ((Integer) commandIndexMap.get(id)).intValue();
                groupCTB.processResponse(null, index);
              } else {
                logger.debug_general("Successfully send command "
                    + cmds[i] + " to " + cmds[i].getAddress());
              }
            }

            // waiting for responses, parse them and get the invalid events.
            NICommand[] responses = waitForResponse(groupCTB);
            // retrieve each command return results
            for (int i = 0; i < responses.length; i++) {
              // Empty slots, such as those filled with null after a failed send, are skipped. Each
              // reply's data is cast to NIConfigQueryResultImpl and its list of invalid event IDs
              // is appended.
              if (responses[i] != null) {
                NIConfigQueryResultImpl result = (NIConfigQueryResultImpl) responses[i].retrieveResponseData();
                if (result != null && result.getResourceList() != null) {
                  logger.debug_general("invalid events count on LPAR: "
                      + result.getResourceList().size());
                  invalidEvents.addAll(result.getResourceList());
                }
              }
            }
          } // end of LPAR part
          catch (NIMessageRouterException e) {
            // A message router failure stops all further rounds and reports code 2.
            logger.throwable(e);
            return new NIConfigResultImpl(sfID, false, 2);
          } finally {
            // Runs on every exit from the LPAR block, including the early returns. It shuts down
            // the receiver, disconnects, and resets the static group and map, so the next round
            // builds them fresh.
            if (rcvr != null)
              rcvr.shutdown();
            if (comm != null)
              comm.disconnect();
            groupCTB = null;
            if (commandIndexMap != null)
              commandIndexMap.clear();
            commandIndexMap = null;
          }
        }

        logger.debug_general("In total mark " + invalidEvents.size() + " event(s) to invalid.");
        // Each ID is marked separately. A failure on one is logged and the rest continue, so one
        // bad ID cannot stop the batch.
        for (int i = 0; invalidEvents != null && i < invalidEvents.size(); i++) {
          try {
            markSystemEventInactive((NISystemEventID) invalidEvents.get(i));
          } catch (NIUnsupportedException ue) {
            logger.throwable(ue);
            logger.error("Hit error when try to mark event into inactive: " + invalidEvents.get(i));
          } catch (NIUnauthorizedServerException ae) {
            logger.throwable(ae);
            logger.error("Hit error when try to mark event into inactive: " + invalidEvents.get(i));

          } catch (NIUnavailableServerException se) {
            logger.throwable(se);
            logger.error("Hit error when try to mark event into inactive: " + invalidEvents.get(i));

          } catch (NIServerException ee) {
            logger.throwable(ee);
            logger.error("Hit error when try to mark event into inactive: " + invalidEvents.get(i));
          }
        }

        // Fetches the next range from startID with the same severities and page size; the loop
        // condition ends validation when nothing comes back.
        events = eventDataBaseMgr.getSystemEventsRange(null, null,
            new int[] { 2, 3 },
            startID, MAX_QUERY_COUNT, true);
      }
    } catch (Exception e) {
      // Any failure not handled above ends validation with code 1; events marked in earlier rounds
      // stay marked.
      logger.throwable(e);
      return new NIConfigResultImpl(sfID, false, 1);
    }

    // Seconds come from integer division, so 2999 ms is logged as 2.
    long endTime = System.currentTimeMillis();
    logger.debug_general("Validate events completed." + eventCount + " events took "
        + (endTime - startTime) / 1000 + " seconds");

    return new NIConfigResultImpl(sfID, true, 0);
  }

  /**
   * Builds one command per node, with two nodes per ESS, at index 2*i+j. Example: three ESS IDs
   * give six commands, and ESS 1 node 1 sits at index 3. Its destination name is that ESS ID's
   * string with the digit 1 appended. Every command carries the same args and reply address, and a
   * fresh ID that is recorded in commandIndexMap. With no ESS IDs, or if the reflective lookup
   * fails, it returns an empty array.
   */
  private NICommand[] getCommands(Object[] args) {
    Method method = null;
    NICommand[] cmds = null;
    // getESSID fills the static list only while it is empty, so later calls reuse the IDs found
    // first.
    essIDs = getESSID();
    if (essIDs == null || essIDs.size() == 0) {
      return new NICommand[0];
    }
    // each ess will have two node so the number of commands will be
    // 2*essIDs.size()
    cmds = new NICommand[2 * essIDs.size()];
    try {
      // Each command names NISystemEventService.getInvalidSystemEvents(List) as the method to run,
      // with the filtered list as its argument.
      method = NISystemEventService.class.getMethod(
          "getInvalidSystemEvents", new Class[] { java.util.List.class });
    } catch (Exception e) {
      logger.throwable(e);
      return new NICommand[0];
    }
    NIMessageRouterAddress returnAddress = new NIMessageRouterAddress(
        24,
        NIMessageRouterMetaData.getEssServerName());
    for (int i = 0; i < essIDs.size(); i++) {
      for (int j = 0; j < 2; j++) {
        cmds[2 * i + j] = new NICommand(method, args);
        cmds[2 * i + j].getAddress().setDestinationAddress(
            new NIMessageRouterAddress(
                1, essIDs.get(i)
                .toString() + j));
        cmds[2 * i + j].getAddress().setReturnAddress(returnAddress);
        NICommandID id = new NICommandID();
        cmds[2 * i + j].setID(id);
        cmds[2 * i + j].setSCSIFlag(true);
        // The same ID is used as the key by the send-failure branch and by processCommand to
        // locate this command's slot in groupCTB.
        commandIndexMap.put(id, new Integer(2 * i + j));
      }
    }
    return cmds;
  }

  /**
   * Removes exactly the event types that getInvalidSystemEvents has a case for, so each event is
   * checked either on the HMC or on the LPARs, never both. The two type lists must stay in step.
   * The caller's list is changed in place and returned.
   */
  private List removeHMCSystemEvents(final List events) {
    // remove those could be validated on HMC side and should not pass LPAR.
    Iterator iter = events.iterator();
    while (iter.hasNext()) {
      NISystemEventImpl event = (NISystemEventImpl) iter.next();
      switch (event.getEventType()) {

      case 16:
      case 17:
      case 36:
      case 52:
      case 59:
      case 76:
      case 90:
      case 112:
      case 188:
      case 189:
      case 190:
      case 198:
      case 230:
      case 254:
      case 255:
        iter.remove();
        break;
      default:
        break;
      }
    }
    return events;
  }

  @Override
  public NIConfigQueryResult getInvalidSystemEvents(List events) {

    // Collects event IDs, not events, for every event whose type has a validator that returns
    // false; other types are ignored. It is called locally on each batch, and the LPAR commands
    // name it reflectively. Each validator returns true when it hits an unexpected exception, so
    // errors keep an event active. The result is always successful with code 0.
    List ret = new ArrayList();
    for (int i = 0; i < events.size(); i++) {
      NISystemEventImpl event = (NISystemEventImpl) events.get(i);
      switch (event.getEventType()) {
      case 16: // da card
        if (!validateDACardEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 17: // drive
        if (!validateDriveEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 36: // hmc
        if (!validateHMCEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 52: // io port
        if (!validateIOPortEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 59: // key manager
        if (!validateKeyManagerEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 76: // node
        if (!validateNodeEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 90: // ups
        if (!validateUPSEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 112: // storage system
        if (!validateStorageSystemEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 188: // storage enclosure
        if (!validateStorageEnclosureEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 189: // ha card
        if (!validateHACardEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 190: // io enclosure
        if (!validateIOEnclosureEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 198: // user account
        if (!validateUserEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 230: // customer notification
        if (!validateCustomerNotificationEvent(event)) {
          ret.add(event.getID());
        }
        break;
      case 254: // software pid
      case 255:
        if (!validateSoftwarePIDExpiredEvent(event)) {
          ret.add(event.getID());
        }
        break;

      default: // other event types are not validated here
        break;

      }
    }
    return new NIConfigQueryResultImpl(ret, true, 0);
  }

  private List getESSID() {
    // Loads the IDs of all ESSs from the domain service agent into the static list, but only while
    // that list is empty. If the agent is null, the query fails or an NIServerException is logged,
    // the list stays as it was and the same object is returned.
    if (essIDs == null || essIDs.size() == 0) {
      try {
        if (NIDomainServiceAgent.getInstance() != null) {
          NIConfigQueryResult essQuery = NIDomainServiceAgent.getInstance()
              .getESSs();
          if (essQuery.isSuccessful()
              && (essQuery.getResourceList().size() > 0)) {
            for (int i = 0; i < essQuery.getResourceList().size(); i++) {
              essIDs
                  .add((NIESSID) ((NIESS) essQuery.getResourceList().get(i))
                      .getID());
            }
          }
        } else {
          logger
              .debug_general("Unable to set ess id because domain service agent is null.");
        }
      } catch (NIServerException e) {
        logger.debug_general("Unable to set ess id");
        logger.throwable(e);
      }
    }
    return essIDs;
  }

  private NIStorageFacilityID getStorageFacilityID() {
    // Uses only the first storage facility the domain service agent reports. On any failure sfID
    // stays null and null is returned, so the next call tries again.
    if (sfID == null) {
      try {
        if (NIDomainServiceAgent.getInstance() != null) {
          NIConfigQueryResult sfQuery = NIDomainServiceAgent.getInstance()
              .getStorageFacilities(false);
          if (sfQuery.isSuccessful()
              && (sfQuery.getResourceList().size() > 0)) {
            sfID = (NIStorageFacilityID) ((NIStorageFacility) sfQuery
                .getResourceList().get(0)).getID();
          }
        } else {
          logger
              .debug_general("Unable to set sf id because domain service agent is null.");
        }
      } catch (NIServerException e) {
        logger.debug_general("Unable to set sf id");
        logger.throwable(e);
      }
    }
    return sfID;
  }

  public static void processCommand(NICommand theCmd) {
    // Called with each incoming reply. The reply goes into groupCTB at the index recorded for its
    // command ID; IDs not in the current map are logged and dropped.
    Object index = commandIndexMap.get(theCmd.getID());
    if (index != null) {
      int ind = ((Integer) index).intValue();
      groupCTB.processResponse(theCmd, ind);
    } else {
      logger.debug_general("Receiving response for command id "
          + theCmd.getID() + ", but is not the one expected!");
    }
  }

  private NICommand[] waitForResponse(final NIGroupCTB g) {
    // Holds the group's monitor, which wait requires. Checking getSuccess first means a group that
    // already finished returns at once. An interrupt is logged, and whatever the group holds is
    // returned; the caller skips null entries.
    synchronized (g) {
      try {
        if (!g.getSuccess()) {
          logger.debug_general("waiting For Responses from Lpars");
          g.wait(840000);
        }
      } catch (InterruptedException e) {
        logger.warning("events validating thread waiting for response interrupted.");
      }
    }

    return g.getResponses();
  }

  private boolean validateUserEvent(NISystemEventImpl event) {
    // user id is the first parameter(0)
    boolean isValid = true;
    try {
      // Parameter 0 is taken as the user name. The event counts as invalid when the account is
      // found and not locked, or when the query fails with the specific code tested below. A null
      // result, any other failure, or an exception leaves it valid.
      NIUserAccountQueryResult result = NISecurityServiceAgent
          .getInstance()
          .queryUserAccount((String) event.getParameter(0));
      if (result != null && result.isSuccessful()) {
        if (result.getUserAccountDetail() != null
            && !result.getUserAccountDetail().isAccountLocked()) {
          isValid = false;
        }
      }
      else if (result != null && !result.isSuccessful()
          && result.getCode() == -1099689600) {

        isValid = false;
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;
  }

  private boolean validateKeyManagerEvent(NISystemEventImpl event) {
    // ekm ip is the first parameter(0)
    // condition is the fourth parameter(3)
    // pathSummaryStatus is the sixth parameter (5)

    boolean isValid = true;
    // Looks for the key server whose IP equals parameter 0. The event is invalid if no such server
    // exists, including when the server query fails. It is also invalid if the server's condition
    // or path summary status differs from parameters 3 and 5. Integer.equals only matches another
    // Integer of the same value, so a parameter stored as any other type counts as a mismatch. An
    // exception before these checks leaves the event valid.
    boolean ekmExist = false;
    try {
      NIConfigQueryResult result = NIDomainServiceAgent.getInstance()
          .getEkmServers();
      if (result != null && result.isSuccessful()) {
        Iterator iter = result.getResourceList().iterator();
        while (iter.hasNext()) {
          NIEKMServer server = (NIEKMServer) iter.next();
          if (server.getIP().equals(event.getParameter(0))) {
            ekmExist = true;
            Integer condition = new Integer(server.getCondition());
            Integer pathSummaryStatus = new Integer(server
                .getPathSummaryStatus());

            if (!condition.equals(event.getParameter(3))
                || !pathSummaryStatus.equals(event.getParameter(5))) {
              isValid = false;
            }
            break;
          }
        }
      }
      // ekm server doesn't exist in system
      if (!ekmExist) {
        isValid = false;
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;
  }

  private boolean validateStorageSystemEvent(NISystemEventImpl event) {
    // storage system state is the third parameter(2)
    boolean isValid = true;

    // The storage system is found through the storage facility ID rather than an event parameter.
    // Its getState() is compared with parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result = null;
    try {
      if (sfID == null) {
        sfID = getStorageFacilityID();
      }

      // A null template skips the lookup and leaves the event valid.
      NIAbstractHardwareResource sfTemplate = (NIAbstractHardwareResource) NIHardwareResourceQueryAdapter
          .init(sfID);
      // the storage system is looked up through the storage facility id.
      if (sfTemplate != null) {
        result = agent.getHardwareResourceByID((NIHardwareResourceID) sfTemplate
            .getID());
        if (result != null) {
          if (result.isSuccessful()) {
            if (result.getResourceList().size() == 0) {
              isValid = false; // impossible one
            } else {
              // resource exist.
              if (((NIStorageSystemImpl) result.getResourceList().get(
                  0)).getState() != ((Integer) event.getParameter(2)).intValue()) {
                isValid = false;
              }
            }
          } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                        // removed.
            logger
                .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
            isValid = false;
          }
        }
      }

    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;
  }

  private boolean validateNodeEvent(NISystemEventImpl event) {
    // node id is the first parameter(0)
    // node state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Parameter 0 is used directly as the hardware resource ID. The outcomes follow the pattern
    // shared by the hardware validators below. A null result or an unrecognised failure code
    // leaves the event valid, as does an exception. A successful empty list, the not-found code,
    // or a state differing from parameter 2 makes it invalid. Here the state read is that of the
    // first combined hardware resource.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0));
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NINodeImpl) result.getResourceList().get(0))
                .getCombinedHardwareResource()[0].getState() != ((Integer) event
                .getParameter(2)).intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateHMCEvent(NISystemEventImpl event) {
    // hmc id is the first parameter(0)
    // hmc state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Same lookup pattern as for nodes, with the HMC's first combined hardware resource state
    // compared against parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0));
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NIHMCImpl) result.getResourceList().get(0))
                .getCombinedHardwareResource()[0].getState() != ((Integer) event
                .getParameter(2)).intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateStorageEnclosureEvent(NISystemEventImpl event) {
    // storage enclosure id is the first parameter(0)
    // storage enclosure state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Same lookup pattern as for nodes, with the storage enclosure's first combined hardware
    // resource state compared against parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0));
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NIStorageEnclosureImpl) result.getResourceList().get(
                0)).getCombinedHardwareResource()[0].getState() != ((Integer) event
                .getParameter(2)).intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateDriveEvent(NISystemEventImpl event) {
    // drive id is the first parameter(0)
    // drive state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Same lookup pattern, but it compares the drive's own getState(), not a combined resource's
    // state, against parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0));
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NIStorageDriveImpl) result.getResourceList().get(
                0)).getState() != ((Integer) event.getParameter(2)).intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateHACardEvent(NISystemEventImpl event) {
    // ha card id is the first parameter(0)
    // ha card state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Same lookup pattern, comparing the HA card's own getState() against parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0));
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NIHACardImpl) result.getResourceList().get(0))
                .getState() != ((Integer) event.getParameter(2)).intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateIOPortEvent(NISystemEventImpl event) {
    // IO Port id is the first parameter(0)
    // IO Port state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Unlike the other hardware validators, this lookup passes an extra true argument; the port's
    // own getState() is compared against parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0), true);
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NIIOPortImpl) result.getResourceList().get(0))
                .getState() != ((Integer) event.getParameter(2))
                .intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateUPSEvent(NISystemEventImpl event) {
    // ups id is the first parameter(0)
    // ups state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Same lookup pattern, with the UPS's first combined hardware resource state compared against
    // parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0));
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NIDCUPSImpl) result.getResourceList().get(0))
                .getCombinedHardwareResource()[0].getState() != ((Integer) event
                .getParameter(2)).intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateDACardEvent(NISystemEventImpl event) {
    // da card id is the first parameter(0)
    // da card state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Same lookup pattern, comparing the DA card's own getState() against parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0));
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NIDACardImpl) result.getResourceList().get(0))
                .getState() != ((Integer) event.getParameter(2)).intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateIOEnclosureEvent(NISystemEventImpl event) {
    // io enclosure id is the first parameter(0)
    // io enclosure state is the third parameter(2)
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Same lookup pattern, with the IO enclosure's first combined hardware resource state compared
    // against parameter 2.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    NIConfigQueryResult result;
    try {
      result = agent.getHardwareResourceByID((NIHardwareResourceID) event
          .getParameter(0));
      if (result != null) {
        if (result.isSuccessful()) {
          if (result.getResourceList().size() == 0) {
            isValid = false; // impossible one
          } else {
            // resource exist.
            if (((NIIOEnclosureImpl) result.getResourceList().get(0))
                .getCombinedHardwareResource()[0].getState() != ((Integer) event
                .getParameter(2)).intValue()) {
              isValid = false;
            }
          }
        } else if (result.getCode() == -1099687936) { // ID does not exist, resource has been
                                                      // removed.
          logger
              .warning("hardware resource doesn't exist, may be removed before. Mark event into inactive ");
          isValid = false;
        }
      }
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;

  }

  private boolean validateCustomerNotificationEvent(NISystemEventImpl event) {
    // customer notification event id is the first parameter(0), it's a serial number.
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // Parameter 0 is a String holding a serviceable event number. If it cannot be parsed, the
    // event is invalid at once. The event is invalid when the lookup fails with the specific code
    // tested below. A successful lookup, a null result, any other code or any other exception
    // leaves it valid.
    NIHMCPhysicalConfigurationServiceAgent agent = NIHMCPhysicalConfigurationServiceAgent
        .getInstance();
    try {
      NIConfigQueryResult result = agent
          .getServiceableEventByNumber(Integer.parseInt((String) event
              .getParameter(0)));
      if (result != null) {
        if (!result.isSuccessful()) {
          if (result.getCode() == -1099687935) {
            // the serviceable event no longer exists
            isValid = false;
          }
        }
      }
    } catch (NumberFormatException ne) {
      return false;
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;
  }

  private boolean validateSoftwarePIDExpiredEvent(NISystemEventImpl event) {
    // the serviceable event number is parameter 1 for type 255 and parameter 2 for type 254.
    boolean isValid = true;
    if (sfID == null) {
      sfID = getStorageFacilityID();
    }
    // The event number is read from parameter 1 for type 255 and parameter 2 for type 254; any
    // other type would stay at -1, though only 254 and 255 reach here. A serviceable event with
    // status 1, or an IOException from the static adapter lookup, makes the event invalid. Other
    // exceptions leave it valid.
    try {
      int eventNumber = -1;
      if (event.getEventType() == 255)
        eventNumber = ((Integer) event.getParameter(1)).intValue();
      else if (event.getEventType() == 254)
        eventNumber = ((Integer) event.getParameter(2)).intValue();

      if (NIHardwareResourceQueryAdapter.getServiceableEventByNumber(
          eventNumber).getStatus() == 1) {
        logger.debug_general("PID EXPIRE EVENT INVALID");
        isValid = false;
      }
    } catch (IOException io) {
      logger.debug_general("PID EXPIRE EVENT INVALID");
      isValid = false;
    } catch (Exception e) {
      logger.throwable(e);
    }
    return isValid;
  }

  public NIConfigResult addSystemEvent(final NISystemEvent theEvent)
      throws NIUnsupportedException, NIServerException,
      NIUnauthorizedServerException, NIUnavailableServerException {
    // No enabled check. Success is a database return of 0; the result always carries a null ID and
    // code 0, even when it reports failure.
    int result = (eventDataBaseMgr.addSystemEvent((NISystemEventImpl) theEvent));
    return new NIConfigResultImpl(null, result == 0, 0);
  }

  @Override
  public NIConfigQueryResult getSystemEvents(int[] eventTypes)
      throws NIUnsupportedException, NIServerException,
      NIUnauthorizedServerException, NIUnavailableServerException {
    // No enabled check. The time bounds are passed as null, so only the type filter applies.
    List ret = new ArrayList();
    List list = eventDataBaseMgr.getSystemEvents(null, null, eventTypes);
    return new NIConfigQueryResultImpl(list, true, 0);
  }

  public NIConfigResult deleteSystemEvent(NISystemEventID eventID)
      throws NIUnsupportedException, NIServerException,
      NIUnauthorizedServerException, NIUnavailableServerException {
    // No enabled check; success is a database return of 0, with a null ID and code 0 either way.
    int result = (eventDataBaseMgr.removeSystemEvent(eventID));
    return new NIConfigResultImpl(null, result == 0, 0);
  }

  @Override
  public NIConfigQueryResult getSystemEvents(Calendar fromTime,
      Calendar toTime, int[] eventTypes) throws NIUnsupportedException,
      NIServerException, NIUnauthorizedServerException,
      NIUnavailableServerException {
    // Unlike getSystemEvents(int[]), this variant is gated by the enabled check; the time window
    // and types go straight to the database manager.
    checkSystemEventEnabled();
    return new NIConfigQueryResultImpl(eventDataBaseMgr
        .getSystemEvents(fromTime, toTime, eventTypes), true, 0);
  }
}
