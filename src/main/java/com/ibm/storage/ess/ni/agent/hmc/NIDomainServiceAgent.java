package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportClient;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIEKMServerConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMCertificate;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertificate;
import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.resource.NILoginPreference;
import com.ibm.storage.ess.ni.application.resource.NISMTPSettings;
import com.ibm.storage.ess.ni.application.resource.NISoftware;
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
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.NICommandAgent;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIStoragePlexID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIInternalMessageRouterSender;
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
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NISoftwareImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIHMCDomainResult;
import com.ibm.storage.ess.ni.results.NIImportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.results.NISoftwareInstallResultImpl;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.util.NIProcessUtil;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import java.util.TreeSet;

/**
 * The HMC's domain service: what the console knows of its storage domain. The storage images
 * (ESSs) and facilities are those whose nodes the settings name (each image has the nodes
 * "&lt;ESS&gt;0" and "&lt;ESS&gt;1"), the HMCs are this one and the peer the message router knows, the
 * key servers are kept by the storage plex in the resource manager, and the storage plex's
 * notification settings by this HMC, which passes their changes on to its peer. IPSec and the
 * remote support VPN go through the console's ipsec command, the copy services manager through
 * the console's script. Requests that need another program of the console itself (power
 * control, code and license installation, console access settings) are not supported here.
 */
public class NIDomainServiceAgent extends NIConfigServiceAgent implements NIDomainService {

	private static final Logger logger = NILoggerFactory.getLogger(NIDomainServiceAgent.class);

	private static final String PLEX_FILE = "/opt/essni/etc/storagePlex.properties";

	private static final String PLEX_CLASS = NIEKMServerConverter.Constants.CLASS_NAME;

	/** the request names no known request */
	private static final long UNKNOWN_REQUEST = 2L;

	/** the key server is not configured */
	private static final long NO_KEY_SERVER = -1099689920L;

	/** the key server does not take a connection */
	private static final long KEY_SERVER_UNREACHABLE = -1099689919L;

	private static final int KEY_SERVER_TIMEOUT = 10000;

	private static final String CSM_UTILS = "/opt/esshmc/bin/rsCSMUtils.sh";

	/** the request's values are not ones the console's CSM takes */
	private static final long CSM_INVALID = -1099688444L;

	/** the console's CSM did not take the request */
	private static final long CSM_FAILED = -1099632586L;

	/** A file that could not be delivered to the peer HMC. */
	private static final long FILE_NOT_DELIVERED = -1099688445L;

	private static NIDomainServiceAgent instance = null;

	private final NIEKMServerConverter ekmConverter = new NIEKMServerConverter();

	private NICommandAgent parentAgent = null;

	private NIDomainServiceAgent() {
	}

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

	private static NIUnsupportedException unsupported(String what) {
		return new NIUnsupportedException(what + " needs a program of the console that this server does not have");
	}

	/*
	 * Storage plex
	 */

	public NIConfigQueryResult getStoragePlex() throws NIServerException {
		List list = new ArrayList();
		list.add(readPlex());
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	/**
	 * One HMC domain holds one storage plex, whichever image asks.
	 */
	public NIConfigQueryResult getStoragePlex(NIESSID essID) throws NIServerException {
		return getStoragePlex();
	}

	/**
	 * Stores the notification settings on this HMC, then on the peer HMC.
	 */
	public NIConfigResult modifyStoragePlex(NIStoragePlex plex) throws NIServerException {
		NIConfigResult result = storePlex(plex);
		if (result.isSuccessful()) {
			sendToPeer("modifyStoragePlex", new Object[] { plex });
		}
		return result;
	}

	private synchronized NIConfigResult storePlex(NIStoragePlex plex) {
		Properties p = new Properties();
		p.setProperty("emailNotify", String.valueOf(plex.isEmailNotifyEnabled()));
		p.setProperty("emailAddresses", join(plex.getEmailAddresses()));
		p.setProperty("snmpAddresses", join(plex.getSNMPAddresses()));
		NISMTPSettings smtp = plex.getSMTPSettings();
		if (smtp != null && smtp.getSMTPServer() != null) {
			p.setProperty("smtpServer", smtp.getSMTPServer().getHostAddress());
			p.setProperty("smtpPort", String.valueOf(smtp.getSMTPPort()));
		}
		File file = new File(PLEX_FILE);
		file.getParentFile().mkdirs();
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
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				logger.throwable(e);
				throw new NIUnavailableServerException("Storage plex settings unreadable: " + e.getMessage());
			}
		}
		SMTPSettings smtp = null;
		if (p.getProperty("smtpServer") != null) {
			try {
				smtp = new SMTPSettings(InetAddress.getByName(p.getProperty("smtpServer")),
						Integer.parseInt(p.getProperty("smtpPort", "25")));
			} catch (IOException | NumberFormatException e) {
				logger.error("Stored SMTP server unusable: " + e);
			}
		}
		return new StoragePlex(new NIStoragePlexID(NIMessageRouterMetaData.getStoragePlexName()),
				Boolean.parseBoolean(p.getProperty("emailNotify")), split(p.getProperty("emailAddresses")),
				smtp, split(p.getProperty("snmpAddresses")));
	}

	private static String join(String[] values) {
		return (values == null) ? "" : String.join(",", values);
	}

	private static String[] split(String value) {
		return (value == null || value.trim().length() == 0) ? new String[0] : value.split(",");
	}

	public NIStoragePlexUserNameResult getStoragePlexName() throws NIServerException {
		return new PlexNameResult(NIMessageRouterMetaData.getStoragePlexName());
	}

	/*
	 * Storage images and facilities
	 */

	/**
	 * The storage images whose nodes the settings name, in order of their IDs. An image is known
	 * by its ID and model; its other attributes are kept by its own nodes.
	 */
	public NIConfigQueryResult getESSs() throws NIServerException {
		TreeSet<NIESSID> ids = new TreeSet<NIESSID>();
		List<String> names = new ArrayList<String>();
		names.add(NIMessageRouterMetaData.getEssServerName());
		Properties settings = NICommandAgent.loadConfigurationFile();
		if (settings != null) {
			for (String key : settings.stringPropertyNames()) {
				if (key.startsWith("peer.")) {
					names.add(key.substring(5));
				}
			}
		}
		for (String name : names) {
			if (name == null || name.startsWith("HMC") || name.length() < 2 || !(name.endsWith("0") || name.endsWith("1"))) {
				continue;
			}
			try {
				ids.add(new NIESSID(name.substring(0, name.length() - 1)));
			} catch (RuntimeException e) {
				logger.warning("Node " + name + " does not name a storage image");
			}
		}
		List list = new ArrayList();
		for (NIESSID id : ids) {
			list.add(new NIESSImpl(id, null, null, false, false, null, null, null, id.getModel()));
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	public NIConfigQueryResult getAllESS() throws NIServerException {
		return getESSs();
	}

	public NIConfigQueryResult getESSs(NIESSID[] essids) throws NIServerException {
		List wanted = (essids == null) ? new ArrayList() : Arrays.asList(essids);
		return select(getESSs(), ess -> wanted.contains(((NIESS) ess).getID()));
	}

	public NIConfigQueryResult getESSs(NIStorageFacilityID facilityID) throws NIServerException {
		return select(getESSs(), ess -> ((NIESSID) ((NIESS) ess).getID()).getStorageFacility().equals(facilityID));
	}

	private interface Filter {
		boolean accept(Object resource);
	}

	private static NIConfigQueryResult select(NIConfigQueryResult all, Filter filter) {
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
		NIConfigQueryResult esses = getESSs();
		List list = new ArrayList();
		List seen = new ArrayList();
		for (Iterator i = esses.getResourceList().iterator(); i.hasNext();) {
			NIESS ess = (NIESS) i.next();
			NIStorageFacilityID sf = ((NIESSID) ess.getID()).getStorageFacility();
			if (seen.contains(sf) || (onlineOnly && !online(ess.getID().toString()))) {
				continue;
			}
			seen.add(sf);
			list.add(new StorageFacility(sf, ess.getModel()));
		}
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	private static boolean online(String ess) {
		for (int node = 0; node < 2; node++) {
			NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(ess + node);
			if (entry != null && (entry.isEssOnline() || entry.isSecondaryEssOnline())) {
				return true;
			}
		}
		return false;
	}

	public NIConfigQueryResult getStorageFacilities(NIStorageFacilityID[] facilityIDs) throws NIServerException {
		List wanted = (facilityIDs == null) ? new ArrayList() : Arrays.asList(facilityIDs);
		return select(getStorageFacilities(), sf -> wanted.contains(((NIStorageFacility) sf).getID()));
	}

	public NIConfigQueryResult getStorageFacility(NIStorageFacilityID facilityID) throws NIServerException {
		return getStorageFacilities(new NIStorageFacilityID[] { facilityID });
	}

	public NIConfigResult modifyStorageFacility(NIStorageFacility facility) throws NIServerException {
		throw unsupported("Changing a storage facility");
	}

	public NIConfigResult manualPowerOn(NIStorageFacility facility) throws NIServerException {
		throw unsupported("Power control");
	}

	public NIConfigResult manualPowerOff(NIStorageFacility facility) throws NIServerException {
		throw unsupported("Power control");
	}

	public NIConfigResult enableEnergyStar(NIStorageFacilityID storageFacilityID) throws NIServerException {
		throw unsupported("Power control");
	}

	public NIConfigResult disableEnergyStar(NIStorageFacilityID storageFacilityID) throws NIServerException {
		throw unsupported("Power control");
	}

	public NIConfigResult requestPowerControlMode(NIStorageFacilityID storageFacilityID, NISFPowerControlMode powerControlMode)
			throws NIServerException {
		throw unsupported("Power control");
	}

	public NIConfigResult forceOffline(NIStorageFacility facility) throws NIServerException {
		throw unsupported("Power control");
	}

	public NIConfigResult forceOffline(NIESSID essID) throws NIServerException {
		throw unsupported("Power control");
	}

	public NIConfigResult modifyESS(NIESS ess) throws NIServerException {
		throw unsupported("Changing a storage image");
	}

	public NICalendarResult getCalendar(NIESSID essId) throws NIServerException {
		throw unsupported("The storage image clock");
	}

	public NICalendarResult setCalendar(NIESSID essID, Calendar cal) throws NIServerException {
		throw unsupported("The storage image clock");
	}

	public NIHarvestProgressResult getHarvestProgress(NIESSID esSID) throws NIServerException {
		throw unsupported("Harvest progress");
	}

	/*
	 * The HMCs and this server
	 */

	/**
	 * @return the level of this server's code
	 */
	public NIVersion getManagementLevel() throws NIServerException {
		return new Version(NICodeVersion.getCurrentVersion().toString());
	}

	public NIVersion getDSCLILevel() throws NIServerException {
		throw unsupported("The command line interface level");
	}

	/**
	 * @return this HMC's primary address and that of its peer once the message router knows it,
	 *         HMC1 first
	 */
	public InetAddress[] getHMCsAddress() throws NIUnsupportedException {
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		for (int number = 1; number <= 2; number++) {
			String name = "HMC" + number;
			try {
				if (name.equals(NIMessageRouterMetaData.getEssServerName())) {
					InetAddress own = NIMessageRouterMetaData.getPrimaryInetAddress();
					addresses.add(own != null ? own : InetAddress.getLocalHost());
				} else if (NIRoutingTable.getRoutingTable().get(name) != null) {
					addresses.add(NIRoutingTable.getRoutingTable().get(name).getPrimaryIP());
				}
			} catch (IOException e) {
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
		return new NIConfigResultImpl((NIResourceID) null, result.isSuccessful(), result.getCode());
	}

	public NIQueryEssAgentStatusResult[] queryEssAgentStatus() throws NIServerException {
		throw unsupported("The storage image agent status");
	}

	public NIHMCAccessResult modifyHMCAccess(int hmcID, NIHMCAccess hmc) throws NIServerException {
		throw unsupported("Console access settings");
	}

	public NIHMCAccessQueryResult[] getHMCAccesses(int hmcID) throws NIServerException {
		throw unsupported("Console access settings");
	}

	public NIConfigResult modifySecurityMode(int hmcID, int mode) throws NIServerException {
		throw unsupported("The console security mode");
	}

	public NIQuerySecurityModeResult[] querySecurityMode(int hmcID) throws NIServerException {
		throw unsupported("The console security mode");
	}

	public NIHMCDomainResult[] enablePort1750(int hmcID) throws NIServerException {
		throw unsupported("The console firewall");
	}

	public NIHMCDomainResult[] disablePort1750(int hmcID) throws NIServerException {
		throw unsupported("The console firewall");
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

	public NIConfigQueryResult getProductSwitchStatus(NIESSID essId) throws NIServerException {
		throw unsupported("Software license management");
	}

	public NIConfigResult installSoftwarePID(NIESSID essId, String PIDs) throws NIServerException {
		throw unsupported("Software license management");
	}

	public NIConfigResult uninstallSoftwarePID(NIESSID essId, String PIDs) throws NIServerException {
		throw unsupported("Software license management");
	}

	public NIConfigQueryResult getSoftwarePIDs(NIESSID essId) throws NIServerException {
		throw unsupported("Software license management");
	}

	public boolean isPIDFunctionSupportedOnMachine(NIESSID essId) throws NIServerException {
		throw unsupported("Software license management");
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
		if (essId == null || activate == null || !(CSM_LIC_KEY_ACTIVE.equals(key) || CSM_LIC_KEY_DEACTIVE.equals(key))) {
			return installResult(CSM_INVALID);
		}
		return installResult(csm(null, "--setLicense", essId.toString(), key));
	}

	/**
	 * Installs the CSM of the type and version given, with the certificate it carries.
	 */
	public NISoftwareInstallResult[] installCSM(NISoftware software) throws NIServerException {
		if (!(software instanceof NISoftwareImpl) || ((NISoftwareImpl) software).getType() == null
				|| ((NISoftwareImpl) software).getVersion() == null) {
			return installResult(CSM_INVALID);
		}
		NISoftwareImpl csm = (NISoftwareImpl) software;
		if (csm.getCertificate() == null) {
			return installResult(csm(null, "--install", csm.getType(), csm.getVersion()));
		}
		return installResult(csm(csm.getCertificate(), "--install", csm.getType(), csm.getVersion(), csm.getCertificateName()));
	}

	/**
	 * @return the CSM of this HMC for the storage image: its type and version (null when none is
	 *         installed), with status 1 when the image's licence key is active, else 0. Every
	 *         info type gets that one record.
	 */
	public NIConfigQueryResult getCSMInfo(NIESSID essId, int infoType) throws NIServerException {
		Properties info = new Properties();
		if (essId == null) {
			return new NIConfigQueryResultImpl(new ArrayList(), false, CSM_INVALID);
		}
		try {
			Process p = NIProcessUtil.startProcess(CSM_UTILS, new String[] { "--query", essId.toString() }, null, null);
			if (p == null) {
				return new NIConfigQueryResultImpl(new ArrayList(), false, CSM_FAILED);
			}
			info.load(p.getInputStream());
			if (p.waitFor() != 0) {
				return new NIConfigQueryResultImpl(new ArrayList(), false, CSM_FAILED);
			}
		} catch (IOException | InterruptedException e) {
			logger.throwable(e);
			return new NIConfigQueryResultImpl(new ArrayList(), false, CSM_FAILED);
		}
		List list = new ArrayList();
		list.add(new NISoftwareImpl(essId, info.getProperty("TYPE"), info.getProperty("VERSION"),
				CSM_LIC_KEY_ACTIVE.equals(info.getProperty("LICENSE")) ? 1 : 0, NIIPSecServiceAgent.localHMC()));
		return new NIConfigQueryResultImpl(list, true, 0);
	}

	private static NISoftwareInstallResult[] installResult(long code) {
		return new NISoftwareInstallResult[] { new NISoftwareInstallResultImpl(code == 0, code, NIIPSecServiceAgent.localHMC()) };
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
				file = File.createTempFile("csm", ".crt");
				Files.write(file.toPath(), certificate);
				command.add(file.getPath());
			}
			int rc = NIProcessUtil.runAndGetExitCode(CSM_UTILS, command.toArray(new String[0]), null, null);
			return (rc == 0) ? 0 : (rc == 100) ? CSM_INVALID : CSM_FAILED;
		} catch (IOException e) {
			logger.throwable(e);
			return CSM_FAILED;
		} finally {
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
		if ("Performance_Data_Import_To_Peer_HMC".equals(filename)) {
			final String suffix = "PERF_SAMPLES_" + NIPerformanceServiceAgent.getSerialNumber(essId) + ".csv";
			File[] files = new File(NIFileManagementServiceAgent.FILE_OFFLOAD_DIR).listFiles(new FileFilter() {
				public boolean accept(File f) {
					return f.isFile() && f.getName().endsWith(suffix);
				}
			});
			for (int i = 0; files != null && i < files.length; i++) {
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
		NICommand command;
		try {
			command = new NICommand(NIFileManagementService.class.getMethod("importFile", NIESSID.class, String.class, File.class, boolean.class),
					new Object[] { essId, filename, file, Boolean.TRUE });
		} catch (NoSuchMethodException e) {
			throw new NIServerException(2, e.getMessage());
		}
		command.getAddress().setDestinationAddress(new NIMessageRouterAddress(NIESSNIConstants.COMMAND_AGENT_HMC_PROCESS_CHANNEL_ID, peer));
		NICommand reply = NIInternalMessageRouterSender.getInstance().send(new NICommand[] { command }, command.getTimeout())[0];
		if (reply == null) {
			logger.error("The peer HMC " + peer + " did not take " + file.getName());
			return new NIImportFileResultImpl(false, FILE_NOT_DELIVERED);
		}
		try {
			reply.checkException();
		} catch (Exception e) {
			logger.throwable(e);
			throw (e instanceof NIServerException) ? (NIServerException) e : new NIServerException(2, e.getMessage());
		}
		NIImportFileResultImpl accepted = (NIImportFileResultImpl) reply.retrieveResponseData();
		if (!accepted.isSuccessful()) {
			return accepted;
		}
		NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(peer);
		NIMessageRouterConnection connection = NIMessageRouterConnectionMonitor.getConnectionMonitor().getConnectionTable().get(peer);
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
			CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.getCertificate()));
		} catch (CertificateException e) {
			logger.debug_general("Not a certificate: " + e);
			return new NIConfigResultImpl(groupId, false, CSM_INVALID);
		}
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
		logger.warning("Peer HMC status for unknown request " + command);
		return new NIConfigResultImpl((NIResourceID) null, false, UNKNOWN_REQUEST);
	}

	/**
	 * A change the peer HMC made, applied on this HMC only.
	 */
	public NIResult handlePeerHMCRequest(String command, Object[] params) {
		if ("modifyStoragePlex".equals(command) && params != null && params.length == 1 && params[0] instanceof NIStoragePlex) {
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
		if (parentAgent == null || !parentAgent.isRunning() || !NIManagementCommandAgent.dualHMCsConfigured()) {
			return;
		}
		try {
			Method method = NIDomainService.class.getMethod("handlePeerHMCRequest", String.class, Object[].class);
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
			rsp = McApi.queryPSelect_BP(NIMcSessionManager.getSession(NIMcSessionManager.domainSession), PLEX_CLASS, null, null);
		} catch (CuException e) {
			logger.throwable(e);
			throw new NIUnavailableServerException(e.getErrorId(), "No resource manager session: " + e.getErrorMessage());
		}
		if (rsp.length == 0) {
			return new NIConfigQueryResultImpl(new ArrayList(), true, 0);
		}
		if (rsp[0].hasError()) {
			logger.error("Key servers not read: " + rsp[0].getErrorMessage());
			return new NIConfigQueryResultImpl(new ArrayList(), false, rsp[0].getError().getErrorId());
		}
		return new NIConfigQueryResultImpl(ekmConverter.toResources(rsp[0].getAttributes()), true, 0);
	}

	public NIConfigQueryResult getEkmServers(NIEKMServerID[] ids) throws NIServerException {
		List wanted = (ids == null) ? new ArrayList() : Arrays.asList(ids);
		return select(getEkmServers(), ekm -> wanted.contains(((NIEKMServer) ekm).getID()));
	}

	public NIConfigResult createEkmServer(NIEKMServer server) throws NIServerException {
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
		List changes = ((NIEKMServerImpl) server).getSetMethods();
		NIConfigResult result = new NIConfigResultImpl(server.getID(), true, 0);
		if (changes.contains(NIEKMServerImpl.SET_IP) || changes.contains(NIEKMServerImpl.SET_PORT)) {
			result = configure(server, ekmConverter.toConfigureEkmPortAction(server));
		} else if (changes.contains(NIEKMServerImpl.SET_CONDITION)) {
			result = configure(server, ekmConverter.toModifyEkmPortAction(server));
		}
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
			syncCertificate(2, server);
		}
		return result;
	}

	public NIConfigResult deleteEkmServer(NIEKMServerID serverID) throws NIServerException {
		NIConfigQueryResult found = getEkmServers(new NIEKMServerID[] { serverID });
		NIConfigResult result = executeAction(PLEX_CLASS, serverID, ekmConverter,
				NIEKMServerConverter.Constants.RsrcAct.CONFIGURE_EKM_PORT, ekmConverter.toDeconfigureEkmPortAction(serverID));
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
		if (!(server instanceof NIEKMServerImpl)) {
			return;
		}
		NIEKMServerImpl ekm = (NIEKMServerImpl) server;
		String name = ekm.getCertificateName();
		if (name == null || name.equals(NIEKMServerImpl.NO_CERTIFICATE)) {
			return;
		}
		// EKM (5) or KMIP (7) certificate
		int type = (ekm.getKeyProtocol() == NIKeyServerProtocol.KMIP) ? 7 : 5;
		NIEKMCertificate certificate = new NIEKMCertificate(ekm.getCertificate(), name,
				((NIEKMServerID) ekm.getID()).getEKMNumber());
		NISecurityResult result = NISecuritySynchronizer.getSecuritySynchronizer().performRequest(
				new NISynchronizationData(action, type, certificate, null));
		if (!result.isSuccessful()) {
			logger.error("Certificate " + certificate + " not synchronized, code " + Integer.toHexString(result.getCode()));
		}
	}

	/**
	 * Tests whether this HMC reaches the key server.
	 */
	public NIConfigResult[] testEkmAccessable(NIEKMServerID id) throws NIServerException {
		NIConfigQueryResult found = getEkmServers(new NIEKMServerID[] { id });
		if (!found.isSuccessful()) {
			return new NIConfigResult[] { new NIConfigResultImpl(id, false, found.getCode()) };
		}
		if (found.getResourceList().isEmpty()) {
			return new NIConfigResult[] { new NIConfigResultImpl(id, false, NO_KEY_SERVER) };
		}
		NIEKMServer server = (NIEKMServer) found.getResourceList().get(0);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(server.getIP(), server.getPort()), KEY_SERVER_TIMEOUT);
			return new NIConfigResult[] { new NIConfigResultImpl(id, true, 0) };
		} catch (IOException e) {
			logger.debug_general("Key server " + server.getIP() + ":" + server.getPort() + " not reached: " + e);
			return new NIConfigResult[] { new NIConfigResultImpl(id, false, KEY_SERVER_UNREACHABLE) };
		}
	}

	/*
	 * Resources and results of this service that have no class of their own
	 */

	/**
	 * The notification settings of the storage plex.
	 */
	private static class StoragePlex implements NIStoragePlex {
		private static final long serialVersionUID = 1L;

		private final NIStoragePlexID id;
		private final boolean emailNotify;
		private final String[] emailAddresses;
		private final NISMTPSettings smtp;
		private final String[] snmpAddresses;

		StoragePlex(NIStoragePlexID id, boolean emailNotify, String[] emailAddresses, NISMTPSettings smtp, String[] snmpAddresses) {
			this.id = id;
			this.emailNotify = emailNotify;
			this.emailAddresses = emailAddresses;
			this.smtp = smtp;
			this.snmpAddresses = snmpAddresses;
		}

		public NIResourceID getID() {
			return id;
		}

		public boolean isEmailNotifyEnabled() {
			return emailNotify;
		}

		public String[] getEmailAddresses() {
			return emailAddresses;
		}

		public NISMTPSettings getSMTPSettings() {
			return smtp;
		}

		public String[] getSNMPAddresses() {
			return snmpAddresses;
		}
	}

	private static class SMTPSettings implements NISMTPSettings {
		private static final long serialVersionUID = 1L;

		private final InetAddress server;
		private final int port;

		SMTPSettings(InetAddress server, int port) {
			this.server = server;
			this.port = port;
		}

		public InetAddress getSMTPServer() {
			return server;
		}

		public int getSMTPPort() {
			return port;
		}
	}

	/**
	 * A storage facility. Its power mode, power usage and inlet temperature are measured by the
	 * console's power control, which this server does not have: they read as unknown (null, 0).
	 */
	private static class StorageFacility implements NIStorageFacility {
		private static final long serialVersionUID = 1L;

		private final NIStorageFacilityID id;
		private final String model;

		StorageFacility(NIStorageFacilityID id, String model) {
			this.id = id;
			this.model = model;
		}

		public NIResourceID getID() {
			return id;
		}

		public String getModel() {
			return model;
		}

		public NISFPowerControlMode getPowerControlMode() {
			return null;
		}

		public int getMeasuredPowerUsage() {
			return 0;
		}

		public int getMeasuredAverageInletTemp() {
			return 0;
		}
	}

	/**
	 * A code level, printed as its text.
	 */
	private static class Version implements NIVersion {
		private static final long serialVersionUID = 1L;

		private final String level;

		Version(String level) {
			this.level = level;
		}

		public String toString() {
			return level;
		}
	}

	private static class PlexNameResult extends NIResultImpl implements NIStoragePlexUserNameResult {
		private static final long serialVersionUID = 1L;

		PlexNameResult(String name) {
			super(name != null, 0);
		}
	}
}
