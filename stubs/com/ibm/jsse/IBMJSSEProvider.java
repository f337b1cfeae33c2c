// Stand-in for the SSL provider of the vendor JVM the HMC server ran on, written from its one
// caller (NISSLConnectionFactory): it offers the algorithm names that JVM had and the JDK lacks,
// each served by the JDK's own implementation.
package com.ibm.jsse;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.UnrecoverableKeyException;
import java.security.InvalidAlgorithmParameterException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;

/**
 * Maps SSLContext SSL_TLSv2 and SSL_TLS to the JDK's TLS, KeyManagerFactory IbmX509 to SunX509,
 * TrustManagerFactory IbmX509 to PKIX and SecureRandom SHA2DRBG to DRBG.
 */
public class IBMJSSEProvider extends Provider
{
	private static final long serialVersionUID = 1L;

	public IBMJSSEProvider()
	{
		super("IBMJSSE", "1.0", "SSL algorithm names served by the JDK's implementations");
		putService(new Mapped("SSLContext", "SSL_TLSv2", "TLS"));
		putService(new Mapped("SSLContext", "SSL_TLS", "TLS"));
		putService(new Mapped("KeyManagerFactory", "IbmX509", "SunX509"));
		putService(new Mapped("TrustManagerFactory", "IbmX509", "PKIX"));
		putService(new Mapped("SecureRandom", "SHA2DRBG", "DRBG"));
	}

	/**
	 * A service whose engine wraps the JDK's engine of the mapped algorithm.
	 */
	private final class Mapped extends Provider.Service
	{
		private final String jdkAlgorithm;

		Mapped(String type, String algorithm, String jdkAlgorithm)
		{
			super(IBMJSSEProvider.this, type, algorithm, Mapped.class.getName(), null, null);
			this.jdkAlgorithm = jdkAlgorithm;
		}

		public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException
		{
			switch (getType())
			{
				case "SSLContext":
					return new Context(SSLContext.getInstance(jdkAlgorithm));
				case "KeyManagerFactory":
					return new KeyManagers(KeyManagerFactory.getInstance(jdkAlgorithm));
				case "TrustManagerFactory":
					return new TrustManagers(TrustManagerFactory.getInstance(jdkAlgorithm));
				default:
					return new Random(SecureRandom.getInstance(jdkAlgorithm));
			}
		}
	}

	private static final class Context extends SSLContextSpi
	{
		private final SSLContext jdk;

		Context(SSLContext jdk)
		{
			this.jdk = jdk;
		}

		protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException
		{
			jdk.init(km, tm, sr);
		}

		protected SSLSocketFactory engineGetSocketFactory()
		{
			return jdk.getSocketFactory();
		}

		protected SSLServerSocketFactory engineGetServerSocketFactory()
		{
			return jdk.getServerSocketFactory();
		}

		protected SSLEngine engineCreateSSLEngine()
		{
			return jdk.createSSLEngine();
		}

		protected SSLEngine engineCreateSSLEngine(String host, int port)
		{
			return jdk.createSSLEngine(host, port);
		}

		protected SSLSessionContext engineGetServerSessionContext()
		{
			return jdk.getServerSessionContext();
		}

		protected SSLSessionContext engineGetClientSessionContext()
		{
			return jdk.getClientSessionContext();
		}
	}

	private static final class KeyManagers extends KeyManagerFactorySpi
	{
		private final KeyManagerFactory jdk;

		KeyManagers(KeyManagerFactory jdk)
		{
			this.jdk = jdk;
		}

		protected void engineInit(KeyStore ks, char[] password)
				throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
		{
			jdk.init(ks, password);
		}

		protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException
		{
			jdk.init(spec);
		}

		protected KeyManager[] engineGetKeyManagers()
		{
			return jdk.getKeyManagers();
		}
	}

	private static final class TrustManagers extends TrustManagerFactorySpi
	{
		private final TrustManagerFactory jdk;

		TrustManagers(TrustManagerFactory jdk)
		{
			this.jdk = jdk;
		}

		protected void engineInit(KeyStore ks) throws KeyStoreException
		{
			jdk.init(ks);
		}

		protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException
		{
			jdk.init(spec);
		}

		protected TrustManager[] engineGetTrustManagers()
		{
			return jdk.getTrustManagers();
		}
	}

	private static final class Random extends SecureRandomSpi
	{
		private static final long serialVersionUID = 1L;

		private final SecureRandom jdk;

		Random(SecureRandom jdk)
		{
			this.jdk = jdk;
		}

		protected void engineSetSeed(byte[] seed)
		{
			jdk.setSeed(seed);
		}

		protected void engineNextBytes(byte[] bytes)
		{
			jdk.nextBytes(bytes);
		}

		protected byte[] engineGenerateSeed(int numBytes)
		{
			return jdk.generateSeed(numBytes);
		}
	}
}
