/*
 * Manages the console's certificates, connections, daemon and support VPN through files and the
 * ipsec command, which NIDomainServiceAgent.runConsoleProgram runs. Every public request is static
 * and synchronized on the class, so these methods never run two requests at once against the
 * secrets, connection and raw output files. A request first answers a request for the other HMC,
 * then checks names against NAME, changes the files and, when the daemon is running, has it reread
 * secrets or update its connections. Per-name requests return one result per name, in the given
 * order. Whether a connection is up is read from "ipsec status".
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.results.NIIPSecCertQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecConnQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecResult;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIIPSecConnectionImpl;
import com.ibm.storage.ess.ni.results.NIIPSecCertQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIIPSecConnQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIIPSecResultImpl;
import com.ibm.storage.ess.ni.results.NIVPNResultImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HMC's IPSec, handled through the console's ipsec command (strongSwan). Certificates are
 * kept under /etc/ipsec.d/certs, each with its private key (if any) of the same name under
 * /etc/ipsec.d/private and the key's line in /etc/ipsec.secrets; each connection is a file
 * /etc/ipsec.d/hmc_conns/&lt;name&gt;.conn, which the console's ipsec.conf includes. The remote
 * support VPN is the connection to the support centre that the console's ipsec.conf defines. The
 * certificate, key and connection files a request names are those the client imported through
 * the file service. The output of a request's ipsec commands is kept in /var/essni/logs/ipsec.out,
 * which the file service exports.
 */
public class NIIPSecServiceAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIIPSecServiceAgent.class);

	private static final String CONN_DIR = "/etc/ipsec.d/hmc_conns/";

	private static final String CERT_DIR = "/etc/ipsec.d/certs/";

	private static final String KEY_DIR = "/etc/ipsec.d/private/";

	private static final String SECRETS_FILE = "/etc/ipsec.secrets";

	private static final String RAW_FILE = "/var/essni/logs/ipsec.out";

	/** the connection to the support centre, in the console's ipsec.conf */
	private static final String SUPPORT_CONNECTION = "remote_support";

	/**
	 * The first character must be a letter or digit; after it, letters, digits, '_', '.' and '-'
	 * are allowed. Since '/' is not allowed, a matching name is always a single entry in its
	 * directory; "vpn-1.conf" matches, while ".hidden" and "../x" do not.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9_.-]*");

	/** the file (certificate, key, connection) is not there */
	private static final long NOT_FOUND = -1099688445L;

	/** a certificate or connection of that name is there already */
	private static final long EXISTS = -1099688441L;

	/** the file or name is not one the request takes */
	private static final long INVALID = -1099688444L;

	/** the request names the other HMC */
	private static final long OTHER_HMC = -1099688680L;

	/** the IPSec daemon is not running */
	private static final long NOT_RUNNING = -1099688370L;

	/** the ipsec command failed */
	private static final long FAILED = -1099688373L;

	/**
	 * The daemon's start or stop is polled every 200 ms, for up to 15000 ms.
	 */
	private static final long DAEMON_WAIT = 15000;

	/**
	 * bringUp retries for up to 3000 ms from before its first attempt.
	 */
	private static final long LOAD_WAIT = 3000;

	private NIIPSecServiceAgent() {
	}

	/**
	 * @return true when "ipsec status" reports the daemon running (exit status 0); false when it
	 *         does not, or the command cannot be run on this machine
	 */
	public static boolean isIPSecDaemonRunning() {
		// The command's output is discarded; only the exit status counts.
		return NIDomainServiceAgent.runConsoleProgram(new StringBuffer(), "ipsec", new String[] { "status" }) == 0;
	}

	/**
	 * A request for both HMCs (0) comes to each HMC with its own number; one that names the other
	 * HMC (when the client reaches only this one) is answered as the file service answers it:
	 * refused with two HMCs, with nothing with one.
	 */
	private static boolean forOtherHMC(int hmcID) {
		// On HMC 1, hmcID 0 or 1 is handled here, while 2 is the other HMC.
		return hmcID != 0 && hmcID != NISecurityUtil.getHMC();
	}

	private static NIIPSecResult[] otherHMCResults() {
		// With a single console, the answer is an empty array.
		return NISecurityUtil.dualHMCsConfigured() ? result(false, OTHER_HMC, null) : new NIIPSecResult[0];
	}

	private static NIIPSecResult[] result(boolean ok, long code, String name) {
		return new NIIPSecResult[] { new NIIPSecResultImpl(ok, code, name) };
	}

	/*
	 * Certificates
	 */

	/**
	 * Adds an imported certificate, with the private key it goes with (when a key file is named)
	 * and the key's passphrase (when it has one).
	 */
	public static synchronized NIIPSecResult[] addCertificate(int hmcID, String certFile, String keyFile, String passphrase) {
		if (forOtherHMC(hmcID)) {
			return otherHMCResults();
		}
		// imported gives null off a command processor thread, so such a call is reported as
		// NOT_FOUND.
		File cert = imported(certFile);
		if (cert == null) {
			return result(false, NOT_FOUND, certFile);
		}
		// The certificate file's own name names the certificate under CERT_DIR, its key under
		// KEY_DIR and its line in the secrets file.
		String name = cert.getName();
		File key = null;
		if (keyFile != null && keyFile.trim().length() > 0) {
			key = imported(keyFile);
			if (key == null) {
				// A key file that was named but not imported is reported under the certificate's
				// name.
				return result(false, NOT_FOUND, name);
			}
		}
		// The passphrase is written between double quotes on a single line of the secrets file. A
		// '"' or a newline in it would end the quote or add lines, so it is refused.
		if (!NAME.matcher(name).matches() || !isCertificate(cert)
				|| (passphrase != null && (passphrase.indexOf('"') >= 0 || passphrase.indexOf('\n') >= 0))) {
			return result(false, INVALID, name);
		}
		File target = new File(CERT_DIR, name);
		// A certificate that already exists is never replaced, even though copy itself would
		// overwrite.
		if (target.exists()) {
			return result(false, EXISTS, name);
		}
		// Emptied before any command, so the raw file holds only this request's output.
		newRawFile();
		try {
			copy(cert, target);
			if (key != null) {
				copy(key, new File(KEY_DIR, name));
				// Any earlier line for the same key is dropped first, so the file keeps one line
				// per key. The name "c1" with passphrase p gives the line : RSA c1 "p".
				List<String> secrets = readSecrets(name);
				secrets.add(": RSA " + name + (passphrase == null ? "" : " \"" + passphrase + "\""));
				// The whole secrets file is rewritten. If this fails after the copies, the
				// certificate and key stay in place and FAILED is returned.
				Files.write(new File(SECRETS_FILE).toPath(), secrets, StandardCharsets.ISO_8859_1);
			}
		} catch (IOException e) {
			logger.throwable(e);
			return result(false, FAILED, name);
		}
		// The daemon rereads its secrets only when it is running.
		if (isIPSecDaemonRunning()) {
			ipsec("rereadsecrets");
		}
		return result(true, 0, name);
	}

	/**
	 * Removes certificates with their keys.
	 */
	public static synchronized NIIPSecResult[] removeCertificates(int hmcID, String[] names) {
		if (forOtherHMC(hmcID)) {
			return otherHMCResults();
		}
		// A null array gives an empty answer. A null, non-matching or missing name gets NOT_FOUND
		// and the loop goes on.
		NIIPSecResult[] results = new NIIPSecResult[names == null ? 0 : names.length];
		boolean removed = false;
		for (int i = 0; i < results.length; i++) {
			File cert = (names[i] == null || !NAME.matcher(names[i]).matches()) ? null : new File(CERT_DIR, names[i]);
			if (cert == null || !cert.isFile()) {
				results[i] = new NIIPSecResultImpl(false, NOT_FOUND, names[i]);
				continue;
			}
			try {
				// The key's line is removed first, then the key file, then the certificate. The
				// outcome of deleting the key file is not checked; the result depends only on the
				// certificate.
				Files.write(new File(SECRETS_FILE).toPath(), readSecrets(names[i]), StandardCharsets.ISO_8859_1);
				new File(KEY_DIR, names[i]).delete();
				results[i] = new NIIPSecResultImpl(cert.delete(), cert.exists() ? FAILED : 0, names[i]);
				removed = true;
			} catch (IOException e) {
				logger.throwable(e);
				results[i] = new NIIPSecResultImpl(false, FAILED, names[i]);
			}
		}
		// The raw file is emptied only when a command is to run, so otherwise it still holds the
		// previous request's output.
		if (removed && isIPSecDaemonRunning()) {
			newRawFile();
			ipsec("rereadsecrets");
		}
		return results;
	}

	public static synchronized NIIPSecCertQueryResult[] getCertificates(int hmcID) {
		if (forOtherHMC(hmcID)) {
			return NISecurityUtil.dualHMCsConfigured()
					? new NIIPSecCertQueryResult[] { new NIIPSecCertQueryResultImpl(false, OTHER_HMC, hmcID, new String[0]) }
					: new NIIPSecCertQueryResult[0];
		}
		// An empty suffix lists every regular file in CERT_DIR, sorted by name.
		return new NIIPSecCertQueryResult[] { new NIIPSecCertQueryResultImpl(true, 0, NISecurityUtil.getHMC(), list(CERT_DIR, "")) };
	}

	/**
	 * @return the lines of the secrets file, less that of the named key
	 */
	private static List<String> readSecrets(String keyName) throws IOException {
		List<String> lines = new ArrayList<String>();
		File file = new File(SECRETS_FILE);
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
				// Removes the bare line and the line with a passphrase after a space. For "c1" it
				// removes ": RSA c1" and ': RSA c1 "p"' but keeps ": RSA c10".
				if (!line.equals(": RSA " + keyName) && !line.startsWith(": RSA " + keyName + " ")) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	private static boolean isCertificate(File file) {
		try (InputStream in = new FileInputStream(file)) {
			// Only the first certificate in the file is parsed. The X.509 factory accepts it in
			// binary or in Base64 text form.
			CertificateFactory.getInstance("X.509").generateCertificate(in);
			return true;
		} catch (IOException | CertificateException e) {
			logger.debug_general(file + " holds no certificate: " + e);
			return false;
		}
	}

	/*
	 * Connections
	 */

	/**
	 * Creates the connections of an imported connection file (ipsec.conf "conn" sections), each
	 * authenticated with the named certificate when one is named.
	 */
	public static synchronized NIIPSecResult[] createConnections(int hmcID, String certName, String connFile) {
		if (forOtherHMC(hmcID)) {
			return otherHMCResults();
		}
		File file = imported(connFile);
		if (file == null) {
			return result(false, NOT_FOUND, connFile);
		}
		boolean withCert = certName != null && certName.length() > 0;
		// A certificate name that is given but not found under CERT_DIR is reported as NOT_FOUND
		// under that name.
		if (withCert && (!NAME.matcher(certName).matches() || !new File(CERT_DIR, certName).isFile())) {
			return result(false, NOT_FOUND, certName);
		}
		Map<String, StringBuilder> conns = readConnections(file);
		// When the file is malformed or has no sections, the whole file is refused as INVALID and
		// no connection is created.
		if (conns == null || conns.isEmpty()) {
			return result(false, INVALID, file.getName());
		}
		List<NIIPSecResult> results = new ArrayList<NIIPSecResult>();
		boolean created = false;
		for (Map.Entry<String, StringBuilder> conn : conns.entrySet()) {
			String name = conn.getKey();
			File target = new File(CONN_DIR, name + ".conn");
			// An existing connection, or one with the support connection's name, is reported as
			// EXISTS. The other sections are still created.
			if (target.exists() || name.equals(SUPPORT_CONNECTION)) {
				results.add(new NIIPSecResultImpl(false, EXISTS, name));
				continue;
			}
			// loaded (auto=add) unless the file says otherwise, so that it can be activated
			String settings = conn.getValue().toString();
			// The section "vpn1" with certificate "c1" becomes "conn vpn1", its settings, then
			// "\tleftcert=c1" and, when no auto is set, "\tauto=add". The auto check works because
			// readConnections writes every setting as "\tkey=value".
			String text = "conn " + name + "\n" + settings + (withCert ? "\tleftcert=" + certName + "\n" : "")
					+ (settings.contains("\tauto=") ? "" : "\tauto=add\n");
			try {
				// Creates CONN_DIR when the first connection is written.
				target.getParentFile().mkdirs();
				Files.write(target.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
				results.add(new NIIPSecResultImpl(true, 0, name));
				created = true;
			} catch (IOException e) {
				logger.throwable(e);
				results.add(new NIIPSecResultImpl(false, FAILED, name));
			}
		}
		// ipsec update runs only when a file was written and the daemon is running.
		if (created && isIPSecDaemonRunning()) {
			newRawFile();
			ipsec("update");
		}
		return results.toArray(new NIIPSecResult[0]);
	}

	/**
	 * @return the "conn" sections of the file, their settings (indented "key=value" lines, a named
	 *         certificate's leftcert left out) by name; null when the file holds anything else
	 */
	private static Map<String, StringBuilder> readConnections(File file) {
		Map<String, StringBuilder> conns = new LinkedHashMap<String, StringBuilder>();
		StringBuilder settings = null;
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
				String setting = line.trim();
				if (setting.length() == 0 || setting.startsWith("#")) {
					continue;
				}
				// A section starts at column 0 with "conn " and a name that matches NAME. A
				// repeated name, or one such as "%default", falls through to the last branch and
				// invalidates the file.
				if (line.startsWith("conn ") && NAME.matcher(line.substring(5).trim()).matches()
						&& !conns.containsKey(line.substring(5).trim())) {
					settings = new StringBuilder();
					conns.put(line.substring(5).trim(), settings);
				} else if (settings != null && line.length() > setting.length() && Character.isWhitespace(line.charAt(0))
						&& setting.indexOf('=') > 0) {
					String key = setting.substring(0, setting.indexOf('=')).trim();
					// A leftcert in the file is always dropped, whether or not the request names a
					// certificate.
					if (!key.equals("leftcert")) {
						settings.append('\t').append(key).append('=').append(setting.substring(setting.indexOf('=') + 1).trim()).append('\n');
					}
				} else {
					// Any other line, such as an unindented line or a setting before the first
					// section, rejects the whole file.
					logger.debug_general("Not a connection setting: " + line);
					return null;
				}
			}
		} catch (IOException e) {
			logger.throwable(e);
			return null;
		}
		return conns;
	}

	/**
	 * Deletes connections, taking each down first.
	 */
	public static synchronized NIIPSecResult[] deleteConnections(int hmcID, String[] names) {
		if (forOtherHMC(hmcID)) {
			return otherHMCResults();
		}
		// The daemon check is made once. When the daemon is not running, no connection is taken
		// down and no update runs.
		boolean running = isIPSecDaemonRunning();
		newRawFile();
		NIIPSecResult[] results = new NIIPSecResult[names == null ? 0 : names.length];
		for (int i = 0; i < results.length; i++) {
			File conn = connectionFile(names[i]);
			if (conn == null) {
				results[i] = new NIIPSecResultImpl(false, NOT_FOUND, names[i]);
				continue;
			}
			if (running) {
				// Taken down while its file still exists. bringDown works from the status names,
				// not from the file.
				bringDown(names[i]);
			}
			// The result is false with FAILED when the file is still there afterwards.
			results[i] = new NIIPSecResultImpl(conn.delete(), conn.exists() ? FAILED : 0, names[i]);
		}
		if (running) {
			// This runs whenever the daemon is running, even if nothing was deleted.
			ipsec("update");
		}
		return results;
	}

	/**
	 * Brings connections up (activate) or down.
	 */
	public static synchronized NIIPSecResult[] activateConnections(int hmcID, NIIPSecConnection[] conns, boolean up) {
		if (forOtherHMC(hmcID)) {
			return otherHMCResults();
		}
		boolean running = isIPSecDaemonRunning();
		newRawFile();
		NIIPSecResult[] results = new NIIPSecResult[conns == null ? 0 : conns.length];
		for (int i = 0; i < results.length; i++) {
			String name = (conns[i] == null) ? null : conns[i].getName();
			// connectionFile is null for a null or non-matching name, or a missing file.
			// createConnections never writes a file for SUPPORT_CONNECTION, so the support VPN
			// cannot be switched here.
			if (connectionFile(name) == null) {
				results[i] = new NIIPSecResultImpl(false, NOT_FOUND, name);
			} else if (!running) {
				// Unlike initiateVPN, this does not start the daemon.
				results[i] = new NIIPSecResultImpl(false, NOT_RUNNING, name);
			} else {
				boolean ok = up ? bringUp(name) : bringDown(name);
				results[i] = new NIIPSecResultImpl(ok, ok ? 0 : FAILED, name);
			}
		}
		return results;
	}

	/**
	 * @return true when the ipsec command reports the connection established (its exit status
	 *         tells nothing)
	 */
	private static boolean bringUp(String name) {
		long end = System.currentTimeMillis() + LOAD_WAIT;
		String out = ipsec("up", name);
		// a daemon just started may not take commands (no output) or know the connection yet
		while ((out.trim().length() == 0 || out.contains("no config named")) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
			out = ipsec("up", name);
		}
		// Success is judged only by this text.
		return out.contains("connection '" + name + "' established successfully");
	}

	/**
	 * Ends the connection's child security associations, and each IKE security association named
	 * after it or holding its child in which no other connection's child lives: connections with
	 * the same IKE settings share one, named after the first of them.
	 *
	 * @return true when the connection is down afterwards
	 */
	private static boolean bringDown(String name) {
		// "ipsec status" lists each IKE SA, "name[N]: ...", followed by its child SAs, "name{N}: ..."
		Matcher sa = Pattern.compile("(?m)^\\s*(\\S+?)(\\[\\d+\\]|\\{\\d+\\}):").matcher(status());
		List<String> ikeSAs = new ArrayList<String>();
		String ike = null;
		boolean ours = false;
		boolean shared = false;
		// Each IKE SA counts as ours when it is named after the connection or holds its child, and
		// as shared when it holds another connection's child. It is decided when the next IKE SA
		// starts or the output ends. For "a[1]:", "a{1}:", "b{2}:" and the name "b", a[1] is both
		// ours and shared, so it is kept.
		while (sa.find()) {
			if (sa.group(2).startsWith("[")) {
				if (ours && !shared) {
					ikeSAs.add(ike);
				}
				ike = sa.group(1) + sa.group(2);
				ours = sa.group(1).equals(name);
				shared = false;
			} else if (ike != null) {
				ours |= sa.group(1).equals(name);
				shared |= !sa.group(1).equals(name);
			}
		}
		if (ours && !shared) {
			ikeSAs.add(ike);
		}
		// The connection's child SAs are ended first, then each unshared IKE SA by its "name[N]"
		// identifier.
		ipsec("down", name + "{*}");
		for (int i = 0; i < ikeSAs.size(); i++) {
			ipsec("down", ikeSAs.get(i));
		}
		// Status is read again. The connection is down when it has no INSTALLED child SA.
		return !isUp(status(), name);
	}

	/**
	 * @return the connections and whether each is up
	 */
	public static synchronized NIIPSecConnQueryResult[] getConnections(int hmcID) {
		if (forOtherHMC(hmcID)) {
			return NISecurityUtil.dualHMCsConfigured()
					? new NIIPSecConnQueryResult[] { new NIIPSecConnQueryResultImpl(false, OTHER_HMC, hmcID, new NIIPSecConnection[0]) }
					: new NIIPSecConnQueryResult[0];
		}
		// Status is read once. The list of connections comes from the files, not from the daemon.
		String status = status();
		String[] names = list(CONN_DIR, ".conn");
		NIIPSecConnection[] conns = new NIIPSecConnection[names.length];
		for (int i = 0; i < names.length; i++) {
			conns[i] = new NIIPSecConnectionImpl(names[i], isUp(status, names[i]));
		}
		return new NIIPSecConnQueryResult[] { new NIIPSecConnQueryResultImpl(true, 0, NISecurityUtil.getHMC(), conns) };
	}

	/**
	 * @return the file of the named connection, null when there is none
	 */
	private static File connectionFile(String name) {
		File file = (name == null || !NAME.matcher(name).matches()) ? null : new File(CONN_DIR, name + ".conn");
		return (file != null && file.isFile()) ? file : null;
	}

	/**
	 * @return the output of "ipsec status", empty when the daemon is not running
	 */
	private static String status() {
		StringBuffer out = new StringBuffer();
		// A non-zero exit gives "", so every connection then counts as down.
		return (NIDomainServiceAgent.runConsoleProgram(out, "ipsec", new String[] { "status" }) == 0) ? out.toString() : "";
	}

	/**
	 * @return true when the status shows the connection's child security association installed,
	 *         e.g. "  vpn1{2}:  INSTALLED, TUNNEL, ...": connections with the same IKE settings
	 *         share one IKE security association, named after the first of them
	 */
	private static boolean isUp(String status, String name) {
		// Pattern.quote makes a '.' in the name literal. The match ends at '{', so "vpn1" does not
		// match "vpn10{1}:".
		return Pattern.compile("(?m)^\\s*" + Pattern.quote(name) + "\\{\\d+\\}:\\s+INSTALLED").matcher(status).find();
	}

	/*
	 * The daemon
	 */

	public static synchronized NIIPSecResult[] startDaemon(int hmcID) {
		if (forOtherHMC(hmcID)) {
			return otherHMCResults();
		}
		newRawFile();
		boolean ok = startDaemon();
		// The result is named "HMC" followed by this console's number.
		return result(ok, ok ? 0 : FAILED, "HMC" + NISecurityUtil.getHMC());
	}

	public static synchronized NIIPSecResult[] stopDaemon(int hmcID) {
		if (forOtherHMC(hmcID)) {
			return otherHMCResults();
		}
		newRawFile();
		// stop is sent only when the daemon is running. The wait confirms it is stopped either
		// way.
		if (isIPSecDaemonRunning()) {
			ipsec("stop");
		}
		boolean ok = waitForDaemon(false);
		return result(ok, ok ? 0 : FAILED, "HMC" + NISecurityUtil.getHMC());
	}

	private static boolean startDaemon() {
		if (!isIPSecDaemonRunning()) {
			ipsec("start");
		}
		return waitForDaemon(true);
	}

	/**
	 * @return true once the daemon runs (or has stopped), false when it has not in the time given
	 */
	private static boolean waitForDaemon(boolean running) {
		long end = System.currentTimeMillis() + DAEMON_WAIT;
		// Polls every 200 ms. An interrupt ends the wait with false.
		while (isIPSecDaemonRunning() != running) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/*
	 * The remote support VPN: the console's connection to the support centre
	 */

	public static synchronized NIVPNResultImpl initiateVPN() {
		// The VPN methods take no HMC number and act only on this console.
		newRawFile();
		// Starts the daemon when needed, which may take up to DAEMON_WAIT.
		if (!startDaemon()) {
			return new NIVPNResultImpl(false, NOT_RUNNING, false);
		}
		boolean ok = bringUp(SUPPORT_CONNECTION);
		return new NIVPNResultImpl(ok, ok ? 0 : FAILED, ok);
	}

	public static synchronized NIVPNResultImpl queryVPN() {
		// Always reported as successful. When the daemon is stopped, status is empty, so the VPN
		// counts as down.
		return new NIVPNResultImpl(true, 0, isUp(status(), SUPPORT_CONNECTION));
	}

	public static synchronized NIVPNResultImpl terminateVPN() {
		if (!isIPSecDaemonRunning()) {
			// A stopped daemon means the VPN is down. In that case the raw file is not emptied.
			return new NIVPNResultImpl(true, 0, false);
		}
		newRawFile();
		boolean ok = bringDown(SUPPORT_CONNECTION);
		// The third value is whether the VPN is still up.
		return new NIVPNResultImpl(ok, ok ? 0 : FAILED, !ok);
	}

	/*
	 * Files and commands
	 */

	/**
	 * @return the file the client imported (through the file service) under that name, null when
	 *         there is none
	 */
	private static File imported(String name) {
		if (name == null || name.trim().length() == 0 || !(Thread.currentThread() instanceof NICommandProcessor)) {
			return null;
		}
		// The client connection token of the processing thread names the client's directory under
		// the import directory.
		String token = ((NICommandProcessor) Thread.currentThread()).getClientConnectionToken();
		// new File(name).getName() keeps only the last part of the path, so "a/b/c.pem" looks up
		// "c.pem" in the client's directory.
		File file = new File(new File(NIFileManagementServiceAgent.FILE_IMPORT_DIR, token), new File(name).getName());
		return file.isFile() ? file : null;
	}

	private static void copy(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		// REPLACE_EXISTING lets a key file overwrite a key of the same name.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * @return the names of the files in the directory that end with the suffix (left out), sorted
	 */
	private static String[] list(String dir, String suffix) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		// listFiles gives null for a missing directory, which yields an empty array.
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (files[i].isFile() && name.endsWith(suffix)) {
				names.add(name.substring(0, name.length() - suffix.length()));
			}
		}
		String[] sorted = names.toArray(new String[0]);
		Arrays.sort(sorted);
		return sorted;
	}

	/**
	 * Empties the raw output file: it holds the output of the ipsec commands of the last request.
	 */
	private static void newRawFile() {
		File file = new File(RAW_FILE);
		file.getParentFile().mkdirs();
		// The file is deleted rather than emptied; ipsec creates it again when it appends.
		file.delete();
	}

	/**
	 * Runs an ipsec command, adding its output to the raw output file.
	 *
	 * @return its output
	 */
	private static String ipsec(String... args) {
		StringBuffer out = new StringBuffer();
		int rc = NIDomainServiceAgent.runConsoleProgram(out, "ipsec", args);
		// Opened for appending, so all commands of a request add up, each under a header line with
		// its arguments and exit status.
		try (FileOutputStream raw = new FileOutputStream(RAW_FILE, true)) {
			raw.write(("ipsec " + String.join(" ", args) + " (exit status " + rc + ")\n" + out + "\n").getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			logger.error("IPSec output not kept: " + e);
		}
		// The output is returned whatever the exit status, and callers judge by its text.
		return out.toString();
	}
}
