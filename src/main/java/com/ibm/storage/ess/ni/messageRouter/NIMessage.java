/*
 * Wraps a payload for transport between routers. The constructor always builds the header with
 * type OBJECT_MESSAGE, so every message made here is an object message. All parts, including the
 * header's, are final and set at construction. Because the whole message is serialized, the
 * payload and both addresses must themselves be serializable, or the socket write fails with
 * NotSerializableException.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.Serializable;

/**
 * A message between two router channels: a header (type, source, destination), the ID of the
 * command it carries (null for other objects) and the object itself. Written Java-serialized on
 * the sockets between routers.
 */
public class NIMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** type of a message that carries an object; 99 is left for router control messages */
	private static final int OBJECT_MESSAGE = 1;

	private final NIMessageHeader header;
	private final NICommandID commandID;
	private final Object data;

	public NIMessage(NIMessageRouterAddress source, NIMessageRouterAddress destination, Object data, NICommandID commandID) {
		this.header = new NIMessageHeader(OBJECT_MESSAGE, source, destination);
		this.data = data;
		this.commandID = commandID;
	}

	public NIMessageHeader getMessageHeader() {
		return header;
	}

	public NICommandID getCommandID() {
		return commandID;
	}

	public Object getData() {
		return data;
	}

	/**
	 * Type, source and destination of a message.
	 */
	public static class NIMessageHeader implements Serializable {
		private static final long serialVersionUID = 1L;

		private final int messageType;
		private final NIMessageRouterAddress sourceAddress;
		private final NIMessageRouterAddress destinationAddress;

		/**
		 * Package-private, so code outside this package gets a header only from an existing
		 * message.
		 */
		NIMessageHeader(int messageType, NIMessageRouterAddress sourceAddress, NIMessageRouterAddress destinationAddress) {
			this.messageType = messageType;
			this.sourceAddress = sourceAddress;
			this.destinationAddress = destinationAddress;
		}

		public int getMessageType() {
			return messageType;
		}

		public NIMessageRouterAddress getSourceAddress() {
			return sourceAddress;
		}

		public NIMessageRouterAddress getDestinationAddress() {
			return destinationAddress;
		}
	}
}
