/*
 * Declares setting, suspending and querying the IP restrictions of an HMC firewall, and checking
 * whether the calling client is allowed. HMCs are chosen by number in the query methods.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIHMCFirewallIPRestriction;
import com.ibm.storage.ess.ni.application.resource.NIIPRestrictionSuspend;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * The IP address restrictions of the HMC firewall.
 */
public interface NIConfigHMCFirewallService {

    /**
     * Takes an array of restrictions and returns an array of access results.
     */
    NIHMCAccessResult[] configureHMCFirewall(NIHMCFirewallIPRestriction[] setVariablesArray)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Sets whether the restrictions are suspended, with the same array-in, array-out shape as
     * configureHMCFirewall.
     */
    NIHMCAccessResult[] setAllowSuspend(NIIPRestrictionSuspend[] setVariablesArray)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * The restrictions now set on the given HMC (1 or 2).
     */
    NIConfigQueryResult getHMCFirewallConfigureOptions(int HMCNum)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Whether the calling client's address is allowed by the given HMC's restrictions.
     */
    NIHMCAccessResult[] verifyIfClientInWhiteList(int HMCNum) throws NIServerException;
}
