/*
 * A single callback for handing on an event. The event server uses it both as the entry to its
 * queue and to call each registered target in turn.
 */
package com.ibm.storage.ess.ni.eventManager.server;

import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Takes events on. The event server's own forwarder (NIEventServerImpl.getForwarder()) queues the
 * events the agents produce; the forwarders registered with NIEventServerImpl.addForwarder (the
 * client connection server) then get each of them, and send it to the clients that listen for one
 * of event.getListenerTypes().
 */
public interface NIEventForwarder
{
	/**
	 * For registered targets, this runs on the server's delivery thread; a RuntimeException is
	 * logged there and the next target is still called.
	 */
	public void forwardEvent(NIEventImpl event);
}
