/*
 * Drives an NIFastCCWIOStreamClient against an in-memory node that hands out queued replies, or a
 * no-data answer after 20 ms. A read with no reply inside the 300 ms stream timeout must throw
 * NITimeoutServerException. When the cancelled program's reply turns up later, it is acked but
 * skipped, so the next read returns the following program's reply.
 */
package com.ibm.storage.ess.ni.fastccw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/**
 * The client end of a FastCCW stream cancels a channel program that gets no reply within the
 * stream timeout.
 */
public class NIFastCCWIOStreamClientTest {

	/** A node whose reads answer the replies queued here, or no data after a short wait. */
	private static class Node implements NIInternalFCCWService {
		/**
		 * Guarded by the Node's monitor: read and ack are synchronized, and the test adds replies
		 * inside synchronized(node).
		 */
		final LinkedList<NIFastCCWData> replies = new LinkedList<NIFastCCWData>();
		final List<Long> acks = new ArrayList<Long>();

		public NIFastCCWData connect(NIClientConnectionToken token) {
			return NIFastCCWDataImpl.SUCCESS;
		}

		public NIFastCCWData close(NIClientConnectionToken token) {
			return NIFastCCWDataImpl.SUCCESS;
		}

		/**
		 * When nothing is queued it waits 20 ms on the monitor, which releases the lock so the
		 * test can add replies, then answers NO_DATA instead of blocking; the client keeps polling
		 * until its own timeout. An interrupt becomes a timeout exception.
		 */
		public synchronized NIFastCCWData read(NIClientConnectionToken token) throws NITimeoutServerException {
			if (replies.isEmpty()) {
				try {
					wait(20);
				} catch (InterruptedException e) {
					throw new NITimeoutServerException(0);
				}
				return new NIFastCCWDataImpl(NIFastCCWIOStreamServer.NO_DATA, 0, null);
			}
			// Replies come out in the order they were added.
			return replies.removeFirst();
		}

		public NIFastCCWData send(NIClientConnectionToken token, NIFastCCWData data) {
			return NIFastCCWDataImpl.SUCCESS;
		}

		public synchronized NIFastCCWData ack(NIClientConnectionToken token, Long id) {
			// IDs are kept in call order; the last assertion compares them as the list's string
			// form.
			acks.add(id);
			return NIFastCCWDataImpl.SUCCESS;
		}

		public void setServerTimeout(NIClientConnectionToken token, long timeout) {
		}

		public String getClientToken() {
			return "client-7";
		}
	}

	@Test(timeout = 20000)
	public void programWithoutReplyWithinTheTimeoutIsCancelledAndItsLateReplyDropped() throws Exception {
		Node node = new Node();
		NIFastCCWIOStreamClient client = new NIFastCCWIOStreamClient(node, 10);
		// 300 ms is far longer than the node's 20 ms wait, so the first read gets several NO_DATA
		// answers before it gives up.
		client.setFastCCWIOStreamTimeout(300);
		long first = client.send(new byte[] { 1 });
		try {
			client.read();
			fail("no reply came for program " + first);
		} catch (NITimeoutServerException e) {
			// cancelled
		}
		long second = client.send(new byte[] { 2 });
		// Both replies are added under the node's lock, so no read sees the second reply without
		// the first ahead of it.
		synchronized (node) {
			node.replies.add(new NIFastCCWDataImpl(0, first, new byte[] { 9 }));
			node.replies.add(new NIFastCCWDataImpl(0, second, new byte[] { 8 }));
		}
		NIFastCCWData reply = client.read();
		// The first program's reply was queued first, yet the read returns the second's.
		assertEquals("the cancelled program's reply is skipped", second, reply.getID());
		assertEquals(8, reply.getData()[0]);
		assertEquals("both replies are acked", "[" + first + ", " + second + "]", node.acks.toString());
	}
}
