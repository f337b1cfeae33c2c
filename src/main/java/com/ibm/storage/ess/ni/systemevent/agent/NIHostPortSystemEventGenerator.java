/*
 * Produces system events for SCSI host port creation, change and deletion, treating ports with no
 * host differently from ports assigned to one. generateFromEvent runs the create, modify and
 * delete checks in that order; each returns one event or null, and nulls are left out of the list.
 * When a host is involved, its name is fetched through the agent's host configuration service, and
 * a failed lookup means no event. Before a creation event is built, the port's status is refreshed
 * from the host configuration service agent singleton.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.NIHostConfigurationServiceAgent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIHost;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIHostID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.ArrayList;
import java.util.List;

public class NIHostPortSystemEventGenerator extends NIAbstractSystemEventGenerator
{
	private static final Logger logger = NILoggerFactory.getLogger(NIVolumeSystemEventGenerator.class);

	public NIHostPortSystemEventGenerator(NISystemEventAgent agent)
	{
		super(agent);
	}

	public List generateFromEvent(NIEventImpl event)
	{
		List reList = new ArrayList();

        // port create event
		NISystemEvent systemEvent = generateUnassignedHostPortCreatedEvents(event);

		if (systemEvent != null)
		{
			reList.add(systemEvent);
		}
        // port modify event
		systemEvent = generateUnassignedHostPortModifiedEvents(event);

		if (systemEvent != null)
		{
			reList.add(systemEvent);
		}
        // port delete event
		systemEvent = generateUnassignedHostPortDeletedEvents(event);

		if (systemEvent != null)
		{
			reList.add(systemEvent);
		}

		return reList;
	}

	/**
	 * A port with no host gives code 119 with its WWPN. A port with a host gives code 44 with the
	 * WWPN and host ID as objects, and the WWPN text and host name as strings. If the host name
	 * lookup fails, null is returned and the deletion is not reported.
	 */
	private NISystemEvent generateUnassignedHostPortDeletedEvents(NIEventImpl event)
	{
		if (event instanceof NISCSIHostPortDeletedEvent)
		{
		    NISCSIHostPort hostPort = ((NISCSIHostPortDeletedEvent)event).getResourceID();
		    NIHostID hostID = hostPort.getHost();
		    // if no host associate
		    if (hostID == null)
		    {
                // The WWPN is boxed as a Long for the object array and rendered as text by
                // NISystemEventConverter.fromWWPN for the string array.
                return new NISystemEventImpl(119,
                                             1,
                                             new Object[] { new Long(hostPort.getWWPN()) },
                                             new String[] {
                                                            NISystemEventConverter.fromWWPN(hostPort.getWWPN()),
                           });
		    }
            // else need add host name
		    else
		    {
                // compose host name part, if failed, return null immediately
		        String hostName = queryHostName(hostID);
		        if (hostName != null)
		        {
		            NISystemEvent reEvent = new NISystemEventImpl(44,
		                                                              1,
		                                                              new Object[] { new Long(hostPort.getWWPN()),
		                                                                             hostID},
		                                                              new String[] {
		                                                                             NISystemEventConverter.fromWWPN(hostPort.getWWPN()),
		                                                                             hostName, 
		                                                                             });
		            
		            return reEvent;
		        }
		    }
		}

		return null;
	}

	/**
	 * Handles two cases. In the first, the port stays unassigned and its block size, address
	 * discovery, port profile or host type changed; this gives code 120 with the new values. In
	 * the second, the port goes from no host to a host; this gives code 117 with the host name. A
	 * port that moves between hosts or loses its host produces no event here.
	 */
	private NISystemEvent generateUnassignedHostPortModifiedEvents(NIEventImpl event)
	{
		if (event instanceof NISCSIHostPortChangedEvent)
		{
			NISCSIHostPortChangedEvent niHostPortChangedEvent = (NISCSIHostPortChangedEvent) event;
			NISCSIHostPort newHostPort = niHostPortChangedEvent.getNewResource();
			NISCSIHostPort oldHostPort = niHostPortChangedEvent.getOldResource();
			
			// Profile and host type are compared null-safely: both null counts as equal, and one
			// null counts as changed. A difference in any single attribute, such as block size
			// alone, is enough to report.
			if (oldHostPort.getHost() == null && newHostPort.getHost() == null)
			{
				// unassigned host port has no host so just inspect all attributes
				if (oldHostPort.getLogicalBlockSize() != newHostPort.getLogicalBlockSize()
						|| oldHostPort.getAddressDiscovery() != newHostPort.getAddressDiscovery()
						|| !((oldHostPort.getPortProfile() == null) ? (newHostPort.getPortProfile() == null) : oldHostPort.getPortProfile().equals(newHostPort.getPortProfile()))
						|| !((oldHostPort.getHostType() == null) ? (newHostPort.getHostType() == null) : oldHostPort.getHostType().equals(newHostPort.getHostType())))
				{
					return new NISystemEventImpl(120,
												1,
												new Object[] { new Long(newHostPort.getWWPN()),
																    new Integer(newHostPort.getLogicalBlockSize()),
																    new Integer(newHostPort.getAddressDiscovery()),
																    newHostPort.getPortProfile(),
																    newHostPort.getHostType()
												},
												new String[] {
						                                            NISystemEventConverter.fromWWPN(newHostPort.getWWPN()),
						                                        	NISystemEventConverter.fromNILBS(newHostPort.getLogicalBlockSize()),
						                                        	NISystemEventConverter.fromNIAddressDiscovery(newHostPort.getAddressDiscovery()),
						                                            newHostPort.getPortProfile(),
						                                            newHostPort.getHostType()				    
														});
				}
			}
			else if (oldHostPort.getHost() == null && newHostPort.getHost() != null)
			{
			    NIHostID newHostId = newHostPort.getHost();
			    
			    // A failed host name lookup falls through to the final return null, so the
			    // assignment goes unreported.
			    String hostName = queryHostName(newHostId);
	            if (hostName != null)
	            {
	                return new NISystemEventImpl(117,
	                                                              1,
	                                                              new Object[] { new Long(newHostPort.getWWPN()),
	                                                                             newHostId
	                                                              },
	                                                              new String[] {
	                                                                             NISystemEventConverter.fromWWPN(newHostPort.getWWPN()),
	                                                                             hostName
	                                                              });
	            }
			}
		}

		return null;
	}

	/**
	 * Refreshes the port's status first. A port with no host then gives code 118 with WWPN, block
	 * size, address discovery, profile and host type. An assigned port gives code 42 with WWPN,
	 * host ID and host name. Block size and address discovery are boxed for the object array and
	 * converted to text by NISystemEventConverter.
	 */
	private NISystemEvent generateUnassignedHostPortCreatedEvents(NIEventImpl event)
	{
		if (event instanceof NISCSIHostPortCreatedEvent)
		{
			NISCSIHostPort hostPort = ((NISCSIHostPortCreatedEvent)event).getResourceID();
			
			// Hostport status is not initilled, needs to be set it here.
			setHostPortStatus(hostPort);
			NIHostID hostID = hostPort.getHost();
            // if no host
			if (hostID == null)
			{
				return new NISystemEventImpl(118,
										     1,
										     new Object[] { new Long(hostPort.getWWPN()),
										    				new Integer(hostPort.getLogicalBlockSize()),
										    				new Integer(hostPort.getAddressDiscovery()), 
										    				hostPort.getPortProfile(),
										    				hostPort.getHostType()
										     },
										     new String[] {
	                                                            NISystemEventConverter.fromWWPN(hostPort.getWWPN()),
	                                                            NISystemEventConverter.fromNILBS(hostPort.getLogicalBlockSize()),
	                                                            NISystemEventConverter.fromNIAddressDiscovery(hostPort.getAddressDiscovery()),
	                                                            hostPort.getPortProfile(),
	                                                            hostPort.getHostType()				    
										     });
			}
            // else need to add host name
			else
			{
                // compose host name part, if failed, return null immediately
	            String hostName = queryHostName(hostID);
	            if (hostName != null)
	            {
	                NISystemEvent reEvent = new NISystemEventImpl(42,
	                                                                  1,
	                                                                  new Object[] { new Long(hostPort.getWWPN()),
	                                                                                 hostID },
	                                                                  new String[] {
	                                                                                 NISystemEventConverter.fromWWPN(hostPort.getWWPN()),
	                                                                                 hostName });
	                
	                return reEvent;
	            }
			}
		}
		
		return null;
	}
	
	/**
	 * Queries the port by its ID and copies the status of the first returned port onto the given
	 * port, which must be an NISCSIHostPortImpl for the cast to succeed. A null port, or an
	 * unsuccessful or empty result, leaves the port unchanged. Any exception is logged and
	 * swallowed, so the creation event is still built, just without a refreshed status.
	 */
	private void setHostPortStatus(NISCSIHostPort unassignedHostPort)
	{
		if (unassignedHostPort == null)
		{
			return;
		}

		// query SCSI port status
		NIHostConfigurationServiceAgent hostConfigServiceAgent = NIHostConfigurationServiceAgent
				.getInstance();
		NIConfigQueryResult queryResult;
		try
		{
			// The port's ID is cast to NISCSIHostPortID, so the query is for exactly this one
			// port.
			queryResult = hostConfigServiceAgent.getSCSIHostPorts(new NISCSIHostPortID[] { (NISCSIHostPortID)unassignedHostPort.getID() });
			if (queryResult == null || !queryResult.isSuccessful()
					|| queryResult.getResourceList() == null || queryResult.getResourceList().size() <= 0)
			{
				return;
			}
			NISCSIHostPort hostPort = (NISCSIHostPort)queryResult.getResourceList().get(0);
			((NISCSIHostPortImpl)unassignedHostPort).setStatus(hostPort.getStatus());
		}
		catch (Exception e)
		{
			logger.error("Query SCSI port encountered exception.");
			logger.throwable(e);
		}
		
	}

    /**
     * Returns the name of the first host returned for the ID. It returns null when the query
     * reports failure, returns no hosts, or throws NIServerException, and every caller treats null
     * as a reason to emit no event. The failure code or exception is logged before returning.
     */
    private String queryHostName(NIHostID hostID)
    { 
        try
        {
            NIConfigQueryResult queryResult = agent.getHostConfigurationService().getHosts(new NIHostID[] {hostID});
            
            if (queryResult.isSuccessful() == false || queryResult.getResourceList().isEmpty()) 
            {
                logger.error("Query host failed by "+queryResult.getCode() +", failed to generate volume mapping to host events.");
                return null;
            }
            else
            {
                NIHost niHost = (NIHost)queryResult.getResourceList().get(0);
                return niHost.getName();
            }
        }
        catch (NIServerException e)
        {
            logger.error("Query host failed by "+e+", failed to generate host volume mapping events.");
            return null;
        }
    }
}
