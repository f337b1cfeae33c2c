package com.ibm.storage.ess.ni.resource;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class NIResourceImplTest
{
	@Test
	public void settersRecordTheirNamesOnceInCallOrder()
	{
		NIExtentPoolImpl pool = new NIExtentPoolImpl();
		pool.setExtentLimit(80f);
		pool.setUserName("pool0");
		pool.setExtentLimit(90f);
		pool.setNumVirtualExtents(5L);
		assertEquals(Arrays.asList("setExtentLimit", "setUserName"), pool.getSetMethods());
	}

	@Test
	public void removingAndClearingChangeWhatTheModifySees()
	{
		NIExtentPoolImpl pool = new NIExtentPoolImpl();
		pool.setExtentLimit(80f);
		pool.setEseMaxLimit(90f);
		pool.getSetMethods().remove(NIExtentPoolImpl.SET_EXTENT_LIMIT_METHOD_NAME);
		assertEquals(Arrays.asList(NIExtentPoolImpl.SET_ESE_EXTENT_MAX_LIMIT_METHOD_NAME), pool.getSetMethods());
		pool.clearSetMethods();
		assertTrue(pool.getSetMethods().isEmpty());
		pool.setExtentThreshold(70f);
		assertEquals(Arrays.asList(NIExtentPoolImpl.SET_EXTENT_THRESHOLD_METHOD_NAME), pool.getSetMethods());
	}

	@Test
	public void recordedSettersTravelWithTheResource() throws Exception
	{
		NIExtentPoolImpl pool = new NIExtentPoolImpl();
		pool.setExtentLimit(80f);
		pool.setEseMinLimit(10f);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(pool);
		NIExtentPoolImpl received = (NIExtentPoolImpl) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(Arrays.asList("setExtentLimit", "setEseMinLimit"), received.getSetMethods());
		assertEquals(80f, received.getExtentLimit(), 0f);
	}
}
