package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareResourceQueryAdapter;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHMCID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHardwareResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.resource.NIHMCEnclosureImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The HMC's view of the physical configuration: the hardware resources and serviceable events
 * the console's hardware server reports, the storage servers (the nodes of each storage image)
 * and the HMCs of the domain.
 */
public class NIHMCPhysicalConfigurationServiceAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIHMCPhysicalConfigurationServiceAgent.class);

	private static NIHMCPhysicalConfigurationServiceAgent instance = null;

	private NIHMCPhysicalConfigurationServiceAgent() {
	}

	public static synchronized NIHMCPhysicalConfigurationServiceAgent getInstance() {
		if (instance == null) {
			instance = new NIHMCPhysicalConfigurationServiceAgent();
		}
		return instance;
	}

	public NIConfigQueryResult getHardwareResourceByID(NIHardwareResourceID id) throws NIServerException {
		return getHardwareResourceByID(id, false);
	}

	/**
	 * @param withChildren read the resource's children too
	 * @throws NIUnavailableServerException when the hardware server cannot be reached
	 */
	public NIConfigQueryResult getHardwareResourceByID(NIHardwareResourceID id, boolean withChildren) throws NIServerException {
		// the ID prints as the facility, "/" and the display ID
		String text = id.toString();
		int slash = text.indexOf('/');
		try {
			List list = new ArrayList();
			list.add(NIHardwareResourceQueryAdapter.getHardwareResourceByID(
					NIHardwareResourceQueryAdapter.getSFID(text.substring(0, slash)), text.substring(slash + 1), withChildren));
			return new NIConfigQueryResultImpl(list, true, 0);
		} catch (IOException e) {
			throw new NIUnavailableServerException(e.getMessage());
		}
	}

	/**
	 * @throws NIUnavailableServerException when the hardware server cannot be reached
	 */
	public NIConfigQueryResult getServiceableEventByNumber(int number) throws NIServerException {
		try {
			List list = new ArrayList();
			list.add(NIHardwareResourceQueryAdapter.getServiceableEventByNumber(number));
			return new NIConfigQueryResultImpl(list, true, 0);
		} catch (IOException e) {
			throw new NIUnavailableServerException(e.getMessage());
		}
	}

	/**
	 * The HMCs of the domain: this one, and its peer once the message router knows it. The host
	 * name of the peer is that of its primary address.
	 */
	public NIConfigQueryResult getHMCEnclosures() {
		List list = new ArrayList();
		String self = NIMessageRouterMetaData.getEssServerName();
		for (int number = 1; number <= 2; number++) {
			String name = "HMC" + number;
			String host = null;
			try {
				if (name.equals(self)) {
					host = InetAddress.getLocalHost().getHostName();
				} else {
					NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(name);
					host = (entry == null) ? null : entry.getPrimaryIP().getHostName();
				}
			} catch (IOException e) {
				logger.throwable(e);
			}
			if (host != null) {
				list.add(new NIHMCEnclosureImpl(new NIHMCID(null, name), number, host));
			}
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	/**
	 * The two storage servers of each storage image of the domain. The name of a server's
	 * partition, and its location code (which the console's hardware view would give), are its
	 * node name in the message router.
	 */
	public NIConfigQueryResult getStorageServers() throws NIServerException {
		NIConfigQueryResult esses = NIDomainServiceAgent.getInstance().getESSs();
		if (!esses.isSuccessful()) {
			return new NIConfigQueryResultImpl(new ArrayList(), false, esses.getCode());
		}
		List list = new ArrayList();
		for (int i = 0; i < esses.getResourceList().size(); i++) {
			NIESSID ess = (NIESSID) ((NIESS) esses.getResourceList().get(i)).getID();
			for (int server = 0; server < 2; server++) {
				list.add(new StorageServer(new NIStorageServerID(ess, server), ess.toString() + server));
			}
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	/**
	 * A storage server: a node of a storage image.
	 */
	private static class StorageServer implements NIStorageServer {
		private static final long serialVersionUID = 1L;

		private final NIStorageServerID id;
		private final String nodeName;

		StorageServer(NIStorageServerID id, String nodeName) {
			this.id = id;
			this.nodeName = nodeName;
		}

		public NIResourceID getID() {
			return id;
		}

		public String getLparName() {
			return nodeName;
		}

		public String getLocationCode() {
			return nodeName;
		}
	}
}
