package com.ibm.storage.ess.ni.identifiers;

import static org.junit.Assert.*;

import org.junit.Test;

public class NIESSIDTest
{
	@Test
	public void imageAndFacilityDeriveEachOther()
	{
		NIESSID ess = new NIESSID("IBM.2107-75FA12B");
		assertEquals(11, ess.getImageNumber());
		assertEquals(new NIStorageFacilityID("IBM.2107-75FA120"), ess.getStorageFacility());
		NIESSID image1 = new NIESSID(new NIStorageFacilityID("IBM.2107-75FA120"), 1);
		assertEquals(new NIESSID("IBM.2107-75FA121"), image1);
		assertEquals(new NIESSID("IBM.2107-75FA121").hashCode(), image1.hashCode());
		assertEquals("IBM.2107-75FA121", image1.toString());
	}

	@Test
	public void identityIsSequenceTypeAndPlant()
	{
		NIESSID ess = new NIESSID("IBM.2107-75FA121");
		NIESSID sameWithModelAndWwnn = new NIESSID("2107", "75", "FA121", "961", 0x5005076303FFC1A5L);
		assertEquals(ess, sameWithModelAndWwnn);
		assertEquals(ess.hashCode(), sameWithModelAndWwnn.hashCode());
		assertNotEquals(ess, new NIESSID("IBM.2107-13FA121"));
		assertNotEquals(ess, new NIESSID("IBM.2105-75FA121"));
		assertTrue(ess.compareTo(new NIESSID("IBM.2107-75FA122")) < 0);
		assertTrue(ess.compareTo(new NIESSID("2107", "75", null, null, 0)) < 0);
		assertEquals(-1, ess.compareTo(new NIStorageFacilityID("IBM.2107-75FA121")));
		assertFalse(ess.equals(null));
	}
}
