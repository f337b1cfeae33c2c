/*
 * Declares creation, query and deletion of the cloud service providers of a storage image.
 * Creation takes provider objects; query takes either a whole ESS or provider IDs; deletion takes
 * provider IDs. Each method declares the same four server exceptions.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NICloudServiceProvider;
import com.ibm.storage.ess.ni.application.results.NICSPConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICSPConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * The cloud service providers a storage image sends data to. Each request goes to both storage
 * nodes; a provider created on one node only is deleted again by the client.
 */
public interface NICloudProviderService {

    /**
     * All providers must belong to one ESS: the first decides where the request goes.
     */
    NICSPConfigResult[] createCloudServiceProvider(NICloudServiceProvider[] providers)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Queries every provider of one ESS and returns them in a single result.
     */
    NICSPConfigQueryResult getCloudServiceProvider(NIESSID essID)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Queries only the providers named; the answer is still one result object, not one per ID.
     */
    NICSPConfigQueryResult getCloudServiceProvider(NICloudServiceProviderID[] ids)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Deletion, which the client also calls for providers created on one node only.
     */
    NICSPConfigResult[] deleteCloudServiceProvider(NICloudServiceProviderID[] ids)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
