/*
 * Builds and sends SNMPv1 traps whose payload is the subclass's text. A subclass supplies a name,
 * a code and toString, and the helpers here format the date, model and HMC address that the text
 * uses. send calls toPDU, which reads the vendor's enterprise and variable OIDs, the local IPv4
 * address and the time since class load. It then sends that one PDU to each manager in turn over a
 * UDP transport opened and closed within the same call.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIMtmsParser;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * Base of the SNMP traps. A trap is built from an event; its text is toString(). send() wraps the
 * text in an SNMPv1 enterprise-specific trap (enterprise and variable OIDs from the vendor
 * settings, specific code getTrapCode()) and sends it with SNMP4J by UDP to the given managers.
 */
public abstract class NISnmpTrap implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = NILoggerFactory.getLogger(NISnmpTrap.class);

	/**
	 * The standard SNMP trap port; every manager is addressed on it.
	 */
	private static final int SNMP_TRAP_PORT = 162;
	private static final String COMMUNITY = "public";
	/**
	 * Time this class was loaded; toPDU's timestamp counts from here.
	 */
	private static final long START = System.currentTimeMillis();

	public abstract String getTrapName();

	public abstract short getTrapCode();

	protected String formatDate(Date date)
	{
		// A new formatter on each call, since SimpleDateFormat is not thread-safe. The zone is the
		// JVM default, printed by z.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z").format(date);
	}

	/**
	 * @return the model the MTMS string names, or "XXX" when it names none
	 */
	protected String extractModelNumber(String mtms)
	{
		// A null MTMS skips the parser and gives "XXX".
		String model = (mtms == null) ? null : new NIMtmsParser(mtms).getModel();
		return (model == null) ? "XXX" : model;
	}

	/**
	 * @return the IPv4 address of this HMC: the first one of an interface that is up and not the
	 *         loopback, else the local host's
	 */
	protected String getHmcIP()
	{
		InetAddress address = getLocalAddress();
		return (address == null) ? "Unknown" : address.getHostAddress();
	}

	/**
	 * Shared by getHmcIP and toPDU. Interfaces that are down or are loopback are skipped, and the
	 * first IPv4 address found wins. If none is found, getLocalHost may give a loopback or IPv6
	 * address. Any exception is logged and gives null.
	 */
	private static InetAddress getLocalAddress()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!ni.isUp() || ni.isLoopback())
				{
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
				{
					if (address instanceof Inet4Address)
					{
						return address;
					}
				}
			}
			return InetAddress.getLocalHost();
		}
		catch (Exception e)
		{
			logger.throwable(e);
			return null;
		}
	}

	/**
	 * Sends this trap to each manager (host name or address) on the SNMP trap port. A manager
	 * that cannot be reached is logged and skipped.
	 */
	public void send(String[] managers)
	{
		// Built once, before the transport opens, and reused for every manager. An exception
		// thrown here reaches the caller.
		PDUv1 pdu = toPDU();
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString(COMMUNITY));
		// Version 1 matches the PDUv1 that toPDU builds.
		target.setVersion(SnmpConstants.version1);
		Snmp snmp = null;
		try
		{
			// Opens a UDP transport for this call only. If it cannot open, the outer catch logs
			// the failure and nothing is sent.
			snmp = new Snmp(new DefaultUdpTransportMapping());
			for (int i = 0; i < managers.length; i++)
			{
				// Null and blank entries are skipped.
				if (managers[i] == null || managers[i].trim().length() == 0)
				{
					continue;
				}
				try
				{
					// The one target is reused, with its address reset for each manager. A name
					// that does not resolve throws here, and only that manager is skipped.
					target.setAddress(new UdpAddress(InetAddress.getByName(managers[i].trim()), SNMP_TRAP_PORT));
					snmp.send(pdu, target);
					logger.debug_general("Sent " + getTrapName() + " to " + managers[i]);
				}
				catch (Exception e)
				{
					logger.error("Could not send " + getTrapName() + " to " + managers[i]);
					logger.throwable(e);
				}
			}
		}
		catch (Exception e)
		{
			logger.throwable(e);
		}
		finally
		{
			if (snmp != null)
			{
				try
				{
					// Closed whatever happened, so each send releases its socket.
					snmp.close();
				}
				catch (Exception e)
				{
					logger.throwable(e);
				}
			}
		}
	}

	/**
	 * The SNMPv1 Trap-PDU: enterprise specific (generic trap 6), one variable binding holding the
	 * text.
	 */
	PDUv1 toPDU()
	{
		NIVendorManager vendor = NIVendorManager.getVendorMgr();
		InetAddress local = getLocalAddress();
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID(vendor.getEnterpriseId()));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(getTrapCode());
		// The v1 agent address holds IPv4 only, so an IPv6 or null local address leaves it unset.
		if (local instanceof Inet4Address)
		{
			pdu.setAgentAddress(new IpAddress(local));
		}
		// SNMP TimeTicks count hundredths of a second: 12,345 ms after class load gives 1234.
		pdu.setTimestamp((System.currentTimeMillis() - START) / 10);
		// The text goes as its UTF-8 bytes in one octet string under the vendor's trap OID.
		pdu.add(new VariableBinding(new OID(vendor.getTrapOid()), new OctetString(toString().getBytes(StandardCharsets.UTF_8))));
		return pdu;
	}
}
