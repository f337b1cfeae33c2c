package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIMtmsParser;
import com.ibm.storage.ess.ni.util.NIVendorManager;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Base of the SNMP traps. A trap is built from an event; its text is toString(). send() wraps the
 * text in an SNMPv1 enterprise-specific trap (enterprise and variable OIDs from the vendor
 * settings, specific code getTrapCode()) and sends it by UDP to the given managers.
 */
public abstract class NISnmpTrap implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = NILoggerFactory.getLogger(NISnmpTrap.class);

	private static final int SNMP_TRAP_PORT = 162;
	private static final String COMMUNITY = "public";
	private static final long START = System.currentTimeMillis();

	public abstract String getTrapName();

	public abstract short getTrapCode();

	protected String formatDate(Date date)
	{
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z").format(date);
	}

	/**
	 * @return the model the MTMS string names, or "XXX" when it names none
	 */
	protected String extractModelNumber(String mtms)
	{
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
		byte[] pdu = encode();
		DatagramSocket socket = null;
		try
		{
			socket = new DatagramSocket();
			for (int i = 0; i < managers.length; i++)
			{
				if (managers[i] == null || managers[i].trim().length() == 0)
				{
					continue;
				}
				try
				{
					socket.send(new DatagramPacket(pdu, pdu.length,
							InetAddress.getByName(managers[i].trim()), SNMP_TRAP_PORT));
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
			if (socket != null)
			{
				socket.close();
			}
		}
	}

	/**
	 * The BER encoded SNMPv1 message: version 0, the community, and the Trap-PDU with generic trap
	 * 6 (enterprise specific), one variable binding holding the text.
	 */
	byte[] encode()
	{
		NIVendorManager vendor = NIVendorManager.getVendorMgr();
		InetAddress local = getLocalAddress();
		byte[] agentAddress = (local instanceof Inet4Address) ? local.getAddress() : new byte[4];
		byte[] varBind = tlv(0x30, concat(oid(vendor.getTrapOid()), tlv(0x04, toString().getBytes(StandardCharsets.UTF_8))));
		byte[] trap = tlv(0xA4, concat(new byte[][] { oid(vendor.getEnterpriseId()), tlv(0x40, agentAddress),
				integer(0x02, 6), integer(0x02, getTrapCode()),
				integer(0x43, (System.currentTimeMillis() - START) / 10), tlv(0x30, varBind) }));
		return tlv(0x30, concat(new byte[][] { integer(0x02, 0), tlv(0x04, COMMUNITY.getBytes(StandardCharsets.US_ASCII)), trap }));
	}

	private static byte[] integer(int tag, long value)
	{
		int length = 1;
		// fewest two's complement bytes
		while (length < 8 && (value >> (8 * length - 1)) != ((value >= 0) ? 0 : -1))
		{
			length++;
		}
		byte[] content = new byte[length];
		for (int i = 0; i < length; i++)
		{
			content[i] = (byte) (value >> (8 * (length - 1 - i)));
		}
		return tlv(tag, content);
	}

	private static byte[] oid(String dotted)
	{
		StringTokenizer tokens = new StringTokenizer(dotted, ".");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long first = Long.parseLong(tokens.nextToken());
		long second = tokens.hasMoreTokens() ? Long.parseLong(tokens.nextToken()) : 0;
		writeSubId(out, first * 40 + second);
		while (tokens.hasMoreTokens())
		{
			writeSubId(out, Long.parseLong(tokens.nextToken()));
		}
		return tlv(0x06, out.toByteArray());
	}

	private static void writeSubId(ByteArrayOutputStream out, long value)
	{
		int shift = 0;
		while ((value >> (shift + 7)) != 0)
		{
			shift += 7;
		}
		for (; shift > 0; shift -= 7)
		{
			out.write((int) ((value >> shift) & 0x7F) | 0x80);
		}
		out.write((int) (value & 0x7F));
	}

	private static byte[] tlv(int tag, byte[] content)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = content.length;
		if (length < 0x80)
		{
			out.write(length);
		}
		else
		{
			int count = (length > 0xFFFF) ? 3 : (length > 0xFF) ? 2 : 1;
			out.write(0x80 | count);
			for (int i = count - 1; i >= 0; i--)
			{
				out.write(length >> (8 * i));
			}
		}
		out.write(content, 0, length);
		return out.toByteArray();
	}

	private static byte[] concat(byte[] first, byte[] second)
	{
		return concat(new byte[][] { first, second });
	}

	private static byte[] concat(byte[][] parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i++)
		{
			out.write(parts[i], 0, parts[i].length);
		}
		return out.toByteArray();
	}
}
