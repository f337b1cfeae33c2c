// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it answers the actions from the rows McRegistry holds.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The behaviour of the resource classes: the actions, and what creating, deleting, changing and
 * reading a row does to the rows it relates to. Everything is worked out from the stored rows and
 * the request's input.
 * <p>
 * The storage model: array sites hold drives (diskSerialNumbers) of diskCapacity MB; an array on
 * sites keeps per site its drives and spares; a rank on arrays holds extents (1 GB each for FB,
 * 1113 cylinders, 0.946 GB, for CKD) and belongs to a pool (segmentPool, -1 for none); volumes and
 * auxiliary volumes hold extents of the pool's ranks (parallel attributes ranks and extents).
 * A virtual rank auxiliary volume holds no real extents: it makes a virtual rank of the pool, on
 * which the volumes of the pool hold virtual extents (virtualRanks and virtualExtents); an alias
 * volume holds no extents of either kind.
 * Rank states: 0 assigned, 2 unassigned, 3 reserved, 7 reserved and unassigned.
 */
final class McActions {

	private static final String RANK = "IBM.EssRank";
	private static final String ARRAY = "IBM.EssArray";
	private static final String SITE = "IBM.EssArraySite";
	private static final String POOL = "IBM.EssSegmentPool";
	private static final String VOLUME = "IBM.EssLogicalVolume";
	private static final String AUX = "IBM.EssAuxiliaryVolume";
	private static final String LSS = "IBM.EssLogicalSubsystem";
	private static final String ADDRESS_GROUP = "IBM.EssAddressGroup";
	private static final String GROUP = "IBM.EssVolumeGroup";
	private static final String VRANK = "IBM.EssVirtualRank";
	private static final String IMAGE = "IBM.EssStorageFacilityImage";
	/** Hosts, host clusters and host ports, told apart by their attributes hidden and host. */
	private static final String HOST_PORT = "IBM.EssScsiHostPort";
	/** The image's encryption groups, kept by the stand-in as rows of their own. */
	private static final String ENCRYPTION_GROUP = "IBM.EssEncryptionGroup";
	/** The console's storage plex, which keeps the key servers. */
	private static final String PLEX = "IBM.EssStoragePlex";

	/** The error of a pool configuration query that needs no action. */
	private static final int NO_ACTION_RECOMMENDED = 0xBE526337;
	/**
	 * The error of a volume whose virtual extents the pool's virtual ranks cannot all hold, one the
	 * node replaces with the error of its virtual space configuration when that failed.
	 */
	private static final int NO_VIRTUAL_EXTENTS = 0xBE534459;

	private static final long FB_BLOCKS_PER_EXTENT = 2097152L;
	private static final long CKD_CYLINDERS_PER_EXTENT = 1113L;
	/** Spares the node keeps for each device adapter pair and drive capacity. */
	private static final int SPARES_PER_DRIVE_GROUP = 4;

	private McActions() {
	}

	// ---- small helpers ----

	private static int i(Map<String, CtDataType> row, String name) {
		return McRegistry.intOf(row.get(name), -1);
	}

	private static long l(Map<String, CtDataType> row, String name) {
		CtDataType v = row.get(name);
		if (v instanceof CtString) {
			try {
				return Long.parseLong(((CtString) v).getData().trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}
		return McRegistry.intOf(v, 0);
	}

	private static String s(Map<String, CtDataType> row, String name) {
		CtDataType v = row.get(name);
		return (v instanceof CtString) ? ((CtString) v).getData() : (v instanceof CtInt32) ? Integer.toString(((CtInt32) v).getData()) : null;
	}

	private static int[] ints(CtDataType v) {
		CtDataType[] data = (v instanceof CtArray) ? ((CtArray) v).getData() : new CtDataType[0];
		int[] ints = new int[data.length];
		for (int n = 0; n < data.length; n++) {
			ints[n] = McRegistry.intOf(data[n], -1);
		}
		return ints;
	}

	private static CtArray array(List<? extends Object> values) {
		CtDataType[] data = new CtDataType[values.size()];
		for (int n = 0; n < data.length; n++) {
			Object v = values.get(n);
			data[n] = (v instanceof CtDataType) ? (CtDataType) v : (v instanceof Integer) ? new CtInt32((Integer) v) : new CtString(String.valueOf(v));
		}
		return new CtArray(data);
	}

	private static CtDataType num(long value) {
		return (value == (int) value) ? (CtDataType) new CtInt32((int) value) : new CtString(Long.toString(value));
	}

	private static CtStructuredData out(CtDataType... fields) {
		return new CtStructuredData(fields);
	}

	private static CtDataType in(CtStructuredData input, int index) throws CuException {
		if (index >= input.getElementCount()) {
			throw new CuException(CuException.BAD_INPUT, "Action input has no field " + index);
		}
		return input.getData(index);
	}

	private static Map<String, CtDataType> one(String cls, String select) throws CuException {
		List<Map<String, CtDataType>> found = McRegistry.select(cls, select);
		if (found.isEmpty()) {
			throw new CuException(CuException.NO_RESOURCE, "No " + cls + " resource matches " + select);
		}
		return found.get(0);
	}

	private static CuException state(String what) {
		return new CuException(CuException.BAD_STATE, what);
	}

	private static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	/** The row as name and value pairs, as batch actions answer it. */
	private static CtStructuredData pairs(int code, Map<String, CtDataType> row) {
		List<CtDataType> fields = new ArrayList<>();
		fields.add(new CtInt32(code));
		for (Map.Entry<String, CtDataType> e : row.entrySet()) {
			fields.add(new CtString(e.getKey()));
			fields.add(e.getValue());
		}
		return new CtStructuredData(fields.toArray(new CtDataType[0]));
	}

	// ---- extents ----

	/** Extents of a rank built on the arrays, from their sites' drives, spares and RAID type. */
	private static int rankExtents(int[] arrays, boolean ckd) throws CuException {
		long gb = 0;
		for (int a : arrays) {
			Map<String, CtDataType> array = one(ARRAY, "array==" + a);
			int[] sites = ints(array.get("arraySites"));
			int[] spares = ints(array.get("siteSpares"));
			for (int n = 0; n < sites.length; n++) {
				Map<String, CtDataType> site = one(SITE, "arraySite==" + sites[n]);
				gb += (long) dataDrives(s(array, "raidType"), ints(site.get("diskSerialNumbers")).length, (n < spares.length) ? spares[n] : 0)
						* i(site, "diskCapacity") / 1000;
			}
		}
		return (int) (ckd ? gb * 1000 / 946 : gb);
	}

	private static int dataDrives(String raid, int drives, int spares) {
		int used = drives - spares;
		String level = (raid == null) ? "" : raid.replaceAll("[^0-9]", "");
		return Math.max(0, level.equals("10") ? used / 2 : level.equals("6") ? used - 2 : used - 1);
	}

	/** Extents of the rank held by volumes and auxiliary volumes other than the skipped row. */
	private static int allocated(int rank, Map<String, CtDataType> skip) throws CuException {
		int sum = 0;
		for (String cls : new String[] { VOLUME, AUX }) {
			for (Map<String, CtDataType> v : McRegistry.table(cls)) {
				int[] ranks = ints(v.get("ranks"));
				int[] extents = ints(v.get("extents"));
				for (int n = 0; v != skip && n < ranks.length && n < extents.length; n++) {
					sum += (ranks[n] == rank) ? extents[n] : 0;
				}
			}
		}
		return sum;
	}

	/**
	 * Adds extents to the row from the ranks of the pool (never the excluded rank, whose extents
	 * the row gives up), the rank with most free extents first.
	 */
	private static void allocate(Map<String, CtDataType> row, int pool, long count, int excluded) throws CuException {
		List<Integer> ranks = new ArrayList<>();
		List<Integer> extents = new ArrayList<>();
		int[] oldRanks = ints(row.get("ranks"));
		int[] oldExtents = ints(row.get("extents"));
		for (int n = 0; n < oldRanks.length && n < oldExtents.length; n++) {
			if (oldRanks[n] != excluded) {
				ranks.add(oldRanks[n]);
				extents.add(oldExtents[n]);
			}
		}
		while (count > 0) {
			int best = -1;
			int bestFree = 0;
			for (Map<String, CtDataType> rank : McRegistry.select(RANK, "segmentPool==" + pool)) {
				int r = i(rank, "rank");
				int at = ranks.indexOf(r);
				int free = i(rank, "numExtents") - allocated(r, row) - ((at < 0) ? 0 : extents.get(at));
				if (r != excluded && free > bestFree) {
					best = r;
					bestFree = free;
				}
			}
			if (best < 0) {
				throw state("Pool " + pool + " has not enough free extents");
			}
			int take = (int) Math.min(count, bestFree);
			int at = ranks.indexOf(best);
			if (at < 0) {
				ranks.add(best);
				extents.add(take);
			} else {
				extents.set(at, extents.get(at) + take);
			}
			count -= take;
		}
		row.put("ranks", array(ranks));
		row.put("extents", array(extents));
	}

	/**
	 * Places the volume's virtual extents on the virtual ranks of the pool, in whole tens as the
	 * node sizes the virtual space of a volume (23 extents hold 30); a pool without virtual
	 * ranks places none, one whose virtual ranks have too few free ones refuses the volume.
	 */
	private static void placeVirtual(Map<String, CtDataType> row, int pool, long count) throws CuException {
		count = (count + 9) / 10 * 10;
		List<Integer> ranks = new ArrayList<>();
		List<Integer> extents = new ArrayList<>();
		List<Map<String, CtDataType>> virtualRanks = McRegistry.select(VRANK, "segmentPool==" + pool);
		for (Map<String, CtDataType> vr : virtualRanks) {
			int take = (int) Math.min(count, i(vr, "numExtents") - virtualAllocated(i(vr, "virtualRank"), row));
			if (take > 0) {
				ranks.add(i(vr, "virtualRank"));
				extents.add(take);
				count -= take;
			}
		}
		if (count > 0 && !virtualRanks.isEmpty()) {
			throw new CuException(NO_VIRTUAL_EXTENTS, "Pool " + pool + " has not enough free virtual extents");
		}
		row.put("virtualRanks", array(ranks));
		row.put("virtualExtents", array(extents));
	}

	/** Virtual extents of the virtual rank held by volumes other than the skipped row. */
	private static int virtualAllocated(int virtualRank, Map<String, CtDataType> skip) throws CuException {
		int sum = 0;
		for (Map<String, CtDataType> v : McRegistry.table(VOLUME)) {
			int[] ranks = ints(v.get("virtualRanks"));
			int[] extents = ints(v.get("virtualExtents"));
			for (int n = 0; v != skip && n < ranks.length && n < extents.length; n++) {
				sum += (ranks[n] == virtualRank) ? extents[n] : 0;
			}
		}
		return sum;
	}

	private static long extentsFor(long capacity, boolean ckd) {
		long per = ckd ? CKD_CYLINDERS_PER_EXTENT : FB_BLOCKS_PER_EXTENT;
		return (capacity + per - 1) / per;
	}

	private static long held(Map<String, CtDataType> row) {
		long sum = 0;
		for (int e : ints(row.get("extents"))) {
			sum += e;
		}
		return sum;
	}

	// ---- define, undefine, set, query ----

	/** Checks a new row and updates the rows it relates to; called before the row is added. */
	static void define(String cls, Map<String, CtDataType> row) throws CuException {
		if (McRegistry.rows.containsKey(IMAGE) && !McRegistry.select(IMAGE, null).isEmpty()) {
			row.putIfAbsent("storageFacilityImageMTMS", McRegistry.select(IMAGE, null).get(0).get("storageFacilityImageMTMS"));
		}
		if (cls.equals(HOST_PORT)) {
			unique(row);
		}
		if (cls.equals(VOLUME) && i(row, "resourceGroup") < 0) {
			// a volume (an alias too) made without a resource group is in the default group 0
			row.put("resourceGroup", new CtInt32(0));
		}
		if (cls.equals(POOL) && i(row, "rankGroup") < 0) {
			row.put("rankGroup", new CtInt32(i(row, "segmentPool") % 2));
		} else if (cls.equals(LSS)) {
			addressGroup(row);
		} else if (cls.equals(GROUP)) {
			for (int v : ints(row.get("volumes"))) {
				if (v >= 0) {
					one(VOLUME, "volume==" + v);
				}
			}
		} else if (cls.equals(ARRAY)) {
			int[] sites = ints(row.get("arraySites"));
			List<Integer> drives = new ArrayList<>();
			List<Integer> spares = new ArrayList<>();
			int[] given = ints(row.get("siteSpares"));
			int[] predicted = predictSpares(sites);
			for (int n = 0; n < sites.length; n++) {
				Map<String, CtDataType> site = one(SITE, "arraySite==" + sites[n]);
				if (i(site, "array") >= 0) {
					throw state("Array site " + sites[n] + " is in array " + i(site, "array"));
				}
				drives.add(ints(site.get("diskSerialNumbers")).length);
				spares.add((n < given.length) ? given[n] : predicted[n]);
			}
			row.put("siteDDMs", array(drives));
			row.put("siteSpares", array(spares));
		} else if (cls.equals(RANK)) {
			int pool = i(row, "segmentPool");
			int ckd = 0;
			if (pool >= 0) {
				Map<String, CtDataType> p = one(POOL, "segmentPool==" + pool);
				if (i(p, "extentType") != i(row, "extentType")) {
					throw new CuException(CuException.BAD_INPUT, "Pool " + pool + " holds extents of another type");
				}
				row.put("rankGroup", new CtInt32(i(p, "rankGroup")));
			}
			for (int a : ints(row.get("arrays"))) {
				Map<String, CtDataType> array = one(ARRAY, "array==" + a);
				if (i(array, "rank") >= 0) {
					throw state("Array " + a + " is in rank " + i(array, "rank"));
				}
				row.put("raidType", array.get("raidType"));
			}
			row.put("numExtents", new CtInt32(rankExtents(ints(row.get("arrays")), i(row, "extentType") == ckd)));
			row.put("configurationState", new CtInt32((pool >= 0) ? 0 : 2));
		} else if (cls.equals(VOLUME) && i(row, "alias") == 1) {
			// an alias addresses an existing base volume of its own
			Map<String, CtDataType> base = one(VOLUME, "volume==" + i(row, "baseVolume") + " AND alias!=1");
			row.put("deviceType", base.get("deviceType"));
			row.put("segmentPool", new CtInt32(-1));
			row.put("capacity", new CtInt32(0));
			newLSS(row, i(row, "deviceType") == 0);
		} else if (cls.equals(VOLUME) || cls.equals(AUX)) {
			boolean ckd = cls.equals(VOLUME) ? i(row, "deviceType") == 0 : i(row, "auxVolumeType") < 2;
			int pool = i(row, "segmentPool");
			Map<String, CtDataType> p = one(POOL, "segmentPool==" + pool);
			if ((i(p, "extentType") == 0) != ckd) {
				throw new CuException(CuException.BAD_INPUT, "Pool " + pool + " holds extents of another type");
			}
			String capacity = cls.equals(VOLUME) ? "requestedCapacity" : "capacityRequested";
			if (l(row, capacity) <= 0) {
				throw new CuException(CuException.BAD_INPUT, "No capacity requested");
			}
			if (cls.equals(VOLUME) || i(row, "auxVolumeType") % 2 == 0) {
				allocate(row, pool, extentsFor(l(row, capacity), ckd), -1);
			}
			row.put(cls.equals(VOLUME) ? "capacity" : "capacityUsable", num(l(row, capacity)));
			if (cls.equals(VOLUME)) {
				placeVirtual(row, pool, extentsFor(l(row, capacity), ckd));
				newLSS(row, ckd);
			}
		}
	}

	/** The LSS of a new volume is made with the volume's device type when it does not exist. */
	private static void newLSS(Map<String, CtDataType> row, boolean ckd) throws CuException {
		if (McRegistry.select(LSS, "lss==" + i(row, "lss")).isEmpty()) {
			Map<String, CtDataType> lss = new LinkedHashMap<>();
			lss.put("storageFacilityImageMTMS", row.get("storageFacilityImageMTMS"));
			lss.put("lss", new CtInt32(i(row, "lss")));
			lss.put("ssid", new CtInt32(0xFF00 | i(row, "lss")));
			lss.put("deviceType", new CtInt32(ckd ? 0 : 1));
			addressGroup(lss);
			McRegistry.table(LSS).add(lss);
		}
	}

	/**
	 * A host port row (hidden 0) has a WWPN no other port has, a host row (hidden 1, host name set)
	 * a name no other host has.
	 */
	private static void unique(Map<String, CtDataType> row) throws CuException {
		boolean port = i(row, "hidden") == 0;
		String name = port ? "wwpn" : "host";
		String value = s(row, name);
		if (value == null || (!port && value.isEmpty())) {
			return;
		}
		for (Map<String, CtDataType> other : McRegistry.table(HOST_PORT)) {
			if (other != row && i(other, "hidden") == i(row, "hidden") && value.equalsIgnoreCase(s(other, name))) {
				throw new CuException(CuException.EXISTS, (port ? "WWPN " : "Host name ") + value + " is in use");
			}
		}
	}

	/**
	 * The address group of a new LSS (the high digit of its number) holds LSSs of one device type:
	 * the first LSS makes it, with its own type.
	 */
	private static void addressGroup(Map<String, CtDataType> lss) throws CuException {
		int group = i(lss, "lss") >> 4;
		List<Map<String, CtDataType>> found = McRegistry.select(ADDRESS_GROUP, "addressGroup==" + group);
		if (found.isEmpty()) {
			Map<String, CtDataType> g = new LinkedHashMap<>();
			g.put("storageFacilityImageMTMS", lss.get("storageFacilityImageMTMS"));
			g.put("addressGroup", new CtInt32(group));
			g.put("deviceType", lss.get("deviceType"));
			McRegistry.table(ADDRESS_GROUP).add(g);
		} else if (i(found.get(0), "deviceType") != i(lss, "deviceType")) {
			throw new CuException(CuException.BAD_INPUT, "Address group " + group + " holds LSSs of another device type");
		}
	}

	/** Called after define added the row. */
	static void defined(String cls, Map<String, CtDataType> row) throws CuException {
		if (cls.equals(ARRAY)) {
			for (int site : ints(row.get("arraySites"))) {
				Map<String, CtDataType> s = one(SITE, "arraySite==" + site);
				s.put("array", row.get("array"));
				s.put("arraySiteStatus", new CtInt32(0));
			}
		} else if (cls.equals(RANK)) {
			for (int a : ints(row.get("arrays"))) {
				Map<String, CtDataType> array = one(ARRAY, "array==" + a);
				array.put("rank", row.get("rank"));
				array.put("arrayStatus", new CtInt32(0));
			}
		} else if (cls.equals(AUX) && i(row, "auxVolumeType") % 2 == 1) {
			boolean ckd = i(row, "auxVolumeType") < 2;
			McRegistry.define(VRANK, new McAttribute[] { new McAttribute("auxVolume", 0, row.get("auxVolume")),
					new McAttribute("segmentPool", 0, row.get("segmentPool")), new McAttribute("extentType", 0, new CtInt32(ckd ? 0 : 1)),
					new McAttribute("numExtents", 0, num(extentsFor(l(row, "capacityRequested"), ckd))),
					new McAttribute("configurationState", 0, new CtInt32(0)), new McAttribute("dataState", 0, new CtInt32(0)) });
		}
	}

	/**
	 * Checks a delete and updates the rows the deleted one relates to. The input, when given, is
	 * the volume delete checks: 1 to delete volumes in a volume group, and the device type the
	 * delete is limited to (-1 any).
	 */
	static void undefine(String cls, Map<String, CtDataType> row, CtStructuredData in) throws CuException {
		if (cls.equals(RANK)) {
			if (allocated(i(row, "rank"), null) > 0) {
				throw state("Rank " + i(row, "rank") + " holds extents of volumes");
			}
			for (int a : ints(row.get("arrays"))) {
				Map<String, CtDataType> array = one(ARRAY, "array==" + a);
				array.put("rank", new CtInt32(-1));
				array.put("arrayStatus", new CtInt32(1));
			}
		} else if (cls.equals(ARRAY)) {
			if (i(row, "rank") >= 0) {
				throw state("Array " + i(row, "array") + " is in rank " + i(row, "rank"));
			}
			for (int site : ints(row.get("arraySites"))) {
				Map<String, CtDataType> s = one(SITE, "arraySite==" + site);
				s.put("array", new CtInt32(-1));
				s.put("arraySiteStatus", new CtInt32(1));
			}
		} else if (cls.equals(POOL)) {
			String select = "segmentPool==" + i(row, "segmentPool");
			if (!McRegistry.select(RANK, select).isEmpty() || !McRegistry.select(VOLUME, select).isEmpty()
					|| !McRegistry.select(AUX, select).isEmpty()) {
				throw state("Pool " + i(row, "segmentPool") + " is not empty");
			}
		} else if (cls.equals(LSS)) {
			if (!McRegistry.select(VOLUME, "lss==" + i(row, "lss")).isEmpty()) {
				throw state("LSS " + i(row, "lss") + " holds volumes");
			}
			int group = i(row, "lss") >> 4;
			if (McRegistry.select(LSS, "lss>=" + (group << 4) + " AND lss<" + ((group + 1) << 4)).size() == 1) {
				McRegistry.table(ADDRESS_GROUP).removeAll(McRegistry.select(ADDRESS_GROUP, "addressGroup==" + group));
			}
		} else if (cls.equals(AUX)) {
			for (Map<String, CtDataType> vr : McRegistry.select(VRANK, "auxVolume==" + i(row, "auxVolume"))) {
				if (virtualAllocated(i(vr, "virtualRank"), null) > 0) {
					throw state("Virtual rank " + i(vr, "virtualRank") + " holds extents of volumes");
				}
				McRegistry.table(VRANK).remove(vr);
			}
		} else if (cls.equals(VOLUME)) {
			boolean forced = in != null && in.getElementCount() > 0 && McRegistry.intOf(in.getData(0), 0) == 1;
			int onlyType = (in != null && in.getElementCount() > 1) ? McRegistry.intOf(in.getData(1), -1) : -1;
			if (onlyType >= 0 && onlyType != i(row, "deviceType")) {
				throw new CuException(CuException.BAD_INPUT, "Volume " + i(row, "volume") + " is not of the device type deleted");
			}
			List<Map<String, CtDataType>> groups = McRegistry.select(GROUP, "volumes==" + i(row, "volume"));
			if (!groups.isEmpty() && !forced) {
				throw state("Volume " + i(row, "volume") + " is in volume group " + i(groups.get(0), "volumeGroup"));
			}
			for (Map<String, CtDataType> g : groups) {
				List<Integer> kept = new ArrayList<>();
				for (int v : ints(g.get("volumes"))) {
					kept.add((v == i(row, "volume")) ? -1 : v);
				}
				g.put("volumes", array(kept));
			}
		}
	}

	/**
	 * Changes a row. A volume's new capacity or pool takes extents (a new pool is a migration that
	 * the stand-in completes at once); an auxiliary volume's new capacity grows it (or its virtual
	 * rank).
	 */
	static void set(String cls, Map<String, CtDataType> row, McAttribute[] attrs) throws CuException {
		Map<String, CtDataType> before = new LinkedHashMap<>(row);
		try {
			change(cls, row, attrs);
		} catch (CuException e) {
			row.clear();
			row.putAll(before);
			throw e;
		}
	}

	private static void change(String cls, Map<String, CtDataType> row, McAttribute[] attrs) throws CuException {
		int oldPool = i(row, "segmentPool");
		for (McAttribute a : attrs) {
			row.put(a.getName(), a.getValue());
		}
		if (cls.equals(HOST_PORT)) {
			unique(row);
		}
		if (cls.equals(VOLUME)) {
			boolean ckd = i(row, "deviceType") == 0;
			long needed = extentsFor(l(row, "requestedCapacity"), ckd);
			if (needed < extentsFor(l(row, "capacity"), ckd)) {
				throw state("Volume " + i(row, "volume") + " cannot shrink");
			}
			if (i(row, "segmentPool") != oldPool) {
				row.put("previousSegmentPool", new CtInt32(oldPool));
				row.remove("ranks");
				row.remove("extents");
				allocate(row, i(row, "segmentPool"), needed, -1);
			} else if (needed > held(row)) {
				allocate(row, i(row, "segmentPool"), needed - held(row), -1);
			}
			row.put("capacity", num(l(row, "requestedCapacity")));
			if (i(row, "alias") != 1) {
				placeVirtual(row, i(row, "segmentPool"), needed);
			}
		} else if (cls.equals(AUX)) {
			boolean ckd = i(row, "auxVolumeType") < 2;
			long needed = extentsFor(l(row, "capacityRequested"), ckd);
			if (needed < extentsFor(l(row, "capacityUsable"), ckd)) {
				throw state("Auxiliary volume " + i(row, "auxVolume") + " cannot shrink");
			}
			if (i(row, "auxVolumeType") % 2 == 0) {
				allocate(row, i(row, "segmentPool"), needed - held(row), -1);
			}
			for (Map<String, CtDataType> vr : McRegistry.select(VRANK, "auxVolume==" + i(row, "auxVolume"))) {
				vr.put("numExtents", num(needed));
			}
			row.put("capacityUsable", row.get("capacityRequested"));
		}
	}

	/** Brings the counts of a row up to date before it is read. */
	static void derive(String cls, Map<String, CtDataType> row) throws CuException {
		if (cls.equals(POOL)) {
			String select = "segmentPool==" + i(row, "segmentPool");
			long extents = 0;
			for (Map<String, CtDataType> rank : McRegistry.select(RANK, select)) {
				extents += i(rank, "numExtents");
			}
			row.put("numRanks", new CtInt32(McRegistry.select(RANK, select).size()));
			row.put("numVolumes", new CtInt32(McRegistry.select(VOLUME, select).size()));
			row.put("numAuxiliaryVolumes", new CtInt32(McRegistry.select(AUX, select).size()));
			row.put("numExtents", num(extents));
			long virtualExtents = 0;
			for (Map<String, CtDataType> vr : McRegistry.select(VRANK, select)) {
				virtualExtents += l(vr, "numExtents");
			}
			row.put("numVirtualRanks", new CtInt32(McRegistry.select(VRANK, select).size()));
			row.put("numVirtualExtents", num(virtualExtents));
			// capacity status: 10 full, 1 with the percentage of extents available below the threshold (none or 0 never), 0 else;
			// available as queryExtentAvailability's reader counts them: those the limit allows (when on) less those in use
			long used = 0;
			for (Map<String, CtDataType> rank : McRegistry.select(RANK, select)) {
				used += allocated(i(rank, "rank"), null);
			}
			long allowed = (i(row, "extentLimitEnabled") > 0) ? (long) (extents * percentOf(row, "extentLimit", 1f) / 100) : extents;
			row.put("extentStatus", new CtInt32((extents > 0 && used >= extents) ? 10
					: (extents > 0 && 100f * Math.max(0, allowed - used) / extents < percentOf(row, "extentThreshold", 0f)) ? 1 : 0));
			row.put("numSpaceEfficientVolumes", new CtInt32(McRegistry.select(VOLUME, "(" + select + ") AND storageAllocationMethod>0").size()));
		} else if (cls.equals(VRANK)) {
			row.put("numExtentsAllocated", new CtInt32(virtualAllocated(i(row, "virtualRank"), null)));
		}
	}

	// ---- actions ----

	static CtStructuredData[] run(String cls, String action, Map<String, CtDataType> row, CtStructuredData in) throws CuException {
		switch (cls + " " + action) {
		case RANK + " reserve":
			return rankState(row, new int[] { 0, 12, 3 }, 3, new int[] { 2, 7 }, 7);
		case RANK + " release":
			return rankState(row, new int[] { 3, 0 }, 0, new int[] { 7, 2 }, 2);
		case RANK + " assign": {
			if (i(row, "configurationState") != 2 && i(row, "configurationState") != 7) {
				throw state("Rank " + i(row, "rank") + " is assigned");
			}
			moveRank(row, McRegistry.intOf(in(in, 0), -1));
			row.put("configurationState", new CtInt32((i(row, "configurationState") == 7) ? 3 : 0));
			return none();
		}
		case RANK + " unassign": {
			int st = i(row, "configurationState");
			if ((McRegistry.intOf(in(in, 0), 0) != 1 && (st == 3 || st == 7)) || allocated(i(row, "rank"), null) > 0) {
				throw state("Rank " + i(row, "rank") + " cannot be unassigned in state " + st);
			}
			row.put("segmentPool", new CtInt32(-1));
			row.put("rankGroup", new CtInt32(-1));
			row.put("configurationState", new CtInt32((st == 3 || st == 7) ? 7 : 2));
			return none();
		}
		case RANK + " reassign": {
			if (i(row, "segmentPool") < 0) {
				throw state("Rank " + i(row, "rank") + " is not assigned");
			}
			moveRank(row, McRegistry.intOf(in(in, 0), -1));
			for (Map<String, CtDataType> v : holders(i(row, "rank"))) {
				v.put("segmentPool", row.get("segmentPool"));
			}
			if (McRegistry.intOf(in(in, 1), 0) == 1 || McRegistry.intOf(in(in, 2), 0) == 1) {
				row.put("configurationState", new CtInt32(McRegistry.intOf(in(in, 1), 0) == 1 ? 3 : 0));
			}
			return none();
		}
		case RANK + " depopAndDelete": {
			Map<String, CtDataType> rank = one(RANK, "rank==" + McRegistry.intOf(in(in, 0), -1));
			int r = i(rank, "rank");
			for (Map<String, CtDataType> v : holders(r)) {
				int[] ranks = ints(v.get("ranks"));
				int[] extents = ints(v.get("extents"));
				for (int n = 0; n < ranks.length; n++) {
					if (ranks[n] == r) {
						allocate(v, i(rank, "segmentPool"), extents[n], r);
					}
				}
			}
			undefine(RANK, rank, null);
			McRegistry.table(RANK).remove(rank);
			return none();
		}
		case RANK + " queryLogicalVolumes":
		case RANK + " queryAuxiliaryVolumes": {
			List<Integer> found = new ArrayList<>();
			for (Map<String, CtDataType> v : McRegistry.select(action.contains("Aux") ? AUX : VOLUME, "ranks==" + i(row, "rank"))) {
				found.add(i(v, action.contains("Aux") ? "auxVolume" : "volume"));
			}
			return one(out(array(found)));
		}
		case RANK + " queryExtentUsage":
			return one(out(row.get("rank"), new CtInt32(i(row, "configurationState")), new CtInt32(Math.max(0, i(row, "dataState"))),
					new CtInt32(i(row, "numExtents")), new CtInt32(i(row, "segmentPool")), new CtInt32(i(row, "extentType")),
					new CtInt32(allocated(i(row, "rank"), null)), new CtInt32(0), new CtInt32(0)));
		case SITE + " queryPredictedSparing":
			return one(out(array(toList(predictSpares(ints(in(in, 0)))))));
		case SITE + " queryPredictedCapacity": {
			int drives = ints(row.get("diskSerialNumbers")).length;
			long gb = (long) dataDrives(text(in(in, 1)), drives, McRegistry.intOf(in(in, 2), 0)) * i(row, "diskCapacity") / 1000;
			return one(out(num((McRegistry.intOf(in(in, 0), 1) == 0) ? gb * 1000 / 946 : gb)));
		}
		case POOL + " queryExtentAvailability":
			return one(availability(row));
		case POOL + " queryConfigurationActions":
			return one(configActions(row, longOf(in(in, 0)), longOf(in(in, 1))));
		case POOL + " reconfigurePools":
			return mergePools(McRegistry.intOf(in(in, 0), -1), row);
		case VOLUME + " createVolumes":
		case VOLUME + " deleteVolumes":
			return batch(action.startsWith("create"), in);
		case VOLUME + " queryRankExtents":
			return one(out(row.get("volume"), new CtInt32(i(row, "volumeType")), array(toList(ints(row.get("ranks")))),
					array(toList(ints(row.get("extents")))), array(toList(ints(row.get("virtualRanks")))),
					array(toList(ints(row.get("virtualExtents"))))));
		case VOLUME + " queryExtentSummary": {
			boolean ckd = i(row, "deviceType") == 0;
			long extents = held(row);
			long virtual = 0;
			for (int e : ints(row.get("virtualExtents"))) {
				virtual += e;
			}
			long mb = ckd ? 946 : 1024;
			int previous = i(row, "previousSegmentPool");
			boolean migrating = i(row, "configState") == 4;
			return one(out(row.get("volume"), new CtInt32(ckd ? 0 : 1), new CtInt32(Math.max(0, i(row, "dataState"))),
					new CtInt32(Math.max(0, i(row, "configState"))), num(extents), num(extents), num(virtual),
					new CtInt32(i(row, "volumeType")), new CtInt32(Math.max(0, i(row, "storageAllocationMethod"))),
					new CtInt32(migrating ? (int) extents : 0), array((migrating && previous >= 0) ? List.of(previous) : List.of()),
					num(extents * mb), num(extents * mb), num(migrating ? extents * mb : 0)));
		}
		case VOLUME + " pauseVolumeMigration":
		case VOLUME + " resumeVolumeMigration":
		case VOLUME + " cancelVolumeMigration":
			return migration(row, action);
		case LSS + " queryCooperativeCachingEnabled": {
			List<Integer> found = new ArrayList<>();
			for (Map<String, CtDataType> v : McRegistry.select(VOLUME, "lss==" + i(row, "lss") + " AND cooperativeCaching==1")) {
				found.add(i(v, "volume") & 0xFF);
			}
			return one(out(array(found)));
		}
		case GROUP + " changeVolumeMap":
		case GROUP + " changeVolumeMask":
			return changeVolumes(row, in);
		case GROUP + " getVolumeMap":
		case GROUP + " getVolumeMask":
			return one(out(array(toList(ints(row.get("volumes"))))));
		case GROUP + " queryVolumeGroups": {
			List<Integer> found = new ArrayList<>();
			for (Map<String, CtDataType> g : McRegistry.select(GROUP, "volumes==" + McRegistry.intOf(in(in, 0), -1))) {
				found.add(i(g, "volumeGroup"));
			}
			return one(out(array(found)));
		}
		case AUX + " validate": {
			Map<String, CtDataType> pool = one(POOL, "segmentPool==" + McRegistry.intOf(in(in, 0), -1));
			CtStructuredData a = availability(pool);
			long freeMb = (McRegistry.intOf(a.getData(5), 0) - McRegistry.intOf(a.getData(6), 0)) * ((i(pool, "extentType") == 0) ? 946L : 1024L);
			if (longOf(in(in, 2)) > freeMb * 1024 * 1024) {
				throw state("Pool " + i(pool, "segmentPool") + " cannot hold " + longOf(in(in, 2)) + " bytes");
			}
			return none();
		}
		case AUX + " queryRankExtents":
			return one(out(row.get("auxVolume"), new CtInt32(i(row, "auxVolumeType")), array(toList(ints(row.get("ranks")))),
					array(toList(ints(row.get("extents"))))));
		case AUX + " queryExtentSummary":
			return one(out(row.get("auxVolume"), new CtInt32((i(row, "auxVolumeType") < 2) ? 0 : 1), new CtInt32(Math.max(0, i(row, "dataState"))),
					new CtInt32(Math.max(0, i(row, "configState"))), num(held(row)), num(l(row, "capacityUsable"))));
		case "IBM.EssVirtualRank queryLogicalVolumes": {
			List<Integer> found = new ArrayList<>();
			for (Map<String, CtDataType> v : McRegistry.select(VOLUME, "virtualRanks==" + i(row, "virtualRank"))) {
				found.add(i(v, "volume"));
			}
			return one(out(array(found)));
		}
		case "IBM.EssDDM prepareForService":
			// the drive is readied for replacement: service state 1
			row.put("serviceState", new CtInt32(1));
			return none();
		case "IBM.EssHAPort changeTopology":
			if (i(row, "portType") < 20 || i(row, "portType") > 22) {
				throw state("Port " + i(row, "ioPort") + " is not a fibre channel port");
			}
			row.put("topology", new CtInt32(McRegistry.intOf(in(in, 0), 0)));
			return none();
		case VRANK + " queryExtentUsage":
			return one(out(row.get("virtualRank"), new CtInt32(Math.max(0, i(row, "configurationState"))),
					new CtInt32(Math.max(0, i(row, "dataState"))), num(l(row, "numExtents")), row.get("segmentPool"),
					new CtInt32(i(row, "extentType")), new CtInt32(virtualAllocated(i(row, "virtualRank"), null))));
		case VOLUME + " assignTier":
		case VOLUME + " unassignTier":
			return assignTier(row, action.startsWith("assign"), in);
		case VOLUME + " queryTierAssignment":
			return one(tierAssignment(row, McRegistry.intOf(in(in, 0), -1)));
		case POOL + " queryTierDefinition":
			return one(out(array(new ArrayList<>(poolTiers(i(row, "segmentPool"))))));
		case POOL + " resetTierAssignment":
			for (Map<String, CtDataType> v : McRegistry.select(VOLUME, "segmentPool==" + i(row, "segmentPool"))) {
				v.keySet().removeAll(List.of("assignedTier", "assignPriority", "tierExtents", "tierExtentTiers"));
			}
			return none();
		default:
			if (cls.equals(IMAGE)) {
				return image(action, row, in);
			}
			if (cls.equals(PLEX)) {
				return plex(action, row, in);
			}
			throw new CuException(CuException.NO_ACTION, cls + " has no action " + action);
		}
	}

	private static long longOf(CtDataType v) {
		Map<String, CtDataType> m = new LinkedHashMap<>();
		m.put("v", v);
		return l(m, "v");
	}

	private static CtStructuredData[] one(CtStructuredData data) {
		return new CtStructuredData[] { data };
	}

	private static CtStructuredData[] none() {
		return one(out());
	}

	private static List<Integer> toList(int[] values) {
		List<Integer> list = new ArrayList<>();
		for (int v : values) {
			list.add(v);
		}
		return list;
	}

	/** Volumes and auxiliary volumes with extents on the rank. */
	private static List<Map<String, CtDataType>> holders(int rank) throws CuException {
		List<Map<String, CtDataType>> found = new ArrayList<>(McRegistry.select(VOLUME, "ranks==" + rank));
		found.addAll(McRegistry.select(AUX, "ranks==" + rank));
		return found;
	}

	private static CtStructuredData[] rankState(Map<String, CtDataType> row, int[] from, int to, int[] from2, int to2) throws CuException {
		int st = i(row, "configurationState");
		if (!contains(from, st) && !contains(from2, st)) {
			throw state("Rank " + i(row, "rank") + " is in state " + st);
		}
		row.put("configurationState", new CtInt32(contains(from, st) ? to : to2));
		return none();
	}

	private static void moveRank(Map<String, CtDataType> rank, int pool) throws CuException {
		Map<String, CtDataType> p = one(POOL, "segmentPool==" + pool);
		if (i(p, "extentType") != i(rank, "extentType")) {
			throw new CuException(CuException.BAD_INPUT, "Pool " + pool + " holds extents of another type");
		}
		rank.put("segmentPool", new CtInt32(pool));
		rank.put("rankGroup", new CtInt32(i(p, "rankGroup")));
	}

	/**
	 * Spares a new array would keep on each site: the node keeps SPARES_PER_DRIVE_GROUP spares per
	 * device adapter pair and drive capacity, at most two on a site.
	 */
	private static int[] predictSpares(int[] sites) throws CuException {
		Map<String, Integer> kept = new LinkedHashMap<>();
		for (Map<String, CtDataType> array : McRegistry.table(ARRAY)) {
			int[] arraySites = ints(array.get("arraySites"));
			int[] spares = ints(array.get("siteSpares"));
			for (int n = 0; n < arraySites.length && n < spares.length; n++) {
				Map<String, CtDataType> site = one(SITE, "arraySite==" + arraySites[n]);
				String group = i(site, "daPair") + "/" + i(site, "diskCapacity");
				kept.put(group, kept.getOrDefault(group, 0) + spares[n]);
			}
		}
		int[] predicted = new int[sites.length];
		for (int n = 0; n < sites.length; n++) {
			Map<String, CtDataType> site = one(SITE, "arraySite==" + sites[n]);
			String group = i(site, "daPair") + "/" + i(site, "diskCapacity");
			predicted[n] = Math.max(0, Math.min(2, SPARES_PER_DRIVE_GROUP - kept.getOrDefault(group, 0)));
			kept.put(group, kept.getOrDefault(group, 0) + predicted[n]);
		}
		return predicted;
	}

	private static CtStructuredData availability(Map<String, CtDataType> pool) throws CuException {
		long total = 0;
		long used = 0;
		Set<Integer> classes = new HashSet<>();
		for (Map<String, CtDataType> rank : McRegistry.select(RANK, "segmentPool==" + i(pool, "segmentPool"))) {
			total += i(rank, "numExtents");
			used += allocated(i(rank, "rank"), null);
			for (int a : ints(rank.get("arrays"))) {
				for (int site : ints(one(ARRAY, "array==" + a).get("arraySites"))) {
					classes.add(i(one(SITE, "arraySite==" + site), "diskClass"));
				}
			}
		}
		return out(pool.get("segmentPool"), new CtInt32(i(pool, "extentType")), new CtInt32(Math.max(0, i(pool, "extentLimitEnabled"))),
				percent(pool, "extentLimit", 1f), percent(pool, "extentThreshold", 0f), num(total), num(used), new CtInt32(0),
				new CtInt32(Math.max(0, i(pool, "virtualExtentLimitEnabled"))), percent(pool, "virtualExtentLimit", 1f),
				percent(pool, "virtualExtentThreshold", 0f), num(l(pool, "numVirtualExtents")), new CtInt32(0), new CtInt32(classes.size()));
	}

	/** The pool's limit or threshold, a fraction of its extents, or the one given when none is set. */
	private static float fraction(Map<String, CtDataType> pool, String name, float missing) {
		try {
			return Float.parseFloat(s(pool, name).trim());
		} catch (RuntimeException e) {
			return missing;
		}
	}

	/** The pool's limit or threshold in percent, its decimal point moved (0.15 gives 15, where 100 * 0.15f gives 15.000001). */
	private static float percentOf(Map<String, CtDataType> pool, String name, float missing) {
		return new BigDecimal(Float.toString(fraction(pool, name, missing))).movePointRight(2).floatValue();
	}

	/** The pool's limit or threshold in percent, as queryExtentAvailability answers it. */
	private static CtDataType percent(Map<String, CtDataType> pool, String name, float missing) {
		return new CtString(Float.toString(percentOf(pool, name, missing)));
	}

	private static CtDataType text(Map<String, CtDataType> row, String name, String missing) {
		return row.containsKey(name) ? row.get(name) : new CtString(missing);
	}

	/**
	 * The actions that give the pool the requested repository and virtual capacity (totals in
	 * blocks or cylinders, 0 for none asked): create the auxiliary volume of the kind the pool
	 * lacks, or expand the one it has. Capacities already in place need no action, which the
	 * resource manager reports as its error NO_ACTION_RECOMMENDED.
	 */
	private static CtStructuredData configActions(Map<String, CtDataType> pool, long repository, long virtual) throws CuException {
		List<Object> actions = new ArrayList<>();
		List<Object> volumes = new ArrayList<>();
		List<Object> types = new ArrayList<>();
		List<Object> capacities = new ArrayList<>();
		List<Object> times = new ArrayList<>();
		long[] requested = { repository, virtual };
		for (int kind = 0; kind < 2; kind++) {
			int type = ((i(pool, "extentType") == 0) ? 0 : 2) + kind;
			List<Map<String, CtDataType>> aux = McRegistry.select(AUX, "segmentPool==" + i(pool, "segmentPool") + " AND auxVolumeType==" + type);
			long current = 0;
			for (Map<String, CtDataType> a : aux) {
				current += l(a, "capacityRequested");
			}
			if (requested[kind] <= current) {
				continue;
			}
			actions.add(aux.isEmpty() ? "Create" : "Expand");
			volumes.add(aux.isEmpty() ? -1 : i(aux.get(0), "auxVolume"));
			types.add(type);
			capacities.add(num(aux.isEmpty() ? requested[kind] : l(aux.get(0), "capacityRequested") + requested[kind] - current));
			times.add(1);
		}
		if (actions.isEmpty()) {
			throw new CuException(NO_ACTION_RECOMMENDED, "No action recommended for pool " + i(pool, "segmentPool"));
		}
		return out(pool.get("segmentPool"), array(actions), array(volumes), array(types), array(capacities), array(times));
	}

	private static CtStructuredData[] mergePools(int source, Map<String, CtDataType> target) throws CuException {
		Map<String, CtDataType> from = one(POOL, "segmentPool==" + source);
		if (from == target || i(from, "extentType") != i(target, "extentType")) {
			throw new CuException(CuException.BAD_INPUT, "Pool " + source + " cannot be merged into pool " + i(target, "segmentPool"));
		}
		for (String cls : new String[] { RANK, VOLUME, AUX, VRANK }) {
			for (Map<String, CtDataType> row : McRegistry.select(cls, "segmentPool==" + source)) {
				row.put("segmentPool", target.get("segmentPool"));
				if (cls.equals(RANK)) {
					row.put("rankGroup", target.get("rankGroup"));
				}
			}
		}
		McRegistry.table(POOL).remove(from);
		return none();
	}

	/** createVolumes and deleteVolumes: one answer per volume, its code and its row. */
	private static CtStructuredData[] batch(boolean create, CtStructuredData in) throws CuException {
		List<CtStructuredData> answers = new ArrayList<>();
		if (create) {
			for (CtDataType field : in.getData()) {
				CtDataType[] p = ((CtStructuredData) field).getData();
				McAttribute[] attrs = new McAttribute[p.length / 2];
				for (int n = 0; n < attrs.length; n++) {
					attrs[n] = new McAttribute(((CtString) p[2 * n]).getData(), 0, p[2 * n + 1]);
				}
				try {
					answers.add(pairs(0, McRegistry.define(VOLUME, attrs)));
				} catch (CuException e) {
					Map<String, CtDataType> row = new LinkedHashMap<>();
					row.put("storageFacilityImageMTMS", one(IMAGE, null).get("storageFacilityImageMTMS"));
					for (McAttribute a : attrs) {
						row.put(a.getName(), a.getValue());
					}
					answers.add(pairs(e.getErrorId(), row));
				}
			}
		} else {
			CtStructuredData checks = out(in(in, 1), in(in, 2));
			for (int volume : ints(in(in, 0))) {
				Map<String, CtDataType> row = McRegistry.select(VOLUME, "volume==" + volume).stream().findFirst().orElse(null);
				if (row == null) {
					row = new LinkedHashMap<>();
					row.put("storageFacilityImageMTMS", one(IMAGE, null).get("storageFacilityImageMTMS"));
					row.put("volume", new CtInt32(volume));
					answers.add(pairs(CuException.NO_RESOURCE, row));
					continue;
				}
				try {
					undefine(VOLUME, row, checks);
					McRegistry.table(VOLUME).remove(row);
					answers.add(pairs(0, row));
				} catch (CuException e) {
					answers.add(pairs(e.getErrorId(), row));
				}
			}
		}
		return answers.toArray(new CtStructuredData[0]);
	}

	/**
	 * Migrations are completed when the pool changes, so only a volume the data shows migrating
	 * (configState 4) can be paused, resumed or cancelled; cancelling returns it to its previous
	 * pool.
	 */
	private static CtStructuredData[] migration(Map<String, CtDataType> row, String action) throws CuException {
		if (i(row, "configState") != 4) {
			throw state("Volume " + i(row, "volume") + " is not migrating");
		}
		if (action.startsWith("pause") || action.startsWith("resume")) {
			row.put("migrationPaused", new CtInt32(action.startsWith("pause") ? 1 : 0));
		} else {
			row.put("configState", new CtInt32(0));
			set(VOLUME, row, new McAttribute[] { new McAttribute("segmentPool", 0, new CtInt32(i(row, "previousSegmentPool"))) });
		}
		return none();
	}

	/**
	 * The new volumes of a group (by LUN position for a map, -1 for a free LUN); with safe set, a
	 * volume to remove that had I/O (lastIO, seconds) within the window is refused.
	 */
	private static CtStructuredData[] changeVolumes(Map<String, CtDataType> group, CtStructuredData in) throws CuException {
		int[] volumes = ints(in(in, 0));
		for (int v : volumes) {
			if (v >= 0) {
				one(VOLUME, "volume==" + v);
			}
		}
		if (McRegistry.intOf(in(in, 1), 0) == 1) {
			long now = System.currentTimeMillis() / 1000;
			for (int v : ints(in(in, 3))) {
				List<Map<String, CtDataType>> found = McRegistry.select(VOLUME, "volume==" + v);
				if (!found.isEmpty() && now - l(found.get(0), "lastIO") < McRegistry.intOf(in(in, 2), 0)) {
					throw state("Volume " + v + " had I/O within the last " + McRegistry.intOf(in(in, 2), 0) + " seconds");
				}
			}
		}
		group.put("volumes", array(toList(volumes)));
		return none();
	}

	// ---- the storage image: licensed features, encryption groups, certificates, controls ----

	private static CtStructuredData[] image(String action, Map<String, CtDataType> row, CtStructuredData in) throws CuException {
		List<Map<String, CtDataType>> groups = McRegistry.rows.get(ENCRYPTION_GROUP);
		if (groups == null) {
			groups = new ArrayList<>();
			McRegistry.rows.put(ENCRYPTION_GROUP, groups);
		}
		long now = System.currentTimeMillis() / 1000;
		switch (action) {
		case "installLICFeatureKey":
			// a feature key is checked against the machine's signature by the machine itself; this
			// stand-in cannot check one, so it enables no licensed feature and refuses every key
			throw new CuException(CuException.BAD_INPUT, "Feature key not valid for this machine: " + text(in(in, 0)));
		case "queryLICFeatureKeys": {
			String signature = s(row, "licMachineSignature");
			if (signature == null) {
				signature = s(row, "storageFacilityImageMTMS").replaceAll("[^0-9A-Za-z]", "");
				signature += "000".substring(0, (4 - signature.length() % 4) % 4);
			}
			// no key was ever installed (installing is refused), so none is listed
			return one(out(row.get("storageFacilityImageMTMS"), text(row, "storageFacilityImageWWNN", ""), new CtInt32(0), new CtInt32(0),
					new CtInt32(0), new CtInt32(0), new CtString(signature), array(List.of()), array(List.of()), array(List.of())));
		}
		case "createEncryptionGroup": {
			int id = McRegistry.intOf(in(in, 0), -1);
			if (id < 1 || id > i(row, "numEncryptionGroupsSupported")) {
				throw new CuException(CuException.BAD_INPUT, "Encryption group " + id + " is not supported");
			}
			if (group(groups, id) != null) {
				throw new CuException(CuException.EXISTS, "Encryption group " + id + " exists");
			}
			Map<String, CtDataType> g = new LinkedHashMap<>();
			g.put("id", new CtInt32(id));
			g.put("state", new CtInt32(1));
			g.put("label", in(in, 1));
			g.put("secondaryLabel", in(in, 2));
			g.put("protocol", in(in, 3));
			g.put("created", num(now));
			groups.add(g);
			return none();
		}
		case "deleteEncryptionGroup": {
			int id = McRegistry.intOf(in(in, 0), -1);
			Map<String, CtDataType> g = group(groups, id);
			if (g == null) {
				throw new CuException(CuException.NO_RESOURCE, "No encryption group " + id);
			}
			if (!McRegistry.select(RANK, "encryptionGroup==" + id).isEmpty() || !McRegistry.select(POOL, "encryptionGroup==" + id).isEmpty()) {
				throw state("Encryption group " + id + " is in use");
			}
			groups.remove(g);
			return none();
		}
		case "relabelEncryptionGroup": {
			Map<String, CtDataType> g = group(groups, McRegistry.intOf(in(in, 0), -1));
			if (g == null) {
				throw new CuException(CuException.NO_RESOURCE, "No encryption group " + McRegistry.intOf(in(in, 0), -1));
			}
			g.put("label", in(in, 1));
			g.put("secondaryLabel", in(in, 2));
			g.put("modified", num(now));
			return none();
		}
		case "queryEncryptionGroups": {
			String[] ints = { "id", "state", null, null, "created", "modified", "deleted", "enablementCode", null, null, null, null, null, null, null,
					"volumes" };
			String[] texts = { null, null, "label", null, null, null, null, null, "secondaryLabel", "keyServer", "keyServerSerial",
					"pkrSuccessfulAttempt", "pkr", "pkrFailedAttempt", "lastPkrFailed", null, "firstDate", "secondDate", "keystore" };
			CtDataType[] fields = new CtDataType[19];
			for (int f = 0; f < fields.length; f++) {
				List<Object> column = new ArrayList<>();
				for (Map<String, CtDataType> g : groups) {
					if (f == 15) {
						int volumes = 0;
						for (Map<String, CtDataType> p : McRegistry.select(POOL, "encryptionGroup==" + i(g, "id"))) {
							volumes += McRegistry.select(VOLUME, "segmentPool==" + i(p, "segmentPool")).size();
						}
						column.add(volumes);
					} else if (f < ints.length && ints[f] != null) {
						column.add(Math.max(0, i(g, ints[f])));
					} else if (texts[f] != null) {
						column.add(g.containsKey(texts[f]) ? g.get(texts[f]) : new CtString(texts[f].contains("Attempt") ? null : ""));
					}
				}
				fields[f] = (f == 3) ? new CtInt32(groups.size()) : array(column);
			}
			return one(out(fields));
		}
		case "exportDeviceCertificate": {
			String certificate = text(in(in, 1));
			if (certificate != null && !certificate.isEmpty()) {
				row.put("keyServerCertificate", new CtString(certificate));
			}
			String device = s(row, "deviceCertificate");
			return one(out(new CtInt32((device == null) ? 0 : 1), new CtString(device)));
		}
		case "getPassword": {
			Object[] passwords = strings(row.get("serverPasswords"));
			int server = McRegistry.intOf(in(in, 0), -1);
			if (server < 0 || server >= passwords.length) {
				throw new CuException(CuException.BAD_INPUT, "No storage server " + server);
			}
			return one(out((CtDataType) passwords[server]));
		}
		case "getRsControls":
			return one(out(new CtInt32(McRegistry.intOf(row.get(text(in(in, 0))), -1))));
		case "queryERControls":
			return one(out(new CtString(row.containsKey(text(in(in, 0))) ? s(row, text(in(in, 0))) : "")));
		default:
			throw new CuException(CuException.NO_ACTION, IMAGE + " has no action " + action);
		}
	}

	// ---- the storage plex: its key servers, one element of each of these arrays per server ----

	private static final String[] KEY_SERVERS = { "EKM_Port_ID", "EKM_IP_Address", "EKM_Port_Status", "EKM_Port_Number", "EKM_Port_Condition",
			"EKM_Path_Status", "EKM_Last_Successful_Access", "KEY_Manager_Last_Successful_Access_HMC1", "KEY_Manager_Last_Successful_Access_HMC2",
			"KEY_Manager_Last_Failed_Access_HMC1", "KEY_Manager_Last_Failed_Access_HMC2", "EKM_Manager_Protocol" };

	/**
	 * configureEKMPort (input: option, address, key server number, port, condition, path status,
	 * protocol) configures a key server (again), deconfigures it, or changes its condition or path
	 * status; the last access actions (input: number, date, HMC) record an access by an HMC.
	 */
	private static CtStructuredData[] plex(String action, Map<String, CtDataType> row, CtStructuredData in) throws CuException {
		boolean configure = action.equals("configureEKMPort");
		String option = configure ? text(in(in, 0)) : action;
		int ekm = McRegistry.intOf(in(in, configure ? 2 : 0), -1);
		List<List<CtDataType>> columns = new ArrayList<>();
		int at = -1;
		for (String name : KEY_SERVERS) {
			List<CtDataType> column = new ArrayList<>();
			for (CtDataType v : (row.get(name) instanceof CtArray) ? ((CtArray) row.get(name)).getData() : new CtDataType[0]) {
				if (columns.isEmpty() && McRegistry.intOf(v, -1) == ekm) {
					at = column.size();
				}
				column.add(v);
			}
			columns.add(column);
		}
		if (at < 0 && !"Configure".equals(option)) {
			throw new CuException(CuException.NO_RESOURCE, "No key server " + ekm);
		}
		int hmc = configure ? 0 : McRegistry.intOf(in(in, 2), 1);
		switch (option) {
		case "Configure":
			if (at < 0) {
				at = columns.get(0).size();
				for (int c = 0; c < columns.size(); c++) {
					columns.get(c).add((c == 0 || (c >= 2 && c <= 5)) ? (CtDataType) new CtInt32(0) : new CtString(""));
				}
			}
			columns.get(0).set(at, new CtInt32(ekm));
			columns.get(1).set(at, in(in, 1));
			columns.get(2).set(at, new CtInt32(1));
			columns.get(3).set(at, in(in, 3));
			columns.get(4).set(at, in(in, 4));
			columns.get(5).set(at, in(in, 5));
			columns.get(11).set(at, in(in, 6));
			break;
		case "Deconfigure":
			for (List<CtDataType> column : columns) {
				column.remove(at);
			}
			break;
		case "Modify":
			columns.get(4).set(at, in(in, 4));
			break;
		case "ModifyPathStatus":
			columns.get(5).set(at, in(in, 5));
			break;
		case "setLastSuccessfulKMAccess":
			columns.get(6).set(at, in(in, 1));
			columns.get((hmc == 1) ? 7 : 8).set(at, in(in, 1));
			break;
		case "setLastFailedKMAccess":
			columns.get((hmc == 1) ? 9 : 10).set(at, in(in, 1));
			break;
		default:
			throw new CuException(CuException.NO_ACTION, PLEX + " has no action " + action + " " + option);
		}
		for (int c = 0; c < columns.size(); c++) {
			row.put(KEY_SERVERS[c], new CtArray(columns.get(c).toArray(new CtDataType[0])));
		}
		return none();
	}

	private static Map<String, CtDataType> group(List<Map<String, CtDataType>> groups, int id) {
		for (Map<String, CtDataType> g : groups) {
			if (i(g, "id") == id) {
				return g;
			}
		}
		return null;
	}

	private static String text(CtDataType v) {
		return (v instanceof CtString) ? ((CtString) v).getData() : null;
	}

	private static Object[] strings(CtDataType v) {
		return (v instanceof CtArray) ? ((CtArray) v).getData() : new Object[0];
	}

	// ---- tier assignment: a volume (assignedTier, assignPriority) or some of its extents
	// (tierExtents, with tierExtentTiers) are assigned to a tier of their pool, the class of the
	// drives of its ranks; the stand-in migrates nothing, so extents not on the tier stay pending ----

	/** The tier of a rank: the class of the drives of its first array. */
	private static int tier(Map<String, CtDataType> rank) throws CuException {
		int[] arrays = ints(rank.get("arrays"));
		int[] sites = (arrays.length == 0) ? new int[0] : ints(one(ARRAY, "array==" + arrays[0]).get("arraySites"));
		return (sites.length == 0) ? -1 : i(one(SITE, "arraySite==" + sites[0]), "diskClass");
	}

	private static Set<Integer> poolTiers(int pool) throws CuException {
		Set<Integer> tiers = new TreeSet<>();
		for (Map<String, CtDataType> rank : McRegistry.select(RANK, "segmentPool==" + pool)) {
			tiers.add(tier(rank));
		}
		return tiers;
	}

	/** The tier each extent of the volume is on, in the order of its extents. */
	private static List<Integer> extentTiers(Map<String, CtDataType> row) throws CuException {
		int[] ranks = ints(row.get("ranks"));
		int[] extents = ints(row.get("extents"));
		List<Integer> tiers = new ArrayList<>();
		for (int n = 0; n < ranks.length && n < extents.length; n++) {
			int t = tier(one(RANK, "rank==" + ranks[n]));
			for (int e = 0; e < extents[n]; e++) {
				tiers.add(t);
			}
		}
		return tiers;
	}

	/**
	 * Input of assign: the tier, the priority and the extents (none for the whole volume); of
	 * unassign: the extents. The whole request is refused when one extent is not the volume's (or,
	 * unassigning, not assigned), or the tier is not one of the pool's.
	 */
	private static CtStructuredData[] assignTier(Map<String, CtDataType> row, boolean assign, CtStructuredData in) throws CuException {
		int[] extents = ints(in(in, assign ? 2 : 0));
		int tier = assign ? McRegistry.intOf(in(in, 0), -1) : -1;
		String volume = String.format("Volume %04X", i(row, "volume"));
		if (assign && !poolTiers(i(row, "segmentPool")).contains(tier)) {
			throw new CuException(CuException.BAD_INPUT, "Pool " + i(row, "segmentPool") + " has no tier " + tier);
		}
		if (extents.length == 0) {
			if (!assign && i(row, "assignedTier") < 0) {
				throw state(volume + " is not assigned to a tier");
			}
			row.put("assignedTier", new CtInt32(tier));
			row.put("assignPriority", new CtInt32(assign ? McRegistry.intOf(in(in, 1), 0) : 0));
			return none();
		}
		List<Integer> numbers = toList(ints(row.get("tierExtents")));
		List<Integer> tiers = toList(ints(row.get("tierExtentTiers")));
		for (int e : extents) {
			if (e < 0 || e >= held(row)) {
				throw new CuException(CuException.BAD_INPUT, volume + " has no extent " + e);
			}
			int at = numbers.indexOf(e);
			if (!assign && at < 0) {
				throw state("Extent " + e + " of " + volume + " is not assigned to a tier");
			}
			if (at >= 0) {
				numbers.remove(at);
				tiers.remove(at);
			}
			if (assign) {
				numbers.add(e);
				tiers.add(tier);
			}
		}
		row.put("tierExtents", array(numbers));
		row.put("tierExtentTiers", array(tiers));
		return none();
	}

	/** The tier of the volume (extent -1) or extent (-1 none), the priority and the extents pending. */
	private static CtStructuredData tierAssignment(Map<String, CtDataType> row, int extent) throws CuException {
		List<Integer> on = extentTiers(row);
		if (extent >= 0) {
			if (extent >= on.size()) {
				throw new CuException(CuException.BAD_INPUT, String.format("Volume %04X has no extent %d", i(row, "volume"), extent));
			}
			int at = toList(ints(row.get("tierExtents"))).indexOf(extent);
			int tier = (at < 0) ? -1 : ints(row.get("tierExtentTiers"))[at];
			return out(new CtInt32(tier), new CtInt32(0), new CtInt32((tier >= 0 && on.get(extent) != tier) ? 1 : 0));
		}
		int tier = i(row, "assignedTier");
		int pending = 0;
		for (int t : on) {
			pending += (tier >= 0 && t != tier) ? 1 : 0;
		}
		return out(new CtInt32(tier), new CtInt32((tier < 0) ? 0 : i(row, "assignPriority")), new CtInt32(pending));
	}
}
