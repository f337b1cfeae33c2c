/*
 * A firewall rule for one HMC ethernet interface: restriction type and direction codes, a list of
 * IP address strings each with its own raw List of ports, a delay in seconds, and the interface's
 * own IP address.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.util.List;

/**
 * A firewall restriction of the IP addresses and ports an HMC ethernet interface accepts.
 */
public interface NIHMCFirewallIPRestriction extends NIResource {

	public int getHMCNum();

	public int getEthernetInterface();

	public int getRestrictionType();

	public int getRestrictionDirection();

	public String[] getIPAddresses();

	public boolean isIPAddressAppended();

	public void setEthernetInterface(int ethernetInterface);

	public void setRestrictionType(int restrictionType);

	public void setRestrictionDirection(int restrictionDirection);

	public void setIPAddresses(String[] ipAddresses);

	/**
	 * Ports are kept per address string; the element type of the raw List is not fixed by this
	 * interface.
	 */
	public List getPorts(String ipAddress);

	public void setPorts(List ports, String ipAddress);

	public int getDelaySeconds();

	public String getEthernetIP();

	public void setDelaySeconds(int delaySeconds);
}
