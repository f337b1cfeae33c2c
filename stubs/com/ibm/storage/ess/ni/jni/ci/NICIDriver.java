// Stand-in for the storage node's channel-command driver (the kernel driver behind the channel
// interface), written from the requests this project sends and the replies its builders read.
package com.ibm.storage.ess.ni.jni.ci;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.storage.sledrunner.SledRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The device behind the channel interface. It answers the request messages of the node (order
 * 0x18 with sub-orders 0x1C, 0x52, 0x53, 0x55 and 0x46, order 0x81 and order 0x29), the FB LUN
 * HARD ioctls (component 2, ioctl 2 and 3), and passes component 0 to SledRunner.
 * <p>
 * Its volumes and extent pools are the rows of IBM.EssLogicalVolume and IBM.EssSegmentPool of the
 * resource manager stand-in, read at each order. What the device alone knows is kept here per
 * volume (fences, space allocated to space-efficient volumes, initialization, host logins, HARD
 * extents) and per pool (repository): it starts from the properties file named by the system
 * property {@value #DATA_PROPERTY}, with keys {@code volume.<volume number in hex>.<field>}
 * (softFence, spidFence: true/false; allocated: MB; init: percent done; hosts: WWPNs in hex,
 * comma separated) and {@code pool.<number>.<field>} (repository: MB; repWarning: percent), and
 * changes with the orders (0x29 resets fences, 0x81 releases space, ioctl 2 sets HARD extents).
 * <p>
 * Message layouts are those of NIPabsByteOS (requests) and NIResponseData (replies).
 * <p>
 * Sub-orders 0x5C and 0x5D of order 0x18 answer the tier configuration of a pool and the spread of
 * a volume's extents over the tiers (the classes of the drives of the ranks, from the rows of
 * IBM.EssRank, IBM.EssArray and IBM.EssArraySite), with the tier assignments the resource manager
 * keeps with the volumes.
 * <p>
 * The device counts the programs it serves on its volumes (see {@link #count}), and on the ranks
 * and fibre channel ports (rows of IBM.EssHAPort) they go through; sub-order 0x5E answers the
 * counters.
 */
public final class NICIDriver
{
	public static final String DATA_PROPERTY = "com.ibm.storage.ess.ni.jni.ci.device";

	// error codes the device reports in the sense data of a unit check
	static final int VOLUME_NOT_CONFIGURED = 0xBE7B0001;
	static final int NOT_SPACE_EFFICIENT = 0xBE7B0002;
	static final int UNKNOWN_ORDER = 0xBE7B0003;
	static final int POOL_NOT_FOUND = 0xBE7B0004;
	static final int NOT_FB_VOLUME = 0xBE7B0005;
	static final int RANK_NOT_FOUND = 0xBE7B0006;
	static final int PORT_NOT_FOUND = 0xBE7B0007;

	// pathing return codes (NIPathingReturnCodes)
	private static final int UNIT_CHECK = 1;
	private static final int INVALID_REQUEST = 4;

	private static final int STD = 0, TSE = 1, ESE = 2;
	/** Length of a detailed entry: version 1 ends with its third bit map at +12316, 2 and 3 at +12416. */
	private static final int DETAIL_ENTRY_V1 = 12316, DETAIL_ENTRY_V2 = 12416;

	private static final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	private static final Map<Integer, VolumeState> volumeStates = new HashMap<Integer, VolumeState>();
	private static final Properties data = new Properties();
	private static long session = -1;
	/**
	 * Counters of the programs served, per volume, rank and port: reads, writes, read and write
	 * time in microseconds, bytes read and written.
	 */
	private static final Map<Integer, long[]> volumeCounters = new HashMap<Integer, long[]>();
	private static final Map<Integer, long[]> rankCounters = new HashMap<Integer, long[]>();
	private static final Map<Integer, long[]> portCounters = new HashMap<Integer, long[]>();
	/** Programs counted on the ports so far: the next one goes through the next port. */
	private static long portTurn = 0;
	/** Entries of one reply of sub-order 0x5E. */
	private static final int MAX_COUNTER_ENTRIES = 1024;

	static
	{
		String file = System.getProperty(DATA_PROPERTY);
		if (file != null)
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				data.load(in);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Cannot read device data " + file, e);
			}
		}
	}

	private NICIDriver()
	{
	}

	/** Takes a request message; its reply is read later with {@link #read()}. */
	public static void post(byte[] message) throws NICIConnectionException
	{
		replies.add(answer(message));
	}

	/** The next reply to a posted message, waiting for one. */
	public static byte[] read() throws InterruptedException
	{
		return replies.take();
	}

	/**
	 * Runs a request synchronously and leaves its reply in reply.
	 *
	 * @return the tag of the request
	 */
	public static int send(byte[] request, NICIOptions options, NICIBuffer reply) throws NICIConnectionException, NICIOptionException
	{
		int component = options.getOption(NICIOptions.COMPONENT_ID);
		int command = options.getOption(NICIOptions.COMMAND_ID);
		if (component == 0)
		{
			reply.setRequest(SledRunner.answer(command, request));
			return 0;
		}
		if (component == 1)
		{
			reply.setRequest(answer(request));
		}
		else if (component == 2 && (command == 2 || command == 3))
		{
			reply.setRequest(lunHard(command, request));
		}
		else
		{
			throw new NICIOptionException(component == 2 ? NICIOptionException.UNKNOWN_COMMAND : NICIOptionException.UNKNOWN_COMPONENT,
					"No component " + component + " command " + command);
		}
		return ByteBuffer.wrap(request).getInt(component == 1 ? 4 : 0);
	}

	/** The reply message to a request message. */
	private static synchronized byte[] answer(byte[] message) throws NICIConnectionException
	{
		ByteBuffer in = ByteBuffer.wrap(message);
		if (message.length < 16 || in.getInt(8) != message.length)
		{
			throw new NICIConnectionException(NICIConnectionException.SEND_FAILED, "Malformed request message");
		}
		Topology t = new Topology();
		Reply reply = new Reply(in.getInt(4), message[0]);
		int at = 16;
		for (int n = in.getShort(2); n > 0; n--)
		{
			int length = in.getShort(at) & 0xFFFF;
			byte[] ccw = new byte[in.getShort(at + 6) & 0xFFFF];
			System.arraycopy(message, at + 24, ccw, 0, ccw.length);
			byte[] essni = new byte[16];
			System.arraycopy(message, at + 8, essni, 0, 16);
			long start = System.nanoTime();
			run(t, ccw, essni, reply);
			count(t, ccw, reply.responses.get(reply.responses.size() - 1), (System.nanoTime() - start) / 1000);
			at += length;
		}
		return reply.toByteArray();
	}

	/** Runs one channel program and adds its response. */
	private static void run(Topology t, byte[] ccw, byte[] essni, Reply reply)
	{
		int order = ccw[0] & 0xFF, lss = ccw[4] & 0xFF, vol = lss << 8 | (ccw[5] & 0xFF);
		if (order == 0x29)
		{
			lss = ccw[16] & 0xFF;
			List<Integer> vols = new ArrayList<Integer>();
			for (int v = 0; v < 256; v++)
			{
				if ((ccw[18 + v / 8] & (0x80 >>> (v % 8))) != 0)
				{
					if (!t.volumes.containsKey(lss << 8 | v))
					{
						reply.unitCheck(essni, VOLUME_NOT_CONFIGURED);
						return;
					}
					vols.add(lss << 8 | v);
				}
			}
			for (Integer v : vols)
			{
				VolumeState s = state(v);
				if (ccw[2] == 2)
				{
					s.softFenced = false;
				}
				else
				{
					s.spidFenced = false;
				}
			}
			reply.add(essni, new byte[0]);
		}
		else if (order == 0x81)
		{
			Volume v = t.volumes.get(vol);
			if (v == null || v.sam == STD)
			{
				reply.unitCheck(essni, v == null ? VOLUME_NOT_CONFIGURED : NOT_SPACE_EFFICIENT);
				return;
			}
			state(vol).allocatedMB = 0;
			reply.add(essni, new byte[0]);
		}
		else if (order == 0x18 && (ccw[6] & 0xFF) == 0x53)
		{
			poolQuery(t, ccw, essni, reply);
		}
		else if (order == 0x18 && (ccw[6] & 0xFF) == 0x55)
		{
			ByteBuffer out = ByteBuffer.allocate(0x62 + 256 * 8);
			out.put(0, (byte) lss).put(1, (byte) (ccw[2] & 0x01));
			int count = 0;
			for (Volume v : t.volumes.values())
			{
				if (v.number >> 8 == lss)
				{
					VolumeState s = state(v.number);
					int bits = 0x8000 | (v.alias ? 0 : 0x4000) | (s.softFenced ? 0x80 : 0) | (s.spidFenced ? 0x40 : 0);
					out.putShort(0x62 + (v.number & 0xFF) * 8, (short) bits).putShort(0x62 + (v.number & 0xFF) * 8 + 2, (short) v.pool);
					count++;
				}
			}
			out.putShort(2, (short) count);
			reply.add(essni, out.array());
		}
		else if (order == 0x18 && ((ccw[6] & 0xFF) == 0x1C || (ccw[6] & 0xFF) == 0x52 || (ccw[6] & 0xFF) == 0x46))
		{
			Volume v = t.volumes.get(vol);
			if (v == null)
			{
				reply.unitCheck(essni, VOLUME_NOT_CONFIGURED);
				return;
			}
			VolumeState s = state(vol);
			ByteBuffer out;
			if ((ccw[6] & 0xFF) == 0x1C)
			{
				out = ByteBuffer.allocate(4 + 8 * s.hosts.size());
				out.putShort((short) s.hosts.size()).putShort((short) 0);
				for (Long wwpn : s.hosts)
				{
					out.putLong(wwpn);
				}
			}
			else if ((ccw[6] & 0xFF) == 0x52)
			{
				out = ByteBuffer.allocate(8);
				out.put(0, (byte) (v.sam == STD ? 0x80 : 0)).putInt(4, (int) units(v.sam == STD ? 0 : s.allocatedMB, (ccw[8] & 0x80) != 0));
			}
			else
			{
				out = ByteBuffer.allocate(4);
				out.put(0, (byte) (s.initPercent < 100 ? 0x80 : 0)).put(1, (byte) s.initPercent);
			}
			reply.add(essni, out.array());
		}
		else if (order == 0x18 && (ccw[6] & 0xFF) == 0x5C)
		{
			tierConfiguration(t, ccw, essni, reply);
		}
		else if (order == 0x18 && (ccw[6] & 0xFF) == 0x5D)
		{
			extentDistribution(t, vol, essni, reply);
		}
		else if (order == 0x18 && (ccw[6] & 0xFF) == 0x5E)
		{
			counterQuery(t, ccw, essni, reply);
		}
		else
		{
			reply.failure(essni, INVALID_REQUEST, UNKNOWN_ORDER);
		}
	}

	/**
	 * Sub-order 0x5C, the pool at bytes 10-11 and the tier at byte 12: 64 bytes with version 2 at
	 * +3, the pool at +4, flags at +6 (0x80 the pool has no such tier, 0x40 1 GB extents), the tier
	 * at +7, the percent of the tier not assigned at +24, 0x40 (extent units) at +25, and the total,
	 * free, assigned and assigned but not yet moved capacities at +32, +40, +48 and +56 (8 bytes
	 * each, MB for FB pools and cylinders for CKD pools).
	 */
	private static void tierConfiguration(Topology t, byte[] ccw, byte[] essni, Reply reply)
	{
		int poolID = (ccw[10] & 0xFF) << 8 | (ccw[11] & 0xFF), tier = ccw[12] & 0xFF;
		Pool p = t.pools.get(poolID);
		if (p == null)
		{
			reply.unitCheck(essni, POOL_NOT_FOUND);
			return;
		}
		ByteBuffer out = ByteBuffer.allocate(64);
		out.put(3, (byte) 2).putShort(4, (short) poolID).put(7, (byte) tier);
		long total = 0, used = 0, assigned = 0, pending = 0;
		boolean found = false;
		for (Rank r : t.ranks.values())
		{
			if (r.pool == poolID && r.tier == tier)
			{
				found = true;
				total += r.extents;
				used += r.allocated;
			}
		}
		for (Volume v : p.volumes)
		{
			List<Integer> on = v.extentTiers(t);
			for (int e = 0; e < on.size(); e++)
			{
				if (v.targetTier(e) == tier)
				{
					assigned++;
					pending += (on.get(e) != tier) ? 1 : 0;
				}
			}
		}
		long unit = p.fb ? 1024 : 1113;
		out.put(6, (byte) (found ? (p.fb ? 0x40 : 0) : 0x80)).put(25, (byte) 0x40);
		if (found)
		{
			out.put(24, (byte) (total == 0 ? 0 : Math.max(0, total - assigned) * 100 / total)).putLong(32, total * unit)
					.putLong(40, (total - used) * unit).putLong(48, assigned * unit).putLong(56, pending * unit);
		}
		reply.add(essni, out.array());
	}

	/**
	 * Sub-order 0x5D, the volume addressed: version 2 at +3, the volume at +4, its pool at +6, 0x40
	 * at +8 for 1 GB extents, the count of tiers at +11, and per tier 16 bytes from +12: the tier,
	 * 0x40 (extent units), the extents on it at +4 and their capacity at +8 (8 bytes, MB or
	 * cylinders).
	 */
	private static void extentDistribution(Topology t, int vol, byte[] essni, Reply reply)
	{
		Volume v = t.volumes.get(vol);
		if (v == null)
		{
			reply.unitCheck(essni, VOLUME_NOT_CONFIGURED);
			return;
		}
		TreeMap<Integer, Integer> spread = new TreeMap<Integer, Integer>();
		for (Integer tier : v.extentTiers(t))
		{
			spread.put(tier, spread.containsKey(tier) ? spread.get(tier) + 1 : 1);
		}
		ByteBuffer out = ByteBuffer.allocate(12 + 16 * spread.size());
		out.put(3, (byte) 2).putShort(4, (short) vol).putShort(6, (short) v.pool).put(8, (byte) (v.fb ? 0x40 : 0)).put(11, (byte) spread.size());
		int at = 12;
		for (Map.Entry<Integer, Integer> e : spread.entrySet())
		{
			out.put(at, e.getKey().byteValue()).put(at + 1, (byte) 0x40).putInt(at + 4, e.getValue()).putLong(at + 8,
					e.getValue() * (v.fb ? 1024L : 1113L));
			at += 16;
		}
		reply.add(essni, out.array());
	}

	/**
	 * Sub-order 0x53: the 32-byte header (length of the data at +0, count of pools at +4), an
	 * 8-byte summary entry per pool, and, when byte 8 bit 0x80 names a pool (bytes 10-11), that
	 * pool's detailed entry in version 1, 2 (byte 8 bit 0x40) or 3 (bit 0x20). Byte 9 bit 0x01
	 * asks for MB instead of tenths of a GB for an FB pool; a CKD pool gives cylinders.
	 */
	private static void poolQuery(Topology t, byte[] ccw, byte[] essni, Reply reply)
	{
		boolean detail = (ccw[8] & 0x80) != 0, mb = (ccw[9] & 0x01) != 0;
		int poolID = (ccw[10] & 0xFF) << 8 | (ccw[11] & 0xFF);
		if (detail && !t.pools.containsKey(poolID))
		{
			reply.unitCheck(essni, POOL_NOT_FOUND);
			return;
		}
		int version = ((ccw[8] & 0x20) != 0) ? 3 : ((ccw[8] & 0x40) != 0) ? 2 : 1;
		int length = 32 + 8 * t.pools.size() + (detail ? ((version == 1) ? DETAIL_ENTRY_V1 : DETAIL_ENTRY_V2) : 0);
		ByteBuffer out = ByteBuffer.allocate(length);
		out.putInt(0, length).putShort(4, (short) t.pools.size());
		int at = 32;
		for (Pool p : t.pools.values())
		{
			int flags = (p.fb ? 0x8000 : 0) | (p.repositoryMB > 0 ? 0x4000 : 0) | (p.has(ESE) ? 0x2000 : 0) | (p.has(STD) ? 0x1000 : 0) | 0x0800
					| (p.repWarning() ? 0x0400 : 0) | (p.repFull() ? 0x0200 : 0) | (p.realWarning() ? 0x0100 : 0)
					| (p.allocatedMB() >= p.sizeMB ? 0x0080 : 0);
			out.putShort(at, (short) p.number).put(at + 2, (byte) p.repWarningPercent).put(at + 3, (byte) p.realThreshold)
					.putShort(at + 4, (short) flags).put(at + 6, (byte) p.extentSizes);
			at += 8;
		}
		if (detail)
		{
			Pool p = t.pools.get(poolID);
			out.putShort(at, (short) p.number).put(at + 2, (byte) ((p.repositoryMB == 0 ? 0x80 : 0) | (p.repWarning() ? 0x40 : 0)
					| (p.repFull() ? 0x20 : 0) | 0x10)).put(at + 3, (byte) p.extentSizes);
			long[] counts = { p.sizeMB, p.allocatedMB(), p.repositoryMB, p.virtualMB(TSE, true), 0, 0 };
			if (version > 1)
			{
				long virtual = p.heldVirtualMB();
				counts = new long[] { p.sizeMB, p.allocatedMB(), p.repositoryMB, p.virtualMB(TSE, true), 0, 0, p.virtualMB(ESE, false),
						p.virtualMB(TSE, false), p.virtualMB(STD, false), p.virtualMB(TSE, true), p.virtualMB(ESE, true), p.virtualSizeMB, 0,
						0, 0, p.initializingMB(), p.sizeMB - p.allocatedMB(), p.allocatedMB(), p.repositoryMB, 0, 0, 0, 0, virtual, 0,
						p.virtualSizeMB - virtual };
			}
			for (int i = 0; i < counts.length && i < (version == 2 ? 16 : 26); i++)
			{
				out.putInt(at + 4 + 4 * i, (int) poolUnits(Math.max(0, counts[i]), p.fb, mb));
			}
			int maps = at + ((version == 1) ? 28 : 128);
			for (Volume v : t.volumes.values())
			{
				if (v.pool == p.number)
				{
					int bit = (v.number >> 9) * 256 + (v.number & 0xFF);
					int map = maps + ((v.sam == STD) ? 0 : (v.sam == ESE) ? 4096 : 8192) + bit / 8;
					out.put(map, (byte) (out.get(map) | (0x80 >>> (bit % 8))));
				}
			}
		}
		reply.add(essni, out.array());
	}

	/**
	 * FB LUN HARD ioctl 2 (apply) or 3 (query); the reply gives the control block back as ESSNI data,
	 * and as output the LSS, the LUN, the count of the volume's HARD extents and their records.
	 */
	private static synchronized byte[] lunHard(int ioctl, byte[] block)
	{
		ByteBuffer in = ByteBuffer.wrap(block);
		Reply reply = new Reply(in.getInt(0), (byte) 0);
		int vol = (block[4] & 0xFF) << 8 | (block[5] & 0xFF);
		byte[] essni = new byte[16];
		System.arraycopy(block, 0, essni, 0, 16);
		long start = System.nanoTime();
		Topology t = new Topology();
		Volume v = t.volumes.get(vol);
		if (v == null || !v.fb)
		{
			reply.unitCheck(essni, v == null ? VOLUME_NOT_CONFIGURED : NOT_FB_VOLUME);
		}
		else
		{
			if (ioctl == 2)
			{
				// the extent records (24 bytes of format 1 kept) follow the 16-byte control block
				int count = Math.min(in.getShort(10), 32), length = in.getShort(8);
				state(vol).hardExtents = new byte[count * 24];
				for (int i = 0; i < count; i++)
				{
					System.arraycopy(block, 16 + i * length, state(vol).hardExtents, i * 24, Math.min(24, length));
				}
			}
			byte[] extents = state(vol).hardExtents;
			reply.add(essni, ByteBuffer.allocate(4 + extents.length).put(block[4]).put(block[5]).putShort((short) (extents.length / 24))
					.put(extents).array());
			served(t, vol, ioctl == 2, (ioctl == 2) ? block.length : 4 + extents.length, (System.nanoTime() - start) / 1000);
		}
		return reply.toByteArray();
	}

	/**
	 * Counts a program the device served on its volumes: a query of a volume (order 0x18, sub-orders
	 * 0x1C, 0x52, 0x46, 0x5D) reads the data of its reply; a space release (0x81) and a fence reset
	 * (0x29, each volume of its bit map) write the data of the program.
	 */
	private static void count(Topology t, byte[] ccw, byte[] response, long micros)
	{
		int order = ccw[0] & 0xFF, sub = ccw[6] & 0xFF;
		if (ByteBuffer.wrap(response).getInt(8) != 0)
		{
			return;
		}
		if (order == 0x18 && (sub == 0x1C || sub == 0x52 || sub == 0x46 || sub == 0x5D))
		{
			served(t, (ccw[4] & 0xFF) << 8 | (ccw[5] & 0xFF), false, response.length - 32, micros);
		}
		else if (order == 0x81)
		{
			served(t, (ccw[4] & 0xFF) << 8 | (ccw[5] & 0xFF), true, ccw.length, micros);
		}
		else if (order == 0x29)
		{
			for (int v = 0; v < 256; v++)
			{
				if ((ccw[18 + v / 8] & (0x80 >>> (v % 8))) != 0)
				{
					served(t, (ccw[16] & 0xFF) << 8 | v, true, ccw.length, micros);
				}
			}
		}
	}

	/**
	 * Adds a read or write of a volume to its counters, to those of the rank of its next extent (the
	 * extents of a volume take its programs in turn) and to those of the next fibre channel port
	 * (the ports take the programs in turn).
	 */
	private static void served(Topology t, int vol, boolean write, long bytes, long micros)
	{
		long[] c = counters(volumeCounters, vol);
		long turn = c[0] + c[1], extents = 0;
		add(c, write, bytes, micros);
		Volume v = t.volumes.get(vol);
		for (int n = 0; v != null && n < v.ranks.length && n < v.extents.length; n++)
		{
			extents += v.extents[n];
		}
		long e = (extents == 0) ? -1 : turn % extents;
		for (int n = 0; e >= 0 && n < v.ranks.length && n < v.extents.length; n++)
		{
			if (e < v.extents[n])
			{
				add(counters(rankCounters, (int) v.ranks[n]), write, bytes, micros);
				break;
			}
			e -= v.extents[n];
		}
		if (!t.ports.isEmpty())
		{
			add(counters(portCounters, t.ports.get((int) (portTurn++ % t.ports.size()))), write, bytes, micros);
		}
	}

	private static long[] counters(Map<Integer, long[]> all, int number)
	{
		long[] c = all.get(number);
		if (c == null)
		{
			c = new long[6];
			all.put(number, c);
		}
		return c;
	}

	private static void add(long[] c, boolean write, long bytes, long micros)
	{
		int i = write ? 1 : 0;
		c[i]++;
		c[2 + i] += micros;
		c[4 + i] += bytes;
	}

	/**
	 * Sub-order 0x5E, the counters of the programs served: of the volumes (byte 8 = 0), ranks (1),
	 * fibre channel ports (2) or extent pools (3, the sums of their ranks), from the number at bytes
	 * 10-11 on (at most 1024), or with byte 9 bit 0x80 that one alone (a unit check when there is
	 * none). The kind at +0, the count of entries at +2, and from +8 an entry of 56 bytes each: the
	 * number at +0, the pool at +2 (0xFFFF for none), and from +8 the reads, writes, read and write
	 * time in microseconds, bytes read and bytes written (8 bytes each).
	 */
	private static void counterQuery(Topology t, byte[] ccw, byte[] essni, Reply reply)
	{
		int kind = ccw[8], from = (ccw[10] & 0xFF) << 8 | (ccw[11] & 0xFF);
		if (kind < 0 || kind > 3)
		{
			reply.failure(essni, INVALID_REQUEST, UNKNOWN_ORDER);
			return;
		}
		TreeMap<Integer, Integer> poolOf = new TreeMap<Integer, Integer>();
		Map<Integer, long[]> all = (kind == 0) ? volumeCounters : (kind == 1) ? rankCounters : portCounters;
		for (Volume v : (kind == 0) ? t.volumes.values() : new ArrayList<Volume>())
		{
			poolOf.put(v.number, v.pool);
		}
		for (Rank r : (kind == 1 || kind == 3) ? t.ranks.values() : new ArrayList<Rank>())
		{
			poolOf.put(r.number, r.pool);
		}
		for (Integer p : (kind == 2) ? t.ports : new ArrayList<Integer>())
		{
			poolOf.put(p, -1);
		}
		if (kind == 3)
		{
			all = new HashMap<Integer, long[]>();
			for (Map.Entry<Integer, Integer> r : poolOf.entrySet())
			{
				long[] sum = counters(all, r.getValue()), c = counters(rankCounters, r.getKey());
				for (int i = 0; i < sum.length; i++)
				{
					sum[i] += c[i];
				}
			}
			poolOf.clear();
			for (Integer p : t.pools.keySet())
			{
				poolOf.put(p, p);
			}
		}
		if ((ccw[9] & 0x80) != 0 && !poolOf.containsKey(from))
		{
			int[] notFound = { VOLUME_NOT_CONFIGURED, RANK_NOT_FOUND, PORT_NOT_FOUND, POOL_NOT_FOUND };
			reply.unitCheck(essni, notFound[kind]);
			return;
		}
		Map<Integer, Integer> chosen = ((ccw[9] & 0x80) != 0) ? poolOf.subMap(from, from + 1) : poolOf.tailMap(from);
		int n = Math.min(chosen.size(), MAX_COUNTER_ENTRIES), at = 8;
		ByteBuffer out = ByteBuffer.allocate(8 + 56 * n);
		out.put(0, (byte) kind).putShort(2, (short) n);
		for (Map.Entry<Integer, Integer> e : chosen.entrySet())
		{
			if (at >= out.capacity())
			{
				break;
			}
			long[] c = all.containsKey(e.getKey()) ? all.get(e.getKey()) : new long[6];
			out.putShort(at, e.getKey().shortValue()).putShort(at + 2, e.getValue().shortValue());
			for (int i = 0; i < c.length; i++)
			{
				out.putLong(at + 8 + 8 * i, c[i]);
			}
			at += 56;
		}
		reply.add(essni, out.array());
	}

	private static long units(long mb, boolean inMB)
	{
		return inMB ? mb : mb / 1024;
	}

	/** A pool's capacity as the readers of order 0x53 take it: FB in MB or tenths of a GB, CKD in cylinders. */
	private static long poolUnits(long mb, boolean fb, boolean inMB)
	{
		return !fb ? mb * 1113 / 946 : inMB ? mb : mb * 10 / 1024;
	}

	private static VolumeState state(int vol)
	{
		VolumeState s = volumeStates.get(vol);
		if (s == null)
		{
			s = new VolumeState();
			String key = String.format("volume.%04x.", vol);
			s.softFenced = Boolean.parseBoolean(data.getProperty(key + "softFence"));
			s.spidFenced = Boolean.parseBoolean(data.getProperty(key + "spidFence"));
			s.allocatedMB = Long.parseLong(data.getProperty(key + "allocated", "0"));
			s.initPercent = Integer.parseInt(data.getProperty(key + "init", "100"));
			for (String wwpn : data.getProperty(key + "hosts", "").split(","))
			{
				if (wwpn.trim().length() > 0)
				{
					s.hosts.add(Long.parseUnsignedLong(wwpn.trim(), 16));
				}
			}
			volumeStates.put(vol, s);
		}
		return s;
	}

	/** What the device keeps of a volume. */
	private static class VolumeState
	{
		boolean softFenced, spidFenced;
		long allocatedMB;
		int initPercent;
		byte[] hardExtents = new byte[0];
		final TreeSet<Long> hosts = new TreeSet<Long>();
	}

	private static class Volume
	{
		int number, pool, sam;
		/** Capacity, and virtual extents held on the pool's virtual ranks (the resource manager's virtualExtents). */
		long capacityMB, virtualExtents;
		boolean alias, fb;
		/** Extents held per rank; the assigned tier of the volume and of single extents. */
		long[] ranks, extents, tierExtents, tierExtentTiers;
		int assignedTier;

		/** The tier each extent is on, in the order of the extents. */
		List<Integer> extentTiers(Topology t)
		{
			List<Integer> tiers = new ArrayList<Integer>();
			for (int n = 0; n < ranks.length && n < extents.length; n++)
			{
				Rank r = t.ranks.get((int) ranks[n]);
				for (long e = 0; e < extents[n]; e++)
				{
					tiers.add((r == null) ? -1 : r.tier);
				}
			}
			return tiers;
		}

		int targetTier(int extent)
		{
			for (int n = 0; n < tierExtents.length && n < tierExtentTiers.length; n++)
			{
				if (tierExtents[n] == extent)
				{
					return (int) tierExtentTiers[n];
				}
			}
			return assignedTier;
		}
	}

	private static class Rank
	{
		int number, pool, tier;
		long extents, allocated;
	}

	private static class Pool
	{
		int number, realThreshold, repWarningPercent, extentSizes;
		boolean fb;
		long sizeMB, virtualSizeMB, repositoryMB;
		final List<Volume> volumes = new ArrayList<Volume>();

		boolean has(int sam)
		{
			for (Volume v : volumes)
			{
				if (v.sam == sam && !v.alias)
				{
					return true;
				}
			}
			return false;
		}

		/** Capacity of the volumes of one kind: allocated or configured. */
		long virtualMB(int sam, boolean allocated)
		{
			long mb = 0;
			for (Volume v : volumes)
			{
				if (v.sam == sam && !v.alias)
				{
					mb += (allocated && sam != STD) ? state(v.number).allocatedMB : v.capacityMB;
				}
			}
			return mb;
		}

		/** The virtual capacity its volumes hold on its virtual ranks, as the resource manager placed them. */
		long heldVirtualMB()
		{
			long mb = 0;
			for (Volume v : volumes)
			{
				mb += v.virtualExtents * (fb ? 1024 : 946);
			}
			return mb;
		}

		long allocatedMB()
		{
			return virtualMB(STD, true) + virtualMB(ESE, true);
		}

		long initializingMB()
		{
			long mb = 0;
			for (Volume v : volumes)
			{
				mb += (state(v.number).initPercent < 100) ? v.capacityMB : 0;
			}
			return mb;
		}

		boolean realWarning()
		{
			return sizeMB > 0 && (sizeMB - allocatedMB()) * 100 < sizeMB * realThreshold;
		}

		boolean repWarning()
		{
			return repositoryMB > 0 && virtualMB(TSE, true) * 100 >= repositoryMB * (100 - repWarningPercent);
		}

		boolean repFull()
		{
			return repositoryMB > 0 && virtualMB(TSE, true) >= repositoryMB;
		}
	}

	/** The volumes and pools of the resource manager, by number. */
	private static class Topology
	{
		final TreeMap<Integer, Volume> volumes = new TreeMap<Integer, Volume>();
		final TreeMap<Integer, Pool> pools = new TreeMap<Integer, Pool>();
		final TreeMap<Integer, Rank> ranks = new TreeMap<Integer, Rank>();
		/** The numbers of the fibre channel ports. */
		final List<Integer> ports = new ArrayList<Integer>();

		Topology()
		{
			for (Map<String, CtDataType> row : rows("IBM.EssSegmentPool"))
			{
				Pool p = new Pool();
				p.number = (int) number(row.get("segmentPool"));
				p.fb = number(row.get("extentType")) == 1;
				p.sizeMB = number(row.get("numExtents")) * (p.fb ? 1024 : 946);
				p.virtualSizeMB = number(row.get("numVirtualExtents")) * (p.fb ? 1024 : 946);
				// the pool's threshold is a fraction of its extents; the driver gives it in percent
				p.realThreshold = (row.get("extentThreshold") instanceof CtString)
						? (int) Math.round(100 * Double.parseDouble(((CtString) row.get("extentThreshold")).getData().trim())) : 0;
				int sizes = (int) number(row.get("segmentSizeFlags")) & 0x41;
				p.extentSizes = (sizes == 0) ? 0x40 : sizes;
				p.repositoryMB = Long.parseLong(data.getProperty("pool." + p.number + ".repository", "0"));
				p.repWarningPercent = Integer.parseInt(data.getProperty("pool." + p.number + ".repWarning", "0"));
				pools.put(p.number, p);
			}
			for (Map<String, CtDataType> row : rows("IBM.EssLogicalVolume"))
			{
				Volume v = new Volume();
				v.number = (int) number(row.get("volume"));
				v.pool = row.containsKey("segmentPool") ? (int) number(row.get("segmentPool")) : -1;
				v.sam = (int) number(row.get("storageAllocationMethod"));
				v.alias = number(row.get("alias")) != 0;
				v.fb = number(row.get("deviceType")) == 1;
				// capacity in 512-byte blocks (FB) or cylinders (CKD, 1113 to an extent of 946 MB)
				v.capacityMB = v.fb ? number(row.get("capacity")) >> 11 : number(row.get("capacity")) * 946 / 1113;
				volumes.put(v.number, v);
				if (pools.containsKey(v.pool))
				{
					pools.get(v.pool).volumes.add(v);
				}
				v.ranks = numbers(row.get("ranks"));
				v.extents = numbers(row.get("extents"));
				for (long e : numbers(row.get("virtualExtents")))
				{
					v.virtualExtents += e;
				}
				v.tierExtents = numbers(row.get("tierExtents"));
				v.tierExtentTiers = numbers(row.get("tierExtentTiers"));
				v.assignedTier = row.containsKey("assignedTier") ? (int) number(row.get("assignedTier")) : -1;
			}
			Map<Long, Long> siteClasses = new HashMap<Long, Long>();
			for (Map<String, CtDataType> row : rows("IBM.EssArraySite"))
			{
				siteClasses.put(number(row.get("arraySite")), number(row.get("diskClass")));
			}
			Map<Long, Long> arrayTiers = new HashMap<Long, Long>();
			for (Map<String, CtDataType> row : rows("IBM.EssArray"))
			{
				long[] sites = numbers(row.get("arraySites"));
				arrayTiers.put(number(row.get("array")), (sites.length == 0 || !siteClasses.containsKey(sites[0])) ? -1L : siteClasses.get(sites[0]));
			}
			for (Map<String, CtDataType> row : rows("IBM.EssRank"))
			{
				Rank r = new Rank();
				r.number = (int) number(row.get("rank"));
				r.pool = (int) number(row.get("segmentPool"));
				r.extents = number(row.get("numExtents"));
				long[] arrays = numbers(row.get("arrays"));
				r.tier = (arrays.length == 0 || !arrayTiers.containsKey(arrays[0])) ? -1 : arrayTiers.get(arrays[0]).intValue();
				ranks.put(r.number, r);
			}
			for (Map<String, CtDataType> row : rows("IBM.EssHAPort"))
			{
				long type = number(row.get("portType"));
				if (type >= 20 && type <= 22)
				{
					ports.add((int) number(row.get("ioPort")));
				}
			}
			List<Map<String, CtDataType>> holders = rows("IBM.EssLogicalVolume");
			holders.addAll(rows("IBM.EssAuxiliaryVolume"));
			for (Map<String, CtDataType> row : holders)
			{
				long[] held = numbers(row.get("ranks")), extents = numbers(row.get("extents"));
				for (int n = 0; n < held.length && n < extents.length; n++)
				{
					if (ranks.containsKey((int) held[n]))
					{
						ranks.get((int) held[n]).allocated += extents[n];
					}
				}
			}
		}

		private static long[] numbers(CtDataType value)
		{
			CtDataType[] data = (value instanceof CtArray) ? ((CtArray) value).getData() : new CtDataType[0];
			long[] numbers = new long[data.length];
			for (int n = 0; n < data.length; n++)
			{
				numbers[n] = number(data[n]);
			}
			return numbers;
		}

		private static List<Map<String, CtDataType>> rows(String className)
		{
			List<Map<String, CtDataType>> rows = new ArrayList<Map<String, CtDataType>>();
			try
			{
				if (session < 0)
				{
					session = McApi.openSession(1);
				}
				for (McQueryRsp rsp : McApi.queryPSelect_BP(session, className, null, null))
				{
					if (!rsp.hasError())
					{
						Map<String, CtDataType> row = new HashMap<String, CtDataType>();
						for (McAttribute a : rsp.getAttributes())
						{
							row.put(a.getName(), a.getValue());
						}
						rows.add(row);
					}
				}
			}
			catch (Exception e)
			{
				// no resource manager data: the device has no such resources
			}
			return rows;
		}

		private static long number(CtDataType value)
		{
			if (value instanceof CtInt32)
			{
				return ((CtInt32) value).getData();
			}
			String text = (value instanceof CtString) ? ((CtString) value).getData() : null;
			if (text == null || text.trim().isEmpty())
			{
				return 0;
			}
			text = text.trim();
			return text.equalsIgnoreCase("true") ? 1 : text.startsWith("0x") ? Long.parseLong(text.substring(2), 16)
					: text.contains(".") ? (long) Double.parseDouble(text) : Long.parseLong(text);
		}
	}

	/** A reply message being built. */
	private static class Reply
	{
		private final int tag;
		private final byte type;
		private final List<byte[]> responses = new ArrayList<byte[]>();

		Reply(int tag, byte type)
		{
			this.tag = tag;
			this.type = type;
		}

		void add(byte[] essni, byte[] output)
		{
			response(0, 0, essni, output);
		}

		void unitCheck(byte[] essni, int errorCode)
		{
			response(UNIT_CHECK, errorCode, essni, new byte[0]);
		}

		void failure(byte[] essni, int pathingCode, int errorCode)
		{
			response(pathingCode, errorCode, essni, new byte[0]);
		}

		private void response(int pathingCode, int errorCode, byte[] essni, byte[] output)
		{
			ByteBuffer r = ByteBuffer.allocate(32 + output.length);
			r.putShort((short) (32 + output.length)).putShort((short) output.length).putInt(0).putInt(pathingCode).putInt(errorCode)
					.put(essni).put(output);
			responses.add(r.array());
		}

		byte[] toByteArray()
		{
			int length = 16;
			for (byte[] r : responses)
			{
				length += r.length;
			}
			ByteBuffer m = ByteBuffer.allocate(length);
			m.putInt(tag).put(type).put((byte) 0).put((byte) 0).put((byte) responses.size()).putInt(length).putInt(0);
			for (byte[] r : responses)
			{
				m.put(r);
			}
			return m.array();
		}
	}
}
