/*
 * Collects the numeric channel IDs, port numbers, timeouts and HMC/MN server names shared by the
 * message-router code. Every field is declared in an interface, so each one is implicitly public,
 * static and final, including those written without final. Classes reach the values either by
 * implementing the interface or by a qualified reference.
 */
package com.ibm.storage.ess.ni.messageRouter.common;

public interface NIESSNIConstants 
{

	public static int CHANNEL_LPAR                         		= 1;
    public static int CHANNEL_ESSNI_SERVER_MANAGER         		= 2;
    public static int CHANNEL_ESSNI_SERVER_RECEIVER        		= 4;
	public static final String HMC_DOMAIN_NAME					= "HMC";
	public static final String HMC2_SERVER_NAME					= "HMC2";
	/**
	 * Each numeric HMC ID sits beside the server name and display suffix that share its digit, as
	 * in HMC2, 2 and -R1FHMC2.
	 */
	public static final int  HMC2_ID				            = 2;
	public static final String HMC2_DISPLAY_ID					= "-R1FHMC2";
	public static final String HMC1_SERVER_NAME					= "HMC1";
	public static final int  HMC1_ID				            = 1;
	public static final String HMC1_DISPLAY_ID					= "-R1FHMC1";
	public static final String MN1_SERVER_NAME					= "MN1";
	public static final String MN0_SERVER_NAME					= "MN0";
	public static final String MN_DOMAIN_NAME					= "MN";
	/**
	 * Has the value 2, the same as CHANNEL_ESSNI_SERVER_MANAGER. A switch over channel IDs
	 * therefore cannot use both as case labels without a duplicate-label compile error.
	 */
	public static int COMMAND_AGENT_HMC_PROCESS_CHANNEL_ID 		= 2;

	public static int CHANNEL_COMMAND_AGENT_MONITOR		   		= 5;
	public static int CHANNEL_ESSNI_SECURITY_AGENT		   		= 6;
	public static int CHANNEL_ESSNI_RESYNC_OBJECT		   		= 7;
	public static int SET_PEER_CHANNEL_ID  				   		= 8;
	public static int CHANNEL_MR_HEARTBEAT               		= 9;
	public static int CHANNEL_INITIAL_CONFIG               		= 10;
	public static int CHANNEL_EKM_RESPONSE                 		= 11;
	public static int CHANNEL_HMC_EKM_HEARTBEAT            		= 12;
	public static int CHANNEL_PEER_CMD_MANAGER		       		= 13;
	public static int CHANNEL_CEC_RESPONSE_ACK             		= 14;
	public static int CHANNEL_MRPD_RESPONSE						= 15;
	public static int SYSTEM_EVENT_AGENT_CHANNEL_ID        		= 16;
	public static int SYSTEM_EVENT_MANAGER_CHANNEL_ID      		= 17;
	public static int SYSTEM_EVENT_PEER_EXCHANGE_CHANNEL_ID		= 18;
	public static int SYSTEM_EVENT_DATABASE_MANAGER_CHANNEL_ID  = 19;
	public static int CHANNEL_HMC_RESPONSE				   		= 20;
	public static int CHANNEL_PEER_HMC_RESPONSE            		= 21;
	public static int CHANNAL_PERFORMANCE_QUERY_RESPONSE 	 	= 22;
	public static int CHANNEL_KMIP_RESPONSE 					= 23;
	public static int CHANNEL_ESSNI_EVENT_VALIDATOR_RECEIVER   	= 24;
	public static int CHANNEL_HMC_KEY_RESPONSE                 	= 25;
	public static int CHANNEL_LPAR_RESPONSE_RECEIVER           	= 26;
	public static int CHANNEL_REMOTE_SERVER_RECEIVER			= 27;
	
	/**
	 * Lies far above the channel block that ends at 27, so it does not collide with any of those
	 * small channel numbers.
	 */
	public static int CHANNEL_MESSAGE_ROUTER_ID            		= 666;	
	public static int ESS_SERVER_PORT1                     	    = 1720;
	public static int ESS_SERVER_PORT2                          = 1732;
	public static int ESS_BROADCAST_PORT1                     	= 1730;
	public static int ESS_BROADCAST_PORT2                     	= 1731;	
	public static int ESS_BROADCAST_PORT3                     	= 1721;	
	/**
	 * If the outbound ports are counted upward from BASE_OUTBOUND_PORT_VALUE, 35 ports cover 1760
	 * through 1794, and 1794 equals BOX_INFO_SERVER_PORT.
	 */
	public static int MAX_OUTBOUND_PORTS                        = 35;
	public static int BASE_OUTBOUND_PORT_VALUE			        = 1760;
	
    // Event agent and event manager channel IDs
    public static int EVENT_AGENT_CHANNEL_ID               = 1711;
    public static int EVENT_MANAGER_CHANNEL_ID             = 1710;
    public static int SOCKET_CONNECTION_TIMEOUT            = 5000; // 5 sec.

    //Call home server and agent IDs
    public static int CALL_HOME_SERVER_CHANNEL_ID          = 911;
    public static int CALL_HOME_AGENT_CHANNEL_ID           = 119;
    
    // NI acknowledgement timeout
    public static int NI_ACK_TIMEOUT = 30000; // 30 sec.
    /**
     * Is negative, so it cannot equal any channel, port or ID value defined here, since all of
     * those are positive.
     */
    public static int CHANNEL_INVALID = -1;

	public static int BOX_INFO_SERVER_PORT					 = 1794;
	
	/**
	 * Holds the name of a property key, not a file path itself.
	 */
	public static String DEBUG_PROPERTY_FILE = "essni.debug.file";

	

}
