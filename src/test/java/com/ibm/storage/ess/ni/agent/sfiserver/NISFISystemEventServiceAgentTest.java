/*
 * Checks which pool capacity status events the system event agent rejects as invalid. An event is
 * invalid when its pool has been deleted or its status differs from the pool's current one, while
 * an event naming a pool of another storage image is not counted. Two pools are made, one is then
 * deleted, and four events are built by hand rather than waited for.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertEquals;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The node's check of the warning and error events the HMC sends it (the pool poller's capacity
 * status events here), through the node's own agents in this JVM over the resource manager
 * stand-in loaded with the sample node: the poller raises its events a minute apart, too slow to
 * wait for through both servers.
 */
public class NISFISystemEventServiceAgentTest {
	static {
		NIServersTestSupport.agentSettings("agentType=2\nnodeAddress=IBM.2107-75ABC010\nprocessID=1\n");
		System.setProperty("com.ibm.rsct.rmc.data", new File("stubs/rsct-node-sample.properties").getAbsolutePath());
	}

	private static final NIESSID ESS = new NIESSID("IBM.2107-75ABC01");

	private final NILogicalConfigurationServiceAgent logical = NILogicalConfigurationServiceAgent.getInstance();

	private NIExtentPoolID pool() throws Exception {
		// Creates a fresh FB pool and returns the ID the agent gave it, so two calls give two
		// distinct pools.
		return (NIExtentPoolID) logical.createExtentPool(NIServersTestSupport.newPool(NIExtentTypeFB.Option)).getResourceID();
	}

	/** A pool capacity status event (153) as the poller raises it, warning severity. */
	private static NISystemEventImpl statusEvent(int number, NIExtentPoolID pool, int status) {
		// The pool and the status go in as the event's arguments. The event ID set next is what
		// getInvalidSystemEvents lists for a rejected event.
		NISystemEventImpl event = new NISystemEventImpl(153, 2, new Object[] { pool, Integer.valueOf(status) }, new String[0]);
		event.setID(new NISystemEventID(number));
		return event;
	}

	@Test
	public void eventsOfAPoolGoneOrInAnotherStatusAreInvalid() throws Exception {
		NIExtentPoolID kept = pool();
		NIExtentPoolID gone = pool();
		assertEquals(true, logical.deleteExtentPool(new NIExtentPoolID[] { gone })[0].isSuccessful());
		// Event 1 with status 0 passes for the kept pool and event 2 with status 1 does not. Event
		// 3 names the deleted pool. Event 4 reuses the deleted pool's number on another image and
		// is left out.
		List events = Arrays.asList(statusEvent(1, kept, 0), statusEvent(2, kept, 1), statusEvent(3, gone, 0),
				statusEvent(4, new NIExtentPoolID(new NIESSID("IBM.2107-75XYZ01"), gone.getExtentPoolNumber()), 0));
		assertEquals("the status changed, the pool deleted; another image's pool is not this node's",
				Arrays.asList(new NISystemEventID(2), new NISystemEventID(3)),
				new NISFISystemEventServiceAgent().getInvalidSystemEvents(events).getResourceList());
	}
}
