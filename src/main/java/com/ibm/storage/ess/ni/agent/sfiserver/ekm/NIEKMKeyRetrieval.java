/*
 * Runs the test on one shared instance whose execute is synchronized. Each send builds a 136-byte
 * request, parses it into the request field, sets the destination field and calls process.
 * constructCommands builds its single command from those two fields, so they must hold the current
 * request while process runs, and sends must stay inside execute's lock. The reply bytes come from
 * the first NIEKMResult in the returned list.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIEKMResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.services.NIEKMService;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Tests whether the keys of an encryption group can be retrieved: asks HMC1's key manager proxy
 * for the paths to the key servers, then has the first HMC path open (and close again) a
 * connection to each key server listed, as a device adapter would before asking for a key. The
 * test succeeds when at least one key server could be reached.
 */
public class NIEKMKeyRetrieval extends NIKMIPCommandHandler
{
	private static final Logger logger = NILoggerFactory.getLogger(NIEKMKeyRetrieval.class);

	/** The code of a test in which no key server could be reached. */
	public static final long KEY_SERVERS_NOT_REACHED = 0xBE131030L - 0x100000000L;

	// sub-orders and status of the key manager requests (see NIEKMServiceAgent)
	private static final int EKM_OPEN = 1;
	private static final int EKM_CLOSE = 2;
	private static final int GET_EKM_PATH_LIST = 4;
	/**
	 * Offset of the reply's status byte; 0 counts as success for both the path list and an open.
	 */
	private static final int STATUS_OFFSET = 39;
	private static final int SUCCESSFUL = 0;

	private static NIEKMKeyRetrieval instance = null;

	/**
	 * Raised before each request, so every request gets a new exchange ID; its low 16 bits also go
	 * in as the unique ID.
	 */
	private int exchangeID = 0;
	private NIEKMDataObject request;
	private NIMessageRouterAddress destination;

	private NIEKMKeyRetrieval()
	{
	}

	public static synchronized NIEKMKeyRetrieval getInstance()
	{
		if (instance == null)
		{
			instance = new NIEKMKeyRetrieval();
		}
		return instance;
	}

	public synchronized NIResult execute(NIEncryptionGroupID id)
	{
		// Without a communicator, the test fails before anything is sent.
		if (getCommunicator() == null)
		{
			logger.error("No communicator to the HMC for the key retrieval test of " + id);
			return new NIConfigResultImpl(id, false, KEY_SERVERS_NOT_REACHED);
		}
		// The path list is requested from HMC1 with HMC ID 0 and no key server.
		byte[] paths = data(send(0, 1, GET_EKM_PATH_LIST, 0, id));
		// The reply must reach +152 so that the count at +136, the word at +140, the HMC at +144
		// and four key server IDs at +148 to +151 can all be read.
		if (paths == null || paths.length < NIEKMDataObject.HEADER_LENGTH + 16 || paths[STATUS_OFFSET] != SUCCESSFUL)
		{
			logger.error("No key server paths for the key retrieval test of " + id);
			return new NIConfigResultImpl(id, false, KEY_SERVERS_NOT_REACHED);
		}
		ByteBuffer list = ByteBuffer.wrap(paths);
		// Capped at 4 because only four key server ID bytes follow at +148.
		int servers = Math.min(list.getInt(NIEKMDataObject.HEADER_LENGTH), 4);
		int hmc = list.get(NIEKMDataObject.HEADER_LENGTH + 8);
		int reached = 0;
		// The loop also needs the 4-byte value at +140 to be positive; when it is not, no server
		// is tried and the test fails.
		for (int i = 0; i < servers && list.getInt(NIEKMDataObject.HEADER_LENGTH + 4) > 0; i++)
		{
			int ekm = list.get(NIEKMDataObject.HEADER_LENGTH + 12 + i);
			// Open and close both go to the HMC named in the path list, which is used as both
			// source and destination.
			byte[] open = data(send(hmc, hmc, EKM_OPEN, ekm, id));
			if (open != null && open.length > STATUS_OFFSET && open[STATUS_OFFSET] == SUCCESSFUL)
			{
				reached++;
				// Only a successful open is closed, and the reply to the close is not checked.
				send(hmc, hmc, EKM_CLOSE, ekm, id);
			}
			else
			{
				logger.warning("Key server " + ekm + " not reached for the key retrieval test of " + id);
			}
		}
		return new NIConfigResultImpl(id, reached > 0, (reached > 0) ? 0 : KEY_SERVERS_NOT_REACHED);
	}

	/**
	 * Sends a key manager request to HMC destination and waits for its reply.
	 */
	private List send(int hmcId, int destination, int subOrder, int ekmId, NIEncryptionGroupID id)
	{
		String server = NIMessageRouterMetaData.getEssServerName();
		ByteBuffer request = ByteBuffer.allocate(NIEKMDataObject.HEADER_LENGTH);
		// Only the header is sent, so the request length at +20 equals the header length and the
		// payload is empty. The LPAR at +36 is the last character of the server name read as a
		// decimal digit.
		request.putInt(0, 1).putInt(4, NIEKMDataObject.HEADER_LENGTH).put(16, (byte) subOrder).put(18, (byte) hmcId).put(19, (byte) ekmId)
				.putInt(20, NIEKMDataObject.HEADER_LENGTH).putInt(28, ++exchangeID).putShort(32, (short) exchangeID)
				.putShort(34, (short) id.getID()).put(36, (byte) Character.digit(server.charAt(server.length() - 1), 10));
		// The server name without its last character fills the machine field, cut to 16 bytes.
		byte[] machine = server.substring(0, server.length() - 1).getBytes(StandardCharsets.ISO_8859_1);
		request.position(56);
		request.put(machine, 0, Math.min(16, machine.length));
		this.request = new NIEKMDataObject(request.array());
		this.destination = new NIMessageRouterAddress(2, "HMC" + destination);
		return process();
	}

	/**
	 * The reply bytes of the request, null when it has none.
	 */
	private static byte[] data(List results)
	{
		return (!results.isEmpty() && results.get(0) instanceof NIEKMResult) ? ((NIEKMResult) results.get(0)).getData() : null;
	}

	@Override
	protected NICommand[] constructCommands()
	{
		Method method;
		try
		{
			method = NIEKMService.class.getMethod("handleEKMRequest", NIEKMDataObject.class);
		}
		catch (NoSuchMethodException e)
		{
			logger.throwable(e);
			return null;
		}
		NICommand command = new NICommand(method, new Object[] { request });
		command.getAddress().setDestinationAddress(destination);
		command.getAddress().setReturnAddress(new NIMessageRouterAddress(23, NIMessageRouterMetaData.getEssServerName()));
		return new NICommand[] { command };
	}
}
