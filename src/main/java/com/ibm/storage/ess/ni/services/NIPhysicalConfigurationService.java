/*
 * Declares queries of the physical parts of a storage image, grouped by kind: enclosures, FRU
 * kinds, port types and CEC network ports. It also declares changes to I/O ports and CEC network
 * ports, and a password query. Most queries take an ESS ID and return one result object that holds
 * the parts found.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIPasswordResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;

/**
 * The physical parts of a storage image: enclosures, FRUs and I/O ports. The FRU, enclosure and
 * port requests are answered by the storage nodes (the client falls back to the HMC when a node
 * does not support one); the others by the HMC.
 */
public interface NIPhysicalConfigurationService {

    /**
     * Whole-image query; the FRU and port queries below follow the same one-ESS-in, one-result-out
     * shape.
     */
    NIConfigQueryResult getStorageEnclosures(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getDeviceAdapterFRUs(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getHostAdapterFRUs(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getStorageDeviceFRUs(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getNVCCardFRUs(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getSlotBaffleFRUs(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getInterfaceCardFRUs(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getESCONPorts(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getNetworkPorts(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getFibreChannelPorts(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Selects ports by ID instead of by ESS.
     */
    NIConfigQueryResult getPorts(NIIOPortID[] ids)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Changes one port and returns one result; this form has no force flag.
     */
    NIConfigResult modifyPort(NIIOPort modify)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * With force set, a topology change is sent without first checking the port's current state.
     */
    NIConfigResult modifyPort(NIIOPort modify, boolean force)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * CEC network ports are queried and changed separately from the I/O ports.
     */
    NIConfigQueryResult getCECNetworkPorts(NIESSID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Takes an array and returns one result per change request.
     */
    NIConfigResult[] modifyCECNetworkPorts(NICECNetworkPort[] modify)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * All I/O enclosures of the ESS.
     */
    NIConfigQueryResult getIOEnclosures(NIESSID ess)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Selects enclosures through a port instead of an ESS ID.
     */
    NIConfigQueryResult getIOEnclosures(NIIOPort port)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * The password of the storage server, answered by that server's node (the 1750 client directs
     * the request to it).
     */
    NIPasswordResult getPassword(NIStorageServerID id)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
