/*
 * Holds one HMC firewall IP restriction rule: the HMC number, Ethernet interface, restriction type
 * and direction, an IP address array, an append flag, a delay, an Ethernet IP and a per-address
 * port map. The setters for interface, type, direction, addresses, ports and delay record their
 * method name through the inherited addChangedMethod before assigning. hmcNum is fixed at
 * construction, and setEthernetIP records nothing. Ports are kept per IP address in ipPorts:
 * getPorts reads one entry and getAllPorts merges all of them without duplicates. Equality and
 * hashing use the rule fields but not ports, delay or Ethernet IP.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIHMCFirewallIPRestriction;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * NIHMCFirewallIPRestrictionImpl is the implementation of NIHMCFirewallIPRestriction
 */
public class NIHMCFirewallIPRestrictionImpl extends NIResourceImpl implements
		NIHMCFirewallIPRestriction, Serializable {

	private int hmcNum;
	private int ethernetInterface;
	private int restrictionType;
	private int restrictionDirection;
	private String[] ipAddresses;
	private boolean isAddressAppended;
	/**
	 * Maps an IP address string to its list of ports; the map is raw, so values are only checked
	 * to be a List when read through getPorts.
	 */
	private Map ipPorts = new HashMap();
	private int delaySeconds;
	private String ethIP;

	private static final long serialVersionUID = 1L;

	public NIHMCFirewallIPRestrictionImpl(int hmcNum, int ethernetInterface,
			int restrictionType, int restrictionDirection,
			String[] ipAddresses, boolean isAddressAppended) {
		super();
		this.hmcNum = hmcNum;
		this.ethernetInterface = ethernetInterface;
		this.restrictionType = restrictionType;
		this.restrictionDirection = restrictionDirection;
		// Stores the caller's array reference as is, so later edits to that array show through
		// getIPAddresses, equals and hashCode.
		this.ipAddresses = ipAddresses;
		this.isAddressAppended = isAddressAppended;
	}

	@Override
	public NIResourceID getID() {
		return null;
	}

	@Override
	public int getHMCNum() {
		return this.hmcNum;
	}

	@Override
	public int getEthernetInterface() {
		return this.ethernetInterface;
	}

	@Override
	public int getRestrictionType() {
		return this.restrictionType;
	}

	@Override
	public int getRestrictionDirection() {
		return this.restrictionDirection;
	}

	@Override
	public String[] getIPAddresses() {
		return this.ipAddresses;
	}

	@Override
	public boolean isIPAddressAppended() {
		return this.isAddressAppended;
	}

	@Override
	public void setEthernetInterface(int ethernetInterface) {
		addChangedMethod("setEthernetInterface");
		this.ethernetInterface = ethernetInterface;
	}

	@Override
	public void setRestrictionType(int restrictionType) {
		addChangedMethod("setRestrictionType");
		this.restrictionType = restrictionType;
	}

	@Override
	public void setRestrictionDirection(int restrictionDirection) {
		addChangedMethod("setRestrictionDirection");
		this.restrictionDirection = restrictionDirection;
	}

	@Override
	public void setIPAddresses(String[] ipAddresses) {
		addChangedMethod("setIPAddresses");
		this.ipAddresses = ipAddresses;
	}

	@Override
	public List getPorts(String ipAddress) {
		// Returns the stored list itself when the address maps to a List, so edits to it change
		// the rule's ports without a setPorts call. A missing key, or a null or non-List value,
		// gives a fresh empty list that is not stored.
		List portList = null;

		if (ipPorts.containsKey(ipAddress)
				&& ipPorts.get(ipAddress) instanceof List) {
			portList = (List) ipPorts.get(ipAddress);
		} else {
			portList = new ArrayList();
		}

		return portList;
	}

	@Override
	public void setPorts(List ports, String ipAddress) {
		addChangedMethod("setPorts");
		// Replaces any earlier list for the same address and keeps the given list by reference.
		this.ipPorts.put(ipAddress, ports);
	}

	/**
	 * Returns all the ports configured for this firewall rule, without
	 * duplicates.
	 */
	public List getAllPorts() {

		List portList = null;

		// Merges every address's list into one, keeping the first occurrence of each port, and
		// follows HashMap iteration order across addresses. For example, lists [22, 80] and [80,
		// 443] yield the three ports 22, 80 and 443, in an order that depends on which address is
		// visited first.
		if (!ipPorts.isEmpty()) {
			portList = new ArrayList();

			for (Iterator i = ipPorts.values().iterator(); i.hasNext();) {

				List ports = (List) i.next();

				for (int ix = 0; ix < ports.size(); ix++) {

					// contains scans the list linearly, so the merge costs time in proportion to
					// total ports times distinct ports.
					if (!portList.contains(ports.get(ix))) {
						portList.add(ports.get(ix));
					}
				}
			}
		} else {
			// An empty map still yields a new empty list, never null.
			portList = new ArrayList();
		}

		return portList;
	}

	@Override
	public int getDelaySeconds() {
		return this.delaySeconds;
	}

	@Override
	public String getEthernetIP() {
		return ethIP;
	}

	/**
	 * Unlike the other setters, this one does not call addChangedMethod.
	 */
	public void setEthernetIP(String ethIP) {
		this.ethIP = ethIP;
	}

	@Override
	public void setDelaySeconds(int delaySeconds) {
		addChangedMethod("setDelaySeconds");
		this.delaySeconds = delaySeconds;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same fields as equals except isAddressAppended, so equal rules still get
		// equal hashes; Arrays.hashCode hashes the addresses by content.
		result = prime * result + this.ethernetInterface;
		result = prime * result + this.hmcNum;
        result = prime * result + Arrays.hashCode(this.ipAddresses);
		result = prime * result + this.restrictionDirection;
		result = prime * result + this.restrictionType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NIHMCFirewallIPRestrictionImpl other = (NIHMCFirewallIPRestrictionImpl) obj;
		if (this.ethernetInterface != other.ethernetInterface)
			return false;
		if (this.hmcNum != other.hmcNum)
			return false;
		// Arrays.equals compares the addresses element by element in order and treats two null
		// arrays as equal.
		if (!Arrays.equals(this.ipAddresses, other.ipAddresses))
			return false;
		if (this.restrictionDirection != other.restrictionDirection)
			return false;
		if (this.restrictionType != other.restrictionType)
			return false;
		if (this.isAddressAppended != other.isAddressAppended)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "NIHMCFirewallIPRestrictionImpl [hmcNum=" + hmcNum
				+ ", ethernetInterface=" + ethernetInterface
				+ ", restrictionType=" + restrictionType
				+ ", restrictionDirection=" + restrictionDirection
				+ ", ipAddresses=" + Arrays.toString(ipAddresses) + ", isAddressAppended="
				+ isAddressAppended + ", ipPorts=" + ipPorts
				+ ", delaySeconds=" + delaySeconds + "]";
	}

	public String toSimpleString() {
		// For example, interface 1, type 2 and direction 0 give "rule: 1,2, 0", since the two
		// separators differ in spacing.
		return "rule: " + ethernetInterface + "," + restrictionType + ", " + restrictionDirection;
	}
}
