/*
 * Pairs a channel number with one input stream created with it. The router registers the channel
 * in the process channel table. close removes it from that table before closing the stream, so the
 * number is free again and no further deliveries find the channel.
 */
package com.ibm.storage.ess.ni.messageRouter;

/**
 * A process channel: the number a component of this process registers with the router to
 * receive the messages addressed to it.
 */
public class NIMessageRouterChannel {
	private final int processChannelID;
	private final NIMessageRouterInputStream inputStream = new NIMessageRouterInputStream();

	NIMessageRouterChannel(int processChannelID) {
		this.processChannelID = processChannelID;
	}

	public int getProcessChannelID() {
		return processChannelID;
	}

	public NIMessageRouterInputStream getNIMessageRouterInputStream() {
		return inputStream;
	}

	/**
	 * Gives the channel number back; readers blocked on the stream get an exception.
	 */
	public void close() {
		NIProcessChannelTable.getProcessChannelTable().remove(this);
		inputStream.close();
	}
}
