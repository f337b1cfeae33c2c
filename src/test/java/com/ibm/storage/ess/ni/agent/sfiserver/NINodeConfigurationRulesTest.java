/*
 * Checks three configuration rules on the in-process agents: a rank holding volume extents
 * survives a delete attempt unchanged, an alias CKD volume records its base volume, and an
 * assignment prediction takes only as many MArrays as asked for. The static block runs at class
 * load, before the logical field below is set, so the agent settings and the sample node's data
 * path are in place before the agent singleton is fetched. The helpers chain together:
 * rankInNewPool makes a rank, rank reads it back by ID, and volume builds FB volumes sized in GB
 * for that rank's pool.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIPoolCapacityPredictionResult;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDBase;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDSingleCuAlias;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * Rules the node's configuration jobs rest on, through the node's own agents in this JVM over the
 * resource manager stand-in loaded with the sample node (four free array sites of eight 600 GB
 * drives). Each test builds on its own array site, so the tests do not depend on their order.
 */
public class NINodeConfigurationRulesTest {
	static {
		// Agent settings string with the agent type, node address and process ID, given before any
		// agent is fetched.
		NIServersTestSupport.agentSettings("agentType=2\nnodeAddress=IBM.2107-75ABC010\nprocessID=1\n");
		// Resolved to an absolute path from the working directory, so the stubs folder must sit
		// under the directory the tests run from.
		System.setProperty("com.ibm.rsct.rmc.data", new File("stubs/rsct-node-sample.properties").getAbsolutePath());
	}

	private static final NIESSID ESS = new NIESSID("IBM.2107-75ABC01");
	/**
	 * Sizes FB volumes by GB: for example 10 GB gives 10 × 2097152 = 20971520 blocks.
	 */
	private static final long BLOCKS_PER_GB = 2097152L;

	/**
	 * A shared singleton, so resources one test makes stay visible to the others; that is why each
	 * test works on its own array site and LSS.
	 */
	private final NILogicalConfigurationServiceAgent logical = NILogicalConfigurationServiceAgent.getInstance();

	/** A pool of rank group 0 with one rank on a new RAID 6 array of the site; the rank's ID. */
	private NIRankID rankInNewPool(int site, NIExtentType type) throws Exception {
		return NIServersTestSupport.rankInNewPool(logical, NIServersTestSupport.newPool(type), site);
	}

	/**
	 * Returns null when the result list is empty, which is how a deleted rank shows.
	 */
	private NIRankImpl rank(NIRankID id) throws Exception {
		List ranks = logical.getRanks(new NIRankID[] { id }).getResourceList();
		return ranks.isEmpty() ? null : (NIRankImpl) ranks.get(0);
	}

	/**
	 * An unsaved FB volume, number 0 of the given LSS, of gb × BLOCKS_PER_GB blocks in the given
	 * pool; every other attribute is null, false or zero.
	 */
	private NIVolumeImpl volume(int lss, NIExtentPoolID pool, long gb) {
		return new NIVolumeImpl(new NIVolumeID(new NILSSID(ESS, lss), 0), "v", NIDeviceTypeFB.Option, null, null, 0, gb * BLOCKS_PER_GB, pool,
				null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, null, null);
	}

	@Test
	public void rankHoldingVolumeExtentsIsNotDeletedAndStaysAssignedUntilItsVolumesGo() throws Exception {
		NIRankID rankID = rankInNewPool(2, NIExtentTypeFB.Option);
		NIRankImpl rank = rank(rankID);
		NIExtentPoolID pool = rank.getExtentPoolID();
		assertEquals("a rank created in a pool is assigned", 0, rank.getConfigurationState());
		NIVolumeImpl vol = volume(0x10, pool, 10);
		assertTrue(logical.createVolumes(new NIVolumeImpl[] { vol })[0].isSuccessful());

		// The 10 GB volume still holds extents on the rank, so the delete is refused; one result
		// comes back per rank ID.
		NIConfigResult[] refused = logical.deleteRank(new NIRankID[] { rankID });
		assertEquals(1, refused.length);
		assertFalse("the rank holds extents of a volume", refused[0].isSuccessful());
		assertEquals("unassign fails on a rank with extents, and its code is reported", CuException.BAD_STATE, refused[0].getCode());
		// The rank is read again to prove the refused delete left its state and pool as they were.
		assertEquals("the reserved rank is released again", 0, rank(rankID).getConfigurationState());
		assertEquals(pool, rank(rankID).getExtentPoolID());

		// Once the volume is deleted its extents are free, and the same delete then succeeds and
		// the rank no longer reads back.
		assertTrue(logical.deleteVolumes(new NIVolumeID[] { (NIVolumeID) vol.getID() })[0].isSuccessful());
		NIConfigResult[] deleted = logical.deleteRank(new NIRankID[] { rankID });
		assertEquals(1, deleted.length);
		assertTrue(deleted[0].toString(), deleted[0].isSuccessful());
		assertEquals(null, rank(rankID));
		// The array ID comes from the rank copy read before the delete, and the array must now
		// report no rank so it can take a new one.
		assertEquals("the deleted rank's array is free for a new rank", null,
				((NIArray) logical.getArrays(new NIArrayID[] { rank.getArrayIDs()[0] }).getResourceList()
						.get(0)).getRankID());
	}

	@Test
	public void aliasVolumeIsMadeForItsBaseVolume() throws Exception {
		// A CKD pool on site 3, apart from the FB test's site 2.
		NIExtentPoolID pool = rank(rankInNewPool(3, NIExtentTypeCKD.Option)).getExtentPoolID();
		NIVolumeID base = new NIVolumeID(new NILSSID(ESS, 0x30), 0);
		// Base volume 00 of LSS 0x30 must exist before the alias that names it.
		assertTrue(logical.createVolumes(new NIVolumeImpl[] { new NIVolumeImpl(base, "c", NIDeviceTypeCKD.Option, NIVolumeTypeCKDBase.Option,
				null, 0, 10017, pool, null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, null, null) })[0].isSuccessful());
		NIVolumeID aliasID = new NIVolumeID(new NILSSID(ESS, 0x30), 0xFF);
		// Alias 0xFF in the same LSS, with zero size and no pool, names the base volume and sets
		// the flag true where the base sets false.
		NIConfigCreatedResult created = logical.createAliasVolumes(new NIVolumeImpl[] { new NIVolumeImpl(aliasID, "c", NIDeviceTypeCKD.Option,
				NIVolumeTypeCKDSingleCuAlias.Option, null, 0, 0, null, null, base, null, null, null, true, 0, 0, 0, 0, 0, 0, 0, 0, null, null) })[0];
		assertTrue(created.toString(), created.isSuccessful());
		// Read back, the alias must report itself as an alias and carry the base volume's ID.
		NIVolumeImpl alias = (NIVolumeImpl) logical.getVolumes(new NIVolumeID[] { aliasID }).getResourceList().get(0);
		assertTrue(alias.isAlias());
		assertEquals(base, alias.getOriginalBaseVolumeID());
	}

	@Test
	public void predictedAssignmentTakesAsManyMArraysAsAsked() throws Exception {
		// MArrays 1 and 4 are offered while 1 is asked for; the count is summed over all results,
		// so the check holds however the agent spreads the MArrays over them.
		NIPoolCapacityPredictionResult[] predicted = NIMArrayConfigServiceAgent.getInstance().predictAssignment(
				new NIMArrayID[] { new NIMArrayID(ESS, 1), new NIMArrayID(ESS, 4) }, 1, NIExtentTypeFB.Option, null);
		int taken = 0;
		for (NIPoolCapacityPredictionResult p : predicted) {
			assertTrue(p.toString(), p.isSuccessful());
			taken += p.getMArrayIDs().size();
		}
		assertEquals(1, taken);
	}
}
