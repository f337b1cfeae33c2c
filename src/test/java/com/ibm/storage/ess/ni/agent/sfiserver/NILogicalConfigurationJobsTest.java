/*
 * Runs the logical configuration services of the client library end to end against real servers
 * that one class setup starts and one teardown stops, so all tests share the node, the HMC, the
 * client connection and one FB pool. Each test makes its own resources, in LSSs, pools, arrays or
 * groups no other test touches, then reads them back or changes them through the same service and
 * asserts what the servers report. Several expectations, such as the fence states, the allocated
 * space and the performance groups, come from the device file and system properties the setup
 * passes to the node.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIMArray;
import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolSfStatusResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NICapacityUnitGBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBVR;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignOption;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignReserved;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIRaidType6;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupOption;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupSafeLastIOWindow;
import com.ibm.storage.ess.ni.resource.NIAuxVolumeImpl;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIMArrayPredictResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIMArrayConfigService;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The storage node's logical configuration jobs through the client library, against the two
 * servers as they are started: the node with the sample resources, the storage driver stand-in
 * with fenced volumes in LSS 0x15 and space allocated to volume 0x1600, and SledRunner with two
 * performance groups. The volume jobs share one FB pool; each test uses LSSs of its own.
 */
public class NILogicalConfigurationJobsTest {
	/**
	 * The storage image every ID in these tests belongs to.
	 */
	private static final NIESSID ESS = new NIESSID(NIServersTestSupport.ESS);
	/**
	 * Blocks of 512 bytes in one GB: 2097152 × 512 = 1073741824, so a 2 GB volume asks for 4194304
	 * blocks.
	 */
	private static final long BLOCKS_PER_GB = 2097152L;
	/** The sense data of a unit check for a volume that is not space efficient. */
	private static final int NOT_SPACE_EFFICIENT = 0xBE7B0002;

	/**
	 * Shared by every test; set once in startServers and used again in stopServers.
	 */
	private static NIServersTestSupport servers;
	private static NIReliableCommunicationsClient rcc;
	private static NILogicalConfigurationService logical;
	/**
	 * The FB pool with one rank that the volume tests make their volumes in; each test's volumes
	 * sit in LSSs of its own, so they never collide.
	 */
	private static NIExtentPoolID pool;

	/**
	 * Must finish before any test: the services and the shared pool only exist once the node and
	 * HMC are up and the client is connected.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		// Device settings the node reads at start: volumes 0x1500 and 0x1501 are fenced, and ESE
		// volume 0x1600 has 3072 allocated, which the fence and release tests expect.
		File device = File.createTempFile("device", ".properties");
		device.deleteOnExit();
		try (FileWriter w = new FileWriter(device)) {
			w.write("volume.1500.softFence=true\nvolume.1501.spidFence=true\nvolume.1600.allocated=3072\n");
		}
		servers = new NIServersTestSupport();
		// The second property gives SledRunner two performance groups, 0 and 5; the performance
		// group test expects group 5 with policy 2.
		servers.startNode("-Dcom.ibm.storage.ess.ni.jni.ci.device=" + device, "-Dcom.ibm.storage.sledrunner.groups=0:1,5:2");
		servers.startHMC();
		rcc = NIServersTestSupport.client("admin", "admin");
		rcc.connect();
		logical = new NI2107ServicesHolder(rcc).getLogicalConfigurationService();
		// Taken last, since making the pool and its rank needs the connected services.
		pool = poolWithRank(1);
	}

	/**
	 * Each step is guarded because setup can fail before the client or the servers exist.
	 */
	@AfterClass
	public static void stopServers() throws Exception {
		if (rcc != null)
			rcc.disconnect();
		if (servers != null)
			servers.stop();
	}

	/** A new empty FB pool of rank group 0. */
	private static NIExtentPoolImpl newPool() throws Exception {
		// Only the new result gives the pool's ID, so it is copied onto the pool before returning;
		// the pool has no ranks, so it can be deleted at once.
		NIExtentPoolImpl p = NIServersTestSupport.newPool(NIExtentTypeFB.Option);
		NIConfigCreatedResult created = logical.createExtentPool(p);
		assertTrue("pool: " + created, created.isSuccessful());
		p.setID(created.getResourceID());
		return p;
	}

	/** An FB pool of rank group 0 with one rank on a new RAID 6 array of the site. */
	private static NIExtentPoolID poolWithRank(int site) throws Exception {
		// Each site value gives a new RAID 6 array, so tests that call this with sites 1, 2 and 3
		// get separate pools.
		NIExtentPoolImpl p = NIServersTestSupport.newPool(NIExtentTypeFB.Option);
		NIServersTestSupport.rankInNewPool(logical, p, site);
		return p.getID();
	}

	/** An FB volume of the pool: storage allocation 0 standard, 2 extent space efficient. */
	private static NIVolumeImpl volume(int id, NIExtentPoolID in, long gb, int storageAllocationMethod) {
		// The high byte of id is the LSS and the low byte the volume: 0x1100 is volume 0x00 of LSS
		// 0x11, with capacity gb × BLOCKS_PER_GB blocks.
		return new NIVolumeImpl(new NIVolumeID(new NILSSID(ESS, id >> 8), id & 0xFF), "v" + Integer.toHexString(id), NIDeviceTypeFB.Option, null,
				null, 0, gb * BLOCKS_PER_GB, in, null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, storageAllocationMethod, 0, null, null);
	}

	private static NIVolumeID made(int id, NIExtentPoolID in, long gb, int storageAllocationMethod) throws Exception {
		// Creates a one-volume batch and fails the test at once unless that volume is made, so
		// callers get a usable ID.
		NIConfigCreatedResult created = logical.createVolumes(new NIVolume[] { volume(id, in, gb, storageAllocationMethod) })[0];
		assertTrue("volume: " + created, created.isSuccessful());
		return (NIVolumeID) created.getResourceID();
	}

	private static NIVolumeImpl queried(NIVolumeID id) throws Exception {
		// Returns null rather than failing when the server lists no volume for the ID.
		List found = logical.getVolumes(new NIVolumeID[] { id }).getResourceList();
		return found.isEmpty() ? null : (NIVolumeImpl) found.get(0);
	}

	/**
	 * Turns a volume query into its IDs so the result can be compared with Arrays.asList of
	 * expected IDs.
	 */
	private static List<Object> ids(NIConfigQueryResult result) {
		List<Object> ids = new ArrayList<Object>();
		for (Object r : result.getResourceList())
			ids.add(((NIVolume) r).getID());
		return ids;
	}

	@Test(timeout = 120000)
	public void volumesMadeTogetherShowWithTheirCapacityAndAModifyGrowsOne() throws Exception {
		// Three 2 GB volumes of LSS 0x11 in one request; each gets its own result.
		NIVolume[] batch = { volume(0x1100, pool, 2, 0), volume(0x1101, pool, 2, 0), volume(0x1102, pool, 2, 0) };
		NIConfigCreatedResult[] created = logical.createVolumes(batch);
		assertEquals(3, created.length);
		for (NIConfigCreatedResult c : created)
			assertTrue(c.toString(), c.isSuccessful());
		List read = logical.getVolumes(new NIVolumeID[] { (NIVolumeID) batch[0].getID(), (NIVolumeID) batch[1].getID(),
				(NIVolumeID) batch[2].getID() }).getResourceList();
		assertEquals(3, read.size());
		for (Object v : read) {
			assertEquals(2 * BLOCKS_PER_GB, ((NIVolumeImpl) v).getCapacity());
			assertEquals(pool, ((NIVolumeImpl) v).getExtentPool());
		}

		// The change starts from the volume as the server returns it, with only the requested
		// capacity raised.
		NIVolumeImpl grow = queried((NIVolumeID) batch[1].getID());
		grow.setRequestedCapacity(4 * BLOCKS_PER_GB);
		assertTrue(logical.modifyVolumes(new NIVolume[] { grow })[0].isSuccessful());
		assertEquals(4 * BLOCKS_PER_GB, queried((NIVolumeID) batch[1].getID()).getCapacity());
		// The grown 4 GB volume spans 4 extents of the pool.
		assertEquals(4, logical.queryExtentSummary(new NIVolumeID[] { (NIVolumeID) batch[1].getID() })[0].getNumExtents());

		// A capacity of -1 must be refused with its exact code and leave the volume at 2 GB.
		NIVolumeImpl negative = queried((NIVolumeID) batch[2].getID());
		negative.setRequestedCapacity(-1);
		NIConfigResult refused = logical.modifyVolumes(new NIVolume[] { negative })[0];
		assertFalse("a capacity below 0", refused.isSuccessful());
		assertEquals(-1101829735, refused.getCode());
		assertEquals(2 * BLOCKS_PER_GB, queried((NIVolumeID) batch[2].getID()).getCapacity());
	}

	@Test(timeout = 120000)
	public void lssMadeWithItsSSIDChangesItAndHoldsTheVolumesMadeInIt() throws Exception {
		// CKD LSS 0x40 with SSID 0x4001; the modify below names the same LSS with SSID 0x4002.
		NILSSID ckd = new NILSSID(ESS, 0x40, 0x4001);
		NIConfigCreatedResult created = logical.createLogicalSubsystem(new NILSSImpl(ckd, NIDeviceTypeCKD.Option));
		assertTrue(created.toString(), created.isSuccessful());
		assertTrue(logical.modifyLogicalSubsystems(new NILSS[] { new NILSSImpl(new NILSSID(ESS, 0x40, 0x4002), NIDeviceTypeCKD.Option) })[0]
				.isSuccessful());
		NILSS read = (NILSS) logical.getLogicalSubsystems(new NILSSID[] { ckd }).getResourceList().get(0);
		assertEquals(0x4002, ((NILSSID) read.getID()).getSSID());
		assertEquals(NIDeviceTypeCKD.Option, read.getDeviceType());

		// Volume 0x1200 is the first in LSS 0x12, so the LSS is made as an FB one with it.
		NIVolumeID vol = made(0x1200, pool, 1, 0);
		NILSSID fb = vol.getLSS();
		NILSS holding = (NILSS) logical.getLogicalSubsystems(new NILSSID[] { fb }).getResourceList().get(0);
		assertEquals("a volume makes its LSS", NIDeviceTypeFB.Option, holding.getDeviceType());
		assertEquals(Arrays.asList(vol), ids(logical.getVolumes(fb)));

		// Only the CKD LSS is deleted; LSS 0x12 keeps its volume.
		assertTrue(logical.deleteLogicalSubsystems(new NILSSID[] { ckd })[0].isSuccessful());
		assertEquals(0, logical.getLogicalSubsystems(new NILSSID[] { ckd }).getResourceList().size());
	}

	@Test(timeout = 120000)
	public void volumeGroupHoldsTheVolumesItIsMadeAndChangedWith() throws Exception {
		NIVolumeID first = made(0x1300, pool, 1, 0);
		NIVolumeID second = made(0x1301, pool, 1, 0);
		// The group's real ID is read from the create result, not from the ID given here.
		NIVolumeGroupImpl group = new NIVolumeGroupImpl(new NIVolumeGroupID(ESS, -1), "vg", null);
		group.setVolumeGroupList(new NIVolumeGroupVolumeList(Arrays.asList(first)));
		NIConfigCreatedResult created = logical.createVolumeGroup(group);
		assertTrue(created.toString(), created.isSuccessful());
		NIVolumeGroupID id = (NIVolumeGroupID) created.getResourceID();

		NIVolumeGroupImpl change = new NIVolumeGroupImpl(id, "vg", null);
		// The modify replaces the whole volume list, adding second to the group.
		change.setVolumeGroupList(new NIVolumeGroupVolumeList(Arrays.asList(first, second)));
		assertTrue(logical.modifyVolumeGroup(change).isSuccessful());
		NIVolumeGroup read = (NIVolumeGroup) logical.getVolumeGroups(new NIVolumeGroupID[] { id }).getResourceList().get(0);
		assertEquals(Arrays.asList(first, second), read.getVolumeGroupList().getVolumesInVolumeGroup());
		// Looking groups up by a volume finds the group that holds it.
		assertEquals(id, ((NIVolumeGroup) logical.getVolumeGroups(second).getResourceList().get(0)).getID());

		assertTrue(logical.deleteVolumeGroup(id).isSuccessful());
		assertEquals(0, logical.getVolumeGroups(new NIVolumeGroupID[] { id }).getResourceList().size());
	}

	@Test(timeout = 120000)
	public void volumeGroupChangeKeepsAVolumeWithIOWithinTheWindowOfItsFirstOption() throws Exception {
		// Both volumes start in the group; the change below tries to take busy out.
		NIVolumeID kept = made(0x1800, pool, 1, 0);
		NIVolumeID busy = made(0x1801, pool, 1, 0);
		NIVolumeGroupImpl group = new NIVolumeGroupImpl(new NIVolumeGroupID(ESS, -1), "vgw", null);
		group.setVolumeGroupList(new NIVolumeGroupVolumeList(Arrays.asList(kept, busy)));
		NIConfigCreatedResult created = logical.createVolumeGroup(group);
		assertTrue(created.toString(), created.isSuccessful());
		NIVolumeGroupID id = (NIVolumeGroupID) created.getResourceID();

		// the volumes' last I/O (time 0 at the resource manager) is within the widest window
		NIVolumeGroupImpl change = new NIVolumeGroupImpl(id, "vgw", null);
		change.setVolumeGroupList(new NIVolumeGroupVolumeList(Arrays.asList(kept)));
		// The two options conflict: the first window covers any last I/O, while the second, of 1
		// second, would not; the group change must follow the first.
		NIConfigResult result = logical.modifyVolumeGroup(change,
				new NIVolumeGroupOption[] { new NIVolumeGroupSafeLastIOWindow(Integer.MAX_VALUE), new NIVolumeGroupSafeLastIOWindow(1) });
		assertFalse("the first option's window keeps the volume", result.isSuccessful());
		NIVolumeGroup read = (NIVolumeGroup) logical.getVolumeGroups(new NIVolumeGroupID[] { id }).getResourceList().get(0);
		// The refused change leaves the group's list as it was made.
		assertEquals(Arrays.asList(kept, busy), read.getVolumeGroupList().getVolumesInVolumeGroup());
	}

	@Test(timeout = 120000)
	public void poolCountsTheExtentsOfItsRanksAndVolumesAndAnEmptyOneIsDeleted() throws Exception {
		// Site 2 gives this test its own pool with one rank, so its extent counts are not mixed
		// with other tests' volumes.
		NIExtentPoolID own = poolWithRank(2);
		NIExtentPool read = (NIExtentPool) logical.getExtentPools(new NIExtentPoolID[] { own }).getResourceList().get(0);
		assertEquals(own, read.getID());
		assertEquals(NIExtentTypeFB.Option, read.getExtentType());
		assertEquals(1, ((NIExtentPoolImpl) read).getNumRanks());

		// A 7 GB volume takes 7 extents, so available extents drop by exactly 7.
		made(0x1400, own, 7, 0);
		NIExtentAvailabilityResult extents = logical.queryExtentAvailability(own, NICapacityUnitMBOption.OPTION);
		assertEquals(((NIExtentPoolImpl) read).getNumExtents(), extents.getNumExtents());
		assertEquals(7, extents.getNumAllocatedExtents());
		assertEquals(extents.getNumExtents() - 7, extents.getNumAvailableExtents());

		// A pool without ranks or volumes, which the delete accepts.
		NIExtentPoolID emptyID = newPool().getID();
		assertTrue(logical.deleteExtentPool(new NIExtentPoolID[] { emptyID })[0].isSuccessful());
		assertEquals(0, logical.getExtentPools(new NIExtentPoolID[] { emptyID }).getResourceList().size());
	}

	@Test(timeout = 120000)
	public void virtualExtentLimitLowersThePercentageOfVirtualExtentsAvailable() throws Exception {
		NIExtentPoolID own = newPool().getID();
		// A 40 GB virtual capacity auxiliary volume gives the pool virtual extents that the limit
		// can reduce.
		assertTrue(logical.createAuxVolumes(new NIAuxVolumeImpl[] { new NIAuxVolumeImpl(new NIAuxVolumeID(ESS, 0x21), "vr", own,
				NIAuxVolumeTypeFBVR.Option, 40 * BLOCKS_PER_GB) })[0].isSuccessful());
		// Only the ID and the limit fields are set, so the modify changes just the virtual extent
		// limit.
		NIExtentPoolImpl limited = new NIExtentPoolImpl();
		limited.setID(own);
		limited.setVirtualExtentLimitEnabled(true);
		// A limit of 0.5 on the 40 virtual extents leaves 20 available, which is 50 percent.
		limited.setVirtualExtentLimit(0.5f);
		assertTrue(logical.modifyExtentPool(new NIExtentPool[] { limited })[0].isSuccessful());

		NIExtentAvailabilityResult extents = logical.queryExtentAvailability(own, NICapacityUnitMBOption.OPTION);
		assertEquals(extents.toString(), 20, extents.getNumAvailableVirtualExtents());
		assertEquals(extents.toString(), 50f, extents.getPercentVirtualExtentsAvailable(), 0.01f);
	}

	@Test(timeout = 120000)
	public void managedArrayTakesItsRaidTypeAndIsAssignedReservedThenReleasedAndReservedAgain() throws Exception {
		NIMArrayConfigService managed = new NI2107ServicesHolder(rcc).getMArrayConfigService();
		// Managed array 4 is used only by this test, which changes its RAID type and assignment.
		NIMArrayID[] four = { new NIMArrayID(ESS, 4) };
		NIMArrayPredictResultImpl spares = (NIMArrayPredictResultImpl) managed.queryPredictedSparing(four)[0];
		assertEquals(four[0], spares.getResourceID());
		assertTrue(spares.toString(), spares.getNumSpares() > 0);
		// Once RAID 6, a change to RAID 5 is refused.
		assertTrue(managed.modifyRaidType(four, NIRaidType6.Option)[0].isSuccessful());
		assertFalse("its array is RAID 6", managed.modifyRaidType(four, NIRaidType5.Option)[0].isSuccessful());

		NIExtentPoolID target = newPool().getID();
		// Assigning with the reserved option gives config state 3; release brings it to 0 and
		// reserve back to 3.
		NIConfigResult assigned = managed.assign(target, four, NIRaidType6.Option, new NIMArrayAssignOption[] { NIMArrayAssignReserved.Option })[0];
		assertTrue(assigned.toString(), assigned.isSuccessful());
		NIMArray read = (NIMArray) managed.getMArrays(four).getResourceList().get(0);
		assertEquals(target, read.getExtentPoolID());
		assertEquals(NIRaidType6.Option, read.getRaidType());
		assertEquals("reserved", 3, read.getConfigState());
		assertTrue(managed.release(four)[0].isSuccessful());
		assertEquals("assigned", 0, ((NIMArray) managed.getMArrays(four).getResourceList().get(0)).getConfigState());
		assertTrue(managed.reserve(four)[0].isSuccessful());
		assertEquals(3, ((NIMArray) managed.getMArrays(four).getResourceList().get(0)).getConfigState());
	}

	@Test(timeout = 120000)
	public void installingAFeatureKeyIsRefusedAndNoKeyIsListed() throws Exception {
		// The storage image starts with no feature keys, and a refused install must leave none.
		NIQueryLICFeatureKeysResult before = logical.queryFeatureKeys(ESS);
		assertTrue(before.toString(), before.isSuccessful());
		assertEquals(0, before.getLICFeatureKeyDescriptors().length);
		NIConfigResult install = logical.installFeatureKey(ESS, "0123-4567-89AB-CDEF-0123-4567-89AB-CDEF");
		assertFalse(install.isSuccessful());
		assertEquals(CuException.BAD_INPUT, install.getCode());
		assertEquals(0, logical.queryFeatureKeys(ESS).getLICFeatureKeyDescriptors().length);
	}

	@Test(timeout = 120000)
	public void releasingTheSpaceOfASpaceEfficientVolumeLeavesNoneAllocated() throws Exception {
		// ESE volume 0x1600 (method 2) picks up the 3072 allocated from the device settings;
		// 0x1601 is a standard volume in the same LSS.
		NIVolumeID ese = made(0x1600, pool, 10, 2);
		NIVolumeID standard = made(0x1601, pool, 1, 0);
		NIQuerySpaceEfficientVolumeResult before = logical.querySpaceEfficientVolume(new NIVolumeID[] { ese }, NICapacityUnitMBOption.OPTION)[0];
		assertEquals(before.toString(), 3072, before.getSpaceAllocatedFromExtentPoolRepository());

		// One request for both volumes; results come back in ID order, so released[1] belongs to
		// the standard volume.
		NIConfigResult[] released = logical.releaseAllocatedSpace(new NIVolumeID[] { ese, standard });
		assertEquals(2, released.length);
		assertTrue(released[0].toString(), released[0].isSuccessful());
		assertFalse("a standard volume has no space to release", released[1].isSuccessful());
		// The refused release reports the sense data of a volume that is not space efficient.
		assertEquals(NOT_SPACE_EFFICIENT, released[1].getCode());
		assertEquals(0, logical.querySpaceEfficientVolume(new NIVolumeID[] { ese }, NICapacityUnitMBOption.OPTION)[0]
				.getSpaceAllocatedFromExtentPoolRepository());
	}

	@Test(timeout = 120000)
	public void fencedVolumesShowFencedUntilTheirFenceIsReset() throws Exception {
		// Making 0x1500 and 0x1501 gives them the fence states of the device settings.
		NIVolumeID soft = made(0x1500, pool, 1, 0);
		NIVolumeID spid = made(0x1501, pool, 1, 0);
		// Both volumes of LSS 0x15 are listed, 0x1500 first, which the indexes below rely on.
		NIQueryVolSfStatusResult[] status = logical.queryVolSoftFenceStatus(soft.getLSS());
		assertEquals(2, status.length);
		assertTrue(status[0].toString(), status[0].isSoftFenceEnabled());
		assertFalse(status[0].isSPIDFenceEnabled());
		assertTrue(status[1].isSPIDFenceEnabled());

		assertTrue(logical.resetVolSoftFenceStatus(new NIVolumeID[] { soft })[0].isSuccessful());
		assertTrue(logical.resetVolSPIDFenceStatus(new NIVolumeID[] { spid })[0].isSuccessful());
		// Read back through another query of the same LSS, which must show both fences reset.
		status = logical.queryStorageControllerStatus(soft.getLSS());
		assertFalse(status[0].isSoftFenceEnabled());
		assertFalse(status[1].isSPIDFenceEnabled());

		// Volume 0xFF of LSS 0x15 was never made, so its reset is refused.
		NIConfigResult refused = logical.resetVolSoftFenceStatus(new NIVolumeID[] { new NIVolumeID(soft.getLSS(), 0xFF) })[0];
		assertFalse("no volume 15FF", refused.isSuccessful());
	}

	@Test(timeout = 120000)
	public void repositoryQueriesReportThePoolsSpaceEfficientVolumesAndAllocation() throws Exception {
		// Site 3 gives a pool of its own for the repository queries.
		NIExtentPoolID own = poolWithRank(3);
		NIAuxVolumeID rav = new NIAuxVolumeID(ESS, 0x20);
		assertTrue(logical.createAuxVolumes(new NIAuxVolumeImpl[] { new NIAuxVolumeImpl(rav, "r", own, NIAuxVolumeTypeFBRepos.Option,
				30 * BLOCKS_PER_GB) })[0].isSuccessful());
		// Sets a 50 GB virtual capacity request, which getSefcStorage reports back.
		NISefcStorageConfigResult sefc = logical.createSefcStorage(new NISefcStorage[] { new NISefcStorage(own, 50 * BLOCKS_PER_GB) })[0];
		assertTrue(sefc.toString(), sefc.isSuccessful());
		made(0x1700, own, 5, 0);
		made(0x1701, own, 8, 2);
		NIQueryExtentPoolRepositoryResult found = null;
		// Keeps the entry of this test's pool from the list of every pool's repository.
		for (NIQueryExtentPoolRepositoryResult r : logical.queryExtentPoolRepository(ESS))
			found = own.equals(r.getExtentPoolID()) ? r : found;
		assertTrue("the pool has an extent space efficient volume", found.isEseVolsConfigured());
		assertFalse(found.isCKDPool());
		NISefcStorage storage = (NISefcStorage) logical.getSefcStorage(new NIExtentPoolID[] { own }, false, NICapacityUnitGBOption.OPTION)
				.getResourceList().get(0);
		assertEquals(storage.toString(), 50 * BLOCKS_PER_GB, storage.getVirtualCapacityRequested());
		NIQueryRankExtentsAuxVolResult extents = logical.queryRankExtentsAuxVol(rav);
		assertEquals("the pool's one rank", 1, extents.getRanks().size());
		// The 30 GB repository volume takes 30 extents of the pool's one rank.
		assertEquals(30, extents.getExtentsByRank((NIRankID) extents.getRanks().get(0)));

		NIQueryExtentPoolRepositoryAllocResult alloc = logical.queryExtentPoolRepositoryAlloc(new NIExtentPoolID[] { own },
				NICapacityUnitMBOption.OPTION)[0];
		assertTrue(alloc.toString(), alloc.isSuccessful());
		// In MB, the 5 GB standard volume gives 5 × 1024 = 5120 and the 8 GB ESE volume 8 × 1024 =
		// 8192.
		assertEquals("the standard volume's space", 5 * 1024, alloc.getCapcityAllacatedVRAV());
		assertEquals(8 * 1024, alloc.getVirCapAllocatedForESE());
	}

	@Test(timeout = 120000)
	public void performanceGroupsAreThoseSledRunnerKeeps() throws Exception {
		// Both groups come from the SledRunner property given at setup: 0 and 5.
		assertEquals(2, logical.getPerformanceGroups(ESS).getResourceList().size());
		List five = logical.getPerformanceGroups(new NIPerformanceGroupID[] { new NIPerformanceGroupID(ESS, 5) }).getResourceList();
		assertEquals(1, five.size());
		assertEquals(new NIPerformanceGroupID(ESS, 5), ((NIPerformanceGroup) five.get(0)).getID());
		assertEquals(2, ((NIPerformanceGroup) five.get(0)).getPerformancePolicy());
	}

	@Test(timeout = 120000)
	public void encryptionGroupMadeShowsWithItsLabelsUntilRelabelledAndDeleted() throws Exception {
		NIEncryptionGroupID id = new NIEncryptionGroupID(ESS, 1);
		NIConfigResult refused = logical.createEncryptionGroup(new NIEncryptionGroupImpl(id, "key1", null, NIKeyServerProtocol.IPP));
		// Without two key servers defined the create is refused with this code.
		assertFalse("the console has no two key servers", refused.isSuccessful());
		assertEquals(-1099632608, refused.getCode());
		NIDomainService domain = new NI2107ServicesHolder(rcc).getDomainService();
		for (int n = 1; n <= 2; n++)
			assertTrue(domain.createEkmServer(new NIEKMServerImpl(new NIEKMServerID(n), "127.0.0." + n, 3801, 0, 0, 0, null)).isSuccessful());
		NIConfigResult created = logical.createEncryptionGroup(new NIEncryptionGroupImpl(id, "key1", null, NIKeyServerProtocol.IPP));
		assertTrue(created.toString(), created.isSuccessful());
		NIEncryptionGroup read = (NIEncryptionGroup) logical.getEncryptionGroups(ESS).getEncryptionGroups().get(0);
		assertEquals(1, read.getEncryptionGroupID());
		assertEquals("key1", read.getKeyLabel());

		// Relabelling sets both the primary and the secondary key label, each checked below.
		assertTrue(logical.relabelEncryptionGroup(id, "key2", "key3").isSuccessful());
		NIQueryEncryptionGroupsResult relabelled = logical.getEncryptionGroups(new NIEncryptionGroupID[] { id });
		assertEquals("key2", ((NIEncryptionGroup) relabelled.getEncryptionGroups().get(0)).getKeyLabel());
		assertEquals("key3", ((NIEncryptionGroup) relabelled.getEncryptionGroups().get(0)).getSecondaryKeyLabel());

		// Once group 1 is deleted, the storage image lists no encryption groups.
		assertTrue(logical.deleteEncryptionGroup(id).isSuccessful());
		assertEquals(0, logical.getEncryptionGroups(ESS).getEncryptionGroups().size());
	}
}
