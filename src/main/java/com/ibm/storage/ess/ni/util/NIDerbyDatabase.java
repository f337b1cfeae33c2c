/*
 * Manages one JDBC connection to an embedded Derby database for subclasses, which supply the
 * database name and the table setup. open() makes the connection once and runs setup() only when
 * Derby reports no existing database. close() discards uncommitted work, releases the connection
 * and shuts that database down, and compressDBFile() reclaims space over the same connection. The
 * protected connection field is shared state: null means closed, so subclasses need open() before
 * using it.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the embedded Derby databases. open() connects to the database named by getDBFullName(),
 * creating it (and its tables, through setup()) when it does not exist yet. The connection does
 * not commit by itself: subclasses commit or roll back their work.
 * Derby's home is the directory of the system property db2j.system.home, unless
 * derby.system.home is set.
 */
public abstract class NIDerbyDatabase {
	private static final Logger logger = NILoggerFactory.getLogger(NIDerbyDatabase.class);

	private static final String PROTOCOL = "jdbc:derby:";

	/** SQLState of Derby's warning that create=true found an existing database. */
	private static final String DATABASE_EXISTS = "01J01";

	/**
	 * Non-null exactly while open; open() and close() test it so that repeated calls do nothing.
	 */
	protected Connection connection;

	/**
	 * The name (or path) of the database in Derby's URL, for example /opt/essni/db2j_system/X_DB.
	 */
	protected abstract String getDBFullName();

	/**
	 * Creates the tables of a newly created database on the open connection.
	 */
	protected abstract void setup() throws SQLException;

	/**
	 * Connects to the database, creating it when needed. Returns true when the connection is open
	 * (also when it already was), false on failure, which is logged.
	 */
	public boolean open() {
		// A second open() keeps the existing connection and does not rerun setup().
		if (connection != null) {
			return true;
		}
		// Setting derby.system.home here only has an effect before the first Derby connection,
		// because the embedded engine reads it when it boots.
		String home = System.getProperty("db2j.system.home");
		if (home != null && System.getProperty("derby.system.home") == null) {
			System.setProperty("derby.system.home", home);
		}
		String url = PROTOCOL + getDBFullName() + ";create=true";
		try {
			connection = DriverManager.getConnection(url);
			connection.setAutoCommit(false);
			// Without the exists warning, the database is taken as new, and setup() then runs
			// inside the uncommitted transaction.
			if (!existed(connection.getWarnings())) {
				logger.debug_general("Created database " + getDBFullName());
				setup();
			}
			// Clearing the warnings keeps the exists warning out of later getWarnings() calls on
			// this connection.
			connection.clearWarnings();
			return true;
		} catch (SQLException e) {
			logger.error("Failed to open database " + getDBFullName() + ": " + e.getMessage());
			logger.throwable(e);
			// close() rolls back whatever setup() left uncommitted and resets the field, so a
			// later open() starts over.
			close();
			return false;
		}
	}

	private static boolean existed(SQLWarning warning) {
		// Derby can chain several warnings, so the whole chain is searched for the exists state.
		for (; warning != null; warning = warning.getNextWarning()) {
			if (DATABASE_EXISTS.equals(warning.getSQLState())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the connection and shuts the database down; errors are logged.
	 */
	public void close() {
		if (connection == null) {
			return;
		}
		try {
			// Derby refuses to close a connection with an active transaction, so the rollback
			// comes first; any work the subclasses did not commit is lost here.
			connection.rollback();
			connection.close();
		} catch (SQLException e) {
			logger.error("Failed to close database " + getDBFullName());
			logger.throwable(e);
		}
		// Reset even when closing failed, so that open() will reconnect.
		connection = null;
		try {
			DriverManager.getConnection(PROTOCOL + getDBFullName() + ";shutdown=true");
		} catch (SQLException e) {
			// Derby reports a clean shutdown of one database with SQLState 08006.
			if (!"08006".equals(e.getSQLState())) {
				logger.error("Failed to shut down database " + getDBFullName());
				logger.throwable(e);
			}
		}
	}

	/**
	 * Gives the space of deleted rows back to the file system, for every table of the APP schema.
	 */
	public void compressDBFile() {
		if (connection == null) {
			return;
		}
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			List tables = new ArrayList();
			// Table names are read into a list and the result set is closed before compressing, so
			// no result set is open while the procedure runs.
			rs = connection.getMetaData().getTables(null, "APP", null, new String[] { "TABLE" });
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}
			rs.close();
			rs = null;
			cs = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
			for (int i = 0; i < tables.size(); i++) {
				cs.setString(1, "APP");
				cs.setString(2, (String) tables.get(i));
				cs.setShort(3, (short) 0);
				cs.execute();
				// The commit after each table also commits any pending work of subclasses on this
				// shared connection. An error stops the loop at that table, and the earlier tables
				// stay compressed.
				connection.commit();
			}
		} catch (SQLException e) {
			logger.error("Failed to compress database " + getDBFullName());
			logger.throwable(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (cs != null) {
					cs.close();
				}
			} catch (SQLException e) {
				logger.throwable(e);
			}
		}
	}
}
