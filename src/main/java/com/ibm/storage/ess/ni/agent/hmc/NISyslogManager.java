/*
 * Manages remote syslog server entries and syslog TLS settings on this HMC by running the
 * rsRSyslogUtils.sh script with option arguments and turning its exit status into reason codes.
 * Create, modify and delete build argument arrays from the server resource and run the script
 * once, while the two queries start it as a process and parse its key=value output. Every public
 * operation first checks the requested HMC number against hmcId, which is fixed at class load, and
 * returns success without doing anything for the other HMC. Enabling or disabling TLS reads the
 * current TLS state first, so that the TLS enabled or disabled system event is only enqueued when
 * the state actually changes.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NICertificatePackage;
import com.ibm.storage.ess.ni.application.resource.NISyslogProtocolStatus;
import com.ibm.storage.ess.ni.application.resource.NISyslogServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NISyslogConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NISyslogTLSQueryResult;
import com.ibm.storage.ess.ni.identifiers.NISyslogServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NICertificatePackageImpl;
import com.ibm.storage.ess.ni.resource.NIHMCEnclosureImpl;
import com.ibm.storage.ess.ni.resource.NISyslogServerImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.results.NISyslogConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NISyslogTLSQueryResultImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;
import com.ibm.storage.ess.ni.util.NIProcessUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

/**
 * Stateless apart from the static singleton and hmcId, so one instance serves all callers.
 */
public class NISyslogManager {
	/**
     * Logger object
     */
    private static final Logger logger = NILoggerFactory.getLogger(NISyslogManager.class);
    
    /**
     * Lazily created by getSyslogManager; stays null if construction fails so the next call
     * retries.
     */
    private static NISyslogManager syslogManager = null;
    
    private static final String RS_SYSLOG_UTILS = "/opt/esshmc/bin/rsRSyslogUtils.sh";
    
    /**
     * Argument array for the service restart; shared, so callers must not modify it.
     */
    private static final String[] RS_SYSLOG_UTILS_RESTART = {"--restartService"};
    
    /**
     * Computed once at class load: 1 when this server is named HMC1, otherwise 2; every HMC check
     * compares against this.
     */
    private static int hmcId = NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1 : 2;

    /***************************************************************************
     * Constructor
     **************************************************************************/
    private NISyslogManager() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static NISyslogManager getSyslogManager() {
        if (syslogManager == null) {
            try {
            	syslogManager = new NISyslogManager();
            } catch (Exception e) {
                logger.throwable(e);
                syslogManager = null;
            }
        }
        return syslogManager;
    }
	
	// maps the exit code of the syslog utility script to a reason code
	private int getReasonCode(int code, boolean isCreate) {
		// The starting value is what any exit code not listed below maps to, including -1 from an
		// interrupted query.
		int reasonCode = -1099688122;
		switch (code) {
		case 0:
			reasonCode = 0;
			break;
		case 100:
			reasonCode = -1099688131;
			break;
		case 101:
			// Exit 101 maps to different codes for create/modify and for delete, query and TLS;
			// deleteSyslogServer relies on the delete value to ignore missing servers.
			reasonCode = isCreate ? -1099688130 : -1099688129;
			break;
		case 102:
			reasonCode = -1099688123;
			break;
		case 103:
			reasonCode = -1099688121;
			break;
		case 105:
			reasonCode = -1099688118;
			break;
		case 106:
			reasonCode = -1099688119;
			break;
		case 107:
			reasonCode = -1099688117;
			break;
		case 108:
			reasonCode = -1099688109;
			break;
		}
		return reasonCode;
	}
	
	public int createSyslogServer(NISyslogServer server) {
		logger.debug_general(server.toString());
		
		//validate the hmc
		int hmc = server.getHMC();
		// A request for the other HMC counts as success here, so a caller can send the same
		// request to both HMCs.
		if (!runOnCurrentHMC(hmc)) {
			logger.debug_general("hmc = " + hmc + ". Won't run on this HMC");
			return 0;
		}
		
		String[] params = constructCreateParameter(server);
		if (params == null) {
			return -1099694077;
		}
		
		// The script exit status is mapped by getReasonCode; for example exit 102 yields the code
		// in that switch case, and exit 0 yields 0.
		int returnCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, params, null, null);
		logger.debug_general("Return code = " + returnCode);
		return getReasonCode(returnCode, true);
	}
	
	private int restartSyslogServer() {
		return NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, RS_SYSLOG_UTILS_RESTART, null, null);
	}
	
	public int modifySyslogServer(NISyslogServer server) {
		logger.debug_general(server.toString());
		
		//validate the hmc
		int hmc = server.getHMC();
		if (!runOnCurrentHMC(hmc)) {
			logger.debug_general("hmc = " + hmc + ". Won't run on this HMC");
			return 0;
		}

		String[] params = constructModifyParameter(server);
		if (params == null) {
			return -1099694077;
		}

		int returnCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, params, null, null);
		logger.debug_general("Return code = " + returnCode);
		// Passes isCreate as true, so exit 101 maps to the same code as in createSyslogServer.
		return getReasonCode(returnCode, true);
	}
	
	public int deleteSyslogServer(NISyslogServerID id, int hmc) {
		logger.debug_general(id.toString());

		//validate the hmc
		if (!runOnCurrentHMC(hmc)) {
			logger.debug_general("hmc = " + hmc + ". Won't run on this HMC");
			return 0;
		}
		
		String[] params = constructQueryOrDeleteParameter(new NISyslogServerID[]{id}, false);
		if (params == null) {
			return -1099694077;
		}
		
		int returnCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, params, null, null);
		logger.debug_general("Return code = " + returnCode);
		
		int reasonCode = getReasonCode(returnCode, false);
		// Only the delete mapping of exit 101 reaches this branch, so a missing server is reported
		// as success.
		if (reasonCode == -1099688129) {
			//if not exists, don't return failure, just ignore
			return 0;
		} else {
			return reasonCode;
		}
	}
	
	public NISyslogConfigQueryResult querySyslogServer(NISyslogServerID[] ids, int hmc) {
		List<NISyslogServerImpl> servers = new ArrayList<NISyslogServerImpl>(0);
		
		//validate the hmc
		if (!runOnCurrentHMC(hmc)) {
			logger.debug_general("hmc = " + hmc + ". Won't run on this HMC");
			// An empty list flagged successful with code 0, so callers merging results from both
			// HMCs get nothing from this one.
			return new NISyslogConfigQueryResultImpl(servers, true, 0L);
		}

		Process p = NIProcessUtil.startProcess(RS_SYSLOG_UTILS, new String[]{"--queryServer"}, null, null);
		if (p == null || p.getInputStream() == null) {
			return new NISyslogConfigQueryResultImpl(servers, false, -1099688122L);
		}
		
		// Stays -1 if parsing or waitFor throws, which getReasonCode maps to its default failure
		// code.
		int returnCode = -1;
		
		try {	
			// Output is read fully before waitFor so the script cannot block on a full output
			// pipe.
			servers = parseQueryOutput(p);
			returnCode = p.waitFor();
			logger.debug_general("Return code = " + returnCode);
		} catch (Exception e) {
			logger.throwable(e);
		} finally {
			// Runs on every path so the process is released even after a parse failure.
			p.destroy();
		}
		
		int reasonCode = getReasonCode(returnCode, false);
		List<NISyslogServerImpl> resourceList = null;
		// A null ids array returns every parsed server; otherwise only those whose ID equals one
		// of the non-null ids.
		if (ids == null) {
			resourceList = servers;
		} else {
			resourceList = new ArrayList<NISyslogServerImpl>();
			for (NISyslogServerImpl s : servers) {
				for (int i = 0; i < ids.length; i++) {
					// A server is added once per matching id, so a repeated id makes it appear
					// twice.
					if (ids[i] != null && ids[i].equals(s.getID())) {
						resourceList.add(s);
					}
				}
			}
		}
		// The list is returned even on failure, so callers should check the success flag first.
		return new NISyslogConfigQueryResultImpl(resourceList, reasonCode == 0, reasonCode);
	}
	
	private List<NISyslogServerImpl> parseQueryOutput(Process p) {
		Scanner scanner = new Scanner(p.getInputStream());
		scanner.useDelimiter("=|\n");
		List<NISyslogServerImpl> servers = new ArrayList<NISyslogServerImpl>();
		NISyslogServerImpl currentServer = null;
		
		if (scanner.hasNext()) {
			String curr = scanner.next().trim();
			// Output must start with a NAME key because every later key is applied to the server
			// that NAME created.
			if (!"NAME".equalsIgnoreCase(curr)) {
				logger.error("No valid value");
				return servers;
			}
		} else {
			logger.error("No valid value");
			return servers;
		}
		
		String key = "NAME";
		String value = "";
		while(key != null) {
			key = key.trim();
			value = scanner.next();
			if (value == null) {
				return servers;
			}
			value = value.trim();
			
			if ("NAME".equalsIgnoreCase(key)) {
				// A new NAME closes the previous record: it gets this HMC's number and its action
				// list is cleared before it is stored.
				if (currentServer != null) {
					// store the old one and start a new one
					currentServer.setHMC(hmcId);
					// Clearing the actions recorded by the setters keeps a queried server from
					// looking like a pending modification.
					currentServer.clearActions();
					servers.add(currentServer);
					currentServer = null;
				}
				NISyslogServerID id = new NISyslogServerID(value);
				currentServer = new NISyslogServerImpl(id);
			} else if ("IP".equalsIgnoreCase(key)) {
				currentServer.setIp(value);
			} else if ("PORT".equalsIgnoreCase(key)) {
				// Integer.parseInt throws on a non-numeric port; querySyslogServer catches that
				// and reports a failure code.
				currentServer.setPort(Integer.parseInt(value));
			} else if ("STATE".equalsIgnoreCase(key)) {
				if ("ACTIVE".equalsIgnoreCase(value)) {
					currentServer.setState(1);
				} else {
					currentServer.setState(0);
				}
			} else if ("ONLINE".equalsIgnoreCase(key)) {
				if ("Y".equalsIgnoreCase(value)) {
					currentServer.setAccessState(1);
				} else {
					currentServer.setAccessState(0);
				}
			} else if ("PROTOCOL".equalsIgnoreCase(key)) {
				if ("TLS".equalsIgnoreCase(value)) {
					currentServer.setProtocol(1);
				} else {
					currentServer.setProtocol(0);
				}
			} else if ("TYPE".equalsIgnoreCase(key)) {
				// bit mask: audit = 1, message = 2, event = 4, all = 7
				int type = 0;
				String[] types = value.split(",");
				for (int i = 0; i < types.length; i++) {
					if ("audit".equalsIgnoreCase(types[i])) {
						type = type + 1;
					} 
					if ("message".equalsIgnoreCase(types[i])) {
						type = type + 2;
					} 
					if ("event".equalsIgnoreCase(types[i])) {
						type = type + 4;
					}
					if ("all".equalsIgnoreCase(types[i])) {
						type = 7;
					}
				}
				currentServer.setType(type);
			} else {
				// Any unknown key stops parsing and returns the servers already stored, dropping
				// the record in progress.
				return servers;
			}
			
			if (scanner.hasNext()) {
				key = scanner.next();
			} else {
				// no more tokens!
				if (currentServer != null) {
					currentServer.setHMC(hmcId);
					servers.add(currentServer);
					currentServer.clearActions();currentServer = null;
				}
				return servers;
			}
		}
		
		return servers;
	}
	
	private List<NISyslogProtocolStatus> parseQueryTLSOutput(Process p) {
		List<NISyslogProtocolStatus> result = new ArrayList<NISyslogProtocolStatus>();
		Scanner scanner = new Scanner(p.getInputStream());
		scanner.useDelimiter("=|\n");
		
		String key = null;
		int tlsStatus = NISyslogProtocolStatus.TLS_UNKNOWN;
		
		// Each token that is not a state word adds an entry still holding TLS_UNKNOWN; the first
		// "enabled" or "disabled" token adds the final entry and ends the scan.
		while (scanner.hasNext()) {
			boolean found = false;
			key = scanner.next();
			key = key.trim();
			if ("enabled".equalsIgnoreCase(key)) {
				tlsStatus = NISyslogProtocolStatus.TLS_ENABLED;
				found = true;
			} else if ("disabled".equalsIgnoreCase(key)) {
				tlsStatus = NISyslogProtocolStatus.TLS_DISABLED;
				found = true;
			}
			
			result.add(new NISyslogProtocolStatus(hmcId, tlsStatus));
			if (found) {
				return result;
			}
		}
		
		// no TLS state found in the output
		result.add(new NISyslogProtocolStatus(hmcId, tlsStatus));

		return result;
	}
	
	/**
	 * Converts the type bit mask to the script's list form: 5 gives "audit,event", 7 gives
	 * "audit,message,event", and 0 gives "all".
	 */
	public static String getType(int t) {
		String type = "";
		if (t == 0) {
			type = type + "all";
		} else {
			if ((t & 1) == 1) {
				type = type + "audit,";
			}
			if ((t & 2) == 2) {
				type = type + "message,";
			}
			if ((t & 4) == 4) {
				type = type + "event,";
			}
			//remove the last comma
			if (type.endsWith(",")) {
				type = type.substring(0, type.length() - 1);
			}
		}
		return type;
	}
	
	/**
	 * Always emits every option pair, unlike the modify builder, which emits only the fields that
	 * were set.
	 */
	private String[] constructCreateParameter(NISyslogServer server) {
		List<String> params = new ArrayList<String>();
		//NAME
		params.add("--addServer");
		params.add("--name");
		params.add(((NISyslogServerID) server.getID()).getServerName());
		//IP
		params.add("--addr");
		params.add(server.getIP());
		//PROTOCOL
		params.add("--protocol");
		// Protocol 0 means tcp and any other value means tls, matching the PROTOCOL parse in
		// parseQueryOutput.
		params.add(server.getProtocol() == 0 ? "tcp" : "tls");
		//PORT
		params.add("--port");
		params.add(new Integer(server.getPort()).toString());
		//STATE
		params.add("--state");
		params.add(server.getState() == 1 ? "active" : "inactive");
		//TYPE
		params.add("--type");
		params.add(getType(server.getType()));
		return params.toArray(new String[params.size()]);
	}
	
	/**
	 * Returns true only after every byte was written and flushed; null arguments or any
	 * IOException return false.
	 */
	public static boolean writeCrtToFile(String toFile, byte[] value) {
		boolean flag = false;
		if (toFile == null || value == null) {
			return flag;
		}
		BufferedOutputStream bos = null;
		try {
			if (value != null) {
				File file = new File(toFile);
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates an existing file, so earlier certificate contents are
				// replaced, not appended to.
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bos.write(value);
				bos.flush();
				flag = true;
				logger.debug_general("Complete writing certificate to file");
			}
		} catch (IOException ioe) {
			logger.error("Fail to write certificate to file.");
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException ioe) {
				logger.throwable(ioe);
			}
		}
		return flag;
	}
	
	private String[] constructModifyParameter(NISyslogServer server) {
		// The setter names recorded on the resource decide which options are sent, so unchanged
		// fields keep their current values in the script's configuration.
		Vector actions = ((NISyslogServerImpl) server).getActions();
		List<String> params = new ArrayList<String>();
		//NAME
		params.add("--modifyServer");
		params.add("--name");
		params.add(((NISyslogServerID) server.getID()).getServerName());
		//IP
		if (actions.contains("setIP")) {
			params.add("--addr");
			params.add(server.getIP());
		}
		//PORT
		if (actions.contains("setPort")) {
			params.add("--port");
			params.add(new Integer(server.getPort()).toString());
		}
		//STATE
		if (actions.contains("setState")) {
			params.add("--state");
			params.add(server.getState() == 1 ? "active" : "inactive");
		}
		//TYPE
		if (actions.contains("setType")) {
			params.add("--type");
			params.add(getType(server.getType()));
		}
		return params.toArray(new String[params.size()]);
	}
	
	/**
	 * Non-null names are joined into one comma-separated value after a single --name, e.g. ids {a,
	 * null, b} for delete give --removeServer --name a,b.
	 */
	private String[] constructQueryOrDeleteParameter(NISyslogServerID[] ids, boolean isQuery) {
		String[] params = null;
		Vector<String> paramList = new Vector<String>();
		if (isQuery) {
			paramList.add("--queryServer");
		} else {
			paramList.add("--removeServer");
		}
		if (ids != null) {
			StringBuffer sb = new StringBuffer();
			boolean isFirst = false;
			for (NISyslogServerID id:ids) {
				if (id != null && id.getServerName() != null) {
					if (!isFirst) {
						isFirst = true;
						paramList.add("--name");
					} else {
						sb.append(",");
					}
					sb.append(id.getServerName());
				}
			}
			// If no id has a name, --name is never added and the command carries only the action
			// option.
			if (sb.toString().length() != 0) {
				paramList.add(sb.toString());
			}
		}
		params = new String[paramList.size()];
		params = paramList.toArray(params);
		return params;
	}
	
	/**
	 * HMC number 0 means either HMC, so it matches on both.
	 */
	private boolean runOnCurrentHMC(int hmc) {
		return hmc == 0 || hmc == hmcId;
	}
	
	/**
	 * Unlike runOnCurrentHMC, 0 is not a wildcard here; any number matches when dual HMCs are not
	 * configured.
	 */
	public boolean runOnlyOnCurrentHMC(int hmc) {
		return hmc == hmcId || !NISecurityUtil.dualHMCsConfigured();
	}

	/**
	 * Parses the CA certificate and then the machine certificate and checks both against the
	 * current time; the first failure decides the code, so a bad CA certificate means the machine
	 * certificate is never checked.
	 */
	public int validateCertificate(NICertificatePackage nicp) {
		int returnCode = 0;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(((NICertificatePackageImpl)nicp).getCACert());
			X509Certificate caCert = (X509Certificate) CertificateFactory.getInstance("x.509").generateCertificate(bis);
			Date today = new Date(System.currentTimeMillis());
			caCert.checkValidity(today);
			bis.reset();
			bis = new ByteArrayInputStream(((NICertificatePackageImpl)nicp).getMachineCert());
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("x.509").generateCertificate(bis);
			certificate.checkValidity(today);
			logger.debug_general("Validate certificates completedly.");
			bis.close();
		} catch (CertificateExpiredException cee) {
			returnCode = -1099688112;
			logger.error("Certificate is expired!");
			logger.throwable(cee);
		} catch (CertificateNotYetValidException cnyve) {
			returnCode = -1099688111;
			logger.error("Certificate is valid yet!");
			logger.throwable(cnyve);
		} catch (CertificateException ce) {
			returnCode = -1099688110;
			logger.error("Certificate is valid yet!");
			logger.throwable(ce);
		} catch (IOException ioe) {
			logger.throwable(ioe);
		}
		return returnCode;
	}
	
	public int enableTLS(NICertificatePackage nicp) {
		boolean wasTLSDisabledBeforeEnabling = false;
		int returnCode = 0;
		if (nicp == null) {
			return -1099688116;
		}
		// The certificate package names the target HMC; 0 applies it on whichever HMC runs it.
		if (!runOnCurrentHMC(nicp.getHMCID())) {
			logger.debug_general("hmc = " + nicp.getHMCID() + ". Won't run on this HMC");
			return 0;
		}
		if (nicp!=null) {
			//get the TLS state of the HMC before and save the status
			NISyslogTLSQueryResult queryResult = isTLSEnabled(hmcId);
			if (!queryResult.isSuccessful()) {
				return queryResult.getCode();
			}
			for (int i=0;i<queryResult.getResourceList().size();i++) {
				NISyslogProtocolStatus tlsStatus = (NISyslogProtocolStatus) queryResult.getResourceList().get(i);
				// Any entry for this HMC other than TLS_ENABLED, including TLS_UNKNOWN, counts as
				// previously disabled.
				if (tlsStatus.getHMC() == hmcId && 
						tlsStatus.getTLSStatus() != NISyslogProtocolStatus.TLS_ENABLED) {
					wasTLSDisabledBeforeEnabling = true;
					break;
				}
			}
			String[] params = constructEnableTLSParameter((NICertificatePackageImpl) nicp);
			// Null means a PEM file could not be written, and the script is not run.
			if (params == null) {
				return -1099688116;
			}
			int exitCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, params, null, null);
			logger.debug_general("Return code = " + exitCode);
			returnCode = getReasonCode(exitCode, false);
		}

		// A successful run always reports the certificate update; the TLS enabled event follows
		// only on a state change.
		if (returnCode == 0) {
			processSyslogCertUpdatedSystemEvent(hmcId);
			if (wasTLSDisabledBeforeEnabling)
				processTLSEnabledSystemEvent(hmcId);
		}

		return returnCode;
	}
	
	/**
	 * Only the parts named in the package's set-method list are written to their fixed PEM paths
	 * and passed on; with none set the command is just --configureTLS.
	 */
	private String[] constructEnableTLSParameter(NICertificatePackageImpl nic) {
		List<String> params = new ArrayList<String>();
		//--configureTLS --cacert ca.pem --hmccert [pem file] --hmckey [pem file] 
		params.add("--configureTLS");
		if (nic != null) {
			for (int i = 0; i < nic.getSetMethods().size(); i++) {
				if (nic.getSetMethods().get(i).equals("setCACertificate")) {
					if (!writeCrtToFile("/extra/var/essni/ca.pem", nic.getCACert())) {
						// Stops at the first failed write; files already written by earlier
						// iterations stay on disk.
						return null;
					}
					params.add("--cacert");
					params.add("/extra/var/essni/ca.pem");
				}
				if (nic.getSetMethods().get(i).equals("setMachineCertificate")) {
					if (!writeCrtToFile("/extra/var/essni/hmc.pem", nic.getMachineCert())) {
						return null;
					}
					params.add("--hmccert");
					params.add("/extra/var/essni/hmc.pem");
				}
				if (nic.getSetMethods().get(i).equals("setPrivateKey")) {
					if (!writeCrtToFile("/extra/var/essni/key.pem", nic.getPrivateKey())) {
						return null;
					}
					params.add("--hmckey");
					params.add("/extra/var/essni/key.pem");
				}
			}
		}
		return params.toArray(new String[params.size()]);
	}
	
	public int disableTLS(int hmcID) {
		int returnCode = 0;
		boolean wasTLSEnabledBeforeDisabling = false;
		// A request for the other HMC returns 0 and skips the event, because the flag stays false.
		if (!runOnCurrentHMC(hmcID)) {
			logger.debug_general("hmcId = " + hmcId + ". Won't run on this HMC");
			returnCode = 0;
		} else {
			//get the TLS state of the HMC before and save the status
			NISyslogTLSQueryResult queryResult = isTLSEnabled(hmcId);
			if (!queryResult.isSuccessful()) {
				return queryResult.getCode();
			}
			for (int i=0;i<queryResult.getResourceList().size();i++) {
				NISyslogProtocolStatus tlsStatus = (NISyslogProtocolStatus) queryResult.getResourceList().get(i);
				// TLS_UNKNOWN also counts as enabled, so disabling from an unknown state still
				// sends the event.
				if (tlsStatus.getHMC() == hmcId && 
						tlsStatus.getTLSStatus() != NISyslogProtocolStatus.TLS_DISABLED) {
					wasTLSEnabledBeforeDisabling = true;
					break;
				}
			}
			int exitCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, new String[]{"--disableTLS"}, null, null);
			logger.debug_general("Return code = " + exitCode);
			returnCode = getReasonCode(exitCode, false);
		}

		//Only send system event if TLS was disabled and succeeded.
		if (wasTLSEnabledBeforeDisabling && returnCode == 0)
			processTLSDisabledSystemEvent(hmcId);

		return returnCode;
	}
	
	/**
	 * Looks up this HMC's host name for the event text; if the lookup fails or finds no match, the
	 * event is still sent with an empty name.
	 */
	private void processTLSEnabledSystemEvent(int hmcID) {
		String hmcName = "";
		if (NISystemEventAgent.isSystemEventEnabled()) {
			if (NISystemEventAgent.isSystemEventEnabled()) {
				try {
					NIConfigQueryResult queryResult;
						queryResult = NIHMCPhysicalConfigurationServiceAgent.
								getInstance().getHMCEnclosures();
					if (queryResult != null && !queryResult.getResourceList().isEmpty()) {
						for (int i = 0; i < queryResult.getResourceList().size(); i++) {
							NIHMCEnclosureImpl hmc = (NIHMCEnclosureImpl) queryResult.getResourceList().get(i);
							// Every enclosure is checked, so if two match, the last one's host
							// name wins.
							if (hmcID == hmc.getHardwareManagementConsoleNumber())
								hmcName = hmc.getHostName();
						}
					}
				} catch (Exception e) {
					logger.error("Could not get HMC info from RMC!");
					logger.throwable(e);
				}
			}

			NISystemEventImpl systemEvent = new NISystemEventImpl(258, 1,
					new Object[] {hmcID, hmcName},
					new String[] {new Integer(hmcID).toString(), hmcName});
			NISystemEventAgent.getSystemEventAgent().enqueueSystemEvent(systemEvent);
		}
	}
	
	/**
	 * Same lookup as the TLS events, but enqueued after any successful TLS configuration, whether
	 * or not TLS was already on.
	 */
	private void processSyslogCertUpdatedSystemEvent(int hmcID) {
		String hmcName = "";
		if (NISystemEventAgent.isSystemEventEnabled()) {
			try {
				NIConfigQueryResult queryResult = NIHMCPhysicalConfigurationServiceAgent.
						getInstance().getHMCEnclosures();
				if (queryResult != null && !queryResult.getResourceList().isEmpty()) {
					for (int i = 0; i < queryResult.getResourceList().size(); i++) {
						NIHMCEnclosureImpl hmc = (NIHMCEnclosureImpl) queryResult.getResourceList().get(i);
						if (hmcID == hmc.getHardwareManagementConsoleNumber())
							hmcName = hmc.getHostName();
					}
				}
			} catch (Exception e) {
				logger.error("Could not get HMC info from RMC!");
				logger.throwable(e);
			}

			NISystemEventImpl systemEvent = new NISystemEventImpl(260, 1,
					new Object[] {hmcID, hmcName},
					new String[] {new Integer(hmcID).toString(), hmcName});
			NISystemEventAgent.getSystemEventAgent().enqueueSystemEvent(systemEvent);
		}
	}
	
	/**
	 * Sent only from disableTLS, and only when the preceding query did not report TLS as disabled.
	 */
	private void processTLSDisabledSystemEvent(int hmcID) {
		String hmcName = "";
		if (NISystemEventAgent.isSystemEventEnabled()) {
			if (NISystemEventAgent.isSystemEventEnabled()) {
				try {
					NIConfigQueryResult queryResult = NIHMCPhysicalConfigurationServiceAgent.
							getInstance().getHMCEnclosures();
					if (queryResult != null && !queryResult.getResourceList().isEmpty()) {
						for (int i = 0; i < queryResult.getResourceList().size(); i++) {
							NIHMCEnclosureImpl hmc = (NIHMCEnclosureImpl) queryResult.getResourceList().get(i);
							if (hmcID == hmc.getHardwareManagementConsoleNumber())
								hmcName = hmc.getHostName();
						}
					}
				} catch (Exception e) {
					logger.error("Could not get HMC info from RMC!");
					logger.throwable(e);
				}
			}

			NISystemEventImpl systemEvent = new NISystemEventImpl(259, 1,
					new Object[] {hmcID, hmcName},
					new String[] {new Integer(hmcID).toString(), hmcName});
			NISystemEventAgent.getSystemEventAgent().enqueueSystemEvent(systemEvent);
		}
	}
	
	/**
	 * Used by both enableTLS and disableTLS before changing anything, so its failure code aborts
	 * those operations.
	 */
	public NISyslogTLSQueryResult isTLSEnabled(int hmcID) {
		List<NISyslogProtocolStatus> states = new ArrayList<NISyslogProtocolStatus>();
		
		//validate the hmc
		if (!runOnCurrentHMC(hmcID)) {
			logger.debug_general("hmc = " + hmcID + ". Won't run on this HMC");
			return new NISyslogTLSQueryResultImpl(states, true, 0L);
		}
		Process p = NIProcessUtil.startProcess(RS_SYSLOG_UTILS, new String[]{"--queryTLS"}, null, null);
		if (p == null || p.getInputStream() == null) {
			return new NISyslogTLSQueryResultImpl(states, false, -1099688122L);
		}
		int returnCode = -1;
		
		try {
        	states = parseQueryTLSOutput(p);
            returnCode = p.waitFor();
            logger.debug_general("Return code = " + returnCode);
		} catch (Exception e) {
			logger.throwable(e);
		} finally {
			p.destroy();
		}
		
		int reasonCode = getReasonCode(returnCode, false);
		// A clean exit with no parsed state is reported as its own failure code rather than as
		// success.
		if (returnCode == 0  && states.size() == 0) {
			reasonCode = -1099688113;
		}
		logger.debug_general("reasonCode = " + reasonCode);
		return new NISyslogTLSQueryResultImpl(states, reasonCode == 0, reasonCode);
	}
}
