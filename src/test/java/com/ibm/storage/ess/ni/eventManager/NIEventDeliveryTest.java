/*
 * Starts a storage node and an HMC server in this JVM, connects an admin client, and checks three
 * ways a configuration change is reported: as events pushed to a second client's listener, as
 * entries in the system event list that the tests poll until they show, and as SNMP traps sent to
 * a receiver bound on the loopback address. The class setup must write the storage plex file
 * before either server starts, and must start the node before the HMC. Every test then makes its
 * pool on its own array site and its volumes on their own LSS, so tests sharing the servers never
 * touch the same resources.
 */
package com.ibm.storage.ess.ni.eventManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIHostID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Events through both servers: the storage node raises the events of the resources a client
 * changes, the HMC hands them to the clients that listen, and sends the traps they carry to the
 * storage plex's SNMP managers (this machine). Each test builds on an array site of its own.
 */
public class NIEventDeliveryTest {
	private static final NIESSID ESS = new NIESSID(NIServersTestSupport.ESS);
	/**
	 * 2097152 is 2^21 blocks per GB; volume() multiplies it by the GB count, so a 10 GB volume
	 * asks for 20971520 blocks.
	 */
	private static final long BLOCKS_PER_GB = 2097152L;

	/**
	 * Set once in startServers and shared by every test; stopServers checks it for null, since
	 * setup may fail before it is assigned.
	 */
	private static NIServersTestSupport servers;
	private static NIReliableCommunicationsClient client;
	/**
	 * Bound to the shared admin client; every volume and pool the tests make goes through it.
	 */
	private static NILogicalConfigurationService logical;

	@BeforeClass
	public static void startServers() throws Exception {
		File plex = new File("/opt/essni/etc/storagePlex.properties");
		plex.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(plex)) {
			w.write("snmpAddresses=127.0.0.1\n");
		}
		servers = new NIServersTestSupport();
		servers.startNode();
		servers.startHMC();
		// Connected only after both servers are up; the services holder needs a live connection.
		client = connect();
		logical = new NI2107ServicesHolder(client).getLogicalConfigurationService();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// The null checks let teardown run even when startServers failed part way, before the
		// client or the servers were assigned.
		if (client != null)
			client.disconnect();
		if (servers != null)
			servers.stop();
	}

	private static NIReliableCommunicationsClient connect() throws Exception {
		// Each call gives a new, separately connected admin session, so a test can hold a
		// listening client beside the shared one and disconnect it alone.
		NIReliableCommunicationsClient rcc = NIServersTestSupport.client("admin", "admin");
		rcc.connect();
		return rcc;
	}

	/** A pool (capacity threshold 50%) with a rank on a new RAID 6 array of the site. */
	private static NIExtentPoolID poolWithRank(int site) throws Exception {
		NIExtentPoolImpl pool = NIServersTestSupport.newPool(NIExtentTypeFB.Option);
		// The threshold is set on the pool object before it goes to rankInNewPool; the trap test
		// relies on this 50% value.
		pool.setExtentThreshold(0.5f);
		NIServersTestSupport.rankInNewPool(logical, pool, site);
		return pool.getID();
	}

	/** Makes an FB volume of the size (GB, as many extents) and storage allocation method in the pool. */
	private static NIVolumeID volume(int lss, NIExtentPoolID pool, int storageAllocationMethod, long gb) throws Exception {
		// Volume number 0 within the LSS, and the user name is "ev" plus the LSS in decimal, so
		// LSS 0x11 gives "ev17"; the capacity in blocks is gb * BLOCKS_PER_GB.
		NIVolumeImpl v = new NIVolumeImpl(new NIVolumeID(new NILSSID(ESS, lss), 0), "ev" + lss, NIDeviceTypeFB.Option, null, null, 0,
				gb * BLOCKS_PER_GB, pool, null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, storageAllocationMethod, 0, null, null);
		NIConfigCreatedResult created = logical.createVolumes(new NIVolume[] { v })[0];
		assertTrue("volume: " + created, created.isSuccessful());
		// The ID is taken from the create result, not from the requested NIVolumeImpl.
		return (NIVolumeID) created.getResourceID();
	}

	@Test(timeout = 120000)
	public void aListenerHearsTheVolumeAnotherClientMakes() throws Exception {
		NIReliableCommunicationsClient listening = connect();
		try {
			final LinkedBlockingQueue<NIEvent> heard = new LinkedBlockingQueue<NIEvent>();
			// The listener is registered before the volume is made, so the created event cannot be
			// raised before anyone listens for it.
			new NI2107ServicesHolder(listening).getEventService().addEventListener(new NIVolumeCreatedEventListener() {
				public void handleEvent(NIEvent event) {
					heard.add(event);
				}
			});
			NIVolumeID id = volume(0x11, poolWithRank(1), 0, 10);
			// poll waits up to 20 s and gives null on timeout, which the instanceof check below
			// then reports as a failure with the null in its message.
			NIEvent event = heard.poll(20, TimeUnit.SECONDS);
			assertTrue("a volume created event: " + event, event instanceof NIVolumeCreatedEvent);
			assertEquals(id, ((NIVolumeCreatedEvent) event).getResourceID().getID());
			// 0x11 is 17, hence "ev17" from the name volume() builds.
			assertEquals("ev17", ((NIVolumeCreatedEvent) event).getResourceID().getUserName());
		} finally {
			listening.disconnect();
		}
	}

	@Test(timeout = 120000)
	public void aVolumeMadeAndDeletedShowsAsSystemEvents() throws Exception {
		// The volume is deleted at once; both its created and deleted events are looked for
		// afterwards.
		NIVolumeID id = volume(0x12, poolWithRank(2), 0, 10);
		assertTrue(logical.deleteVolumes(new NIVolumeID[] { id })[0].isSuccessful());
		List<Integer> types = new ArrayList<Integer>();
		// Up to 100 passes 200 ms apart, about 20 s in all; each pass rebuilds types from the full
		// event list, so the loop stops as soon as one fetch holds both 133 and 134 for this
		// volume ID.
		for (int i = 0; i < 100 && !(types.contains(133) && types.contains(134)); i++) {
			Thread.sleep(200);
			types.clear();
			for (Object e : new NI2107ServicesHolder(client).getSystemEventService().getSystemEvents().getResourceList())
				if (id.equals(((NISystemEvent) e).getParameter(0)))
					types.add(((NISystemEvent) e).getEventType());
		}
		assertTrue("volume created (133) and deleted (134): " + types, types.contains(133) && types.contains(134));
	}

	@Test(timeout = 120000)
	public void aVolumeAddedToAHostsVolumeGroupShowsAsAMappingSystemEvent() throws Exception {
		NIExtentPoolID pool = poolWithRank(4);
		NIHostConfigurationService hosts = new NI2107ServicesHolder(client).getHostConfigurationService();
		// The host is made on the shared client; its ID comes from the create result.
		NIHostID host = (NIHostID) hosts.createHost(new NISCSIHostImpl(new NISCSIHostID(ESS, -1), "evh", null, "pSeries", 0, null)).getResourceID();
		// Two volumes are assigned in separate calls; the loop below accepts a 1000 event naming
		// this host from either one.
		assertTrue(hosts.assignVolumes(host, new NIVolumeID[] { volume(0x15, pool, 0, 1) }).isSuccessful());
		assertTrue(hosts.assignVolumes(host, new NIVolumeID[] { volume(0x16, pool, 0, 1) }).isSuccessful());
		boolean mapped = false;
		for (int i = 0; i < 100 && !mapped; i++) {
			Thread.sleep(200);
			for (Object e : new NI2107ServicesHolder(client).getSystemEventService().getSystemEvents().getResourceList())
				mapped |= ((NISystemEvent) e).getEventType() == 1000 && host.equals(((NISystemEvent) e).getParameter(0));
		}
		assertTrue("volumes mapped to the host (1000)", mapped);
	}

	@Test(timeout = 120000)
	public void aPoolBelowItsThresholdShowsInItsAvailabilityAndIsTrappedToTheManagers() throws Exception {
		final LinkedBlockingQueue<String> traps = new LinkedBlockingQueue<String>();
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/162")));
		snmp.addCommandResponder(new CommandResponder() {
			public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
				// Each trap is queued as its specific trap number, a space and the first variable
				// binding's value as text; the assertion below matches that form.
				traps.add(((PDUv1) e.getPDU()).getSpecificTrap() + " " + e.getPDU().getVariableBindings().get(0).toValueString());
			}
		});
		snmp.listen();
		try {
			NIExtentPoolID pool = poolWithRank(3);
			// The first volume uses storage allocation method 2; every later one uses 0.
			volume(0x13, pool, 2, 10);
			// half the extents available is at the threshold 0.5; one more in use is below it: the status goes from 0 to 1
			volume(0x14, pool, 0, logical.queryExtentAvailability(pool).getNumExtents() / 2 - 10);
			// For example, if getNumExtents gives 1000, the second volume is 490 GB, and with the
			// first 10 GB the sizes come to 500, half of 1000. getNumExtents is read before the
			// second volume exists.
			assertEquals("at the threshold", 0, logical.queryExtentAvailability(pool).getStatus());
			volume(0x18, pool, 0, 1);
			assertEquals("below it", 1, logical.queryExtentAvailability(pool).getStatus());
			// The trap is waited for only after both status checks; it may already be in the queue
			// by then.
			String trap = traps.poll(20, TimeUnit.SECONDS);
			assertTrue("trap 223 of the pool: " + trap, trap != null && trap.startsWith("223 ")
					&& trap.contains("Extent Pool Capacity Threshold Reached") && trap.contains("Extent Pool ID: P" + pool.getExtentPoolNumber())
					&& trap.contains("Threshold:  50%") && trap.contains("Status: 1"));
		} finally {
			// Closing in finally frees port 162 even when an assertion fails.
			snmp.close();
		}
	}
}
