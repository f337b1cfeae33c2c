/*
 * Declares the contract for external key manager handling. One method takes an EKM data object and
 * returns an EKM result, one turns port forwarding on or off, and one checks a key-server
 * protocol. Only the protocol check declares checked exceptions.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMDataObject;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.results.NIEKMResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

public interface NIEKMService {
    
    NIEKMResult handleEKMRequest(NIEKMDataObject ekmData);

    NIResult handlePortForwarding(boolean forwarding);

    NIResult checkKeyServerProtocol(NIKeyServerProtocol protocol)
	    throws NIUnavailableServerException, NIUnsupportedException,
	    NIUnauthorizedServerException, NIServerException;

}
