package com.ibm.storage.ess.ni.client.extensions.services.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEventListener;
import com.ibm.storage.ess.ni.event.extensions.NIStorageServerStatusEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeCreatedEventImpl;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

import java.util.Arrays;

import org.junit.Test;

public class NIEventTypeMapTest
{
	/** A listener the map does not know, though it extends one it knows. */
	public interface NIUnknownEventListener extends NIVolumeCreatedEventListener
	{
	}

	@Test
	public void givesTheEventOfEachListenerAndRefusesAnUnknownOne() throws Exception
	{
		assertEquals(NIVolumeCreatedEventImpl.class,
			NIEventTypeMap.EVENT_TYPE_MAP.getEvent(NIVolumeCreatedEventListener.class).getClass());
		assertEquals(NIStorageServerStatusEventImpl.class,
			NIEventTypeMap.EVENT_TYPE_MAP.getEvent(NIStorageServerStatusEventListener.class).getClass());
		try
		{
			NIEventTypeMap.EVENT_TYPE_MAP.getEvent(NIUnknownEventListener.class);
			fail("an unknown listener got an event");
		}
		catch (NIUnsupportedException e)
		{
			// expected
		}
	}

	@Test
	public void theEncryptionGroupEventListsItsListenerFirst() throws Exception
	{
		assertEquals(Arrays.asList(NIEncryptionGroupEventListener.class, NIEventListener.class),
			Arrays.asList(NIEventTypeMap.EVENT_TYPE_MAP.getEvent(NIEncryptionGroupEventListener.class).getListenerTypes()));
	}
}
