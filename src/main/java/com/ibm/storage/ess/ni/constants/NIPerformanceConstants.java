/*
 * Holds the names that tie exported performance sections to their title files, and the display
 * name and column headers each section gets. TITLE_FILE_NAME_PERF pairs a file prefix with a
 * section title. TITLE_COLUMN_NAME_PERF maps the same title strings to a display name and a header
 * array built by joining column groups.
 */
package com.ibm.storage.ess.ni.constants;

/**
 * Names used when the console exports performance samples to a CSV file. The export writes, per
 * kind of sample, a title file (its first line names the section) and a sample file; the merged
 * file is then rewritten with display names and column headers.
 */
public class NIPerformanceConstants {

	/**
	 * These title strings are the link between the two tables, whose rows come in different orders
	 * (system, port, pool, rank versus system, rank, pool, port).
	 */
	private static final String SYSTEM = "system_performance_samples";
	private static final String PORT = "port_performance_samples";
	private static final String POOL = "pool_performance_samples";
	private static final String RANK = "rank_performance_samples";

	/**
	 * Prefix of each title file (the ESS serial number follows it) and the section title it holds.
	 */
	public static final String[][] TITLE_FILE_NAME_PERF = {
			{ "TF_SYSTEM_PERF_SAMPLES_", SYSTEM },
			{ "TF_PORT_PERF_SAMPLES_", PORT },
			{ "TF_POOL_PERF_SAMPLES_", POOL },
			{ "TF_RANK_PERF_SAMPLES_", RANK } };

	/**
	 * Declared before TITLE_COLUMN_NAME_PERF because static fields are set in textual order; moved
	 * below it, this array would still be null while the table is built.
	 */
	private static final String[] RATES = { "Read KIOPS", "Write KIOPS", "Total KIOPS",
			"Read Response Time (ms)", "Write Response Time (ms)", "Total Response Time (ms)",
			"Read Transfer Size (KB)", "Write Transfer Size (KB)", "Total Transfer Size (KB)",
			"Read Bandwidth (MB/s)", "Write Bandwidth (MB/s)", "Total Bandwidth (MB/s)" };

	/**
	 * Per section: its title line, its display name and the headers of its output columns (in the
	 * order the export formatter fills them).
	 */
	public static final Object[][] TITLE_COLUMN_NAME_PERF = {
			{ SYSTEM, "System Performance",
					columns(new String[] { "Time", "Interval (s)", "Storage Image", RATES[0], RATES[1], RATES[2],
							"Read Ratio" }, copyOfRange(RATES, 3),
							new String[] { "Idle Read (%)", "Idle Write (%)", "Counter 16", "Counter 17",
									"Measured Power Usage", "Average Inlet Temperature" }) },
			{ RANK, "Rank Performance", columns(new String[] { "Time", "Interval (s)", "Rank" }, RATES, new String[0]) },
			{ POOL, "Pool Performance",
					columns(new String[] { "Time", "Interval (s)", "Pool" }, RATES,
							new String[] { "Counter 9", "Counter 11", "Counter 10", "Counter 12" }) },
			{ PORT, "Port Performance",
					columns(new String[] { "Time", "Interval (s)", "Port" }, RATES,
							new String[] { "Total Errors", "Error Counter 23", "Error Counter 15",
									"Error Counter 16", "Error Counter 17", "Error Counter 20",
									"Error Counter 18", "Error Counter 19", "Error Counter 21",
									"Error Counter 22", "Error Counter 24", "Error Counter 25",
									"Error Counter 26", "Error Counter 27", "Error Counter 28",
									"Error Counter 29", "Error Counter 30", "Error Counter 31" }) } };

	private NIPerformanceConstants() {
	}

	/**
	 * Copies from start to the end, so start 3 takes the nine response time, transfer size and
	 * bandwidth headers.
	 */
	private static String[] copyOfRange(String[] from, int start) {
		return java.util.Arrays.copyOfRange(from, start, from.length);
	}

	/**
	 * Joins the three groups in order: the system row gets 7 + 9 + 6 = 22 headers, rank 3 + 12 + 0
	 * = 15, pool 19 and port 33.
	 */
	private static String[] columns(String[] head, String[] middle, String[] tail) {
		String[] all = new String[head.length + middle.length + tail.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(middle, 0, all, head.length, middle.length);
		System.arraycopy(tail, 0, all, head.length + middle.length, tail.length);
		return all;
	}
}
