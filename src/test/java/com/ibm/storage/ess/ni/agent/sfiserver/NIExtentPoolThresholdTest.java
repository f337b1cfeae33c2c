package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A pool's capacity threshold through the client library, against the two servers as they are
 * started (the node with the sample resources).
 */
public class NIExtentPoolThresholdTest {
	private static NIServersTestSupport servers;
	private static NIReliableCommunicationsClient rcc;
	private static NILogicalConfigurationService logical;

	@BeforeClass
	public static void startServers() throws Exception {
		servers = new NIServersTestSupport();
		servers.startNode();
		servers.startHMC();
		rcc = NIServersTestSupport.client("admin", "admin");
		rcc.connect();
		logical = new NI2107ServicesHolder(rcc).getLogicalConfigurationService();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		if (rcc != null)
			rcc.disconnect();
		if (servers != null)
			servers.stop();
	}

	/** Makes a standard FB volume of the size (GB, as many extents) in the pool. */
	private static void volume(int lss, NIExtentPoolID pool, long gb) throws Exception {
		NIVolumeImpl v = new NIVolumeImpl(new NIVolumeID(new NILSSID(new NIESSID(NIServersTestSupport.ESS), lss), 0), "t", NIDeviceTypeFB.Option,
				null, null, 0, gb * 2097152L, pool, null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, null, null);
		assertTrue(logical.createVolumes(new NIVolume[] { v })[0].isSuccessful());
	}

	@Test(timeout = 120000)
	public void availabilityStatusIsReachedBelowThePoolsThresholdAndNotAtIt() throws Exception {
		NIExtentPoolImpl p = NIServersTestSupport.newPool(NIExtentTypeFB.Option);
		p.setExtentThreshold(0.5f);
		NIServersTestSupport.rankInNewPool(logical, p, 1);
		NIExtentPoolID pool = (NIExtentPoolID) p.getID();
		volume(0x10, pool, logical.queryExtentAvailability(pool).getNumExtents() / 2);
		assertEquals("half the extents available: at the threshold 0.5", 0, logical.queryExtentAvailability(pool).getStatus());
		volume(0x11, pool, 1);
		assertEquals("below it", 1, logical.queryExtentAvailability(pool).getStatus());
	}
}
