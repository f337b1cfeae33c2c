/*
 * Declares the calls that make PE packages and keep the statesave list of a storage node. Every
 * call names the storage image by NIESSID and carries an NIKonaOption; the overloads of
 * markStateSaveCopied and updateSSlist add a statesave name and an int type one argument at a
 * time. All return NIConfigResult and declare the four NI exceptions. Because the client finds
 * these methods by their parameter types, changing a parameter list breaks that lookup.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.option.NIKonaOption;

/**
 * Problem data of the storage nodes: PE packages and statesaves. The 1750 client looks these
 * methods up by their parameter types and sends each request to the node its option names.
 */
public interface NITraceService {

    /**
     * Takes only the image and the option, like the shortest overloads below.
     */
    NIConfigResult createPEPackage(NIESSID essID, NIKonaOption option)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * The shortest overload names no statesave; the next two add a statesave name and then a type.
     */
    NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option, String statesave)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigResult markStateSaveCopied(
            NIESSID essID, NIKonaOption option, String statesave, int type)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Takes the same leading pair; the overload below adds the int type.
     */
    NIConfigResult updateSSlist(NIESSID essID, NIKonaOption option)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigResult updateSSlist(NIESSID essID, NIKonaOption option, int type)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
