/*
 * Serializes a fully set NIExtentAvailabilityResultImpl, edits the bytes so six field names no
 * longer match the class, and deserializes the result. Fields the stream lacks must come back as
 * -1, while fields it carries keep their values.
 */
package com.ibm.storage.ess.ni.results;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

public class NIExtentAvailabilityResultImplTest
{
	private static final NIExtentPoolID POOL = new NIExtentPoolID(new NIESSID("IBM.2107-75FA121"), 2);

	private static byte[] serialize() throws Exception
	{
		NIExtentAvailabilityResultImpl result = new NIExtentAvailabilityResultImpl(true, 0L, POOL,
				true, 80f, 15f, 1, 40f, 60f, 1000, 800, 400, 10, 390,
				false, 0f, 0f, 0, 0f, 0f, 0, 0, 0, 0, 0,
				3, true, 50f, 5f, 20f, 2, 1, 5000L, 4000L, 1950L, 2000L, 50L, 7L, 8L, 9L, 64);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(result);
		return bytes.toByteArray();
	}

	private static NIExtentAvailabilityResultImpl deserialize(byte[] bytes) throws Exception
	{
		return (NIExtentAvailabilityResultImpl) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
	}

	// renames a field in the stream's class description, as if the sender's class lacked it
	private static void dropField(byte[] bytes, String name)
	{
		// Names are matched as bytes in the platform default encoding, and only the first
		// occurrence is changed: its last byte becomes '~', so "numTiers" reads "numTier~". The
		// length stays the same, so every length prefix in the stream stays valid, and the
		// receiving class finds no stream value for the field.
		byte[] from = name.getBytes();
		for (int i = 0; i + from.length <= bytes.length; i++)
		{
			int j = 0;
			while (j < from.length && bytes[i + j] == from[j])
				j++;
			if (j == from.length)
			{
				bytes[i + from.length - 1] = (byte) '~';
				return;
			}
		}
		// Failing here keeps a name that is not in the stream from passing unnoticed.
		fail(name + " not in stream");
	}

	@Test
	public void fieldsMissingFromAnOlderSenderReadAsMinusOne() throws Exception
	{
		byte[] bytes = serialize();
		// All six names are changed in the same buffer before the single deserialization.
		for (String name : new String[] { "numTiers", "eseMaxLimit", "eseMinLimit", "eseStatus", "eseThreshold", "monitorStatus" })
			dropField(bytes, name);
		NIExtentAvailabilityResultImpl received = deserialize(bytes);
		assertEquals(-1, received.getNumTiers());
		assertEquals(-1f, received.getEseMaxLimit(), 0f);
		assertEquals(-1f, received.getEseMinLimit(), 0f);
		assertEquals(-1, received.getEseStatus());
		assertEquals(-1f, received.getEseThreshold(), 0f);
		assertEquals(-1, received.getMonitorStatus());
		// Untouched fields keep the values given at serialization: 390 available extents and a
		// capacity of 1950.
		assertEquals(390, received.getNumAvailableExtents());
		assertEquals(1950L, received.getAvailableCapacity());
	}
}
