/*
 * Runs a firewall script under /opt/esshmc/bin to turn IP-restriction requests into changes, and
 * parses the script's listing output back into restriction and suspend resource objects. Configure
 * and suspend requests use the first entry aimed at this HMC (its own number, or 0). Each such
 * entry is validated, built into a command line from its fields and the list of setters the caller
 * invoked, and run; the exit code is mapped to a result code. Queries run the script's list
 * option, merge the output lines per interface and direction, and fill each interface's address
 * from an RMC query. The whitelist check compares the calling client's address, taken from the
 * current command thread, with that query result.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.application.resource.NIHMCFirewallIPRestriction;
import com.ibm.storage.ess.ni.application.resource.NIIPRestrictionSuspend;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NIHMCFirewallIPRestrictionImpl;
import com.ibm.storage.ess.ni.resource.NIIPRestrictionSuspendImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIHMCAccessResultImpl;
import com.ibm.storage.ess.ni.services.NIConfigHMCFirewallService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Kept as a lazily created singleton; the only instance field is the logger, and every method
 * recomputes this HMC's number from the router metadata on each call.
 */
public class NIConfigHMCFirewallServiceAgent implements NIConfigHMCFirewallService {
    private Logger logger = NILoggerFactory.getLogger(this.getClass());

    /**
     * Created on the first getInstance call and reused afterwards; the private constructor keeps
     * other code from making more instances.
     */
    private static NIConfigHMCFirewallServiceAgent hmcFirewallServiceAgent = null;

    /**
     * Every configure, suspend and list command starts with this path, followed by space-separated
     * options that Runtime.exec splits into arguments.
     */
    private static final String RAS_SCRIPT = "/opt/esshmc/bin/rsIPAccessUtilities.sh";

    /**
     * Passed to buildConfigureCommand to ask for an enable/disable command; the address variant is
     * CMD_TYPE_CONFIGURE_IP.
     */
    private static final String CMD_TYPE_SWITCH_CHANGE = "switch";

    private static final String CMD_TYPE_CONFIGURE_IP = "configureIP";

    /**
     * Appended after each line the list command prints and used again to split that output, so
     * both sides depend on the same value.
     */
    private static final String LINE_SEPARATOR = "\r\n";

    private NIConfigHMCFirewallServiceAgent() {
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create separate
     * instances.
     */
    public static synchronized NIConfigHMCFirewallServiceAgent getInstance() {
        if (hmcFirewallServiceAgent == null) {
            hmcFirewallServiceAgent = new NIConfigHMCFirewallServiceAgent();
        }

        return hmcFirewallServiceAgent;
    }

    /**
     * Calling this interface, callers can configure the IP restrictions. This configuration can be
     * set for one or more ethernet interfaces, can be set for one or both directions, can be set
     * for one or more IP addresses, can be set for one or more port numbers if desired; can be set
     * for restrict access mode or permit access mode<br>
     * 
     * @param setVariablesArray
     *            Represent the IP address restrictions for one or more ethernet interfaces the
     *            firewall should use
     * @return Representation of a result or failure.
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    @Override
    public NIHMCAccessResult[] configureHMCFirewall(
            NIHMCFirewallIPRestriction[] setVariablesArray)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException
    {
        // The result starts as success for this HMC and is replaced on any failure; callers always
        // get a one-element array.
        NIHMCAccessResult[] results = new NIHMCAccessResult[1];
        results[0] = new NIHMCAccessResultImpl(true, 0, getHMC());

        // A null or empty request is rejected with the same code used for an invalid parameter.
        if (setVariablesArray == null || setVariablesArray.length == 0) {
            results[0] = new NIHMCAccessResultImpl(false, -1099689422, getHMC());
            return results;
        }

        // Only the first restriction addressed to this HMC is processed
        for (NIHMCFirewallIPRestriction setVariables : setVariablesArray) {
            // Each entry must be an NIHMCFirewallIPRestrictionImpl, because its set-method list
            // and some setters are only reachable through the implementation.
            NIHMCFirewallIPRestrictionImpl rStriction = (NIHMCFirewallIPRestrictionImpl) setVariables;
            // An entry numbered 0 applies to whichever HMC runs this code, and entries for the
            // other HMC are skipped; if none match, the initial success result is returned without
            // running anything.
            if (setVariables.getHMCNum() != getHMC() && setVariables.getHMCNum() != 0) {
                continue;
            }

            // Validation failure of the matching entry ends the whole request, and no script runs
            // for it.
            if (!validParameterPassed(setVariables)) {
                results[0] = new NIHMCAccessResultImpl(false, -1099689422, getHMC());
                return results;
            }

            int rc = 0;
            int xcursorInd = 0;
            String command = "";

            // A restriction-type change wins over an address change: when both setters were
            // called, only the enable/disable command runs. If neither branch applies, for example
            // setIPAddresses with an empty array, rc stays 0 and success is reported.
            if (isChangeRestriction(rStriction)) {
                command = buildConfigureCommand(rStriction, CMD_TYPE_SWITCH_CHANGE);
                rc = executeRasScript(command);
            } else if (isIPAddressConfigured(rStriction)) {
                command = buildConfigureCommand(rStriction, CMD_TYPE_CONFIGURE_IP);
                rc = executeRasScript(command);
            }

            // Script exit codes 100 to 102 map to NI codes; any other non-zero code, including -1
            // from a failed exec, is reported unchanged.
            if (rc != 0) {
                xcursorInd = convertRASErrorCode2NICode(rc);
                results[0] = new NIHMCAccessResultImpl(false, xcursorInd, getHMC());
                break;
            }
            break;
        }

        return results;
    }

    /**
     * Calling this interface, callers can allow or disallow suspending the HMC IP restrictions.
     * 
     * @param setVariablesArray
     *            Represent the suspend settings of the IP address restrictions on the HMC
     * @return Representation of a result or failure.
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    @Override
    public NIHMCAccessResult[] setAllowSuspend(
            NIIPRestrictionSuspend[] setVariablesArray)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException
    {
        NIHMCAccessResult[] results = new NIHMCAccessResult[1];
        results[0] = new NIHMCAccessResultImpl(true, 0, getHMC());

        // As in configureHMCFirewall, a null or empty request yields the invalid-parameter code in
        // a one-element array.
        if (setVariablesArray == null || setVariablesArray.length == 0) {
            results[0] = new NIHMCAccessResultImpl(false, -1099689422, getHMC());
            return results;
        }

        int rc = 0;
        int xcursorInd = 0;

        for (NIIPRestrictionSuspend setVariables : setVariablesArray) {
            NIIPRestrictionSuspendImpl suspension = (NIIPRestrictionSuspendImpl) setVariables;
            // Only the first entry numbered 0 or equal to this HMC is used, because the loop
            // breaks after running one command; with no match, success is returned and nothing
            // runs.
            if (suspension.getHMCNum() != getHMC() && suspension.getHMCNum() != 0) {
                continue;
            }

            List<String> methodsList = suspension.getSetMethods();
            // The caller must have called setAllowSuspend on the entry; without it the request is
            // rejected before any script runs.
            if (!methodsList.contains("setAllowSuspend")) {
                results[0] = new NIHMCAccessResultImpl(false, -1099689422, getHMC());
                return results;
            }

            String command = "";
            if (methodsList.contains("setAllowSuspend")) {
                // An allowSuspend of 0 disables suspending; any other value, not only 1, enables
                // it.
                if (suspension.getAllowSuspend() == 0) {
                    command = RAS_SCRIPT + " -s disable";
                } else {
                    command = RAS_SCRIPT + " -s enable";
                }
            }

            // The exit code goes through the same mapping as configure requests.
            rc = executeRasScript(command);
            if (rc != 0) {
                xcursorInd = convertRASErrorCode2NICode(rc);
                results[0] = new NIHMCAccessResultImpl(false, xcursorInd, getHMC());
            }
            break;
        }
        return results;
    }

    /**
     * Calling this interface, callers can query the current IP address restrictions and the
     * suspend settings<br>
     * 
     * @return NIConfigQueryResults that can be one or more objects including
     *         NIHMCFirewallIPRestrictionImpl and NIIPRestrictionSuspend
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    @Override
    public NIConfigQueryResult getHMCFirewallConfigureOptions(int HMCNum)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException
    {
        // A query for the other HMC succeeds with an empty resource list rather than an error.
        if (HMCNum != getHMC() && HMCNum != 0) {
            return (new NIConfigQueryResultImpl(new ArrayList<>(), true, 0L));
        }

        ArrayList resultSet = new ArrayList<>();

        String command = buildQueryCommand();
        // If the script fails, the text read before the failure (possibly none) is parsed, and the
        // result is still marked successful.
        String results = executeQueryCommand(command);
        parseIPAddressRestrictions(resultSet, results);

        return (new NIConfigQueryResultImpl(resultSet, true, 0L));
    }

    private void parseIPAddressRestrictions(List resultSet, String results)
    {
        // String.split drops trailing empty strings, so the separator after the last line adds no
        // entry; empty output gives a single empty string, which is skipped below.
        String[] restrictions = results.split(LINE_SEPARATOR);
        if (restrictions == null || restrictions.length <= 0) {
            return;
        }

        Hashtable resultTable = new Hashtable();

        for (int xcurdx = 0; xcurdx < restrictions.length; xcurdx++) {
            String restriction = restrictions[xcurdx];
            if (restriction == null || restriction.isEmpty()) {
                continue;
            }

            // Only the first underscore-separated part is used, as the interface name.
            String[] array = restriction.split("_");
            if (array == null || array.length <= 0) {
                continue;
            }

            NIHMCFirewallIPRestriction setVariables = null;
            String interfaceName = "";
            // 1 = inbound, 2 = outbound
            int restrictionDirection = 1;
            // Interface lines are tested first, so a line starting with eth that also mentions
            // suspend is handled as an interface line.
            if (restriction.startsWith("eth") && restriction.contains("=")) {
                interfaceName = array[0];
                String key = interfaceName + "-" + "in";
                // Only the text out= marks an outbound line; every other interface line is keyed
                // and stored as inbound.
                if (restriction.contains("out=")) {
                    restrictionDirection = 2;
                    key = interfaceName + "-" + "out";
                }

                // Only eth2, in any case, maps to interface 2; any other name maps to 1.
                int ethernetInterface = array[0].equalsIgnoreCase("eth2") ? 2 : 1;
                setVariables = null;
                if (!resultTable.containsKey(key)) {
                    setVariables = new NIHMCFirewallIPRestrictionImpl(getHMC(), ethernetInterface,
                            2, restrictionDirection, null, true);
                } else {
                    setVariables = (NIHMCFirewallIPRestriction) resultTable.get(key);
                }

                // The RMC lookup runs while the entry still has no address. An empty answer from
                // queryNetworkInfo leaves it empty, so the next line for the same key queries
                // again.
                if (setVariables.getEthernetIP() == null || setVariables.getEthernetIP().isEmpty()) {
                    String equivIP = queryNetworkInfo(array[0]);
                    ((NIHMCFirewallIPRestrictionImpl) setVariables).setEthernetIP(equivIP);
                }

                if (restriction.contains("status")) {
                    // The value after the first equals sign is the status; enabled, in any case,
                    // gives type 1 and any other text gives 2.
                    String type = restriction.substring(restriction.indexOf("=") + 1);
                    setVariables.setRestrictionType(type.equalsIgnoreCase("enabled") ? 1 : 2);
                } else {
                    String subnet = restriction.substring(restriction.indexOf("=") + 1);
                    // Addresses after the first equals sign are separated by semicolons.
                    String[] subnets = subnet.split(";");
                    List subnetList = new ArrayList();
                    String portStr;
                    // Entries may carry a port list as "subnet(port,port,...)"
                    for (String str : subnets) {
                        if (str.contains("(")) {
                            portStr = str.substring(0, str.indexOf("("));
                            String ports = str.substring(str.indexOf("(") + 1, str.length() - 1);
                            String[] portArr = ports.split(",");
                            subnetList.add(portStr);
                            setVariables.setPorts(Arrays.asList(portArr), portStr);
                        } else {
                            subnetList.add(str);
                        }
                    }

                    String[] subnetArr = (String[]) subnetList.toArray(new String[subnetList.size()]);
                    setVariables.setIPAddresses(subnetArr);
                }
                ((NIHMCFirewallIPRestrictionImpl) setVariables).getSetMethods().clear();
                resultTable.put(key, setVariables);
            } else if (restriction.contains("suspend") && restriction.contains("=")) {
                // All suspend lines share one entry, whose fields are set one by one as lines are
                // read.
                String key = "suspend";
                NIIPRestrictionSuspend suspension = null;
                if (!resultTable.containsKey(key)) {
                    suspension = new NIIPRestrictionSuspendImpl(getHMC(), 0, 1, false);
                } else {
                    suspension = (NIIPRestrictionSuspend) resultTable.get(key);
                }
                resultTable.put(key, suspension);

                String status = restriction.substring(restriction.indexOf("=") + 1);
                // Only yes, in any case, counts as true, and any other value gives 0 and false. A
                // line containing allow_suspend sets the allow flag; any other suspend line sets
                // the suspended state.
                int allowSuspend = "yes".equalsIgnoreCase(status) ? 1 : 0;
                boolean isSuspended = "yes".equalsIgnoreCase(status) ? true : false;

                if (restriction.contains("allow_suspend")) {
                    suspension.setAllowSuspend(allowSuspend);
                } else {
                    ((NIIPRestrictionSuspendImpl) suspension).setSuspended(isSuspended);
                }
            }
        }

        // Interface entries and the suspend entry end up in the same list, in the Hashtable's own
        // order rather than line order, so callers must test each element's type.
        resultSet.addAll(resultTable.values());
    }

    /**
     * Runtime.exec(String) splits the command on whitespace, so no single argument may contain a
     * space. If exec or waitFor throws, this returns -1 and the log records the exception.
     */
    private int executeRasScript(String cmdString)
    {
        int rc = 0;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(cmdString);
            // Waits for the script to exit, so each call blocks its thread until the firewall
            // change finishes.
            rc = process.waitFor();
            logger.debug_general("Execute command " + cmdString + " with exit code " + rc);
        } catch (Exception e) {
            rc = -1;
            logger.error("Executing command " + cmdString
                    + " encountered an exception");
            logger.throwable(e);
        } finally {
            // Destroying after waitFor releases the process; it also ends the child if exec
            // succeeded but waiting threw.
            if (process != null)
                process.destroy();
        }

        return rc;
    }

    private String executeQueryCommand(String cmdString)
    {
        // Collects every stdout line, each followed by LINE_SEPARATOR, which
        // parseIPAddressRestrictions later splits on.
        StringBuffer sb = new StringBuffer();
        BufferedReader input = null;
        String line = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(cmdString);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Standard output is read to the end before waitFor, so the script cannot stall on a
            // full output pipe while this thread waits for it to exit.
            while ((line = input.readLine()) != null) {
                sb.append(line).append(LINE_SEPARATOR);
            }
            // The exit code is only logged; callers see just the text, and on an exception they
            // get whatever lines were read before it.
            int retcode = process.waitFor();
            logger.debug_general("Execute command " + cmdString + " with exit code " + retcode);
        } catch (Exception e) {
            logger.error("Executing command " + cmdString
                    + " encountered an exception");
            logger.throwable(e);
        } finally {
            if (process != null)
                process.destroy();
        }

        return sb.toString();
    }

    private boolean validParameterPassed(NIHMCFirewallIPRestriction setVariables)
    {
        if (setVariables == null) {
            return false;
        }

        NIHMCFirewallIPRestrictionImpl rStriction = (NIHMCFirewallIPRestrictionImpl) setVariables;
        // At least one of setIPAddresses or setRestrictionType must have been called; a request
        // that only sets ports or a delay is rejected.
        if (!rStriction.getSetMethods().contains("setIPAddresses")
                && !rStriction.getSetMethods().contains("setRestrictionType")) {
            return false;
        }

        if (rStriction.getSetMethods().contains("setIPAddresses")) {
            // A null or empty address array is accepted here, and configureHMCFirewall then runs
            // no address command for it.
            if (rStriction.getIPAddresses() != null && rStriction.getIPAddresses().length > 0) {
                List<String> ipList = new ArrayList();
                for (String ip : rStriction.getIPAddresses()) {
                    if (ip == null) {
                        continue;
                    }

                    if (ip.contains("-")) {
                        // The -1 limit keeps trailing empty parts, so a-b-c fails the length check
                        // and a- fails the address check.
                        String[] ips = ip.split("-", -1);
                        if (ips.length != 2) {
                            return false;
                        }
                        ipList.add(ips[0]);
                        ipList.add(ips[1]);
                    } else if (ip.contains("/")) {
                        // Only the part before the slash is checked as an address; the prefix must
                        // parse as an integer from 1 to 32.
                        String[] ips = ip.split("/", -1);
                        if (ips.length != 2) {
                            return false;
                        }
                        ipList.add(ips[0]);
                        try {
                            int networkId = Integer.parseInt(ips[1]);
                            if (networkId < 1 || networkId > 32) {
                                return false;
                            }
                        } catch (Exception e) {
                            return false;
                        }
                    } else {
                        ipList.add(ip);
                    }
                }

                if (!ipList.isEmpty()) {
                    for (String ip : ipList) {
                        if (!isIPAddress(ip)) {
                            return false;
                        }
                    }
                }
            }
        }

        // Ports are checked whenever any are present, even if setPorts was not recorded. Each must
        // be a numeric string from 1 to 65535, and an element that is not a String fails through
        // the caught cast.
        if (rStriction.getAllPorts() != null && rStriction.getAllPorts().size() > 0) {
            for (int xcurdx = 0; xcurdx < rStriction.getAllPorts().size(); xcurdx++) {
                try {
                    int portNum = Integer.parseInt((String) rStriction.getAllPorts().get(xcurdx));
                    if (portNum < 1 || portNum > 65535) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }

    private String buildConfigureCommand(NIHMCFirewallIPRestrictionImpl setVariables,
            String cmdType)
    {
        // Build interface value from setVariables
        String interfaceValue = " -i all";
        // An interface value other than 1 or 2 falls back to -i all.
        if (setVariables.getEthernetInterface() == 1) {
            interfaceValue = " -i eth1";
        } else if (setVariables.getEthernetInterface() == 2) {
            interfaceValue = " -i eth2";
        }

        // Build enable/disable flag from the restriction type
        String directionValue = " -d";
        // Restriction type 1 enables with -e; every other value disables with -d.
        if (setVariables.getRestrictionType() == 1) {
            directionValue = " -e";
        }

        // Build direction value from setVariables
        String restrictionDirecValue = " all";
        // A direction other than 1 or 2 falls back to all.
        if (setVariables.getRestrictionDirection() == 1) {
            restrictionDirecValue = " in";
        } else if (setVariables.getRestrictionDirection() == 2) {
            restrictionDirecValue = " out";
        }

        // Build subnet value from setVariables
        String subnetValue = " ";
        for (int xcurdx = 0; setVariables.getIPAddresses() != null
                && xcurdx < setVariables.getIPAddresses().length; xcurdx++) {
            subnetValue += "" + setVariables.getIPAddresses()[xcurdx] + ",";
        }
        subnetValue = subnetValue.substring(0, subnetValue.length() - 1);

        // Build port value from setVariables
        String portValue = " -p ";
        // Ports are joined the same way, so 22 and 443 give " -p 22,443".
        for (int xcurdx = 0; xcurdx < setVariables.getAllPorts().size(); xcurdx++) {
            portValue += "" + setVariables.getAllPorts().get(xcurdx) + ",";
        }
        portValue = portValue.substring(0, portValue.length() - 1);

        String command = null;

        // Example: type 1, direction 1, interface 1 and delay 30 give the script path followed by
        // -e in 30 -i eth1; without setDelaySeconds the number is left out.
        if (setVariables.getSetMethods().contains("setRestrictionType")
                && CMD_TYPE_SWITCH_CHANGE.equals(cmdType)) {
            if (setVariables.getSetMethods().contains("setDelaySeconds")) {
                command = RAS_SCRIPT + directionValue + restrictionDirecValue + " "
                        + setVariables.getDelaySeconds() + interfaceValue;
            } else {
                command = RAS_SCRIPT + directionValue + restrictionDirecValue + interfaceValue;
            }
        } else if (setVariables.getSetMethods().contains("setIPAddresses")
                && setVariables.getIPAddresses() != null && CMD_TYPE_CONFIGURE_IP.equals(cmdType)) {
            command = "";
            if (setVariables.isIPAddressAppended()) {
                command = RAS_SCRIPT + " -a" + restrictionDirecValue + subnetValue + interfaceValue;
            } else {
                command = RAS_SCRIPT + " -r" + restrictionDirecValue + subnetValue + interfaceValue;
            }

            if (setVariables.getSetMethods().contains("setPorts")) {
                command += portValue;
            }
        } else {
            // A command type that does not match the recorded setters gives an empty command.
            // configureHMCFirewall checks the matching setter before each call, so it never
            // reaches this branch.
            command = "";
        }

        return command;
    }

    /**
     * True exactly when the caller invoked setRestrictionType, whatever value it set.
     */
    private boolean isChangeRestriction(NIHMCFirewallIPRestrictionImpl setVariables)
    {
        List<String> methodsList = setVariables.getSetMethods();
        if (!methodsList.contains("setRestrictionType")) {
            return false;
        }

        return true;
    }

    /**
     * True when setIPAddresses was called with a non-null, non-empty array; validParameterPassed
     * has already checked the contents.
     */
    private boolean isIPAddressConfigured(NIHMCFirewallIPRestrictionImpl setVariables)
    {
        List<String> methodsList = setVariables.getSetMethods();
        if (!methodsList.contains("setIPAddresses") || setVariables.getIPAddresses() == null
                || setVariables.getIPAddresses().length <= 0) {
            return false;
        }

        return true;
    }

    private String buildQueryCommand()
    {
        return RAS_SCRIPT + " -l";
    }

    private int getHMC()
    {
        // Server name HMC1 gives 1 and any other name gives 2; requests compare their HMC number
        // with this value, and 0 in a request matches both.
        return NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 1 : 2;
    }

    /**
     * Only exit codes 100, 101 and 102 are translated, 0 stays 0, and any other value passes
     * through unchanged; 100 yields the same code used here for invalid parameters.
     */
    private int convertRASErrorCode2NICode(int rccode)
    {
        int code = rccode;

        if (rccode == 0) {
            code = 0;
        } else if (rccode == 100) {
            code = -1099689422;
        } else if (rccode == 101) {
            code = -1099689421;
        } else if (rccode == 102) {
            code = -1099689420;
        }

        return code;
    }

    /**
     * Looks up the address RMC reports for the named interface over the shared local session; a
     * missing response or an UnknownHostException gives the empty string.
     */
    private String queryNetworkInfo(String ethernet)
    {
        McQueryRsp[] mcqRsp = null;
        String ipAddress = "";
        long sessionHandle = startSession();
        mcqRsp = executeQuery(sessionHandle, "IBM.NetworkInterface");
        try {
            if (mcqRsp == null || mcqRsp.length <= 0) {
                return ipAddress;
            }
            ipAddress = extractIP4Eth(mcqRsp, ethernet);
        } catch (UnknownHostException e) {
            logger.error("Extracting IP for " + ethernet + " hit exception");
            logger.throwable(e);
        }
        return ipAddress;
    }

    private McQueryRsp[] executeQuery(long sessionHandle, String rmc)
    {
        McQueryRsp[] pSelectResponse = null;
        try {
            pSelectResponse = McApi.queryPSelect_BP(sessionHandle, rmc, null, null);
            if (pSelectResponse == null) {
                logger.error("Error reading from RMC. pSelectResponse = null " + rmc);
            } else {
                for (int xcurdx = 0; pSelectResponse != null
                        && xcurdx < pSelectResponse.length; xcurdx++) {
                    // Responses that carry an error are logged one by one, but the whole array is
                    // still returned; a CuException leaves the result null.
                    if (pSelectResponse[xcurdx].hasError()) {
                        logger.error("Error reading from RMC.  RMC Error Msg = "
                                + pSelectResponse[xcurdx].getErrorMessage() + " for RM  " + rmc
                                + " response number " + xcurdx);
                        if (pSelectResponse[xcurdx].getError().getErrorId() == 262154) {
                            logger.debug_general(rmc + " not available. ");
                        }
                    }
                }
            }
        } catch (CuException ce) {
            logger.error(
                    "Exception reading from RMC.  RMC Error Msg = " + ce.getErrorData().getErrorMessage());
            logger.throwable(ce);
        }

        return pSelectResponse;
    }

    /**
     * For each response, takes the Name attribute and then the IPAddress when that name equals the
     * target. A later matching response overwrites an earlier one, a response without Name keeps
     * the previous name, and no match returns the empty string.
     */
    private String extractIP4Eth(McQueryRsp[] pSelectResponse, String targetEth)
            throws UnknownHostException
    {
        String ethernet = null;
        String ipAddress = "";

        for (int xcurdx = 0; xcurdx < pSelectResponse.length; xcurdx++) {
            for (int ydx = 0; ydx < pSelectResponse[xcurdx].getAttributes().length; ydx++) {
                if (pSelectResponse[xcurdx].getAttributes()[ydx].getName().equals("Name")) {
                    ethernet = ((CtString) pSelectResponse[xcurdx].getAttributes()[ydx].getValue())
                            .getData();
                }
            }
            for (int ydx = 0; ydx < pSelectResponse[xcurdx].getAttributes().length; ydx++) {
                if (pSelectResponse[xcurdx].getAttributes()[ydx].getName().equals("IPAddress")) {
                    CtDataType ip = pSelectResponse[xcurdx].getAttributes()[ydx].getValue();
                    if (ethernet != null && ethernet.equals(targetEth)) {
                        ipAddress = ((CtString) ip).getData();
                        break;
                    }
                }
            }
        }

        return ipAddress;
    }

    /**
     * Returns 0 when no session could be obtained; errors are logged, not thrown.
     */
    private long startSession()
    {
        long sessHand = 0L;
        try {
            logger.debug_general("Connecting to RMC");
            try {
                // the local session all queries share, not a new one each time
                sessHand = NIMcSessionManager.getSession(NIMcSessionManager.localSession);
            } catch (CuException finalcuex) {
                logger.error("Unable to connect to RMC.");
                logger.throwable(finalcuex);
            }
        } catch (Exception cuex) {
            logger.error("General Exception in creation of meta data file attributes.");
            logger.throwable(cuex);
        }
        return sessHand;
    }

    private long[] getRangeFromIPSubnet(String subnet)
    {
        long[] rtLong = { 0L, 0L };
        if (subnet == null) {
            return rtLong;
        }

        if (subnet.contains("/")) {
            String[] subnets = subnet.split("/");
            if (subnets == null || subnets.length != 2) {
                return rtLong;
            }
            try {
                String ip = subnets[0];
                int networkId = Integer.parseInt(subnets[1]);
                // A prefix of 0 shifts by 32, giving mask 0 and the range 0 to 4294967295.
                rtLong[0] = getLongValue4IP(ip) & ((0xFFFFFFFFL << (32 - networkId)) & 0xFFFFFFFFL);
                rtLong[1] = (long) (rtLong[0] + (Math.pow(2, 32 - networkId) - 1));
            } catch (Exception e) {
                logger.error("Getting IP range hit exception for subnet " + subnet);
            }
        } else if (subnet.contains("-")) {
            // A range gives its two ends as written, without ordering them; an end that is not an
            // address converts to 0.
            String[] subnets = subnet.split("-");
            if (subnets == null || subnets.length != 2) {
                return rtLong;
            }
            try {
                for (int xcurdx = 0; xcurdx < subnets.length; xcurdx++) {
                    rtLong[xcurdx] = getLongValue4IP(subnets[xcurdx]);
                }
            } catch (Exception e) {
                logger.error("Getting IP range hit exception for subnet " + subnet);
            }
        }

        return rtLong;
    }

    private long getLongValue4IP(String ip)
    {
        long rtId = 0;
        if (!isIPAddress(ip)) {
            return rtId;
        }

        String[] array = ip.split("\\.");
        for (int xcurdx = 0; xcurdx < array.length; xcurdx++) {
            rtId += (long) (Long.parseLong(array[xcurdx]) * Math.pow(2, 24 - xcurdx * 8));
        }

        return rtId;
    }

    private boolean isIPAddress(String ip)
    {
        // Matches the whole string as four dot-separated decimal octets of 0 to 255, allowing
        // leading zeros up to three digits such as 010.
        return Pattern.matches(
                "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)", ip);
    }

    /**
     * Decides whether the client that sent the current command is covered by any address in this
     * HMC's restriction listing; a request for the other HMC succeeds without checking.
     */
    @Override
    public NIHMCAccessResult[] verifyIfClientInWhiteList(int HMCNum)
            throws NIServerException
    {
        NIHMCAccessResult[] results = new NIHMCAccessResult[1];
        if (HMCNum != getHMC() && HMCNum != 0) {
            results[0] = new NIHMCAccessResultImpl(true, 0, getHMC());
            return results;
        }

        // Starts as the not-in-list code and becomes 0 only on a match; any exception also ends in
        // this failure code.
        int rccode = -1099689419;

        // The calling thread must be the NICommandProcessor running the request, because the
        // client token comes from its current command.
        NICommandProcessor cProc = (NICommandProcessor) Thread.currentThread();
        NICommand reqCommand = cProc.getCommand();

        try {
            NIClientConnectionToken token = reqCommand.getID().getClientID();
            NIESSNIServiceAgent agent = new NIESSNIServiceAgent(
                    NICommunicationServer.getInstanceOf());
            NIClientDescriptor[] clientList = agent.whoOnServer();

            if (clientList == null || clientList.length == 0 || token == null) {
                results[0] = new NIHMCAccessResultImpl(false, rccode, getHMC());
                return results;
            }

            NIClientDescriptor descriptor = null;
            // The loop keeps going after a match, so if several descriptors carry the token, the
            // last one is used.
            for (int xcurdx = 0; xcurdx < clientList.length; xcurdx++) {
                if (clientList[xcurdx] == null || token == null
                        || !token.equals(clientList[xcurdx].getToken())) {
                    continue;
                }
                descriptor = clientList[xcurdx];
            }

            if (descriptor == null) {
                results[0] = new NIHMCAccessResultImpl(false, rccode, getHMC());
                return results;
            }

            String userIP = descriptor.getAddress().getHostAddress();
            // A client address that is not dotted IPv4 converts to 0, so it can only match a
            // listed string equal to it or a range that includes 0.
            long userIPVal = getLongValue4IP(userIP);

            // Reuses the listing query, so each check runs the list script and may query RMC for
            // interface addresses.
            NIConfigQueryResult configResult = getHMCFirewallConfigureOptions(getHMC());
            if (configResult == null || !configResult.isSuccessful()
                    || configResult.getResourceList() == null
                    || configResult.getResourceList().size() <= 0) {
                results[0] = new NIHMCAccessResultImpl(false, rccode, getHMC());
                return results;
            }

            // Every interface and direction entry is checked, whatever its enabled status or
            // direction; the suspend entry is skipped by the type test.
            for (int xcurdx = 0; xcurdx < configResult.getResourceList().size(); xcurdx++) {
                Object object = configResult.getResourceList().get(xcurdx);
                if ((object instanceof NIHMCFirewallIPRestriction) == false) {
                    continue;
                }

                NIHMCFirewallIPRestriction restriction = (NIHMCFirewallIPRestriction) object;

                String[] subnetArr = restriction.getIPAddresses();
                for (int ydx = 0; subnetArr != null && ydx < subnetArr.length; ydx++) {
                    if (subnetArr[ydx] == null) {
                        continue;
                    }

                    if (subnetArr[ydx].contains("/") || subnetArr[ydx].contains("-")) {
                        long[] ipArray = getRangeFromIPSubnet(subnetArr[ydx]);
                        if (userIPVal >= ipArray[0] && userIPVal <= ipArray[1]) {
                            rccode = 0;
                            results[0] = new NIHMCAccessResultImpl(true, rccode, getHMC());
                            return results;
                        }
                    } else if (subnetArr[ydx] != null && subnetArr[ydx].equals(userIP)) {
                        rccode = 0;
                        results[0] = new NIHMCAccessResultImpl(true, rccode, getHMC());
                        return results;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Verifying if user IP is in the white list hit exception");
            logger.throwable(e);
        }
        results[0] = new NIHMCAccessResultImpl(false, rccode, getHMC());
        return results;
    }
}
