/*
 * Every query for enclosures, FRUs, ports or a password, and every port change, ends at once with
 * NIUnsupportedException, and nothing is read from the arguments, fetched or changed. The
 * constructor drops its client and no field exists, so calls cannot affect one another and their
 * order does not matter. The other exceptions named in the throws clauses never arise here.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIPasswordResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

/**
 * The physical configuration service over the older communication client. The storage servers it
 * reaches do not offer it, so every operation throws NIUnsupportedException without a request to
 * the server.
 */
public class NIPhysicalConfigurationServiceImpl implements NIPhysicalConfigurationService {

	/**
	 * The client is not kept: no operation sends a request.
	 */
	public NIPhysicalConfigurationServiceImpl(NICommunicationClient communicationClient) {
	}

	/**
	 * The storage system ID is unused, so a null ID throws the same exception.
	 */
	@Override
	public NIConfigQueryResult getStorageEnclosures(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No device adapter data is fetched, so no NIConfigQueryResult comes back, empty or not.
	 */
	@Override
	public NIConfigQueryResult getDeviceAdapterFRUs(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Host adapter FRUs fail the same way as every other FRU query in this class.
	 */
	@Override
	public NIConfigQueryResult getHostAdapterFRUs(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The ID is not checked against any storage system before the throw.
	 */
	@Override
	public NIConfigQueryResult getStorageDeviceFRUs(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Like the other FRU queries, this one ignores its ID.
	 */
	@Override
	public NIConfigQueryResult getNVCCardFRUs(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Slot baffle FRUs are not listed for any ID.
	 */
	@Override
	public NIConfigQueryResult getSlotBaffleFRUs(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Returns nothing for interface card FRUs, and a retry fails the same way, since no state
	 * changes between calls.
	 */
	@Override
	public NIConfigQueryResult getInterfaceCardFRUs(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * ESCON ports fail like the network and Fibre Channel port queries below.
	 */
	@Override
	public NIConfigQueryResult getESCONPorts(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No network port data is returned, whatever the ID.
	 */
	@Override
	public NIConfigQueryResult getNetworkPorts(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Fibre Channel ports are not listed, and the ID is unused.
	 */
	@Override
	public NIConfigQueryResult getFibreChannelPorts(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The port ID array is never read, whether it is empty or null.
	 */
	@Override
	public NIConfigQueryResult getPorts(NIIOPortID[] ids)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No port is changed, and the NIIOPort passed in is neither read nor altered.
	 */
	@Override
	public NIConfigResult modifyPort(NIIOPort modify)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The force flag has no effect: whether it is true or false, the port stays unchanged and the
	 * same exception follows.
	 */
	@Override
	public NIConfigResult modifyPort(NIIOPort modify, boolean force)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * CEC network ports are not listed for any storage system ID.
	 */
	@Override
	public NIConfigQueryResult getCECNetworkPorts(NIESSID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * None of the given ports is changed, and no per-port NIConfigResult array is returned.
	 */
	@Override
	public NIConfigResult[] modifyCECNetworkPorts(NICECNetworkPort[] modify)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Enclosures cannot be listed by storage system here, nor by port in the overload below.
	 */
	@Override
	public NIConfigQueryResult getIOEnclosures(NIESSID ess)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The port is not used to find its enclosure, because the call fails first.
	 */
	@Override
	public NIConfigQueryResult getIOEnclosures(NIIOPort port)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No password is fetched or returned for any storage server ID.
	 */
	@Override
	public NIPasswordResult getPassword(NIStorageServerID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
}
