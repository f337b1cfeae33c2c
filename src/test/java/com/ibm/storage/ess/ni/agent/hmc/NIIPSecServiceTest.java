/*
 * Starts only a console, changes admin's first password over a short connection, reconnects with
 * the new password, and shares that connection's domain and file management services. The one test
 * writes a certificate, its key and a connection file into a temporary directory, imports them
 * through the file service, then adds, lists and removes them through the domain service. Along
 * the way it checks the connection file the console writes and the daemon status export before,
 * during and after the daemon runs. Teardown deletes the connection and the certificate and stops
 * the daemon, in case the test stopped partway.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecResult;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClientFactory;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIFileManagementService;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IPSec on the HMC through the client library and the console's ipsec command (strongSwan): a
 * certificate and a connection imported through the file service are added, listed and removed,
 * and the daemon's status shows in the file service's IPSec export while it runs.
 */
public class NIIPSecServiceTest {
	private static final String CERT = "niipsectest.pem";
	private static final String CONN = "niipsectest1";

	private static NIServersTestSupport servers;
	private static NIReliableCommunicationsClient rcc;
	private static NIDomainService domain;
	private static NIFileManagementService files;
	private static File dir;

	@BeforeClass
	public static void startHMC() throws Exception {
		servers = new NIServersTestSupport();
		servers.startHMC();
		// the file sets are the administrator's, who holds the role once the first password is changed
		rcc = NIReliableCommunicationsClientFactory.getClient(InetAddress.getByName("127.0.0.1"), null, "admin", "admin");
		rcc.connect();
		// The result is not checked; the reconnect with the new password below fails if the change
		// did not happen.
		new NI2107ServicesHolder(rcc).getSecurityService().modifyUserAccountPassword("admin", "Adm1nPass");
		rcc.disconnect();
		rcc = NIServersTestSupport.client("admin", "Adm1nPass");
		rcc.setCommandTimeout(60);
		rcc.connect();
		domain = new NI2107ServicesHolder(rcc).getDomainService();
		files = new NI2107ServicesHolder(rcc).getFileManagementService();
		dir = Files.createTempDirectory("ipsec").toFile();
	}

	@AfterClass
	public static void stopHMC() throws Exception {
		if (domain != null) {
			// Results are ignored because the test may already have removed these.
			domain.deleteIPSecConnections(1, new String[] { CONN });
			domain.removeIPSecCertificates(1, new String[] { CERT });
			domain.stopIPSecDaemon(1);
			rcc.disconnect();
		}
		if (servers != null)
			servers.stop();
	}

	/** Writes the build's key pair as PEM files: the certificate and its (unencrypted) key. */
	private static File[] certificateAndKey() throws Exception {
		// Loads the key pair from a keystore on the class path; the same string opens both the
		// store and the key.
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(NIIPSecServiceTest.class.getResourceAsStream("/com/ibm/storage/ess/ni/communication/connection/essnikeys.jks"),
				"essnikeys.jks".toCharArray());
		File cert = new File(dir, CERT);
		File key = new File(dir, "niipsectest.key");
		Files.writeString(cert.toPath(), pem("CERTIFICATE", ks.getCertificate("essni").getEncoded()));
		// A private key's encoded form is its PKCS#8 encoding, hence the PRIVATE KEY label.
		Files.writeString(key.toPath(), pem("PRIVATE KEY", ks.getKey("essni", "essnikeys.jks".toCharArray()).getEncoded()));
		return new File[] { cert, key };
	}

	private static String pem(String type, byte[] der) {
		// Encodes in 64-character lines separated by newlines, so 48 bytes give one full line; the
		// encoder adds no final separator, so a newline goes before the END line.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	private static void assertOk(NIIPSecResult[] results, String name) {
		// Expects one result that succeeded and names the given resource.
		assertEquals(1, results.length);
		assertTrue(results[0].toString(), results[0].isSuccessful());
		assertEquals(name, results[0].getResourceName());
	}

	/** The test's connection as the HMC lists it, null when it is not listed. */
	private static NIIPSecConnection connection() throws Exception {
		// Reads the first result's connections for HMC 1.
		for (NIIPSecConnection conn : domain.getIPSecConnections(1)[0].getConnections())
			if (conn.getName().equals(CONN))
				return conn;
		return null;
	}

	private static NIExportFileResult exportStatus() throws Exception {
		// Exports the IPSec status into the temporary directory, where the test reads the exported
		// file by its relative name.
		NIExportFileResult[] results = files.exportFile(new NIESSID(NIServersTestSupport.ESS), NIFileManagementService.IPSEC_CONNECTION_FILE_EXPORT_STAT,
				dir, true, 1, null);
		assertEquals(1, results.length);
		return results[0];
	}

	@Test(timeout = 120000)
	public void certificatesConnectionsAndTheDaemonThroughTheClient() throws Exception {
		NIESSID ess = new NIESSID(NIServersTestSupport.ESS);
		File conn = new File(dir, "niipsectest.conn");
		// The comment line and the spaces around leftauth's equals sign are there to be dropped in
		// the written file checked below.
		Files.writeString(conn.toPath(), "# a host-to-host tunnel\nconn " + CONN + "\n\tright=192.0.2.2\n\tleftauth = pubkey\n\trightauth=psk\n");
		// One result comes back for each imported file; index 1 is the key's.
		assertTrue(files.importFile(ess, NIFileManagementService.IPSEC_CERTIFICATE_FILE_IMPORT, certificateAndKey(), true, 1)[1].isSuccessful());
		assertTrue(files.importFile(ess, NIFileManagementService.IPSEC_CONNECTION_FILE_IMPORT, new File[] { conn }, true, 1)[0].isSuccessful());

		assertOk(domain.addIPSecCertificate(1, CERT, "niipsectest.key", null, null), CERT);
		assertTrue(domain.getIPSecCertificates(1)[0].isSuccessful());
		assertTrue(String.join(",", domain.getIPSecCertificates(1)[0].getCertificateNames()).contains(CERT));
		// a connection file is not a certificate
		assertEquals(0xBE741604, domain.addIPSecCertificate(1, "niipsectest.conn", null, null, null)[0].getCode());

		assertOk(domain.createIPSecConnections(1, CERT, "niipsectest.conn", null), CONN);
		// Creating the same connection a second time is refused with this code.
		assertEquals(0xBE741607, domain.createIPSecConnections(1, CERT, "niipsectest.conn", null)[0].getCode());
		// The written file drops the comment line and the spaces around equals signs, then adds
		// leftcert naming the certificate and auto=add.
		assertEquals("conn " + CONN + "\n\tright=192.0.2.2\n\tleftauth=pubkey\n\trightauth=psk\n\tleftcert=" + CERT + "\n\tauto=add\n",
				Files.readString(new File("/etc/ipsec.d/hmc_conns/" + CONN + ".conn").toPath()));
		// Before the daemon starts, the connection is listed but not active.
		assertFalse(connection().isActive());

		// the daemon's status is exported while it runs only
		assertEquals(0xBE74164E, exportStatus().getCode());
		assertOk(domain.startIPSecDaemon(1), "HMC1");
		NIExportFileResult status = exportStatus();
		assertTrue(status.toString(), status.isSuccessful());
		// Read as ISO-8859-1 so any bytes in the status output decode without error.
		assertTrue(Files.readString(new File(dir, status.getRelativeFileName()).toPath(), StandardCharsets.ISO_8859_1)
				.contains("Status of IKE charon daemon"));
		assertOk(domain.stopIPSecDaemon(1), "HMC1");
		// Once the daemon stops, the export fails again with the same code.
		assertEquals(0xBE74164E, exportStatus().getCode());

		assertOk(domain.deleteIPSecConnections(1, new String[] { CONN }), CONN);
		assertOk(domain.removeIPSecCertificates(1, new String[] { CERT }), CERT);
		// The connection is no longer listed after its delete.
		assertNull(connection());
		assertFalse(String.join(",", domain.getIPSecCertificates(1)[0].getCertificateNames()).contains(CERT));
		// Removing the certificate also removes its entry from the secrets file.
		assertFalse(Files.readString(new File("/etc/ipsec.secrets").toPath()).contains(CERT));
	}
}
