package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.services.NIEventService;

import java.net.InetAddress;

/**
 * Contract a caller uses to send commands over the client's HMC connections and to query their
 * state. Timeouts at this level are in seconds. Methods other than connect are meant to be used
 * after a successful connect. The facade in this package answers with null, 0, false, or an
 * NIUnavailableServerException while it is not connected, instead of reaching the server.
 * getHMCsAddress, addPeerHMCConnection and changeInternalNetworkStatus are forwarded regardless of
 * connection state.
 */
public interface NIReliableCommunicationsClient {

	/**
	 * Sends the specified command to ESS server and its HMC.
	 * 
	 * @param command
	 *            the Command
	 * @return the Command that is the response to the command sent through this method.
	 * @exception NIServerException
	 *                if an error occurs on ESS server.
	 * @exception NIUnsupportedException
	 *                if a requested feature is not supported on the server, the callback handle registered when the client connected to the server, or the
	 *                underlying operating system or hardware.
	 * @exception NIUnavailableServerException
	 *                if an ESS server or HMC is unavailable.
	 * @exception NIUnauthorizedServerException
	 *                if access to an ESS server or ESS HMC is not allowed or the user failed to authenticated into the ESS server or ESS HMC.
	 * @see com.ibm.storage.ess.ni.command.extensions.NICommand
	 */

	public NICommand send(NICommand command) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException;

	/**
	 * Sends the specified command to ESS server only, not using HMC connection.
	 * 
	 * @param command
	 *            the Command
	 * @return the Command that is the response to the command sent through this method.
	 * @exception NIServerException
	 *                if an error occurs on ESS server.
	 * @exception NIUnsupportedException
	 *                if a requested feature is not supported on the server, the callback handle registered when the client connected to the server, or the
	 *                underlying operating system or hardware.
	 * @exception NIUnauthorizedServerException
	 *                if access to an ESS server or ESS HMC is not allowed or the user failed to authenticated into the ESS server or ESS HMC.
	 * @exception NIUnavailableServerException
	 *                if an ESS server or HMC is unavailable.
	 * @see com.ibm.storage.ess.ni.command.extensions.NICommand
	 */

	public NICommand sendLocal(NICommand command) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException;

	/**
	 * Sends a group of specified commands to ESS server and its HMC. If one of the command sent through this method fails, entire group fails. Canceling of
	 * in-flight commands is currently not supported. It is strongly recommended that this method is used to group together commands that are safe for the
	 * system to retry, such as looks or queries, since this method will always be retried for the configured number of retries. The appropriateness of
	 * retrying commands will depend on the circumstances and the application.
	 * 
	 * @param commands
	 *            an array of Commands
	 * @return an array of Commands that are the response of the commands sent through this method.
	 * @exception NIServerException
	 *                if an error occurs on ESS server.
	 * @exception NIUnsupportedException
	 *                if a requested feature is not supported on the server, the callback handle registered when the client connected to the server, or the
	 *                underlying operating system or hardware.
	 * @exception NIUnauthorizedServerException
	 *                if access to an ESS server or ESS HMC is not allowed or the user failed to authenticated into the ESS server or ESS HMC.
	 * @exception NIUnavailableServerException
	 *                if an ESS server or HMC is unavailable.
	 * 
	 * @return an array containing the responses to the commands
	 * @see com.ibm.storage.ess.ni.command.extensions.NICommand
	 */

	public NICommand[] sendGroup(NICommand[] commands) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException;

	/**
	 * Sends a group of specified commands to ESS server and its HMC. If one of the commands sent through this method fails, all other commands may or may
	 * not be executed. Some commands will be sent in parallel with others if there are multiple connections. It is strongly recommended that this method is
	 * used to group together commands that are safe for the system to retry, such as looks or queries, since this method will always be retried for the
	 * configured number of retries. The appropriateness of retrying commands will depend on the circumstances and the application.
	 * 
	 * @param commands
	 *            an array of Commands
	 * @return an array of Commands that are the response of the commands sent through this method.
	 * @exception NIServerException
	 *                if an error occurs on the ESS server.
	 * @exception NIUnsupportedException
	 *                if a requested feature is not supported on the server, the callback handle registered when the client connected to the server, or the
	 *                underlying operating system or hardware.
	 * @exception NIUnauthorizedServerException
	 *                if access to an ESS server or ESS HMC is not allowed or the user failed to authenticated into the ESS server or ESS HMC.
	 * @exception NIUnavailableServerException
	 *                if an ESS server or HMC is unavailable.
	 * @return an array containing the responses to the commands
	 * @see com.ibm.storage.ess.ni.command.extensions.NICommand
	 */

	public NICommand[] sendGroupNonBlock(NICommand[] commands) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException;

	/**
	 * Sends a group of commands to its HMC and then the server. If one of the commands sent through this method fails, all other commands may or may not be
	 * executed. Some commands will be sent in parallel with others if there are multiple connections. It is strongly recommended that this method is used to
	 * group together commands that are safe for the system to retry, such as looks or queries, since this method will always be retried for the configured
	 * number of retries. The appropriateness of retrying commands will depend on the circumstances and the application.
	 * 
	 * @param commands
	 *            an array of Commands
	 * @return an array of Commands that are the response of the commands sent through this method.
	 * @exception NIServerException
	 *                if an error occurs on the ESS server.
	 * @exception NIUnsupportedException
	 *                if a requested feature is not supported on the server, the callback handle registered when the client connected to the server, or the
	 *                underlying operating system or hardware.
	 * @exception NIUnauthorizedServerException
	 *                if access to an ESS server or ESS HMC is not allowed or the user failed to authenticated into the ESS server or ESS HMC.
	 * @exception NIUnavailableServerException
	 *                if an ESS server or HMC is unavailable.
	 * @return an array containing the responses to the commands
	 * @see com.ibm.storage.ess.ni.command.extensions.NICommand
	 */

	public NICommand[] sendAll(NICommand[] commands) throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
			NIUnavailableServerException;

	/**
	 * Disconnects the client from an ESS server. No commands posted to an ESS server after disconnect will be processed.
	 */

	public void disconnect();

	/**
	 * Checks the connection to an ESS server.
	 * 
	 * @return true if the client is connected to the server, false otherwise.
	 */

	public boolean checkConnection();

	/**
	 * Connects to an ESS server.
	 * 
	 * @return 0 if connected to both HMCs, 1 if connected to one HMC and 2 if connected to no HMC.
	 */

	public int connect() throws NIAuthenticationFailureException, NIUnavailableServerException;

	/**
	 * Returns the command timeout value.
	 * 
	 * @return the command timeout value in seconds.
	 */

	public long getCommandTimeout();

	/**
	 * Sets the command timeout value.
	 * 
	 * @param timeout
	 *            the command timeout value in seconds.
	 */

	public void setCommandTimeout(long timeout);

	/**
	 * Provides access to the Event Service.
	 * 
	 * @return a Event Service object if the client is connected to the server and has the permission to access the Event Service, null otherwise.
	 * @see com.ibm.storage.ess.ni.services.NIEventService
	 */

	public NIEventService getEventService();

	/**
	 * Returns the status of connection to HMC specified by the index.
	 * 
	 * @param index
	 *            HMC index, index is 0 for the first HMC and 1 for the second HMC.
	 * @return the state of connection: CONNECTED (0), DISABLED (1), DISCONECTED (2), MASTER_ATTN (3), RECONNECTING (4) and RECONNECTED(5).
	 */

	public int getStatusOfConnectionToHMC(int index);

	/**
	 * Returns the type of the connection.
	 * 
	 * @return the type of connection, defined in NIConnection.
	 * @see com.ibm.storage.ess.ni.communication.extensions.common.NIConnection
	 */

	public int getConnectionType();

	/**
	 * Returns the number of in-progress commands sent to ESS server.
	 * 
	 * @return the number of in-progress commands sent through this client.
	 */

	public int getNumberOfActiveCommands();

	/**
	 * Updates connection password.
	 * 
	 * @param oldPassword
	 *            password to be updated. The old one must be provided for security measure.
	 * @param newPassword
	 *            password after the change.
	 */

	public void updateConnectionPassword(String oldPassword, String newPassword);

	/**
	 * Sets the revert to IP address. The IP address to which a switched PPRC path will revert when the Master Console cluster switches back.
	 * 
	 * @param revertToAddress
	 *            the revert IP address.
	 */

	public void setRevertToAddress(InetAddress revertToAddress);

	/**
	 * Returns the revert IP address.
	 * 
	 * @return the revert IP address.
	 */

	public InetAddress getRevertToAddress();

	/**
	 * Returns the IP address of HMC specified by connection order.
	 * 
	 * @param index
	 *            index of connections internal to NI.
	 */

	public InetAddress getServerAddressByIndex(int index);

	/**
	 * Returns the all of HMCs' IP address.
	 * 
	 * @return an array of HMCs' IP address.
	 */

	public InetAddress[] getHMCsAddress();

	/**
	 * Returns Client Connection Token because it is necessary to be able to obtain this to delete the persistent state.
	 * 
	 * @return Client Connection Token
	 */

	public NIClientConnectionToken getClientConnectionToken();

	/**
	 * Use this API only when in persistent state
	 * 
	 * @return int 1 on success and 0 on failure
	 */
	public int addPeerHMCConnection(InetAddress peerHMCAddress) throws NIAuthenticationFailureException, NIUnavailableServerException;

	/**
	 * Marks the internal network behind one channel as up or down. In this package's router, 1 is
	 * up and 0 is down. Only a channel at exactly 1 is used for commands routed over the internal
	 * network. When both of two channels end up at 0, both are set back to 1.
	 */
	public void changeInternalNetworkStatus(int channelIndex, int status);
}
