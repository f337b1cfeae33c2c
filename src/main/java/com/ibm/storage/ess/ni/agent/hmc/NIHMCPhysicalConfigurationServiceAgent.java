/*
 * Answers the physical-configuration requests a console can answer itself and passes on the rest.
 * Hardware lookups go to NIHardwareResourceQueryAdapter, and the answer is wrapped in a successful
 * NIConfigQueryResultImpl with code 0; an IOException becomes NIUnavailableServerException. The
 * FRU and enclosure lists of a storage image all come from one walk of the facility's hardware
 * tree (getHardware, then addHardware), filtered by implementation class. Calls only a node can
 * answer are wrapped in an NICommand by the static passOn methods and sent through the internal
 * message router; the trace agent reuses them. Port and adapter requests always throw
 * NIUnsupportedException.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareResourceQueryAdapter;
import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIPasswordResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHMCID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHardwareResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIInternalMessageRouterSender;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NIHMCEnclosureImpl;
import com.ibm.storage.ess.ni.resource.NIStorageServerImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIAbstractHardwareResource;
import com.ibm.storage.ess.ni.resource.hardware.NIIOEnclosureImpl;
import com.ibm.storage.ess.ni.resource.hardware.NINVCCardImpl;
import com.ibm.storage.ess.ni.resource.hardware.NISlotBaffleImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The HMC's view of the physical configuration: the hardware resources and serviceable events
 * the console's hardware server reports, the storage servers (the nodes of each storage image)
 * and the HMCs of the domain. As the physical configuration service it answers what the nodes do
 * not: the NVC cards, slot baffles and I/O enclosures of a storage image, from the hardware view
 * of its storage facility. A storage server's password is passed on to that server's node; the
 * other requests are the nodes'.
 */
public class NIHMCPhysicalConfigurationServiceAgent implements NIPhysicalConfigurationService, NIESSNIConstants {

	private static final Logger logger = NILoggerFactory.getLogger(NIHMCPhysicalConfigurationServiceAgent.class);

	/**
	 * Created lazily; getInstance is synchronized, so concurrent first calls still create only one
	 * instance.
	 */
	private static NIHMCPhysicalConfigurationServiceAgent instance = null;

	private NIHMCPhysicalConfigurationServiceAgent() {
	}

	public static synchronized NIHMCPhysicalConfigurationServiceAgent getInstance() {
		if (instance == null) {
			instance = new NIHMCPhysicalConfigurationServiceAgent();
		}
		return instance;
	}

	/**
	 * Reads the resource alone, without its children.
	 */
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
		// For an ID that prints as "A/B", the facility text is "A" and the display ID is "B". The
		// text must contain a '/': with none, slash is -1 and substring(0, -1) throws.
		int slash = text.indexOf('/');
		try {
			List list = new ArrayList();
			// getSFID turns the facility text into its NIStorageFacilityID. Everything after the
			// first '/' is the display ID, further slashes included.
			list.add(NIHardwareResourceQueryAdapter.getHardwareResourceByID(
					NIHardwareResourceQueryAdapter.getSFID(text.substring(0, slash)), text.substring(slash + 1), withChildren));
			// Whatever the adapter returned becomes the list's only element, and the result is
			// always marked successful with code 0.
			return new NIConfigQueryResultImpl(list, true, 0);
		} catch (IOException e) {
			// Only the message of the IOException is carried over, not the exception itself.
			throw new NIUnavailableServerException(e.getMessage());
		}
	}

	/**
	 * @throws NIUnavailableServerException when the hardware server cannot be reached
	 */
	public NIConfigQueryResult getServiceableEventByNumber(int number) throws NIServerException {
		try {
			List list = new ArrayList();
			// As with hardware resources, the event is the single element of a result marked
			// successful with code 0.
			list.add(NIHardwareResourceQueryAdapter.getServiceableEventByNumber(number));
			return new NIConfigQueryResultImpl(list, true, 0);
		} catch (IOException e) {
			throw new NIUnavailableServerException(e.getMessage());
		}
	}

	/**
	 * The hardware of the storage image's facility that is of the given class, found in the
	 * hardware view from the facility's storage system down.
	 *
	 * @throws NIUnavailableServerException when the hardware server cannot be reached
	 */
	private NIConfigQueryResult getHardware(NIESSID ess, Class type) throws NIServerException {
		NIStorageFacilityID sfID = ess.getStorageFacility();
		List list = new ArrayList();
		try {
			// init gives the facility's top resource. Its display ID is then looked up again with
			// children set to true, so that addHardware has the whole subtree to walk.
			NIHardwareResource system = NIHardwareResourceQueryAdapter.getHardwareResourceByID(sfID,
					((NIAbstractHardwareResource) NIHardwareResourceQueryAdapter.init(sfID)).getDisplayID(), true);
			// A missing facility is only logged. The caller still gets a successful, empty result.
			if (system == null) {
				logger.warning("The hardware view has no storage facility " + sfID);
			} else {
				addHardware(system, type, list);
			}
		} catch (IOException e) {
			throw new NIUnavailableServerException(e.getMessage());
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	/**
	 * Walks the tree depth first and adds a resource before its descendants, so the list follows
	 * the tree's order. A matching resource's children are still searched, so nested resources of
	 * the same class are all found. Because isInstance is used, subclasses of the type match too.
	 */
	private static void addHardware(NIHardwareResource resource, Class type, List list) {
		if (type.isInstance(resource)) {
			list.add(resource);
		}
		for (int i = 0; i < resource.getChildren().size(); i++) {
			addHardware((NIHardwareResource) resource.getChildren().get(i), type, list);
		}
	}

	/**
	 * Each FRU or enclosure query reads the facility's whole tree again and keeps only the
	 * resources of one implementation class.
	 */
	public NIConfigQueryResult getNVCCardFRUs(NIESSID id) throws NIServerException {
		return getHardware(id, NINVCCardImpl.class);
	}

	public NIConfigQueryResult getSlotBaffleFRUs(NIESSID id) throws NIServerException {
		return getHardware(id, NISlotBaffleImpl.class);
	}

	public NIConfigQueryResult getIOEnclosures(NIESSID ess) throws NIServerException {
		return getHardware(ess, NIIOEnclosureImpl.class);
	}

	/**
	 * The I/O enclosure of the port: the one whose location code is the port's location up to its
	 * first "-", as the nodes select it.
	 */
	public NIConfigQueryResult getIOEnclosures(NIIOPort port) throws NIServerException {
		// For example, the location "U1-P1-C3" gives "U1". A location with no "-" is used whole.
		String cardLocation = port.getLocation().split("-")[0];
		NIConfigQueryResult all = getHardware(port.getID().getESS(), NIIOEnclosureImpl.class);
		List list = new ArrayList();
		for (int i = 0; i < all.getResourceList().size(); i++) {
			NIIOEnclosureImpl enclosure = (NIIOEnclosureImpl) all.getResourceList().get(i);
			// equals is called on the port's prefix, so an enclosure with a null location code
			// never matches. A port that matches no enclosure gives a successful, empty result.
			if (cardLocation.equals(enclosure.getLocationCode())) {
				list.add(enclosure);
			}
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	/**
	 * The password of a storage server, which only its node keeps: the request is passed on to
	 * that node.
	 */
	public NIPasswordResult getPassword(NIStorageServerID id) throws NIServerException {
		try {
			// The method is looked up on the service interface, so the node runs the same
			// interface method. The node name is the storage image ID's text followed by the
			// server number: ID text "X" with server 1 gives "X1", the same name getStorageServers
			// gives.
			return (NIPasswordResult) passOn(NIPhysicalConfigurationService.class.getMethod("getPassword", new Class[] { NIStorageServerID.class }),
					new Object[] { id }, id.getESS().toString() + id.getServerNumber());
		} catch (NoSuchMethodException e) {
			// This is thrown only if the interface has no getPassword(NIStorageServerID). It is
			// reported with code 2.
			throw new NIServerException(2, e.toString());
		}
	}

	/**
	 * Sends the call to the command agent of the node and waits for its answer.
	 *
	 * @return the node's return value
	 * @throws NIServerException the node's exception; NIUnavailableServerException when the node
	 *             cannot be reached or does not answer in time
	 */
	static Object passOn(Method method, Object[] args, String node) throws NIServerException {
		// Nodes are reached at channel CHANNEL_LPAR under their node name.
		Object answer = passOn(method, args, new NIMessageRouterAddress(CHANNEL_LPAR, node));
		// A missing answer is turned into an exception here, so callers of this overload get
		// either a value or an exception.
		if (answer == null) {
			throw new NIUnavailableServerException("Node " + node + " cannot be reached");
		}
		return answer;
	}

	/**
	 * Sends the call to the command agent at the address (a node or the peer HMC) and waits for
	 * its answer (at most the command's timeout), through the console's internal sender. The
	 * console's agents that pass calls on (NIHMCTraceServiceAgent, NIDomainServiceAgent too) share it.
	 *
	 * @return the return value there, null when no answer came in time
	 * @throws NIServerException the exception the call ended with there
	 */
	static Object passOn(Method method, Object[] args, NIMessageRouterAddress destination) throws NIServerException {
		// The command carries the method and its arguments. Its own timeout bounds the wait in
		// send.
		NICommand command = new NICommand(method, args);
		command.getAddress().setDestinationAddress(destination);
		// send takes an array of commands and returns the answers in the same positions. With one
		// command, element 0 is its answer; a null entry means no answer came within the timeout.
		NICommand answer = NIInternalMessageRouterSender.getInstance().send(new NICommand[] { command }, command.getTimeout())[0];
		if (answer == null) {
			logger.error("No answer of " + destination + " to " + method.getName());
			return null;
		}
		try {
			// checkException throws the exception the remote call ended with. An NIServerException
			// is passed on unchanged; any other exception becomes an NIServerException with code 0
			// that keeps only its text.
			answer.checkException();
		} catch (NIServerException e) {
			throw e;
		} catch (Exception e) {
			throw new NIServerException(0, e.toString());
		}
		return answer.retrieveResponseData();
	}

	/**
	 * Storage enclosures, adapters, devices, interface cards and ports are never answered on the
	 * console. Each of these methods, and both port changes, throws NIUnsupportedException instead
	 * of returning a failed result.
	 */
	public NIConfigQueryResult getStorageEnclosures(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getDeviceAdapterFRUs(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getHostAdapterFRUs(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getStorageDeviceFRUs(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getInterfaceCardFRUs(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getESCONPorts(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getNetworkPorts(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getFibreChannelPorts(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getPorts(NIIOPortID[] ids) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigResult modifyPort(NIIOPort modify) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigResult modifyPort(NIIOPort modify, boolean force) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigQueryResult getCECNetworkPorts(NIESSID id) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	public NIConfigResult[] modifyCECNetworkPorts(NICECNetworkPort[] modify) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * The HMCs of the domain: this one, and its peer once the message router knows it. The host
	 * name of the peer is that of its primary address.
	 */
	public NIConfigQueryResult getHMCEnclosures() {
		List list = new ArrayList();
		String self = NIMessageRouterMetaData.getEssServerName();
		// Only the names HMC1 and HMC2 are tried. The loop number is also the enclosure number
		// given to NIHMCEnclosureImpl.
		for (int number = 1; number <= 2; number++) {
			String name = "HMC" + number;
			String host = null;
			try {
				// This console's own entry uses the local host name rather than the routing table.
				if (name.equals(self)) {
					host = InetAddress.getLocalHost().getHostName();
				} else {
					NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(name);
					// A console the routing table does not know gets no host and is left out.
					host = (entry == null) ? null : entry.getPrimaryIP().getHostName();
				}
			} catch (IOException e) {
				// A lookup failure, such as getLocalHost failing, is logged. That console is left
				// out and the loop goes on to the next one.
				logger.throwable(e);
			}
			// The list therefore holds zero, one or two consoles.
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
		// When the domain query fails, its code is passed on with an empty list.
		if (!esses.isSuccessful()) {
			return new NIConfigQueryResultImpl(new ArrayList(), false, esses.getCode());
		}
		List list = new ArrayList();
		for (int i = 0; i < esses.getResourceList().size(); i++) {
			NIESSID ess = (NIESSID) ((NIESS) esses.getResourceList().get(i)).getID();
			// Every storage image always gets exactly two servers, 0 and 1, without checking the
			// hardware. ID text "X" gives the node names "X0" and "X1", which are the names passOn
			// sends to.
			for (int server = 0; server < 2; server++) {
				list.add(new NIStorageServerImpl(new NIStorageServerID(ess, server), ess.toString() + server));
			}
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}
}
