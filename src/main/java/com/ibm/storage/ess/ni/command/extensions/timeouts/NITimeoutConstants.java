package com.ibm.storage.ess.ni.command.extensions.timeouts;

/**
 * All values are in milliseconds. Interface fields are implicitly public static final.
 */
public interface NITimeoutConstants
{
	public static long NO_TIMEOUT=0;		// zero means no timeout
	public static long ONE_MINUTE=60*1000; 	// milliseconds in a minute
	public static long ONE_SECOND=1000;
	/**
	 * The literal product is evaluated in int before widening to long. 86,400,000 fits, but a
	 * literal over about 24 days would overflow.
	 */
	public static long ONE_DAY= 24*60*60*1000;

	public static long SET_SUBSCRIBER_TIMEOUT=5*ONE_MINUTE;
	public static long SECURITY_SERVICE_TIMEOUT= 5*ONE_MINUTE;
	public static long INITIAL_CONFIG_SERVICE_TIMEOUT=5*ONE_MINUTE;
	public static long ESSNI_SERVICE_TIMEOUT=5*ONE_MINUTE;
	public static long DOMAIN_SERVICE_GETS_TIMEOUT=5*ONE_MINUTE;
	public static long DEFAULT_COMMAND_TIMEOUT=15*ONE_MINUTE;
	public static long GET_PEER_HMC_TIMEOUT=20*ONE_SECOND;
	public static long GET_STORAGE_PLEX_TIMEOUT=20*ONE_SECOND;
	public static long FASTCCW_TIMEOUT=30 * ONE_SECOND;		// read and write is 1/3 of this

	/**
	 * 130 minutes is 7,800,000 ms.
	 */
	public static long MAX_COMMAND_TIMEOUT=ONE_MINUTE*130;
	
	/**
	 * The default timeout amount used when no method is specified.
	 */
	public static long NULL_METHOD_COMMAND_TIMEOUT = ONE_MINUTE*5;
	
	/**
	 * The timeout amount for the marrayPredictCommand.
	 */
	public static long PREDICT_ASSIGNMENT_TIMEOUT = ONE_MINUTE*60;

	/**
	 * The timeout amount for the marrayAssignCommand.
	 */
	public static long ASSIGN_WITHOUT_PREDICT_TIMEOUT = DEFAULT_COMMAND_TIMEOUT*2;
}
