/*
 * Answers the domain service's requests on an HMC by sending each to where the answer lives.
 * Questions about a storage image go through onImage and ask to node 0 of the image, then node 1,
 * as calls of the same NIDomainService method. Requests for one HMC or all HMCs are split by hmcs:
 * this HMC does its part itself, and atPeer forwards the rest. Local work runs the console
 * programs through runConsoleProgram and reads their output as properties. Storage plex settings
 * live in PLEX_FILE; changes reach the peer through sendToPeer once setParentAgent has been
 * called, and the peer applies them in handlePeerHMCRequest. Key server rows go through the
 * inherited executeAction with the shared converter.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIEKMServerConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.cspid.NISoftwarePIDAgent;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMCertificate;
import com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareResourceQueryAdapter;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertificate;
import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.resource.NILoginPreference;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NISMTPSettings;
import com.ibm.storage.ess.ni.application.resource.NISoftware;
import com.ibm.storage.ess.ni.application.resource.NISoftwarePID;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.resource.NIVendor;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NICalendarResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessQueryResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;
import com.ibm.storage.ess.ni.application.results.NIHarvestProgressResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecCertQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecConnQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEssAgentStatusResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySecurityModeResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISoftwareInstallResult;
import com.ibm.storage.ess.ni.application.results.NIStoragePlexUserNameResult;
import com.ibm.storage.ess.ni.application.results.NIVPNQueryResult;
import com.ibm.storage.ess.ni.application.results.NIVPNResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportClient;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.NICommandAgent;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIStoragePlexID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterConnection;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterConnectionMonitor;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.option.NIEKMOption;
import com.ibm.storage.ess.ni.option.NIIPSecCreate;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeAutomatic;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeManual;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlModeRemote;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIHMCAccessImpl;
import com.ibm.storage.ess.ni.resource.NISMTPSettingsImpl;
import com.ibm.storage.ess.ni.resource.NISoftwareImpl;
import com.ibm.storage.ess.ni.resource.NIStorageFacilityImpl;
import com.ibm.storage.ess.ni.resource.NIStoragePlexImpl;
import com.ibm.storage.ess.ni.resource.NIVersionImpl;
import com.ibm.storage.ess.ni.results.NICalendarResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIHMCAccessQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIHMCAccessResultImpl;
import com.ibm.storage.ess.ni.results.NIHMCDomainResult;
import com.ibm.storage.ess.ni.results.NIHarvestProgressResultImpl;
import com.ibm.storage.ess.ni.results.NIImportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryEssAgentStatusResultImpl;
import com.ibm.storage.ess.ni.results.NIQuerySecurityModeResultImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.results.NISoftwareInstallResultImpl;
import com.ibm.storage.ess.ni.results.NIStoragePlexUserNameResultImpl;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.util.NIProcessUtil;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The HMC's domain service: what the console knows of its storage domain. The storage images
 * (ESSs) and facilities are those whose nodes the settings name (each image has the nodes
 * "&lt;ESS&gt;0" and "&lt;ESS&gt;1"), the HMCs are this one and the peer the message router knows, the
 * key servers are kept by the storage plex in the resource manager, and the storage plex's
 * notification settings by this HMC, which passes their changes on to its peer. What an image's
 * nodes keep (its row in their resource manager) is asked of its nodes; requests that concern
 * the other HMC are passed to it. IPSec and the remote support VPN go through the console's ipsec
 * command, the copy services manager through the console's script; power control, the storage
 * clock, harvest progress, the command-line interface level and console access go through the
 * console's programs in /opt/esshmc/bin.
 */
public class NIDomainServiceAgent extends NIConfigServiceAgent implements NIDomainService {

	private static final Logger logger = NILoggerFactory.getLogger(NIDomainServiceAgent.class);

	/**
	 * Written by storePlex and read by readPlex. When the file is absent, every setting takes its
	 * default, so the first query before any modification still succeeds.
	 */
	private static final String PLEX_FILE = "/opt/essni/etc/storagePlex.properties";

	/**
	 * The resource manager class whose single row holds all key servers; getEkmServers queries it
	 * and every key server action is run on it.
	 */
	private static final String PLEX_CLASS = NIEKMServerConverter.Constants.CLASS_NAME;

	/** the request names no known request */
	private static final long UNKNOWN_REQUEST = 2L;

	/** the key server is not configured */
	private static final long NO_KEY_SERVER = -1099689920L;

	/** the key server does not take a connection */
	private static final long KEY_SERVER_UNREACHABLE = -1099689919L;

	/**
	 * Connect timeout in milliseconds for testEkmAccessable, so an unreachable key server costs at
	 * most ten seconds per test.
	 */
	private static final int KEY_SERVER_TIMEOUT = 10000;

	/**
	 * Called by csm with an action flag and its arguments, and by getCSMInfo with --query; csm
	 * reads its exit status 100 as CSM_INVALID.
	 */
	private static final String CSM_UTILS = "/opt/esshmc/bin/rsCSMUtils.sh";

	/** the request's values are not ones the console's CSM takes */
	private static final long CSM_INVALID = -1099688444L;

	/** the console's CSM did not take the request */
	private static final long CSM_FAILED = -1099632586L;

	/** A file that could not be delivered to the peer HMC. */
	private static final long FILE_NOT_DELIVERED = -1099688445L;

	/** the storage image or facility does not exist */
	private static final long RESOURCE_NOT_FOUND = -1099687936L;

	/** the node or HMC the request is for does not answer */
	private static final long NOT_REACHED = -1099694070L;

	/** the software PID function is not licensed */
	private static final long SOFTWARE_PID_NOT_LICENSED = -1099689918L;

	/**
	 * Called with the request words, then the facility ID, then any image IDs; on success it
	 * prints the facility's state as key=value lines, which powerControl loads.
	 */
	private static final String POWER_CONTROL = "/opt/esshmc/bin/rsPowerControl.sh";

	/**
	 * Prints the clock as milliseconds, optionally followed by a space and a time zone ID;
	 * storageClock parses this for both get and set.
	 */
	private static final String STORAGE_CLOCK = "/opt/esshmc/bin/rsStorageClock.sh";

	/**
	 * Expected to print only a decimal number, which getHarvestProgress returns as the progress.
	 */
	private static final String HARVEST_PROGRESS = "/opt/esshmc/bin/rsHarvestProgress.sh";

	/**
	 * Whatever it prints, trimmed, becomes the version string of getDSCLILevel.
	 */
	private static final String CLI_LEVEL = "/opt/esshmc/bin/rsDSCLILevel.sh";

	/**
	 * Without arguments it prints one key=value line for each way in ACCESS_WAYS. Arguments of the
	 * form way=state change those ways.
	 */
	private static final String HMC_ACCESS = "/opt/esshmc/bin/rsHMCAccess.sh";

	/** the ways into an HMC, by the names the console's program gives them, in NIHMCAccess order */
	private static final String[] ACCESS_WAYS = { "cmdline", "modem", "wui", "cim", "aos", "rsc" };

	/** the power control modes by the names the power control gives them */
	private static final NISFPowerControlMode[] POWER_MODES = { NISFPowerControlModeManual.Option, NISFPowerControlModeAutomatic.Option,
			NISFPowerControlModeRemote.Option };

	/**
	 * Created lazily by getInstance and then shared by every request in the process, so the fields
	 * below are shared state.
	 */
	private static NIDomainServiceAgent instance = null;

	/**
	 * One converter serves every key server query and action; it maps between NIEKMServer objects
	 * and resource manager attributes and action inputs.
	 */
	private final NIEKMServerConverter ekmConverter = new NIEKMServerConverter();

	/**
	 * Stays null until setParentAgent runs. Until then sendToPeer returns without doing anything,
	 * so storage plex changes stay on this HMC only.
	 */
	private NICommandAgent parentAgent = null;

	/**
	 * Private so that getInstance is the only way to obtain the agent.
	 */
	private NIDomainServiceAgent() {
	}

	/**
	 * Synchronized so that two threads making the first call cannot each build their own instance.
	 */
	public static synchronized NIDomainServiceAgent getInstance() {
		if (instance == null) {
			instance = new NIDomainServiceAgent();
		}
		return instance;
	}

	/**
	 * @param agent the HMC's command agent, through which changes go to the peer HMC
	 */
	public void setParentAgent(NICommandAgent agent) {
		this.parentAgent = agent;
	}

	/*
	 * Storage plex
	 */

	public NIConfigQueryResult getStoragePlex() throws NIServerException {
		// readPlex either returns a plex or throws, so a successful result always holds exactly
		// one element.
		List list = new ArrayList();
		list.add(readPlex());
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	/**
	 * One HMC domain holds one storage plex, whichever image asks.
	 */
	public NIConfigQueryResult getStoragePlex(NIESSID essID) throws NIServerException {
		// The image ID is ignored; every image gets the same domain-wide plex.
		return getStoragePlex();
	}

	/**
	 * Stores the notification settings on this HMC, then on the peer HMC.
	 */
	public NIConfigResult modifyStoragePlex(NIStoragePlex plex) throws NIServerException {
		// The local store runs first. The peer is told only after it succeeds, so a failed local
		// write never reaches the other HMC.
		NIConfigResult result = storePlex(plex);
		if (result.isSuccessful()) {
			// Fire and forget: the peer's outcome does not change the result, and a send that
			// fails is only logged by sendToPeer.
			sendToPeer("modifyStoragePlex", new Object[] { plex });
		}
		return result;
	}

	/**
	 * Synchronized with readPlex on the singleton, so a read inside this process never meets a
	 * half-written file. Peer updates through handlePeerHMCRequest come through here as well.
	 */
	private synchronized NIConfigResult storePlex(NIStoragePlex plex) {
		Properties p = new Properties();
		// List values are stored comma-joined; for example the addresses {"a", "b"} become "a,b",
		// and split turns that back into two entries.
		p.setProperty("emailNotify", String.valueOf(plex.isEmailNotifyEnabled()));
		p.setProperty("emailAddresses", join(plex.getEmailAddresses()));
		p.setProperty("snmpAddresses", join(plex.getSNMPAddresses()));
		NISMTPSettings smtp = plex.getSMTPSettings();
		// The server and port are written only together and only when a server is set. Without a
		// server neither key is written, and readPlex then returns no SMTP settings.
		if (smtp != null && smtp.getSMTPServer() != null) {
			p.setProperty("smtpServer", smtp.getSMTPServer().getHostAddress());
			p.setProperty("smtpPort", String.valueOf(smtp.getSMTPPort()));
		}
		File file = new File(PLEX_FILE);
		// The path is absolute, so getParentFile is never null. If mkdirs fails, the
		// FileOutputStream below throws and the method returns code 1.
		file.getParentFile().mkdirs();
		// The file is truncated and rewritten whole, so a key left out this time, such as the SMTP
		// server, is gone afterwards.
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "storage plex notification settings");
			return new NIConfigResultImpl(plex.getID(), true, 0);
		} catch (IOException e) {
			logger.throwable(e);
			return new NIConfigResultImpl(plex.getID(), false, 1);
		}
	}

	private synchronized NIStoragePlex readPlex() throws NIServerException {
		Properties p = new Properties();
		File file = new File(PLEX_FILE);
		// A missing file is not an error; the Properties stay empty and every field falls back to
		// its default below.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				logger.throwable(e);
				throw new NIUnavailableServerException("Storage plex settings unreadable: " + e.getMessage());
			}
		}
		NISMTPSettingsImpl smtp = null;
		// The port defaults to 25 when the file names a server but no port.
		if (p.getProperty("smtpServer") != null) {
			try {
				// getByName may resolve a host name, and its UnknownHostException is an
				// IOException. That exception and a bad port number both lead to the handler
				// below.
				smtp = new NISMTPSettingsImpl(InetAddress.getByName(p.getProperty("smtpServer")),
						Integer.parseInt(p.getProperty("smtpPort", "25")));
			} catch (IOException | NumberFormatException e) {
				// An unusable SMTP entry is logged and dropped instead of failing the query, so
				// the rest of the plex is still returned.
				logger.error("Stored SMTP server unusable: " + e);
			}
		}
		// The plex ID comes from the message router metadata and not from the file. A missing
		// emailNotify parses as false.
		return new NIStoragePlexImpl(new NIStoragePlexID(NIMessageRouterMetaData.getStoragePlexName()),
				Boolean.parseBoolean(p.getProperty("emailNotify")), split(p.getProperty("emailAddresses")),
				smtp, split(p.getProperty("snmpAddresses")));
	}

	private static String join(String[] values) {
		// A null array becomes "", which split turns back into an empty array, so null and empty
		// survive a round trip as empty.
		return (values == null) ? "" : String.join(",", values);
	}

	private static String[] split(String value) {
		// Blank input gives an empty array. Otherwise the value is split on commas without
		// trimming, so "a, b" gives "a" and " b".
		return (value == null || value.trim().length() == 0) ? new String[0] : value.split(",");
	}

	public NIStoragePlexUserNameResult getStoragePlexName() throws NIServerException {
		return new NIStoragePlexUserNameResultImpl(NIMessageRouterMetaData.getStoragePlexName());
	}

	/*
	 * Storage images and facilities
	 */

	/**
	 * The storage images whose nodes the settings name, in order of their IDs, as their nodes keep
	 * them. An image neither of whose nodes answers is known by its ID and model only.
	 */
	public NIConfigQueryResult getESSs() throws NIServerException {
		List list = new ArrayList();
		// Images come in TreeSet order and each is asked for on its own nodes, so one image that
		// is down costs only its own entry.
		for (NIESSID id : imageIDs()) {
			NIESS ess = null;
			try {
				// onImage throws NIUnavailableServerException when neither node answers, and a
				// node's own exception passes through as well. Both are caught here, so the list
				// is still built.
				ess = findImage(id, (NIConfigQueryResult) onImage(id, "getESSs", new Class[0], new Object[0]));
			} catch (NIServerException e) {
				logger.warning("The nodes of " + id + " do not give the image: " + e.getMessage());
			}
			// The fallback holds only the image ID and the model taken from the ID, with null or
			// false in every other field.
			list.add((ess != null) ? ess : new NIESSImpl(id, null, null, false, false, null, null, null, id.getModel()));
		}
		// Always successful with code 0, even when every image is a fallback.
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	private static NIESS findImage(NIESSID id, NIConfigQueryResult images) {
		// A null or unsuccessful answer ends the loop at once and leads to null, as does a list
		// without a row for this ID.
		for (int i = 0; images != null && images.isSuccessful() && i < images.getResourceList().size(); i++) {
			if (id.equals(((NIESS) images.getResourceList().get(i)).getID())) {
				return (NIESS) images.getResourceList().get(i);
			}
		}
		return null;
	}

	/**
	 * The image as its nodes keep it.
	 *
	 * @throws NIResourceNotFoundServerException when the settings name no node of the image
	 * @throws NIUnavailableServerException when neither node gives it
	 */
	private NIESS image(NIESSID id) throws NIServerException {
		// The settings file is read again on every call, so an image added to or removed from the
		// settings counts from the next request on.
		if (!imageIDs().contains(id)) {
			throw new NIResourceNotFoundServerException((int) RESOURCE_NOT_FOUND, "No storage image " + id);
		}
		// Exceptions from onImage propagate; a node answer without this image's row is turned into
		// NIUnavailableServerException below.
		NIESS ess = findImage(id, (NIConfigQueryResult) onImage(id, "getESSs", new Class[0], new Object[0]));
		if (ess == null) {
			throw new NIUnavailableServerException((int) NOT_REACHED, "The nodes of " + id + " do not give the image");
		}
		return ess;
	}

	/**
	 * Changes the image's row through its node.
	 */
	public NIConfigResult modifyESS(NIESS ess) throws NIServerException {
		// An unknown image gives a failed result and not an exception, unlike image(). Errors
		// raised by the node still propagate from onImage.
		if (!imageIDs().contains(ess.getID())) {
			return new NIConfigResultImpl(ess.getID(), false, RESOURCE_NOT_FOUND);
		}
		return (NIConfigResult) onImage((NIESSID) ess.getID(), "modifyESS", new Class[] { NIESS.class }, new Object[] { ess });
	}

	/**
	 * The IDs of the storage images whose nodes the settings name.
	 */
	private static TreeSet<NIESSID> imageIDs() {
		// The TreeSet sorts and removes duplicates, so nodes "X0" and "X1" yield the single image
		// ID "X".
		TreeSet<NIESSID> ids = new TreeSet<NIESSID>();
		List<String> names = new ArrayList<String>();
		// This server's own name is included, but on an HMC it starts with "HMC" and is skipped
		// below.
		names.add(NIMessageRouterMetaData.getEssServerName());
		Properties settings = NICommandAgent.loadConfigurationFile();
		if (settings != null) {
			for (String key : settings.stringPropertyNames()) {
				// Keys "peer.<node name>" name the nodes; substring(5) drops the five characters
				// of "peer.".
				if (key.startsWith("peer.")) {
					names.add(key.substring(5));
				}
			}
		}
		for (String name : names) {
			// Only node names ending in 0 or 1 with at least one character before that digit are
			// kept; HMC names and everything else are skipped. "ABC1" gives "ABC".
			if (name == null || name.startsWith("HMC") || name.length() < 2 || !(name.endsWith("0") || name.endsWith("1"))) {
				continue;
			}
			try {
				// The NIESSID constructor may reject the remaining text. Its RuntimeException is
				// logged and that name is skipped, so the other images still appear.
				ids.add(new NIESSID(name.substring(0, name.length() - 1)));
			} catch (RuntimeException e) {
				logger.warning("Node " + name + " does not name a storage image");
			}
		}
		return ids;
	}

	/**
	 * Asks node 0 of the image, then node 1, to run the domain service call.
	 *
	 * @return the answer of the first node that answers
	 * @throws NIServerException the exception the call ended with on the node, or
	 *                           NIUnavailableServerException when neither node answers
	 */
	private Object onImage(NIESSID id, String name, Class[] types, Object[] args) throws NIServerException {
		// The node index is appended to the image ID to form the node name: image "X" is asked at
		// "X0", then at "X1".
		for (int node = 0; node < 2; node++) {
			Object answer = ask(new NIMessageRouterAddress(NIESSNIConstants.CHANNEL_LPAR, id.toString() + node), name, types, args);
			// Only a null answer, meaning not delivered or not answered in time, moves on to node
			// 1. An exception raised on node 0 propagates without node 1 being tried.
			if (answer != null) {
				return answer;
			}
		}
		// The long code is cast to int for the exception's constructor.
		throw new NIUnavailableServerException((int) NOT_REACHED, "No node of storage image " + id + " answers");
	}

	/**
	 * Sends a domain service call to the command agent of another node (a storage node, or the
	 * peer HMC) and waits for its answer.
	 *
	 * @return the answer, null when the call was not delivered or not answered in its time
	 * @throws NIServerException the exception the call ended with there
	 */
	private Object ask(NIMessageRouterAddress destination, String name, Class[] types, Object[] args) throws NIServerException {
		try {
			// The method is looked up on the NIDomainService interface by name and parameter
			// types, so the receiving agent runs the same method with the same arguments.
			return NIHMCPhysicalConfigurationServiceAgent.passOn(NIDomainService.class.getMethod(name, types), args, destination);
		} catch (NoSuchMethodException e) {
			// Reached only when the name and types given here match no method of the interface;
			// the call fails with code 2.
			throw new NIServerException(2, e.getMessage());
		}
	}

	public NIConfigQueryResult getAllESS() throws NIServerException {
		return getESSs();
	}

	public NIConfigQueryResult getESSs(NIESSID[] essids) throws NIServerException {
		// A null ID array gives an empty filter and so an empty but successful list.
		return select(getESSs(), new IDFilter(essids));
	}

	public NIConfigQueryResult getESSs(final NIStorageFacilityID facilityID) throws NIServerException {
		return select(getESSs(), new Filter() {
			public boolean accept(Object ess) {
				// The image's facility is taken from its ID, so fallback entries without a row are
				// still filtered correctly.
				return ((NIESSID) ((NIESS) ess).getID()).getStorageFacility().equals(facilityID);
			}
		});
	}

	private interface Filter {
		boolean accept(Object resource);
	}

	/** Accepts the resources of the given IDs (none with null). */
	private static class IDFilter implements Filter {
		private final List wanted;

		IDFilter(Object[] ids) {
			// With null IDs nothing is accepted. contains compares IDs with equals, and order or
			// duplicates in the request do not matter.
			wanted = (ids == null) ? new ArrayList() : Arrays.asList(ids);
		}

		public boolean accept(Object resource) {
			return wanted.contains(((NIResource) resource).getID());
		}
	}

	private static NIConfigQueryResult select(NIConfigQueryResult all, Filter filter) {
		// A failed input is passed back unchanged with its code. Otherwise the order of the input
		// is kept and the code is 0.
		if (!all.isSuccessful()) {
			return all;
		}
		List list = new ArrayList();
		for (Iterator i = all.getResourceList().iterator(); i.hasNext();) {
			Object resource = i.next();
			if (filter.accept(resource)) {
				list.add(resource);
			}
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	public NIConfigQueryResult getStorageFacilities() throws NIServerException {
		return getStorageFacilities(false);
	}

	/**
	 * The facilities of the known storage images, once each.
	 *
	 * @param onlineOnly leave out the facilities none of whose nodes the message router reaches
	 */
	public NIConfigQueryResult getStorageFacilities(boolean onlineOnly) throws NIServerException {
		// getESSs always succeeds, so every known image, even one whose nodes are down, adds its
		// facility unless onlineOnly filters it out.
		NIConfigQueryResult esses = getESSs();
		List list = new ArrayList();
		List seen = new ArrayList();
		for (Iterator i = esses.getResourceList().iterator(); i.hasNext();) {
			NIESS ess = (NIESS) i.next();
			NIStorageFacilityID sf = ((NIESSID) ess.getID()).getStorageFacility();
			// Several images can share a facility; the first one seen decides the model and later
			// ones are skipped.
			if (seen.contains(sf) || (onlineOnly && !online(ess.getID().toString()))) {
				continue;
			}
			seen.add(sf);
			// The power program runs once per facility. If it fails, its NIServerException ends
			// the whole query and no list is returned.
			Properties power = powerControl("query", sf, new String[0]);
			// Power counts as on unless the state says exactly "off", so a missing key means on.
			// Energy star counts as on only for "on", and an unknown mode gives null.
			list.add(new NIStorageFacilityImpl(sf, ess.getModel(), powerMode(power.getProperty("mode")),
					!"off".equals(power.getProperty("power")), "on".equals(power.getProperty("energystar")),
					measured(sf, "Measured Power Usage"), measured(sf, "Average Inlet Temperature")));
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	/**
	 * A measured value (watts, degrees Celsius) of the facility's storage system in the console's
	 * hardware view, 0 when the view has none.
	 */
	private static int measured(NIStorageFacilityID sf, String attribute) {
		try {
			String value = NIHardwareResourceQueryAdapter.getAttribute(sf, sf.toString(), attribute);
			// A null value from the hardware view gives 0.
			return (value == null) ? 0 : Integer.parseInt(value);
		} catch (IOException e) {
			logger.debug_general("No " + attribute + " of " + sf + " in the hardware view: " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Runs the console's power control on the facility.
	 *
	 * @return the facility's power state afterwards (power, energystar, mode, offline)
	 * @throws NIServerException with the power control's exit status as code when it fails
	 */
	private static Properties powerControl(String request, NIStorageFacilityID sf, String[] more) throws NIServerException {
		// A request of several words becomes several arguments: "energystar on" for facility F
		// runs the program with energystar, on, F.
		String[] words = request.split(" ");
		List<String> args = new ArrayList<String>(Arrays.asList(words));
		args.add(sf.toString());
		args.addAll(Arrays.asList(more));
		StringBuffer output = new StringBuffer();
		// The arguments are the request words, the facility ID, then the extra arguments such as
		// the image IDs of forceOffline.
		int status = runConsoleProgram(output, POWER_CONTROL, args.toArray(new String[0]));
		if (status != 0) {
			// The exit status becomes the exception code, including -1 when the program could not
			// be run, and powerRequest passes it on as the result code.
			throw new NIServerException(status, "Power control " + request + " of " + sf + " failed: " + output);
		}
		Properties state = new Properties();
		try {
			// The output is read as key=value lines; lines that are not properties are simply
			// absent from the state.
			state.load(new StringReader(output.toString()));
		} catch (IOException e) {
			throw new NIServerException(1, "Power control state of " + sf + " unreadable: " + e.getMessage());
		}
		return state;
	}

	private static NISFPowerControlMode powerMode(String name) {
		for (int i = 0; i < POWER_MODES.length; i++) {
			// The power program names the mode by what follows the prefix, so "Manual" matches the
			// option whose toString is "NISFPowerControlModeManual". A null name matches none and
			// gives null.
			if (POWER_MODES[i].toString().equals("NISFPowerControlMode" + name)) {
				return POWER_MODES[i];
			}
		}
		return null;
	}

	/**
	 * Runs a program of the console and waits for it.
	 *
	 * @param output takes what the program prints
	 * @return the program's exit status, -1 when it cannot be run
	 */
	static int runConsoleProgram(StringBuffer output, String program, String[] args) {
		Process process = NIProcessUtil.startProcess(program, args, null, null);
		// startProcess returns null when the program cannot be started; the caller then gets -1
		// and empty output.
		if (process == null) {
			logger.error(program + " cannot be run");
			return -1;
		}
		// All output is read before waitFor, so the program cannot block on a full output pipe
		// while this thread waits for it to exit.
		try (InputStream in = process.getInputStream()) {
			// The output is trimmed so that callers can match it exactly, for example as a number
			// of digits only.
			output.append(new String(in.readAllBytes()).trim());
			int status = process.waitFor();
			logger.debug_general(program + " " + Arrays.asList(args) + " ended with " + status);
			return status;
		} catch (IOException | InterruptedException e) {
			logger.throwable(e);
			// An IO error or an interrupt is reported as exit status -1, the same value as a
			// program that could not start.
			return -1;
		} finally {
			// Destroying the process in finally ends the program even when reading or waiting was
			// cut short.
			process.destroy();
		}
	}

	/**
	 * A request of the power control for an existing facility; the power control's refusal (its
	 * exit status) is the result's code.
	 */
	private NIConfigResult powerRequest(NIStorageFacilityID sf, String request, String[] more) throws NIServerException {
		// The existence check runs the full facility query, which asks every image's nodes and
		// runs the power program once for each facility, before the request itself runs.
		if (getStorageFacility(sf).getResourceList().isEmpty()) {
			return new NIConfigResultImpl(sf, false, RESOURCE_NOT_FOUND);
		}
		try {
			powerControl(request, sf, more);
			return new NIConfigResultImpl(sf, true, 0);
		} catch (NIServerException e) {
			logger.error(e.getMessage());
			// The program's exit status becomes the result code; an exit of 3 gives an
			// unsuccessful result with code 3.
			return new NIConfigResultImpl(sf, false, e.getCode());
		}
	}

	/**
	 * The IDs of the facility's images, as the power control names them.
	 */
	private static String[] imagesOf(NIStorageFacilityID sf) {
		// Images come from the settings, not from their nodes, so an image whose nodes are down is
		// still included.
		List<String> images = new ArrayList<String>();
		for (NIESSID id : imageIDs()) {
			if (id.getStorageFacility().equals(sf)) {
				images.add(id.toString());
			}
		}
		return images.toArray(new String[0]);
	}

	private static boolean online(String ess) {
		for (int node = 0; node < 2; node++) {
			// The routing table is keyed by node name, the image ID with 0 or 1 appended.
			NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(ess + node);
			// Either node reachable over its primary or its secondary connection is enough. A node
			// without a routing entry counts as offline.
			if (entry != null && (entry.isEssOnline() || entry.isSecondaryEssOnline())) {
				return true;
			}
		}
		return false;
	}

	public NIConfigQueryResult getStorageFacilities(NIStorageFacilityID[] facilityIDs) throws NIServerException {
		return select(getStorageFacilities(), new IDFilter(facilityIDs));
	}

	public NIConfigQueryResult getStorageFacility(NIStorageFacilityID facilityID) throws NIServerException {
		return getStorageFacilities(new NIStorageFacilityID[] { facilityID });
	}

	/**
	 * Sets the facility's power control mode, when the client changed it.
	 */
	public NIConfigResult modifyStorageFacility(NIStorageFacility facility) throws NIServerException {
		// getSetMethods lists the setters the client called. When the mode was not set, only
		// existence is checked and nothing is sent to the power program. Other implementations
		// always go on to the mode request.
		if (facility instanceof NIStorageFacilityImpl
				&& !((NIStorageFacilityImpl) facility).getSetMethods().contains(NIStorageFacilityImpl.SET_POWER_CONTROL_MODE)) {
			return getStorageFacility((NIStorageFacilityID) facility.getID()).getResourceList().isEmpty()
					? new NIConfigResultImpl(facility.getID(), false, RESOURCE_NOT_FOUND)
					: new NIConfigResultImpl(facility.getID(), true, 0);
		}
		// A null mode from the facility makes requestPowerControlMode throw
		// NIParameterInvalidServerException.
		return requestPowerControlMode((NIStorageFacilityID) facility.getID(), facility.getPowerControlMode());
	}

	public NIConfigResult manualPowerOn(NIStorageFacility facility) throws NIServerException {
		return powerRequest((NIStorageFacilityID) facility.getID(), "on", new String[0]);
	}

	public NIConfigResult manualPowerOff(NIStorageFacility facility) throws NIServerException {
		return powerRequest((NIStorageFacilityID) facility.getID(), "off", new String[0]);
	}

	public NIConfigResult enableEnergyStar(NIStorageFacilityID storageFacilityID) throws NIServerException {
		return powerRequest(storageFacilityID, "energystar on", new String[0]);
	}

	public NIConfigResult disableEnergyStar(NIStorageFacilityID storageFacilityID) throws NIServerException {
		return powerRequest(storageFacilityID, "energystar off", new String[0]);
	}

	public NIConfigResult requestPowerControlMode(NIStorageFacilityID storageFacilityID, NISFPowerControlMode powerControlMode)
			throws NIServerException {
		// Checked before the facility lookup, so a missing mode fails with code 2 even for an
		// unknown facility.
		if (powerControlMode == null) {
			throw new NIParameterInvalidServerException(2, null, "No power control mode");
		}
		// The class prefix is stripped to give the power program's mode name; the option printing
		// "NISFPowerControlModeManual" sends "mode Manual".
		return powerRequest(storageFacilityID, "mode " + powerControlMode.toString().substring("NISFPowerControlMode".length()),
				new String[0]);
	}

	/**
	 * Forces the facility's images offline.
	 */
	public NIConfigResult forceOffline(NIStorageFacility facility) throws NIServerException {
		NIStorageFacilityID sf = (NIStorageFacilityID) facility.getID();
		// Every image of the facility in the settings is named after the facility ID, so the
		// program takes them all offline in one run.
		return powerRequest(sf, "offline", imagesOf(sf));
	}

	public NIConfigResult forceOffline(NIESSID essID) throws NIServerException {
		// Unknown images are refused here, because powerRequest only checks that the facility
		// exists.
		if (!imageIDs().contains(essID)) {
			return new NIConfigResultImpl(essID, false, RESOURCE_NOT_FOUND);
		}
		NIConfigResult result = powerRequest(essID.getStorageFacility(), "offline", new String[] { essID.toString() });
		// The facility result is rebuilt under the image's ID with the same outcome and code.
		return new NIConfigResultImpl(essID, result.isSuccessful(), result.getCode());
	}

	/**
	 * The image's clock, as the console's program for it reads it.
	 */
	public NICalendarResult getCalendar(NIESSID essId) throws NIServerException {
		return storageClock(essId, new String[] { "get", String.valueOf(essId) });
	}

	public NICalendarResult setCalendar(NIESSID essID, Calendar cal) throws NIServerException {
		if (cal == null) {
			throw new NIParameterInvalidServerException(2, null, "No time to set");
		}
		// The time goes as epoch milliseconds and the zone ID, and the program's reply is read
		// back exactly as for get.
		return storageClock(essID, new String[] { "set", String.valueOf(essID), String.valueOf(cal.getTimeInMillis()), cal.getTimeZone().getID() });
	}

	private NICalendarResult storageClock(NIESSID essId, String[] args) {
		// Checked before the program runs, so unknown images never reach the console program.
		if (!imageIDs().contains(essId)) {
			return new NICalendarResultImpl(essId, false, RESOURCE_NOT_FOUND, null);
		}
		StringBuffer output = new StringBuffer();
		int status = runConsoleProgram(output, STORAGE_CLOCK, args);
		String[] time = output.toString().split(" ");
		// Both a non-zero status and output that does not start with digits fail. When the program
		// exits 0 but prints something else, the result is unsuccessful with code 0.
		if (status != 0 || !time[0].matches("[0-9]+")) {
			logger.error("The clock of " + essId + " not read: " + status + " " + output);
			return new NICalendarResultImpl(essId, false, status, null);
		}
		// A second word selects the zone; otherwise the server's default zone is used.
		// TimeZone.getTimeZone turns an unknown ID into GMT.
		Calendar calendar = (time.length > 1) ? Calendar.getInstance(TimeZone.getTimeZone(time[1])) : Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(time[0]));
		return new NICalendarResultImpl(essId, true, 0, calendar);
	}

	public NIHarvestProgressResult getHarvestProgress(NIESSID esSID) throws NIServerException {
		if (!imageIDs().contains(esSID)) {
			// The harvest result carries no image ID, so an unknown image shows only as the code.
			return new NIHarvestProgressResultImpl(false, RESOURCE_NOT_FOUND, 0);
		}
		StringBuffer output = new StringBuffer();
		int status = runConsoleProgram(output, HARVEST_PROGRESS, new String[] { esSID.toString() });
		// The trimmed output must be digits only; for example "42" gives progress 42.
		if (status != 0 || !output.toString().matches("[0-9]+")) {
			logger.error("Harvest progress of " + esSID + " not read: " + status + " " + output);
			return new NIHarvestProgressResultImpl(false, status, 0);
		}
		return new NIHarvestProgressResultImpl(true, 0, Integer.parseInt(output.toString()));
	}

	/*
	 * The HMCs and this server
	 */

	/**
	 * @return the level of this server's code
	 */
	public NIVersion getManagementLevel() throws NIServerException {
		// The version comes from this server's own code, not from the storage images.
		return new NIVersionImpl(NICodeVersion.getCurrentVersion().toString());
	}

	/**
	 * @return the level of the command-line interface the console offers
	 * @throws NIUnavailableServerException when the console's program cannot tell it
	 */
	public NIVersion getDSCLILevel() throws NIServerException {
		StringBuffer output = new StringBuffer();
		int status = runConsoleProgram(output, CLI_LEVEL, new String[0]);
		if (status != 0) {
			throw new NIUnavailableServerException(status, "The command-line interface level cannot be read: " + output);
		}
		// The trimmed output is used as is, with no check of its form.
		return new NIVersionImpl(output.toString());
	}

	/**
	 * @return this HMC's primary address and that of its peer once the message router knows it,
	 *         HMC1 first
	 */
	public InetAddress[] getHMCsAddress() throws NIUnsupportedException {
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		// HMC1 is checked before HMC2, which fixes the order of the returned addresses.
		for (int number = 1; number <= 2; number++) {
			String name = "HMC" + number;
			try {
				if (name.equals(NIMessageRouterMetaData.getEssServerName())) {
					InetAddress own = NIMessageRouterMetaData.getPrimaryInetAddress();
					// When the metadata has no primary address, the local host's address stands in
					// for it.
					addresses.add(own != null ? own : InetAddress.getLocalHost());
				} else if (NIRoutingTable.getRoutingTable().get(name) != null) {
					addresses.add(NIRoutingTable.getRoutingTable().get(name).getPrimaryIP());
				}
			} catch (IOException e) {
				// An IOException, such as the local host name not resolving, drops that HMC from
				// the array instead of failing the call.
				logger.throwable(e);
			}
		}
		return addresses.toArray(new InetAddress[0]);
	}

	/**
	 * @return the vendor this product is sold under
	 */
	public NIVendor getVendorInfo() throws NIServerException {
		return NIVendorManager.getVendorMgr().getVendor();
	}

	/**
	 * @return successful when the host answers within the timeout (milliseconds)
	 */
	public NIResultImpl isServerAvailable(String hostname, int timeout) throws NIServerException {
		try {
			// isReachable returns false on timeout, giving an unsuccessful result with code 0. An
			// unknown host name ends with code 1 below.
			return new NIResultImpl(InetAddress.getByName(hostname).isReachable(timeout), 0);
		} catch (IOException e) {
			logger.debug_general("Host " + hostname + " not reached: " + e);
			return new NIResultImpl(false, 1);
		}
	}

	public NIConfigQueryResult getLoginMessage() throws NIServerException {
		return NISecurityUtil.readLoginMessageConfig();
	}

	/**
	 * Stores the login message on both HMCs.
	 */
	public NIConfigResult setLoginMessage(NILoginPreference preference) throws NIServerException {
		// modify (2) the login message (6)
		NISecurityResult result = NISecuritySynchronizer.getSecuritySynchronizer().performRequest(
				new NISynchronizationData(2, 6, preference, null));
		// The login message is no resource, so the result carries a null ID.
		return new NIConfigResultImpl((NIResourceID) null, result.isSuccessful(), result.getCode());
	}

	/**
	 * Whether this HMC's message router reaches the command agent of each storage server of the
	 * images the settings name.
	 */
	public NIQueryEssAgentStatusResult[] queryEssAgentStatus() throws NIServerException {
		List<NIQueryEssAgentStatusResult> results = new ArrayList<NIQueryEssAgentStatusResult>();
		for (NIESSID ess : imageIDs()) {
			// There are two entries per image, node 0 then node 1. Every entry is successful, and
			// reachability is carried only in the boolean.
			for (int node = 0; node < 2; node++) {
				NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(ess.toString() + node);
				// A node counts as reachable when its routing entry shows the primary or the
				// secondary connection online; a node without an entry counts as not reachable.
				results.add(new NIQueryEssAgentStatusResultImpl(true, 0, new NIStorageServerID(ess, node),
						entry != null && (entry.isEssOnline() || entry.isSecondaryEssOnline())));
			}
		}
		return results.toArray(new NIQueryEssAgentStatusResult[0]);
	}

	/**
	 * The HMCs a request for the HMC ID concerns: the one named, or this one and, with two HMCs
	 * configured, its peer.
	 */
	private static int[] hmcs(int hmcID) throws NIServerException {
		// The ID is checked against the valid range before anything runs, so an out-of-range ID
		// fails with code 2 for every HMC request.
		if (hmcID < MIN_VALID_HMC_ID || hmcID > MAX_VALID_HMC_ID) {
			throw new NIParameterInvalidServerException(2, Integer.valueOf(hmcID), "Invalid HMC value.");
		}
		if (hmcID != HMC_ALL) {
			return new int[] { hmcID };
		}
		// HMC_ALL covers both HMCs only in a dual setup; otherwise it covers this HMC alone.
		return NIManagementCommandAgent.dualHMCsConfigured() ? new int[] { HMC1, HMC2 } : new int[] { NISecurityUtil.getHMC() };
	}

	/**
	 * Passes the request for the peer HMC on to it.
	 *
	 * @return its answer, null when it does not answer
	 */
	private Object atPeer(int hmc, String name, Class[] types, Object[] args) throws NIServerException {
		// Callers pass null in the first slot and this sets it to the peer's number. The peer then
		// receives a request for itself only, so it handles it locally and never forwards it back.
		args[0] = Integer.valueOf(hmc);
		// The peer is addressed on the HMC command agent channel by the name "HMC" plus its
		// number.
		return ask(new NIMessageRouterAddress(NIESSNIConstants.COMMAND_AGENT_HMC_PROCESS_CHANNEL_ID, "HMC" + hmc), name, types, args);
	}

	/**
	 * Sets the ways into the HMC that the access settings give (those not -1).
	 */
	public NIHMCAccessResult modifyHMCAccess(int hmcID, NIHMCAccess hmc) throws NIServerException {
		NIHMCAccessResult result = null;
		for (int one : hmcs(hmcID)) {
			NIHMCAccessResult done;
			if (one == NISecurityUtil.getHMC()) {
				// The states are listed in ACCESS_WAYS order, so index i pairs a state with the
				// program's name for that way.
				int[] states = { hmc.getCommandLineAccessState(), hmc.getModemAccessState(), hmc.getWuiAccessState(), hmc.getCIMAgentState(),
						hmc.getAosAccessState(), hmc.getRscAccessState() };
				List<String> args = new ArrayList<String>();
				for (int i = 0; i < states.length; i++) {
					// A state of -1 leaves that way untouched. Only modem set to 1 sends the
					// single argument "modem=1", and all -1 sends no arguments.
					if (states[i] != -1) {
						args.add(ACCESS_WAYS[i] + "=" + states[i]);
					}
				}
				// The program's output is discarded; only its exit status counts.
				int status = runConsoleProgram(new StringBuffer(), HMC_ACCESS, args.toArray(new String[0]));
				done = new NIHMCAccessResultImpl(status == 0, status, one);
			} else {
				done = (NIHMCAccessResult) atPeer(one, "modifyHMCAccess", new Class[] { int.class, NIHMCAccess.class }, new Object[] { null, hmc });
				// A peer that does not answer is reported as a failed result with NOT_REACHED for
				// that HMC.
				done = (done != null) ? done : new NIHMCAccessResultImpl(false, NOT_REACHED, one);
			}
			// Results are replaced only while all so far have succeeded, so the first failure is
			// returned. If both succeed, the last HMC's result is returned.
			result = (result == null || result.isSuccessful()) ? done : result;
		}
		return result;
	}

	public NIHMCAccessQueryResult[] getHMCAccesses(int hmcID) throws NIServerException {
		List<NIHMCAccessQueryResult> results = new ArrayList<NIHMCAccessQueryResult>();
		for (int one : hmcs(hmcID)) {
			if (one == NISecurityUtil.getHMC()) {
				StringBuffer output = new StringBuffer();
				// Running the access program without arguments only queries it.
				int status = runConsoleProgram(output, HMC_ACCESS, new String[0]);
				Properties ways = new Properties();
				try {
					ways.load(new StringReader(output.toString()));
					int[] states = new int[ACCESS_WAYS.length];
					for (int i = 0; i < states.length; i++) {
						// A way missing from the output is reported as -1, the same value
						// modifyHMCAccess uses for a way to leave untouched.
						states[i] = Integer.parseInt(ways.getProperty(ACCESS_WAYS[i], "-1"));
					}
					// States parsed from the output are returned even when the exit status was
					// non-zero; the result is then unsuccessful with that status as its code.
					results.add(new NIHMCAccessQueryResultImpl(status == 0, status,
							one, new NIHMCAccessImpl(one, states[0], states[1], states[2], states[3], states[4], states[5])));
				} catch (IOException | NumberFormatException e) {
					logger.error("Access settings of HMC" + one + " unreadable: " + output);
					// A number that does not parse fails the entry with no access data, using the
					// exit status as code or 1 when the program had exited 0.
					results.add(new NIHMCAccessQueryResultImpl(false, (status != 0) ? status : 1, one, null));
				}
			} else {
				NIHMCAccessQueryResult[] peer = (NIHMCAccessQueryResult[]) atPeer(one, "getHMCAccesses", new Class[] { int.class },
						new Object[] { null });
				// The peer's array is added as it arrived; because atPeer asked only about that
				// peer, it holds that HMC's entries.
				results.addAll((peer != null) ? Arrays.asList(peer)
						: Arrays.asList(new NIHMCAccessQueryResult[] { new NIHMCAccessQueryResultImpl(false, NOT_REACHED, one, null) }));
			}
		}
		return results.toArray(new NIHMCAccessQueryResult[0]);
	}

	/**
	 * Sets the security mode of the HMC: the compliance mode is the strict one, which takes only
	 * compliant connections from the HMC server's next start on.
	 */
	public NIConfigResult modifySecurityMode(int hmcID, int mode) throws NIServerException {
		// The mode is checked before any HMC is touched, so an invalid mode changes nothing
		// anywhere.
		if (mode < MIN_VALID_SECURITY_ID || mode > MAX_VALID_SECURITY_ID) {
			throw new NIParameterInvalidServerException(2, Integer.valueOf(mode), "Invalid security mode.");
		}
		NIConfigResult result = null;
		for (int one : hmcs(hmcID)) {
			NIConfigResult done;
			if (one == NISecurityUtil.getHMC()) {
				// Only the compliance mode turns strict mode on; any other valid mode turns it
				// off.
				boolean set = NISecurityUtil.setStrictSecurityMode(mode == SECURITY_MODE_COMPLIANCE);
				done = new NIConfigResultImpl((NIResourceID) null, set, set ? 0 : 1);
			} else {
				done = (NIConfigResult) atPeer(one, "modifySecurityMode", new Class[] { int.class, int.class }, new Object[] { null, mode });
				done = (done != null) ? done : new NIConfigResultImpl((NIResourceID) null, false, NOT_REACHED);
			}
			// As in modifyHMCAccess, the first failure among the HMCs is the one returned.
			result = (result == null || result.isSuccessful()) ? done : result;
		}
		return result;
	}

	public NIQuerySecurityModeResult[] querySecurityMode(int hmcID) throws NIServerException {
		List<NIQuerySecurityModeResult> results = new ArrayList<NIQuerySecurityModeResult>();
		for (int one : hmcs(hmcID)) {
			if (one == NISecurityUtil.getHMC()) {
				// The local query cannot fail; strict mode maps to compliance and everything else
				// to legacy.
				results.add(new NIQuerySecurityModeResultImpl(true, 0, one,
						NISecurityUtil.isStrictSecurityMode() ? SECURITY_MODE_COMPLIANCE : SECURITY_MODE_LEGACY));
			} else {
				NIQuerySecurityModeResult[] peer = (NIQuerySecurityModeResult[]) atPeer(one, "querySecurityMode", new Class[] { int.class },
						new Object[] { null });
				// An unreachable peer is reported with SECURITY_MODE_UNKNOWN and NOT_REACHED.
				results.addAll((peer != null) ? Arrays.asList(peer) : Arrays.asList(new NIQuerySecurityModeResult[] {
						new NIQuerySecurityModeResultImpl(false, NOT_REACHED, one, SECURITY_MODE_UNKNOWN) }));
			}
		}
		return results.toArray(new NIQuerySecurityModeResult[0]);
	}

	public NIHMCDomainResult[] enablePort1750(int hmcID) throws NIServerException {
		return port1750(hmcID, true);
	}

	public NIHMCDomainResult[] disablePort1750(int hmcID) throws NIServerException {
		return port1750(hmcID, false);
	}

	/**
	 * Opens or closes the legacy client port of the HMC server.
	 */
	private NIHMCDomainResult[] port1750(int hmcID, boolean open) throws NIServerException {
		List<NIHMCDomainResult> results = new ArrayList<NIHMCDomainResult>();
		for (int one : hmcs(hmcID)) {
			if (one == NISecurityUtil.getHMC()) {
				boolean done;
				try {
					// The communication server reports the outcome as a boolean; an IOException
					// counts as failure with code 1.
					done = NICommunicationServer.getInstanceOf().setLegacyPortOpen(open);
				} catch (IOException e) {
					logger.throwable(e);
					done = false;
				}
				results.add(new NIHMCDomainResult(done, done ? 0 : 1, one));
			} else {
				// The peer is asked with the method that matches the direction, enablePort1750 or
				// disablePort1750.
				NIHMCDomainResult[] peer = (NIHMCDomainResult[]) atPeer(one, open ? "enablePort1750" : "disablePort1750",
						new Class[] { int.class }, new Object[] { null });
				results.addAll((peer != null) ? Arrays.asList(peer)
						: Arrays.asList(new NIHMCDomainResult[] { new NIHMCDomainResult(false, NOT_REACHED, one) }));
			}
		}
		return results.toArray(new NIHMCDomainResult[0]);
	}

	/*
	 * Remote support VPN and IPSec, through the console's ipsec command (NIIPSecServiceAgent).
	 * The client sends a VPN request to the HMC it names.
	 */

	public NIVPNResult initiateRemoteSupportVPN(int hmcID) throws NIServerException {
		return NIIPSecServiceAgent.initiateVPN();
	}

	public NIVPNQueryResult queryRemoteSupportVPN(int hmcID) throws NIServerException {
		return NIIPSecServiceAgent.queryVPN();
	}

	public NIVPNResult terminateRemoteSupportVPN(int hmcID) throws NIServerException {
		return NIIPSecServiceAgent.terminateVPN();
	}

	/**
	 * Adds the imported certificate file cerName, with the imported private key file path when
	 * one is named, whose passphrase is pme. No IPSec option changes a request.
	 */
	public NIIPSecResult[] addIPSecCertificate(int hmcID, String cerName, String path, String pme, NIIPSecCreate[] opts)
			throws NIServerException {
		return NIIPSecServiceAgent.addCertificate(hmcID, cerName, path, pme);
	}

	public NIIPSecResult[] removeIPSecCertificates(int hmcID, String[] cerNames) throws NIServerException {
		return NIIPSecServiceAgent.removeCertificates(hmcID, cerNames);
	}

	public NIIPSecCertQueryResult[] getIPSecCertificates(int hmcID) throws NIServerException {
		return NIIPSecServiceAgent.getCertificates(hmcID);
	}

	/**
	 * Creates the connections of the imported connection file filePath, which use the certificate
	 * cerName when one is named.
	 */
	public NIIPSecResult[] createIPSecConnections(int hmcID, String cerName, String filePath, NIIPSecCreate[] opts)
			throws NIServerException {
		return NIIPSecServiceAgent.createConnections(hmcID, cerName, filePath);
	}

	public NIIPSecResult[] deleteIPSecConnections(int hmcID, String[] csnNames) throws NIServerException {
		return NIIPSecServiceAgent.deleteConnections(hmcID, csnNames);
	}

	public NIIPSecResult[] startIPSecDaemon(int hmcID) throws NIServerException {
		return NIIPSecServiceAgent.startDaemon(hmcID);
	}

	public NIIPSecResult[] stopIPSecDaemon(int hmcID) throws NIServerException {
		return NIIPSecServiceAgent.stopDaemon(hmcID);
	}

	public NIIPSecResult[] activateIPSecConnections(int hmcID, NIIPSecConnection[] csns) throws NIServerException {
		return NIIPSecServiceAgent.activateConnections(hmcID, csns, true);
	}

	public NIIPSecResult[] deactivateIPSecConnections(int hmcID, NIIPSecConnection[] csns) throws NIServerException {
		return NIIPSecServiceAgent.activateConnections(hmcID, csns, false);
	}

	public NIIPSecConnQueryResult[] getIPSecConnections(int hmcID) throws NIServerException {
		return NIIPSecServiceAgent.getConnections(hmcID);
	}

	/**
	 * The products the image is switched to: the types of the software PIDs installed on it.
	 */
	public NIConfigQueryResult getProductSwitchStatus(NIESSID essId) throws NIServerException {
		// Exceptions from getSoftwarePIDs, such as unreachable nodes, propagate.
		NIConfigQueryResult pids = getSoftwarePIDs(essId);
		List types = new ArrayList();
		for (int i = 0; i < pids.getResourceList().size(); i++) {
			types.add(((NISoftwarePID) pids.getResourceList().get(i)).getType());
		}
		// Success and code come from the PID query, so a failed query gives an empty list with the
		// PID code.
		return new NIConfigQueryResultImpl(types, pids.isSuccessful(), pids.getCode());
	}

	/**
	 * Refused unless this server's software PID function is licensed.
	 */
	public NIConfigResult installSoftwarePID(NIESSID essId, String PIDs) throws NIServerException {
		return changeSoftwarePIDs("installSoftwarePID", essId, PIDs);
	}

	/**
	 * Refused unless this server's software PID function is licensed.
	 */
	public NIConfigResult uninstallSoftwarePID(NIESSID essId, String PIDs) throws NIServerException {
		return changeSoftwarePIDs("uninstallSoftwarePID", essId, PIDs);
	}

	private NIConfigResult changeSoftwarePIDs(String name, NIESSID essId, String PIDs) throws NIServerException {
		// The licence check comes first, so an unlicensed server refuses with
		// SOFTWARE_PID_NOT_LICENSED even for an unknown image.
		if (!NISoftwarePIDAgent.getInstance().isSoftwarePIDInstalled()) {
			logger.error(name + " of " + essId + " refused: the software PID function is not licensed");
			return new NIConfigResultImpl(essId, false, SOFTWARE_PID_NOT_LICENSED);
		}
		if (!imageIDs().contains(essId)) {
			return new NIConfigResultImpl(essId, false, RESOURCE_NOT_FOUND);
		}
		// The image's node does the change, asked through the same method name with the image ID
		// and the PID string.
		return (NIConfigResult) onImage(essId, name, new Class[] { NIESSID.class, String.class }, new Object[] { essId, PIDs });
	}

	/**
	 * The software PIDs installed on the image, from its row.
	 */
	public NIConfigQueryResult getSoftwarePIDs(NIESSID essId) throws NIServerException {
		if (!imageIDs().contains(essId)) {
			return new NIConfigQueryResultImpl(new ArrayList(), false, RESOURCE_NOT_FOUND);
		}
		// The PIDs are taken from the image's row as its nodes return it; image() throws when
		// neither node answers.
		return new NIConfigQueryResultImpl(NIESSConverter.extractSoftwarePIDs(image(essId)), true, 0);
	}

	/**
	 * Whether the image's row carries software PIDs at all.
	 */
	public boolean isPIDFunctionSupportedOnMachine(NIESSID essId) throws NIServerException {
		// Throws NIResourceNotFoundServerException for an image the settings do not name, rather
		// than returning false.
		NIESS ess = image(essId);
		return ess.getMCHAttributes() != null || ess.getMCZSAttributes() != null || ess.getMCBCAttributes() != null
				|| ess.getMCBCAAttributes() != null;
	}

	/*
	 * The console's copy services manager (CSM): the CSM installed, the state of its licence key
	 * for each storage image (the storage node sends it when a feature key install changes
	 * feature 99) and the encryption group certificates, kept by the console's script.
	 */

	/**
	 * @param key CSM_LIC_KEY_ACTIVE or CSM_LIC_KEY_DEACTIVE, the state the key takes
	 * @param activate must be given (the storage node sends true)
	 */
	public NISoftwareInstallResult[] modifyCSMLICKey(NIESSID essId, String key, Boolean activate) throws NIServerException {
		// A null image, a null activate or a key that is neither state fails with CSM_INVALID
		// without running the script.
		if (essId == null || activate == null || !(CSM_LIC_KEY_ACTIVE.equals(key) || CSM_LIC_KEY_DEACTIVE.equals(key))) {
			return installResult(CSM_INVALID);
		}
		// The script receives --setLicense, the image ID and the key state; the exit status is
		// mapped by csm.
		return installResult(csm(null, "--setLicense", essId.toString(), key));
	}

	/**
	 * Installs the CSM of the type and version given, with the certificate it carries.
	 */
	public NISoftwareInstallResult[] installCSM(NISoftware software) throws NIServerException {
		// The software must be an NISoftwareImpl with a type and a version; anything else fails
		// with CSM_INVALID before the script runs.
		if (!(software instanceof NISoftwareImpl) || ((NISoftwareImpl) software).getType() == null
				|| ((NISoftwareImpl) software).getVersion() == null) {
			return installResult(CSM_INVALID);
		}
		NISoftwareImpl csm = (NISoftwareImpl) software;
		if (csm.getCertificate() == null) {
			return installResult(csm(null, "--install", csm.getType(), csm.getVersion()));
		}
		// The certificate name goes before the path of the certificate's temporary file, which csm
		// appends last.
		return installResult(csm(csm.getCertificate(), "--install", csm.getType(), csm.getVersion(), csm.getCertificateName()));
	}

	/**
	 * @return the CSM of this HMC for the storage image: its type and version (null when none is
	 *         installed) and the certificate it was installed with, with status 1 when the image's
	 *         licence key is active, else 0. Every info type gets that one record.
	 */
	public NIConfigQueryResult getCSMInfo(NIESSID essId, int infoType) throws NIServerException {
		Properties info = new Properties();
		// A null image fails with CSM_INVALID and an empty list, and the script is not run.
		if (essId == null) {
			return new NIConfigQueryResultImpl(new ArrayList(), false, CSM_INVALID);
		}
		StringBuffer output = new StringBuffer();
		// Any non-zero exit of the query, including a program that cannot start, gives CSM_FAILED.
		if (runConsoleProgram(output, CSM_UTILS, new String[] { "--query", essId.toString() }) != 0) {
			return new NIConfigQueryResultImpl(new ArrayList(), false, CSM_FAILED);
		}
		NISoftwareImpl software;
		try {
			info.load(new StringReader(output.toString()));
			software = new NISoftwareImpl(essId, info.getProperty("TYPE"), info.getProperty("VERSION"),
					CSM_LIC_KEY_ACTIVE.equals(info.getProperty("LICENSE")) ? 1 : 0, NISecurityUtil.getHMC());
			software.loadCertificate(info.getProperty("CERTIFICATE"));
		} catch (IOException e) {
			logger.throwable(e);
			return new NIConfigQueryResultImpl(new ArrayList(), false, CSM_FAILED);
		}
		List list = new ArrayList();
		list.add(software);
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	private static NISoftwareInstallResult[] installResult(long code) {
		// The single result names this HMC and counts as successful only for code 0.
		return new NISoftwareInstallResult[] { new NISoftwareInstallResultImpl(code == 0, code, NISecurityUtil.getHMC()) };
	}

	/**
	 * Runs the console's CSM script, the certificate (when given) in a file named last.
	 *
	 * @return 0, CSM_INVALID or CSM_FAILED
	 */
	private static long csm(byte[] certificate, String... args) {
		File file = null;
		try {
			List<String> command = new ArrayList<String>(Arrays.asList(args));
			if (certificate != null) {
				// The certificate is written to a temporary file so that the script can read it
				// through a path.
				file = File.createTempFile("csm", ".crt");
				Files.write(file.toPath(), certificate);
				command.add(file.getPath());
			}
			int rc = NIProcessUtil.runAndGetExitCode(CSM_UTILS, command.toArray(new String[0]), null, null);
			// Exit 0 is success, 100 is CSM_INVALID, and any other status is CSM_FAILED; for
			// example exit 7 gives CSM_FAILED.
			return (rc == 0) ? 0 : (rc == 100) ? CSM_INVALID : CSM_FAILED;
		} catch (IOException e) {
			logger.throwable(e);
			return CSM_FAILED;
		} finally {
			// The temporary certificate file is deleted in every outcome, including a script that
			// failed or could not be run.
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * Delivers to the peer HMC the file of the storage image that the named import file set takes
	 * (Performance_Data_Import_To_Peer_HMC: the newest performance export archived in the offload
	 * directory). The peer's file management agent accepts the import, then the file is sent to the
	 * peer's file server, on the network the message router reaches the peer on.
	 */
	public NIImportFileResult deliveryFileToPeerHMC(NIESSID essId, String filename) throws NIServerException {
		File file = null;
		// Only this one file set name finds a file; any other name leaves file null and ends with
		// FILE_NOT_DELIVERED.
		if ("Performance_Data_Import_To_Peer_HMC".equals(filename)) {
			// The files of one image end with its serial number; serial S matches names ending in
			// "PERF_SAMPLES_S.csv".
			final String suffix = "PERF_SAMPLES_" + NIPerformanceServiceAgent.getSerialNumber(essId) + ".csv";
			// listFiles returns null when the offload directory is missing or cannot be read, and
			// the loop below treats that as no files.
			File[] files = new File(NIFileManagementServiceAgent.FILE_OFFLOAD_DIR).listFiles(new FileFilter() {
				public boolean accept(File f) {
					return f.isFile() && f.getName().endsWith(suffix);
				}
			});
			for (int i = 0; files != null && i < files.length; i++) {
				// The most recently modified file wins; of files with equal times the first one
				// listed is kept.
				if (file == null || files[i].lastModified() > file.lastModified()) {
					file = files[i];
				}
			}
		}
		if (file == null) {
			logger.error("No file of " + filename + " for " + essId + " to deliver to the peer HMC");
			return new NIImportFileResultImpl(false, FILE_NOT_DELIVERED);
		}
		String peer = NIPeerMonitor.getPeerName();
		NIImportFileResultImpl accepted;
		try {
			// The peer's file management agent is asked to importFile first. Its accepted answer
			// is what the export client below uses to send the file.
			accepted = (NIImportFileResultImpl) NIHMCPhysicalConfigurationServiceAgent.passOn(
					NIFileManagementService.class.getMethod("importFile", NIESSID.class, String.class, File.class, boolean.class),
					new Object[] { essId, filename, file, Boolean.TRUE },
					new NIMessageRouterAddress(NIESSNIConstants.COMMAND_AGENT_HMC_PROCESS_CHANNEL_ID, peer));
		} catch (NoSuchMethodException e) {
			throw new NIServerException(2, e.getMessage());
		}
		// A null answer means the peer received or answered nothing in time.
		if (accepted == null) {
			logger.error("The peer HMC " + peer + " did not take " + file.getName());
			return new NIImportFileResultImpl(false, FILE_NOT_DELIVERED);
		}
		if (!accepted.isSuccessful()) {
			// A refusal by the peer is returned as it arrived, with the peer's own code.
			return accepted;
		}
		NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(peer);
		NIMessageRouterConnection connection = NIMessageRouterConnectionMonitor.getConnectionMonitor().getConnectionTable().get(peer);
		// The primary address is used unless a connection to the peer exists and has moved to its
		// secondary link.
		InetAddress address = (connection == null || connection.isUsingPrimaryConnection()) ? entry.getPrimaryIP() : entry.getSecondaryIP();
		return new NIAuditLogExportClient(address, accepted).importFile(file);
	}

	/**
	 * Keeps the certificate (PEM or DER) for the encryption group, in place of the one before.
	 */
	public NIConfigResult importEncyptionCertificate(NIEncryptionGroupID groupId, NIEncyptionGroupCertificate cert)
			throws NIServerException {
		if (groupId == null || cert == null || cert.getCertificate() == null) {
			return new NIConfigResultImpl(groupId, false, CSM_INVALID);
		}
		try {
			// The bytes are parsed only to check that they form an X.509 certificate, PEM or DER;
			// the parsed object is not kept.
			CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.getCertificate()));
		} catch (CertificateException e) {
			logger.debug_general("Not a certificate: " + e);
			return new NIConfigResultImpl(groupId, false, CSM_INVALID);
		}
		// The group is named "<ESS>-<ID>" when it has an image and by its ID alone otherwise; for
		// image X and group 3 that is "X-3". The certificate file path is appended last by csm.
		long code = csm(cert.getCertificate(), "--importCertificate",
				(groupId.getESS() == null ? "" : groupId.getESS() + "-") + groupId.getID(), cert.getCertificateName());
		return new NIConfigResultImpl(groupId, code == 0, code);
	}

	/*
	 * Requests of the peer HMC
	 */

	/**
	 * A status the peer HMC reports for a request; none is known here.
	 */
	public NIConfigResult handlePeerHMCRequest(String command, int[] currentStatus) {
		// No status report is known, so every call fails with UNKNOWN_REQUEST.
		logger.warning("Peer HMC status for unknown request " + command);
		return new NIConfigResultImpl((NIResourceID) null, false, UNKNOWN_REQUEST);
	}

	/**
	 * A change the peer HMC made, applied on this HMC only.
	 */
	public NIResult handlePeerHMCRequest(String command, Object[] params) {
		if ("modifyStoragePlex".equals(command) && params != null && params.length == 1 && params[0] instanceof NIStoragePlex) {
			// Stored on this HMC only, without sendToPeer, so a change passed on by the peer is
			// not sent back to it again.
			return storePlex((NIStoragePlex) params[0]);
		}
		logger.warning("Unknown request " + command + " from the peer HMC");
		return new NIResultImpl(false, UNKNOWN_REQUEST);
	}

	/**
	 * Passes a change to the peer HMC, when there is one; its reply comes back to the command
	 * agent, which traces it.
	 */
	private void sendToPeer(String command, Object[] params) {
		// Quietly does nothing with no command agent, a command agent that is not running, or a
		// single-HMC setup.
		if (parentAgent == null || !parentAgent.isRunning() || !NIManagementCommandAgent.dualHMCsConfigured()) {
			return;
		}
		try {
			// The peer invokes the handlePeerHMCRequest overload that takes the parameters as an
			// Object array.
			Method method = NIDomainService.class.getMethod("handlePeerHMCRequest", String.class, Object[].class);
			// A send that fails is only logged; the change already made on this HMC stands.
			if (!parentAgent.sendToPeer(new NICommand(method, new Object[] { command, params }))) {
				logger.error("Request " + command + " not sent to the peer HMC");
			}
		} catch (NoSuchMethodException e) {
			logger.throwable(e);
		}
	}

	/*
	 * Key servers: the storage plex keeps them in the resource manager, one row with an array
	 * element per server.
	 */

	public NIConfigQueryResult getEkmServers() throws NIServerException {
		McQueryRsp[] rsp;
		try {
			// All rows of the class are queried, with no selection and no attribute list.
			rsp = McApi.queryPSelect_BP(NIMcSessionManager.getSession(NIMcSessionManager.domainSession), PLEX_CLASS, null, null);
		} catch (CuException e) {
			logger.throwable(e);
			// A session failure ends the query with the resource manager's error ID as code.
			throw new NIUnavailableServerException(e.getErrorId(), "No resource manager session: " + e.getErrorMessage());
		}
		if (rsp.length == 0) {
			// No row means no key servers have been defined, which is a successful empty list.
			return new NIConfigQueryResultImpl(new ArrayList(), true, 0);
		}
		if (rsp[0].hasError()) {
			logger.error("Key servers not read: " + rsp[0].getErrorMessage());
			return new NIConfigQueryResultImpl(new ArrayList(), false, rsp[0].getError().getErrorId());
		}
		// Only the first row is read; the converter turns its array attributes into one resource
		// per server.
		return new NIConfigQueryResultImpl(ekmConverter.toResources(rsp[0].getAttributes()), true, 0);
	}

	public NIConfigQueryResult getEkmServers(NIEKMServerID[] ids) throws NIServerException {
		return select(getEkmServers(), new IDFilter(ids));
	}

	public NIConfigResult createEkmServer(NIEKMServer server) throws NIServerException {
		// The configure action writes the server into the plex row. The certificate is stored on
		// both HMCs only after that succeeds.
		NIConfigResult result = configure(server, ekmConverter.toConfigureEkmPortAction(server));
		if (result.isSuccessful()) {
			syncCertificate(1, server);
		}
		return result;
	}

	/**
	 * No key server option changes how a server is configured.
	 */
	public NIConfigResult createEkmServer(NIEKMServer server, NIEKMOption[] options) throws NIServerException {
		return createEkmServer(server);
	}

	/**
	 * Sends the changes recorded on the server: its address or port (configured again), its
	 * condition, its path status, its last accesses by this HMC and its certificate.
	 */
	public NIConfigResult modifyEkmServer(NIEKMServer server) throws NIServerException {
		// The setters the client called decide which actions run. An address or port change runs
		// the configure action and skips the separate condition action.
		List changes = ((NIEKMServerImpl) server).getSetMethods();
		NIConfigResult result = new NIConfigResultImpl(server.getID(), true, 0);
		if (changes.contains(NIEKMServerImpl.SET_IP) || changes.contains(NIEKMServerImpl.SET_PORT)) {
			result = configure(server, ekmConverter.toConfigureEkmPortAction(server));
		} else if (changes.contains(NIEKMServerImpl.SET_CONDITION)) {
			result = configure(server, ekmConverter.toModifyEkmPortAction(server));
		}
		// Each later step runs only after every earlier one succeeded, so the first failure is
		// returned and the steps after it do not run.
		if (result.isSuccessful() && changes.contains(NIEKMServerImpl.SET_PATH_SUMMARY_STATUS)) {
			result = configure(server, ekmConverter.toModifyEkmPathStatusAction(server));
		}
		if (result.isSuccessful() && changes.contains(NIEKMServerImpl.SET_LAST_SUCCESSFUL_ACCESS)) {
			result = executeAction(PLEX_CLASS, server.getID(), ekmConverter,
					NIEKMServerConverter.Constants.RsrcAct.SET_LAST_SUCCESSFUL_KM_ACCESS,
					ekmConverter.toModifyEkmLastSuccessfulAccessAction(server));
		}
		if (result.isSuccessful() && changes.contains(NIEKMServerImpl.SET_LAST_FAILED_ACCESS)) {
			result = executeAction(PLEX_CLASS, server.getID(), ekmConverter,
					NIEKMServerConverter.Constants.RsrcAct.SET_LAST_FAILED_KM_ACCESS,
					ekmConverter.toModifyEkmLastFailedAccessAction(server));
		}
		if (result.isSuccessful() && changes.contains(NIEKMServerImpl.SET_CERTIFICATE)) {
			// A certificate change is synchronized as a replace, and only after all resource
			// manager actions succeeded.
			syncCertificate(2, server);
		}
		return result;
	}

	public NIConfigResult deleteEkmServer(NIEKMServerID serverID) throws NIServerException {
		// The server is looked up before it is removed, so its certificate name is still known
		// once its entry is gone.
		NIConfigQueryResult found = getEkmServers(new NIEKMServerID[] { serverID });
		// Removal goes through the same configure action, with the deconfigure input the converter
		// builds.
		NIConfigResult result = executeAction(PLEX_CLASS, serverID, ekmConverter,
				NIEKMServerConverter.Constants.RsrcAct.CONFIGURE_EKM_PORT, ekmConverter.toDeconfigureEkmPortAction(serverID));
		// The certificate is deleted on both HMCs only when the removal succeeded and the server
		// had been found.
		if (result.isSuccessful() && found.isSuccessful() && found.getResourceList().size() > 0) {
			syncCertificate(3, (NIEKMServer) found.getResourceList().get(0));
		}
		return result;
	}

	private NIConfigResult configure(NIEKMServer server, CtStructuredData input) throws NIServerException {
		return executeAction(PLEX_CLASS, server.getID(), ekmConverter, NIEKMServerConverter.Constants.RsrcAct.CONFIGURE_EKM_PORT, input);
	}

	/**
	 * Stores (1), replaces (2) or deletes (3) the server's certificate on both HMCs.
	 */
	private void syncCertificate(int action, NIEKMServer server) {
		// Servers that are not NIEKMServerImpl carry no certificate to synchronize and are
		// skipped.
		if (!(server instanceof NIEKMServerImpl)) {
			return;
		}
		NIEKMServerImpl ekm = (NIEKMServerImpl) server;
		String name = ekm.getCertificateName();
		// Without a certificate name, or with the NO_CERTIFICATE marker, there is nothing to store
		// or delete.
		if (name == null || name.equals(NIEKMServerImpl.NO_CERTIFICATE)) {
			return;
		}
		// EKM (5) or KMIP (7) certificate
		int type = (ekm.getKeyProtocol() == NIKeyServerProtocol.KMIP) ? 7 : 5;
		// The certificate is keyed by the server's EKM number, which ties it to one key server on
		// both HMCs.
		NIEKMCertificate certificate = new NIEKMCertificate(ekm.getCertificate(), name,
				((NIEKMServerID) ekm.getID()).getEKMNumber());
		NISecurityResult result = NISecuritySynchronizer.getSecuritySynchronizer().performRequest(
				new NISynchronizationData(action, type, certificate, null));
		if (!result.isSuccessful()) {
			// A failed synchronization is only logged, with its code in hex; the key server change
			// itself stands.
			logger.error("Certificate " + certificate + " not synchronized, code " + Integer.toHexString(result.getCode()));
		}
	}

	/**
	 * Tests whether this HMC reaches the key server.
	 */
	public NIConfigResult[] testEkmAccessable(NIEKMServerID id) throws NIServerException {
		NIConfigQueryResult found = getEkmServers(new NIEKMServerID[] { id });
		if (!found.isSuccessful()) {
			// A failed key server query is passed on with its own code, inside a one-element
			// array.
			return new NIConfigResult[] { new NIConfigResultImpl(id, false, found.getCode()) };
		}
		if (found.getResourceList().isEmpty()) {
			// An ID that matches no configured server gives NO_KEY_SERVER.
			return new NIConfigResult[] { new NIConfigResultImpl(id, false, NO_KEY_SERVER) };
		}
		NIEKMServer server = (NIEKMServer) found.getResourceList().get(0);
		try (Socket socket = new Socket()) {
			// Only a TCP connection to the server's address and port is tried; the
			// try-with-resources closes the socket as soon as it connects.
			socket.connect(new InetSocketAddress(server.getIP(), server.getPort()), KEY_SERVER_TIMEOUT);
			return new NIConfigResult[] { new NIConfigResultImpl(id, true, 0) };
		} catch (IOException e) {
			logger.debug_general("Key server " + server.getIP() + ":" + server.getPort() + " not reached: " + e);
			// A refusal or a timeout after KEY_SERVER_TIMEOUT milliseconds gives
			// KEY_SERVER_UNREACHABLE.
			return new NIConfigResult[] { new NIConfigResultImpl(id, false, KEY_SERVER_UNREACHABLE) };
		}
	}
}
