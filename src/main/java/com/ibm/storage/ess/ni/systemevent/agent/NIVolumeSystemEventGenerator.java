/*
 * Turns volume events (created, deleted, changed, serial changed) and iSCSI host-port events into
 * lists of system events. generateFromEvent picks the private generators that match the event type
 * and gathers their results in a fixed order. Each generator returns null or nothing when its
 * condition does not hold. Several generators query the agent's logical configuration service for
 * names, pools and groups, and log server errors instead of passing them on. Some also update the
 * static lists and maps in NIVolumeSystemEventPoller, which tie creation, migration and deletion
 * events together, while ownResourceLocally decides by LSS whether the event is handled here.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeSerialChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventExtractorUtil;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeSerialChangedEventImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDBase;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDCrossCUAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDMap;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDSingleCuAlias;
import com.ibm.storage.ess.ni.resource.NIGroupedSystemEventImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIVolumeSerialDescriptorImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class generates system events for volumes.
 */
public class NIVolumeSystemEventGenerator
	extends NIAbstractSystemEventGenerator
{
	/**
	 * Logger.
	 */
	private static final Logger logger =
		NILoggerFactory.getLogger(NIVolumeSystemEventGenerator.class);

	/**
	 * The default number of resource group
	 */
	private static final int DEFAULT_RESOURCE_GROUP_NUMBER = 0;

	/**
	 * The constructor for NIVolumeSystemEventGenerator.
	 *
	 * @param sysEventAgent The SystemEventAgent
	 */
	public NIVolumeSystemEventGenerator(NISystemEventAgent sysEventAgent)
	{
		// The base class receives the agent; every generator below reaches the logical
		// configuration service through the inherited agent field.
		super(sysEventAgent);
	}

	/**
	 * Generates system events from an NI event implementation object.
	 *
	 * @param event The NI event
	 * @return The list of NI generated system events
	 */
	@Override
	public List generateFromEvent(NIEventImpl event)
	{
		// Collects the results of every generator that fires. A caller gets an empty list, not
		// null, when no generator fires.
		List retval = new ArrayList();
		NISystemEvent SEvent;

		// A creation runs three independent checks. For an alias volume the plain creation
		// generator returns null and the alias generator fires instead, and the resource-scope
		// check adds a second event when the new volume is outside resource group 0.
		if (event instanceof NIVolumeCreatedEvent)
		{
			NIVolumeCreatedEvent newEvent = (NIVolumeCreatedEvent) event;

			SEvent = generateVolumeCreatedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateAliasVolumeCreatedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateModifiedResourceScopeofVolumeEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}
		}
		else if (event instanceof NIVolumeDeletedEvent)
		{
			NIVolumeDeletedEvent newEvent = (NIVolumeDeletedEvent) event;

			// Must run even for aliases: it removes CKD-type volumes from the poller's serial map
			// before its own alias check returns null.
			SEvent = generateVolumDeletedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateAliasVolumeRemovedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}
		}
		else if (event instanceof NIVolumeChangedEvent)
		{
			// A change runs nine independent checks, so one update can yield several events. For
			// example, a rename plus a capacity change adds code 146 and then code 135 to the
			// list.
			NIVolumeChangedEvent newEvent = (NIVolumeChangedEvent) event;

			SEvent = generateVolumeRenamedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateVolumeExpandedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateVolumeStateChangedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			// This generator and the next both need the config state to move into 4. This one
			// needs the extent pool to stay the same and the next needs it to differ, so at most
			// one of the two fires.
			SEvent = generateVolumeRedistributeStartedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateVolumeMovementToAnotherPoolStartedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			// Closes the migration started by the movement generator: the 4 to 0 transition
			// removes the volume from the poller's migration list.
			SEvent = generateVolumeCapacityMigrationFinishedEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateModifiedTypeofVolumeEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateModifiedResourceScopeofVolumeEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}

			SEvent = generateModifiedPerformancePolicyofVolumeEvent(newEvent);
			if (SEvent != null)
			{
				retval.add(SEvent);
			}
		}
		else if (event instanceof NIVolumeSerialChangedEventImpl)
		{
			// One serial-change event can hold many descriptors, so it adds a whole list rather
			// than a single event.
			retval.addAll(generateVolumeSerialChangedEvent(event));
		}

		// Runs for every event type, not only volume events. Anything that is not an iSCSI
		// host-port event returns null here and adds nothing.
		List HostPortEvents =
			generateVolumeMappedOrUnmappedtoUnassignedHostPortEvent(event);
		if (HostPortEvents != null)
		{
			retval.addAll(HostPortEvents);
		}

		return retval;
	}

	/**
	 * Determine whether the volumes are mapped or unmapped to the
	 * unassigned host port and generate corresponding system event.
	 *
	 * @param event The NIEvent that caused the possible generation
	 * @return The list of system events
	 */
	private List generateVolumeMappedOrUnmappedtoUnassignedHostPortEvent(
		NIEventImpl event)
	{
		try
		{
			// A new port with no host and a real volume group (number other than -1) reports every
			// volume of that group as mapped (isCreateEvent true).
			if (event instanceof NISCSIHostPortCreatedEvent)
			{
				NISCSIHostPortCreatedEvent newEvent =
					(NISCSIHostPortCreatedEvent) event;
				NIVolumeGroupID volumeGroupID =
					newEvent.getResourceID()
					.getVolumeGroup();

				if (newEvent.getResourceID().getHost() == null
					&& volumeGroupID != null
					&& volumeGroupID.getVolumeGroupNumber() != -1)
				{
					return createHostPortEventsForVolumes(volumeGroupID,
						newEvent.getResourceID().getWWPN(), true);
				}
			}
			else if (event instanceof NISCSIHostPortDeletedEvent)
			{
				// Mirror of the creation case: a deleted hostless port reports the group's volumes
				// as unmapped.
				NISCSIHostPortDeletedEvent newEvent =
					(NISCSIHostPortDeletedEvent) event;
				NIVolumeGroupID volumeGroupID =
					newEvent.getResourceID()
					.getVolumeGroup();

				if (newEvent.getResourceID().getHost() == null
					&& volumeGroupID != null
					&& volumeGroupID.getVolumeGroupNumber() != -1)
				{
					return createHostPortEventsForVolumes(volumeGroupID,
						newEvent.getResourceID().getWWPN(), false);
				}
			}
			else if (event instanceof NISCSIHostPortChangedEvent)
			{
				NISCSIHostPortChangedEvent newEvent =
					(NISCSIHostPortChangedEvent) event;
				NIVolumeGroupID oldVolumeGroupID =
					newEvent.getOldResource()
					.getVolumeGroup();
				NIVolumeGroupID newVolumeGroupID =
					newEvent.getNewResource()
					.getVolumeGroup();
				// A missing group is treated as number -1 so the comparisons below work. Example:
				// old 3, new -1 reports group 3 as unmapped; old -1, new 5 reports group 5 as
				// mapped; old 3, new 5 queries both groups.
				int oldNumber = (oldVolumeGroupID == null) ? -1 : oldVolumeGroupID.getVolumeGroupNumber();
				int newNumber = (newVolumeGroupID == null) ? -1 : newVolumeGroupID.getVolumeGroupNumber();

				// A changed port yields nothing if it now has a host or its group number is
				// unchanged. Otherwise no group (number -1) on the new side reports the old group's
				// volumes as unmapped, and none on the old side reports the new group's volumes as
				// mapped.
				if (newEvent.getNewResource().getHost() != null ||
					oldNumber == newNumber)
				{
					return null;
				}
				else if (newNumber == -1)
				{
					return createHostPortEventsForVolumes(oldVolumeGroupID,
						newEvent.getNewResource()
						.getWWPN(), false);
				}
				else if (oldNumber == -1)
				{
					return createHostPortEventsForVolumes(newVolumeGroupID,
						newEvent.getNewResource()
						.getWWPN(), true);
				}

				// Both the old and new volume group is now allocated, query
				// both volume groups
				NIConfigQueryResult result =
					agent.getLogicalConfigurationService()
					.getVolumeGroups(new NIVolumeGroupID[] {
						oldVolumeGroupID, newVolumeGroupID
					});

				// If the query for both groups fails or returns null, no events are made.
				if (result == null || !result.isSuccessful())
				{
					return null;
				}

				List vgs = result.getResourceList();

				NIVolumeGroupVolumeList volList1, volList2;
				// The code does not rely on the results coming back in request order. It checks
				// the first entry's ID against the old group to decide which list is old and which
				// is new, and it reads two entries.
				if (oldVolumeGroupID.equals(((NIVolumeGroup) vgs.get(0))
					.getID()))
				{
					volList1 =
						((NIVolumeGroup) vgs.get(0)).getVolumeGroupList();
					volList2 =
						((NIVolumeGroup) vgs.get(1)).getVolumeGroupList();
				}
				else
				{
					volList1 =
						((NIVolumeGroup) vgs.get(1)).getVolumeGroupList();
					volList2 =
						((NIVolumeGroup) vgs.get(0)).getVolumeGroupList();
				}

				// The old list goes first and the new list second, which is the order
				// createMapOrUnmapEventsForVolumes expects for its two event codes.
				return createMapOrUnmapEventsForVolumes(
					newEvent.getNewResource(), volList1, volList2);
			}
		}
		catch (NIServerException e)
		{
			// Server errors are logged and end in null, so generateFromEvent adds no host-port
			// events.
			logger.throwable(e);
		}
		return null;
	}

	/**
	 * Generate "Volume Mapped or UnMapped to Host Port" system events for old
	 * volume group and new volume group after the volume group of an iscsi
	 * host port is changed
	 *
	 * @param hostPort iscsi host port
	 * @param oldVolumeGroupVolumeList old VolumeGroupVolumeList
	 * @param newVolumeGroupVolumeList new VolumeGroupVolumeList
	 * @return The list of system events
	 */
	private List createMapOrUnmapEventsForVolumes(NISCSIHostPort hostPort,
												  NIVolumeGroupVolumeList
												  oldVolumeGroupVolumeList,
												  NIVolumeGroupVolumeList
												  newVolumeGroupVolumeList) throws
		NIServerException
	{
		// With neither group's volume list available there is nothing to compare, so null is
		// returned.
		if (oldVolumeGroupVolumeList == null &&
			newVolumeGroupVolumeList == null)
		{
			return null;
		}

		List result = new ArrayList();
		Vector volIDList;
		// events for the volumes of the old volume group
		if (oldVolumeGroupVolumeList != null)
		{
			// The IDs are copied into an array for one batch query. Only volumes the query returns
			// produce events, so a failed query gives no events for that side.
			volIDList = oldVolumeGroupVolumeList.getVolumesInVolumeGroup();
			NIVolumeID ids[] = new NIVolumeID[volIDList.size()];
			NIConfigQueryResult volumes =
				agent.getLogicalConfigurationService()
				.getVolumes((NIVolumeID[]) volIDList.toArray(ids));

			if (volumes != null && volumes.isSuccessful())
			{
				List volumeList = volumes.getResourceList();
				for (int i = 0; i < volumeList.size(); i++)
				{
					NIVolume vol = (NIVolume) volumeList.get(i);
					NIVolumeID volID = (NIVolumeID) vol.getID();

					// skip volumes that are also in the new volume group
					if (newVolumeGroupVolumeList == null ||
						(newVolumeGroupVolumeList != null &&
						 !newVolumeGroupVolumeList
						 .getVolumesInVolumeGroup().contains(volID)))
					{
						// The WWPN goes in twice: as a Long token, and as hex text for the
						// description.
						result.add(
							new NISystemEventImpl(
								150,
								1,
								new Object[] {
									volID,
									new Long(hostPort.getWWPN())},
								new String[] {
									NIConfigurationAdvisor.
									decorateVolumeName(
										vol.getUserName(), volID),
									Long.toHexString(hostPort.getWWPN())}
								));
					}
				}
			}
		}

		// events for the volumes of the new volume group
		if (newVolumeGroupVolumeList != null)
		{
			volIDList = newVolumeGroupVolumeList.getVolumesInVolumeGroup();
			NIVolumeID ids[] = new NIVolumeID[volIDList.size()];
			NIConfigQueryResult volumes =
				agent.getLogicalConfigurationService()
				.getVolumes((NIVolumeID[]) volIDList.toArray(ids));

			if (volumes != null && volumes.isSuccessful())
			{
				List volumeList = volumes.getResourceList();
				for (int i = 0; i < volumeList.size(); i++)
				{
					NIVolume vol = (NIVolume) volumeList.get(i);
					NIVolumeID volID = (NIVolumeID) vol.getID();

					// skip volumes that are also in the old volume group
					if (oldVolumeGroupVolumeList == null ||
						(oldVolumeGroupVolumeList != null &&
						 !oldVolumeGroupVolumeList
						 .getVolumesInVolumeGroup().contains(volID)))
					{
						result.add(
							new NISystemEventImpl(
								139,
								1,
								new Object[] {
									volID,
									new Long(hostPort.getWWPN())
								},
								new String[] {
									NIConfigurationAdvisor.
									decorateVolumeName(
										vol.getUserName(), volID),
									Long.toHexString(hostPort.getWWPN())}
								));
					}
				}
			}
		}
		// Can be empty when every volume is in both groups or when the queries fail.
		return result;
	}

	/**
	 * Generate "Volume Mapped or UnMapped to Host Port" system event for
	 * volume group after iscsi host port is created, deleted or changed
	 *
	 * @param volumeGroupID VolumeGroupID
	 * @param wwpn WWPN of iscsi host port
	 * @param isCreateEvent Whether the volumes become mapped to the host port
	 * @return The list of system events
	 */
	private List createHostPortEventsForVolumes(NIVolumeGroupID
												volumeGroupID, long wwpn,
												boolean isCreateEvent
												) throws
		NIUnavailableServerException, NIServerException,
		NIUnsupportedException, NIUnauthorizedServerException
	{
		// Without a configuration service no query can be made and null is returned.
		NILogicalConfigurationService lcs =
			agent.getLogicalConfigurationService();
		if (lcs != null)
		{
			List volumeGroupResource = lcs.getVolumeGroups(
										new NIVolumeGroupID[]
										{volumeGroupID})
									   .
									   getResourceList();
			// Only the first returned group is used; an empty result ends in null.
			if (volumeGroupResource.size() > 0)
			{
				NIVolumeGroupVolumeList volumeGroupVolumeList = ( (NIVolumeGroup)
					volumeGroupResource.get(0)).getVolumeGroupList();
				if (volumeGroupVolumeList != null)
				{
					Vector volIDList =
						volumeGroupVolumeList.getVolumesInVolumeGroup();
					// A group with no volumes produces no event.
					if (volIDList.size() > 0)
					{
						//	 query the names of the volumes ,
						//	 this is used to construct the long description
						Map volumeIDNames =
							queryVolumeNames(volIDList,
											 agent.getLogicalConfigurationService()
											 );
						// If the query result is null, return.

						if (volumeIDNames == null)
						{
							return null;
						}

						// The extraction tokens carry the ESS, the packed volume IDs and the
						// packed names, so each volume can be recovered from the single grouped
						// event.
						Object[] extractionTokens =
							new Object[] {
							volumeGroupID.getESS(),
							NISystemEventExtractorUtil.storeVolumeIDs(
							volIDList),
							NISystemEventExtractorUtil.storeVolumeNames(
							new ArrayList(volumeIDNames.values()))};

						List grouped = new ArrayList();
						// A single grouped event covers the whole group instead of one event per
						// volume. It uses code 1001 for mapped and 1003 for unmapped. For a group
						// of 12 volumes the tokens are the WWPN and 12, and the text is the
						// formatted WWPN and "12".
						grouped.add(new NIGroupedSystemEventImpl(
							isCreateEvent ? 1001 : 1003,
							1, new Object[] {
							new Long(wwpn), new Integer(volIDList.size())
						},
							new String[] {
							NISystemEventConverter.fromWWPN(wwpn),
							String.valueOf(volIDList.size())},
							extractionTokens, (volIDList.size())));

						// The names were already copied into a new ArrayList for the tokens, so
						// clearing the map does not change the event.
						volumeIDNames.clear();
						return grouped;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Generates a volume performance policy change system event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateModifiedPerformancePolicyofVolumeEvent(
		NIVolumeChangedEvent event)
	{

		try
		{
			NIPerformanceGroupID oldPerfGroupID =
				event.getOldResource()
				.getPerformanceGroup();
			NIVolume NVol = event.getNewResource();
			NIPerformanceGroupID newPerfGroupID =
				NVol.getPerformanceGroup();

			// Null-aware equality: two nulls or equal IDs mean no change. A change from null to a
			// group, or between groups, goes on to the query.
			if ((oldPerfGroupID == null) ? (newPerfGroupID == null) : oldPerfGroupID.equals(newPerfGroupID))
			{
				return null;
			}

			// The new performance group is looked up only to read its policy. Only the first
			// result entry is used.
			NIConfigQueryResult nic =
				agent.getLogicalConfigurationService().
				getPerformanceGroups(new NIPerformanceGroupID[] {newPerfGroupID});

			if (nic != null && nic.isSuccessful())
			{
				NIPerformanceGroup nipg =
					(NIPerformanceGroup) nic.getResourceList().get(0);
				int perfPolicy = nipg.getPerformancePolicy();
				String userName =
					NIConfigurationAdvisor.decorateVolumeName(
					NVol.getUserName(), (NIVolumeID) NVol.getID());

				// The second text token joins policy and group number. For example, policy 2 in
				// group 7 gives "2 (PG7)".
				return new
					NISystemEventImpl(
					70,
					1,
					new Object[] {(NIVolumeID) NVol.getID(), newPerfGroupID},
					new String[] {
					userName, perfPolicy + " (PG" +
					newPerfGroupID.getPerformanceGroupNumber() + ")"});
			}
		}
		catch (NIServerException e)
		{
			// A failed lookup is logged and no policy event is made.
			logger.throwable(e);
		}
		return null;
	}

	/**
	 * Generates a volume move to another Resource Scope event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateModifiedResourceScopeofVolumeEvent(
		NIVolumeEvent event)
	{
		if (event instanceof NIVolumeChangedEvent)
		{
			NIVolumeChangedEvent volevent = (NIVolumeChangedEvent) event;

			NIResourceGroupID oldResourceGroupID =
				volevent.getOldResource().
				getResourceGroup();
			NIVolume NVol = volevent.getNewResource();
			NIResourceGroupID newResourceGroupID =
				NVol.getResourceGroup();

			// For a changed volume, code 72 fires whenever the resource group ID differs. The new
			// group's label is looked up for the text.
			if (!oldResourceGroupID.equals(newResourceGroupID))
			{
				String userName =
					NIConfigurationAdvisor.decorateVolumeName(
					NVol.getUserName(), (NIVolumeID) NVol.getID());
				String newRgLabel =
					NISystemEventUtil.getResourceGroupLabelFromID(agent,
					newResourceGroupID);

				return new
					NISystemEventImpl(
					72,
					1,
					new Object[] {(NIVolumeID) NVol.getID(), newResourceGroupID},
					new String[] {userName, newRgLabel});
			}
		}
		else if (event instanceof NIVolumeCreatedEvent)
		{
			// For a new volume, code 72 fires only when the group number is not 0, which is the
			// value of DEFAULT_RESOURCE_GROUP_NUMBER.
			NIVolumeCreatedEvent volevent = (NIVolumeCreatedEvent) event;
			NIVolume vol = volevent.getResourceID();
			NIResourceGroupID resourceGroupID = vol.getResourceGroup();

			String userName =
				NIConfigurationAdvisor.decorateVolumeName(vol.getUserName(),
				(NIVolumeID) vol.getID());
			// generate event if the vol has no default resource group
			if (resourceGroupID.getResourceGroupNumber() !=
				DEFAULT_RESOURCE_GROUP_NUMBER)
			{
				String newRgLabel =
					NISystemEventUtil.getResourceGroupLabelFromID(agent,
					resourceGroupID);

				return new
					NISystemEventImpl(
					72,
					1,
					new Object[] {(NIVolumeID) vol.getID(), resourceGroupID},
					new String[] {userName, newRgLabel});
			}
		}
		// Also reached when a changed volume's resource group is unchanged.
		return null;
	}

	/**
	 * Generates a volume type change system event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateModifiedTypeofVolumeEvent(NIVolumeChangedEvent
		event)
	{
		int oldMtm = event.getOldResource().getMTM();
		NIVolume NVol = event.getNewResource();
		int newMtm = NVol.getMTM();

		NIDataType oldType = event.getOldResource().getDataType();
		NIDataType type = NVol.getDataType();

		// The event fires when either the MTM or the data type differs, with data types compared
		// null-safely. Only the new values are carried in the event.
		if ( (oldMtm == newMtm) && ((oldType == null) ? (type == null) : oldType.equals(type)))
		{
			return null;
		}
		String userName =
			NIConfigurationAdvisor.decorateVolumeName(NVol.getUserName(),
			(NIVolumeID) NVol.getID());

		return new
			NISystemEventImpl(
			73,
			1,
			new Object[] {(NIVolumeID) NVol.getID(), new Integer(newMtm), type},
			new String[] {
			userName, NISystemEventConverter.fromNIMTM(newMtm),
			NISystemEventConverter.fromNIDataType(type)});
	}

	/**
	 * Generates a volume capacity migration finished system event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateVolumeCapacityMigrationFinishedEvent(
		NIVolumeChangedEvent event)
	{
		int oldState = event.getOldResource().getConfigState();
		NIVolume NVol = event.getNewResource();
		int newState = NVol.getConfigState();

		// Only the exact transition from config state 4 to 0 counts as a finished migration.
		if ( (oldState == 4) &&
			(newState == 0))
		{
			// Balances addInVolumeMigrationList in the movement generator, so the poller stops
			// tracking this volume.
			NIVolumeSystemEventPoller.removeInVolumeMigrationList(
				(NIVolumeID) NVol.getID());
			NIExtentPoolID pool = NVol.getExtentPool();
			// The earlier pool comes from the new resource's getPreExtentPool, because by this
			// point the old resource already shows the target pool.
			NIExtentPoolID oldPool = NVol.getPreExtentPool();
			String userName =
				NIConfigurationAdvisor.decorateVolumeName(NVol.getUserName(),
				(NIVolumeID) NVol.getID());

			return
				new
				NISystemEventImpl(
				136,
				1,
				new Object[] {NVol.getID(), pool, oldPool},
				new String[] {
				userName, NISystemEventUtil.getPoolNameFromID(agent, pool),
				NISystemEventUtil.getPoolNameFromID(agent, oldPool)});
		}
		return null;
	}

	/**
	 * Generates any capacity migration started (move to another pool) system
	 * event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateVolumeMovementToAnotherPoolStartedEvent(
		NIVolumeChangedEvent event)
	{
		int oldConfigState =
			event.getOldResource().getConfigState();
		int newConfigState =
			event.getNewResource().getConfigState();

		// Needs the config state to move into 4 from a different state, so repeated updates while
		// the state stays 4 do not fire again.
		if ( (oldConfigState != newConfigState) &&
			(newConfigState == 4))
		{
			NIExtentPoolID oldExtentPoolID =
				event.getOldResource().getExtentPool();
			NIExtentPoolID newExtentPoolID =
				event.getNewResource().getExtentPool();

			// A different extent pool marks a move to another pool; a same-pool entry into state 4
			// is left to the redistribute generator.
			if (!newExtentPoolID.equals(oldExtentPoolID))
			{
				NIVolumeID volumeID =
					(NIVolumeID) event.getNewResource().getID();
				// Registers the volume so the poller can follow the migration until the finished
				// generator removes it.
				NIVolumeSystemEventPoller.addInVolumeMigrationList(
					(NIVolumeID) event.getNewResource().getID());
				return new
					NISystemEventImpl(
					141,
					1,
					new Object[] {volumeID, oldExtentPoolID, newExtentPoolID},
					new String[] {
					NIConfigurationAdvisor.decorateVolumeName( (event.getNewResource()).
					getUserName(), volumeID),
					NISystemEventUtil.getPoolNameFromID(agent, oldExtentPoolID),
					NISystemEventUtil.getPoolNameFromID(agent, newExtentPoolID)});
			}
		}
		return null;
	}

	/**
	 * Generates a redistribute started system event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateVolumeRedistributeStartedEvent(
		NIVolumeChangedEvent event)
	{
		int oldConfigState =
			event.getOldResource().getConfigState();
		int newConfigState =
			event.getNewResource().getConfigState();

		if ( (oldConfigState != newConfigState) &&
			(newConfigState == 4))
		{
			NIExtentPoolID newPool =
				event.getNewResource()
				.getExtentPool();
			NIExtentPoolID oldPool =
				event.getOldResource()
				.getExtentPool();
			// The same config-state entry as the movement generator, but with an unchanged pool,
			// so code 143 carries only the volume.
			if (newPool.equals(oldPool))
			{
				NIVolumeID volumeID =
					(NIVolumeID) event.getNewResource().getID();

				return new
					NISystemEventImpl(
					143,
					1,
					new Object[] {volumeID},
					new String[] {
					NIConfigurationAdvisor.decorateVolumeName( (event.getNewResource()).
					getUserName(), volumeID)});
			}
		}
		return null;
	}

	/**
	 * Generates a volume state changed event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateVolumeStateChangedEvent(NIVolumeChangedEvent
		event)
	{
		final int oldConfigState =
			event.getOldResource().getConfigState();
		final int newConfigState =
			event.getNewResource().getConfigState();

		final int oldDataState =
			event.getOldResource().getDataState();
		final int newDataState =
			event.getNewResource().getDataState();

		final NIVolumeID volumeID =
			(NIVolumeID) event.getNewResource().getID();

		// The config and data states are merged into one state value on each side, so a change in
		// either one can produce a difference.
		final int oldState =
			NISystemEventUtil.getConsolidateVolumeState(oldConfigState,
			oldDataState);
		final int newState =
			NISystemEventUtil.getConsolidateVolumeState(newConfigState,
			newDataState);

		// Fires on any merged-state change except the single transition from 14 to 13, which is
		// skipped.
		if ( (oldState != newState) &&
			! (oldState == 14 &&
			newState == 13))
		{
			int severity = 0;
			// Severity depends only on the new state. For example, new state 21 gives severity 2,
			// state 5 gives 3, state 16 gives 1, and any value not listed gives 0.
			switch (newState)
			{
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
				case 8:
				case 10:
				case 11:
				case 12:
				{
					severity = 3;
					break;
				}
				case 4:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				{
					severity = 2;
					break;
				}
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				{
					severity = 1;
					break;
				}
				default:
				{
					severity = 0;
					break;
				}
			}

			// Unlike the other volume events this one has a variable severity. Both states are
			// passed as Integer tokens and as converted text.
			return new
				NISystemEventImpl(147,
				severity,
				new Object[] {
				volumeID, new Integer(oldState), new Integer(newState)},
				new String[] {
				NIConfigurationAdvisor.decorateVolumeName( (event.getNewResource()).
				getUserName(), volumeID),
				NISystemEventConverter.fromNIVolumeState(oldState),
				NISystemEventConverter.fromNIVolumeState(newState)});
		}

		return null;
	}

	/**
	 * Generates a volume expanded event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateVolumeExpandedEvent(NIVolumeChangedEvent event)
	{
		long oldCap = event.getOldResource().getCapacity();
		long newCap = event.getNewResource().getCapacity();

		// Fires whenever the capacity differs. The event reports the new capacity and the new data
		// type.
		if (oldCap != newCap)
		{
			NIVolumeID volumeID =
				(NIVolumeID) event.getNewResource().getID();
			return new
				NISystemEventImpl(135,
				1,
				new Object[] {
				volumeID, new Long(newCap), event.getNewResource()
				.getDataType()},
				new String[] {
				NIConfigurationAdvisor.decorateVolumeName( (event.getNewResource()).
				getUserName(), volumeID),
				String.valueOf(newCap),
				NISystemEventConverter.fromNIDataType(event.getNewResource()
				.getDataType())});
		}
		return null;
	}

	/**
	 * Generates a volume renamed event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateVolumeRenamedEvent(NIVolumeChangedEvent event)
	{
		String oldName = event.getOldResource().getUserName();
		String newName = event.getNewResource().getUserName();

		// Compares the names with equals, so the old name must not be null. The first text token
		// decorates the new name, followed by the old and new names themselves.
		if (!oldName.equals(newName))
		{
			NIVolumeID volumeID =
				(NIVolumeID) event.getNewResource().getID();
			return new
				NISystemEventImpl(146,
				1,
				new Object[] {volumeID, oldName, newName},
				new String[] {
				NIConfigurationAdvisor.decorateVolumeName( (event.getNewResource()).
				getUserName(), volumeID),
				oldName, newName});
		}
		return null;
	}

	/**
	 * Generates an alias volume removed event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateAliasVolumeRemovedEvent(NIVolumeDeletedEvent
		event)
	{
		// Only alias deletions are handled. The event names the original base volume, not the
		// alias, so the base must still be found by a query.
		if (event.getResourceID().isAlias())
		{
			NIVolumeID originalBaseVolumeID =
				event.getResourceID().
				getOriginalBaseVolumeID();

			List volumeList;
			try
			{
				volumeList =
					agent.getLogicalConfigurationService().
					getVolumes(new NIVolumeID[] {originalBaseVolumeID}).
					getResourceList();
			}
			catch (NIServerException e)
			{
				logger.throwable(e);
				return null;
			}

			// If the base volume is gone or the query returns nothing, no event is made.
			if ( (volumeList == null) || volumeList.isEmpty())
			{
				return null;
			}

			NIVolume baseVolume = (NIVolume) volumeList.get(0);

			// The LSS of the base volume is sent as an object token and also as its number padded
			// to two hex digits.
			return new
				NISystemEventImpl(197,
				1,
				new Object[] {
				event.getResourceID().
				getOriginalBaseVolumeID(),
				originalBaseVolumeID.getLSS()},
				new String[] {
				NIConfigurationAdvisor.decorateVolumeName(baseVolume
				.getUserName(), originalBaseVolumeID),
				NISystemEventUtil.intToNDigitHex(originalBaseVolumeID.getLSS().
				getLSSNumber(), 2)});
		}
		return null;
	}

	/**
	 * Generates an alias volume added event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateAliasVolumeCreatedEvent(
		NIVolumeCreatedEvent event)
	{
		// Same pattern as the alias removal, with code 196. The alias's original base volume is
		// looked up to get its name.
		if (event.getResourceID().isAlias())
		{
			NIVolumeID originalBaseVolumeID =
				event.getResourceID().
				getOriginalBaseVolumeID();

			List volumeList;
			try
			{
				volumeList =
					agent.getLogicalConfigurationService().
					getVolumes(new NIVolumeID[] {originalBaseVolumeID}).
					getResourceList();
			}
			catch (NIServerException e)
			{
				logger.throwable(e);
				return null;
			}

			// No event can name a base volume that the query did not return.
			if ( (volumeList == null) || volumeList.isEmpty())
			{
				return null;
			}
			NIVolume baseVolume = (NIVolume) volumeList.get(0);

			return new
				NISystemEventImpl(196,
				1,
				new Object[] {
				originalBaseVolumeID, originalBaseVolumeID.getLSS()},
				new String[] {
				NIConfigurationAdvisor.decorateVolumeName(baseVolume
				.getUserName(), originalBaseVolumeID),
				NISystemEventUtil.intToNDigitHex(originalBaseVolumeID.getLSS().
				getLSSNumber(), 2)});
		}
		return null;
	}

	/**
	 * Generates a volume created event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateVolumeCreatedEvent(NIVolumeCreatedEvent event)
	{
		// Aliases get no plain creation event; generateAliasVolumeCreatedEvent covers them.
		NIVolume vol = event.getResourceID();
		// do nothing if the created volume is an alias.
		if (vol.isAlias())
		{
			return null;
		}

		// Allocation method 2 registers the volume in the poller's Ese list and 1 in its Tse list.
		// Any other value is not tracked. Deletion later removes it from the same list.
		if (vol.getStorageAllocationMethod() == 2)
		{
			NIVolumeSystemEventPoller.addInEseVolumeList((NIVolumeID) vol.
				getID());
		}
		else if (vol.getStorageAllocationMethod() == 1)
		{
			NIVolumeSystemEventPoller.addInTseVolumeList((NIVolumeID) vol.
				getID());
		}

		// Seven object tokens pair with seven text values: name, capacity, LSS as two hex digits,
		// pool name, and converted allocation methods and data type.
		return new
			NISystemEventImpl(
			133,
			1,
			new Object[] {
			vol.getID(), new Long(vol.getCapacity()), ( (NIVolumeID) vol.getID()).getLSS(),
			vol.getExtentPool(), new Integer(vol.getStorageAllocationMethod()),
			new Integer(vol.getExtentAllocationMethod()), vol.getDataType()},
			new String[] {
			NIConfigurationAdvisor.decorateVolumeName(vol.getUserName(),
			(NIVolumeID) vol.getID()),
			String.valueOf(vol.getCapacity()),
			NISystemEventUtil.intToNDigitHex( ( (NIVolumeID) vol.getID()).getLSS().
			getLSSNumber(), 2),
			NISystemEventUtil.getPoolNameFromID(agent, vol.getExtentPool()),
			NISystemEventConverter.fromNISAM(vol.getStorageAllocationMethod()),
			NISystemEventConverter.fromNIEAM(vol.getExtentAllocationMethod()),
			NISystemEventConverter
			.fromNIDataType(vol.getDataType())});

	}

	/**
	 * Generates a volume deleted event.
	 *
	 * @param event The NIEvent that caused the generation
	 */
	private NISystemEvent generateVolumDeletedEvent(NIVolumeDeletedEvent event)
	{
		NIVolume vol = event.getResourceID();

		// Remove the deleted CKD volume from the serial map
		if (NIVolumeTypeCKDBase.Option.equals(vol.getVolumeType()) ||
			NIVolumeTypeCKDCrossCUAlias.Option.equals(vol.getVolumeType()) ||
			NIVolumeTypeCKDSingleCuAlias.Option.equals(vol.getVolumeType()) ||
			NIVolumeTypeCKDMap.Option.equals(vol.getVolumeType()))
		{
			// Done before the alias check so that deleted CKD aliases also leave the serial map.
			NIVolumeSystemEventPoller.removeCkdVolumeSerMap((NIVolumeID) vol.
				getID());
		}

		// do nothing if the deleted volume is an alias
		if (vol.isAlias())
		{
			return null;
		}

		// Mirrors creation: the volume leaves whichever poller list its allocation method placed
		// it in.
		if (vol.getStorageAllocationMethod() == 2)
		{
			NIVolumeSystemEventPoller.removeInEseVolumeList((NIVolumeID) vol.
				getID());
		}
		else if (vol.getStorageAllocationMethod() == 1)
		{
			NIVolumeSystemEventPoller.removeInTseVolumeList((NIVolumeID) vol.
				getID());
		}

		return new
			NISystemEventImpl(134,
			1,
			new Object[] {vol.getID()},
			new String[] {
			NIConfigurationAdvisor.decorateVolumeName(vol.getUserName(),
			(NIVolumeID) vol.getID())});
	}

	/**
	 * Generates a number of volume serial number changed events
	 *
	 * @param event The NIEvent that caused the generation, containing the list
	 *	   of changed volume serial descriptors
	 * @return The list of volume serial changed system events
	 */
	private List generateVolumeSerialChangedEvent(NIEventImpl event)
	{
		List rc = new ArrayList();

		if (event instanceof NIVolumeSerialChangedEvent)
		{
			NIVolumeSerialChangedEventImpl changedEvent =
				(NIVolumeSerialChangedEventImpl) event;
			Vector serialDescriptors = changedEvent.getVolumeSerialList();

			// Without an ESS no volume IDs can be built and the list stays empty.
			NIESS ess = getESS();
			if (ess != null)
			{
				NIESSID essID = (NIESSID) ess.getID();
				// Constructing volume ids
				NIVolumeID[] volIDs = new NIVolumeID[serialDescriptors.size()];
				HashMap serialMap = new HashMap();

				// Each device number holds the LSS in its high byte and the volume in its low
				// byte. For example, 4660 (0x1234) gives LSS 18 (0x12) and volume 52 (0x34).
				for (int i = 0; i < serialDescriptors.size(); i++)
				{
					int deviceID = ( (NIVolumeSerialDescriptorImpl)
									serialDescriptors.get(i)).getVolumeNumber()
								   ;
					int lssID = deviceID / 256;
					int volumeID = deviceID % 256;

					volIDs[i] = new NIVolumeID(new NILSSID(essID, lssID),
						volumeID);

					// Constructing map for volumeID and Serial
					serialMap.put(volIDs[i],
								  ( (NIVolumeSerialDescriptorImpl)
								   serialDescriptors.get(i)).getSerial());
					// The poller's serial map is updated before the query, so it stays current
					// even if the name query below fails.
					NIVolumeSystemEventPoller.updateCkdVolumeSerMap(volIDs[i], (
						(NIVolumeSerialDescriptorImpl)
						serialDescriptors.get(i)).getSerial());
				}

				// Calling query method to get volume name
				try
				{
					// One batch query fetches all names. Events are made only for returned
					// volumes, and each serial is matched through the map by volume ID. Unlike the
					// other events, the text uses the raw user name without decoration.
					NIConfigQueryResult result =
						agent.getLogicalConfigurationService().getVolumes(volIDs);

					if (!(result == null ||
						  !result.isSuccessful() ||
						  result.getResourceList() == null))
					{
						for (int i = 0; i < result.getResourceList().size(); i++)
						{
							NIVolumeImpl nVol = (NIVolumeImpl)
												result.getResourceList().get(i);
							NIVolumeID nVolID = (NIVolumeID) nVol.getID();

							rc.add(new
								NISystemEventImpl(
								151,
								1,
								new Object[] {
								nVol.getID(), serialMap.get(nVolID)},
								new String[] {
								nVol.getUserName(), ( (String) (serialMap.get(
								nVolID)))}));
						}
					}
					else // result query is not successful
					{
						// Failure here only logs; the serial map updates above are kept.
						logger.warning(
							"volumes don't exist or query failed.");
					}
				}
				catch (NIUnavailableServerException e)
				{
					// The specific server exceptions are caught before the general
					// NIServerException, and each is logged the same way. The method then returns
					// whatever was collected, which is empty at that point.
					logger.debug_general(
						"Failed to generate volume serial number changed system event.");
					logger.throwable(e);

				}
				catch (NIUnsupportedException e)
				{
					logger.debug_general(
						"Failed to generate volume serial number changed system event.");
					logger.throwable(e);

				}
				catch (NIUnauthorizedServerException e)
				{
					logger.debug_general(
						"Failed to generate volume serial number changed system event.");
					logger.throwable(e);

				}
				catch (NIServerException e)
				{
					logger.debug_general(
						"Failed to generate volume serial number changed system event.");
					logger.throwable(e);
				}
			}
		}

		return rc;
	}

	/**
	 * Determines whether the LSS of the event's volume is owned locally.
	 */
	@Override
	public boolean ownResourceLocally(NIEventImpl event)
	{
		// For a changed event the new resource decides ownership, since its ID and LSS are read.
		NIVolume vol = null;

		if (event instanceof NIVolumeCreatedEvent)
		{
			vol = ( (NIVolumeCreatedEvent) event).getResourceID();
		}
		else if (event instanceof NIVolumeDeletedEvent)
		{
			vol = ( (NIVolumeDeletedEvent) event).getResourceID();
		}
		else if (event instanceof NIVolumeChangedEvent)
		{
			vol = ( (NIVolumeChangedEvent) event).getNewResource();
		}

		// Events that are not volume events are always treated as owned locally.
		if (vol != null)
		{
			NILSSID lssID = ( (NIVolumeID) vol.getID()).getLSS();

			// Ownership is decided by the LSS number of the volume's ID, looked up in the shared
			// agent cache.
			return NIAgentCache.CACHE.isLocallyOwned(lssID.getLSSNumber());
		}

		return true;
	}

}
