// Stand-in for the storage node's microcode that keeps the sub-volume heat data of the node
// (/var/adm/ras/appfw/data/sublun/heat.data), which the HMC packs for the hot spot summary report.
// Written from that caller in this project; it reads the node's ranks and volumes from the
// resource manager stand-in.
package com.ibm.storage.microcode;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CuException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the heat data file from the extents the node's volumes hold on its ranks: a line per rank
 * (pool, extents, extents held by volumes) and a line per volume and rank it has extents on. No
 * host I/O reaches the node here, so the file carries no access counts. The file is rewritten, a
 * few seconds after a change, while the node runs.
 */
public final class SublunHeatData implements Runnable {

	private static final String FILE = "/var/adm/ras/appfw/data/sublun/heat.data";
	private static final long PERIOD_MILLIS = 5000;

	private static boolean started = false;

	private SublunHeatData() {
	}

	/** Starts the writer thread of this node, once. */
	public static synchronized void start() {
		if (!started) {
			started = true;
			Thread t = new Thread(new SublunHeatData(), "SublunHeatData");
			t.setDaemon(true);
			t.start();
		}
	}

	public void run() {
		String written = null;
		try {
			long session = McApi.openSession(1);
			while (true) {
				String data = heatData(session);
				if (!data.equals(written)) {
					File file = new File(FILE);
					file.getParentFile().mkdirs();
					File tmp = new File(FILE + ".new");
					Files.write(tmp.toPath(), data.getBytes(StandardCharsets.UTF_8));
					Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					written = data;
				}
				Thread.sleep(PERIOD_MILLIS);
			}
		} catch (InterruptedException e) {
			return;
		} catch (CuException | IOException e) {
			System.err.println("Heat data not written: " + e);
		}
	}

	static String heatData(long session) throws CuException {
		StringBuilder ranks = new StringBuilder();
		StringBuilder volumes = new StringBuilder();
		Map<Integer, Integer> held = new HashMap<Integer, Integer>();
		for (McQueryRsp v : rows(session, "IBM.EssLogicalVolume")) {
			Map<String, CtDataType> row = map(v.getAttributes());
			CtDataType[] on = array(row.get("ranks"));
			CtDataType[] extents = array(row.get("extents"));
			for (int n = 0; n < on.length && n < extents.length; n++) {
				int rank = number(on[n]);
				Integer sum = held.get(rank);
				held.put(rank, ((sum == null) ? 0 : sum) + number(extents[n]));
				volumes.append(String.format("volume %04X pool %d rank %d extents %d%n", number(row.get("volume")),
						number(row.get("segmentPool")), rank, number(extents[n])));
			}
		}
		for (McQueryRsp r : rows(session, "IBM.EssRank")) {
			Map<String, CtDataType> row = map(r.getAttributes());
			Integer sum = held.get(number(row.get("rank")));
			ranks.append(String.format("rank %d pool %d extents %d held %d%n", number(row.get("rank")), number(row.get("segmentPool")),
					number(row.get("numExtents")), (sum == null) ? 0 : sum));
		}
		String image = "";
		for (McQueryRsp i : rows(session, "IBM.EssStorageFacilityImage")) {
			CtDataType mtms = map(i.getAttributes()).get("storageFacilityImageMTMS");
			image = (mtms instanceof CtString) ? ((CtString) mtms).getData() : image;
		}
		return "# heat data of storage image " + image + System.lineSeparator() + ranks + volumes;
	}

	private static McQueryRsp[] rows(long session, String cls) throws CuException {
		McQueryRsp[] rows = McApi.queryPSelect_BP(session, cls, null, null);
		return (rows.length == 1 && rows[0].hasError()) ? new McQueryRsp[0] : rows;
	}

	private static Map<String, CtDataType> map(McAttribute[] attrs) {
		Map<String, CtDataType> map = new HashMap<String, CtDataType>();
		for (McAttribute a : attrs) {
			map.put(a.getName(), a.getValue());
		}
		return map;
	}

	private static CtDataType[] array(CtDataType v) {
		return (v instanceof CtArray) ? ((CtArray) v).getData() : new CtDataType[0];
	}

	private static int number(CtDataType v) {
		if (v instanceof CtInt32) {
			return ((CtInt32) v).getData();
		}
		try {
			return (v instanceof CtString) ? Integer.parseInt(((CtString) v).getData().trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
