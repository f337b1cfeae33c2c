/*
 * Builds a certificate package from PEM files that the JDK's keytool makes in a temporary
 * directory. It passes the package to the syslog configuration agent's enableTLS and expects the
 * expired-certificate code. The test must set the dir field before certificate() is called.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.resource.NICertificatePackageImpl;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Syslog over TLS is refused when a certificate of the package has expired: the CA's and the
 * console's own (machine) certificate are both checked before the console's script runs.
 */
public class NISyslogTLSCertificateTest {
	static {
		try {
			// A new store directory, set before any class reads the property.
			System.setProperty("db2j.system.home", Files.createTempDirectory("syslog-tls-db") + "/");
		}
		catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		NIServersTestSupport.agentSettings("nodeAddress=HMC1\n");
	}

	/** Result code of an expired certificate. */
	private static final long EXPIRED = -1099688112L;

	private static File dir;

	/** A PEM certificate made by keytool, valid from the given start (e.g. "-2y") for the days given. */
	private static String certificate(String name, String start, int days) throws Exception {
		File store = new File(dir, name + ".jks");
		File pem = new File(dir, name + ".pem");
		// Uses the keytool of the JDK running the test, so no tool on the PATH is needed.
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		run(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA", "-dname", "CN=" + name, "-keystore", store.getPath(),
				"-storepass", "changeit", "-startdate", start, "-validity", String.valueOf(days));
		// The key pair is first made in a keystore, then its certificate is exported as PEM with
		// -rfc. The PEM path is what the package takes.
		run(keytool, "-exportcert", "-rfc", "-alias", name, "-keystore", store.getPath(), "-storepass", "changeit", "-file", pem.getPath());
		return pem.getPath();
	}

	private static void run(String... command) throws Exception {
		// Merging stderr into stdout, and reading it all before waitFor, keeps the child process
		// from blocking on a full pipe. The text becomes the failure message if keytool exits with
		// a non-zero code.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		assertEquals(output, 0, p.waitFor());
	}

	@Test
	public void expiredMachineCertificateIsRefused() throws Exception {
		dir = Files.createTempDirectory("syslog-tls").toFile();
		NICertificatePackageImpl cp = new NICertificatePackageImpl(1);
		// The CA certificate starts a day ago and runs for a year, so it is valid. The machine
		// certificate started two years ago and lasted 30 days, so it is the only one that has
		// expired.
		cp.setCACert(certificate("ca", "-1d", 365));
		cp.setMachineCert(certificate("machine", "-2y", 30));
		// The private key is given as the keystore that holds the machine key pair.
		cp.setPrivateKey(new File(dir, "machine.jks").getPath());

		NIConfigResult result = NISyslogConfigurationServiceAgent.getInstance().enableTLS(cp);
		assertFalse(result.isSuccessful());
		assertEquals(EXPIRED, result.getCode());
	}
}
