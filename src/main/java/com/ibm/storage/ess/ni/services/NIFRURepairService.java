package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;

/**
 * Repair of field replaceable units.
 */
public interface NIFRURepairService {

    /**
     * Readies the unit for replacement. The request goes to both storage nodes.
     */
    NIConfigResult[] prepareFRUForService(NIFRUID fruID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
