/*
 * Logs diagnostics after commands from a client fail to reach a server: the failed commands,
 * details of each local network interface, and five reachability probes toward the destination.
 * execNetworkAnalysis starts a daemon thread that runs run(). A static set shared by all instances
 * lets only one analysis per host address run at a time, and the address is released after the
 * probe step. Interface and probe results are each built in a buffer and written through the debug
 * logger.
 */
package com.ibm.storage.ess.ni.util.network;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NIClientNetworkAnalysis implements Runnable {
	private static final Logger logger = NILoggerFactory.getLogger(NIClientNetworkAnalysis.class);

	private NICommand[] commands;
	private InetAddress inetAddress;
	/**
	 * Holds host addresses whose analysis is in progress; every access synchronizes on the set
	 * itself, because several threads may touch it.
	 */
	private static Set<String> runningSet = new HashSet<String>();
	/**
	 * Each isReachable attempt waits up to this long; the warning divides it by 1000 to report 2
	 * seconds.
	 */
	private static final int PING_TIMEOUT = 2000; // Milliseconds.
	private static final int SLEEP_INTERVAL = 500; // Milliseconds

	public NIClientNetworkAnalysis(NICommand[] commands, InetAddress inetAddress) {
		this.commands = commands;
		this.inetAddress = inetAddress;
	}

	@Override
	public void run() {
		// The set is not touched on this path, so returning early needs no cleanup.
		if (inetAddress == null || inetAddress.getHostAddress() == null || inetAddress.getHostAddress().isEmpty()) {
			logger.debug_general("Cannot perform client to server network check due to null address.");
			return;
		}

		String addressString = inetAddress.getHostAddress();
		// The check and the add happen under one lock, so of two threads for the same address only
		// one proceeds and the other returns silently.
		synchronized (runningSet) {
			if (runningSet.contains(addressString)) {
				return;
			} else {
				runningSet.add(addressString);
			}
		}

		// Print commands we tried to send.
		if (commands != null) {
			StringBuffer buffer = new StringBuffer("Failed to send commands from client to server.\n");
			for (int i = 0; i < commands.length; i++) {
				// Each command is shown through its toString with its array index, e.g. "Command
				// [0]:...".
				buffer.append("Command [" + i + "]:" + commands[i] + ".\n");
			}
			logger.debug_general(buffer.toString());
		}

		// Print interface information.
		try {
			displayInterfaceInformation();
		} catch (SocketException e) {
			logger.debug_general("Exception caught when getting interface information.");
			logger.throwable(e);
		}

		// Ping the destination address.
		try {
			ping(inetAddress);
		} catch (IOException e) {
			logger.debug_general("Exception caught when ping " + addressString + ".");
			logger.throwable(e);
		} catch (InterruptedException e) {
			logger.throwable(e);
		}

		synchronized (runningSet) {
			runningSet.remove(addressString);
		}

	}

	private void displayInterfaceInformation() throws SocketException {
		Enumeration<NetworkInterface> networkInterfaceEnum = NetworkInterface.getNetworkInterfaces();
		if (networkInterfaceEnum == null) {
			return;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("\nInterface information\n");
		for (Iterator iterator = Collections.list(networkInterfaceEnum).iterator(); iterator.hasNext();) {
			NetworkInterface networkInterface = (NetworkInterface) iterator.next();

			// Get network interface details.
			buffer.append("Display name: " + networkInterface.getDisplayName() + "\n");
			buffer.append("Name: " + networkInterface.getName() + "\n");

			Enumeration adddressEnum = networkInterface.getInetAddresses();
			if (networkInterface != null) {

				for (Iterator addressIterator = Collections.list(adddressEnum).iterator(); addressIterator.hasNext();) {
					InetAddress address = (InetAddress) addressIterator.next();
					buffer.append("InetAddress: " + address + "\n");
				}

				buffer.append("Up: " + networkInterface.isUp() + "\n");
				buffer.append("Loopback: " + networkInterface.isLoopback() + "\n");
				buffer.append("PointToPoint: " + networkInterface.isPointToPoint() + "\n");
				buffer.append("Supports multicast: " + networkInterface.supportsMulticast() + "\n");
				buffer.append("Virtual: " + networkInterface.isVirtual() + "\n");

				// Get hardware address.
				StringBuffer hardwareAddressStringBuffer = new StringBuffer();
				// Formatted as two-digit lowercase hex joined by colons, so bytes 0x0a and 0xff
				// give "0a:ff"; a null or empty array leaves the field blank.
				byte[] hardwareAddressByteArray = networkInterface.getHardwareAddress();
				if (hardwareAddressByteArray != null && hardwareAddressByteArray.length > 0) {
					for (byte b : hardwareAddressByteArray) {
						if (hardwareAddressStringBuffer.length() > 0) {
							hardwareAddressStringBuffer.append(':');
						}
						hardwareAddressStringBuffer.append(String.format("%02x", b));
					}
				}

				buffer.append("Hardware address: " + hardwareAddressStringBuffer.toString() + "\n");

				buffer.append("MTU: " + networkInterface.getMTU() + "\n");

				buffer.append("\n");

			}
			logger.debug_general(buffer.toString());
		}
	}

	private void ping(InetAddress inetAddress) throws IOException, InterruptedException {
		String address = inetAddress.getHostAddress();

		StringBuffer buffer = new StringBuffer();
		buffer.append("\nPing test to " + address + "\n");

		// Five attempts, each taking up to 2000 ms and followed by a 500 ms sleep, so the whole
		// test can take about 12.5 seconds before anything is logged.
		for (int i = 0; i < 5; i++) {
			buffer.append("Test " + (i + 1) + ":");
			if (inetAddress.isReachable(PING_TIMEOUT)) {
				buffer.append(" SUCCESS!");
			} else {
				buffer.append(" WARNING:No response in " + PING_TIMEOUT / 1000 + " second(s)!");

			}
			buffer.append("\n");
			// An interrupt here propagates to run(), which logs it; remaining attempts are skipped
			// and the partial results in the buffer are not logged.
			Thread.sleep(SLEEP_INTERVAL);
		}

		logger.debug_general(buffer.toString());
		return;

	}

	public static void execNetworkAnalysis(NICommand[] commands, InetAddress inetAddress) {
		Thread thread = new Thread(new NIClientNetworkAnalysis(commands, inetAddress));
		// Daemon status keeps this diagnostic thread, which can probe for seconds, from holding
		// the JVM open at shutdown.
		thread.setDaemon(true);
		thread.start();
	}

}
