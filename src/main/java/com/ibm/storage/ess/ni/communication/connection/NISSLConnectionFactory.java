/*
 * Builds SSL/TLS client and server sockets from two separate pairs of JSSE factories: one loaded
 * from KEYSTORE_FILE for legacy connections, and one loaded from KEYSTORE_FILE_NEW for port 1751.
 * The private constructor runs once through getSSLConnectionFactory and picks protocols and key
 * manager names from the strict-security setting and the JVM vendor. It calls loadKeyStore and
 * falls back to other protocol names when no context can be built, and each success sets
 * legacyFactoryOk or newFactoryOK. The createNew methods send port 1751 to the new factories and
 * every other port to the legacy ones, then adjust cipher suites through getSecureSocket or
 * getSecureServerSocket.
 */
package com.ibm.storage.ess.ni.communication.connection;

import com.ibm.jsse.IBMJSSEProvider;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * NISSLConnectionFactory is a connection factory class used to provide
 * ServerSocket and Socket objects encrypted by Secure Socket Layer
 * (SSL).
 *
 * <p>Port 1751 uses a separate keystore and socket factory from the
 * legacy connections. The getSocketFactoryStatus method can be called
 * to determine if either factory has been set up properly.</p>
 *
 * <p>In all cases between this factory and whatever processes are
 * instantiating connections from it will be encrypted through SSL.
 * This factory provides no non-SSL connections.</p>
 *
 */
@SuppressWarnings("restriction")
public final class NISSLConnectionFactory extends NIConnectionFactory {
	// Static Fields

	/**
	 * Logger for the server.
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NISSLConnectionFactory.class);

	/**
	 * Keystore name used under the covers for this factory.
	 */
	private static final String KEYSTORE_FILE = "essnikeys.jks";

	/**
	 * Password used under the covers for this factory.
	 */
	private static final char[] KEYSTORE_PASS = KEYSTORE_FILE.toCharArray();

	/**
	 * Keystore name used under the covers for this factory on port 1751.
	 */
	private static final String KEYSTORE_FILE_NEW = "essnikeys_nist.jks";


	/**
	 * Protocol string used to define what SSL Protocol to use under the
	 * covers for NIM.
	 */
	public static final String LEGACY_SECURITY_MODE_PROTOCOL = "SSL_TLSv2";

	/**
	 * Protocol string used to define what SSL Protocol to use under the
	 * covers for NIM.
	 */
	public static final String COMPLIANT_SECURITY_MODE_PROTOCOL = "TLSv1.2";

	/**
	 * Protocol string used to define what SSL Protocol to use under the
	 * covers for NIM.
	 */
	public static final String DEGRADED_LEGACY_SECURITY_MODE_PROTOCOL = "SSL_TLS";

	/**
	 * Protocol string used to define what SSL Protocol to use under the
	 * covers for NIM.
	 */
	public static final String BASIC_SSL_PROTOCOL = "SSL";

	/**
	 * Key and trust manager algorithm name that the constructor passes to loadKeyStore on an
	 * Oracle or Sun JVM, in place of IBM_X509_NAME.
	 */
	public static final String SUN_X509_NAME = "SunX509";

	/**
	 * Key and trust manager algorithm name used with the IBM JSSE provider; every loadKeyStore
	 * call uses it except the compliant path on Oracle or Sun JVMs.
	 */
	public static final String IBM_X509_NAME = "IbmX509";


	//Static Initializers

	//Constructors
	/**
	 * Private constructor for this singleton
	 */
	private NISSLConnectionFactory()
	{
		//Initialize the socket factory only if the security mode is set to allow for some legacy connection requests
		if(isLegacyMode())
		{
			// Runs before any legacy context is built; the property changes it makes apply to the
			// whole JVM, not only to this factory.
			enableAlgorithmsFor1750();

			// loadKeyStore returns null instead of throwing when any keystore or context step
			// fails, and that null is what drives the fallbacks below.
			SSLContext legacyContext = loadKeyStore(KEYSTORE_FILE, LEGACY_SECURITY_MODE_PROTOCOL, IBM_X509_NAME, true);
			if(legacyContext != null)
			{
				socketFactory = legacyContext.getSocketFactory();
				serverSocketFactory = legacyContext.getServerSocketFactory();
				legacyFactoryOk = true;
			}
			else
			{
				// The second attempt uses DEGRADED_LEGACY_SECURITY_MODE_PROTOCOL with the same
				// keystore and key manager.
				legacyContext = loadKeyStore(KEYSTORE_FILE, DEGRADED_LEGACY_SECURITY_MODE_PROTOCOL, IBM_X509_NAME, true);
				if(legacyContext != null)
				{
					try
					{
						socketFactory = legacyContext.getSocketFactory();
						serverSocketFactory = legacyContext.getServerSocketFactory();
						legacyFactoryOk = true;
					}
					catch (Exception e)
					{
						// BASIC_SSL_PROTOCOL is tried only when the degraded context was created
						// but getting its factories threw; if the degraded context itself is null,
						// no further attempt is made and legacyFactoryOk stays false.
						legacyContext = loadKeyStore(KEYSTORE_FILE, BASIC_SSL_PROTOCOL, IBM_X509_NAME, true);
						if(legacyContext != null)
						{

								socketFactory = legacyContext.getSocketFactory();
								serverSocketFactory = legacyContext.getServerSocketFactory();
								legacyFactoryOk = true;

						}
					}
				}
			}

		}

		//Now initialize the secure 1751 port for both legacy and strict mode clients
		SSLContext newContext = null;
		// In legacy mode on a non-Oracle JVM, the port 1751 factories follow the same
		// legacy-then-degraded order as above, with no basic SSL attempt. In strict mode, or on an
		// Oracle or Sun JVM, only COMPLIANT_SECURITY_MODE_PROTOCOL is tried.
		if(isLegacyMode() && ! isOracleJVM())
		{
			newContext = loadKeyStore(KEYSTORE_FILE_NEW, NISSLConnectionFactory.LEGACY_SECURITY_MODE_PROTOCOL, IBM_X509_NAME, true);
			if(newContext != null)
			{
				socketFactoryNew = newContext.getSocketFactory();
				serverSocketFactoryNew = newContext.getServerSocketFactory();
				newFactoryOK = true;
			}
			else
			{
				newContext = loadKeyStore(KEYSTORE_FILE_NEW, DEGRADED_LEGACY_SECURITY_MODE_PROTOCOL, IBM_X509_NAME, true);
				if(newContext != null)
				{
					socketFactoryNew = newContext.getSocketFactory();
					serverSocketFactoryNew = newContext.getServerSocketFactory();
					newFactoryOK = true;
				}
			}
		}
		else
		{
			boolean addIBMProvider = true;
			String provider = IBM_X509_NAME;
			// On Oracle or Sun JVMs, SunX509 is used, and addIBMProvider false makes loadKeyStore
			// remove the IBM JSSE provider instead of adding it.
			if(isOracleJVM())
			{
				provider = SUN_X509_NAME;
				addIBMProvider = false;
			}
			newContext = loadKeyStore(KEYSTORE_FILE_NEW, NISSLConnectionFactory.COMPLIANT_SECURITY_MODE_PROTOCOL, provider, addIBMProvider);
			if(newContext != null)
			{
				socketFactoryNew = newContext.getSocketFactory();
				serverSocketFactoryNew = newContext.getServerSocketFactory();
				// If this single attempt fails, newFactoryOK stays false and both port 1751
				// factories remain null.
				newFactoryOK = true;
			}
		}
	}

	/**
	 * Load a keystore.
	 * @param jks path / name
	 * @param protocol protocol
	 * @param keyManagerName key manager name.
	 * @param addIbmProvider flag for adding the IBM provider.
	 * @return ssl context
	 */
	private SSLContext loadKeyStore(final String jks, final String protocol, final String keyManagerName, final boolean addIbmProvider) {
		// The provider change happens on every call and before the protocol check, so it applies
		// even when null is returned for a null protocol; Security.addProvider does not add a
		// second provider with a name already installed.
		if (addIbmProvider) {
			try
			{
				Security.addProvider(new IBMJSSEProvider());
			} catch (Exception e) {
				// If a SecurityManager is installed and it denies adding a new provider
				logger.debug_general("SecurityException - If there is a SecurityManager installed and it denies adding a new provider.");
			}
		}else {
				// Removal goes by provider name, so a new instance is created only to read that
				// name.
				Security.removeProvider(new IBMJSSEProvider().getName());
		}

		if(protocol == null)
		{
			return null;
		}

		//Local fields
		KeyStore keyStore;
		InputStream inputStream = null;

		try
		{
			keyStore = KeyStore.getInstance("JKS");

			// The name is resolved relative to this class's package, so the keystore must sit next
			// to the class on the classpath.
			inputStream = getClass().getResourceAsStream(jks);

			// The same password opens the keystore here and unlocks the private keys in
			// keyManagerFactory.init below.
			keyStore.load(inputStream, KEYSTORE_PASS);

			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(keyManagerName);

			keyManagerFactory.init(keyStore, KEYSTORE_PASS);

			// One keystore supplies both the key material and the trusted certificates, and
			// keyManagerName also selects the trust manager algorithm.
			TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(keyManagerName);

			tmFactory.init(keyStore);

			SSLContext sslContext = SSLContext.getInstance(protocol);

			try
			{
				// The SHA2DRBG random source is tried first. If that algorithm is unavailable or
				// init fails, a new context is initialised with null randomness, which leaves the
				// choice of SecureRandom to the JSSE implementation.
				sslContext.init(keyManagerFactory.getKeyManagers(), tmFactory.getTrustManagers(), SecureRandom.getInstance("SHA2DRBG"));
			} catch (Exception e)
			{
				sslContext = SSLContext.getInstance(protocol);
				sslContext.init(keyManagerFactory.getKeyManagers(), tmFactory.getTrustManagers(), null);
			}

			return sslContext;
		} catch (Exception e)
		{
			// Any failure is logged and the method falls through to return null, so callers test
			// the result instead of catching exceptions.
			logger.error("Could not load keystore " + jks + " properly.  Cannot continue.", NISSLConnectionFactory.class.getSimpleName(), "<init>", null);
			logger.throwable(e);
		} finally
		{
			// The stream is closed on every path, and a failure to close is only logged.
			if(inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					logger.throwable(e);
				}
			}
		}

		return null;

	}

	//Static methods
	/**
	 * Singleton factory method.
	 * @return connection factory
	 */
	static NISSLConnectionFactory getSSLConnectionFactory()
	{
		// The first call creates the instance and does all keystore loading in the constructor;
		// later calls return the same factories.
		if(connectionFactory == null)
		{
			connectionFactory = new NISSLConnectionFactory();
		}

		return connectionFactory;
	}

	//Fields

	/**
	 * Singleton instance of the object
	 */
	private static NISSLConnectionFactory connectionFactory = null;

	/**
	 * Socket factory pointer for creating new client sockets.
	 */
	private SSLSocketFactory socketFactory = null;

	/**
	 * Socket factory pointer for creating new client sockets on port 1751.
	 */
	private SSLSocketFactory socketFactoryNew = null;

	/**
	 * Server Socket factory pointer for creating new server sockets.
	 */
	private SSLServerSocketFactory serverSocketFactory = null;

	/**
	 * Server Socket factory pointer for creating new server sockets on port 1751.
	 */
	private SSLServerSocketFactory serverSocketFactoryNew = null;

	/**
	 * Property indicating that security socket factory is properly in place for Legacy communication
	 */
	private boolean legacyFactoryOk = false;

	/**
	 * Property indicating that security socket factory is properly in place for NIST communication
	 */
	private boolean newFactoryOK = false;


	//Methods
	/**
	 * Method indicating if the connection factory has been properly configured. Any method dealing with this factory
	 * should check the status at least once (assuming the method can deal with the failed status gracefully).
	 * @param legacy boolean indicating a legacy setup is being requested
	 * @return indication of if the socket factory is properly available
	 */
	public boolean getSocketFactoryStatus(final boolean legacy)
	{
		// true reports the state of the factories used for ports other than 1751; false reports
		// the state of the port 1751 factories.
		if(legacy)
		{
			return legacyFactoryOk;
		}

		return newFactoryOK;
	}

	/**
	 * Get the secure mode.
	 * @return true - legacy
	 */
	private boolean isLegacyMode()
	{
		// Legacy mode is simply the opposite of NISecurityUtil's strict setting.
		if (NISecurityUtil.isStrictSecurityMode())
		{
			return false;
		}
		return true;
	}

	/**
	 * Get the oracle JVM flag.
	 * @return true - oracle JVM
	 */
	private boolean isOracleJVM()
	{
		// Only vendor strings that start with "Oracle" or "Sun" match; every other vendor stays on
		// the IBM key manager path.
		return System.getProperty("java.vendor").startsWith("Oracle") || System.getProperty("java.vendor").startsWith("Sun");
	}


	/**
	 * Removes every entry containing MD5 or RSA from the jdk.tls.disabledAlgorithms and
	 * jdk.certpath.disabledAlgorithms security properties, so those algorithms are no longer disabled.
	 * This may raise a security exception if this functionality is not allowed.
	 */
	private void enableAlgorithmsFor1750()
	{
		// A null property means the list is not defined, and it is then left untouched.
		String tlsDisabled = Security.getProperty("jdk.tls.disabledAlgorithms");
		logger.debug_general("Security Property jdk.tls.disabledAlgorithms=" + tlsDisabled);

		if (tlsDisabled != null)
		{
			String[] algorithms = tlsDisabled.split(",");
			StringBuffer buffer = new StringBuffer();
			boolean isFirst = true;

			for(String algName: algorithms)
			{
				// Example: "SSLv3, RC4, MD5withRSA, RSA keySize < 1024" splits into four entries.
				// The last two contain MD5 or RSA after trimming and upper-casing, so they are
				// dropped, which leaves "SSLv3, RC4" with its original spacing because entries are
				// appended untrimmed.
				if (algName.trim().toUpperCase().contains("MD5") || algName.trim().toUpperCase().contains("RSA"))
				{
					continue;
				}
				// isFirst places commas only between entries that are kept, so dropping the first
				// or last entry leaves no stray comma.
				if (!isFirst)
				{
					buffer.append(",");
				} else {
					isFirst = false;
				}
				buffer.append(algName);
			}

			// Written back as a JVM-wide security property, so TLS handshakes set up after this
			// point read the filtered list.
			Security.setProperty("jdk.tls.disabledAlgorithms", buffer.toString());
			logger.debug_general("Security Property jdk.tls.disabledAlgorithms=" + Security.getProperty("jdk.tls.disabledAlgorithms"));
		}

		String certDisabled = Security.getProperty("jdk.certpath.disabledAlgorithms");
		logger.debug_general("Security Property jdk.certpath.disabledAlgorithms=" + certDisabled);

		if (certDisabled != null)
		{
			String[] algorithms = certDisabled.split(",");
			StringBuffer buffer = new StringBuffer();
			boolean isFirst = true;

			for(String algName: algorithms)
			{
				// Applies the same case-insensitive substring rule as the TLS list, so a
				// certificate-path entry mentioning MD5 or RSA anywhere is removed whole.
				if (algName.trim().toUpperCase().contains("MD5") || algName.trim().toUpperCase().contains("RSA"))
				{
					continue;
				}
				if (!isFirst)
				{
					buffer.append(",");
				} else {
					isFirst = false;
				}
				buffer.append(algName);
			}

			// Written back as a JVM-wide property, so certificate path checks anywhere in the
			// process use the filtered list from here on.
			Security.setProperty("jdk.certpath.disabledAlgorithms", buffer.toString());
			logger.debug_general("Security Property jdk.certpath.disabledAlgorithms=" + Security.getProperty("jdk.certpath.disabledAlgorithms"));
		}
	}


	/**
	 * (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory#createNewSocket(java.net.InetAddress, int)
	 */
	public Socket createNewSocket(final InetAddress addressToConnect, final int port) throws IOException
	{
		// Delegates with legacy set to false.
		return createNewSocket(addressToConnect, port, false);
	}

	/**
	 * Creates the new socket.
	 * @param addressToConnect address
	 * @param port port
	 * @param legacy secure mode flag.
	 * @return socket
	 * @throws IOException if unable to create new socket
	 */
	public Socket createNewSocket(final InetAddress addressToConnect, final int port, final boolean legacy) throws IOException {
		// Port 1751 is the only port sent to socketFactoryNew; every other port number uses
		// socketFactory.
		if (port == 1751) {
			return getSecureSocket(socketFactoryNew.createSocket(addressToConnect, port), legacy);
		}
		return getSecureSocket(socketFactory.createSocket(addressToConnect, port), legacy);
	}

	/**
	 * (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory#createNewSocket(java.net.InetAddress, int,
	 *      java.net.InetAddress, int)
	 */
	public Socket createNewSocket(final InetAddress addressToConnect, final int port, final InetAddress localAddr, final int localPort)
			throws IOException
	{
		// Delegates with legacy set to false, as the two-argument variant does.
		return createNewSocket(addressToConnect, port, localAddr, localPort, false);
	}

	/**
	 * Creates the new socket.
	 * @param addressToConnect address
	 * @param port port
	 * @param localAddr local address
	 * @param localPort local port
	 * @param legacy secure mode flag.
	 * @return socket
	 * @throws IOException if unable to create new socket
	 */
	public Socket createNewSocket(final InetAddress addressToConnect, final int port, final InetAddress localAddr, final int localPort, final boolean legacy) throws IOException {
		if (port == 1751) {
			return getSecureSocket(socketFactoryNew.createSocket(addressToConnect, port, localAddr, localPort), legacy);
		}
		return getSecureSocket(socketFactory.createSocket(addressToConnect, port, localAddr, localPort), legacy);
	}

	/**
	 * (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory#createNewServerSocket(int)
	 */
	public ServerSocket createNewServerSocket(final int port) throws IOException
	{
		// Delegates with legacy set to false.
		return createNewServerSocket(port, false);
	}

	/**
	 * Creates the new server socket.
	 * @param port port
	 * @param legacy secure mode flag.
	 * @return socket
	 * @throws IOException if unable to create new socket
	 */
	public ServerSocket createNewServerSocket(final int port, final boolean legacy) throws IOException {
		if (port == 1751) {
			return getSecureServerSocket(serverSocketFactoryNew.createServerSocket(port), legacy);
		}
		return getSecureServerSocket(serverSocketFactory.createServerSocket(port), legacy);
	}

	/**
	 * (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.communication.connection.NIConnectionFactory#createNewServerSocket(int, java.net.InetAddress)
	 */
	public ServerSocket createNewServerSocket(final int port, final InetAddress bindLoc) throws IOException
	{
		// Delegates with legacy set to false.
		return createNewServerSocket(port, bindLoc, false);
	}

	/**
	 * Creates the new server socket.
	 * @param port port
	 * @param bindLoc bind location
	 * @param legacy secure mode flag.
	 * @return socket
	 * @throws IOException if unable to create new socket
	 */
	public ServerSocket createNewServerSocket(final int port, final InetAddress bindLoc, final boolean legacy) throws IOException {
		if (port == 1751) {
			// A backlog of 0 leaves the queue length to the implementation's default, and a null
			// bindLoc accepts connections on all local addresses.
			return getSecureServerSocket(serverSocketFactoryNew.createServerSocket(port, 0, bindLoc), legacy);
		}

		return getSecureServerSocket(serverSocketFactory.createServerSocket(port, 0, bindLoc), legacy);
	}

	/**
	 * getSecureServerSocket.
	 * @param serverSocket server socket
	 * @param legacy boolean flag for legacy.
	 * @return secure server socket.
	 */
	private ServerSocket getSecureServerSocket(final ServerSocket serverSocket, final boolean legacy) {
		// Returns null instead of throwing when the factory did not produce an SSLServerSocket.
		if (serverSocket == null || ! (serverSocket instanceof SSLServerSocket)) {
			return null;
		}

		// The legacy flag decides which NISecurityUtil suite list is combined with the suites
		// already enabled on the socket; setEnabledCipherSuites throws IllegalArgumentException
		// for a null array or any suite the socket does not support.
		if (! legacy) {
			SSLServerSocket sslServerSocket = (SSLServerSocket) serverSocket;

			//Get the current socket enabled algs
			String[] enabledAlgs = sslServerSocket.getEnabledCipherSuites();

			//Intersect it with the legacy algorithms
			enabledAlgs = NISecurityUtil.intersect(NISecurityUtil.getLegacyCipherSuits(), enabledAlgs);

			sslServerSocket.setEnabledCipherSuites(enabledAlgs);


			return sslServerSocket;
		}

		SSLServerSocket sslServerSocket = (SSLServerSocket) serverSocket;

		//Get the current socket enabled algs
		String[] enabledAlgs = sslServerSocket.getEnabledCipherSuites();

		//Intersect it with the compliant algorithms
		enabledAlgs = NISecurityUtil.intersect(NISecurityUtil.getCompliantCipherSuits(), enabledAlgs);

		sslServerSocket.setEnabledCipherSuites(enabledAlgs);

		return sslServerSocket;
}

	/**
	 * getSecureSocket.
	 * @param socket socket
	 * @param legacy boolean flag for legacy.
	 * @return secure socket.
	 */
	public static Socket getSecureSocket(final Socket socket, final boolean legacy) {
		// Public and static, so it can adjust SSL sockets from any source; a null or non-SSL
		// socket yields null.
		if (socket == null || ! (socket instanceof SSLSocket)) {
			return null;
		}

		// As in getSecureServerSocket, the flag picks the NISecurityUtil list passed to intersect
		// together with the socket's currently enabled suites.
		if (! legacy) {
			SSLSocket sslServerSocket = (SSLSocket) socket;

			//Get the current socket enabled algs
			String[] enabledAlgs = sslServerSocket.getEnabledCipherSuites();

			//Intersect it with the legacy algorithms
			enabledAlgs = NISecurityUtil.intersect(NISecurityUtil.getLegacyCipherSuits(), enabledAlgs);

			sslServerSocket.setEnabledCipherSuites(enabledAlgs);


			return sslServerSocket;
		}

		SSLSocket sslServerSocket = (SSLSocket) socket;

		//Get the current socket enabled algs
		String[] enabledAlgs = sslServerSocket.getEnabledCipherSuites();

		//Intersect it with the compliant algorithms
		enabledAlgs = NISecurityUtil.intersect(NISecurityUtil.getCompliantCipherSuits(), enabledAlgs);

		sslServerSocket.setEnabledCipherSuites(enabledAlgs);

		return sslServerSocket;
	}

}
