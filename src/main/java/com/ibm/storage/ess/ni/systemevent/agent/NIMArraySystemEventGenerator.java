/*
 * Turns change notifications for mArrays and ranks into system events. generateFromEvent
 * dispatches on the event's type. For an mArray change, three helpers compare the old and new
 * resource and produce pool-assignment, configuration and state events. For a rank change, a
 * saturation check maps the rank back to its mArray through the agent's config service. Each event
 * is an NISystemEventImpl with a numeric code, a severity, raw objects, and matching display
 * strings from NISystemEventConverter. Assigning an array to a pool also records that pool's
 * segment size flags in NIVolumeSystemEventPoller's shared map.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIMArrayChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIMArray;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own; the agent given to the constructor is reached through the inherited
 * agent field for pool names and mArray lookups.
 */
public class NIMArraySystemEventGenerator extends NIAbstractSystemEventGenerator {
    /** The logger used to log messages */
    private static final Logger logger = NILoggerFactory.getLogger(NIMArraySystemEventGenerator.class);

    public NIMArraySystemEventGenerator(NISystemEventAgent agent) {
        super(agent);
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.systemevent.agent.NIAbstractSystemEventGenerator#generateFromEvent(com.ibm.storage.ess.ni.event.NIEventImpl)
     */
    @Override
    public List generateFromEvent(NIEventImpl event) {
        // The list is returned even when it stays empty, which happens when the event is neither
        // kind or nothing relevant changed. mArray events are appended in a fixed order:
        // assignment, then configuration, then state.
        List sysEvents = new ArrayList();
        if (event instanceof NIMArrayChangedEvent) {
            NIMArrayChangedEvent arrayEvent = (NIMArrayChangedEvent)event;
            
            List assignEvents = generateArrayAssignedEvent(arrayEvent);
            if (assignEvents != null) {
                sysEvents.addAll(assignEvents);
            }
            
            NISystemEvent configEvent = generateArrayConfiguredEvent(arrayEvent);
            if (configEvent != null) {
                sysEvents.add(configEvent);
            }
            
            NISystemEvent stateEvent = generateArrayStateChangedEvent(arrayEvent);
            if (stateEvent != null) {
                sysEvents.add(stateEvent);
            }
        } else if (event instanceof NIRankChangedEvent) {
            // A rank change yields at most one event, the overdriven one.
            NISystemEvent overDrivenEvent = generateArrayOverDrivenEvent(event);
            if (overDrivenEvent != null) {
                sysEvents.add(overDrivenEvent);
            }
        }
        
        return sysEvents;
    }
    
    /**
     * Returns zero, two or four events. A move from pool A to pool B fires both blocks below,
     * giving in order: unassigned from A, capacity zeroed, assigned to B, and capacity set to the
     * new extent count.
     */
    private List generateArrayAssignedEvent(NIMArrayChangedEvent arrayEvent) {
        List assignEvents = new ArrayList();
        
        NIMArray oldMArray = arrayEvent.getOldResource();
        NIMArray newMArray = arrayEvent.getNewResource();
        // Whole-resource equality gates both blocks; pool IDs are then compared on their own, so
        // changes to other attributes emit no pool events.
        if (!newMArray.equals(oldMArray)) {           
            logger.debug_general("Old ExtentPoolID: " + oldMArray.getExtentPoolID() +
                "; New ExtentPoolID: " + newMArray.getExtentPoolID());
                
            NIMArrayID arrayID = (NIMArrayID)arrayEvent.getNewResource().getID();
            
            // A pool number of -1 is handled like no pool at all, so leaving such a pool produces
            // no unassigned event.
            if (oldMArray.getExtentPoolID() != null && 
                oldMArray.getExtentPoolID().getExtentPoolNumber() != -1 &&
                !oldMArray.getExtentPoolID().equals(newMArray.getExtentPoolID()))
            {
                Integer zeroValue = new Integer(0);
                String zeroStr = String.valueOf(0);
                
                String oldExtPoolName = NISystemEventUtil.getPoolNameFromID(agent, oldMArray.getExtentPoolID());
                // The code 6 event names the pool being left, both as its ID and as the name
                // resolved through the agent, and is followed by a capacity event with every count
                // at zero.
                assignEvents.add(new NISystemEventImpl(
                    6,
                    1,
                    new Object[] {arrayID, oldMArray.getExtentPoolID()},
                    new String[] {NISystemEventConverter.fromNIMArrayID(arrayID), oldExtPoolName}));
                
                // add an array capacity changed event
                assignEvents.add(new NISystemEventImpl(
                    2,
                    1,
                    new Object[] {arrayID, zeroValue, zeroValue, zeroValue, zeroValue},
                    new String[] {NISystemEventConverter.fromNIMArrayID(arrayID),
                                  zeroStr,
                                  zeroStr,
                                  zeroStr,
                                  zeroStr}));
            }
            
            // Mirrors the block above for the pool the array now belongs to; the two blocks run
            // independently, so both fire for a move between two real pools.
            if (newMArray.getExtentPoolID() != null && 
                newMArray.getExtentPoolID().getExtentPoolNumber() != -1 &&                 
                !newMArray.getExtentPoolID().equals(oldMArray.getExtentPoolID()))
            {            
                Integer zeroValue = new Integer(0);
                String zeroStr = String.valueOf(0);
                
                // The segment size flags are registered under the new pool ID before the events
                // are built, so the volume poller's map holds them for that pool.
                String newExtPoolName = NISystemEventUtil.getPoolNameFromID(agent, newMArray.getExtentPoolID());
   
                // store pool ID segment size flag map into the volume poller
                NIVolumeSystemEventPoller.addPoolSegSizeMap(newMArray.getExtentPoolID(), newMArray.getSegmentSizeFlags());
     
                // The resolved pool name appears in the object slots next to the pool ID and twice
                // in the text slots. The capacity event that follows narrows getNumExtents to int
                // for its object slot but writes the value unnarrowed in its text slot.
                assignEvents.add(new NISystemEventImpl(
                    1,
                    1,
                    new Object[] {arrayID, newMArray.getExtentPoolID(), newExtPoolName},
                    new String[] {NISystemEventConverter.fromNIMArrayID(arrayID), newExtPoolName, newExtPoolName}));
                    
                // add an array capacity changed event
                assignEvents.add(new NISystemEventImpl(
                    2,
                    1,
                    new Object[] {arrayID, new Integer((int)newMArray.getNumExtents()), zeroValue, zeroValue, zeroValue},
                    new String[] {NISystemEventConverter.fromNIMArrayID(arrayID),
                                  String.valueOf(newMArray.getNumExtents()),
                                  zeroStr,
                                  zeroStr,
                                  zeroStr}));
            }
        }
        
        // Never null; it is empty when the array is unchanged or its pool did not change.
        return assignEvents;
    }
    
    /**
     * Returns one code 3 event only when the extent type goes from null to a value. A later change
     * between two set types, or back to null, gives nothing.
     */
    private NISystemEvent generateArrayConfiguredEvent(NIMArrayChangedEvent arrayEvent) {
    
        NIMArray oldMArray = arrayEvent.getOldResource();
        NIMArray newMArray = arrayEvent.getNewResource();
        if (!newMArray.equals(oldMArray)) {
            
            //a raid type change alone is not treated as a configuration,
            //only an extent type that is newly set
            if (oldMArray.getExtentType() != newMArray.getExtentType() &&
                oldMArray.getExtentType() == null)
            {
                logger.debug_general("Old Raid Type: " + oldMArray.getRaidType() +
                    "; New Raid Type: " + newMArray.getRaidType() +
                    "; Old Extent Type: " + oldMArray.getExtentType() + 
                    "; New Extent Type: " + newMArray.getExtentType() +             
                    "; Old Segment Size Flags: " + oldMArray.getSegmentSizeFlags() + 
                    "; New Segment Size Flags: " + newMArray.getSegmentSizeFlags());  
    
                // The spare count comes from the new array's site configuration. The segment size
                // flags are boxed for the object slot and joined with an empty string for the text
                // slot.
                NIMArrayID arrayID = (NIMArrayID)arrayEvent.getNewResource().getID();
                  
                // check configured event
                return new NISystemEventImpl(
                    3,
                    1,
                    new Object[] {arrayID, newMArray.getExtentType(), newMArray.getRaidType(),
                                  new Integer(newMArray.getArraySiteConfiguration().getNumSpares()),
                                  Integer.valueOf(newMArray.getSegmentSizeFlags())},
                    new String[] {NISystemEventConverter.fromNIMArrayID(arrayID),
                                  NISystemEventConverter.fromNIExtentType(newMArray.getExtentType()),
                                  NISystemEventConverter.fromNIRaidType(newMArray.getRaidType()),
                                  String.valueOf(newMArray.getArraySiteConfiguration().getNumSpares()),
                                  newMArray.getSegmentSizeFlags() + ""});       
            }
        }
        return null;
    }
    
    
    /**
     * Fires on a change of config state or data state. A change in pending action alone produces
     * no event, though both old and new pending actions are carried in any event that is raised.
     */
    private NISystemEvent generateArrayStateChangedEvent(NIMArrayChangedEvent arrayEvent) {
    
        // generate state changed event
        int oldConfigState = arrayEvent.getOldResource().getConfigState();
        int newConfigState = arrayEvent.getNewResource().getConfigState();
        int oldDataState = arrayEvent.getOldResource().getDataState();
        int newDataState = arrayEvent.getNewResource().getDataState();
        
        // pending actions are only reported, not checked here
        int oldPendingAction = arrayEvent.getOldResource().getPendingAction(); 
        int newPendingAction = arrayEvent.getNewResource().getPendingAction(); 
        
        if (newConfigState != oldConfigState || newDataState != oldDataState)
        {               
            logger.debug_general("Old Config State: " + oldConfigState + 
                "; New Config State: " + newConfigState +
                "; Old Data State: " + oldDataState + 
                "; New Data State: " + newDataState +
                "; Old Pending Action: " + oldPendingAction +
                "; New Pending Action: " + newPendingAction);
            
            NIMArrayID arrayID = (NIMArrayID)arrayEvent.getNewResource().getID();
            
            // seriousness of the event
            int serious = 0;
            
            // Severity is set in stages, each one overwriting the last: the config state sets it,
            // a data state change replaces it, and an unknown status forces 3. For example, a
            // config move to 22 sets 2, but a data change to 0 at the same time ends at 1. A
            // config change to a value not listed, with no data change, stays 0.
            if (newConfigState != oldConfigState) {
                if (newConfigState == 0 || newConfigState == 3 || newConfigState == 4 ||
                    newConfigState == 2 || newConfigState == 21 || newConfigState == 56 ||
                    newConfigState == 1 || newConfigState == 5) {
                    serious = 1;
                } else if (newConfigState == 22) {
                    serious = 2;
                } else if (newConfigState == 6 ||
                           newConfigState == 8) {
                    serious = 3;
                }
            }
            
            if (newDataState != oldDataState) {
                if (newDataState == 1 || newDataState == 3 || newDataState == 5 ||
                    newDataState == 2 || newDataState == 4) {
                    serious = 3;
                } else if (newDataState == 0) {
                    serious = 1;
                }
            }
            
            
            //Raise the seriousness if the array config or data status is unknow
            boolean isArrayStatUnknown = "unknow".equalsIgnoreCase(NISystemEventConverter.fromNIMArrayConfigStatus(newConfigState)) 
                                         || "unknow".equalsIgnoreCase(NISystemEventConverter.fromNIMArrayDataStatus(newDataState));
            
            // Unknown is detected when the converter's text for either new state matches "unknow"
            // in any letter case; it then overrides every earlier choice.
            if ( isArrayStatUnknown){
                serious = 3;
            }
            
            // The code 5 event carries old and new values of all three states, as raw Integers and
            // as converter text in matching positions.
            return new NISystemEventImpl(
                5,
                serious,
                new Object[] {arrayID, new Integer(oldConfigState), new Integer(newConfigState),
                              new Integer(oldDataState), new Integer(newDataState),
                              new Integer(oldPendingAction), new Integer(newPendingAction)},
                new String[] {NISystemEventConverter.fromNIMArrayID(arrayID),
                              NISystemEventConverter.fromNIMArrayConfigStatus(oldConfigState),
                              NISystemEventConverter.fromNIMArrayConfigStatus(newConfigState),
                              NISystemEventConverter.fromNIMArrayDataStatus(oldDataState),
                              NISystemEventConverter.fromNIMArrayDataStatus(newDataState),
                              NISystemEventConverter.fromNIMArrayPendingAction(oldPendingAction),
                              NISystemEventConverter.fromNIMArrayPendingAction(newPendingAction)});
        }  
        
        return null;
    }
    
    /**
     * Emits one code 4 event with severity 2 when rank saturation goes from exactly 0 to exactly
     * 1. Other transitions, such as 0 to 2 or 1 to 0, give nothing.
     */
    private NISystemEvent generateArrayOverDrivenEvent(NIEvent event) {
        if (event instanceof NIRankChangedEvent) {
            NIRankChangedEvent rankEvent = (NIRankChangedEvent)event;
            NIRank oldRank = rankEvent.getOldResource();
            NIRank newRank = rankEvent.getNewResource();
            
            if (oldRank.getRankSaturation() == 0 &&
                newRank.getRankSaturation() == 1)
            {
                try {
                    // The rank is mapped to its mArray through the config service. Any failure in
                    // that lookup or in building the event is logged and swallowed, and the null
                    // return means the caller adds nothing.
                    NIMArray mArray = agent.getMArrayConfigService().getMArray((NIRankID)newRank.getID());
                    return new NISystemEventImpl(
                        4,
                        2,
                        new Object[] {(NIMArrayID)mArray.getID()},
                        new String[] {NISystemEventConverter.fromNIMArrayID((NIMArrayID)mArray.getID())});
                } catch (Exception e) {
                    logger.error("error occurred while generating ArrayOverdriven system event");
                    logger.throwable(e);
                    return null;
                }
            }
        }
        return null;
    }
}
