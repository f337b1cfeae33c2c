/*
 * Wraps a TLS socket factory and narrows every socket it returns to the cipher suites allowed in
 * the current security mode. Each createSocket overload delegates to the wrapped factory and
 * passes the result through restrict. The suite listing methods are filtered the same way, so
 * callers only ever see allowed suites.
 */
package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The SSL socket factory of the remote authentication logins (named by the security property
 * ssl.SocketFactory.provider): sockets that trust the trust store of the system properties
 * javax.net.ssl.trustStore and trustStorePassword, and use only the cipher suites of the HMC's
 * security mode (NISecurityUtil).
 */
public class NISSLSocketFactory extends SSLSocketFactory
{
    private static final Logger logger = NILoggerFactory.getLogger(NISSLSocketFactory.class);

    private final SSLSocketFactory factory;

    public NISSLSocketFactory() throws GeneralSecurityException
    {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make the context use the installed providers' default key managers, trust
        // managers and random source, so the trust store comes from the standard JSSE system
        // properties.
        context.init(null, null, null);
        factory = context.getSocketFactory();
    }

    private String[] cipherSuites(String[] available)
    {
        // The mode is read on every call, so a mode change applies to sockets created afterwards.
        // Only suites that are both allowed and offered are kept; if none overlap, the socket has
        // no suite enabled and cannot complete a handshake.
        return NISecurityUtil.intersect(NISecurityUtil.isStrictSecurityMode() ? NISecurityUtil.getCompliantCipherSuits()
                : NISecurityUtil.getLegacyCipherSuits(), available);
    }

    private Socket restrict(Socket socket)
    {
        // A socket that is not an SSLSocket is returned unchanged, with only a warning logged.
        if (socket instanceof SSLSocket)
        {
            SSLSocket ssl = (SSLSocket) socket;
            // Filtering starts from the socket's enabled suites, so a suite that is supported but
            // not enabled by default is never turned on here.
            ssl.setEnabledCipherSuites(cipherSuites(ssl.getEnabledCipherSuites()));
        } else
        {
            logger.warning("Not an SSL socket: " + socket);
        }
        return socket;
    }

    public String[] getDefaultCipherSuites()
    {
        return cipherSuites(factory.getDefaultCipherSuites());
    }

    public String[] getSupportedCipherSuites()
    {
        return cipherSuites(factory.getSupportedCipherSuites());
    }

    public Socket createSocket() throws IOException
    {
        // Even an unconnected socket is restricted before the caller connects it.
        return restrict(factory.createSocket());
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        // The layered form puts an SSL layer over an existing socket, and that layer is restricted
        // like the others.
        return restrict(factory.createSocket(socket, host, port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException
    {
        return restrict(factory.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return restrict(factory.createSocket(host, port, localHost, localPort));
    }

    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return restrict(factory.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException
    {
        return restrict(factory.createSocket(address, port, localAddress, localPort));
    }
}
