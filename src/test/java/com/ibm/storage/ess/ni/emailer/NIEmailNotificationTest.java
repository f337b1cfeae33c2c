/*
 * Checks that the HMC emails an audit log alert once the log is past 60% of its size. A small SMTP
 * receiver runs in a daemon thread and queues the whole text of each conversation. Before the HMC
 * starts, the test writes the plex settings that point at the receiver and grows the audit log to
 * just over the limit. One audited command then adds an entry, and the mail that arrives must go
 * only to the first listed address and carry the expected subject.
 */
package com.ibm.storage.ess.ni.emailer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.client.extensions.services.NI2107ServicesHolder;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Email notification: when its audit log passes 60% of its size, the HMC mails the alert to the
 * first address of the storage plex's settings, through the SMTP server they name (a receiver of
 * this test on loopback).
 */
public class NIEmailNotificationTest {

	/** A plain SMTP server on loopback that takes every mail and keeps each conversation's lines. */
	private static class Receiver extends Thread {
		/**
		 * Port 0 takes a free port, which the plex settings pass on to the HMC; the backlog is 5
		 * and only loopback is bound.
		 */
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		/**
		 * Thread-safe, because the receiver thread adds mails while the test thread polls.
		 */
		final BlockingQueue<String> mails = new LinkedBlockingQueue<String>();

		Receiver() throws IOException {
			// A daemon thread, so a receiver still blocked in accept never keeps the JVM alive.
			setDaemon(true);
		}

		public void run() {
			try {
				while (true) {
					try (Socket s = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
						OutputStream out = s.getOutputStream();
						StringBuilder mail = new StringBuilder();
						boolean data = false;
						// SMTP opens with the server's greeting before the client sends anything.
						out.write("220 receiver\r\n".getBytes(StandardCharsets.US_ASCII));
						// Reads until the client closes the connection, so one mail holds the
						// whole conversation, commands included.
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							mail.append(line).append('\n');
							// Commands get 250 ok by default; DATA gets 354, and QUIT gets 221.
							String reply = "250 ok";
							if (data)
								reply = line.equals(".") ? "250 taken" : null;
							else if (line.startsWith("DATA"))
								reply = "354 go on";
							else if (line.startsWith("QUIT"))
								reply = "221 bye";
							// In data mode body lines get no reply (null), and only "." ends it:
							// DATA → 354 and data on; a body line → null, data stays on; "." → 250
							// taken, data off.
							data = reply == null || reply.startsWith("354");
							if (reply != null)
								out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
						}
						// Queued only after the connection ends, so the test sees whole
						// conversations.
						mails.add(mail.toString());
					}
				}
			} catch (IOException e) {
				// the server socket is closed
			}
		}
	}

	@Test(timeout = 120000)
	public void anAuditLogPastSixtyPercentIsMailedToThePlexsFirstAddress() throws Exception {
		NIServersTestSupport servers = new NIServersTestSupport();
		Receiver receiver = new Receiver();
		receiver.start();
		NIReliableCommunicationsClient rcc = null;
		try {
			// The plex settings file sits under the servers' own directory, where the HMC reads
			// it.
			File plex = servers.file("hmc-hosts/opt/essni/etc/storagePlex.properties");
			plex.getParentFile().mkdirs();
			// Notification on, two addresses, and the SMTP server at loopback on the receiver's
			// port.
			Files.write(plex.toPath(), Arrays.asList("emailNotify=true", "emailAddresses=storage-admin@example.com,operator@example.com",
					"smtpServer=127.0.0.1", "smtpPort=" + receiver.server.getLocalPort()), StandardCharsets.ISO_8859_1);
			// the HMC's audit log, in its trace directory, just past 60% of its 50 MB
			File log = servers.file("hmc-logs/audit.log");
			log.getParentFile().mkdirs();
			try (RandomAccessFile f = new RandomAccessFile(log, "rw")) {
				// 60% of 50 MB counted as 52,428,800 bytes is 31,457,280, so 31,500,000 bytes is
				// 42,720 bytes over.
				f.setLength(31500000);
			}
			// Started only after both files exist, so the HMC finds the settings and the oversized
			// log.
			servers.startHMC();
			rcc = NIServersTestSupport.client("admin", "admin");
			rcc.connect();
			// an audited command adds an entry
			assertTrue(new NI2107ServicesHolder(rcc).getSecurityService().modifyUserAccountPassword("admin", "Passw0rd1x").isSuccessful());

			// Waits up to 30 s; null means no conversation finished in that time.
			String mail = receiver.mails.poll(30, TimeUnit.SECONDS);
			assertNotNull("no mail", mail);
			assertTrue(mail, mail.contains("RCPT TO:<storage-admin@example.com>"));
			// The second address never appears, neither as a recipient nor in the body.
			assertFalse(mail, mail.contains("operator@example.com"));
			assertTrue(mail, mail.contains("\nSubject: 1200 Audit log file is 60% full\n"));
		} finally {
			if (rcc != null)
				rcc.disconnect();
			// The HMC is stopped first; closing the server socket then makes accept throw, which
			// ends the receiver thread.
			servers.stop();
			receiver.server.close();
		}
	}
}
