package com.ibm.storage.ess.ni.identifiers;

import static org.junit.Assert.*;

import org.junit.Test;

public class NISyslogServerIDTest
{
	@Test
	public void serverNamesMatchIgnoringCase()
	{
		NISyslogServerID id = new NISyslogServerID("Syslog1");
		assertEquals(id, new NISyslogServerID("SYSLOG1"));
		assertNotEquals(id, new NISyslogServerID("Syslog2"));
		assertTrue(id.compareTo(new NISyslogServerID("syslog2")) < 0);
		assertTrue(new NISyslogServerID("b").compareTo(new NISyslogServerID("A")) > 0);
		assertFalse(id.equals(new NIStoragePlexID("Syslog1")));
		assertNull(id.getESS());
	}
}
