/*
 * A blocking queue between delivering threads and readers. The volatile flags decide whether a
 * delivery is accepted, and close adds a CLOSED marker that wakes a reader blocked in take.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The receiving end of a process channel: messages delivered to the channel wait here until read.
 * The stream takes messages only after acceptMessage(); before that and after close() deliveries
 * are refused.
 */
public class NIMessageRouterInputStream {
	/**
	 * A private sentinel compared by identity, so no delivered message can be mistaken for it.
	 */
	private static final Object CLOSED = new Object();

	private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
	private volatile boolean accepting = false;
	private volatile boolean closed = false;

	public void acceptMessage() {
		accepting = true;
	}

	/** @return false when the stream does not take messages */
	boolean deliver(NIMessage message) {
		if ( !accepting || closed )
			return false;
		queue.add(message);
		return true;
	}

	/**
	 * Blocks until a message arrives and returns the object it carries.
	 * @throws NIMessageRouterException when the channel is (or gets) closed
	 */
	public Object readObject() throws InterruptedException, NIMessageRouterException {
		// Checked before taking, so once the stream is closed every read fails at once, even with
		// messages still queued.
		if ( closed )
			throw new NIMessageRouterException("The process channel is closed");
		Object o = queue.take();
		if ( o == CLOSED ) {
			queue.add(CLOSED); // for the other readers
			throw new NIMessageRouterException("The process channel is closed");
		}
		// Readers get only the payload; the header and command ID are not passed on.
		return ((NIMessage) o).getData();
	}

	void close() {
		closed = true;
		queue.add(CLOSED);
	}
}
