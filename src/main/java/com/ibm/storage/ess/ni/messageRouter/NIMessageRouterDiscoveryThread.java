/*
 * Listens on a multicast group for server broadcasts on one local interface and turns each packet
 * into routing table entries, marking the primary or secondary side online. run loops forever: it
 * re-reads the interface address, opens a multicast socket bound to it and receives 1024-byte
 * packets, handing each to processMessage. A receive timeout re-checks the interface and rebuilds
 * the socket only if the address changed. Any other socket or I/O error closes the socket, waits
 * six seconds and starts over, until shutdown interrupts the thread. processMessage is static and
 * synchronized on the class, so packets from both interface threads update the tables one at a
 * time.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMHeartbeatThread;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NIMessageRouterDiscoveryThread extends Thread {

	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterDiscoveryThread.class);
	private static final Logger routingTableEntryLogger = NILoggerFactory.getLogger(NIRoutingTableEntry.class);
	private InetAddress group;
	private int port;
	private MulticastSocket socket;
	private InetAddress ip;
	/**
	 * Chooses whether the thread follows the primary or the secondary interface address from the
	 * metadata.
	 */
	private boolean primaryIP = false;
	/**
	 * Milliseconds to wait between rebuild attempts after a socket failure.
	 */
	private static final int SOCKET_RESET_TIME = 6000;

	public NIMessageRouterDiscoveryThread(InetAddress ip, int port, boolean primary) throws UnknownHostException {
		super("NIMessageRouterDiscoveryThread - " + port);
		
		// The group address is read once here and never refreshed.
		group = NIMessageRouterMetaData.getBroadcastInetAddress();
		this.port = port;
		this.ip = ip;
		this.primaryIP = primary;
	}
	private void cleanSocket() {
		if (socket != null) {
			try {
				logger.debug_general(" the closing socket is " + socket);
				socket.close();
			}catch(Exception e) {
				logger.throwable(e);
			}
			
		}
	}

	public void run() {
		// resource has closed all connections and is not available so
		// close socket and reconnect
		while (true) {
			try {
				// check if the interface's IP changed
				checkIPChange();
				
				// create a multicast socket to listen for ESS broadcast messages
				setupMulticastSocket();

				// This loop exits only through an exception, which sends control to the outer
				// retry.
				while (true) {
					// A fresh buffer for each packet; datagrams longer than 1024 bytes are
					// truncated by DatagramPacket.
					byte buff[] = new byte[1024];
					DatagramPacket msg = new DatagramPacket(buff, buff.length);

					try {
						// receive a broadcast message to enter into the
						// routing table
						socket.receive(msg);
						processMessage(msg.getData(), isPrimaryIP());
					} catch (SocketTimeoutException e) {
						logger.warning("Have a timeout when receive the broadcast message, " +
								"no valid data received, primaryIP=" + primaryIP + ",ip=" + ip);
						
						// With an unchanged address the same socket keeps waiting; after a change,
						// a socket bound to the new interface is opened and receiving continues.
						if(checkIPChange()) {
							setupMulticastSocket();
						}
					}
				}
			} catch (SocketException e) {
				logger.debug_general("[" + getName() + "] Socket Exception  " + e.getMessage() + " But  Thread is still running and create socket again");
			} catch (IOException e) {
				logger.debug_general("[" + getName() + "] IO Exception  " + e.getMessage() + " But thread is still running and create socket again ");
			} finally {
				// Runs on every exit from the try, so each retry starts without the previous
				// socket open.
				cleanSocket();
			}
			
			try {
				//sleep 6 seconds to wait for socket release resource
				Thread.sleep(SOCKET_RESET_TIME);
			} catch (InterruptedException e) {
				logger.throwable(e);
				// interrupted by shutdown, stop the thread
				return;
			}
		}		
	}
	
	private void setupMulticastSocket() throws IOException {
		socket = new MulticastSocket(port);				
		// The interface is set before joining so the group membership is made on the chosen
		// interface.
		socket.setInterface(ip);
		socket.joinGroup(group); // start listening for broadcasts
		// receive waits at most 12 seconds, and the resulting SocketTimeoutException is what
		// drives the periodic interface check in run.
		socket.setSoTimeout(12000); // Set SO_TIMEOUT
	}

	private boolean checkIPChange() throws IOException {
		
		// If the metadata address differs from the current one, this leaves the group on the old
		// socket, adopts the new address and returns true; it never opens a socket itself.
		InetAddress check = primaryIP? NIMessageRouterMetaData.getPrimaryInetAddress() : NIMessageRouterMetaData.getSecondaryInetAddress();
		boolean b = false;
		
		if ( !ip.equals(check) ) {
			// try to leave the group in case socket is still open
		     try {
		    	 if ( socket!= null) {
		    		 socket.leaveGroup(group); 
		    	 }
		     }
		     catch(IOException ioe) {
		    	logger.warning("Leaving broadcast group encountered problem: " + ioe.getMessage());
		     }
		     
		     logger.warning("[" + getName() + "] changing interface from " + ip + " to " + check );
		     ip = check;
		     b = true;
		}
		
		return b;
	}

	/**
	 * must call shutdown to stop thread
	 */
	public void shutdown() {
		// Interrupting alone does not wake a blocked receive, so the socket is also closed:
		// receive then throws SocketException, the finally clears the socket, and the sleep throws
		// at once because the interrupt flag is set, ending run.
		interrupt();
		
		if ( socket != null) {
			try {
				socket.close(); // will affect receive call
			}
			catch(Exception e) {
				logger.throwable(e);
			}
		}
	}

	/**
	 * Creates the marker file if missing and flags the heartbeat thread; the listen thread is
	 * started only when none exists and a heartbeat thread does. Class-level synchronization keeps
	 * concurrent callers from starting two.
	 */
	public static synchronized void setDualHMCsConfigAndHMCListenThread() throws IOException {
		File file = new File("/opt/essni/etc/dualHMCsConfigured");
		if (!file.exists()) {
			file.createNewFile();
		}
		NIEKMHeartbeatThread heartbeatThread = NIEKMHeartbeatThread.getEKMHeartbeatThread();
		if (heartbeatThread != null) {
			heartbeatThread.setDualHMCsConfig(true);
		}
		if (NIEKMHeartbeatThread.getHMCListenThread() == null && heartbeatThread != null) {
			heartbeatThread.startHMCListenThread();
		}

	}

	/**
	 * Returns false for a broadcast from another storage plex or when parsing or any table update
	 * throws; otherwise true.
	 */
	public static synchronized boolean processMessage(byte buff[], boolean primaryIP) {
		NIBroadcastMessage message = null;
		boolean validMessage = true;

		try {
			message = new NIBroadcastMessage(buff);
			if ( !isValidStoragePlex(message.getStoragePlexName()) ) {
				validMessage = false;
			}
			else {
				NIRoutingTableEntry newEntry = new NIRoutingTableEntry(message);
				NIRoutingTableEntry existingEntry = NIRoutingTable.getRoutingTable().get(newEntry.getKey());
				
				// An unknown key is added to the routing and domain group tables, and only the
				// side the packet arrived on is stamped and set online.
				if ( existingEntry == null ) {
					NIRoutingTable.getRoutingTable().add(newEntry);
					NIDomainGroupTable.getDomainGroupTable().add(newEntry.getDomainGroupID(), message.getServerName());
					
					if (primaryIP) {
						newEntry.updateTimeStamp();
						newEntry.setEssOnline();
						
						// an HMC entry means dual HMCs are configured
						if (newEntry.getEssServerName().toUpperCase().contains("HMC")) {
							setDualHMCsConfigAndHMCListenThread();
						}		
						routingTableEntryLogger.debug_general( "Entry is added, Node " + 
												 newEntry.getEssServerName() +
												 " Primary Network Interface ONLINE");
					}
					else {
						newEntry.updateSecondaryTimeStamp();
						newEntry.setSecondaryEssOnline();
						
						// an HMC entry means dual HMCs are configured
						if (newEntry.getEssServerName().toUpperCase().contains("HMC")) {
							setDualHMCsConfigAndHMCListenThread();
						}
						routingTableEntryLogger.debug_general( "Entry is added, Node " + 
												 newEntry.getEssServerName() +
												 " Secondary Network Interface ONLINE");
					}
					routingTableEntryLogger.debug_general(newEntry.toString());
				}
				else {
					// For a known key, only an offline-to-online transition is logged and triggers
					// the HMC check; repeated broadcasts skip straight to the address check and
					// update.
					if ( primaryIP ) {
						if ( !existingEntry.isEssOnline() ) {							
							existingEntry.setEssOnline();
							
							// an HMC entry means dual HMCs are configured
							if (newEntry.getEssServerName().toUpperCase().contains("HMC")) {
								setDualHMCsConfigAndHMCListenThread();
							}
							
							routingTableEntryLogger.debug_general( "Node " + 
									existingEntry.getEssServerName() + " Primary Network Interface ONLINE");
						}
					}
					else {
						if ( !existingEntry.isSecondaryEssOnline() ) {
							existingEntry.setSecondaryEssOnline();
							// an HMC entry means dual HMCs are configured
							if (newEntry.getEssServerName().toUpperCase().contains("HMC")) {
								setDualHMCsConfigAndHMCListenThread();
							}							
							routingTableEntryLogger.debug_general( "Node " + 
									existingEntry.getEssServerName() + " Secondary Network Interface ONLINE");
						}
					}

					// If either address changed, the cached connection is removed and closed so
					// the next send reconnects using the updated entry's addresses.
					if ( !newEntry.getPrimaryIP().equals(existingEntry.getPrimaryIP()) ||
					     !newEntry.getSecondaryIP().equals(existingEntry.getSecondaryIP()) )
					{
						logger.warning("Entry changed IPs, updating connection table. new = [" + 
								       newEntry.getPrimaryIP().getHostAddress() + ", " + newEntry.getSecondaryIP().getHostAddress() +
								       "] old = [" + existingEntry.getPrimaryIP().getHostAddress() + ", " + 
								       existingEntry.getSecondaryIP().getHostAddress() + "]");

						NIMessageRouterConnectionMonitor.getConnectionMonitor().remove(existingEntry.getKey());
						logger.warning("Removing old connection for " + existingEntry.getKey());
					}

					// Merges the new broadcast into the existing entry for the side it arrived on.
					existingEntry.update(newEntry, primaryIP);
				}
			}	
		}
		catch( UnknownHostException e ) {
			logger.throwable(e);
			logger.warning("Can not create InetAddress from string in NIBroadcastMessage.");
			validMessage = false;
		}
		catch( Exception e ) {
			logger.throwable(e);
			validMessage = false;
		}
		
		return validMessage;
	}

	/**
	 * check to see if the broadcast belongs to this storage plex
	 */
	private static boolean isValidStoragePlex(String plex) {
		boolean valid = false;
		
		// Accepts every plex when the configured name is empty or "*"; otherwise only an exact
		// match is accepted.
		if ( NIMessageRouterMetaData.getStoragePlexName().length() == 0 ) {
			valid = true;
		}
		else if ( NIMessageRouterMetaData.getStoragePlexName().equals(plex) ) {
			valid = true;
		}
		else if ( NIMessageRouterMetaData.getStoragePlexName().equals("*") ) {
			valid = true;
		}
		
		return valid;
	}
	
	private boolean isPrimaryIP(){
		return primaryIP;
	}
}
