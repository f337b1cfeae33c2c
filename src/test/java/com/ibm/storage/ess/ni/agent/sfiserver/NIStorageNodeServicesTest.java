/*
 * Runs the beacon, cloud service provider and FastCCW services end to end. The class starts the
 * node and HMC servers once and connects one client as admin, and every test reaches the node
 * through the services holder built on that connection. Server state is shared across tests, so
 * each test makes its own volume or provider. Each test has a two-minute timeout, so a hung server
 * call fails the test instead of blocking the run.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.application.resource.NICloudServiceProvider;
import com.ibm.storage.ess.ni.application.resource.attribute.NIIPAddressPair;
import com.ibm.storage.ess.ni.application.results.NICSPConfigResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconConfigResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconStatusQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierConfigQueryResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWData;
import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconAssignOrder;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconTargetTier;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NICloudServiceProviderImpl;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.resource.attribute.NIIPAddressPairImpl;
import com.ibm.storage.ess.ni.services.NIBeaconService;
import com.ibm.storage.ess.ni.services.NICloudProviderService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The storage node's beacon, cloud service provider and FastCCW services through the client
 * library, against the two servers as they are started (the node with the sample resources).
 */
public class NIStorageNodeServicesTest {
	/**
	 * The ESS ID is built from the support class's constant, so it matches the node as started.
	 */
	private static final NIESSID ESS = new NIESSID(NIServersTestSupport.ESS);
	/** The sense data of a unit check for a volume the driver stand-in does not have. */
	private static final int VOLUME_NOT_CONFIGURED = 0xBE7B0001;

	private static NIServersTestSupport servers;
	private static NIReliableCommunicationsClient rcc;
	private static NI2107ServicesHolder services;

	@BeforeClass
	public static void startServers() throws Exception {
		// Both servers are up before the client connects, and the services holder is built on that
		// connected client.
		servers = new NIServersTestSupport();
		servers.startNode();
		servers.startHMC();
		rcc = NIServersTestSupport.client("admin", "admin");
		rcc.connect();
		services = new NI2107ServicesHolder(rcc);
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// The null checks let cleanup run when startServers failed part way; the client
		// disconnects before the servers stop.
		if (rcc != null)
			rcc.disconnect();
		if (servers != null)
			servers.stop();
	}

	/** A 10 GB volume in a new FB pool whose one rank is on a RAID 6 array of the site (drive class 1). */
	private static NIVolumeID volumeInNewPool(int site, int lss) throws Exception {
		// The remote logical configuration service is used here, so the pool, rank and volume are
		// made on the node server rather than in this JVM.
		NILogicalConfigurationService logical = services.getLogicalConfigurationService();
		NIExtentPoolImpl pool = NIServersTestSupport.newPool(NIExtentTypeFB.Option);
		NIServersTestSupport.rankInNewPool(logical, pool, site);
		// Volume 00 of the LSS, 10 × 2097152 = 20971520 blocks, with no performance group.
		NIVolumeImpl vol = new NIVolumeImpl(new NIVolumeID(new NILSSID(ESS, lss), 0), "v", NIDeviceTypeFB.Option, null, null, 0, 10 * 2097152L,
				pool.getID(), null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, null, null);
		assertTrue(logical.createVolumes(new NIVolumeImpl[] { vol })[0].isSuccessful());
		return (NIVolumeID) vol.getID();
	}

	@Test(timeout = 120000)
	public void tierPlacementShowsInTheNextQueriesAndATierThePoolLacksIsRefused() throws Exception {
		NIVolumeID vol = volumeInNewPool(1, 0x10);
		NIBeaconService beacon = services.getBeaconService();
		// Target tier 1 and assign order 2 go in as two options of one call.
		NIBeaconConfigResult[] assigned = beacon.assignVolumes(new NIVolumeID[] { vol },
				new NIBeaconOption[] { new NIBeaconTargetTier(1), new NIBeaconAssignOrder(2) });
		assertTrue(assigned[0].toString(), assigned[0].isSuccessful());
		// The status query right after must already show both values.
		NIBeaconStatusQueryResult status = beacon.queryVolumeAssignStatus(new NIVolumeID[] { vol })[0];
		assertEquals(status.toString(), 1, status.getTargetTier());
		assertEquals(2, status.getAssignOrder());

		// Pool 0 of the ESS is queried, and the test expects the new volume's 10 extents there.
		NIExtentPoolID pool = new NIExtentPoolID(ESS, 0);
		// Tier 1 holds the volume and tier 4 is not in the pool; the second result fails on its
		// own while the first still succeeds.
		NIBeaconTierConfigQueryResult[] tiers = beacon.queryTierConfiguartion(pool, new NIBeaconTargetTier[] { new NIBeaconTargetTier(1),
				new NIBeaconTargetTier(4) });
		assertTrue(tiers[0].toString(), tiers[0].isSuccessful());
		assertEquals("the volume's 10 extents are assigned to the tier", 10, tiers[0].getAssignedExtents());
		// Free extents are the total less the 10 assigned ones; for example 100 total gives 90
		// free.
		assertEquals(tiers[0].getTotalExtents() - 10, tiers[0].getFreeExtents());
		assertFalse("the pool has no tier 4", tiers[1].isSuccessful());
		assertEquals(0xBE740100, tiers[1].getCode());
	}

	@Test(timeout = 120000)
	public void cloudProviderSetShowsInTheNextQueryAndASecondOfTheNameIsRefused() throws Exception {
		NICloudProviderService clouds = services.getCloudProviderService();
		NICloudServiceProviderID id = new NICloudServiceProviderID(ESS, "archive");
		// One IP address pair with a primary and an alternate address; the alternate is checked
		// after the read.
		NICloudServiceProviderImpl provider = new NICloudServiceProviderImpl(id, "archive", NICloudServiceProvider.CLOUD_TYPE_AMAZONS3, "u1",
				"secret", "t1", "https://s3.example.com", 0, null, null, null, false, new NIIPAddressPair[] { new NIIPAddressPairImpl("10.0.0.5", "10.0.1.5") });
		NICSPConfigResult[] created = clouds.createCloudServiceProvider(new NICloudServiceProvider[] { provider });
		assertTrue(created[0].toString(), created[0].isSuccessful());
		assertEquals("created on node 0", 0, created[0].getLocation());

		// A lookup by ESS returns every provider there, so a count of one shows the create made no
		// duplicate.
		List found = clouds.getCloudServiceProvider(ESS).getResourceList();
		assertEquals(1, found.size());
		NICloudServiceProvider read = (NICloudServiceProvider) found.get(0);
		assertEquals("https://s3.example.com", read.getEndpoint());
		assertEquals("10.0.1.5", read.getIPAddressPairs()[0].getAlternateIPAddress());

		// A second create with the same ID fails, and the lookup by ID still finds the one
		// provider, so the failure removed nothing.
		NICSPConfigResult again = clouds.createCloudServiceProvider(new NICloudServiceProvider[] { provider })[0];
		assertFalse(again.isSuccessful());
		assertEquals("exists already, and is not rolled back", 0xBE741811, again.getCode());
		assertEquals(1, clouds.getCloudServiceProvider(new NICloudServiceProviderID[] { id }).getResourceList().size());
	}

	@Test(timeout = 120000)
	public void channelProgramThroughTheFastCCWStreamGetsTheDriversReply() throws Exception {
		// Opens a FastCCW stream to the node; the stream is closed at the end.
		NIFastCCWIOStream stream = services.getFastCCWService().connect(ESS, 0);
		// 77 is the tag the reply echoes back, checked in the parsed response.
		NIPabsByteOS request = new NIPabsByteOS(247, 77);
		byte[] seQuery = new byte[12];
		seQuery[0] = 0x18;
		seQuery[4] = 0x7F;
		seQuery[6] = 0x52;
		request.addPabiArray(seQuery, 1, seQuery.length, 0x7F, 0);
		// send returns an ID that the reply read next must carry, which pairs the reply with this
		// request.
		long id = stream.send(request.toByteArray());

		NIFastCCWData reply = stream.read();
		assertEquals(id, reply.getID());
		assertEquals(0, reply.getReturnCode());
		// The reply payload is parsed into the tag, the return code and the error code checked
		// below.
		NIResponseData response = new NIResponseData(reply.getData());
		assertEquals(77, response.getPaIoctlTagID());
		assertEquals("volume 7F00 does not exist", NIPathingReturnCodes.UNIT_CHECK, response.getPaIoctlReturnCode());
		assertEquals(VOLUME_NOT_CONFIGURED, response.getErrorCode());
		// After close the stream must report itself disconnected.
		stream.close();
		assertFalse(stream.isConnected());
	}
}
