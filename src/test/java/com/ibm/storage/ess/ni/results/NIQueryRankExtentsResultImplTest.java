/*
 * Builds NIQueryRankExtentsResultImpl through its two constructors and checks the per-rank
 * lookups. Extents are found with an equal but separate NIRankID, and a rank missing from a map,
 * or a null map, gives 0. Meta extents, capacity and tier come from Long arrays read at index 0, 1
 * and 2. A two-element array gives 0 for meta extents and capacity, and a null element gives 0 for
 * that value alone.
 */
package com.ibm.storage.ess.ni.results;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;

public class NIQueryRankExtentsResultImplTest
{
	private static final NIESSID ESS = new NIESSID("IBM.2107-75FA121");

	@Test
	public void extentsAreFoundByEqualRankIdsAndAbsentRanksGiveZero()
	{
		HashMap<NIRankID, Long> extents = new HashMap<NIRankID, Long>();
		extents.put(new NIRankID(ESS, 3), 5L);
		NIQueryRankExtentsResultImpl result = new NIQueryRankExtentsResultImpl(true, 0L, null, null,
				false, 1, Arrays.asList(new NIRankID(ESS, 3)), extents);
		// A new NIESSID from the same string, so the match shows the map lookup goes by equals and
		// hashCode, not by identity.
		assertEquals(5L, result.getExtentsByRank(new NIRankID(new NIESSID("IBM.2107-75FA121"), 3)));
		// Rank 4 is not in the map.
		assertEquals(0L, result.getExtentsByRank(new NIRankID(ESS, 4)));
		// With this constructor the virtual rank list is empty, not null.
		assertTrue(result.getVirtualRanks().isEmpty());
		assertEquals(0L, result.getVirtualExtentsByRank(new NIVirtualRankID(ESS, 3)));

		NIQueryRankExtentsResultImpl noMaps = new NIQueryRankExtentsResultImpl(true, 0L, null, null,
				false, 0, null, null, null, null, null, null, 0, 0, 0);
		assertEquals(0L, noMaps.getExtentsByRank(new NIRankID(ESS, 3)));
		assertEquals(0L, noMaps.getVirtualExtentsByRank(new NIVirtualRankID(ESS, 3)));
		assertEquals(0L, noMaps.getCapacityByRank(new NIRankID(ESS, 3)));
		assertEquals(0, noMaps.getTierByRank(new NIVirtualRankID(ESS, 3)));
	}

	@Test
	public void metaCapacityAndTierComeFromThreeElementEntries()
	{
		NIRankID full = new NIRankID(ESS, 1);
		NIRankID shortEntry = new NIRankID(ESS, 2);
		NIRankID gaps = new NIRankID(ESS, 3);
		NIVirtualRankID virtual = new NIVirtualRankID(ESS, 1);
		HashMap<NIRankID, Long[]> byRank = new HashMap<NIRankID, Long[]>();
		// Read as {meta extents, capacity, tier}: the full entry gives 7, 1024 and 2.
		byRank.put(full, new Long[] { 7L, 1024L, 2L });
		byRank.put(shortEntry, new Long[] { 7L, 1024L });
		byRank.put(gaps, new Long[] { null, 512L, null });
		HashMap<NIVirtualRankID, Long[]> byVirtualRank = new HashMap<NIVirtualRankID, Long[]>();
		// Virtual ranks use the same three-element layout: 4, 8 and tier 1.
		byVirtualRank.put(virtual, new Long[] { 4L, 8L, 1L });
		NIQueryRankExtentsResultImpl result = new NIQueryRankExtentsResultImpl(true, 0L, null, null,
				false, 3, null, null, null, null, byRank, byVirtualRank, 2, 1, 1);

		assertEquals(7, result.getMetaExtentsByRank(full));
		assertEquals(1024L, result.getCapacityByRank(full));
		assertEquals(2, result.getTierByRank(full));
		assertEquals(0, result.getMetaExtentsByRank(shortEntry));
		assertEquals(0L, result.getCapacityByRank(shortEntry));
		assertEquals(0, result.getMetaExtentsByRank(gaps));
		assertEquals(512L, result.getCapacityByRank(gaps));
		assertEquals(0, result.getTierByRank(gaps));
		assertEquals(4, result.getVirtualMetaExtentsByRank(virtual));
		assertEquals(8L, result.getVirtualCapacityByRank(virtual));
		// getTierByRank also accepts a virtual rank ID and reads it from the virtual map.
		assertEquals(1, result.getTierByRank(virtual));
		// Rank 9 is in neither map.
		assertEquals(0, result.getTierByRank(new NIRankID(ESS, 9)));
	}
}
