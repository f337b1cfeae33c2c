/*
 * Converts host cluster created, deleted and changed notifications into at most one system event
 * each. Creation gives code 12, deletion gives code 13 and a rename gives code 14.
 * generateFromEvent dispatches on the event type, and any other type, or a change that leaves the
 * name untouched, yields an empty list.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostClusterDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.ArrayList;
import java.util.List;

public class NIHostClusterSystemEventGenerator extends
		NIAbstractSystemEventGenerator {

	private static final Logger logger = NILoggerFactory.getLogger(NIHostClusterSystemEventGenerator.class);

	public NIHostClusterSystemEventGenerator(NISystemEventAgent agent) {
		super(agent);
	}

	public List generateFromEvent(NIEventImpl event) {

		NISystemEvent systemEvent = null;
		List reList = new ArrayList();

		if (event instanceof NISCSIHostClusterCreatedEvent) 
		{
			systemEvent = generateHostClusterCreatedEvent((NISCSIHostClusterCreatedEvent) event);
			if (systemEvent != null) 
			{
				reList.add(systemEvent);
			}
		}

		else if (event instanceof NISCSIHostClusterDeletedEvent) 
		{
			systemEvent = generateHostClusterDeletedEvent((NISCSIHostClusterDeletedEvent) event);
			if (systemEvent != null) 
			{
				reList.add(systemEvent);
			}
		} 
		else if (event instanceof NISCSIHostClusterChangedEvent) 
		{
			systemEvent = generateHostClusterRenameEvent((NISCSIHostClusterChangedEvent) event);
			if (systemEvent != null) 
			{
				reList.add(systemEvent);
			}
		}
		return reList;
	}

	private NISystemEvent generateHostClusterCreatedEvent(NISCSIHostClusterCreatedEvent event) 
	{
		// getResourceID returns the cluster resource itself. Its ID goes into the object array and
		// its name into the string array.
		NISCSIHostCluster cluster = event.getResourceID();
		return new NISystemEventImpl(12, 
				1, 
				new Object[] { cluster.getID() }, 
				new String[] { cluster.getName() }
		);
	}

	private NISystemEvent generateHostClusterDeletedEvent(NISCSIHostClusterDeletedEvent event) 
	{
		NISCSIHostCluster cluster = event.getResourceID();
		return new NISystemEventImpl(13, 
				1, 
				new Object[] { cluster.getID() }, 
				new String[] { cluster.getName() });
	}

	/**
	 * Only a name change counts, so a change to anything else returns null and is dropped by the
	 * caller. equals is called on the new name, which therefore must be non-null. The event
	 * carries the old and new IDs as objects and the old and new names as strings.
	 */
	private NISystemEvent generateHostClusterRenameEvent(NISCSIHostClusterChangedEvent event) 
	{
		NISCSIHostCluster old_cluster = event.getOldResource();
		NISCSIHostCluster new_cluster = event.getNewResource();
		if (!new_cluster.getName().equals(old_cluster.getName())) 
		{
			return new NISystemEventImpl(14, 
					1, 
					new Object[] { old_cluster.getID(), new_cluster.getID() }, 
					new String[] { old_cluster.getName(), new_cluster.getName() });
		}
		return null;
	}
}
