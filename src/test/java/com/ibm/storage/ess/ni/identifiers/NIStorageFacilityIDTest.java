package com.ibm.storage.ess.ni.identifiers;

import static org.junit.Assert.*;

import org.junit.Test;

public class NIStorageFacilityIDTest
{
	@Test
	public void mtmsFacilityIsOnlineAndOwnsImageOne()
	{
		NIStorageFacilityID sf = new NIStorageFacilityID("IBM.2107-75FA120");
		assertEquals("2107", sf.getType());
		assertEquals("75", sf.getManufacturePlant());
		assertEquals("FA120", sf.getSequence());
		assertEquals(NIStorageFacilityID.WWNN_UNKNOWN, sf.getWWNN());
		assertFalse(sf.isOffline());
		assertEquals(new NIESSID("IBM.2107-75FA121"), sf.getESS());
		assertEquals("IBM.2107-75FA120", sf.toString());
	}

	@Test
	public void identityIsSequenceAndTypeOnly()
	{
		NIStorageFacilityID sf = new NIStorageFacilityID("2107", "75", "FA120", 1L);
		NIStorageFacilityID otherPlantAndWwnn = new NIStorageFacilityID("2107", "13", "FA120", 2L);
		assertEquals(sf, otherPlantAndWwnn);
		assertEquals(sf.hashCode(), otherPlantAndWwnn.hashCode());
		assertNotEquals(sf, new NIStorageFacilityID("2107", "75", "FA130", 1L));
		assertNotEquals(sf, new NIStorageFacilityID("2105", "75", "FA120", 1L));
		assertFalse(sf.equals(sf.getESS()));
	}

	@Test
	public void ordersDescendingBySequenceThenType()
	{
		NIStorageFacilityID sf = new NIStorageFacilityID("2107", "75", "FA120", 0);
		assertTrue(sf.compareTo(new NIStorageFacilityID("2107", "75", "FA130", 0)) > 0);
		assertTrue(sf.compareTo(new NIStorageFacilityID("2105", "75", "FA120", 0)) < 0);
		assertEquals(-1, sf.compareTo(new NIStorageFacilityID("2107", "75", null, 0)));
		assertEquals(1, new NIStorageFacilityID("2107", "75", null, 0).compareTo(sf));
		assertEquals(-1, sf.compareTo(null));
		assertEquals(-1, sf.compareTo("FA120"));
	}

	@Test
	public void facilityWithPlexIsOffline()
	{
		NIStoragePlexID plex = new NIStoragePlexID("plex1");
		NIStorageFacilityID sf = new NIStorageFacilityID(new NIESSID("IBM.2107-75FA121"), plex);
		assertTrue(sf.isOffline());
		assertSame(plex, sf.getStoragePlex());
		assertEquals(new NIESSID("IBM.2107-75FA121"), sf.getESS());
	}
}
