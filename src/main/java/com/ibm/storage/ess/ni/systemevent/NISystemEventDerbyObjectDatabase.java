/*
 * Stores system events in an embedded Derby database: table T_SYSTEM_EVENT keeps the serialized
 * event object in its EVENT column, beside searchable columns for ID, type, severity, deactivation
 * flag, resource text and times. When two HMCs are configured, a second table T_SYSTEM_EVENT_EVENT
 * records which events were created, expired or changed severity. open must run first: it creates
 * or rebuilds the tables, prepares the reusable statements held in fields and loads the row count
 * that add and remove then keep up to date in memory. Most readers copy the severity, deactivation
 * flag and update time columns back onto the deserialized object, because updates change only
 * those columns. setInactive and getToDeleteEvent decide which stored events are downgraded or
 * pruned, and close releases the prepared statements before the base class closes the connection.
 */
package com.ibm.storage.ess.ni.systemevent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventExpiredEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventSeverityChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventExpiredEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventSeverityChangedEventImpl;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.util.NIDerbyDatabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class NISystemEventDerbyObjectDatabase extends NIDerbyDatabase implements NISystemEventDatabase {

	private static Logger logger = NILoggerFactory
			.getLogger(NISystemEventDerbyObjectDatabase.class);

	/**
	 * Formats the update time written to the debug log by updateSystemEvent, which is synchronized
	 * like every other user of the shared statements here.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyy/MM/dd'T'HH:mm:ss");

	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss SSS");

	/**
	 * Database name; getDBFullName prefixes it with DB_DIR when that system property is set.
	 */
	private static final String DB_NAME = "SYSTEM_EVENT_CACHE_DB";

	/**
	 * Destination of the flat dump written by creatEvtFileFromDB; opening a FileOutputStream on it
	 * truncates any earlier content on each call.
	 */
	private static String EVT_FILE_PATH = "/var/essni/logs/niSystemEventFile";
	/**
	 * Touch file whose absence makes open clear the existing tables once and then create it, so
	 * the clear does not repeat on later opens.
	 */
	private static String EVT_PERSIST_FILE = "/opt/essni/db2j_system/eventdbpersist";
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;      //a day in millisecond
    private static long EXP_PERIOD = 604800000; //7*ONE_DAY
    /**
     * Target row count that getToDeleteEvent uses to size a pruning batch, also reported by
     * getSystemEventLimitationNum.
     */
    private static int LIMITATION_NUM = 50000;
	
	/**
	 * Placeholder old severity for severity-changed events rebuilt from T_SYSTEM_EVENT_EVENT,
	 * which stores no previous severity.
	 */
	private static final int UNKNOWN = -1;
	/**
	 * Codes written to T_SYSTEM_EVENT_EVENT.TYPE by addSystemEventEvent and mapped back to event
	 * classes by the getSystemEventEvent methods.
	 */
	private static final int SYSTEM_EVENT_CREATED_EVENT = 1;
	private static final int SYSTEM_EVENT_EXPIRED_EVENT = 2;
	private static final int SYSTEM_EVENT_SEVERITY_CHANGED_EVENT = 3;
	
	
	/**
	 * Read once at class load; it may be null, in which case the database name is used on its own.
	 */
	private static final String DB_DIR = System.getProperty("db2j.system.home");

	/**
	 * Statements prepared once in open and reused by the synchronized methods, so only one thread
	 * at a time binds their parameters and runs them.
	 */
	private PreparedStatement psInsert;
	private PreparedStatement psQueryByID;
	private PreparedStatement psQueryRange;
	private PreparedStatement psDelete;
	private PreparedStatement psQueryAll;
	private PreparedStatement psUpdate;
	private PreparedStatement psQueryInactive;

	/**
	 * psQueryEventCount feeds dbEventCount; psQueryEvt2Dlt is scroll-sensitive and re-run with a
	 * different severity for each pruning pass.
	 */
	private PreparedStatement psQueryEventCount;
	private PreparedStatement psQueryEvt2Dlt;
	private PreparedStatement psQueryEvt2DltByTime;
	private PreparedStatement psQueryLatest;
	/**
	 * The psQuerySEE and psSEE statements are prepared only when two HMCs are configured and stay
	 * null otherwise.
	 */
	private PreparedStatement psQuerySEEByID;
	private PreparedStatement psQuerySEEAll;
	private PreparedStatement psQuerySEERange;
	private PreparedStatement psSEEDelete;
	private PreparedStatement psSEEInsert;
	/**
	 * Returns the stored objects of one type, newest TIMETAG first, for isDuplicateEvent.
	 */
	private PreparedStatement psQueryDuplicateEvents;

	/**
	 * Caches, per event type, the generated query that setInactive uses when that type has
	 * associated inactive types; an entry found closed is rebuilt and replaced.
	 */
	private Map<Integer, PreparedStatement> psQueryInactiveMap;

	/**
	 * Shapes of display ids whose stored child resources, which begin with that id, are also
	 * deactivated by matchSpecialCondition.
	 */
	private static final String HA_CARD_PATTERN = ".{2}\\d-R\\dRBY\\dRHA\\d+$";
	private static final String STORAGE_ENCLOSURE_PATTERN = ".{2}\\d-R\\dFSE\\d+F$";
	private static final String STORAGE_ENCLOSURE_BH_PATTERN = ".{2}\\d-R\\dFBH\\d+F$";
	/**
	 * In-memory row count of T_SYSTEM_EVENT: loaded in open, raised by addSystemEvent and lowered
	 * by removeSystemEvent; getSystemEventCount returns it without querying.
	 */
	private int dbEventCount = 0;

	/**
	 * Opens the database through the base class and, only if that succeeds, prepares the schema
	 * and statements; failures after the base open are logged and the method still returns true,
	 * leaving any statement not yet prepared as null.
	 */
	@Override
	synchronized public boolean open() {
		boolean opened = super.open();
		if (opened) {
			ResultSet rsTable = null;
			try {
				// Collect existing table names so the branches below know whether to create,
				// rebuild or keep each table.
				DatabaseMetaData dbmd = connection.getMetaData();
				rsTable = dbmd.getTables(null, null, null,
						new String[] { "TABLE" });
				HashSet<String> hsTable = new HashSet<String>();
				while (rsTable.next()) {
					hsTable.add(rsTable.getString("TABLE_NAME"));
				}

				File file = new File(EVT_PERSIST_FILE);
				// A newly created table starts empty, so the touch file is created at once to mark
				// it as already cleared.
				if (!hsTable.contains("T_SYSTEM_EVENT")) {
					logger.debug_general("T_SYSTEM_EVENT doesn't exist, create it");
					createSystemEventTable();
					file.createNewFile();
				} else {
					// A T_SYSTEM_EVENT without a RESOURCE column has the older layout; the insert
					// and setInactive queries need that column, so the old tables are dropped and
					// the event table rebuilt.
					String resourceColomn = null;
					rsTable = dbmd.getColumns(null, null, "T_SYSTEM_EVENT",
							"RESOURCE");
					while (rsTable.next()) {
						resourceColomn = rsTable.getString("COLUMN_NAME");
					}
					if (resourceColomn == null) {
						if (hsTable.contains("T_SYSTEM_EVENT_EVENT")) { // Drop old
																		// T_SYSTEM_EVENT_EVENT
																		// for
																		// upgrading
																		// before
																		// R7.5
							logger.debug_general("Database is created before R7.5. Drop event event table");
							dropSystemEventEventTable();
						}
						logger.debug_general("Database is created before R7.5. Drop event table");
						dropSystemEventTable();							
						logger.debug_general("T_SYSTEM_EVENT doesn't exist, create it");
						createSystemEventTable();
						// create event event table only if dual hmc configured
						if (hsTable.contains("T_SYSTEM_EVENT_EVENT") && NIManagementCommandAgent.dualHMCsConfigured()) {
							logger.debug_general("T_SYSTEM_EVENT_EVENT doesn't exist, create it");
							createSystemEventEventTable();
						}
					}

					// without the touch file the tables are cleared once and the file is created
					if (!file.exists()) {
						// resourceColomn is non-null only when the existing table was kept, so
						// only then is there old content to delete; a table rebuilt just above is
						// already empty.
						Statement stat = null;
						try {
							//upgrade happens
							if (resourceColomn != null) {
								logger.debug_general("Clear event table");
								stat = connection.createStatement();
								stat.execute("delete from T_SYSTEM_EVENT");
								connection.commit();
								if (NIManagementCommandAgent.dualHMCsConfigured() && hsTable.contains("T_SYSTEM_EVENT_EVENT")) {
									logger.debug_general("Clear system event event table");
									String clearSEEtable = "delete from T_SYSTEM_EVENT_EVENT";
									stat = connection.createStatement();
									stat.execute(clearSEEtable);
									connection.commit();
								}
							}
							// Reached only after the deletes commit; if a delete fails, the
							// general catch skips this line, so the clear is tried again on the
							// next open.
							file.createNewFile();
							logger.debug_general("create touch file /opt/essni/db2j_system/eventdbpersist");
						} catch (IOException ioe) {
							logger.warning("Fail to create touch file for database, the database might be removed"
									+ "in next code upgrade");
							logger.throwable(ioe);
						} catch(Exception e) {
							logger.warning("Failed to delete old table.");
							logger.throwable(e);
						} finally {
							closeStatement(stat);
						}
					}
				}

				// Every select that returns events lists EVENT, SEVERITY, AUTODEACTIVATED,
				// LASTUPDATEDTIMETAG in this order so all readers can use column indexes 1 to 4.
				psQueryByID = connection
						.prepareStatement("select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG from T_SYSTEM_EVENT where EVENTID = ?");
				// EVENTID > ? with FETCH FIRST ? ROWS pages forward from a given ID.
				psQueryRange = connection
						.prepareStatement("select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG from T_SYSTEM_EVENT where EVENTID > ? order by EVENTID FETCH FIRST ? ROWS ONLY");
				psQueryAll = connection
						.prepareStatement("select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG from T_SYSTEM_EVENT order by EVENTID");
				psInsert = connection
						.prepareStatement("insert into T_SYSTEM_EVENT (EVENTID, TYPE, SEVERITY, AUTODEACTIVATED, RESOURCE, TIMETAG, LASTUPDATEDTIMETAG, EVENT) values (?, ?, ?, ?, ?, ?, ?, ?)");
				psDelete = connection
						.prepareStatement("delete from T_SYSTEM_EVENT where EVENTID = ?");
				psUpdate = connection
						.prepareStatement("update T_SYSTEM_EVENT set SEVERITY = ?, AUTODEACTIVATED = ?, LASTUPDATEDTIMETAG = ? where EVENTID = ?");
				// Parameters are two severities, the AUTODEACTIVATED flag and the type;
				// setInactive binds 3, 2, 0 and the event type.
				psQueryInactive = connection
						.prepareStatement("select EVENTID, SEVERITY, TYPE, RESOURCE from T_SYSTEM_EVENT where (SEVERITY = ? or SEVERITY = ?) and AUTODEACTIVATED = ? and TYPE = ?");
				psQueryEventCount = connection.prepareStatement("select count(*) from T_SYSTEM_EVENT");
				// Oldest first by TIMETAG for one severity; getToDeleteEvent binds 0, 2 and 3 in
				// turn.
				psQueryEvt2Dlt = connection.prepareStatement(
						"select EVENTID, TYPE from T_SYSTEM_EVENT where (SEVERITY = ? ) order by TIMETAG",
								ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
				// Three severities, oldest first; getToDeleteEvent binds 1, 4 and 5.
				psQueryEvt2DltByTime = connection.prepareStatement(
						"select EVENTID, TYPE, SEVERITY from T_SYSTEM_EVENT "
								+ "where (SEVERITY = ? or SEVERITY = ? or SEVERITY = ?) "
								+ "order by TIMETAG ASC");
				// Within each ID range split at 1073741823, selects the row of the given type for
				// which no higher EVENTID of that type exists in the same range; the union returns
				// up to two rows and all four parameters take the same type. Example: type 7
				// stored with IDs 10 and 20 plus 1073741900 returns rows 20 and 1073741900.
				psQueryLatest = connection.prepareStatement("select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG "
						+ "from T_SYSTEM_EVENT as o where o.TYPE = ? and o.EVENTID <= 1073741823 "
						+ "and not exists (select 1 from T_SYSTEM_EVENT where EVENTID > o.EVENTID "
						+ "and TYPE = ? and EVENTID <= 1073741823 ) "
						+ "union all "
						+ "select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG "
						+ "from T_SYSTEM_EVENT as o where o.TYPE = ? and o.EVENTID > 1073741823 "
						+ "and not exists (select 1 from T_SYSTEM_EVENT where EVENTID > o.EVENTID "
						+ "and TYPE = ?  and EVENTID > 1073741823 )");
				psQueryDuplicateEvents = connection.prepareStatement("select EVENT from T_SYSTEM_EVENT " +
								  "where TYPE = ? order by TIMETAG desc");
				// Starts empty on each open, so statements cached by an earlier open are no longer
				// reachable from the map.
				psQueryInactiveMap = new HashMap<Integer, PreparedStatement>();

				// T_SYSTEM_EVENT_EVENT and its statements exist only in dual HMC setups; the
				// methods using the psSEE fields rely on this branch having run.
				if (NIManagementCommandAgent.dualHMCsConfigured()) {
					if (hsTable.contains("T_SYSTEM_EVENT_EVENT") == false) {
						logger.debug_general("T_SYSTEM_EVENT_EVENT doesn't exist, create it");
						createSystemEventEventTable();
					}
					psQuerySEEByID = connection.prepareStatement("select * from T_SYSTEM_EVENT_EVENT where EVENTID = ?");
					psQuerySEEAll = connection.prepareStatement("select * from T_SYSTEM_EVENT_EVENT");
					psQuerySEERange = connection.prepareStatement("select * from T_SYSTEM_EVENT_EVENT order by EVENTID FETCH FIRST ? ROWS ONLY");
					psSEEDelete = connection.prepareStatement("delete from T_SYSTEM_EVENT_EVENT where EVENTID = ?");
					psSEEInsert = connection.prepareStatement("insert into T_SYSTEM_EVENT_EVENT (EVENTID, TYPE) values (?, ?)");
				}

				// Runs after the tables exist and before the count query; its own failures are
				// logged inside it and do not stop open.
				compressDBFile();
			} catch (IOException ioe) {
				logger.error("Failed to create touch file, events might be deleted after next rebuild");
				logger.throwable(ioe);
			} catch (Exception e) {
				logger.error("Failed to prepare statement.");
				logger.throwable(e);
			} finally {
				closeResultSet(rsTable);
			}

			// Counting sits outside the block above, so it is tried even if preparing failed; then
			// psQueryEventCount is null, the exception is logged and dbEventCount is left
			// unchanged.
			ResultSet rs = null;
			try {
				rs = psQueryEventCount.executeQuery();
				if (rs.next()) {
					dbEventCount = rs.getInt(1);
					logger.debug_general("Event count =  " + dbEventCount);
				}
			} catch (Exception e) {
				logger.error("Failed to get event count.");
				logger.throwable(e);
			} finally {
				closeResultSet(rs);
			}
		}
		return opened;
	}

	/**
	 * Runs Derby's SYSCS_COMPRESS_TABLE procedure on APP.T_SYSTEM_EVENT and, with dual HMCs, on
	 * T_SYSTEM_EVENT_EVENT to reclaim unused space, committing after each; failures are logged,
	 * not thrown.
	 */
	@Override
	public void compressDBFile() {
		PreparedStatement compress = null;
		try {
			compress = connection.prepareStatement("call SYSCS_UTIL.SYSCS_COMPRESS_TABLE('APP', 'T_SYSTEM_EVENT', 0)");
			compress.execute();
			connection.commit();
			if (NIManagementCommandAgent.dualHMCsConfigured()) {
				compress = connection.prepareStatement("call SYSCS_UTIL.SYSCS_COMPRESS_TABLE('APP', 'T_SYSTEM_EVENT_EVENT', 0)");
				compress.execute();
				connection.commit();
			}
		} catch (Exception e) {
			logger.error("Failed to compress DB file.");
			logger.throwable(e);
		} finally {
			closeStatement(compress);
		}
	}

	/**
	 * Closes each prepared statement before the base class closes the connection; closeStatement
	 * skips nulls, so the event-event statements left unprepared without dual HMCs cause no error.
	 */
	@Override
	synchronized public void close() {
		closeStatement(psQueryByID);
		closeStatement(psQueryRange);
		closeStatement(psQueryAll);
		closeStatement(psInsert);
		closeStatement(psDelete);
		closeStatement(psUpdate);
		closeStatement(psQueryInactive);
		closeStatement(psQuerySEEByID);
		closeStatement(psQuerySEEAll);
		closeStatement(psSEEDelete);
		closeStatement(psSEEInsert);
		closeStatement(psQueryLatest);
		closeStatement(psQuerySEERange);
		closeStatement(psQueryEvt2Dlt);
		closeStatement(psQueryEvt2DltByTime);
		closeStatement(psQueryEventCount);
		closeStatement(psQueryDuplicateEvents);

		super.close();
	}

	/**
	 * Inserts one event with its searchable columns and the whole object in EVENT, then commits
	 * and increments dbEventCount. Returns 0 on success, 2 when the event number is -1 (nothing
	 * stored) and -1099681791 when the insert fails, for example on a duplicate EVENTID, which the
	 * primary key rejects; a null ID throws.
	 */
	@Override
	synchronized public int addSystemEvent(NISystemEventImpl sysEvent) {
		if (sysEvent.getID() == null) {
			throw new NullPointerException(
					"System Event ID could not be null.");
		}
		if (sysEvent.getID().getEventNumber() == -1) {
			// events without a valid event number are not stored
			logger.debug_general("Failed to insert record ["+sysEvent);
			return 2;
		}
		
		try {
			psInsert.setInt(1, sysEvent.getID().getEventNumber());
			psInsert.setInt(2, sysEvent.getEventType());
			psInsert.setInt(3, sysEvent.getSeverity());
			psInsert.setInt(4, sysEvent.isAutoDeactivated() ? 1 : 0);
			// RESOURCE holds plain text so setInactive and matchSpecialCondition can compare
			// resources without deserializing EVENT.
			psInsert.setString(5, sysEvent.getResourcePlainText());
			// Both time columns start at the event time; updateSystemEvent later moves only
			// LASTUPDATEDTIMETAG, while TIMETAG keeps the creation order used for pruning and
			// duplicate checks.
			psInsert.setLong(6, sysEvent.getTime().getTimeInMillis());
			psInsert.setLong(7, sysEvent.getTime().getTimeInMillis());
			psInsert.setObject(8, sysEvent);

			psInsert.execute();
			connection.commit();
			// Counted only after the commit, so a failed insert or commit leaves the count
			// unchanged.
			dbEventCount ++;
			logger.debug_general("Added System Event ["+sysEvent);
			return 0;
		} catch (Exception e) {
			logger.error("Failed to insert record.");
			logger.throwable(e);
			return -1099681791;
		}
	}

	/**
	 * Builds the SQL text from the filters because their number varies; only numbers are appended.
	 * Example: startingID 100, descending, severities {2, 3}, maxReturns 10 gives "... and EVENTID
	 * < 100 and ( SEVERITY = 2 or SEVERITY = 3 ) order by EVENTID DESC FETCH FIRST 10 ROWS ONLY".
	 * Null filters and maxReturns of 0 or less add nothing. Errors are logged and the rows read so
	 * far are returned.
	 */
	@Override
	synchronized public List getSystemEventsRange(Calendar startTime,
			Calendar endTime, int[] severities, NISystemEventID startingID,
			int maxReturns, boolean descending) {
		List ret = new ArrayList();
		// The "1 = 1" lets every filter below begin with " and " whether or not an earlier filter
		// was added.
		StringBuffer querySql = new StringBuffer(
				"select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG from T_SYSTEM_EVENT where 1 = 1");

		if (startingID != null) {
			querySql.append(" and EVENTID");
			if (descending) {
				querySql.append(" < ").append(startingID.getEventNumber());
			} else {
				querySql.append(" > ").append(startingID.getEventNumber());
			}
		}
		if (startTime != null) {
			querySql.append(" and TIMETAG >= ").append(
					startTime.getTimeInMillis());
		}
		if (endTime != null) {
			querySql.append(" and TIMETAG <= ")
					.append(endTime.getTimeInMillis());
		}
		if (severities != null && severities.length > 0) {
			querySql.append(" and (");
			for (int i = 0; i < severities.length; i++) {
				querySql.append(" SEVERITY = ").append(severities[i]);
				if (i != severities.length - 1) {
					querySql.append(" or");
				}
			}
			querySql.append(" )");
		}
		querySql.append(" order by EVENTID");
		if (descending) {
			querySql.append(" DESC");
		}
		if (maxReturns > 0) {
			querySql.append(" FETCH FIRST ");
			querySql.append(maxReturns);
			querySql.append(" ROWS ONLY");
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(querySql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				// Severity, deactivation and update time come from their columns, since
				// updateSystemEvent changes only those and not the stored object.
				NISystemEventImpl sysEvent = (NISystemEventImpl) rs.getObject(1);
				int severity = rs.getInt(2);
				int isAutoDeactivated = rs.getInt(3);
				long lastUpdatedTime = rs.getLong(4);
				sysEvent.setSeverity(severity);
				sysEvent.setAutoDeactivated(isAutoDeactivated == 1);
				sysEvent.setLastUpdatedTime(new Date(lastUpdatedTime));
				ret.add(sysEvent);
			}
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}

		return ret;
	}

	/**
	 * Same as the range query with no ID bound, no row limit and ascending ID order.
	 */
	@Override
	synchronized public List getSystemEvents(Calendar startTime,
			Calendar endTime, int[] severities) {
		return getSystemEventsRange(startTime, endTime, severities, null, 0,
				false);
	}

	/**
	 * Returns null when no row matches or the lookup fails; a null systemEventID throws inside the
	 * try and also yields null.
	 */
	@Override
	synchronized public NISystemEventImpl getSystemEvent(NISystemEventID systemEventID) {
		NISystemEventImpl ret = null;

		ResultSet rs = null;
		try {
			psQueryByID.setInt(1, systemEventID.getEventNumber());
			rs = psQueryByID.executeQuery();
			if (!rs.next()) {
				return null;
			}

			ret = (NISystemEventImpl) rs.getObject(1);
			int severity = rs.getInt(2);
			int isAutoDeactivated = rs.getInt(3);
			long lastUpdatedTime = rs.getLong(4);
			ret.setSeverity(severity);
			ret.setAutoDeactivated(isAutoDeactivated == 1);
			ret.setLastUpdatedTime(new Date(lastUpdatedTime));
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
			return null;
		} finally {
			closeResultSet(rs);
		}
		return ret;
	}

	/**
	 * Returns every row in ascending EVENTID order; on an error it returns whatever was read
	 * before the failure.
	 */
	@Override
	synchronized public List getSystemEvents() {
		ResultSet rs = null;
		List ret = new ArrayList();
		try {
			rs = psQueryAll.executeQuery();
			int count = 0;
			while (rs.next()) {
				NISystemEventImpl sysEvent = (NISystemEventImpl) rs.getObject(1);
				int severity = rs.getInt(2);
				int isAutoDeactivated = rs.getInt(3);
				long lastUpdatedTime = rs.getLong(4);
				sysEvent.setSeverity(severity);
				sysEvent.setAutoDeactivated(isAutoDeactivated == 1);
				sysEvent.setLastUpdatedTime(new Date(lastUpdatedTime));
				ret.add(sysEvent);
				count++;
			}
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
		} finally {
			closeResultSet(rs);
		}
		return ret;
	}

	/**
	 * Pages forward: events with EVENTID above startID, ascending, at most num; both the SQL FETCH
	 * FIRST and the loop's count check cap the size.
	 */
	@Override
	synchronized public List getSystemEvents(NISystemEventID startID, int num) {
		List ret = new ArrayList();
		ResultSet rs = null;
		try {
			psQueryRange.setInt(1, startID.getEventNumber());
			psQueryRange.setInt(2, num);
			rs = psQueryRange.executeQuery();
			int count = 0;
			while (count < num && rs.next()) {
				NISystemEventImpl sysEvent = (NISystemEventImpl) rs.getObject(1);
				int severity = rs.getInt(2);
				int isAutoDeactivated = rs.getInt(3);
				long lastUpdatedTime = rs.getLong(4);
				sysEvent.setSeverity(severity);
				sysEvent.setAutoDeactivated(isAutoDeactivated == 1);
				sysEvent.setLastUpdatedTime(new Date(lastUpdatedTime));
				ret.add(sysEvent);
				count++;
			}
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
		} finally {
			closeResultSet(rs);
		}
		return ret;
	}

	/**
	 * Deletes the given IDs with one OR-joined delete, after reading them first so the log can
	 * name any deleted error or warning events. Returns 0 even when none of the IDs exist, and
	 * -1099681791 on any failure, including an empty ID list, whose empty condition cannot be
	 * parsed.
	 */
	@Override
	synchronized public int removeSystemEvent(NISystemEventID... systemEventIDs) {
		int returnCode = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			List<NISystemEventImpl> lstSysEventExi = new ArrayList<NISystemEventImpl>();
			StringBuffer querySql = new StringBuffer(
					"select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG from T_SYSTEM_EVENT where ");
			StringBuffer delSql = new StringBuffer(
					"delete from T_SYSTEM_EVENT where ");
			querySql.append(" (");

			// EVENTID is int only
			delSql.append(" (");
			// Example: IDs 5 and 9 give "delete from T_SYSTEM_EVENT where  ( EVENTID = 5 or
			// EVENTID = 9 )" and a select with the same condition.
			for (int i = 0; i < systemEventIDs.length; i++) {
				delSql.append(" EVENTID = ").append(
						systemEventIDs[i].getEventNumber());
				querySql.append(" EVENTID = ").append(
						systemEventIDs[i].getEventNumber());
				if (i != systemEventIDs.length - 1) {
					delSql.append(" or");
					querySql.append(" or");
				}
			}
			delSql.append(" )");
			querySql.append(" )");
			// first get all the events before removing
			ps = connection.prepareStatement(querySql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				NISystemEventImpl sysEvent = (NISystemEventImpl) rs.getObject(1);
				int severity = rs.getInt(2);
				int isAutoDeactivated = rs.getInt(3);
				long lastUpdatedTime = rs.getLong(4);
				sysEvent.setSeverity(severity);
				sysEvent.setAutoDeactivated(isAutoDeactivated == 1);
				sysEvent.setLastUpdatedTime(new Date(lastUpdatedTime));
				lstSysEventExi.add(sysEvent);
			}
			ps = connection.prepareStatement(delSql.toString());
			int rows = ps.executeUpdate();
			connection.commit();
			if (rows > 0) {
				dbEventCount -= systemEventIDs.length;
			}
			if (lstSysEventExi.size() > 0) {
				// check if any of the them is an error or warning
				boolean isInformationalOnly = true;
				StringBuffer errWarnStat = new StringBuffer();
				errWarnStat
						.append("Deleted System Events containing these Error and Warning System Events:");
				errWarnStat.append("\n");
				for (int i = 0; i < lstSysEventExi.size(); i++) {
					if ((lstSysEventExi.get(i).getSeverity() == 2)
							|| (lstSysEventExi.get(i).getSeverity() == 3)) {
						isInformationalOnly = false;
						errWarnStat.append(" [" + lstSysEventExi.get(i) + "]");
						errWarnStat.append("\n");
					}
				}
				if (!isInformationalOnly) {
					logger.debug_general(errWarnStat.toString());
				}
				else {
					logger.debug_general("Deleted System Events containing no Error and Warning System Events.");
				}
			} else {
				logger.debug_general("Failed to delete the System Events because they could not be found in the Database.");
			}
		} catch (Exception e) {
			returnCode = -1099681791;
			logger.error("Failed to delete record.");
			logger.throwable(e);
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		return returnCode;
	}

	/**
	 * Sets severity, the deactivation flag and LASTUPDATEDTIMETAG (now) on one row and commits;
	 * the serialized EVENT stays as it was. Returns 0 also when no row has that ID, and
	 * -1099681791 on failure.
	 */
	@Override
	synchronized public int updateSystemEvent(NISystemEventID systemEventID, int severity,
			boolean isAutoDeactivated) {
		int returnCode = 0;
		try {
			Date date = new Date();
			psUpdate.setInt(1, severity);
			psUpdate.setInt(2, isAutoDeactivated ? 1 : 0);
			psUpdate.setLong(3, date.getTime());
			psUpdate.setInt(4, systemEventID.getEventNumber());

			psUpdate.execute();
			connection.commit();
			StringBuffer sysEventInfo = new StringBuffer();
			sysEventInfo.append("System Event: ").append(
					"ID: " + systemEventID + ";");
			sysEventInfo.append(" severity: " + severity + ";");
			sysEventInfo.append(" isAutoDeactivated: " + isAutoDeactivated
					+ ";");
			sysEventInfo.append(" LastUpdatedTime: ").append(
					dateFormatter.format(date) + ";");
			// print time zone and ms
			sysEventInfo
					.append(", "
							+ NISystemEventImpl.getTimeZoneInfo(TimeZone
									.getDefault().getID(), date.getTime()));
			logger.debug_general("Updated System Event ["+sysEventInfo.toString());
			returnCode = 0;
		} catch (Exception e) {
			returnCode = -1099681791;
			logger.error("Failed to update record.");
			logger.throwable(e);
		}
		return returnCode;
	}

	/**
	 * Walks the stored active candidates in rsInactive and, for each one that matches an event in
	 * the list, maps severity 3 to 5 and 2 to 4, records a SEVERITY_CHANGED event and writes the
	 * new severity with AUTODEACTIVATED set. A row matches on equal resource text, on
	 * matchSpecialCondition, or at once when its type is 998 or 997. A null result set gives an
	 * empty list, and a failure keeps the events built so far.
	 */
	synchronized private List updateEvtToInactive(ResultSet rs, List<NISystemEventImpl> events) {
		List extendedEvents = new ArrayList();

		try {
			while (rs != null) {
				if (rs.next()) {
					int rsEventID = rs.getInt(1);
					int rsSeverity = rs.getInt(2);
					int rsType = rs.getInt(3);
					String rsResource = rs.getString(4);

					NISystemEventID rsEvtId = new NISystemEventID(rsEventID);

					for (NISystemEventImpl evt : events) {
						boolean isConditionMet = matchSpecialCondition(rsType, rsSeverity,
								rsResource, evt);
						if ((rsResource != null
								&& rsResource.equals(evt.getResourcePlainText())) || isConditionMet
								|| rsType == 998
								|| rsType == 997) {
							// generator extend event
							int oldSeverity = rsSeverity;
							// Example: a stored severity 3 row becomes 5 and a severity 2 row
							// becomes 4; any other severity keeps its value but the row is still
							// marked deactivated.
							if (rsSeverity == 3) {
								rsSeverity = 5;
							} else if (rsSeverity == 2) {
								rsSeverity = 4;
							}

							// Create SEVERITY_CHANGED event
							extendedEvents.add(new NISystemEventSeverityChangedEventImpl(rsEvtId,
									oldSeverity, rsSeverity, 2));

							// update event table
							this.updateSystemEvent(rsEvtId, rsSeverity, true);
						}						
					}

				} else {
					break;
				}
			}
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
		}

		return extendedEvents;
	}

	/**
	 * Covers matches that plain resource equality misses. Type 65 matches stored type 198 on
	 * resource "admin" or "secadmin"; type 231 matches type 230 on equal resource, or type 232 at
	 * severity 3 on equal resource, and otherwise falls through, like type 235, to the hardware
	 * check; every other type returns false.
	 */
	private boolean matchSpecialCondition(int rsType, int rsSeverity, String rsResource,
			NISystemEventImpl eri) {
		switch (eri.getEventType()) {
		case 65:
			return rsType == 198 && ("admin".equals(rsResource) || "secadmin".equals(rsResource));
		case 231:
			if (rsType == 230) {
				if (eri.getResourcePlainText().equals(rsResource)) {
					return true;
				}
			} else if (rsType == 232 && rsSeverity == 3 && eri.getResourcePlainText().equals(rsResource)) {
				return true;
			}
			break;
		case 235:
			break;
		default:
			return false;
		}

		// hardware components: the first parameter holds the display id of the removed resource
		if (eri.getParameter(0) == null) {
			return false;
		}
		String displayId = eri.getParameter(0).toString();
		int[] associatedTypes = NISystemEvent.HardwareResourceRemoved.ASSOCIATE_EVTS_FOR_SET_INACTIVE;
		// Only stored types listed in ASSOCIATE_EVTS_FOR_SET_INACTIVE are compared; a resource
		// equal to the display id matches, and one that merely begins with it matches only when
		// the display id has one of the three container shapes, so children of that container are
		// deactivated too.
		for (int associatedType : associatedTypes) {
			if (associatedType == rsType) {
				logger.debug_general("displayId: " + displayId + " equals " + rsResource);
				if (displayId.equals(rsResource)) {
					return true;
				}
				if (rsResource.indexOf(displayId) == 0) {
					logger.debug_general("displayId: " + displayId + " is a substring of " + rsResource);
					// Each pattern is compiled on every call and must match the whole display id,
					// while the stored resource only needs to begin with it.
					if (Pattern.compile(HA_CARD_PATTERN).matcher(displayId).matches()) {
						logger.debug_general(rsResource + " is a child of HA Card.");
						return true;
					}
					if (Pattern.compile(STORAGE_ENCLOSURE_PATTERN).matcher(displayId).matches()) {
						logger.debug_general(rsResource + " is a child of Storage Enclosure.");
						return true;
					}
					if (Pattern.compile(STORAGE_ENCLOSURE_BH_PATTERN).matcher(displayId).matches()) {
						logger.debug_general(rsResource + " is a child of Storage Enclosure(BH).");
						return true;
					}
				}
			}
		}
		return false;
	}

	//extended event will be returned
	@Override
	synchronized public List setInactive(List<NISystemEventImpl> events) {
		// Every event in the list must share one type; a mixed list returns an empty list. First,
		// within the list, an earlier error or warning with the same resource as a later event is
		// downgraded (3 to 5, 2 to 4) in memory only. Then stored active errors and warnings of
		// that type, or of its associated types, are matched against the list by
		// updateEvtToInactive, which writes the changes. The result holds the severity-changed
		// events from both steps.
		List inactEvents = new ArrayList();
		List ret = new ArrayList();

		if (events == null || events.size() <= 0) {
			return inactEvents;
		}

		NISystemEventImpl firstEvt = null;
		// -999 marks that no type has been seen yet.
		int evtType = -999;

		// set the matched to inactive (autodeactive)
		List<NISystemEventImpl> tmpLst = new ArrayList<NISystemEventImpl>();
		for (NISystemEventImpl evt : events) {
			if (evtType == -999) {
				evtType = evt.getEventType();
				firstEvt = evt;
			} else if (evtType != evt.getEventType()) {
				logger.error("More than one types were found.");
				return ret;
			}

			// Compares each new event with all earlier ones; example: three events for resource R
			// with severities 3, 2, 2 turn the first into 5 when the second arrives and the second
			// into 4 when the third arrives, while the first, now 5, is not touched again.
			for (NISystemEventImpl evtold : tmpLst) {
				int newSeverity = evtold.getSeverity();
				if (((newSeverity == 3) || (newSeverity == 2))
						&&
						(((evtold.getResourcePlainText() == null) && (evt.getResourcePlainText() == null)) ||
						evtold.getResourcePlainText().equals(evt.getResourcePlainText()))) {
							int oldSeverity = newSeverity;
							if (newSeverity == 3) {
								newSeverity = 5;
							} else if (newSeverity == 2) {
								newSeverity = 4;
							}

							// Create SEVERITY_CHANGED event
							NISystemEventSeverityChangedEventImpl evtch =
									new NISystemEventSeverityChangedEventImpl(evtold.getID(),
													  oldSeverity, newSeverity,
													  2);
							inactEvents.add(evtch);
							logger.debug_general("NISystemEventSeverityChangedEvent generated:"+evtch);

							evtold.setSeverity(newSeverity);
							evtold.setAutoDeactivated(true);
							evtold.setLastUpdatedTime(new Date());
				}
			}
			tmpLst.add(evt);
		}

		ret.addAll(inactEvents);

		ResultSet rsInactive = null;
		try {
			// Without associated types the shared psQueryInactive covers just this type; otherwise
			// a statement is built once per event type and cached.
			int[] associatedEvtsForSetInactive = firstEvt.getInactiveEvtTypes();
			if ((associatedEvtsForSetInactive == null) ||
			    (associatedEvtsForSetInactive.length == 0)) {
				// Call the prepared statement
				psQueryInactive.setInt(1, 3);
				psQueryInactive.setInt(2, 2);
				psQueryInactive.setInt(3, 0);
				psQueryInactive.setInt(4, firstEvt.getEventType());
				rsInactive = psQueryInactive.executeQuery();
			} else {
				// Set up the prepared statement string
				Integer evtInt = new Integer(firstEvt.getEventType());
				PreparedStatement inactPS = psQueryInactiveMap.get(evtInt);
				if ((inactPS == null) || inactPS.isClosed()) {
					StringBuffer querySql =
					new StringBuffer("select EVENTID, SEVERITY, TYPE, RESOURCE from T_SYSTEM_EVENT where AUTODEACTIVATED = 0 and (SEVERITY = 2 or SEVERITY = 3) and ");
					querySql.append(" (");
					for (int i = 0; i < associatedEvtsForSetInactive.length; i++) {
						querySql.append(" TYPE = ")
						.append(associatedEvtsForSetInactive[i]).append(" or ");
					}
					querySql.append(" TYPE = ").append(firstEvt.getEventType()).append(" )");
					inactPS = connection.prepareStatement(querySql.toString());
					psQueryInactiveMap.put(evtInt, inactPS);
				}

				rsInactive = inactPS.executeQuery();
			}

			// Stored rows are matched against the whole incoming list, not just the first event.
			ret.addAll(this.updateEvtToInactive(rsInactive, events));

		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
		} finally {
			closeResultSet(rsInactive);
		}
		return ret;
	}

	/**
	 * Returns the cached count without querying, so it reflects only changes made through this
	 * object since open.
	 */
	@Override
	synchronized public int getSystemEventCount() {
		return dbEventCount;
	}

	/**
	 * Returns the IDs and types of events to prune without deleting them. Every severity 0 event
	 * is included, oldest first, whatever the limit; each later pass runs only while the total is
	 * still below evtLimitation and adds the oldest events of its severities one at a time. Every
	 * result set opened here is closed in the finally block.
	 */
	@Override
	synchronized public List getToDeleteEvent() {
		List lstEvt2dlt = new ArrayList();
		ResultSet rsInfo = null;
		ResultSet rsWarn = null;
		ResultSet rsError = null;
		ResultSet rsInfoTimeOrder = null;
		// Number of events to pick so the table ends a tenth of LIMITATION_NUM below it. Example:
		// 60000 stored gives 60000 - 50000 + 5000 = 15000, leaving 45000. With 40000 stored the
		// value is -5000, so only the severity 0 pass adds events.
		int evtLimitation = getSystemEventCount() - LIMITATION_NUM
				+ (LIMITATION_NUM / 10);

		int evtcount = 0;
		try {
			psQueryEvt2Dlt.setInt(1, 0);
			rsInfo = psQueryEvt2Dlt.executeQuery();
			if (rsInfo != null) {
				while (rsInfo.next()) {
					int evtid = rsInfo.getInt(1);
					int evttype = rsInfo.getInt(2);
					// Only type, severity and ID are set on these lightweight events; the stored
					// object is not loaded.
					NISystemEventImpl evt = new NISystemEventImpl(
							evttype, 0);
					evt.setID(new NISystemEventID(evtid));
					lstEvt2dlt.add(evt);
					evtcount += 1;
				}
			}

			// below the limit, add the oldest events of severity 1, 4 or 5, then severity 2, then severity 3
			if (evtcount < evtLimitation) {
				psQueryEvt2DltByTime.setInt(1, 1);
				psQueryEvt2DltByTime.setInt(2, 4);
				psQueryEvt2DltByTime.setInt(3, 5);
				rsInfoTimeOrder = psQueryEvt2DltByTime.executeQuery();
			}
			if (rsInfoTimeOrder != null) {
				while ((evtcount < evtLimitation)&&(rsInfoTimeOrder.next())) {
					int evtid = rsInfoTimeOrder.getInt(1);					
					int evttype = rsInfoTimeOrder.getInt(2);
					int evtseverity = rsInfoTimeOrder.getInt(3);
					NISystemEventImpl evt = new NISystemEventImpl(
							evttype,evtseverity);
					evt.setID(new NISystemEventID(evtid));
					lstEvt2dlt.add(evt);
					evtcount += 1;
				}
			}

			if (evtcount < evtLimitation) {
				psQueryEvt2Dlt.setInt(1, 2);
				rsError = psQueryEvt2Dlt.executeQuery();
			}
			if (rsError != null) {
				while ((evtcount < evtLimitation)&&(rsError.next())) {
					int evtid = rsError.getInt(1);
					int evttype = rsError.getInt(2);
					int evtseverity = 2; 
					NISystemEventImpl evt = new NISystemEventImpl(
							evttype,evtseverity);

					evt.setID(new NISystemEventID(evtid));
					lstEvt2dlt.add(evt);
					evtcount += 1;
				}
			}

			if (evtcount < evtLimitation) {
				psQueryEvt2Dlt.setInt(1, 3);
				rsWarn = psQueryEvt2Dlt.executeQuery();
			}
			if (rsWarn != null) {
				while ((evtcount < evtLimitation) && (rsWarn.next())) {
					int evtid = rsWarn.getInt(1);
					int evttype = rsWarn.getInt(2);
					NISystemEventImpl evt = new NISystemEventImpl(
							evttype, 3);
					evt.setID(new NISystemEventID(evtid));
					lstEvt2dlt.add(evt);
					evtcount += 1;
				}
			}
		} catch (Exception e) {
			logger.error("Failed to query old system events to remove.");
			logger.throwable(e);
		} finally {
			closeResultSet(rsInfo);
			closeResultSet(rsError);
			closeResultSet(rsWarn);
			closeResultSet(rsInfoTimeOrder);
		}
		return lstEvt2dlt;
	}

	@Override
	synchronized public ResultSet getExpiredEvent() {
		return null;
	}
	
	// check if resultSet has duplicate event in database
    public boolean isDuplicateEvent(NISystemEventImpl event) {
    	// Looks up stored events of the same type, newest first; for a stored event with an equal
    	// resource it compares the parameters at the indexes
    	// NISystemEventDatabaseManager.eventList gives for this type, a mismatch giving false, and
    	// stops scanning there. No stored events of the type gives false, and any exception is
    	// logged and gives false.
    	boolean matched = true;
    	ResultSet rsSameType =null;
    	try {
    		psQueryDuplicateEvents.setInt(1, event.getEventType());
    		rsSameType = psQueryDuplicateEvents.executeQuery();
    		if ((rsSameType == null || !rsSameType.next())) 
    			matched = false;
    		while (rsSameType != null && rsSameType.next()) {
    			NISystemEventImpl newSysEvent = (NISystemEventImpl) rsSameType.getObject(1);
    			// First compare resource
    			if (newSysEvent.getResource().equals(event.getResource())) {
					 // The cast expects eventList to hold an int array of parameter indexes for
					 // this type; a missing entry raises an exception that the catch turns into
					 // false.
					 int[] index = (int[]) NISystemEventDatabaseManager.eventList.get(event.getEventType());
		    		 for (int i=0; i<index.length; i++) {
		    		    if (!newSysEvent.getParameter(index[i]).equals(event.getParameter(index[i]))) {
		    		      matched = false;
		    		      break;
		    		    }
		    		 }
		    		 if (matched) {
		    			 logger.debug_general("duplicated event in database: " + newSysEvent.getResource() );
		    		 }
		    		 break;
				}
    		}
    	} catch(Exception e) {
    		logger.throwable(e);
    		return false;
    	} finally {
			closeResultSet(rsSameType);
		}   	
    	
    	return matched;
    }

	/**
	 * Records a system event change in T_SYSTEM_EVENT_EVENT. Only a stored severity-changed row
	 * for the same system event is removed first, so a newer change replaces it; a created or
	 * expired row stays, and a second insert for that ID fails on the primary key and returns
	 * -1099681791. An expired event inserts one row per ID, committing each, so a failure midway
	 * leaves the earlier rows stored.
	 */
	@Override
	synchronized public int addSystemEventEvent(NISystemEventEventImpl systemEventEvent) {
		if (systemEventEvent.getID() == null) {
			throw new NullPointerException(
					"System Event ID could not be null.");
		}

		try {
			/*
			 * An existing severity changed event for the same system event is
			 * deleted from the table T_SYSTEM_EVENT_EVENT first.
			 */
			NISystemEventEventImpl sysEveEveImplExi = getSystemEventEvent(systemEventEvent.getSystemEventID());
			if (sysEveEveImplExi != null
					&& sysEveEveImplExi instanceof NISystemEventSeverityChangedEvent) {
				removeSystemEventEvent(systemEventEvent.getSystemEventID());
			}

			if (systemEventEvent instanceof NISystemEventCreatedEvent) {
				psSEEInsert.setInt(1, systemEventEvent.getSystemEventID().getEventNumber());
				psSEEInsert.setInt(2, SYSTEM_EVENT_CREATED_EVENT);
				
				psSEEInsert.execute();
				connection.commit();
			} else if (systemEventEvent instanceof NISystemEventExpiredEvent) {
				NISystemEventID[] expiredIDs = ((NISystemEventExpiredEventImpl) systemEventEvent)
						.getSystemEventIDs();
				for (NISystemEventID ti : expiredIDs) {
					psSEEInsert.setInt(1, ti.getEventNumber());
					psSEEInsert.setInt(2, SYSTEM_EVENT_EXPIRED_EVENT);
					psSEEInsert.execute();
					connection.commit();
				}
			} else if (systemEventEvent instanceof NISystemEventSeverityChangedEvent) {
				psSEEInsert.setInt(1, systemEventEvent.getSystemEventID().getEventNumber());
				psSEEInsert.setInt(2, SYSTEM_EVENT_SEVERITY_CHANGED_EVENT);
				psSEEInsert.execute();
				connection.commit();
			}

			logger.debug_general("Added System Event Event ["+systemEventEvent);
			return 0;
		} catch (Exception e) {
			logger.error("Failed to insert record into database table 'T_SYSTEM_EVENT_EVENT'.");
			logger.error("Exception: " + e.getMessage());
			return -1099681791;
		}

	}

	/**
	 * Rebuilds the change event for one ID from its stored type code. A created row whose system
	 * event no longer exists is deleted and null returned; an expired row needs no system event; a
	 * severity-changed row takes the current stored severity with UNKNOWN as the old value.
	 * Unknown codes, missing rows and failures return null.
	 */
	@Override
	synchronized public NISystemEventEventImpl getSystemEventEvent(NISystemEventID systemEventEventID) {
		NISystemEventEventImpl see = null;

		ResultSet rs = null;
		try {
			psQuerySEEByID.setInt(1, systemEventEventID.getEventNumber());
			rs = psQuerySEEByID.executeQuery();
			if ((rs != null) && (rs.next())) {
				// first get system event
				NISystemEventImpl sysEvent = getSystemEvent(systemEventEventID);

				// Column 2 is TYPE, because the table holds only EVENTID and TYPE.
				int ty = rs.getInt(2);
				switch (ty) {
					case SYSTEM_EVENT_CREATED_EVENT:
						if (sysEvent != null) {
							see = new NISystemEventCreatedEventImpl(sysEvent);
						} else {// should be an abnormal case
							removeSystemEventEvent(systemEventEventID);
						}
						break;
					case SYSTEM_EVENT_EXPIRED_EVENT:
						see = new NISystemEventExpiredEventImpl(systemEventEventID);
						break;
					case SYSTEM_EVENT_SEVERITY_CHANGED_EVENT:
						see = new NISystemEventSeverityChangedEventImpl(systemEventEventID,
								UNKNOWN, sysEvent.getSeverity());
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
			return null;
		} finally {
			closeResultSet(rs);
		}
		return see;
	}

	/**
	 * Applies the same mapping as getSystemEventEvent to every row; created rows whose system
	 * event is gone are deleted while the result set is still open and left out of the list.
	 */
	@Override
	synchronized public List getSystemEventEvents() {
		List<NISystemEventEventImpl> events = new ArrayList<NISystemEventEventImpl>();

		ResultSet rs = null;
		try {

			rs = psQuerySEEAll.executeQuery();
			while (rs.next()) {
				NISystemEventEventImpl see = null;

				int sysEveId = rs.getInt(1);
				NISystemEventID sysEveIdObj = new NISystemEventID(sysEveId);

				// first get system event
				NISystemEventImpl sysEvent = getSystemEvent(sysEveIdObj);
				int ty = rs.getInt(2);
				switch (ty) {
					case SYSTEM_EVENT_CREATED_EVENT:
						if (sysEvent != null) {
							see = new NISystemEventCreatedEventImpl(sysEvent);
						} else {// shouldn't happen
							removeSystemEventEvent(sysEveIdObj);
						}
						break;
					case SYSTEM_EVENT_EXPIRED_EVENT:
						see = new NISystemEventExpiredEventImpl(sysEveIdObj);
						break;
					case SYSTEM_EVENT_SEVERITY_CHANGED_EVENT:
						see = new NISystemEventSeverityChangedEventImpl(sysEveIdObj,
								UNKNOWN, sysEvent.getSeverity());
						break;
					default:
						break;
				}
				if (see != null) events.add(see);
			}
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
		} finally {
			closeResultSet(rs);
		}

		return events;
	}

	/**
	 * Returns at most num change events, lowest EVENTID first; num below 1 logs an error and
	 * returns an empty list. Here a severity-changed row with no system event is also deleted and
	 * skipped.
	 */
	@Override
	synchronized public List getSystemEventEvents(int num) {
		List<NISystemEventEventImpl> events = new ArrayList<NISystemEventEventImpl>();

		if (num < 1) {
			logger.error("param count should be positive Integer. But it's "
					+ num);
			return events;
		}

		ResultSet rs = null;
		try {
			psQuerySEERange.setInt(1, num);
			rs = psQuerySEERange.executeQuery();
			while (rs.next()) {
				NISystemEventEventImpl see = null;

				int sysEveId = rs.getInt(1);

				NISystemEventID sysEveIdObj = new NISystemEventID(sysEveId);

				// first get system event
				NISystemEventImpl sysEvent = getSystemEvent(sysEveIdObj);

				if (sysEvent != null)
				{
					// Sets the loaded event's ID to the one from this table's row.
					sysEvent.setID(sysEveIdObj);
				}
				logger.debug_general("The queried system event num is "+sysEveId+"and SE is "+sysEvent);

				int ty = rs.getInt(2);
				switch (ty) {
					case SYSTEM_EVENT_CREATED_EVENT:
						if (sysEvent != null) {
							see = new NISystemEventCreatedEventImpl(sysEvent);
						} else {// should be an abnormal case
							removeSystemEventEvent(sysEveIdObj);
						}
						break;
					case SYSTEM_EVENT_EXPIRED_EVENT:
						see = new NISystemEventExpiredEventImpl(sysEveIdObj);
						break;
					case SYSTEM_EVENT_SEVERITY_CHANGED_EVENT:
						if (sysEvent != null) {
							see = new NISystemEventSeverityChangedEventImpl(sysEveIdObj,
								UNKNOWN, sysEvent.getSeverity());
						} else {// should be an abnormal case for SEVERITY CHANGED EVENT
							removeSystemEventEvent(sysEveIdObj);
						}
						break;
					default:
						break;
				}
				if (see != null) events.add(see);
			}
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
		} finally {
			closeResultSet(rs);
		}
		return events;
	}

	/**
	 * Takes the up to two rows psQueryLatest returns, one per ID range, and keeps the one with the
	 * later event time, so the choice between ranges is made by time rather than ID. Returns null
	 * when no event of the type exists; on an error it returns whatever was chosen before it.
	 */
	@Override
	synchronized public NISystemEventImpl getLatestSystemEvent(int type) {
		NISystemEventImpl readout = null;
		ResultSet rsTime = null;

		try {
			psQueryLatest.setInt(1, type);
			psQueryLatest.setInt(2, type);
			psQueryLatest.setInt(3, type);
			psQueryLatest.setInt(4, type);
			rsTime = psQueryLatest.executeQuery();
			NISystemEventImpl tSE = null;
			while (rsTime.next()) {
				tSE = (NISystemEventImpl) rsTime.getObject(1);
				int severity = rsTime.getInt(2);
				int isAutoDeactivated = rsTime.getInt(3);
				long lastUpdatedTime = rsTime.getLong(4);
				tSE.setSeverity(severity);
				tSE.setAutoDeactivated(isAutoDeactivated == 1);
				tSE.setLastUpdatedTime(new Date(lastUpdatedTime));
				if (readout == null) {
					readout = tSE;
				} else if (tSE.getTime().after(readout.getTime())) {
					readout = tSE;
				}
			}
		} catch (Exception e) {
			logger.error("Failed to fetch record.");
			logger.throwable(e);
			return readout;
		} finally {
			closeResultSet(rsTime);
		}
		return readout;
	}

	/**
	 * Deletes the change row for one ID and commits; returns 0 even when no row existed, and
	 * -1099681791 on failure.
	 */
	@Override
	synchronized public int removeSystemEventEvent(NISystemEventID systemEventEventID) {
		int returnCode = 0;
		try {

			psSEEDelete.setInt(1, systemEventEventID.getEventNumber());
			psSEEDelete.execute();
			connection.commit();

			logger.debug_general("Deleted System Event Event for " + systemEventEventID);
			returnCode = 0;
		} catch (Exception e) {
			returnCode = -1099681791;
			logger.error("Failed to delete record from database table 'T_SYSTEM_EVENT_EVENT'.");
			logger.error("Exception " + e.getMessage());
		}
		return returnCode;
	}

	@Override
	protected String getDBFullName() {
		// DB_DIR is concatenated as is, so a directory value without a trailing separator becomes
		// part of the database name.
		if(DB_DIR == null) {
			return DB_NAME;
		}
		return DB_DIR + DB_NAME;
	}

	/**
	 * Creates the schema for a fresh database: the event table, plus the event-event table only
	 * with dual HMCs.
	 */
	@Override
	protected void setup() throws SQLException {
		createSystemEventTable();
		if (NIManagementCommandAgent.dualHMCsConfigured()) {
			createSystemEventEventTable();
		}
	}

	/**
	 * Registers NISystemEventImpl as a Java user type so EVENT can store the whole object, then
	 * creates T_SYSTEM_EVENT with EVENTID as primary key and indexes on the columns used for
	 * lookups and ordering. Any failure rolls back and rethrows to the caller.
	 */
	private void createSystemEventTable() throws SQLException {

		Statement st = null;
		try {
			st = connection.createStatement();
			st.execute("CREATE TYPE NISYSTEMEVENTIMPL EXTERNAL NAME 'com.ibm.storage.ess.ni.resource.NISystemEventImpl' LANGUAGE JAVA");

			st.execute("CREATE TABLE T_SYSTEM_EVENT("
			+ "EVENTID INT, "
			+ "TYPE int, "
			+ "SEVERITY int, "
			+ "AUTODEACTIVATED int, "
			+ "RESOURCE varchar(1024), "
			+ "TIMETAG bigint NOT NULL, "
			+ "LASTUPDATEDTIMETAG bigint NOT NULL, "
			+ "EVENT NISYSTEMEVENTIMPL, "
			+ "COL1 varchar(2048), "
			+ "COL2 varchar(1024), "
			+ "COL3 varchar(1024),"
			+ "PRIMARY KEY (EVENTID)" + ")");
			st.execute("CREATE INDEX I_SYSTEM_EVENT_EVENTID ON T_SYSTEM_EVENT (EVENTID)");
			st.execute("CREATE INDEX I_SYSTEM_EVENT_TIMETAG ON T_SYSTEM_EVENT (TIMETAG)");
			st.execute("CREATE INDEX I_SYSTEM_EVENT_TYPE ON T_SYSTEM_EVENT (TYPE)");
			st.execute("CREATE INDEX I_SYSTEM_EVENT_SEVERITY ON T_SYSTEM_EVENT (SEVERITY)");
			connection.commit();
		} catch (SQLException sqle) {
			/* Roll back current transaction */
			connection.rollback();
			throw sqle;
		} finally {
			closeStatement(st);
		}
	}

	/**
	 * The table is dropped first, since RESTRICT refuses to drop a type that a column still uses.
	 */
	private void dropSystemEventTable() throws SQLException {
		Statement st = null;
		try {
			st = connection.createStatement();
			st.execute("DROP TABLE T_SYSTEM_EVENT");
			st.execute("DROP TYPE NISYSTEMEVENTIMPL RESTRICT");
			connection.commit();
		} catch (SQLException sqle) {
			/* Roll back current transaction */
			connection.rollback();
			throw sqle;
		} finally {
			closeStatement(st);
		}
	}

	/**
	 * Two columns: the system event ID, limited to one row per ID by the primary key, and the
	 * change type code.
	 */
	private void createSystemEventEventTable() throws SQLException {

		Statement st = null;
		try {
			st = connection.createStatement();

			st.execute("CREATE TABLE T_SYSTEM_EVENT_EVENT("
			+ "EVENTID INT, "
			+ "TYPE int, "
			+ "PRIMARY KEY (EVENTID)"
			+ ")");
			st.execute("CREATE INDEX I_SYSTEM_EVENT_EVENT_EVENTID ON T_SYSTEM_EVENT_EVENT (EVENTID)");
			connection.commit();
			logger.debug_general("Create T_SYSTEM_EVENT_EVENT successfully");
		} catch (SQLException sqle) {
			/* Roll back current transaction */
			connection.rollback();
			logger.debug_general("Create T_SYSTEM_EVENT_EVENT successfully");
			throw sqle;
		} finally {
			closeStatement(st);
		}
	}

	private void dropSystemEventEventTable() throws SQLException {
		Statement st = null;
		try {
			st = connection.createStatement();
			st.execute("DROP TABLE T_SYSTEM_EVENT_EVENT");
			connection.commit();
		} catch (SQLException sqle) {
			/* Roll back current transaction */
			connection.rollback();
			throw sqle;
		} finally {
			closeStatement(st);
		}
	}

	@Override
	public int getSystemEventLimitationNum(){
		return   LIMITATION_NUM;
	}
		
	/**
	 * Dumps every stored event to EVT_FILE_PATH as event time, severity, type and each formatted
	 * parameter, appended back to back as built with no separators or line breaks between values
	 * or events. Errors are only logged, and the writer, stream, result set and statement are
	 * closed in finally.
	 */
	@Override
	public void creatEvtFileFromDB() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		FileOutputStream stream = null;
		BufferedWriter bufferWriter = null;
		try {
			ps = connection.prepareStatement("select  EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG from T_SYSTEM_EVENT");
			ps.execute();
			rs = ps.getResultSet();	
			stream = new FileOutputStream(EVT_FILE_PATH);
			bufferWriter = (new BufferedWriter(new OutputStreamWriter(stream)));
			NISystemEventImpl sysEvent = null;
		    StringBuffer eventStringBuffer; 
			while (rs.next()) {
				sysEvent = (NISystemEventImpl) rs.getObject(1);
				 int severity = rs.getInt(2);
				 int isAutoDeactivated = rs.getInt(3);
				 long lastUpdatedTime = rs.getLong(4);
				 sysEvent.setSeverity(severity);
				 sysEvent.setAutoDeactivated(isAutoDeactivated == 1);
				 sysEvent.setLastUpdatedTime(new Date(lastUpdatedTime));
				 
		         int etype =  sysEvent.getEventType();
		         int eSeverity = sysEvent.getSeverity();
		         Date eTime = sysEvent.getTime().getTime();
		         eventStringBuffer = new StringBuffer();
		         eventStringBuffer.append(eTime);
		         eventStringBuffer.append(eSeverity);
		         eventStringBuffer.append(etype);
		        for (int i = 0; i < sysEvent.getParameterNum(); i++) {
		        	 eventStringBuffer.append(sysEvent.getFormattedParam(i));
		        }
				bufferWriter.write(eventStringBuffer.toString());
				
			}
		} catch (Exception e) {
			logger.debug_general("Fail to create event file");
			logger.throwable(e);
		} finally {
			if (bufferWriter != null) {
				try {
					bufferWriter.close();
				} catch (IOException e) {
					bufferWriter = null;
				}
			}
			if (stream != null) {
				try {
				stream.close();
				} catch (IOException e) {
					stream = null;
				}
			}
			closeResultSet(rs);
			closeStatement(ps);
		}
	}
	
	/**
	 * Returns events whose severity is any of the given values, in no specified order. Example:
	 * {2, 3} builds "(SEVERITY = 2 or SEVERITY = 3)". An empty array leaves "(SEVERITY = )", which
	 * fails to prepare; SQL errors are logged and rethrown rather than swallowed as in most
	 * readers here.
	 */
	@Override
	public List getSystemEventbySeverity(int[] severity) throws SQLException {
		String query = "select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG from T_SYSTEM_EVENT where (SEVERITY = ";
		for (int i=0; i < severity.length; i++) {
			query += severity[i];
			if (i < severity.length - 1)
			query+= " or SEVERITY = ";
		}
		query += ")";
		logger.debug_general(query);
		List eventLists = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs=null;
		try {
			ps = connection.prepareStatement(query);
			ps.execute();

			rs = ps.getResultSet();	
			int count = 0;
			while (rs.next()) {
				NISystemEventImpl sysEvent = (NISystemEventImpl) rs.getObject(1);
				int severityS = rs.getInt(2);
				int isAutoDeactivated = rs.getInt(3);
				long lastUpdatedTime = rs.getLong(4);
				sysEvent.setSeverity(severityS);
				sysEvent.setAutoDeactivated(isAutoDeactivated == 1);
				sysEvent.setLastUpdatedTime(new Date(lastUpdatedTime));
				eventLists.add(sysEvent);
				count += 1;
			}
		} catch (SQLException sqle) {
			logger.error("Failed to fetch record.");
			logger.throwable(sqle);
			throw sqle;
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		logger.debug_general("Number of Warning and Error system evnets found in database."+eventLists.size());
		return eventLists;
	}
	
	// returns the system event with the highest event id in this HMC's id range
	@Override
	synchronized public NISystemEventImpl getSystemEventWithMaxEventId() throws SQLException {
		// Blocks, polling once a second, until the server name is non-empty; an interrupt ends the
		// wait with HMC1.
		String serverName = NIMessageRouterMetaData.getEssServerName();
		while ("".equals(serverName)) {
			try {
				Thread.sleep(1000);
				serverName = NIMessageRouterMetaData.getEssServerName();
			} catch(InterruptedException ie) {
				logger.error("Interrupted while waiting for getting the server name. Server name default to HMC1");
				serverName ="HMC1";
			}
		}
		
		// HMC1 searches IDs below 1073741823 and any other server searches IDs above 1073741824,
		// so each reads the highest ID in its own range; the result is null when that range is
		// empty, and SQL errors are logged and rethrown.
		String query = "select EVENT, SEVERITY, AUTODEACTIVATED, LASTUPDATEDTIMETAG from T_SYSTEM_EVENT where EVENTID = " +
		"(select max(EVENTID) from T_SYSTEM_EVENT ";
		
		if ("HMC1".equals(serverName)) {
			query += "where EVENTID < " + Integer.toString(1073741823, 10) + ")";
		}else {
			query += "where EVENTID > " + Integer.toString(1073741824, 10) + ")";
		}

		PreparedStatement ps = null;
		ResultSet rs=null;
		NISystemEventImpl eventImpl = null;
		try {
			ps = connection.prepareStatement(query);
			rs = ps.executeQuery();
			if ((rs != null) && (rs.next())) {
				eventImpl = (NISystemEventImpl) rs.getObject(1);
				int severityS = rs.getInt(2);
				int isAutoDeactivated = rs.getInt(3);
				long lastUpdatedTime = rs.getLong(4);
				eventImpl.setSeverity(severityS);
				eventImpl.setAutoDeactivated(isAutoDeactivated == 1);
				eventImpl.setLastUpdatedTime(new Date(lastUpdatedTime));
			}
		} catch (SQLException sqle) {
			logger.error("Failed to fetch record.");
			logger.throwable(sqle);
			throw sqle;
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		//return value may be null.
		return eventImpl;
	}
		
	/**
	 * Null-tolerant close used in finally blocks; a close failure is logged rather than thrown, so
	 * it cannot replace the method's own result or exception.
	 */
	private void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException sqle) {
				logger.error("Failed to close ResultSet.");
				logger.throwable(sqle);
				rs = null;
			}
		}
	}
	
	/**
	 * Same null-tolerant, log-only close as closeResultSet, for statements.
	 */
	private void closeStatement(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException sqle) {
				logger.error("Failed to close statement.");
				logger.throwable(sqle);
				st = null;
			}
		}
	}
}
