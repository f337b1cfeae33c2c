package com.ibm.storage.ess.ni.identifiers;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NISCSIHostPortWWPNTest
{
	private static final NIESSID ESS1 = new NIESSID("IBM.2107-75FA121");

	@Test
	public void equalPortsMatchAsMapKeys()
	{
		Map<NIHostPortWWPN, String> ports = new HashMap<NIHostPortWWPN, String>();
		ports.put(new NISCSIHostPortWWPN(ESS1, 0x10000000C9A1B2C3L), "host1");
		NISCSIHostPortWWPN sameAgain = new NISCSIHostPortWWPN(new NIESSID("IBM.2107-75FA121"), 0x10000000C9A1B2C3L);
		assertEquals("host1", ports.get(sameAgain));
		assertNull(ports.get(new NISCSIHostPortWWPN(ESS1, 0x10000000C9A1B2C4L)));
		assertNull(ports.get(new NISCSIHostPortWWPN(new NIESSID("IBM.2107-75FA122"), 0x10000000C9A1B2C3L)));
	}

	@Test
	public void ordersByEssThenWwpn()
	{
		NISCSIHostPortWWPN port = new NISCSIHostPortWWPN(ESS1, 200L);
		assertTrue(port.compareTo(new NISCSIHostPortWWPN(ESS1, 300L)) < 0);
		assertTrue(port.compareTo(new NISCSIHostPortWWPN(ESS1, 100L)) > 0);
		assertTrue(port.compareTo(new NISCSIHostPortWWPN(new NIESSID("IBM.2107-75FA122"), 100L)) < 0);
		assertEquals(-1, port.compareTo(null));
		assertEquals(-1, port.compareTo(ESS1));
		assertFalse(port.equals(ESS1));
	}
}
