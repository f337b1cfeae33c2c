/*
 * Covers HARD extents and host volume maps on the in-process logical and host configuration
 * agents. makeVolumes runs once before the tests and makes three 1 GB FB volumes, 00 to 02 of LSS
 * 0x10, in a new pool, and all the tests share them. The HARD calls return an IOU whose redeem
 * gives one result per volume entry. The host tests create hosts with number -1 and then use the
 * ID the agent returns. The cluster test first hands the host agent to the logical agent.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.agent.common.convert.host.NISCSIHostPortConverter;
import com.ibm.storage.ess.ni.application.resource.NIHost;
import com.ibm.storage.ess.ni.application.resource.NIHostVolumeMap;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NIHostID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NIFibreChannelPortImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostClusterImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIFbHARDExtentImpl;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HARD extents and host volume maps through the node's own agents in this JVM, over the resource
 * manager and storage driver stand-ins loaded with the sample node: three 1 GB FB volumes of LSS
 * 0x10 on a RAID 6 rank of array site 1.
 */
public class NIVolumeHARDAndHostMapTest {
	static {
		NIServersTestSupport.agentSettings("agentType=2\nnodeAddress=IBM.2107-75ABC010\nprocessID=1\n");
		System.setProperty("com.ibm.rsct.rmc.data", new File("stubs/rsct-node-sample.properties").getAbsolutePath());
	}

	private static final NIESSID ESS = new NIESSID("IBM.2107-75ABC01");
	/**
	 * Static so the before-class method can use it; it is the same singleton as in the other
	 * in-process tests.
	 */
	private static final NILogicalConfigurationServiceAgent logical = NILogicalConfigurationServiceAgent.getInstance();
	/**
	 * IDs of the three volumes, filled by makeVolumes and read by every test.
	 */
	private static final NIVolumeID[] volumes = new NIVolumeID[3];

	@BeforeClass
	public static void makeVolumes() throws Exception {
		NIExtentPoolImpl pool = NIServersTestSupport.newPool(NIExtentTypeFB.Option);
		NIServersTestSupport.rankInNewPool(logical, pool, 1);
		NIVolume[] create = new NIVolume[volumes.length];
		for (int i = 0; i < volumes.length; i++) {
			volumes[i] = new NIVolumeID(new NILSSID(ESS, 0x10), i);
			// Each volume is 2097152 blocks, and each is created in its own call so a failure
			// shows which index broke.
			create[i] = new NIVolumeImpl(volumes[i], "v" + i, NIDeviceTypeFB.Option, null, null, 0, 2097152L, pool.getID(),
					null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, null, null);
			assertTrue(logical.createVolumes(new NIVolume[] { create[i] })[0].isSuccessful());
		}
	}

	@Test
	public void appliedHARDExtentsAreQueriedBackAtMostThirtyTwo() throws Exception {
		// 33 extents, one over the 32 the query returns. Extent i spans LBA i × 0x1000 to i ×
		// 0x1000 + 0xFFF, with block size 8192 and i checks; extent 31, for example, ends at
		// 0x1FFFF.
		Vector extents = new Vector();
		for (int i = 0; i < 33; i++)
			extents.add(new NIFbHARDExtentImpl(i * 0x1000L, i * 0x1000L + 0xFFF, 8192, i));
		// The same list is applied to volume 01 and to volume 0x40, which was never made;
		// redeeming the IOU gives one result per entry, in order.
		NIConfigResult[] applied = (NIConfigResult[]) ((NIIou) logical.applyVolumeHARD(new NIVolumeHARDData[] { new NIVolumeHARDData(volumes[1], extents),
				new NIVolumeHARDData(new NIVolumeID(new NILSSID(ESS, 0x10), 0x40), extents) })[0]).redeem();
		assertTrue(applied[0].toString(), applied[0].isSuccessful());
		assertTrue("no such volume", !applied[1].isSuccessful());

		// All three volumes are queried: volume 00 has no HARD extents, and volume 01 keeps only
		// the first 32 of the 33, so its last extent is extent 31.
		NIQueryVolumeHARDResult[] queried = (NIQueryVolumeHARDResult[]) ((NIIou) logical.queryVolumeHARD(volumes)[0]).redeem();
		assertEquals(3, queried.length);
		assertEquals(0, queried[0].getHARDExtents().length);
		NIFbHARDExtent[] got = queried[1].getHARDExtents();
		assertEquals("the first 32 extents are applied", 32, got.length);
		assertEquals(31 * 0x1000L + 0xFFF, got[31].getEndLBA());
		assertEquals(8192, got[31].getBlockSize());
		assertEquals(31, got[31].getChecks());
	}

	@Test
	public void hostInAClusterReachesItsOwnAndTheClustersVolumesOnce() throws Exception {
		NIHostConfigurationServiceAgent hosts = NIHostConfigurationServiceAgent.getInstance();
		// Links the host agent into the logical agent before the cluster and host exist.
		logical.setHostServiceAgent(hosts);
		NIHostClusterID cluster = (NIHostClusterID) hosts.createCluster(new NISCSIHostClusterImpl(new NISCSIHostClusterID(ESS, "c1"), null, null, 0, 0))
				.getResourceID();
		// Host number -1 in the ID; the created host's ID is taken from the create result.
		NISCSIHostImpl host = new NISCSIHostImpl(new NISCSIHostID(ESS, -1), "h1", null, "pSeries", 0, null);
		host.setCluster(cluster);
		NIHostID id = (NIHostID) hosts.createHost(host).getResourceID();
		// Volume 00 goes to the cluster and volume 02 to the host itself. The map must list each
		// volume once in volume order, and the host's count must be 2.
		assertTrue(hosts.assignVolumesToCluster(cluster, new NIVolumeID[] { volumes[0] }, null).isSuccessful());
		assertTrue(hosts.assignVolumes(id, new NIVolumeID[] { volumes[2] }).isSuccessful());

		NIHostVolumeMap map = (NIHostVolumeMap) hosts.queryVolumeMap(id).getResourceList().get(0);
		assertEquals(Arrays.asList(volumes[0], volumes[2]), map.getVolumes());
		assertEquals(2, ((NIHost) hosts.getHosts(new NIHostID[] { id }).getResourceList().get(0)).getNumVols());
	}

	@Test
	public void hostModifiedWithoutPortMaskReachesEveryPort() throws Exception {
		NIHostConfigurationServiceAgent hosts = NIHostConfigurationServiceAgent.getInstance();
		NISCSIHostImpl host = new NISCSIHostImpl(new NISCSIHostID(ESS, -1), "h3", null, "pSeries", 0, null);
		// The host starts with a mask string of "00" and is then modified with a null mask. The
		// stored mask must become the all-ports mask rather than keep the old one.
		host.setPortMaskStr("00");
		NIHostID id = (NIHostID) hosts.createHost(host).getResourceID();
		NISCSIHostImpl change = new NISCSIHostImpl((NISCSIHostID) id, "h3", null, "pSeries", 0, null);
		change.setPortMaskStr(null);
		assertTrue(hosts.modifyHost(change).isSuccessful());
		assertEquals(NISCSIHostPortConverter.ALL_PORTS_MASK,
				((NISCSIHostImpl) hosts.getHosts(new NIHostID[] { id }).getResourceList().get(0)).getPortMaskStr());
	}

	@Test
	public void hostPortMaskKeepsAPortOfEnclosureOne() throws Exception {
		NIHostConfigurationServiceAgent hosts = NIHostConfigurationServiceAgent.getInstance();
		NIHostID id = (NIHostID) hosts.createHost(new NISCSIHostImpl(new NISCSIHostID(ESS, -1), "h2", null, "pSeries", 0, null)).getResourceID();
		// One fibre channel port, ID 0x1000, is the only port put in the mask.
		NIFibreChannelPortImpl port = new NIFibreChannelPortImpl(new NIIOPortID(ESS, 0x1000), "U2107.I02-P1-C1-T0", 1, null);
		// The mask is typed by the ESS's machine type.
		NIPortMask mask = new NIPortMask(ESS.getType());
		mask.setIOPortList(Arrays.asList(port));
		assertTrue(hosts.modifyIOPortMask(id, mask).isSuccessful());

		// The written mask string is converted back against the same one-port list, and getting
		// that port back shows the mask kept it.
		String written = ((NISCSIHostImpl) hosts.getHosts(new NIHostID[] { id }).getResourceList().get(0)).getPortMaskStr();
		assertEquals(Arrays.asList(port), NISCSIHostPortConverter.toPortMask(ESS, written, Arrays.asList(port)).getIOPortList());
	}
}
