/*
 * Answers physical configuration requests for storage enclosures, adapters, drives, ports and I/O
 * enclosures. Each method passes a resource class name, an optional selection string and a
 * converter to the inherited `executeQuery`, `executeAction`, `executeModify` or
 * `executeQueryAction` helpers. Port lookups filter one resource class by a `portType` selection
 * built as text. `modifyPort` can check the current port's state before issuing a topology change.
 * Several requests are rejected as unsupported.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.ni.agent.common.NIPhysConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NICECNetworkPortConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDAConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDDMConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIFCInterfaceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIHAConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIIOEnclosureConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIIOPortConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NINetworkPortConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIStorageEnclosureConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIPasswordResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyUnknown;
import com.ibm.storage.ess.ni.resource.NIFibreChannelPortImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIPasswordResultImpl;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

/**
 * Every method that takes an `NIESSID` ignores it; only the resource class name and selection
 * string reach the helpers.
 */
public class NISFIPhysicalConfigurationServiceAgent extends NIPhysConfigServiceAgent implements NIPhysicalConfigurationService {
    @Override
    public NIConfigQueryResult getStorageEnclosures(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // No selection string is passed, so the query is not narrowed by a filter.
        return executeQuery("IBM.EssStorageEnclosure",
                null,
                new NIStorageEnclosureConverter());
    }

    @Override
    public NIConfigQueryResult getDeviceAdapterFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        return executeQuery("IBM.EssDA",
                null, new NIDAConverter());
    }

    @Override
    public NIConfigQueryResult getHostAdapterFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        return executeQuery("IBM.EssHA", null,
                new NIHAConverter());
    }

    @Override
    public NIConfigQueryResult getStorageDeviceFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        return executeQuery("IBM.EssDDM", null,
                new NIDDMConverter());
    }

    @Override
    public NIConfigQueryResult getNVCCardFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // Always rejected, whatever the argument; `getSlotBaffleFRUs` below behaves the same.
        throw new NIUnsupportedException("Unsupported Command");
    }

    @Override
    public NIConfigQueryResult getSlotBaffleFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        throw new NIUnsupportedException("Unsupported Command");
    }

    @Override
    public NIConfigQueryResult getInterfaceCardFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        return executeQuery("IBM.EssFCIC", null,
                new NIFCInterfaceConverter());
    }

    @Override
    public NIConfigQueryResult getESCONPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // Builds the selection "portType==10".
        StringBuffer query = new StringBuffer();
        query.append("portType");
        query.append("==");
        query.append(10);

        return executeQuery("IBM.EssHAPort", query.toString(),
                new NIIOPortConverter());
    }

    @Override
    public NIConfigQueryResult getNetworkPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // Builds the selection "portType==1"; unlike the other port queries, results go through
        // the network port converter.
        StringBuffer query = new StringBuffer();
        query.append("portType");
        query.append("==");
        query.append(1);

        return executeQuery("IBM.EssHAPort", query.toString(),
                new NINetworkPortConverter());
    }

    @Override
    public NIConfigQueryResult getFibreChannelPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // Builds the selection "portType==20 OR portType==21 OR portType==22" in three append
        // steps.
        StringBuffer query = new StringBuffer();
        query.append("portType");
        query.append("==");
        query.append(20);

        query.append(" OR ");
        query.append("portType");
        query.append("==");
        query.append(21);

        query.append(" OR ");
        query.append("portType");
        query.append("==");
        query.append(22);

        return executeQuery("IBM.EssHAPort", query.toString(),
                new NIIOPortConverter());
    }

    @Override
    public NIConfigQueryResult getPorts(NIIOPortID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // One converter instance both builds the id selection and converts the results.
        NIIOPortConverter converter = new NIIOPortConverter();

        return executeQuery("IBM.EssHAPort",
                createIdQueryString(ids, converter),
                converter);
    }

    @Override
    public NIConfigResult modifyPort(NIIOPort modify) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // Delegates with force false, so the current-state check below runs.
        return modifyPort(modify, false);
    }

    @Override
    public NIConfigResult modifyPort(NIIOPort modify, boolean force)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // Stays null unless a topology change is actually executed; the fallback below then
        // reports success with code 0.
        NIConfigResult result = null;

        //don't do anything if there isn't anything to modify
        if (modify instanceof NIFibreChannelPortImpl) {
            NIFibreChannelPortImpl modAsFC = (NIFibreChannelPortImpl) modify;

            if (modAsFC.getSetMethods().contains("setTopology")) {
                if (!force) {
                    //get the current value before and check state
                    NIConfigQueryResult current =
                            getPorts(new NIIOPortID[]{(NIIOPortID) modify.getID()});
                    if ((current == null) || (current.getResourceList() == null) ||
                            (current.getResourceList().size() == 0)) {
                        //ignore.  continue with execution.
                    } else {
                        NIIOPort curPort = (NIIOPort) current.getResourceList().get(0);
                        // If the current port is not a fibre channel port, success is returned and
                        // no action runs.
                        if (!(curPort instanceof NIFibreChannelPortImpl)) {
                            return new NIConfigResultImpl(modify.getID(), true,
                                    0L);
                        }

                        // Example: with state 1 the change goes ahead; with any other state it
                        // goes ahead only if the requested topology is `NIFabricTopologyUnknown`,
                        // and otherwise fails with the fixed code shown.
                        if ((1 != curPort.getState()) &&
                            (!(modAsFC.getTopology() instanceof NIFabricTopologyUnknown))) {
                            return new NIConfigResultImpl(modify.getID(), false,
                                    -1099689424L);
                        }
                    }
                }

                //only port action we support is change topology
                NIIOPortConverter converter = new NIIOPortConverter();

                // Runs the "changeTopology" action on `IBM.EssHAPort` for this port id, with
                // arguments built by the converter from the requested topology.
                result = executeAction("IBM.EssHAPort", modify.getID(),
                        converter, "changeTopology",
                        converter.toChangeTopologyAction(modAsFC));
            }
        }

        if (result == null) {
            result = new NIConfigResultImpl(modify.getID(), true, 0L);
        }

        return result;
    }

    public NIConfigQueryResult getFCICFRUs(NIESSID essId)
            throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException {
        throw new NIUnsupportedException("Not used in 2107");
    }

    @Override
    public NIConfigQueryResult getCECNetworkPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        return executeQuery("IBM.EssCECNetworkPort", null,
                new NICECNetworkPortConverter());
    }

    @Override
    public NIConfigResult[] modifyCECNetworkPorts(NICECNetworkPort[] modify)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // Results keep the same order and length as the input, one modify per port; an exception
        // from one port stops the loop, and this method does not undo earlier ports.
        NIConfigResult[] results = new NIConfigResult[modify.length];
        NICECNetworkPortConverter converter = new NICECNetworkPortConverter();

        for (int i = 0; i < modify.length; i++) {
            results[i] = executeModify("IBM.EssCECNetworkPort", modify[i],
                    converter);
        }

        return results;
    }

    @Override
    public NIConfigQueryResult getIOEnclosures(NIESSID ess)
            throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException {
        // Unlike the plain queries above, this call names the local session and two extra flags
        // for the helper.
        return executeQuery("IBM.EssIOBay", null,
                new NIIOEnclosureConverter(), NIMcSessionManager.localSession, false, true);
    }

    @Override
    public NIConfigQueryResult getIOEnclosures(NIIOPort port)
            throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException {
        //get location
        String location = port.getLocation();

        //strip out just the location code and put in query
        String cardLocation = location.split("-")[0];

        StringBuffer query = new StringBuffer();
        query.append("locationCode");
        query.append("==");
        // The value is quoted, giving for example `locationCode=="ABC"`.
        query.append("\"" + cardLocation + "\"");

        return executeQuery("IBM.EssIOBay", query.toString(),
                new NIIOEnclosureConverter(), NIMcSessionManager.localSession, false, true);
    }

    /**
     * The password of the storage server, as the resource manager keeps it for each server of the
     * storage image (action getPassword of the image, whose one output is the password).
     */
    @Override
    public NIPasswordResult getPassword(NIStorageServerID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // The action argument is one 32-bit integer, the server number; only `convertQueryAction`
        // of the inline converter produces a result, while the other two methods return null.
        return (NIPasswordResult) executeQueryAction("IBM.EssStorageFacilityImage", id, new NIResourceQueryActionConverter() {
            public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID ess) {
                // Takes the first element of the first response, then the first element of its
                // data; an empty response array throws an index exception here.
                return new NIPasswordResultImpl(NIfromMcConverter.toString(response[0].getData()[0].getData()[0]));
            }

            public NIResource toResource(McAttribute[] attrs) {
                return null;
            }

            public String toSelectString(NIResourceID rid) {
                return null;
            }
        }, "getPassword", new CtStructuredData(new CtDataType[] { new CtInt32(id.getServerNumber()) }), NIPasswordResultImpl.class);
    }
}
