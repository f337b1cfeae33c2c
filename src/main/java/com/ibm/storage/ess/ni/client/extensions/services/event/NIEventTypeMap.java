/*
 * Builds, once, a lookup table from event-listener interface classes to event implementation
 * objects, and answers queries against it. The private constructor runs only through the static
 * EVENT_TYPE_MAP field, filling a TreeMap whose keys are ordered by an inner comparator on fully
 * qualified class names, not by identity or hashing. Callers pass a listener class to getEvent,
 * which finds it by name and returns the stored event object or throws NIUnsupportedException. The
 * map is written only during construction, so every later call only reads it.
 */
package com.ibm.storage.ess.ni.client.extensions.services.event;

import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.application.event.NIEventLostEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAddressGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAddressGroupCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAddressGroupDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAddressGroupEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIArrayChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIArrayCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIArrayDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIArrayEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIArraySiteChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIArraySiteCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIArraySiteDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIArraySiteEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAsyncPPRCEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAsyncPPRCFatalEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAsyncPPRCFlashCopyFailedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAsyncPPRCSubordinateTermFailEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeDataStateChangeEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NICLEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIConnectionEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NICopyServicesEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSDomainElementAddedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSDomainElementModifiedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSDomainElementRemovedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEnclosureChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEnclosureCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEnclosureDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEnclosureEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEssAgentStatusChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFRUChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFRUCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFRUDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFRUEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyCompletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIHMCConnectionStatusChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIInitialConfigurationEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NILSSChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NILSSCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NILSSDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NILSSEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIMArrayChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIMArrayEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIManagementConsoleOfflineEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIManagementConsoleOnlineEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPathChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPathCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPathDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPathEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPeerDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPeerSetEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIProblemLogChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIProblemLogCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIProblemLogDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIProblemLogEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIRepositoryFullEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISessionEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISessionMemberEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISessionStateEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexDiscontinuedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexInitiatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageUnitOfflineEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageUnitOnlineEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventExpiredEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventSeverityChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDataStateChangeEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupCreatedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.NIEventLostEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAddressGroupChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAddressGroupCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAddressGroupDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAddressGroupEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArraySiteChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArraySiteCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArraySiteDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArraySiteEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAsyncPPRCEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAsyncPPRCFatalEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAsyncPPRCFlashCopyFailedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAsyncPPRCSubordinateTermFailEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuxVolumeChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuxVolumeCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuxVolumeDataStateChangeEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuxVolumeDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIAuxVolumeEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NICLEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIConnectionEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NICopyServicesEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIESSChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIESSCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIESSDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIESSDomainElementAddedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIESSDomainElementModifiedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIESSDomainElementRemovedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIESSEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEnclosureChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEnclosureCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEnclosureDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEnclosureEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEncryptionGroupChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEncryptionGroupCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEncryptionGroupDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEncryptionGroupEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIEssAgentStatusChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFRUChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFRUCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFRUDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFRUEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFlashCopyChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFlashCopyCompletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFlashCopyCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFlashCopyDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFlashCopyEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIHMCConnectionStatusChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIInitialConfigurationEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NILSSChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NILSSCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NILSSDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NILSSEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIMArrayChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIMArrayEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIManagementConsoleOfflineEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIManagementConsoleOnlineEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPairChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPairCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPairDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPairEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPathChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPathCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPathDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPathEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPeerDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPeerSetEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIProblemLogChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIProblemLogCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIProblemLogDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIProblemLogEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRepositoryFullEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostClusterChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostClusterCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostClusterDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostClusterEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISessionEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISessionMemberEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISessionStateEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageFacilityChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageFacilityCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageFacilityDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageFacilityEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStoragePlexChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStoragePlexCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStoragePlexDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStoragePlexDiscontinuedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStoragePlexEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStoragePlexInitiatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageServerChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageServerCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageServerDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageServerEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageServerStatusEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageUnitOfflineEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIStorageUnitOnlineEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventExpiredEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventSeverityChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeDataStateChangeEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupEventImpl;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * Mapping between event listener interface class and correspondent event
 * implementation object
 */
public class NIEventTypeMap {

	/**
	 * Event type map singleton
	 */
	public final static NIEventTypeMap EVENT_TYPE_MAP = new NIEventTypeMap();

	/**
	 * Event map, keyed by listener class
	 */
	private TreeMap m_Events = null;

	/**
	 * Constructor
	 */
	private NIEventTypeMap() {
		// The comparator makes both tree order and key equality depend only on Class.getName():
		// two keys are the same entry exactly when their fully qualified names are equal. Every
		// key put here must therefore be a Class, and a later put with a name already present
		// replaces the value instead of adding an entry. The map is filled before EVENT_TYPE_MAP
		// is assigned during class initialization, so any thread that reads that field sees it
		// complete.
		m_Events = new TreeMap(new NIEventTypeMapComparator());
		// Root listener bound to the root event type. Its package name ends in application.event,
		// while the other listener packages continue with ".extensions"; at the character after
		// "event." the names differ as 'N' (78) against 'e' (101). This key and the next therefore
		// sort ahead of every extensions key, whatever order the puts run in.
		m_Events.put(NIEventListener.class, new NIEventImpl());
		// Against the root key the names agree through "NIEventL", then 'i' (105) precedes 'o'
		// (111), so NIEventListener comes first in the tree and this event-lost entry second.
		m_Events.put(NIEventLostEventListener.class, new NIEventLostEventImpl());

		// Each resource family below follows one pattern: a general listener plus narrower
		// created, deleted and changed listeners, each bound to its own event object. Insertion
		// order has no effect on lookups, since the tree reorders by name. For this family the
		// sorted order is Changed, Created, Deleted, then the general key, because 'h' (104)
		// precedes 'r' (114) and 'C' (67) < 'D' (68) < 'E' (69).
		m_Events.put(NIAddressGroupEventListener.class, new NIAddressGroupEventImpl());
		m_Events.put(NIAddressGroupDeletedEventListener.class, new NIAddressGroupDeletedEventImpl());
		m_Events.put(NIAddressGroupCreatedEventListener.class, new NIAddressGroupCreatedEventImpl());
		m_Events.put(NIAddressGroupChangedEventListener.class, new NIAddressGroupChangedEventImpl());

		// Array keys sort ahead of the array-site keys: after "NIArray" the next characters are
		// 'E', 'D' and 'C' here but 'S' (83) for every NIArraySite key, and each of those letters
		// is below 'S'.
		m_Events.put(NIArrayEventListener.class, new NIArrayEventImpl());
		m_Events.put(NIArrayDeletedEventListener.class, new NIArrayDeletedEventImpl());
		m_Events.put(NIArrayCreatedEventListener.class, new NIArrayCreatedEventImpl());
		m_Events.put(NIArrayChangedEventListener.class, new NIArrayChangedEventImpl());

		m_Events.put(NIArraySiteEventListener.class, new NIArraySiteEventImpl());
		m_Events.put(NIArraySiteDeletedEventListener.class, new NIArraySiteDeletedEventImpl());
		m_Events.put(NIArraySiteCreatedEventListener.class, new NIArraySiteCreatedEventImpl());
		m_Events.put(NIArraySiteChangedEventListener.class, new NIArraySiteChangedEventImpl());

		// Because String.compareTo is case-sensitive, "NIESS" sorts before "NIEnclosure",
		// "NIEncryption" and "NIEssAgent": at the fourth character 'S' (83) precedes 'n' (110) and
		// 's' (115).
		m_Events.put(NIESSEventListener.class, new NIESSEventImpl());
		m_Events.put(NIESSDeletedEventListener.class, new NIESSDeletedEventImpl());
		m_Events.put(NIESSCreatedEventListener.class, new NIESSCreatedEventImpl());
		m_Events.put(NIESSChangedEventListener.class, new NIESSChangedEventImpl());

		m_Events.put(NIExtentPoolEventListener.class, new NIExtentPoolEventImpl());
		m_Events.put(NIExtentPoolDeletedEventListener.class, new NIExtentPoolDeletedEventImpl());
		m_Events.put(NIExtentPoolCreatedEventListener.class, new NIExtentPoolCreatedEventImpl());
		m_Events.put(NIExtentPoolChangedEventListener.class, new NIExtentPoolChangedEventImpl());

		// The puts for this family run in created, changed, deleted order, unlike the deleted,
		// created, changed order of its neighbours; the resulting tree and every lookup are the
		// same either way, because only the names decide position.
		m_Events.put(NILSSEventListener.class, new NILSSEventImpl());
		m_Events.put(NILSSCreatedEventListener.class, new NILSSCreatedEventImpl());
		m_Events.put(NILSSChangedEventListener.class, new NILSSChangedEventImpl());
		m_Events.put(NILSSDeletedEventListener.class, new NILSSDeletedEventImpl());

		// NIRank keys sort before NIRepositoryFullEventListener, 'a' (97) preceding 'e' (101) at
		// the fourth character.
		m_Events.put(NIRankEventListener.class, new NIRankEventImpl());
		m_Events.put(NIRankDeletedEventListener.class, new NIRankDeletedEventImpl());
		m_Events.put(NIRankCreatedEventListener.class, new NIRankCreatedEventImpl());
		m_Events.put(NIRankChangedEventListener.class, new NIRankChangedEventImpl());

		m_Events.put(NISCSIHostPortEventListener.class, new NISCSIHostPortEventImpl());
		m_Events.put(NISCSIHostPortDeletedEventListener.class, new NISCSIHostPortDeletedEventImpl());
		m_Events.put(NISCSIHostPortCreatedEventListener.class, new NISCSIHostPortCreatedEventImpl());
		m_Events.put(NISCSIHostPortChangedEventListener.class, new NISCSIHostPortChangedEventImpl());

		m_Events.put(NISCSIHostEventListener.class, new NISCSIHostEventImpl());
		m_Events.put(NISCSIHostDeletedEventListener.class, new NISCSIHostDeletedEventImpl());
		m_Events.put(NISCSIHostCreatedEventListener.class, new NISCSIHostCreatedEventImpl());
		m_Events.put(NISCSIHostChangedEventListener.class, new NISCSIHostChangedEventImpl());

		// Among the three SCSI host families, NISCSIHostChangedEventListener sorts before
		// NISCSIHostClusterEventListener ('h' 104 before 'l' 108), and all cluster keys sort
		// before NISCSIHostEventListener because 'C' (67) precedes 'E' (69).
		m_Events.put(NISCSIHostClusterEventListener.class, new NISCSIHostClusterEventImpl());
		m_Events.put(NISCSIHostClusterDeletedEventListener.class, new NISCSIHostClusterDeletedEventImpl());
		m_Events.put(NISCSIHostClusterCreatedEventListener.class, new NISCSIHostClusterCreatedEventImpl());
		m_Events.put(NISCSIHostClusterChangedEventListener.class, new NISCSIHostClusterChangedEventImpl());

		// Storage facility, plex, server and unit keys share the prefix "NIStorage" and are
		// ordered by the next letter: 'F' (70), 'P' (80), 'S' (83), 'U' (85).
		m_Events.put(NIStorageFacilityEventListener.class, new NIStorageFacilityEventImpl());
		m_Events.put(NIStorageFacilityDeletedEventListener.class, new NIStorageFacilityDeletedEventImpl());
		m_Events.put(NIStorageFacilityCreatedEventListener.class, new NIStorageFacilityCreatedEventImpl());
		m_Events.put(NIStorageFacilityChangedEventListener.class, new NIStorageFacilityChangedEventImpl());

		m_Events.put(NIStoragePlexEventListener.class, new NIStoragePlexEventImpl());
		m_Events.put(NIStoragePlexDeletedEventListener.class, new NIStoragePlexDeletedEventImpl());
		m_Events.put(NIStoragePlexCreatedEventListener.class, new NIStoragePlexCreatedEventImpl());
		m_Events.put(NIStoragePlexChangedEventListener.class, new NIStoragePlexChangedEventImpl());

		m_Events.put(NIStorageServerEventListener.class, new NIStorageServerEventImpl());
		m_Events.put(NIStorageServerDeletedEventListener.class, new NIStorageServerDeletedEventImpl());
		m_Events.put(NIStorageServerCreatedEventListener.class, new NIStorageServerCreatedEventImpl());
		m_Events.put(NIStorageServerChangedEventListener.class, new NIStorageServerChangedEventImpl());
		// Fifth key for the storage-server family besides the general, created, deleted and
		// changed ones; getEvent for this status listener class returns only this entry, never the
		// general storage-server event, because matching is by exact name.
		m_Events.put(NIStorageServerStatusEventListener.class, new NIStorageServerStatusEventImpl());

		// NIVolumeEventListener sorts before every NIVolumeGroup key, since 'E' (69) precedes 'G'
		// (71) after the shared "NIVolume".
		m_Events.put(NIVolumeEventListener.class, new NIVolumeEventImpl());
		m_Events.put(NIVolumeDeletedEventListener.class, new NIVolumeDeletedEventImpl());
		m_Events.put(NIVolumeCreatedEventListener.class, new NIVolumeCreatedEventImpl());
		m_Events.put(NIVolumeChangedEventListener.class, new NIVolumeChangedEventImpl());
		// Data-state change is a fifth volume key; it sorts first among the volume keys that start
		// with an uppercase letter after "NIVolume" besides Changed, Created and Deleted, 'a' (97)
		// in "Data" trailing the 'h'/'r'/'e' split only after 'D' (68) has already placed it
		// beside Deleted.
		m_Events.put(NIVolumeDataStateChangeEventListener.class, new NIVolumeDataStateChangeEventImpl());

		// Auxiliary-volume family repeats the volume layout, including its own data-state change
		// key; NIAsyncPPRC keys sort before these, 's' (115) preceding 'u' (117) at the fourth
		// character.
		m_Events.put(NIAuxVolumeEventListener.class, new NIAuxVolumeEventImpl());
		m_Events.put(NIAuxVolumeCreatedEventListener.class, new NIAuxVolumeCreatedEventImpl());
		m_Events.put(NIAuxVolumeChangedEventListener.class, new NIAuxVolumeChangedEventImpl());
		m_Events.put(NIAuxVolumeDeletedEventListener.class, new NIAuxVolumeDeletedEventImpl());
		m_Events.put(NIAuxVolumeDataStateChangeEventListener.class, new NIAuxVolumeDataStateChangeEventImpl());

		// Repository-full listener has no general or created/deleted/changed companions in the
		// map, so getEvent resolves it only by this exact name.
		m_Events.put(NIRepositoryFullEventListener.class, new NIRepositoryFullEventImpl());

		m_Events.put(NIVolumeGroupEventListener.class, new NIVolumeGroupEventImpl());
		m_Events.put(NIVolumeGroupDeletedEventListener.class, new NIVolumeGroupDeletedEventImpl());
		m_Events.put(NIVolumeGroupCreatedEventListener.class, new NIVolumeGroupCreatedEventImpl());
		m_Events.put(NIVolumeGroupChangedEventListener.class, new NIVolumeGroupChangedEventImpl());

		// NICLEventListener sorts before NIConnectionEventListener and
		// NICopyServicesEventListener, 'L' (76) preceding 'o' (111); those two then split at 'n'
		// (110) against 'p' (112).
		m_Events.put(NICLEventListener.class, new NICLEventImpl());

		m_Events.put(NIEnclosureEventListener.class, new NIEnclosureEventImpl());
		m_Events.put(NIEnclosureDeletedEventListener.class, new NIEnclosureDeletedEventImpl());
		m_Events.put(NIEnclosureCreatedEventListener.class, new NIEnclosureCreatedEventImpl());
		m_Events.put(NIEnclosureChangedEventListener.class, new NIEnclosureChangedEventImpl());

		// FRU keys sort before all NIFlashCopy keys, since 'R' (82) precedes 'l' (108) at the
		// fourth character.
		m_Events.put(NIFRUEventListener.class, new NIFRUEventImpl());
		m_Events.put(NIFRUDeletedEventListener.class, new NIFRUDeletedEventImpl());
		m_Events.put(NIFRUCreatedEventListener.class, new NIFRUCreatedEventImpl());
		m_Events.put(NIFRUChangedEventListener.class, new NIFRUChangedEventImpl());

		m_Events.put(NIProblemLogEventListener.class, new NIProblemLogEventImpl());
		m_Events.put(NIProblemLogDeletedEventListener.class, new NIProblemLogDeletedEventImpl());
		m_Events.put(NIProblemLogCreatedEventListener.class, new NIProblemLogCreatedEventImpl());
		m_Events.put(NIProblemLogChangedEventListener.class, new NIProblemLogChangedEventImpl());

		// Copy-services listener is a single entry, unrelated in the tree to the FlashCopy and
		// PPRC keys that follow in the code.
		m_Events.put(NICopyServicesEventListener.class, new NICopyServicesEventImpl());

		// FlashCopy has five keys; its completed key sorts between Changed and Created, because
		// 'h' (104) < 'o' (111) < 'r' (114) at the second letter after "NIFlashCopyC".
		m_Events.put(NIFlashCopyEventListener.class, new NIFlashCopyEventImpl());
		m_Events.put(NIFlashCopyCreatedEventListener.class, new NIFlashCopyCreatedEventImpl());
		m_Events.put(NIFlashCopyDeletedEventListener.class, new NIFlashCopyDeletedEventImpl());
		m_Events.put(NIFlashCopyCompletedEventListener.class, new NIFlashCopyCompletedEventImpl());
		m_Events.put(NIFlashCopyChangedEventListener.class, new NIFlashCopyChangedEventImpl());

		// NIPPRCPair keys sort before these path keys, since "Pai" and "Pat" split at 'i' (105)
		// against 't' (116).
		m_Events.put(NIPPRCPathEventListener.class, new NIPPRCPathEventImpl());
		m_Events.put(NIPPRCPathCreatedEventListener.class, new NIPPRCPathCreatedEventImpl());
		m_Events.put(NIPPRCPathDeletedEventListener.class, new NIPPRCPathDeletedEventImpl());
		m_Events.put(NIPPRCPathChangedEventListener.class, new NIPPRCPathChangedEventImpl());

		m_Events.put(NIPPRCPairEventListener.class, new NIPPRCPairEventImpl());
		m_Events.put(NIPPRCPairCreatedEventListener.class, new NIPPRCPairCreatedEventImpl());
		m_Events.put(NIPPRCPairDeletedEventListener.class, new NIPPRCPairDeletedEventImpl());
		m_Events.put(NIPPRCPairChangedEventListener.class, new NIPPRCPairChangedEventImpl());

		// Session family has state and member keys instead of created, deleted and changed.
		// NISession keys precede NISystemEvent keys, 'e' (101) before 'y' (121).
		m_Events.put(NISessionEventListener.class, new NISessionEventImpl());
		m_Events.put(NISessionStateEventListener.class, new NISessionStateEventImpl());
		m_Events.put(NISessionMemberEventListener.class, new NISessionMemberEventImpl());

		// Asynchronous PPRC entries pair a general key with fatal, subordinate-termination-failure
		// and FlashCopy-failure keys, each bound to its own event object.
		m_Events.put(NIAsyncPPRCEventListener.class, new NIAsyncPPRCEventImpl());
		m_Events.put(NIAsyncPPRCFatalEventListener.class, new NIAsyncPPRCFatalEventImpl());
		m_Events.put(
			NIAsyncPPRCSubordinateTermFailEventListener.class,
			new NIAsyncPPRCSubordinateTermFailEventImpl());
		m_Events.put(
			NIAsyncPPRCFlashCopyFailedEventListener.class,
			new NIAsyncPPRCFlashCopyFailedEventImpl());

		// Single entry for HMC connection status; like the other wrapped puts, its layout over
		// several lines changes nothing.
		m_Events.put(
			NIHMCConnectionStatusChangedEventListener.class,
			new NIHMCConnectionStatusChangedEventImpl());
			
	    // Initial-configuration listener is another stand-alone key with no family companions.
	    m_Events.put(
				NIInitialConfigurationEventListener.class, 
				new NIInitialConfigurationEventImpl());
				
		// These three NIESSDomainElement keys sort after NIESSDeletedEventListener ('e' 101 before
		// 'o' 111) and before NIESSEventListener ('D' 68 before 'E' 69), so they sit inside the
		// ESS block of the tree.
		m_Events.put(
			NIESSDomainElementAddedEventListener.class, 
			new NIESSDomainElementAddedEventImpl());

		m_Events.put(
			NIESSDomainElementRemovedEventListener.class, 
			new NIESSDomainElementRemovedEventImpl());

		m_Events.put(
			NIESSDomainElementModifiedEventListener.class, 
			new NIESSDomainElementModifiedEventImpl());
			
		// NIPPRC keys precede NIPeer keys ('P' 80 before 'e' 101), which in turn precede
		// NIProblemLog keys ('e' before 'r' 114).
		m_Events.put(			
			NIPeerSetEventListener.class, 
			new NIPeerSetEventImpl());
			
		m_Events.put(			
			NIPeerDeletedEventListener.class, 
			new NIPeerDeletedEventImpl());
			
		// Discontinued and initiated keys join the storage-plex family put much earlier; their
		// distance from it in the code has no effect, as the tree groups them by the shared
		// "NIStoragePlex" prefix.
		m_Events.put(		
				NIStoragePlexDiscontinuedEventListener.class, 
				new NIStoragePlexDiscontinuedEventImpl());
			
		m_Events.put(
				NIStoragePlexInitiatedEventListener.class, 
				new NIStoragePlexInitiatedEventImpl());
				
		// Connection and console/unit availability listeners; each is a separate exact-name key,
		// so the online and offline variants resolve to different event objects.
		m_Events.put(NIConnectionEventListener.class, new NIConnectionEventImpl());
		m_Events.put(NIManagementConsoleOnlineEventListener.class, new NIManagementConsoleOnlineEventImpl());
		m_Events.put(NIManagementConsoleOfflineEventListener.class, new NIManagementConsoleOfflineEventImpl());
		m_Events.put(NIManagementConsoleOnlineEventListener.class, new NIManagementConsoleOnlineEventImpl());
		m_Events.put(NIStorageUnitOfflineEventListener.class, new NIStorageUnitOfflineEventImpl());
		m_Events.put(NIStorageUnitOnlineEventListener.class, new NIStorageUnitOnlineEventImpl());

		// Lowercase 's' (115) puts NIEssAgentStatusChangedEventListener after every NIEnclosure
		// and NIEncryption key ('n' 110) and after all uppercase "NIESS" keys.
		m_Events.put(NIEssAgentStatusChangedEventListener.class, new NIEssAgentStatusChangedEventImpl());
		// NIMArray keys sort before NIManagementConsole keys, 'A' (65) preceding 'a' (97) at the
		// fourth character.
		m_Events.put(NIMArrayEventListener.class, new NIMArrayEventImpl());
		m_Events.put(NIMArrayChangedEventListener.class, new NIMArrayChangedEventImpl());

		// System-event names contain "EventEvent" but are keyed like any other class; the family
		// has created, severity-changed and expired keys instead of deleted and changed ones.
		m_Events.put(NISystemEventEventListener.class, new NISystemEventEventImpl());
		m_Events.put(NISystemEventCreatedEventListener.class, new NISystemEventCreatedEventImpl());
		m_Events.put(NISystemEventSeverityChangedEventListener.class, new NISystemEventSeverityChangedEventImpl());
		m_Events.put(NISystemEventExpiredEventListener.class, new NISystemEventExpiredEventImpl());
		
		// Encryption-group keys sort after the enclosure keys, 'l' (108) in "Enclosure" preceding
		// 'r' (114) in "Encryption".
		m_Events.put(NIEncryptionGroupEventListener.class, new NIEncryptionGroupEventImpl());
		m_Events.put(NIEncryptionGroupCreatedEventListener.class, new NIEncryptionGroupCreatedEventImpl());
		m_Events.put(NIEncryptionGroupChangedEventListener.class, new NIEncryptionGroupChangedEventImpl());
		// Last put; once the constructor returns, no shown code adds to or removes from the map.
		m_Events.put(NIEncryptionGroupDeletedEventListener.class, new NIEncryptionGroupDeletedEventImpl());

	}

	/**
	 * Return NIEvent object correspondent to the listener class
	 * @param p_Class listener class
	 * @return <code>NIEvent</code> object
	 * @exception <code>NIUnsupportedException</code> raises when event is not supported
	 */
	public NIEventImpl getEvent(Class p_Class) throws NIUnsupportedException {
		NIEventImpl v_Event = null;
		// Lookup runs through the comparator, so it matches any Class whose name equals a key and
		// nothing else: a subinterface of a registered listener is not found unless its own name
		// was put. A null p_Class fails here with NullPointerException from getName inside the
		// comparator, before the check below. The cast requires the stored value to be an
		// NIEventImpl. Example: getEvent(NIRankCreatedEventListener.class) returns the
		// NIRankCreatedEventImpl put in the constructor.
		v_Event = (NIEventImpl) m_Events.get(p_Class);
		// Null here only means no key has that name; no value the constructor stores is null,
		// because every put passes a newly created object.
		if (v_Event == null) {
		    // Example: getEvent(String.class) throws with the message "Event for java.lang.String
		    // is not supported".
		    throw new NIUnsupportedException(
			    "Event for " + p_Class.getName() + " is not supported");
		}
		// The stored instance itself is returned, not a new one; every caller asking for the same
		// listener class receives the same object, so any state set on it is seen by later
		// callers.
		return v_Event;
	}
	
	/**
	 * Class type map comparator, ordering classes by name
	 */
	private class NIEventTypeMapComparator implements Comparator {
	
		/**
		 * Only the sign of the result matters to TreeMap; zero makes two Class objects the same
		 * key, which happens exactly when their names are equal, even if they are distinct Class
		 * objects.
		 */
		public int compare(Object p_Obj1, Object p_Obj2) {
			// The casts throw ClassCastException for any argument that is not a Class; every key
			// the constructor puts is a class literal, and getEvent passes its Class argument
			// straight through.
			Class v_Class1 = (Class) p_Obj1;
			Class v_Class2 = (Class) p_Obj2;
			// String.compareTo compares UTF-16 code units one by one, case-sensitively, and a name
			// that is a prefix of a longer one sorts first; all listener names share the package
			// prefix, so the split normally falls inside the simple class name.
			return v_Class1.getName().compareTo(v_Class2.getName());
		}
	}
}
