/*
 * Builds messages from SOURCE, routes them through the router that
 * NIMessageRouterFactory.getInstanceOf returns, and checks the status of each route. Each test
 * takes its own channel number (41, 42 or 43) and closes its channels, so no test's registrations
 * change another's results. The tests fix the order a receiver must keep: create the channel, call
 * acceptMessage on its input stream, then read. They also show that closing a channel drops later
 * messages and fails its readers.
 */
package com.ibm.storage.ess.ni.messageRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Local delivery rules of the message router of this JVM, set up as HMC1 with no primaryIP, so
 * that it listens on no port: a message reaches a channel of this node only while the channel is
 * registered, accepting and open; otherwise it is dropped with status -12.
 */
public class NIMessageRouterLocalDeliveryTest {
	static {
		NIServersTestSupport.agentSettings("nodeAddress=HMC1\n");
	}

	/**
	 * Channel 40 on HMC1; only its address goes into each message.
	 */
	private static final NIMessageRouterAddress SOURCE = new NIMessageRouterAddress(40, "HMC1");

	/**
	 * The fourth NIMessage argument is always null here; only the status of the route result is
	 * returned.
	 */
	private static int send(int channel, String node, Object data) {
		return NIMessageRouterFactory.getInstanceOf()
				.route(new NIMessage(SOURCE, new NIMessageRouterAddress(channel, node), data, null)).getStatus();
	}

	@Test
	public void messageForAChannelNotRegisteredOrNotAcceptingOrForAnUnknownNodeIsDropped() throws Exception {
		assertEquals("no channel 41 registered", -12, send(41, "HMC1", "lost"));
		// HMC9 is unknown to this node, so the message is dropped whatever is registered.
		assertEquals("no route to HMC9", -12, send(41, "HMC9", "lost"));

		NIMessageRouterChannel channel = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(41);
		try {
			assertEquals("channel registered but not yet accepting", -12, send(41, "HMC1", "early"));
			// Only from here on are sends to channel 41 delivered.
			channel.getNIMessageRouterInputStream().acceptMessage();
			assertEquals(9, send(41, "HMC1", "first"));
			assertEquals(9, send(41, "HMC1", "second"));
			// the early message was refused, not kept: the stream gives the accepted ones in order
			assertEquals("first", channel.getNIMessageRouterInputStream().readObject());
			assertEquals("second", channel.getNIMessageRouterInputStream().readObject());
		}
		finally {
			channel.close();
		}
		// Once the channel is closed, its number drops messages again.
		assertEquals("channel closed", -12, send(41, "HMC1", "late"));
	}

	@Test
	public void channelNumberInUseIsRefusedUntilItsChannelIsClosed() throws Exception {
		NIMessageRouter router = NIMessageRouterFactory.getInstanceOf();
		NIMessageRouterChannel first = router.createNIMessageRouterChannel(42);
		try {
			// A second create with number 42 while the first channel is open must throw.
			router.createNIMessageRouterChannel(42);
			fail("channel 42 was given twice");
		}
		catch (NIMessageRouterException e) {
			// expected
		}
		first.close();
		// After close the number is free, and a new channel may take it.
		NIMessageRouterChannel again = router.createNIMessageRouterChannel(42);
		again.getNIMessageRouterInputStream().acceptMessage();
		assertEquals("messages go to the new channel of the number", 9, send(42, "HMC1", "to new"));
		assertEquals("to new", again.getNIMessageRouterInputStream().readObject());
		// closing the old channel again does not take the number from the new one
		first.close();
		assertEquals(9, send(42, "HMC1", "still new"));
		again.close();
	}

	@Test(timeout = 10000)
	public void readingAClosedChannelEndsWithNIMessageRouterException() throws Exception {
		final NIMessageRouterChannel channel = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(43);
		channel.getNIMessageRouterInputStream().acceptMessage();
		// A capacity of 2 is enough for the reader's single outcome.
		final BlockingQueue<Object> outcome = new ArrayBlockingQueue<Object>(2);
		// The reader puts either the object it read or the throwable it caught into outcome, so
		// the main thread can tell which ended the read.
		Thread reader = new Thread() {
			public void run() {
				try {
					outcome.add(channel.getNIMessageRouterInputStream().readObject());
				}
				catch (Throwable t) {
					outcome.add(t);
				}
			}
		};
		reader.start();
		Thread.sleep(200); // the reader waits in readObject
		channel.close();
		// Waits up to 5 s; null means the reader was still blocked after close.
		Object o = outcome.poll(5, TimeUnit.SECONDS);
		// The o == null guard turns a timeout into a class mismatch message instead of a
		// NullPointerException.
		assertEquals("the blocked reader: " + o, NIMessageRouterException.class, o == null ? null : o.getClass());
		try {
			// A read started after close throws as well, not only a read that was already waiting.
			channel.getNIMessageRouterInputStream().readObject();
			fail("read of a closed channel returned");
		}
		catch (NIMessageRouterException e) {
			// expected
		}
	}
}
