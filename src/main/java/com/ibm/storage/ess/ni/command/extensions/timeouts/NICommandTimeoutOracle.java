/*
 * Picks a timeout in milliseconds for a remote call or a command. For a reflected method, it takes
 * the method's declaring class and finds that class's table in tableMap, falling back to
 * defaultTimeoutTable. It then walks the table's regex rows in order, and the first row whose
 * pattern matches the whole method name supplies the calculator. Commands are looked up by exact
 * class in tableCmd. The two fast CCW calculators hold per-token and overall limits that the
 * static setters change for every caller, so all callers share that state.
 */
package com.ibm.storage.ess.ni.command.extensions.timeouts;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NIGetPeerHMCAddressCommand;
import com.ibm.storage.ess.ni.command.extensions.NIGetStoragePlexIDCommand;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIMArrayConfigService;
import com.ibm.storage.ess.ni.services.NISecurityService;
import com.ibm.storage.ess.ni.util.NIClassToObjectTreeMap;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NICommandTimeoutOracle implements NITimeoutConstants
{
	/**
	 * default class timeout calculator.  more complext classes will have their own required
	 */
	private static NITimeoutCalculator setSubscriberCalculator = new NISimpleTimeoutCalculator(SET_SUBSCRIBER_TIMEOUT);
	private static NITimeoutCalculator initConfigCalculator = new NISimpleTimeoutCalculator(INITIAL_CONFIG_SERVICE_TIMEOUT);
	private static NITimeoutCalculator securityCalculator = new NISimpleTimeoutCalculator(SECURITY_SERVICE_TIMEOUT);
	private static NITimeoutCalculator essniCalculator = new NISimpleTimeoutCalculator(ESSNI_SERVICE_TIMEOUT);
	private static NITimeoutCalculator domainGetsCalculator = new NISimpleTimeoutCalculator(DOMAIN_SERVICE_GETS_TIMEOUT);
	private static NITimeoutCalculator defaultCalculator = new NISimpleTimeoutCalculator(DEFAULT_COMMAND_TIMEOUT);
	/**
	 * These two are reached only through tableCmd by command class, never through the method
	 * tables; each gives 20 seconds.
	 */
	private static NITimeoutCalculator getPeerHMCCalculator = new NISimpleTimeoutCalculator(GET_PEER_HMC_TIMEOUT);
	private static NITimeoutCalculator getStoragePlexCalculator = new NISimpleTimeoutCalculator(GET_STORAGE_PLEX_TIMEOUT);
	private static NITimeoutCalculator createAuxVolCalculator = new NIAuxVolTimeoutCalculator();
	/**
	 * Unlike the simple calculators, this one and the next keep a per-token map and an overall
	 * limit that the setters below change.
	 */
	private static NITimeoutCalculator fastCCWCalculator = new NIFastCCWTimeoutCalculator(FASTCCW_TIMEOUT);
	/**
	 * Backs the read, send and ack rows: 30000 / 3 = 10000 ms.
	 */
	private static NITimeoutCalculator fastRWCCWCalculator = new NIFastCCWTimeoutCalculator(FASTCCW_TIMEOUT / 3);
	// By default, the predictAssignment command's timeout is 1 hour while other marray commands' timeout is 30 minutes.
	private static NITimeoutCalculator marrayPredictCalculator = new NISimpleTimeoutCalculator(PREDICT_ASSIGNMENT_TIMEOUT);
	/**
	 * Serves every NIMArrayConfigService method except predictAssignment, which the row above it
	 * catches first.
	 */
	private static NITimeoutCalculator marrayCalculator = new NIMarrayTimeoutCalculator();

	private static final Logger logger = NILoggerFactory.getLogger(NICommandTimeoutOracle.class);

	/**
	 * Maps a command's exact runtime class to its calculator; getTimeout(NICommand) reads it.
	 */
	private static Hashtable tableCmd = new Hashtable();
	/**
	 * Used for any declaring class not in tableMap: setSubscriber gets 5 minutes, and any other
	 * name gets 15.
	 */
	private static Object[][] defaultTimeoutTable = {
		{Pattern.compile("setSubscriber"), setSubscriberCalculator},
		{Pattern.compile(".*"), defaultCalculator}
	};
	private static Object[][] initConfigTimeoutTable = {
		{Pattern.compile(".*"), initConfigCalculator}
	};
	private static Object[][] securityTimeoutTable = {
		{Pattern.compile(".*"), securityCalculator}
	};
	private static Object[][] essniTimeoutTable = {
		{Pattern.compile(".*"), essniCalculator}
	};
	/**
	 * For example, getVolumes on NIDomainService gets 5 minutes, while setVolumes falls to the
	 * 15-minute default.
	 */
	private static Object[][] domainServiceTimeoutTable = {
		{Pattern.compile("get.*"), domainGetsCalculator},
		{Pattern.compile(".*"), defaultCalculator}
	};
	private static Object[][] logicalConfigServiceTimeoutTable = {
		{Pattern.compile("createAuxVolumes"), createAuxVolCalculator},
		{Pattern.compile(".*"), defaultCalculator}
	};
	// Note that Regular expression patterns should be from most specific to least specific.
	private static Object[][] fastCCWServiceTimeoutTable = {
			{Pattern.compile("read"), fastRWCCWCalculator},
			{Pattern.compile("send"), fastRWCCWCalculator},
			{Pattern.compile("ack"), fastRWCCWCalculator},
			{Pattern.compile(".*"), fastCCWCalculator}
	};
	private static Object[][] marrayPredictAssignmentTable = {
			{Pattern.compile("predictAssignment"), marrayPredictCalculator},
			{Pattern.compile(".*"), marrayCalculator}
	};

	/**
	 * Keyed by service interface class, with each value being one of the pattern tables above.
	 */
	private static TreeMap tableMap = new NIClassToObjectTreeMap();

	/**
	 * Static initializers run in text order, so the tables and calculators must be declared above
	 * these blocks or null would be stored.
	 */
	static
	{
		tableMap.put(NIInitialConfigurationService.class, initConfigTimeoutTable);
		tableMap.put(NISecurityService.class, securityTimeoutTable);
		tableMap.put(NIESSNIService.class, essniTimeoutTable);
		tableMap.put(NIDomainService.class, domainServiceTimeoutTable);
		tableMap.put(NILogicalConfigurationService.class, logicalConfigServiceTimeoutTable);
		tableMap.put(NIInternalFCCWService.class,fastCCWServiceTimeoutTable);
		tableMap.put(NIMArrayConfigService.class, marrayPredictAssignmentTable);
	}

	static
	{
		tableCmd.put(NIGetPeerHMCAddressCommand.class, getPeerHMCCalculator);
		tableCmd.put(NIGetStoragePlexIDCommand.class, getStoragePlexCalculator);
	}

	/**
	 * Return a timeout in milliseconds for the method specified
	 * @param method a <code>Method</code> specifying the method and class we are looking for
	 * @param args an array of objects passed as parameters
	 * @return the timeout in milliseconds.  Will return the default timeout if the method is not in here
	 */
	public static long getTimeout(Method method, Object[] args)
	{
		long timeout = DEFAULT_COMMAND_TIMEOUT;

		if(method != null)
		{
			// The key is the declaring class, so an inherited method is looked up under the type
			// that declares it, not the proxied one.
			Class otc = method.getDeclaringClass();
			Object[][] table = null;
			if(tableMap.containsKey(otc))
			{
				table = (Object[][])tableMap.get(otc);
			}
			else
			{
				table = defaultTimeoutTable;
			}

			// Rows are tried in order. Each table here ends with ".*", so for a non-null method
			// the loop always returns from inside.
			for(int i = 0; i < table.length; ++i)
			{
				Pattern nameMatchPattern = (Pattern)table[i][0];
				Matcher nameMatcher = nameMatchPattern.matcher(method.getName());

				// matches() needs the whole name to match, so "read" catches read but not
				// readData, which falls through to ".*".
				if(nameMatcher.matches())
				{
					NITimeoutCalculator calculator = (NITimeoutCalculator)table[i][1];

					return calculator.calculateTimeout(method, args);
				}
			}
		}
		else
		{
			// A null method gets 5 minutes instead of the 15-minute default.
			timeout = NULL_METHOD_COMMAND_TIMEOUT;
		}

		return timeout;
	}

	/**
	 * return the timeout for a command
	 * @param cmd
	 * @return a timeout in milliseconds
	 */
	public static long getTimeout(NICommand cmd)
	{
		// With no entry for the command class, the result is 15 minutes / 3 = 5 minutes.
		long timeout = DEFAULT_COMMAND_TIMEOUT/3;
		// The lookup uses the exact class, so a subclass of a listed command gets the default. cmd
		// must not be null.
		NITimeoutCalculator calculator = (NITimeoutCalculator)tableCmd.get(cmd.getClass());
		if(calculator != null)
		{
			// Uses the calculator's no-argument form, because no method or arguments are available
			// here.
			timeout = calculator.calculateTimeout();
		}
		return timeout;
	}

	/**
	 * Additional API needed for Fast CCW interface
	 * @param token
	 * @param timeout
	 */
	public static void setFastCCWTimeout(String token, long timeout)
	{
		logger.debug_general("setFastCCWTimeout() is called for token " + token + ", Timeout is " +
				timeout + ".");
		// These casts hold because both fields are built as NIFastCCWTimeoutCalculator above.
		NIFastCCWTimeoutCalculator fastCCWCalc = ((NIFastCCWTimeoutCalculator)fastCCWCalculator);
		NIFastCCWTimeoutCalculator fastRWCCWCalc = ((NIFastCCWTimeoutCalculator)fastRWCCWCalculator);
		fastCCWCalc.setTimeout(token, timeout);
		// Long division truncates, so 10000 becomes 3333 ms for read, send and ack on this token.
		fastRWCCWCalc.setTimeout(token, timeout/3);
	}

	public static void setOverallFastCCWTimeout(long overallTimeout)
	{
		// Zero or negative values are ignored, leaving the current overall limits in place.
		if(overallTimeout <= 0)
		{
			return;
		}

		logger.debug_general("setOverallFastCCWTimeout is called, Timeout is " +	overallTimeout + ".");
		NIFastCCWTimeoutCalculator fastCCWCalc = ((NIFastCCWTimeoutCalculator)fastCCWCalculator);
		NIFastCCWTimeoutCalculator fastRWCCWCalc = ((NIFastCCWTimeoutCalculator)fastRWCCWCalculator);
		fastCCWCalc.setOverallTimeout(overallTimeout);
		fastRWCCWCalc.setOverallTimeout(overallTimeout/3);
	}

	public static void removeFastCCWTimeout(String token)
	{
		logger.debug_general("removeFastCCWTimeout is called for token " + token + ".");
		NIFastCCWTimeoutCalculator fastCCWCalc = ((NIFastCCWTimeoutCalculator)fastCCWCalculator);
		NIFastCCWTimeoutCalculator fastRWCCWCalc = ((NIFastCCWTimeoutCalculator)fastRWCCWCalculator);
		fastCCWCalc.removeTimeout(token);
		// The token is dropped from both maps, so its calls go back to the overall limits.
		fastRWCCWCalc.removeTimeout(token);
	}
}
