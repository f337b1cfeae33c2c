/*
 * Declares how clients read and change the syslog servers of the HMCs and switch TLS on or off for
 * syslog traffic. Reads return NIConfigQueryResult, changes return NIConfigResult, and the TLS
 * state comes back as NISyslogTLSQueryResult. Servers are named by NISyslogServerID and TLS is set
 * per HMC by an int ID; every method declares the four NI exceptions.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NICertificatePackage;
import com.ibm.storage.ess.ni.application.resource.NISyslogServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NISyslogTLSQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NISyslogServerID;

/**
 * The syslog servers the HMC sends its audit entries to, and TLS for that traffic.
 */
public interface NISyslogConfigurationService {

    /**
     * Returns only the servers whose IDs are listed; the overload without arguments returns all of
     * them.
     */
    NIConfigQueryResult getSyslogServer(NISyslogServerID[] ids)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigQueryResult getSyslogServer()
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Takes the whole NISyslogServer resource, as modifySyslogServer does, while deletion needs
     * only the ID.
     */
    NIConfigResult createSyslogServer(NISyslogServer server)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    NIConfigResult modifySyslogServer(NISyslogServer server)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * hmc is the HMC (1 or 2) the server is deleted from, or 0 for both.
     */
    NIConfigResult deleteSyslogServer(NISyslogServerID serverID, int hmc)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Unlike disableTLS and isTLSEnabled, takes no HMC number, only the certificate package.
     */
    NIConfigResult enableTLS(NICertificatePackage cp)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Names the HMC by an int, as deleteSyslogServer does with hmc; isTLSEnabled reads the state
     * back for the same number.
     */
    NIConfigResult disableTLS(int hmcid)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Whether syslog traffic of the given HMC goes over TLS.
     */
    NISyslogTLSQueryResult isTLSEnabled(int hmcid)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
