/*
 * Keeps one shared connection per server name in the connection table and sends messages through
 * it, creating the connection from the routing entry the first time a server is used. writeMessage
 * looks up or adds the connection under the monitor lock. It then checks that the entry's primary
 * or secondary address answers within two seconds and writes. On any status other than 9 it marks
 * that side of the entry offline and removes and closes the connection, so the next send builds a
 * fresh one. Table changes are synchronized on the single instance, while closing happens outside
 * the lock.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;

import java.io.IOException;
import java.net.InetAddress;

public class NIMessageRouterConnectionMonitor {
	/**
	 * Single shared instance, created on the first call to getConnectionMonitor.
	 */
	private static NIMessageRouterConnectionMonitor monitor = null;
	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterConnectionMonitor.class);
	private NIMessageRouterConnectionTable connectionTable = null;
	
	private NIMessageRouterConnectionMonitor() {
		connectionTable = NIMessageRouterConnectionTable.getConnectionTable();			
	}
		
	/**
	 * Synchronized on the class so concurrent first callers all receive the same instance; every
	 * later call returns it unchanged.
	 */
	public static synchronized NIMessageRouterConnectionMonitor getConnectionMonitor() {
		if ( monitor == null ) {
			monitor = new NIMessageRouterConnectionMonitor();
		}
		
		return monitor;
	}

	protected NIMessageRouterReturnStatus writeMessage(NIRoutingTableEntry entry, NIMessage writeMessage) {
		// Starts as 9, the status the rest of the method treats as success, so the send block runs
		// only when a connection was found or created; otherwise the result becomes -12.
		NIMessageRouterReturnStatus returnStatus = new NIMessageRouterReturnStatus(9);
		
		NIMessageRouterConnection connection = null;
		// Lookup and add share one lock so two threads sending to the same server do not both
		// create and store a connection.
		synchronized (this) {
			connection = connectionTable.get(entry.getEssServerName());
			
			if ( connection == null ) {
				if ( (connection = entry.getConnection()) != null ) {    //creates a new connection used for sending all messages 
					add(connection);
				}
				else {
					returnStatus = new NIMessageRouterReturnStatus(-12);
				}
			}
		}
		
		try {
			if ( connection != null && returnStatus.getStatus() == 9 ) {
				// The reachability probe targets whichever address the connection is currently
				// using; a probe that fails or throws yields -6 and no write is attempted.
				InetAddress destinationIP = connection.isUsingPrimaryConnection() ? entry.getPrimaryIP() : entry.getSecondaryIP();
				
				try {
					if (destinationIP.isReachable(2000))
						returnStatus = connection.writeMessage(writeMessage);
					else {
						logger.error("The destination address " + destinationIP + " is not reacheable");
						returnStatus = new NIMessageRouterReturnStatus(-6);
					}
				} catch (IOException e) {
					logger.error("Hit exception when checking if destination is reachable");
					logger.throwable(e);
					returnStatus = new NIMessageRouterReturnStatus(-6);
				}				
				
				// Successful sends are logged only for messages whose type is not 99 and that
				// carry a command ID.
				if ( returnStatus.isSuccessful() &&
				    (writeMessage.getMessageHeader().getMessageType() != 99) &&
				    writeMessage.getCommandID() != null ) {
						logger.debug_general("Message sent from: " + NIMessageRouterMetaData.getEssServerName() + " by Interface/Port " 
										+ ((NIMessageRouterSocketConnection)connection).getName() + " Src: " + writeMessage.getMessageHeader().getSourceAddress().toString() 
										+ " Dest: " + writeMessage.getMessageHeader().getDestinationAddress().toString() + " type = " 
										+ writeMessage.getMessageHeader().getMessageType() + " " + writeMessage.getCommandID());
				}
				
				// Any non-9 result, including -6 from the probe, marks only the side in use
				// offline and drops the connection, so the next writeMessage for this server
				// creates a new one from the entry.
				if ( returnStatus.getStatus() != 9 ) {
					if ( connection.isUsingPrimaryConnection() ) {
						entry.setEssOffline();
					} else {
						entry.setSecondaryEssOffline();
					}
					
					remove(connection.getKey());
				}
			}			
		}catch (NullPointerException e) {
			// A NullPointerException anywhere in the send path is reported as -12, the same status
			// as having no connection at all.
			logger.error("Null pointer. Connection must have been removed");
			returnStatus = new NIMessageRouterReturnStatus(-12);
		}
		
		return returnStatus;
	}
	
	/**
	 * Takes no monitor lock itself; writeMessage and replace call it while already holding the
	 * lock.
	 */
	public void add(NIMessageRouterConnection c) {
		connectionTable.add(c);
	}
	
	public NIMessageRouterConnectionTable getConnectionTable() {
		return connectionTable;
	}
	
	/**
	 * Closes any connection already stored under the new connection's key before adding, so the
	 * old one is not left open.
	 */
	protected synchronized void replace(NIMessageRouterConnection c) throws  NIMessageRouterException{
		NIMessageRouterConnection connection = connectionTable.get(c.getKey());
		if ( connection != null ) 
			connection.close();
		
		add(c);
	}

	/**
	 * Only the table removal is synchronized; lookup and close run outside the lock. Returns the
	 * closed connection, or null when none was stored.
	 */
	public NIMessageRouterConnection remove(String serverName) {
		NIMessageRouterConnection connection = connectionTable.get(serverName);
		
		if ( connection != null ) {
			logger.debug_general("Removing connection " + serverName);
			synchronized (this) {
				connectionTable.remove(serverName);
			}
			connection.close();
		}
		
		return connection;
	}

	/**
	 * Removes only when the stored connection uses the requested side: with primaryConnections
	 * true and a connection on its secondary, nothing is removed and the still-open connection is
	 * returned.
	 */
	protected NIMessageRouterConnection remove(String serverName, boolean primaryConnections) {
		NIMessageRouterConnection connection = connectionTable.get(serverName);
		
		if ( connection != null ) {
			logger.debug_general("Removing connection " + serverName);
			boolean removed = false;
			synchronized (this) {
				if ( primaryConnections == true && connection.isUsingPrimaryConnection() ) {
					removed = true;
					// Reassigned to what the table actually removed, so a concurrent removal
					// leaves it null and nothing is closed.
					connection = connectionTable.remove(serverName);
				}
				else if ( primaryConnections == false && !connection.isUsingPrimaryConnection() ) {
					removed = true;
					connection = connectionTable.remove(serverName);
				}
			}
			
			if ( removed && connection != null ) {
				connection.close();
			}
		}
		
		return connection;
	}
	
	/**
	 * Retries once for codes -14, -15 or -9 by closing the connection and writing again, returning
	 * the retry's status; any other code comes back unchanged with no retry.
	 */
	private NIMessageRouterReturnStatus checkBrokenSocket(NIRoutingTableEntry e, NIMessageRouterConnection ce, NIMessage nim, int sstat, boolean dual) {
		NIMessageRouterReturnStatus status = new NIMessageRouterReturnStatus(sstat);

		// if write failed, then check to see if the socket connection
		// is stale/invalid (errorcode -14 / -15 / -9). If so, then refresh
		// the socket connection
		int stat = sstat;
		if (stat == -14
				|| stat == -15
				|| stat == -9) {

			logger.warning("Stale socket found. Refreshing socket. " + stat);
			ce.close();

			status = ce.writeMessage(nim);
			if (status.getStatus() == 9) {
				logger.debug_general("Socket refreshed and message sent successful.");
			} else {
				logger.error("Unable to refresh socket.");
			}
		}
		return status;
	}
	
	/**
	 * Returns null when no connection is stored under that name.
	 */
	public NICodeVersion getVersion(String essName) {
		NIMessageRouterSocketConnection connection = (NIMessageRouterSocketConnection)connectionTable.get(essName);
		if ( connection != null ) {
			return connection.getVersion();
		}
		
		return null;
	}

	/**
	 * Delegates the rename to the connection table.
	 */
	public void changeName(String name){
		logger.debug_general("Changing connection key - " + name);
		connectionTable.changeName(name);
	}

	public void changeName(String oldname, String newname){
		logger.debug_general("Changing connection key - " + oldname + ":" + newname);
		connectionTable.changeName(oldname, newname);
	}

}
