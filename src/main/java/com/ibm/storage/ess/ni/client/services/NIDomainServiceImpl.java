/*
 * Answers every domain operation without state or I/O: each method ignores its arguments and
 * throws a new NIUnsupportedException carrying the same message. Null, empty or out-of-range
 * arguments therefore never produce a different error, and calls made in any order or from any
 * thread have the same outcome. The two handlePeerHMCRequest overloads instead build a new failed
 * result each time, with code 2 and no resource. Since no other method returns normally, nothing
 * here can hand a caller a partly filled result.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertificate;
import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.resource.NILoginPreference;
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
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.NIEKMOption;
import com.ibm.storage.ess.ni.option.NIIPSecCreate;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIHMCDomainResult;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.net.InetAddress;
import java.util.Calendar;

/**
 * The domain service over the older communication client. The storage servers it reaches do not
 * offer it, so every operation throws NIUnsupportedException without a request to the server, but
 * the peer HMC requests, which declare no exception and get a failed result.
 */
public class NIDomainServiceImpl implements NIDomainService {

	/**
	 * The client is not kept: no operation sends a request.
	 */
	public NIDomainServiceImpl(NICommunicationClient communicationClient) {
	}

	/**
	 * Even the query with no argument is refused; nothing is cached, so each call throws a fresh
	 * exception.
	 */
	@Override
	public NIConfigQueryResult getStoragePlex()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The ESS ID is never read, so a null ID gets this same refusal rather than a
	 * NullPointerException.
	 */
	@Override
	public NIConfigQueryResult getStoragePlex(NIESSID essID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The throw comes before the plex is used, so a modify never partly applies and the caller's
	 * object is untouched.
	 */
	@Override
	public NIConfigResult modifyStoragePlex(NIStoragePlex plex)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Refused whether or not IDs are given; the overload below does not treat a null or empty
	 * array as all facilities.
	 */
	@Override
	public NIConfigQueryResult getStorageFacilities()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getStorageFacilities(NIStorageFacilityID[] facilityIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Refused for any ID, so a failure here says nothing about whether that facility exists.
	 */
	@Override
	public NIConfigQueryResult getStorageFacility(NIStorageFacilityID facilityID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Like modifyStoragePlex, this neither reads nor changes the facility passed in.
	 */
	@Override
	public NIConfigResult modifyStorageFacility(NIStorageFacility facility)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No power request is made: the exception is the only effect, here and in manualPowerOff.
	 */
	@Override
	public NIConfigResult manualPowerOn(NIStorageFacility facility)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The facility is not inspected, so a null facility is refused the same way.
	 */
	@Override
	public NIConfigResult manualPowerOff(NIStorageFacility facility)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Enable and disable both refuse, so neither leaves a change that the other would need to
	 * undo.
	 */
	@Override
	public NIConfigResult enableEnergyStar(NIStorageFacilityID storageFacilityID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult disableEnergyStar(NIStorageFacilityID storageFacilityID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Neither the facility ID nor the mode is checked; any mode value, null included, gets the
	 * same refusal.
	 */
	@Override
	public NIConfigResult requestPowerControlMode(NIStorageFacilityID storageFacilityID, NISFPowerControlMode powerControlMode)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * One of two forceOffline overloads; this one takes a facility, the one below an ESS ID, and
	 * both refuse alike.
	 */
	@Override
	public NIConfigResult forceOffline(NIStorageFacility facility)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The three getESSs overloads, taking no argument, an ID array or a facility ID, all refuse
	 * whatever is passed.
	 */
	@Override
	public NIConfigQueryResult getESSs()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getESSs(NIESSID[] essids)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getESSs(NIStorageFacilityID facilityID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The ESS object is never read, so its state does not affect the outcome.
	 */
	@Override
	public NIConfigResult modifyESS(NIESS ess)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * getAllESS refuses just as getESSs() does; there is no fallback from one to the other here.
	 */
	@Override
	public NIConfigQueryResult getAllESS()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The ESS ID overload of forceOffline; it does not delegate to the facility overload above.
	 */
	@Override
	public NIConfigResult forceOffline(NIESSID essID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Refused for any ESS ID; no calendar is read from a server.
	 */
	@Override
	public NICalendarResult getCalendar(NIESSID essId)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The Calendar given is neither read nor changed, so the caller's object stays as it was.
	 */
	@Override
	public NICalendarResult setCalendar(NIESSID essID, Calendar cal)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Returns an NIVersion rather than a result wrapper, so the refusal can only show up as the
	 * exception.
	 */
	@Override
	public NIVersion getManagementLevel()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The esSID argument is not read; no progress value is ever reported here.
	 */
	@Override
	public NIHarvestProgressResult getHarvestProgress(NIESSID esSID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The three remote support VPN methods take an int hmcID and refuse any value, zero and
	 * negatives included, without a range check.
	 */
	@Override
	public NIVPNResult initiateRemoteSupportVPN(int hmcID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIVPNQueryResult queryRemoteSupportVPN(int hmcID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIVPNResult terminateRemoteSupportVPN(int hmcID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Declares only NIUnsupportedException, so the refusal is the one checked failure a caller
	 * must handle; it never returns null or an empty array.
	 */
	@Override
	public InetAddress[] getHMCsAddress() throws NIUnsupportedException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Both createEkmServer overloads refuse; the second one's options array is not read, so an
	 * empty or null array changes nothing.
	 */
	@Override
	public NIConfigResult createEkmServer(NIEKMServer server)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult createEkmServer(NIEKMServer server, NIEKMOption[] options)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Modify and delete refuse before the server object or ID is used, so no EKM entry is changed
	 * or removed.
	 */
	@Override
	public NIConfigResult modifyEkmServer(NIEKMServer server)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult deleteEkmServer(NIEKMServerID serverID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Both EKM server queries refuse, whether all servers or only the listed IDs are asked for.
	 */
	@Override
	public NIConfigQueryResult getEkmServers()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getEkmServers(NIEKMServerID[] ids)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Refused like getStoragePlex; no name is derived from any other call.
	 */
	@Override
	public NIStoragePlexUserNameResult getStoragePlexName()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Declares only NIServerException yet throws NIUnsupportedException, which the compiler allows
	 * only if the latter is a subtype of NIServerException or unchecked; the same holds for every
	 * method below that declares only NIServerException.
	 */
	@Override
	public NIHMCAccessResult modifyHMCAccess(int hmcID, NIHMCAccess hmc) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Returns no array at all, not even an empty one; the exception is the only outcome for any
	 * hmcID.
	 */
	@Override
	public NIHMCAccessQueryResult[] getHMCAccesses(int hmcID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The certificate name, path and pme strings and the options are never read, so no file at
	 * path is opened.
	 */
	@Override
	public NIIPSecResult[] addIPSecCertificate(int hmcID, String cerName, String path, String pme, NIIPSecCreate[] opts)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Every name in cerNames is ignored; an empty array is refused just like a full one.
	 */
	@Override
	public NIIPSecResult[] removeIPSecCertificates(int hmcID, String[] cerNames)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIIPSecCertQueryResult[] getIPSecCertificates(int hmcID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * filePath is not opened and the options are not checked before the refusal.
	 */
	@Override
	public NIIPSecResult[] createIPSecConnections(int hmcID, String cerName, String filePath, NIIPSecCreate[] opts)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * csnNames is not read, so nothing is deleted.
	 */
	@Override
	public NIIPSecResult[] deleteIPSecConnections(int hmcID, String[] csnNames)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Start and stop both refuse for any hmcID, so neither changes a daemon's state.
	 */
	@Override
	public NIIPSecResult[] startIPSecDaemon(int hmcID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIIPSecResult[] stopIPSecDaemon(int hmcID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Activate and deactivate do not inspect their connection arrays; null and empty arrays get
	 * the same refusal.
	 */
	@Override
	public NIIPSecResult[] activateIPSecConnections(int hmcID, NIIPSecConnection[] csns)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIIPSecResult[] deactivateIPSecConnections(int hmcID, NIIPSecConnection[] csns)
			throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Refused for any hmcID; no connection list is returned.
	 */
	@Override
	public NIIPSecConnQueryResult[] getIPSecConnections(int hmcID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The mode value is not validated; every int, valid or not, is refused the same way.
	 */
	@Override
	public NIConfigResult modifySecurityMode(int hmcID, int mode) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Neither the command nor the status array is read, so every request, null ones too, gets an
	 * equal failed result; the null is cast to NIResourceID to choose the constructor that takes a
	 * resource ID.
	 */
	@Override
	public NIConfigResult handlePeerHMCRequest(String command, int[] currentStatus) {
		// no exception is declared: the refusal is a failed result, with the code the HMC gives a
		// request it does not know
		return new NIConfigResultImpl((NIResourceID) null, false, 2L);
	}

	/**
	 * Same refusal as the overload above, as a plain NIResultImpl with success false and code 2;
	 * params is not read.
	 */
	@Override
	public NIResult handlePeerHMCRequest(String command, Object[] params) {
		return new NIResultImpl(false, 2L);
	}

	/**
	 * Enable and disable both refuse for any hmcID, so this call leaves the port setting
	 * unchanged.
	 */
	@Override
	public NIHMCDomainResult[] enablePort1750(int hmcID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIHMCDomainResult[] disablePort1750(int hmcID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Refused like the other hmcID queries; no per-HMC entries are returned.
	 */
	@Override
	public NIQuerySecurityModeResult[] querySecurityMode(int hmcID) throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Returns a bare NIVersion like getManagementLevel, so again only the exception reports the
	 * refusal.
	 */
	@Override
	public NIVersion getDSCLILevel()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Takes no argument and still refuses; no agent status is collected.
	 */
	@Override
	public NIQueryEssAgentStatusResult[] queryEssAgentStatus() throws NIServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The exception comes before any reachability test, so this does not report the EKM server as
	 * unreachable through a result.
	 */
	@Override
	public NIConfigResult[] testEkmAccessable(NIEKMServerID id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Reading and setting the login message both refuse; setLoginMessage does not read the
	 * preference passed to it.
	 */
	@Override
	public NIConfigQueryResult getLoginMessage()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult setLoginMessage(NILoginPreference preference)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * No connection to hostname is tried and timeout is not read; the caller gets the exception,
	 * not a result saying the host is down.
	 */
	@Override
	public NIResultImpl isServerAvailable(String hostname, int timeout)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Refused for any ESS ID; no switch status is read.
	 */
	@Override
	public NIConfigQueryResult getProductSwitchStatus(NIESSID essId)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The PIDs string is not parsed, so an empty or malformed list gets the same refusal;
	 * uninstall behaves the same way.
	 */
	@Override
	public NIConfigResult installSoftwarePID(NIESSID essId, String PIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult uninstallSoftwarePID(NIESSID essId, String PIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Returns no list of installed PIDs, not even an empty one.
	 */
	@Override
	public NIConfigQueryResult getSoftwarePIDs(NIESSID essId)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The Boolean activate is never unboxed, so a null value causes no NullPointerException; the
	 * key string is not read.
	 */
	@Override
	public NISoftwareInstallResult[] modifyCSMLICKey(NIESSID essId, String key, Boolean activate)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The software object is not read before the refusal.
	 */
	@Override
	public NISoftwareInstallResult[] installCSM(NISoftware software)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * infoType is not checked; every value is refused.
	 */
	@Override
	public NIConfigQueryResult getCSMInfo(NIESSID essId, int infoType)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The file named by filename is not opened or sent.
	 */
	@Override
	public NIImportFileResult deliveryFileToPeerHMC(NIESSID essId, String filename)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Throws rather than returning false, so a caller cannot mistake the refusal for a plain no
	 * from the boolean.
	 */
	@Override
	public boolean isPIDFunctionSupportedOnMachine(NIESSID essId)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Neither the group ID nor the certificate is read, so no certificate is imported.
	 */
	@Override
	public NIConfigResult importEncyptionCertificate(NIEncryptionGroupID groupId, NIEncyptionGroupCertificate cert)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Like the other getters that return a bare value, the vendor query reports its refusal only
	 * by the exception.
	 */
	@Override
	public NIVendor getVendorInfo()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
}
