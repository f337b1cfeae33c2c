/*
 * Turns change and status events about a storage system into zero or more system events.
 * generateFromEvent picks a path by event subtype. A storage system changed event is checked in
 * turn for Easy Tier, I/O priority manager, name, copy-services and software PID changes. A server
 * status event may yield a warmstart event, and a facility changed event may yield a power control
 * mode event. Each helper compares the event's old and new resource and returns null, or an empty
 * list, when nothing relevant changed, so the caller adds only real results.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEvent;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NISoftwarePID;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.systemevent.hmc.NIHMCUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NIStorageSystemEventGenerator generates system events from storage system
 * changed events, storage server status events and storage facility changed events.
 */
public class NIStorageSystemEventGenerator extends NIAbstractSystemEventGenerator {
	/**
	 * Messages from this class are logged under the abstract superclass's logger name.
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NIAbstractSystemEventGenerator.class);

	public NIStorageSystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	/**
	 * Builds a fresh list on every call. The entries appear in the order the checks run, and an
	 * event of any other type yields an empty list.
	 */
	@Override
	public List generateFromEvent(NIEventImpl event) {
		List systemEvents = new ArrayList<NISystemEvent>();
		NISystemEvent systemEvent = null;
		if (event instanceof NIESSChangedEvent) {
			NIESSChangedEvent changedEvent = (NIESSChangedEvent)event;
			systemEvent = generateEasyTierModeSetEvent(changedEvent);
			if (systemEvent != null)
				systemEvents.add(systemEvent);
			
			systemEvent = generateIOPriorityManagerModeSetEvent(changedEvent);
			if (systemEvent != null) 
				systemEvents.add(systemEvent);
			
			systemEvent = generateStorageSystemRenamedEvent(changedEvent);
			if (systemEvent != null) 
				systemEvents.add(systemEvent);
			
			
			systemEvent = generateESSNetCSSettingModifiedEvent(changedEvent);
			if (systemEvent != null) {
				systemEvents.add(systemEvent);
			}
			// Adds one event for each tracked software PID type that was added, removed or
			// changed, so this step can add anywhere from none to four entries.
			systemEvents.addAll(generateSoftwarePIDSystemEvent(changedEvent));
		} else if (event instanceof NIStorageServerStatusEvent) {
			systemEvent = generateWarmstartEvent(event);
			if (systemEvent != null) {
				systemEvents.add(systemEvent);
			}
		} else if (event instanceof NIStorageFacilityChangedEvent) {
			systemEvent = generatePowerControlModeModifiedEvent(event);
			if (systemEvent != null) {
				systemEvents.add(systemEvent);
			}
		}

		return systemEvents;
	}
	
	/**
	 * The caller has already checked that the event is a server status event, so the cast cannot
	 * fail. Only an event type of 0 produces a system event, and its text uses the no-argument
	 * form of decorateESSName.
	 */
	private NISystemEvent generateWarmstartEvent(NIEventImpl event) {
		NISystemEvent systemEvent = null;
		NIStorageServerStatusEvent saEvent = (NIStorageServerStatusEvent)event;
		
		if (saEvent.getEventType() == 0) {
			systemEvent = new NISystemEventImpl(152, 1, 
					new Object[]{saEvent.getStorageServerID().getESS()}, 
					new String[]{decorateESSName()});					
		}

		return systemEvent;
	}

	/**
	 * Reports only the new mode, as the raw int in the parameters and as converter text in the
	 * strings.
	 */
	private NISystemEvent generateIOPriorityManagerModeSetEvent(NIESSChangedEvent event) {
		NISystemEvent systemEvent = null;
		
		int oldIOPMode = event.getOldResource().getIoPriorityManagementMode();
		int newIOPMode = event.getNewResource().getIoPriorityManagementMode();
		if (oldIOPMode != newIOPMode) {
			
			systemEvent = new NISystemEventImpl(54, 
					1, 
					new Object[] { (NIESSID) event.getNewResource().getID(),
						new Integer(newIOPMode)
			}, new String[] { 
					decorateESSName(event.getNewResource()),
					NISystemEventConverter.fromNIIOPMSetting(newIOPMode)
					});					
		}
		
		return systemEvent;
	}
	
	/**
	 * One event covers both Easy Tier settings. A change in either one triggers it, and both new
	 * values are reported. For example, old (auto 1, monitor 0) and new (auto 1, monitor 2) give
	 * one event carrying 1 and 2.
	 */
	private NISystemEvent generateEasyTierModeSetEvent(NIESSChangedEvent event) {
		NISystemEvent systemEvent = null;

		int oldETMode = 
			event.getOldResource().getSmartTierMode();
		int newETMode = 
			event.getNewResource().getSmartTierMode();
		
		int oldETMonitoringMode = 
			event.getOldResource().getSmartTierMonitoringMode();
		int newETMonitoringMode = 
			event.getNewResource().getSmartTierMonitoringMode();
		
		if (oldETMode != newETMode || oldETMonitoringMode != newETMonitoringMode) {
			systemEvent = new NISystemEventImpl(22, 
					1, 
					new Object[] { (NIESSID) event.getNewResource().getID(),
						new Integer(newETMode),
						new Integer(newETMonitoringMode)
			}, new String[] { 
					decorateESSName(event.getNewResource()),
					NISystemEventConverter.fromNIETAutoModeSetting(newETMode),
					NISystemEventConverter.fromNIETMonitorSetting(newETMonitoringMode)
					});					
		}
		
		return systemEvent;
	}
	

	/**
	 * Compare the list of softwarePIDs for any added, removed or changed entries
	 * and create an event based upon the information given
	 */
	private List<NISystemEvent> generateSoftwarePIDSystemEvent(NIESSChangedEvent changedEvent) {
		
		List<NISystemEvent> pidList = new ArrayList<NISystemEvent>();
		int eventType = 0;

		// Both lists are read from the event's resources; the old and new PID sets are compared by
		// type, not by position.
		List oldPIDsList = NIESSConverter.extractSoftwarePIDs(changedEvent.getOldResource());
		
		List newPIDsList = NIESSConverter.extractSoftwarePIDs(changedEvent.getNewResource());

		// Keyed by PID type. If a list holds two entries of the same type, the later one
		// overwrites the earlier.
		Map oldPIDsMap = new HashMap();
		Map newPIDsMap = new HashMap();

		for (int i = 0; i < oldPIDsList.size(); i++) {
			NISoftwarePID pidRes = (NISoftwarePID)oldPIDsList.get(i);
			oldPIDsMap.put(pidRes.getType(), pidRes);
	 	}
		
		for (int i = 0; i < newPIDsList.size(); i++) {
			NISoftwarePID pidRes = (NISoftwarePID)newPIDsList.get(i);
			newPIDsMap.put(pidRes.getType(), pidRes);
		}
		
		logger.debug_general("old PIDs: " + oldPIDsMap.keySet() + ", new PIDs: " + newPIDsMap.keySet());
		
		// Software PID types that produce system events
		String[] validEventTypes = {	
			"MCH",
			"MCZS", 
			"MCBC",
			"MCBCA"};

		NISoftwarePID oldPID = null, newPID = null;
		NISystemEvent systemEvent = null;
		// Only the four listed types are examined, and any other type in the maps is ignored.
		// Present only in new means added (252) and present only in old means removed (253).
		// Present in both but unequal means changed, which is also reported as 252. For example,
		// old {MCH} and new {MCH, MCZS} with MCH unchanged yields one 252 event for MCZS.
		for (int i = 0; i < validEventTypes.length; i++) {
			oldPID = null;
			newPID = null;
			eventType = 0;
			
			if (!oldPIDsMap.containsKey(validEventTypes[i]) && newPIDsMap.containsKey(validEventTypes[i])) {
				eventType = 252;
				newPID = (NISoftwarePID)newPIDsMap.get(validEventTypes[i]);
				
			} else if (oldPIDsMap.containsKey(validEventTypes[i]) && !newPIDsMap.containsKey(validEventTypes[i])) {
				eventType = 253;
				// For a removal the old entry is reported, held in newPID so the shared code below
				// can build the event.
				newPID = (NISoftwarePID)oldPIDsMap.get(validEventTypes[i]);
				
			} else if (oldPIDsMap.containsKey(validEventTypes[i]) && newPIDsMap.containsKey(validEventTypes[i])) {
				// The type is the same, we must compare the entries 
				if (oldPIDsMap.get(validEventTypes[i]) != null) {
					NISoftwarePID oldPIDTemp = 
						(NISoftwarePID)oldPIDsMap.get(validEventTypes[i]);
					NISoftwarePID newPIDTemp = 
						(NISoftwarePID)newPIDsMap.get(validEventTypes[i]);
					// What counts as a change is decided by NISoftwarePID.equals.
					if (!oldPIDTemp.equals(newPIDTemp)) {
						eventType = 252;
						newPID = newPIDTemp;					
					}
				}
			}
			// A PID whose ID is null produces no event, even when a change was detected.
			if (eventType != 0 && newPID != null) {
				if (newPID.getID() != null) {
					systemEvent = new NISystemEventImpl(
						eventType, 1, 
						new Object[]{(NIESSID)newPID.getID(), newPID},
						new String[]{newPID.getID().toString(), newPID.toString()});
					((NISystemEventImpl)systemEvent).setResource(newPID.getType());
					
					pidList.add(systemEvent);
				}
			}
		}
		
		return pidList;
	}
	
	private NISystemEvent generateStorageSystemRenamedEvent(NIESSChangedEvent event) {
		NISystemEvent systemEvent = null;
		// Names are compared in their decorated form, and those decorated strings are what the
		// event carries.
		String nameAfterChange = decorateESSName(event.getNewResource());
		String nameBeforeChange = decorateESSName(event.getOldResource());
		if(!nameAfterChange.equals(nameBeforeChange)) {
			systemEvent = new NISystemEventImpl(113, 
					1, 
					new Object[] { event.getNewResource().getID(),
										nameBeforeChange,
										nameAfterChange
					}, new String[] { 
											nameBeforeChange,
											nameBeforeChange,
											nameAfterChange
					});			
		}
		return systemEvent;
	}

	private NISystemEvent generateESSNetCSSettingModifiedEvent(NIESSChangedEvent event) {
		NISystemEvent systemEvent = null;

		NIESS newESS = event.getNewResource();
		NIESS oldESS = event.getOldResource();
 
		// An allowed value of null (no copy-services volume group) is compared like any other.
		if (newESS.isEssNetCSEnabled() != oldESS.isEssNetCSEnabled() ||
				!((newESS.getAllowedEssNetCS() == null) ? (oldESS.getAllowedEssNetCS() == null) : newESS.getAllowedEssNetCS().equals(oldESS.getAllowedEssNetCS())) ) {
			
			systemEvent = new NISystemEventImpl(19, 
					1, 
					new Object[]{newESS.getUserName(), 
						Boolean.valueOf(newESS.isEssNetCSEnabled()),
						newESS.getAllowedEssNetCS()
			}, new String[]{
					newESS.getUserName(), 
					Boolean.toString(newESS.isEssNetCSEnabled()),
					NISystemEventUtil.getVolumeGroupNameFromID(agent, newESS.getAllowedEssNetCS())
			});
			
		}
		
		return systemEvent;
	}
	
	private NISystemEvent generatePowerControlModeModifiedEvent(NIEventImpl event) {
		// When this node is not the HMC leader, the method returns null without looking at the
		// event.
		if (NIHMCUtil.isHMCLeader()) {
			NIStorageFacilityChangedEvent sfChangedEvent = (NIStorageFacilityChangedEvent) event;
			NISFPowerControlMode newPowerMode = sfChangedEvent.getNewResource().getPowerControlMode();
			NISFPowerControlMode oldPowerMode = sfChangedEvent.getOldResource().getPowerControlMode();
			
			// Only a change of the power control mode's class counts as a modification
			if (!newPowerMode.getClass().equals(oldPowerMode.getClass())) {
				NISystemEvent neu = new NISystemEventImpl(89,
						1,
						new Object[] {sfChangedEvent.getNewResource().getID().getESS(), newPowerMode},
						new String[] {decorateESSName(), NISystemEventConverter.fromNIPowerMode(newPowerMode)});
				((NISystemEventImpl)neu).setESSID(sfChangedEvent.getNewResource().getID().getESS());
				return neu;
			}
		}
		return null;
	}

}
