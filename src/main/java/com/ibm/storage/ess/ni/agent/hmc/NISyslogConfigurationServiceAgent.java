/*
 * Manages syslog server entries and syslog TLS settings across one or two HMCs, with hmc 0 meaning
 * both. Each create, modify or delete first validates the input and checks it against the entries
 * a merged query returns. The work then goes either to the local syslog manager, when
 * runOnlyOnCurrentHMC allows it, or to the peer as an NISynchronizationData request sent through
 * the shared security synchronizer. When a peer request for hmc 0 fails, a compensating request is
 * sent, and its outcome is only logged. Successful changes enqueue system events when those are
 * enabled. Callers reach a single shared instance through getInstance.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NICertificatePackage;
import com.ibm.storage.ess.ni.application.resource.NISyslogServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NISyslogConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NISyslogTLSQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NISyslogServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NISyslogServerImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NISecurityResultImpl;
import com.ibm.storage.ess.ni.results.NISyslogTLSQueryResultImpl;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;
import com.ibm.storage.ess.ni.services.NISyslogConfigurationService;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class 
NISyslogConfigurationServiceAgent
implements NISyslogConfigurationService 
{	
	/**
	 * Every peer request in this class goes through performRequest on this synchronizer, which is
	 * fetched once per agent instance.
	 */
	private NISecuritySynchronizer syncObject = NISecuritySynchronizer.getSecuritySynchronizer();
	/**
	 * Lazily created single instance, guarded by the class lock in getInstance.
	 */
	private static NISyslogConfigurationServiceAgent agent = null;
	/**
	 * Static, but assigned in the constructor. All local operations and every runOnlyOnCurrentHMC
	 * routing decision use it, so it stays null until getInstance has run once.
	 */
	private static NISyslogManager syslogManager;
	private static final Logger logger = NILoggerFactory.getLogger(NISyslogConfigurationServiceAgent.class);

	/**
	 * Private, so instances come only from getInstance; creating one also fills the static manager
	 * field.
	 */
	private NISyslogConfigurationServiceAgent() {
		this.syslogManager = NISyslogManager.getSyslogManager();
 	}
	
	/**
	 * Holding the class lock means concurrent first calls build only one agent; later calls return
	 * that same object.
	 */
	public static NISyslogConfigurationServiceAgent getInstance() {
		synchronized(NISyslogConfigurationServiceAgent.class) {
			if (agent == null) {
				agent = new NISyslogConfigurationServiceAgent();
			}
		}
		return agent;
	}

	/**
	 * Merges the local and peer query results into one list, local entries first. An invalid hmc
	 * gives an empty failed result. failOnError makes the first failing side end the query with
	 * its code. Otherwise the result succeeds if any side returned code 0, and it carries the code
	 * of the last side examined. Example: with failOnError false, a local result of code 0 with
	 * two servers and a peer result with a non-zero code X give two servers, success true, code X.
	 */
	private NIConfigQueryResult getSyslogServer(NISyslogServerID ids[], int hmc, boolean failOnError){
		List<NISyslogServer> resourceList = new ArrayList<NISyslogServer>(0);
		
		if (isHMCInvalid(hmc)) {
			return new NIConfigQueryResultImpl(resourceList, false, -1099694077L);
		}
		
		NISyslogConfigQueryResult resultOnCurrentSide = null;
		NISyslogConfigQueryResult resultOnPeerSide = null;
		
		if (syslogManager.runOnlyOnCurrentHMC(hmc)) {
			resultOnCurrentSide = syslogManager.querySyslogServer(ids, hmc);

		} else {
			Object paramArray[] = new Object[]{ids, hmc};
			NISynchronizationData synData = new NISynchronizationData(
												6,
												8,
												paramArray, null, null);
			
			NISecurityResult result = syncObject.performRequest(synData);
			// A bare NISecurityResultImpl failure means the peer returned no query data. With
			// failOnError the query stops here, before the local side is asked; without it, the
			// peer simply adds nothing.
			if (failOnError && result instanceof NISecurityResultImpl && !result.isSuccessful()) {
				return new NIConfigQueryResultImpl(resourceList, false, result.getCode());
			}
			// Only a NISyslogConfigQueryResult carries a resource list. Any other result type
			// leaves the peer side null, so it is skipped below.
			if (result instanceof NISyslogConfigQueryResult) {
				resultOnPeerSide = (NISyslogConfigQueryResult)result;
			}

			// For hmc 0 both sides are wanted, so the local manager is queried as well. For a
			// single non-local HMC, only the peer's answer is used.
			if (hmc == 0) {
				resultOnCurrentSide = syslogManager.querySyslogServer(ids, hmc);
			}
		}
		
		boolean success = false;
		int code = 0;
		if (resultOnCurrentSide != null) {
			code = resultOnCurrentSide.getCode();
			if (code == 0) {
				resourceList.addAll(resultOnCurrentSide.getResourceList());
				success = true;
			} else if (failOnError) {
				return new NIConfigQueryResultImpl(resourceList, false, code);
	 		}
		}
		
		if (resultOnPeerSide != null) {
			code = resultOnPeerSide.getCode();
			if (code == 0) {
				resourceList.addAll(resultOnPeerSide.getResourceList());
				success = true;
			}  else if (failOnError) {
				return new NIConfigQueryResultImpl(resourceList, false, code);
	 		}
		}

		// Because code keeps the last side's value, a result can be successful and still carry a
		// non-zero code.
		return new NIConfigQueryResultImpl(resourceList, success, code);
	}
	
	
	/**
	 * Pre-checks a new server before creation. The fields are checked as for a create, the address
	 * must resolve, and a TCP server must come without certificates. The server is then compared
	 * with every entry the merged query returns for its hmc: duplicate ID, clashing address and
	 * port, mixed protocols, and the limit of eight per HMC.
	 */
	private NIConfigResult checkSyslogServerValidation(NISyslogServer server, NICertificatePackage cp) throws NIUnavailableServerException, 
																											  NIUnsupportedException, 
																											  NIUnauthorizedServerException, 
																											  NIServerException {	
		NISyslogServerID serverID = (NISyslogServerID) server.getID();
		if (!paramCheckPassed(server, true)) {
			return new NIConfigResultImpl(serverID, false, -1099694077L);
		}
		
		String newServerIPAddress = server.getIP();
    
	    InetAddress newAddress = null;
		try {
			// The resolved address is kept so that each existing entry can be compared by address
			// as well as by text.
			newAddress = InetAddress.getByName(newServerIPAddress);
		} catch (UnknownHostException e) {
			return new NIConfigResultImpl(serverID, false, -1099694077L);
		}
		
		// Protocol 0 is the one reported as "TCP" in update events; it is refused together with a
		// certificate package.
		if(server.getProtocol() == 0) {
			if( cp != null) {
				return new NIConfigResultImpl(serverID, false, -1099688114L);
			}
		}
		
		int hmc = server.getHMC();
		int portNumber = server.getPort();
		
		// Null ids asks for every server on the hmc. With failOnError, an error from either side
		// stops validation with that side's code.
		NIConfigQueryResult queryResult = getSyslogServer(null, hmc, true);

		if (!queryResult.isSuccessful()) {
			//The query failed, so its result code is passed on as the result.
			return new NIConfigResultImpl(serverID, false, queryResult.getCode());
		}
					
					
		int hmc1ServerCount = 0;
		int hmc2ServerCount = 0;
		if (queryResult != null && queryResult.getResourceList() != null) {
			List<NISyslogServer> syslogServerList = queryResult.getResourceList();
			// A duplicate ID and a protocol mismatch count only on the targeted HMC, or on any HMC
			// when hmc is 0. The address clash is checked against every returned entry whatever
			// its HMC.
			for (NISyslogServer currentServer : syslogServerList) {
				int currentHMC = currentServer.getHMC();
				//The first one is to check if the SyslogServer has been configured
				if (currentServer.getID().equals(serverID) &&
						(hmc == 0 || hmc == currentHMC)) {
					return new NIConfigResultImpl(serverID, false, -1099688130L);
				}
				
				//The second one is to check the IP and Port, they should be not the same
				//with those of other syslog servers
				if (addressAlreadyInUse(newServerIPAddress,
										portNumber, 
										newAddress, 
										currentServer)) {
					return new NIConfigResultImpl(serverID, false, -1099688120L);
				}
				
				//The third one is to check the security protocol, which should be the 
				// same with that of other Syslog Servers
				if (currentServer.getProtocol() != server.getProtocol()
						&& (hmc == 0 
						|| hmc == currentHMC)) {
					return new NIConfigResultImpl(serverID, false, -1099688115L);
				}
				
				// Entries are counted per HMC only after they pass the three checks; entries with
				// other HMC values are not counted.
				if (currentHMC == 1) {
					hmc1ServerCount ++;
					
				} else if (currentHMC == 2) {
					hmc2ServerCount ++;
				}
			}
			
			//The fourth one is to check if the target HMC already has 8 servers
			if (hmc1ServerCount >= 8 && (hmc == 0 || hmc == 1)) {
				return new NIConfigResultImpl(serverID, false, -1099688121L);
			}
			
			if (hmc2ServerCount >= 8 && (hmc == 0 || hmc == 2)) {
				return new NIConfigResultImpl(serverID, false, -1099688121L);
			}
		}
		
		return new NIConfigResultImpl(serverID, true, 0L);
	}
	
	
	/**
	 * Asks both HMCs (hmc 0) for the given IDs without failOnError, so a failing side still leaves
	 * the other side's entries in the result.
	 */
	@Override
	public NIConfigQueryResult getSyslogServer(NISyslogServerID ids[]) throws NIUnavailableServerException, 
			  																 NIServerException, 
			  																 NIUnsupportedException, 
			  																 NIUnauthorizedServerException 
	{
		return getSyslogServer(ids, 0, false);
	}

	
	/**
	 * Null ids returns every configured server from both HMCs, with partial results kept as in the
	 * ID-based query.
	 */
	@Override
	public NIConfigQueryResult getSyslogServer() throws NIUnavailableServerException, 
														NIServerException, 
														NIUnsupportedException, 
														NIUnauthorizedServerException {
			return getSyslogServer(null, 0, false);
	}

	
	/**
	 * With no certificate package, the TLS step in the two-argument create is skipped.
	 */
	@Override
	public NIConfigResult createSyslogServer(NISyslogServer server) throws 	NIUnavailableServerException, 
																			NIServerException, 
																			NIUnsupportedException, 
																			NIUnauthorizedServerException {
		return createSyslogServer(server,null);
	}
	
	/**
	 * Needs a non-blank server name, then runs the full validation. If a certificate package is
	 * given, TLS is enabled before anything is written. The create is then done locally or sent to
	 * the peer. Code -1099688119 is treated as created for the event, but the returned success
	 * flag still reflects the raw result.
	 */
	public NIConfigResult createSyslogServer(NISyslogServer server, NICertificatePackage cp) throws 	NIUnavailableServerException, 
			NIServerException, 
			NIUnsupportedException, 
			NIUnauthorizedServerException {

		if ((server == null) || 
			(server.getID() == null) ||
			(((NISyslogServerID) server.getID()).getServerName() == null) ||
			(((NISyslogServerID) server.getID()).getServerName().trim().length() == 0)) {
			return new NIConfigResultImpl(null, false, -1099694077L);
		}

		NIConfigResult checkResult = checkSyslogServerValidation(server,cp);
		if(!checkResult.isSuccessful()){
			return checkResult;
		}
		
		//set TLS
		if(cp != null) {
			//First set TLS.
			NIConfigResult r = this.enableTLS(cp);
			// A null TLS result is mapped to code 2. Any TLS failure stops creation before a
			// server entry is written.
			if(r == null){
				return new NIConfigResultImpl(
						server.getID(), false, 2L);
			}
			else if(!r.isSuccessful()) {
				return new NIConfigResultImpl(
						server.getID(), r.isSuccessful(), r.getCode());
			}
		}
		
		NISyslogServerID serverID = (NISyslogServerID) server.getID();

		int hmc = server.getHMC();
		
		// Locally, -1099688119 still triggers the created event, but success is code == 0. So that
		// code returns an unsuccessful result even though the event was sent.
		if (syslogManager.runOnlyOnCurrentHMC(hmc) ) {
			int code = syslogManager.createSyslogServer(server);
			
			if (code == 0 || code == -1099688119) {
				processUpdateSystemEvent(server, true);
			}
			
			return new NIConfigResultImpl(serverID, code == 0, code);
			
		} else {
			// The create request carries the server object itself, while the query and delete
			// requests carry an array of ID and hmc.
			NISynchronizationData dataToPeer = 
				new NISynchronizationData(1,
										  8,
										  server,
										  null, null);
			
			NISecurityResult result = syncObject.performRequest(dataToPeer);
			
			
			// On failure for hmc 0, a delete request for the same ID on hmc 0 is sent to undo
			// whatever part was created. Its outcome is only logged, and the peer's original
			// result is still what is returned.
			if (result.isSuccessful() || result.getCode() == -1099688119) {
				logger.debug_general("creation is successful");
			} 
			
			else {
				if (hmc == 0) {
					logger.debug_general("creation is failed, need a rollback");
					Object paramArray[] = new Object[]{(NISyslogServerID) server.getID(), hmc};
					NISynchronizationData synData = new NISynchronizationData(
											3,
											8,
											paramArray, null, null);
						
					NISecurityResult rollbackResult = syncObject.performRequest(synData);

					if (!rollbackResult.isSuccessful()) { // That will be an inconsistent case
						logger.debug_general("rollback failed.");
					}
				}
			}
		
			if (result.isSuccessful() || result.getCode() == -1099688119) {
				processUpdateSystemEvent(server, true);
			}
		
			return new NIConfigResultImpl(serverID, result.isSuccessful(), result.getCode());
		} 
	}

	
	@Override
	public NIConfigResult modifySyslogServer(NISyslogServer server) throws 	NIUnavailableServerException, 
																			NIServerException, 
																			NIUnsupportedException, 
																			NIUnauthorizedServerException {
		return modifySyslogServer(server, null);
	}

	/**
	 * Works like create, except that paramCheckPassed runs in modify mode, so only the fields
	 * named in the server's action list are checked. The entry must already exist on the required
	 * HMCs. The stored copies taken by the query become the rollback data if a peer modification
	 * fails.
	 */
	public NIConfigResult modifySyslogServer(NISyslogServer server, NICertificatePackage cp) throws 	NIUnavailableServerException, 
			NIServerException, 
			NIUnsupportedException, 
			NIUnauthorizedServerException {
		NIConfigResultImpl immediateResult = null;
		if ((server == null) ||  	
				(server.getID() == null) ||
				(((NISyslogServerID) server.getID()).getServerName() == null) ||
				(((NISyslogServerID) server.getID()).getServerName().trim().length() == 0)) {
				return new NIConfigResultImpl(null, false, -1099694077L);
		}
		
		if (server.getProtocol() == 0) {
			if (cp != null)
				return new NIConfigResultImpl(server.getID(), false, -1099688115L);
		}

		NISyslogServerID serverID = (NISyslogServerID) server.getID();
		if (!paramCheckPassed(server, false)) {
			return new NIConfigResultImpl(serverID, false, -1099694077L);
		}

		//set TLS
		if (cp != null) {
			// First set TLS.
			NIConfigResult r = this.enableTLS(cp);
			if (r == null) {
				return new NIConfigResultImpl(server.getID(), false, 2L);
			} else if (!r.isSuccessful()) {
				return new NIConfigResultImpl(server.getID(), r.isSuccessful(), r.getCode());
			}
		}
		
		int hmc = server.getHMC();		
		// The action list records which setters were called on the request object. The cast means
		// the argument has to be an NISyslogServerImpl.
		boolean modifiedIP = ((NISyslogServerImpl) server).getActions().contains("setIP");
		boolean modifiedPort = ((NISyslogServerImpl) server).getActions().contains("setPort");
		((NISyslogServerImpl) server).getActions().contains("setType");

		// Checks.
		NISyslogServerID[]  IDs = new NISyslogServerID[1];
		IDs[0] = serverID;
		// Querying only this ID yields its stored copy on each HMC, which the existence, address
		// and protocol checks below need.
		NIConfigQueryResult queryResult = getSyslogServer(IDs, hmc, true);

		if (!queryResult.isSuccessful()) {
			return new NIConfigResultImpl(serverID, false, queryResult.getCode());
		}

		List<NISyslogServer> oldValue = new ArrayList(); 
		if (queryResult != null &&  queryResult.getResourceList()!= null ) {
			List<NISyslogServer> syslogServerList = queryResult.getResourceList();
			int syslogServerNum = syslogServerList.size();

			// With two HMCs configured a global modification needs the server on both, otherwise at least one.
			if ((hmc == 0 && NISecurityUtil.dualHMCsConfigured() && syslogServerNum != 2)
					|| (syslogServerNum < 1)) {
				return new NIConfigResultImpl(serverID, false, -1099688129L);
			}

			// Check IP and Port.
			for (int i = 0; i < syslogServerNum; i++) {
				NISyslogServerImpl currentServer = (NISyslogServerImpl) (syslogServerList.get(i));
				// Each stored copy receives the request's action list and is then kept in
				// oldValue. These copies are what a failed hmc 0 modification sends back to
				// restore the old state.
				currentServer.copyActions((NISyslogServerImpl) server);
				
				oldValue.add(currentServer);
				// Fields that are not being changed fall back to the stored values. Example: a
				// change of port only, to 1514, is checked as the stored IP with port 1514.
				String newServerIPAddress = (modifiedIP ? server.getIP() : currentServer.getIP());
				int newPortNumber = (modifiedPort ? server.getPort() : currentServer.getPort());

				if ((modifiedIP || modifiedPort)
						&& addressAlreadyInUse(newServerIPAddress, newPortNumber, currentServer.getHMC(), serverID)) {
					return new NIConfigResultImpl(
							serverID,
							false,
							-1099688120L);
				}

				// check the security protocol, which should be the same
				// with that of other Syslog Servers
				if (currentServer.getProtocol() != server.getProtocol()) {
					return new NIConfigResultImpl(serverID, false, -1099688115L);
					
				}
			}
		}
		
		// Same local handling as create: -1099688119 sends the modified event but returns an
		// unsuccessful result.
		if (syslogManager.runOnlyOnCurrentHMC(hmc) ) {
			int code = syslogManager.modifySyslogServer(server);
			
			if (code == 0 || code == -1099688119) {
				processUpdateSystemEvent(server, false);
			}
			
			immediateResult = new NIConfigResultImpl(serverID, code == 0, code);
		} else {
			// Unlike create, the modify request wraps the server in a one-element array. The
			// rollback below sends each stored copy unwrapped.
			Object paramArray[] = new Object[]{server};
			NISynchronizationData synData = new NISynchronizationData(
									2,
									8,
									paramArray,
									null,null);

			NISecurityResult result = syncObject.performRequest(synData);
			if (result.isSuccessful()  || result.getCode() == -1099688119) {
				logger.debug_general("Modification is successful");
			} 
			else {
				logger.debug_general("Modification is failed, need a rollback");
				// Rollback happens only for hmc 0, as one modify request per stored copy. A failed
				// rollback is logged per HMC, and the peer's original result is returned.
				if (hmc == 0) {
					Iterator iterator = oldValue.iterator();
					while(iterator.hasNext()){
						NISyslogServer currentServer = (NISyslogServer) iterator.next();
						NISynchronizationData rollBackData = new NISynchronizationData(
								2,
								8,
								currentServer,
								null,null);
						NISecurityResult rollbackResult = syncObject.performRequest(rollBackData);
						
						if(!rollbackResult.isSuccessful()){
							logger.debug_general("rollback on HMC" + currentServer.getHMC() +" failed.");
						}						
					}
				}
			}
			
			if (result.isSuccessful() || result.getCode() == -1099688119) {
				processUpdateSystemEvent(server, false);
			}
			
			immediateResult = new NIConfigResultImpl(serverID, result.isSuccessful(), result.getCode());
		}
		
		return immediateResult;
	}

	
	/**
	 * Checks the ID and hmc, then queries this ID with failOnError. The matching stored copy is
	 * kept per HMC: slot 0 for HMC 1, slot 1 for any other HMC. If no copy matches, it reports
	 * success without sending any delete request or event.
	 */
	@Override
	public NIConfigResult deleteSyslogServer(NISyslogServerID serverID, int hmc) throws 	NIUnavailableServerException, 
																								NIServerException, 
																								NIUnsupportedException, 
																								NIUnauthorizedServerException {
		NIConfigResultImpl immediateResult = null;
		
		if ((serverID == null) ||  	
			(serverID.getServerName() == null) ||
			isHMCInvalid(hmc)) {
			return new NIConfigResultImpl(null, false, -1099694077L);
		} 
		
		NISyslogServerID[]  IDs = new NISyslogServerID[1];
		IDs[0] = serverID;
		NIConfigQueryResult queryResult = getSyslogServer(IDs, hmc, true);
		
		if (!queryResult.isSuccessful()) {
			return new NIConfigResultImpl(serverID, false, queryResult.getCode());
		}

		List<NISyslogServerImpl> HMC1Servers = new ArrayList<NISyslogServerImpl>(); 
		List<NISyslogServerImpl> HMC2Servers = new ArrayList<NISyslogServerImpl>();
		NISyslogServerImpl[] theHMCServers = new NISyslogServerImpl[2];
		if (queryResult != null &&  queryResult.getResourceList()!= null ) {
			List<NISyslogServerImpl> syslogServerList = queryResult.getResourceList();
			// Entries whose HMC is not 1 are handled as HMC 2 entries, both for grouping and for
			// the slot of the stored copy.
			for (NISyslogServerImpl ss_s : syslogServerList) {
				if(ss_s.getHMC() == 1) {
					HMC1Servers.add(ss_s);
					if(serverID.equals(ss_s.getID())) {
						theHMCServers[0] = ss_s;
					}
				}
				else {
					HMC2Servers.add(ss_s);
					if(serverID.equals(ss_s.getID())) {
						theHMCServers[1] = ss_s;
					}
				}
				HMC2Servers.add(ss_s);
			}
			if(HMC1Servers.size() == 0 && HMC2Servers.size() == 0) {
				return new NIConfigResultImpl(serverID, true, 0L);				
			}
		}
		
		// Deleting a server that is not present counts as success with code 0, and no system event
		// follows.
		if ( theHMCServers[0] == null && theHMCServers[1] == null){
			logger.debug_general("No server found, return success directly");
			return new NIConfigResultImpl(serverID, true, 0L);				
		}
		
		// Unlike create and modify, the local delete sends its event only for code 0. The final
		// check further down skips this path, so the event is not sent twice.
		if (syslogManager.runOnlyOnCurrentHMC(hmc) ) {
			int code = syslogManager.deleteSyslogServer(serverID, hmc);
			
			if (code == 0) {
				processDeleteSystemEvent(serverID, hmc);
			}
			
			immediateResult = new NIConfigResultImpl(serverID, code == 0, code);
		} else {
			Object paramArray[] = new Object[]{serverID, hmc};
			NISynchronizationData synData = new NISynchronizationData(3,
										  8,
										  paramArray, null, null);
			NISecurityResult result = syncObject.performRequest(synData);
			
			if (result.isSuccessful()) {
				logger.debug_general("Deletion is successful");
				immediateResult = new NIConfigResultImpl(serverID, result.isSuccessful(), result.getCode());				
			} 
			else {
				logger.debug_general("Deletion is failed, need a rollback");
				if (hmc == 0) {
					// The delete is undone by re-creating the stored copy, taken from HMC 1 if
					// found and otherwise from HMC 2. The failed delete's result is returned
					// whatever the rollback's outcome.
					NISynchronizationData rollbackData = 
					new NISynchronizationData(1,
											  8,
											  theHMCServers[0] == null ? theHMCServers[1] : theHMCServers[0] ,
											  null, null);
					
					NISecurityResult rollbackResult = syncObject.performRequest(rollbackData);
					// This HMC's number comes from the router's server name: "HMC1" gives 1, and
					// any other name gives 2. Here it is used only in the rollback log text.
					int index = NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1 : 2;
					
					if (!rollbackResult.isSuccessful()) { // That will be an inconsistent case
						logger.debug_general("rollback on HMC" + (1-index) + " failed.");
					}
					immediateResult = new NIConfigResultImpl(serverID, result.isSuccessful(), result.getCode());			
				} else {
					immediateResult = new NIConfigResultImpl(serverID, result.isSuccessful(), result.getCode());
				}
			}
		}
		
		// The peer path sends its deleted event only here, after success. Calling
		// runOnlyOnCurrentHMC again has to give the same answer as at the branch above, or the
		// event is sent twice or not at all.
		if (immediateResult.isSuccessful() && !syslogManager.runOnlyOnCurrentHMC(hmc)) {
			processDeleteSystemEvent(serverID, hmc);
		}
				
		return immediateResult;
	}
	
	/**
	 * Does nothing unless system events are enabled. It fills two parallel eight-slot arrays:
	 * typed values, and their display strings. The slot order is name, HMC, IP, port, type, state,
	 * actions and protocol. A create reports an empty action list, while a modify reports the
	 * changed fields.
	 */
	private void processUpdateSystemEvent(NISyslogServer server, boolean isCreate) {
		if (NISystemEventAgent.isSystemEventEnabled()) {
			// 249: syslog server created, 250: syslog server modified
			int updateType = 249;
			
			if(!isCreate){
				updateType = 250;
			}
			
			String argumentsForISM[] = new String[8];
			Object argumentsForSC[] = new Object[8];
			
			argumentsForSC[0] = ((NISyslogServerID)server.getID()).getServerName();
			argumentsForISM[0] = ((NISyslogServerID)server.getID()).getServerName();
			

			argumentsForSC[1] = new Integer(server.getHMC());
			argumentsForISM[1] = new Integer(server.getHMC()).toString();

			argumentsForSC[2] = server.getIP();
			argumentsForISM[2] = server.getIP();

			argumentsForSC[3] = new Integer(server.getPort());
			argumentsForISM[3] = new Integer(server.getPort()).toString();
			
			argumentsForSC[4] = new Integer(server.getType());
			argumentsForISM[4] = NISyslogManager.getType(server.getType());
			
			argumentsForSC[5] = new Integer(server.getState());
			// State 1 is shown as "active" and any other value as "inactive"; protocol 0 is shown
			// as "TCP" and any other value as "TLS".
			argumentsForISM[5] = (server.getState() == 1)? "active" : "inactive";

			argumentsForSC[6] = (isCreate ? new Vector() : ((NISyslogServerImpl) server).getActions());
			argumentsForISM[6] = (isCreate ? "[]" : ((NISyslogServerImpl) server).getActionsInString());
			
			argumentsForSC[7] = new Integer(server.getProtocol());
			argumentsForISM[7] = ( server.getProtocol() == 0)? "TCP" : "TLS";

			NISystemEventImpl sysEvent = 
				new NISystemEventImpl(updateType, 1,
									  argumentsForSC, argumentsForISM);
			NISystemEventAgent.getSystemEventAgent().enqueueSystemEvent(sysEvent);
		}
	}
	
	/**
	 * Sends the deleted event when system events are enabled. The typed array holds the whole ID
	 * object and the string array holds only its name. The hmc is reported as given, including 0
	 * for both.
	 */
	private void processDeleteSystemEvent(NISyslogServerID serverID, int hmc) {
		if (NISystemEventAgent.isSystemEventEnabled()) {
			// 251: syslog server deleted
			int deleteType = 251;

			
			String argumentsForISM[] = new String[2];
			Object argumentsForSC[] = new Object[2];
			argumentsForSC[0] = serverID;
			argumentsForISM[0] = serverID.getServerName();
						
			argumentsForSC[1] = new Integer(hmc);
			argumentsForISM[1] = new Integer(hmc).toString();

			NISystemEventImpl sysEvent = 
				new NISystemEventImpl(deleteType, 1,
									  argumentsForSC, argumentsForISM);
			NISystemEventAgent.getSystemEventAgent().enqueueSystemEvent(sysEvent);

		}
	}
	
	/**
	 * Returns false if the existing entry's IP cannot be resolved, which is logged, or if the
	 * ports differ. Otherwise it returns true when the IP strings match ignoring case, or when the
	 * resolved addresses are equal. Example: a name that resolves to the same address as an
	 * existing literal IP, both on port 514, counts as in use. The lookup for the existing entry
	 * runs before the port check.
	 */
	private boolean addressAlreadyInUse(String serverIPAddress, 
										int portNumber,
										InetAddress serverAddress, 
										NISyslogServer currentServer) {
		InetAddress currentServerAddress = null;
		String currentServerIPAddress = currentServer.getIP();
		int currentPortNumber = currentServer.getPort();
		
		try {
			currentServerAddress = InetAddress.getByName(
					(currentServer.getIP()));
		} catch (UnknownHostException e) {
			logger.warning("Unknown host: " + currentServer.getIP());
			return false;
		}
		
		if (portNumber != currentPortNumber) {
			return false;
		}

		// Same IP means the same IP, or the same address
		if (!currentServerIPAddress.equalsIgnoreCase(serverIPAddress) 
		    && !currentServerAddress.equals(serverAddress)) {
			return false;
		}
		
		// Only when the port number and the addresses are equal, but
		// that means the new address has been used already.
		return true;
	}
	
	/**
	 * If the new IP does not resolve, newAddress stays null, so only a case-insensitive text match
	 * can report a clash. It queries every server on the hmc without failOnError and skips entries
	 * that carry the given ID.
	 */
	private boolean addressAlreadyInUse(String newServerIPAddress,
										int portNumber,
										int hmc,
										NISyslogServerID serverID) throws NIUnavailableServerException,
					    												  NIUnsupportedException,
					    												  NIUnauthorizedServerException,
					    												  NIServerException{
		InetAddress newAddress = null;
		try {
			newAddress = InetAddress.getByName(newServerIPAddress);
		} catch (UnknownHostException e) {
			logger.warning("Unknown host: " + newServerIPAddress);
		}

		NIConfigQueryResult queryResult = getSyslogServer(null, hmc, false);

		if (queryResult != null &&  queryResult.getResourceList()!= null ) {
			List<NISyslogServer> syslogServerList = queryResult.getResourceList();
			for (NISyslogServer currentServer : syslogServerList) {
				
				if (currentServer.getID().equals(serverID)){
					continue;
				}
				
				if (addressAlreadyInUse(newServerIPAddress,
										portNumber, 
										newAddress, 
										currentServer)) {
					return true;
				}
			}
		}
		
		return false;
	}


	/**
	 * Valid values are 0 (both), 1 and 2, and 2 is accepted only when two HMCs are configured.
	 * Example: on a single-HMC system, hmc 2 is invalid.
	 */
	private boolean isHMCInvalid(int hmc){
		if (!(hmc == 1 ||
			  hmc == 2 ||
			  hmc == 0) ||
			(!NISecurityUtil.dualHMCsConfigured() && hmc == 2)) {
				return true;
		}
		
		return false;
	}
	
	/**
	 * The HMC is always checked. The IP, port and state are checked on a create, or on a modify
	 * when the matching setter appears in the action list. The IP has to be non-blank and
	 * resolvable, the port between 1 and 65535, and the state 0 or 1.
	 */
	private boolean paramCheckPassed(NISyslogServer server, boolean isCreated) {
		
		Vector actions = ((NISyslogServerImpl) server).getActions();

		int hmc = server.getHMC();
		int portNumber = server.getPort();
		int state = server.getState();
		String serverIPAddress = server.getIP();
	    
		// HMC ID checks
		if (isHMCInvalid(hmc)) {
			return false;
	    }

		if (isCreated || actions.contains("setIP")) {
			// IP address checks
			if (serverIPAddress == null || serverIPAddress.trim().length() == 0) {
				return false;
			}
			try {
				InetAddress serverAddress = InetAddress
						.getByName(serverIPAddress);
				if (serverAddress == null) {
					return false;
				}

			} catch (UnknownHostException e) {
				logger.warning("Unknown host: " + server.getIP());
				return false;
			}
		}


		if ((isCreated || actions.contains("setPort"))
			&& (portNumber > 65535 || portNumber <= 0)) {
				return false;
		}
		
		if ((isCreated || actions.contains("setState"))
				&& !(state == 1 || state == 0)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Refuses a missing package, an invalid HMC or any missing file name, then validates the
	 * certificates locally whatever the target. On a dual-HMC system the package is applied
	 * locally only when it targets this HMC; any other target, including 0, goes to the peer. On a
	 * single HMC it is applied locally. The result carries no resource ID.
	 */
	@Override
	public NIConfigResult enableTLS(NICertificatePackage cp)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		if (cp == null) {
			return new NIConfigResultImpl(null, false,
					-1099694077L);
		}

		if (isHMCInvalid(cp.getHMCID())) {
			return new NIConfigResultImpl(null, false,
					-1099694077L);
		}

		if (cp == null 
			|| cp.getCACertName() == null 
			|| cp.getMachineCertName() == null
			|| cp.getPrivateKeyFileName() == null)
		{
			return new NIConfigResultImpl(null, false,
					-1099694077L);
		}

		int code = syslogManager.validateCertificate(cp);
		if (code != 0) {
			return new NIConfigResultImpl(null, false, code);
		}

		NIConfigResultImpl immediateResult = null;

		// This HMC's own number, derived from the router's server name: "HMC1" gives 1, and any
		// other name gives 2.
		int HMCID = (NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1
				: 2);
		Object resourceID = null;
		
		if (NISecurityUtil.dualHMCsConfigured()) {
			if (cp.getHMCID() == HMCID) {
				code = syslogManager.enableTLS(cp);
				immediateResult = new NIConfigResultImpl(resourceID,
						(code == 0), code);
			} else {
				// Data begin propagating to PEER HMCs
				NISynchronizationData synData = new NISynchronizationData(
						1,
						9, cp, null, null);
				NISecurityResult result = syncObject
						.performRequest(synData);
				immediateResult = new NIConfigResultImpl(resourceID,
						result.isSuccessful(), result.getCode());
			}

		} else {
			code = syslogManager.enableTLS(cp);
			immediateResult = new NIConfigResultImpl(resourceID,
					(code == 0), code);
		}
		return immediateResult;
	}
	
	/**
	 * Routes like enableTLS. With two HMCs, a target other than this HMC, including 0, goes only
	 * to the peer. With one HMC, the local number is passed instead of hmcid, so 0 and 1 both
	 * disable TLS on this HMC.
	 */
	@Override
	public NIConfigResult disableTLS(int hmcid) throws NIUnavailableServerException,
	  															NIServerException,
	  															NIUnsupportedException,
	  															NIUnauthorizedServerException { 
		if(isHMCInvalid(hmcid)){
			return new NIConfigResultImpl(null, false,
					-1099694077L);
		}
		
		NIConfigResultImpl immediateResult = null;
		
		int code = 0;

		int HMCID = (NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1
				: 2);
		Object resourceID = null;
		
		if (NISecurityUtil.dualHMCsConfigured()) {
			if (hmcid == HMCID) {
				code = syslogManager.disableTLS(hmcid);
				immediateResult = new NIConfigResultImpl(resourceID,
						(code == 0), code);
			} else {
				// Data begin propagating to PEER HMCs
				NISynchronizationData synData = new NISynchronizationData(
						3,
						9, hmcid, null, null);
				NISecurityResult result = syncObject
						.performRequest(synData);
				immediateResult = new NIConfigResultImpl(resourceID,
						result.isSuccessful(), result.getCode());
			}

		} else {
			code = syslogManager.disableTLS(HMCID);
			immediateResult = new NIConfigResultImpl(resourceID,
					(code == 0), code);
		}
		
		return immediateResult;
	};

	
	/**
	 * Starts from an empty successful result. With two HMCs and a target other than this HMC,
	 * including 0, the peer is asked and its answer replaces the result. For 0 or this HMC, the
	 * local status is then added to whatever list the result holds at that point, so hmc 0 gives
	 * the peer's entries followed by the local ones.
	 */
	@Override
	public NISyslogTLSQueryResultImpl isTLSEnabled(int hmcid) 
			throws NIUnavailableServerException, NIServerException,
			   NIUnsupportedException, NIUnauthorizedServerException { 
		ArrayList resourceList= new ArrayList(0);
		if (isHMCInvalid(hmcid)) {
			return new NISyslogTLSQueryResultImpl(resourceList, false, -1099694077L);
		}
		
		NISyslogTLSQueryResultImpl ret = new NISyslogTLSQueryResultImpl(resourceList,true, 0L);
		
		NISyslogTLSQueryResult resultofPeerSyslogOnTLS = null;
		NISyslogTLSQueryResult resultofOnlySyslogOnTLS = null;
		
		int HMCID = (NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1
				: 2);
		
		if (NISecurityUtil.dualHMCsConfigured()) {
			if (hmcid != HMCID) {
				// Data begin propagating to PEER HMCs to query the status.
				NISynchronizationData synData = new NISynchronizationData(
						6,
						9, hmcid, null, null);
				NISecurityResult result1 = syncObject
						.performRequest(synData);

				// A bare failure result replaces the result with an empty failed one. A TLS query
				// result replaces it with the peer's own list, flag and code, whether it succeeded
				// or not.
				if (result1 instanceof NISecurityResultImpl && !result1.isSuccessful()) {
					ret = new NISyslogTLSQueryResultImpl(resourceList,
							false, result1.getCode());
				}
				if (result1 instanceof NISyslogTLSQueryResult) {
					resultofPeerSyslogOnTLS = (NISyslogTLSQueryResult) result1;
					ret = new NISyslogTLSQueryResultImpl(
							resultofPeerSyslogOnTLS.getResourceList(),
							resultofPeerSyslogOnTLS.isSuccessful(),
							resultofPeerSyslogOnTLS.getCode());
				}				
			} 
		} 
		
		
		//check the HMC tls status if hmcid = 0 or current HMC id given.
		if (hmcid == 0 || hmcid == HMCID){
			resultofOnlySyslogOnTLS = (NISyslogTLSQueryResultImpl)syslogManager.isTLSEnabled(HMCID);
			if(resultofOnlySyslogOnTLS != null){
				ret.getResourceList().addAll(resultofOnlySyslogOnTLS.getResourceList());	
				// A local failure keeps the merged list but takes the local flag and code. A
				// missing local result marks the whole query failed with code 3879.
				if(!resultofOnlySyslogOnTLS.isSuccessful()){
					ret = new NISyslogTLSQueryResultImpl(
							ret.getResourceList(),
							resultofOnlySyslogOnTLS.isSuccessful(),
							resultofOnlySyslogOnTLS.getCode());
				}

			} else {
				logger.error("could not get TLS status.");
				ret = new NISyslogTLSQueryResultImpl(
						ret.getResourceList(), false, 3879L);
			}
		}
		return ret;
	};

}
