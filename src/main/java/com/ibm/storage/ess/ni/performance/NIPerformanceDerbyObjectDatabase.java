/*
 * Turns sample objects into positional rows of Longs and Doubles, writes them in batches, and
 * rebuilds result objects from rows read back in the same column order, so the COLUMNS table is
 * the single contract shared by insert, select, the query methods and export. The connection and
 * open() come from NIDerbyDatabase. Insert returns without storing anything while the connection
 * is null, so prepareTables has to succeed before samples are stored. Every write path ends in one
 * commit, or in a rollback on failure. All tables are shared by every ESS, and rows are told apart
 * by the ESS column.
 */
package com.ibm.storage.ess.ni.performance;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.performance.NIPoolSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIPoolSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIRankSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NISystemSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NISystemSamplesResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIPoolSampleDataImpl;
import com.ibm.storage.ess.ni.results.NIPoolSamplesResultImpl;
import com.ibm.storage.ess.ni.results.NIPortPerformanceResultImpl;
import com.ibm.storage.ess.ni.results.NIPortSampleDataImpl;
import com.ibm.storage.ess.ni.results.NIPortSamplesResultImpl;
import com.ibm.storage.ess.ni.results.NIRankPerformanceResultImpl;
import com.ibm.storage.ess.ni.results.NIRankSampleDataImpl;
import com.ibm.storage.ess.ni.results.NIRankSamplesResultImpl;
import com.ibm.storage.ess.ni.results.NISystemSampleDataImpl;
import com.ibm.storage.ess.ni.results.NISystemSamplesResultImpl;
import com.ibm.storage.ess.ni.util.NIDerbyDatabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The performance samples the HMC collects, in an embedded Derby database: one table per kind of
 * sample (system, extent pool, rank, I/O port), each row keyed by the ESS and the sample time.
 * Samples older than the retention time are removed. The samples of an ESS can be exported to one
 * comma-separated file per kind (/extra/var/essni/F_<kind>_PERF_SAMPLES_<serial>), whose columns
 * are the table's columns after the ESS: time, interval in ms, the resource number(s) and the
 * counters, as NIPerformanceExportFormatter reads them.
 */
public class NIPerformanceDerbyObjectDatabase extends NIDerbyDatabase
{
	private static final Logger logger = NILoggerFactory.getLogger(NIPerformanceDerbyObjectDatabase.class);

	/**
	 * Combined with DB_DIR in getDBFullName.
	 */
	private static final String DB_NAME = "PERFORMANCE_SAMPLES_DB";
	/**
	 * Read once at class load. When it is set, getDBFullName appends DB_NAME with no separator, so
	 * the value must end in one: "/db/" gives "/db/PERFORMANCE_SAMPLES_DB".
	 */
	private static final String DB_DIR = System.getProperty("db2j.system.home");
	/**
	 * Export file paths are made by plain concatenation onto this directory, and export creates it
	 * when it is missing.
	 */
	private static final String EXPORT_DIR = "/extra/var/essni/";

	/** samples are kept for 7 days */
	private static final long RETENTION = 7L * 24L * 60L * 60L * 1000L;

	/**
	 * Indexes into TABLES, EXPORT_NAMES, COLUMNS and the export padding table. Every method picks
	 * a kind's table, columns and file name by the same index, so all these arrays must keep this
	 * order.
	 */
	private static final int SYSTEM = 0;
	private static final int POOL = 1;
	private static final int RANK = 2;
	private static final int PORT = 3;

	/**
	 * Each table gets an index on (ESS, SAMPLE_TIME), the pair that select, export and
	 * removeExpiredSamples filter on.
	 */
	private static final String[] TABLES = { "T_SYSTEM_SAMPLES", "T_POOL_SAMPLES", "T_RANK_SAMPLES", "T_PORT_SAMPLES" };
	/**
	 * Placed in the export file name between "F_" and "_PERF_SAMPLES_"; for example, RANK gives
	 * F_RANK_PERF_SAMPLES_ followed by the serial number.
	 */
	private static final String[] EXPORT_NAMES = { "SYSTEM", "POOL", "RANK", "PORT" };

	/**
	 * Zero columns appended to each exported row, for the counters the export layout has and the
	 * samples do not carry (one pool counter, the port error counters).
	 */
	private static final int[] EXPORT_PADDING = { 0, 1, 0, 17 };

	/**
	 * The columns of each table after the ESS, in export order; BIGINT unless a type is given.
	 */
	private static final String[][] COLUMNS = {
		{ "SAMPLE_TIME", "SAMPLE_INTERVAL", "SEQ_READ_REQUESTS", "SEQ_WRITE_REQUESTS", "SEQ_READ_HITS",
			"NONSEQ_READ_REQUESTS", "NONSEQ_WRITE_REQUESTS", "NONSEQ_READ_HITS", "CFW_READ_REQUESTS",
			"CFW_REQUESTS", "CFW_READ_HITS", "NVS_DELAYING_DFW", "ACC_READ_TIME", "ACC_WRITE_TIME", "BYTES_READ",
			"BYTES_WRITTEN", "ALLOCATED_REAL_CAP", "TOTAL_REAL_CAP", "POWER_USAGE", "INLET_TEMP",
			"PORT_SAMPLE_INTERVAL", "HOST_READ_OPS", "HOST_WRITE_OPS", "HOST_READ_TIME", "HOST_WRITE_TIME",
			"HOST_BYTES_READ", "HOST_BYTES_WRITTEN", "PPRC_SEND_OPS", "PPRC_RECEIVE_OPS", "PPRC_SEND_TIME",
			"PPRC_RECEIVE_TIME", "PPRC_BYTES_SENT", "PPRC_BYTES_RECEIVED" },
		{ "SAMPLE_TIME", "SAMPLE_INTERVAL", "POOL", "BYTES_READ", "BYTES_WRITTEN", "READ_OPS", "WRITE_OPS",
			"READ_RESPONSE_TIME", "WRITE_RESPONSE_TIME", "ALLOCATED_REAL_CAP DOUBLE", "TOTAL_REAL_CAP DOUBLE",
			"OVER_PROVISION_RATIO" },
		{ "SAMPLE_TIME", "SAMPLE_INTERVAL", "RANK", "MARRAY", "BYTES_READ", "BYTES_WRITTEN", "READ_OPS",
			"WRITE_OPS", "READ_RESPONSE_TIME", "WRITE_RESPONSE_TIME" },
		{ "SAMPLE_TIME", "SAMPLE_INTERVAL", "PORT", "HOST_BYTES_READ", "HOST_BYTES_WRITTEN", "HOST_READ_TIME",
			"HOST_WRITE_TIME", "HOST_READ_OPS", "HOST_WRITE_OPS", "PPRC_BYTES_SENT", "PPRC_BYTES_RECEIVED",
			"PPRC_SEND_TIME", "PPRC_RECEIVE_TIME", "PPRC_SEND_OPS", "PPRC_RECEIVE_OPS" } };

	/**
	 * The column of a port row of each counter of a port, in the order NIPortPerformanceResultImpl
	 * takes them.
	 */
	private static final int[] PORT_COUNTERS = { 7, 8, 5, 6, 3, 4, 13, 14, 11, 12, 9, 10 };

	/** the code of a failed query or export */
	private static final int FAILED = 2;

	protected String getDBFullName()
	{
		// Returns DB_NAME alone when db2j.system.home is unset; otherwise it returns that string
		// followed directly by DB_NAME.
		return (DB_DIR == null) ? DB_NAME : DB_DIR + DB_NAME;
	}

	/**
	 * Creates all four tables unconditionally. If a table already exists, createTable throws and
	 * the exception leaves setup before the commit.
	 */
	protected void setup() throws SQLException
	{
		for (int t = 0; t < TABLES.length; t++)
		{
			createTable(t);
		}
		connection.commit();
	}

	/**
	 * @return the serial number of an ESS as the export file names carry it: plant and sequence
	 */
	public static String getSerialNumber(NIESSID essID)
	{
		// The result ends every export file name, so two ESSs that yield the same value write to
		// the same export files.
		return essID.getManufacturePlant() + essID.getSequence();
	}

	private static String name(String column)
	{
		// Drops the type suffix of a COLUMNS entry: "ALLOCATED_REAL_CAP DOUBLE" gives
		// "ALLOCATED_REAL_CAP". Insert and select use it to build their column lists.
		return column.split(" ")[0];
	}

	private void createTable(int t) throws SQLException
	{
		// The leading ESS column holds essID.toString(), which must fit in 64 characters.
		StringBuffer sql = new StringBuffer("create table " + TABLES[t] + " (ESS VARCHAR(64) NOT NULL");
		for (int i = 0; i < COLUMNS[t].length; i++)
		{
			String[] c = COLUMNS[t][i].split(" ");
			// The second word of an entry, when there is one, is its SQL type; otherwise the type
			// is BIGINT. "POOL" becomes "POOL BIGINT NOT NULL". Because every column is NOT NULL,
			// each insert must supply every value.
			sql.append(", ").append(c[0]).append(' ').append(c.length > 1 ? c[1] : "BIGINT").append(" NOT NULL");
		}
		Statement statement = connection.createStatement();
		try
		{
			statement.executeUpdate(sql.append(')').toString());
			// The index must follow the table it references. If either statement fails, the
			// exception propagates after the finally block closes the statement.
			statement.executeUpdate("create index " + TABLES[t] + "_IDX on " + TABLES[t] + " (ESS, SAMPLE_TIME)");
		}
		finally
		{
			statement.close();
		}
		logger.debug_general("Created table " + TABLES[t]);
	}

	/**
	 * Makes sure the database is open and every sample table exists, creating missing ones.
	 * 
	 * @return true when the samples of the ESS can be stored
	 */
	public synchronized boolean prepareTables(NIESSID essID)
	{
		// When open() fails, nothing is checked or created.
		if (!open())
		{
			return false;
		}
		try
		{
			for (int t = 0; t < TABLES.length; t++)
			{
				// Looks each table up by exact name in schema APP. The names are upper case,
				// matching how Derby stores unquoted identifiers, so a match here means the
				// earlier create succeeded.
				ResultSet rs = connection.getMetaData().getTables(null, "APP", TABLES[t], new String[] { "TABLE" });
				boolean exists = rs.next();
				rs.close();
				if (!exists)
				{
					createTable(t);
				}
			}
			// A single commit covers every table created in this pass.
			connection.commit();
			return true;
		}
		catch (SQLException e)
		{
			// essID appears only in the log; the tables are checked and created for all ESSs at
			// once.
			logger.error("Failed to prepare the sample tables for " + essID + ": " + e.getMessage());
			logger.throwable(e);
			// Discards whatever this pass created but did not commit, so a later call finds the
			// table missing and tries again.
			rollback();
			return false;
		}
	}

	/**
	 * Each sample becomes 33 Longs in exactly the order of the system COLUMNS entry. Insert binds
	 * them by position, so a new counter must be added at the same index in both places. A null
	 * array throws; an empty one stores nothing.
	 */
	public void insertSystemSamples(NIESSID essID, NISystemSampleData[] samples)
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < samples.length; i++)
		{
			NISystemSampleData s = samples[i];
			rows.add(row(s.getTime(), s.getSampleInterval(), s.getSequentialReadRequests(),
					s.getSequentialWriteRequests(), s.getSequentialReadHits(), s.getNonSequentialReadRequests(),
					s.getNonSequentialWriteRequests(), s.getNonSequentialReadHits(), s.getCacheFastWriteReadRequests(),
					s.getCacheFastWriteRequests(), s.getCacheFastWriteReadHits(), s.getNVSSpaceDelayingDFW(),
					s.getAccumulatedReadTime(), s.getAccumulatedWriteTime(), s.getBytesRead(), s.getBytesWritten(),
					s.getAllocatedRealCapacity(), s.getTotalRealCapacity(), s.getMeasuredPowerUsage(),
					s.getMeasuredAverageInletTemp(), s.getPortSampleInterval(), s.getHostReadOperations(),
					s.getHostWriteOperations(), s.getHostAccumulatedReadTime(), s.getHostAccumulatedWriteTime(),
					s.getHostBytesRead(), s.getHostBytesWritten(), s.getPPRCSendOperations(),
					s.getPPRCReceiveOperations(), s.getPPRCAccumulatedSendTime(), s.getPPRCAccumulatedReceiveTime(),
					s.getPPRCBytesSent(), s.getPPRCBytesReceived()));
		}
		insert(SYSTEM, essID, rows);
	}

	public void insertPoolSamples(NIESSID essID, NIPoolSampleData[] samples)
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < samples.length; i++)
		{
			NIPoolSampleData s = samples[i];
			// Only the pool number is stored; the ESS lives in its own column.
			Object[] row = row(s.getTime(), s.getSampleInterval(), s.getExtentPoolID().getExtentPoolNumber(),
					s.getBytesRead(), s.getBytesWritten(), s.getReadOperations(), s.getWriteOperations(),
					s.getReadResponseTime(), s.getWriteResponseTime(), 0, 0, s.getOverProvisionRatio());
			// row() accepts only longs, so indexes 9 and 10 (the two DOUBLE capacity columns) are
			// first filled with 0 and then replaced by Doubles.
			row[9] = Double.valueOf(s.getAllocatedRealCapacity());
			row[10] = Double.valueOf(s.getTotalRealCapacity());
			rows.add(row);
		}
		insert(POOL, essID, rows);
	}

	public void insertRankSamples(NIESSID essID, NIRankSampleData[] samples)
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < samples.length; i++)
		{
			NIRankSampleData s = samples[i];
			// Both the rank number and the MArray number are stored, so
			// queryRankPerformanceSamples can filter on either one.
			rows.add(row(s.getTime(), s.getSampleInterval(), s.getRankNumber(), s.getMArrayNumber(),
					s.getBytesRead(), s.getBytesWritten(), s.getReadOperations(), s.getWriteOperations(),
					s.getReadResponseTime(), s.getWriteResponseTime()));
		}
		insert(RANK, essID, rows);
	}

	public void insertPortSamples(NIESSID essID, NIPortSampleData[] samples)
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < samples.length; i++)
		{
			NIPortSampleData s = samples[i];
			// Port columns go in the order bytes, times, ops, which is not the order the port
			// result takes; PORT_COUNTERS translates between the two when rows are read back.
			rows.add(row(s.getTime(), s.getSampleInterval(), s.getIOPort().getIOPortNumber(), s.getHostBytesRead(),
					s.getHostBytesWritten(), s.getHostAccumulatedReadTime(), s.getHostAccumulatedWriteTime(),
					s.getHostReadOperations(), s.getHostWriteOperations(), s.getPPRCBytesSent(),
					s.getPPRCBytesReceived(), s.getPPRCAccumulatedSendTime(), s.getPPRCAccumulatedReceiveTime(),
					s.getPPRCSendOperations(), s.getPPRCReceiveOperations()));
		}
		insert(PORT, essID, rows);
	}

	/**
	 * Boxes each value as a Long so that insert can bind every row element with setObject.
	 */
	private static Object[] row(long... values)
	{
		Object[] row = new Object[values.length];
		for (int i = 0; i < values.length; i++)
		{
			row[i] = Long.valueOf(values[i]);
		}
		return row;
	}

	private synchronized void insert(int t, NIESSID essID, List<Object[]> rows)
	{
		// With no connection or no rows, nothing is stored and nothing is logged.
		if (connection == null || rows.isEmpty())
		{
			return;
		}
		// Builds one statement for the whole call: the ESS parameter plus one parameter per
		// column. For example, the rank table's 10 columns give 11 placeholders.
		StringBuffer sql = new StringBuffer("insert into " + TABLES[t] + " (ESS");
		StringBuffer values = new StringBuffer(") values (?");
		for (int i = 0; i < COLUMNS[t].length; i++)
		{
			sql.append(", ").append(name(COLUMNS[t][i]));
			values.append(", ?");
		}
		PreparedStatement ps = null;
		try
		{
			ps = connection.prepareStatement(sql.append(values).append(')').toString());
			for (Object[] row : rows)
			{
				// Rebound for every row because addBatch captures the parameters current at that
				// moment; the value is the same throughout.
				ps.setString(1, essID.toString());
				for (int i = 0; i < row.length; i++)
				{
					// Parameter 1 is ESS, so element i goes to i + 2. Each row's length must equal
					// the table's column count, or parameters stay unbound.
					ps.setObject(i + 2, row[i]);
				}
				ps.addBatch();
			}
			ps.executeBatch();
			// The whole batch is committed at once. On an SQLException the catch block rolls back
			// instead, and the samples of this call are only reported in the log, not retried.
			connection.commit();
		}
		catch (SQLException e)
		{
			logger.error("Failed to store " + rows.size() + " samples in " + TABLES[t] + ": " + e.getMessage());
			logger.throwable(e);
			rollback();
		}
		finally
		{
			// Handles the null left behind when prepareStatement itself threw.
			close(ps);
		}
	}

	/**
	 * The rows of an ESS between two times (both included), oldest first, optionally of one
	 * resource only; each row holds the columns after the ESS.
	 */
	private synchronized List<Number[]> select(int t, NIESSID essID, String resourceColumn, int resource,
			long start, long end) throws SQLException
	{
		if (connection == null)
		{
			// Throws instead of returning an empty list, so the query methods can report a failed
			// result rather than an empty success.
			throw new SQLException("Database " + getDBFullName() + " is not open");
		}
		StringBuffer sql = new StringBuffer("select ");
		for (int i = 0; i < COLUMNS[t].length; i++)
		{
			// Columns are selected in COLUMNS order, so element i of every returned row is
			// COLUMNS[t][i]. The query methods and export index into rows by this rule.
			sql.append(i == 0 ? "" : ", ").append(name(COLUMNS[t][i]));
		}
		// Both time bounds are inclusive.
		sql.append(" from ").append(TABLES[t]).append(" where ESS = ? and SAMPLE_TIME >= ? and SAMPLE_TIME <= ?");
		if (resourceColumn != null)
		{
			// The column name is written into the SQL text, not bound as a parameter; this class
			// passes only "POOL", "RANK", "MARRAY" and "PORT".
			sql.append(" and ").append(resourceColumn).append(" = ?");
		}
		// Rows with the same time are ordered by COLUMNS[t][2], which is POOL, RANK or PORT. The
		// system table has no resource column, so it sorts by time alone.
		sql.append(" order by SAMPLE_TIME").append((t == SYSTEM) ? "" : ", " + COLUMNS[t][2]);
		PreparedStatement ps = connection.prepareStatement(sql.toString());
		try
		{
			ps.setString(1, essID.toString());
			ps.setLong(2, start);
			ps.setLong(3, end);
			if (resourceColumn != null)
			{
				ps.setLong(4, resource);
			}
			List<Number[]> rows = new ArrayList<Number[]>();
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				Number[] row = new Number[COLUMNS[t].length];
				for (int i = 0; i < row.length; i++)
				{
					// The cast holds because every column is BIGINT or DOUBLE, which getObject
					// returns as Long or Double.
					row[i] = (Number) rs.getObject(i + 1);
				}
				rows.add(row);
			}
			rs.close();
			// Ends the read transaction before the rows are returned.
			connection.commit();
			return rows;
		}
		finally
		{
			close(ps);
		}
	}

	private static long start(Calendar start)
	{
		// A null start means 0, so every older sample is included.
		return (start == null) ? 0 : start.getTimeInMillis();
	}

	private static long end(Calendar end)
	{
		// A null end means the moment of the call, so samples stamped later are excluded.
		return (end == null) ? System.currentTimeMillis() : end.getTimeInMillis();
	}

	public NISystemSamplesResult querySystemPerformanceSamples(NIESSID essID, Calendar start, Calendar end)
	{
		List samples = new ArrayList();
		try
		{
			// Element r[i] is system column i. Elements r[1], r[18], r[19] and r[20] (interval,
			// power, inlet temperature, port interval) are narrowed to int; all other elements
			// stay long.
			for (Number[] r : select(SYSTEM, essID, null, 0, start(start), end(end)))
			{
				samples.add(new NISystemSampleDataImpl(essID, r[0].longValue(), r[1].intValue(), r[2].longValue(),
						r[3].longValue(), r[4].longValue(), r[5].longValue(), r[6].longValue(), r[7].longValue(),
						r[8].longValue(), r[9].longValue(), r[10].longValue(), r[11].longValue(), r[12].longValue(),
						r[13].longValue(), r[14].longValue(), r[15].longValue(), r[16].longValue(), r[17].longValue(),
						r[18].intValue(), r[19].intValue(), r[20].intValue(), r[21].longValue(), r[22].longValue(),
						r[23].longValue(), r[24].longValue(), r[25].longValue(), r[26].longValue(), r[27].longValue(),
						r[28].longValue(), r[29].longValue(), r[30].longValue(), r[31].longValue(), r[32].longValue()));
			}
			// Finding no rows still counts as success with code 0; only an SQLException produces
			// false and FAILED (2).
			return new NISystemSamplesResultImpl(essID, samples, true, 0);
		}
		catch (SQLException e)
		{
			queryFailed(essID, e);
			return new NISystemSamplesResultImpl(essID, new ArrayList(), false, FAILED);
		}
	}

	public NIPoolSamplesResult[] queryPoolPerformanceSamples(NIExtentPoolID[] ids, Calendar start, Calendar end)
	{
		// A null id array yields an empty result array and runs no query.
		NIPoolSamplesResult[] results = new NIPoolSamplesResult[(ids == null) ? 0 : ids.length];
		for (int i = 0; i < results.length; i++)
		{
			List samples = new ArrayList();
			try
			{
				// Each id is queried on its own, so a failure on one id fills only that slot with
				// a failed result and the loop goes on.
				for (Number[] r : select(POOL, ids[i].getESS(), "POOL", ids[i].getExtentPoolNumber(), start(start), end(end)))
				{
					NIPoolSampleDataImpl sample = new NIPoolSampleDataImpl(ids[i], r[0].longValue(), r[1].intValue());
					// The stored counters r[3] to r[8] go in as the first result and an all-zero
					// result as the second.
					sample.updateWithRankPerformanceData(new NIRankPerformanceResultImpl(null, r[3].longValue(), r[4].longValue(),
							r[5].longValue(), r[6].longValue(), r[7].longValue(), r[8].longValue(), true, 0),
							new NIRankPerformanceResultImpl(null, 0, 0, 0, 0, 0, 0, true, 0));
					// The capacities come from the DOUBLE columns; the ratio is narrowed to int.
					sample.setAllocatedRealCapacity(r[9].doubleValue());
					sample.setTotalRealCapacity(r[10].doubleValue());
					sample.setOverProvisionRatio(r[11].intValue());
					samples.add(sample);
				}
				results[i] = new NIPoolSamplesResultImpl(ids[i], samples, true, 0);
			}
			catch (SQLException e)
			{
				queryFailed(ids[i], e);
				results[i] = new NIPoolSamplesResultImpl(ids[i], new ArrayList(), false, FAILED);
			}
		}
		return results;
	}

	/**
	 * @param ids rank IDs or MArray IDs
	 */
	public NIRankSamplesResult[] queryRankPerformanceSamples(NIResourceID[] ids, Calendar start, Calendar end)
	{
		NIRankSamplesResult[] results = new NIRankSamplesResult[(ids == null) ? 0 : ids.length];
		for (int i = 0; i < results.length; i++)
		{
			// An id of any other type leaves both variables null.
			NIRankID rankID = (ids[i] instanceof NIRankID) ? (NIRankID) ids[i] : null;
			NIMArrayID mArrayID = (ids[i] instanceof NIMArrayID) ? (NIMArrayID) ids[i] : null;
			List samples = new ArrayList();
			try
			{
				if (rankID != null || mArrayID != null)
				{
					NIESSID ess = ids[i].getESS();
					// Filters on the RANK column for a rank ID and on the MARRAY column for an
					// MArray ID.
					for (Number[] r : select(RANK, ess, (rankID != null) ? "RANK" : "MARRAY",
							(rankID != null) ? rankID.getRankNumber() : mArrayID.getMArrayNumber(), start(start), end(end)))
					{
						NIRankID rank = new NIRankID(ess, r[2].intValue());
						NIMArrayID mArray = new NIMArrayID(ess, r[3].intValue());
						samples.add(new NIRankSampleDataImpl(rank, mArray, r[0].longValue(), r[1].intValue(),
								r[4].longValue(), r[5].longValue(), r[6].longValue(), r[7].longValue(), r[8].longValue(),
								r[9].longValue()));
						// The missing half of the rank/MArray pair is taken from the first row, so
						// a query by rank also reports its MArray and the reverse. It stays null
						// when no rows come back.
						rankID = (rankID == null) ? rank : rankID;
						mArrayID = (mArrayID == null) ? mArray : mArrayID;
					}
				}
				results[i] = new NIRankSamplesResultImpl(rankID, mArrayID, samples, rankID != null || mArrayID != null, 0);
			}
			catch (SQLException e)
			{
				queryFailed(ids[i], e);
				// On failure, the IDs may already hold what the loop filled in before the
				// exception.
				results[i] = new NIRankSamplesResultImpl(rankID, mArrayID, new ArrayList(), false, FAILED);
			}
		}
		return results;
	}

	public NIPortSamplesResult[] queryPortPerformanceSamples(NIIOPortID[] ids, Calendar start, Calendar end)
	{
		NIPortSamplesResult[] results = new NIPortSamplesResult[(ids == null) ? 0 : ids.length];
		for (int i = 0; i < results.length; i++)
		{
			List samples = new ArrayList();
			try
			{
				for (Number[] r : select(PORT, ids[i].getESS(), "PORT", ids[i].getIOPortNumber(), start(start), end(end)))
				{
					long[] counters = new long[PORT_COUNTERS.length];
					for (int c = 0; c < counters.length; c++)
					{
						// Reorders the port columns into the result's counter order. For example,
						// counter 0 is r[7] (HOST_READ_OPS) and counter 4 is r[3]
						// (HOST_BYTES_READ).
						counters[c] = r[PORT_COUNTERS[c]].longValue();
					}
					// The second result always holds 12 zero counters.
					samples.add(new NIPortSampleDataImpl(r[0].longValue(), r[1].intValue(), new NIPortPerformanceResultImpl(ids[i],
							counters, true, 0), new NIPortPerformanceResultImpl(ids[i], new long[counters.length], true, 0)));
				}
				results[i] = new NIPortSamplesResultImpl(ids[i], samples, true, 0);
			}
			catch (SQLException e)
			{
				queryFailed(ids[i], e);
				results[i] = new NIPortSamplesResultImpl(ids[i], new ArrayList(), false, FAILED);
			}
		}
		return results;
	}

	/**
	 * Only logs the failure; each caller builds its own failed result.
	 */
	private static void queryFailed(NIResourceID id, SQLException e)
	{
		logger.error("Failed to query the samples of " + id + ": " + e.getMessage());
		logger.throwable(e);
	}

	public int exportSystemPerformanceSamples(NIESSID essID)
	{
		// Returns 0 on success, or FAILED (2) when reading or writing fails.
		return export(SYSTEM, essID);
	}

	public int exportPoolPerformanceSamples(NIESSID essID)
	{
		return export(POOL, essID);
	}

	public int exportRankPerformanceSamples(NIESSID essID)
	{
		return export(RANK, essID);
	}

	public int exportPortPerformanceSamples(NIESSID essID)
	{
		return export(PORT, essID);
	}

	/**
	 * Writes every sample of the ESS of one kind to its export file, one line per sample.
	 * 
	 * @return 0, or 2 when the samples could not be read or written
	 */
	private int export(int t, NIESSID essID)
	{
		File file = new File(EXPORT_DIR + "F_" + EXPORT_NAMES[t] + "_PERF_SAMPLES_" + getSerialNumber(essID));
		// Times are written in the JVM's default time zone, to the second; milliseconds are
		// dropped.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			// The bounds 0 and Long.MAX_VALUE select every sample of the ESS. Only this read holds
			// the lock taken by select; the file is written after it is released.
			List<Number[]> rows = select(t, essID, null, 0, 0, Long.MAX_VALUE);
			// The path always has a parent directory. If mkdirs fails, FileWriter throws an
			// IOException, which the catch block reports.
			file.getParentFile().mkdirs();
			// An existing file is overwritten, using the platform's default charset.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try
			{
				for (Number[] r : rows)
				{
					writer.write(format.format(new Date(r[0].longValue())));
					for (int i = 1; i < r.length; i++)
					{
						// Values are written through Number.toString, so a DOUBLE capacity of
						// 12345678.0 appears as "1.2345678E7".
						writer.write("," + r[i]);
					}
					// Port rows have 15 values plus 17 zero fields, 32 fields in all; pool rows
					// have 12 plus 1.
					for (int i = 0; i < EXPORT_PADDING[t]; i++)
					{
						writer.write(",0");
					}
					writer.newLine();
				}
			}
			finally
			{
				// Closing in finally releases the file even when a write fails; an IOException
				// from close goes to the catch below.
				writer.close();
			}
			logger.debug_general("Exported " + rows.size() + " samples to " + file);
			// Returns 0 even when no rows were found, in which case the file is left empty.
			return 0;
		}
		catch (SQLException | IOException e)
		{
			logger.error("Failed to export the samples of " + essID + " to " + file + ": " + e.getMessage());
			logger.throwable(e);
			return FAILED;
		}
	}

	/**
	 * Deletes the samples of the ESS older than the retention time.
	 */
	public synchronized void removeExpiredSamples(NIESSID essID)
	{
		if (connection == null)
		{
			return;
		}
		// RETENTION is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The comparison is strict, so a
		// sample exactly at the cutoff is kept.
		long oldest = System.currentTimeMillis() - RETENTION;
		PreparedStatement ps = null;
		try
		{
			for (int t = 0; t < TABLES.length; t++)
			{
				ps = connection.prepareStatement("delete from " + TABLES[t] + " where ESS = ? and SAMPLE_TIME < ?");
				ps.setString(1, essID.toString());
				ps.setLong(2, oldest);
				int removed = ps.executeUpdate();
				// Closed and nulled on each pass, so the finally block closes only a statement
				// left open by a failure.
				close(ps);
				ps = null;
				if (removed > 0)
				{
					logger.debug_general("Removed " + removed + " expired samples of " + essID + " from " + TABLES[t]);
				}
			}
			// One commit covers all four deletes; on failure the rollback also undoes the deletes
			// already run on earlier tables.
			connection.commit();
		}
		catch (SQLException e)
		{
			logger.error("Failed to remove the expired samples of " + essID + ": " + e.getMessage());
			logger.throwable(e);
			rollback();
		}
		finally
		{
			close(ps);
		}
	}

	private void rollback()
	{
		// A failed rollback is only logged, so the calling catch block can still return its
		// failure value.
		try
		{
			connection.rollback();
		}
		catch (SQLException e)
		{
			logger.throwable(e);
		}
	}

	private static void close(Statement statement)
	{
		// Accepts null and only logs close errors, so it can be called from finally blocks without
		// hiding the first exception.
		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				logger.throwable(e);
			}
		}
	}
}
