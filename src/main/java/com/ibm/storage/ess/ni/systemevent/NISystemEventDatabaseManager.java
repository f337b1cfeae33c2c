package com.ibm.storage.ess.ni.systemevent;

import com.ibm.gem.essni.systemevent.translation.SystemEventTextTranslatorFactory;
import com.ibm.gem.essni.systemevent.translation.TranslatedSystemEvent;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.agent.hmc.syslog.NISyslogFileHandler;
import com.ibm.storage.ess.ni.agent.hmc.syslog.NISyslogFileHandlerFactory;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventExpiredEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventSeverityChangedEventImpl;
import com.ibm.storage.ess.ni.eventManager.server.NIEventForwarder;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wrapper class around NISystemEventDatabase operations that forwards system event changes and keeps the peer HMC in sync. There should only be one instance of this singleton class in use.
 */
public class NISystemEventDatabaseManager extends Thread implements NIESSNIConstants {

	/**
	 * Static fields initialize in textual order, so the logger exists before dbManager's
	 * constructor runs below.
	 */
	private static Logger logger = NILoggerFactory.getLogger(NISystemEventDatabaseManager.class);

	private NISystemEventDatabase dataBase;
	/**
	 * Created eagerly during class initialization. eventList is assigned later in that same
	 * initialization, so the constructor must not read it.
	 */
	private static NISystemEventDatabaseManager dbManager = new NISystemEventDatabaseManager();
	NIEventForwarder forwarder;
	private NISystemEventSynchronizer synchronizer;
	
	private Timer syncTimer;
	private Timer trimPendingTimer;
	private long FIVE_MINUTES=5*60*1000;
	private static final long ONE_DAY=24*60*60*1000;
	private static final int UNKNOWN = -1;
	
	private int lastRecordedEvtCount;
	private long lastRecoredEvtTime;
	
	private NISyslogFileHandler SyslogFileInfoHandler = null;
	private NISyslogFileHandler SyslogFileWarnHandler = null;
	private NISyslogFileHandler SyslogFileErrorHandler = null;
	
	/**
	 * Event types whose new events are checked for duplicates before storing. Only the key is read
	 * here; the int[] values are not used in this class.
	 */
	protected static final HashMap eventList;
	static {
		eventList = new HashMap();
		eventList.put(new Integer(5), new int[] {1,2,3,4});
	}

	/**
	 * Returns the only instance of the NISystemEventDatabaseManager class.
	 * 
	 * @return the only instance of the NISystemEventDatabaseManager class
	 */
	public static synchronized NISystemEventDatabaseManager getInstance() {
		return dbManager;
	}

	/**
	 * Private constructor for singleton class.
	 */
	private NISystemEventDatabaseManager() {
		dataBase = new NISystemEventDerbyObjectDatabase();
		forwarder = NIEventServerImpl.getForwarder();
		
		// Handler 1 receives info lines, 2 warning lines and 3 error lines (see
		// logSystemEventToSyslog).
		SyslogFileInfoHandler = NISyslogFileHandlerFactory.getInstance().getNISyslogFileHandler(1);
		SyslogFileWarnHandler = NISyslogFileHandlerFactory.getInstance().getNISyslogFileHandler(2);
		SyslogFileErrorHandler = NISyslogFileHandlerFactory.getInstance().getNISyslogFileHandler(3);
	}
	
	
	/**
	 * Returns the database opened by this class.
	 * 
	 * @return the database opened by this class
	 */
	public NISystemEventDatabase getDataBase() {
		return this.dataBase;
	}

	
	/**
	 * Opens the database.
	 * 
	 * @return true for success, false for failure
	 */
	public boolean openDataBase() {
		boolean success = dataBase.open();
		
		//Iniatilize the SystemEventSequence of this System Event Database 
		NISystemEventIDSequence seq = NISystemEventIDSequence.getInstance();
		// The ID sequence is initialized only after the database has been opened.
		seq.init(this);
		
		//Add last time and count to member variables
		lastRecordedEvtCount = dataBase.getSystemEventCount();
		lastRecoredEvtTime = System.currentTimeMillis();
		
		TrimmingPendingTask trimPendingTask = new TrimmingPendingTask();
		trimPendingTimer  = new Timer();
		// The first check runs one day after open, then daily. It is scheduled whether or not open
		// succeeded.
		trimPendingTimer.scheduleAtFixedRate(trimPendingTask, ONE_DAY, ONE_DAY);
		
		// The synchronizer exists only with dual HMCs. Every other call to it in this class is
		// guarded by the same check, and creates it if the peer appeared after the open.
		if(NIManagementCommandAgent.dualHMCsConfigured()) {
			//Initialize the system event event synchronizer
			getSynchronizer();
						
			//Send all the System_Event_Event entries in the Event DB to the peer, in chunks of 5000
			List tmp = new ArrayList();
			// Drain pending System_Event_Event rows at startup. A row is removed only after the
			// peer accepts it. The first refusal stops the drain and leaves the rest for the
			// five-minute task. The loop ends because removed rows are not fetched again.
			while (true) {
				tmp.clear();
				System.gc();
				tmp = dataBase.getSystemEventEvents(5000);
				if (tmp != null) {
					Iterator itr = tmp.iterator();
					
					while (itr.hasNext()) {				
						NISystemEventEventImpl event = (NISystemEventEventImpl) itr.next();
						// Clients get the event before the peer is tried, so an event the peer
						// refuses is forwarded again on the next pass.
						forwarder.forwardEvent(event);
						boolean updateStatus = getSynchronizer().notifyPeerUpdateSystemEvent(event);
						
						//Remove the event from the DB
						if (updateStatus)
							dataBase.removeSystemEventEvent(event.getSystemEventID());
						else {
							//interrup the while loop,as the peer is down
							tmp = null;
							break;
						}
					}			
				}
				
				if (tmp != null && tmp.size() > 0)
					continue;
				else
					break;
			}
			
			//Start Timer Task to Synchronize System Event OGV entries with Remote HMC periodictically
			syncDataBaselogTask task= new syncDataBaselogTask();		
			syncTimer=new Timer();	
			// A delay of 0 means the first periodic sync runs right after the startup drain.
			syncTimer.scheduleAtFixedRate(task,0,FIVE_MINUTES);
		}

		return success;
	}

	
	/**
	 * The synchronizer with the peer HMC, created and started on first use.
	 */
	private synchronized NISystemEventSynchronizer getSynchronizer() {
		if (synchronizer == null) {
			synchronizer = new NISystemEventSynchronizer(this);
			synchronizer.start();
		}
		return synchronizer;
	}

	/**
	 * Closes the database.
	 */
	public void closeDataBase() {
		dataBase.close();
		
		if(synchronizer != null)
			synchronizer.shutdown();
		if(syncTimer != null)
			syncTimer.cancel();
		
		
	}

	
	/**
	 * Adds the input system event to the database and returns the storage key.
	 * 
	 * @param event
	 * @return the storage key
	 * @see NISystemEventDatabase#addSystemEvent
	 */
	public int addSystemEvent(NISystemEventImpl event) {
		
		//Trim System Event Database if the Event number in the DataBase exceeds the limit
		trimSystemEvents();
		
		// Internal events are not stored; duplicates of listed event types are skipped
		int returnCode = 0;
		boolean addEventToDB = false;
		// Internal events are neither stored nor written to syslog. They are still forwarded to
		// clients, with a return code of 0.
		if (!event.isInternalEvent() ) {
			if(eventList.get(new Integer(event.getEventType())) != null)  {
				NISystemEventDerbyObjectDatabase db = (NISystemEventDerbyObjectDatabase) dataBase;				
				// A duplicate returns 0 without forwarding anything. The cast needs dataBase to be
				// the Derby implementation the constructor creates.
				if( db.isDuplicateEvent(event)) return returnCode;
			}
			
			addEventToDB = true;
			returnCode = dataBase.addSystemEvent(event);
			logSystemEventToSyslog(event);
		}

		
		//Create NISystemEventCreatedEventImpl and Synchronized with the peer hmc
		NISystemEventCreatedEventImpl createdEvent = new NISystemEventCreatedEventImpl(event);
		if(NIManagementCommandAgent.dualHMCsConfigured()) {
			// The peer is told only about events actually stored; clients are told about every
			// non-duplicate event.
			if(addEventToDB)
			    getSynchronizer().notifyPeerUpdateSystemEvent(createdEvent);
		}
		//notify clients about the add system event event through event server.
		forwarder.forwardEvent(createdEvent);
		
		return returnCode;
	}

	/**
	 * Deactivates the input warning or error event if a later event of the same type
	 * is already in the database.
	 * 
	 * @param event
	 * @return the input event
	 */
	public NISystemEventImpl remoldSystemEvent(NISystemEventImpl event) {
		// Severity codes used here: 0 unknown, 1 info, 2 warning, 3 error, 4 inactive warning, 5
		// inactive error.
		if (2 == event.getSeverity() || 3 == event.getSeverity()) {// either
			// warning
			// or
			// error
			// event
			NISystemEventImpl event_latest = dataBase.getLatestSystemEvent(event.getEventType());
			if (event_latest != null) {
				// Only a strictly later stored event of the same type deactivates this one; equal
				// times leave it active.
				if (event_latest.getTime().after(event.getTime())) {
					if (2 == event.getSeverity()) {
						event.setSeverity(4);
					} else if (3 == event.getSeverity()) {
						event.setSeverity(5);
					}
					event.setAutoDeactivated(true);
				}
			}
		}
		return event;
	}
	
	/**
	 * Public method to trim System Events when the Event number in the DataBase exceeds the limit
	 */
	public synchronized void trimSystemEvents() {
		int sizeOfSystemEventDB = dataBase.getSystemEventCount();
		if(sizeOfSystemEventDB >=  dataBase.getSystemEventLimitationNum()) {
			logger.debug_general("Datebase Size exceeds limitation: " + sizeOfSystemEventDB);
			int infoSystemEvents = 0;
			int inactiveWarningSystemEvents = 0;
			int inactiveErrorSystemEvents = 0;
			int warningSystemEvents = 0;
			int errorSystemEvents = 0;
			int unknownSystemEvents = 0;
			List toDeleteEvents = dataBase.getToDeleteEvent();
			NISystemEventID[] toremove = new NISystemEventID[toDeleteEvents.size()];
			Iterator iter = toDeleteEvents.iterator();
			NISystemEventImpl tmp = null;
			int k=0;

			while(iter.hasNext()) {
				tmp = (NISystemEventImpl) iter.next();
				switch(tmp.getSeverity()) {
					case 0:
						unknownSystemEvents ++;
						break;
					case 1:
						infoSystemEvents++;
						break;
					case 2:
						warningSystemEvents ++;
						break;
					case 3:
						errorSystemEvents++;
						break;
					case 4:
						inactiveWarningSystemEvents ++;
						break;
					case 5:
						inactiveErrorSystemEvents ++;
						break;
					default:
						break;
				}
				
				toremove[k++] = tmp.getID();
			}
			
			//Call removeSystemEvent in batches of 100
			int batches = (toremove.length % 100) == 0 ? (toremove.length / 100) : (toremove.length / 100) + 1;
			int totalTrimmedSystemEvents = 0;
			int destPos = 0;
			
			for(int i=1;i<=batches;i++) {
				int batchSize = i == batches ? (toremove.length - 100 * (i - 1)) : 100;
				NISystemEventID[] batch = new NISystemEventID[batchSize];
				System.arraycopy(toremove,destPos,batch,0,batchSize);
				// Each batch goes through removeSystemEvent, so the peer and clients get one
				// expired event per batch.
				if (removeSystemEvent(batch) == 0)
					totalTrimmedSystemEvents += batchSize;
				destPos+=batchSize;
			}
			logger.debug_general("Trimmed unknown System Events: " + unknownSystemEvents + "Info System Events: " + infoSystemEvents +
					" Inactive Warnning System Events:  " + inactiveWarningSystemEvents +
					" Inactive Error System Events:  " + inactiveErrorSystemEvents +
					" Warnning System Events: " + warningSystemEvents + 
					" Error System Events: " + errorSystemEvents);			
			
			//Add last time and count to member variables
			lastRecordedEvtCount = dataBase.getSystemEventCount();
			lastRecoredEvtTime = System.currentTimeMillis();
			
			//Once done, generate a NISystemEvent to record this operation
			NISystemEventImpl trimmedSystemEvent = new  NISystemEventImpl(998,
				 														  1,
				 														  new Object[] {new Integer(infoSystemEvents),
				 														  				new Integer(inactiveWarningSystemEvents),
				 														  				new Integer(inactiveErrorSystemEvents),
				 														  				new Integer(warningSystemEvents),
				 														  				new Integer(errorSystemEvents),
				 														  				new Integer(unknownSystemEvents)},
				 														  new String[] {String.valueOf(infoSystemEvents),
			  														  				String.valueOf(inactiveWarningSystemEvents),
			  														  				String.valueOf(inactiveErrorSystemEvents),
			  														  				String.valueOf(warningSystemEvents),
			  														  				String.valueOf(errorSystemEvents),
			  														  				String.valueOf(unknownSystemEvents)});
			int theTrimmedSystemEventID = NISystemEventIDSequence.getInstance().getNextNumber();
			trimmedSystemEvent.setID(new NISystemEventID(theTrimmedSystemEventID));
			if (totalTrimmedSystemEvents > 0)
				addSystemEvent(trimmedSystemEvent);
		}
	}

	/**
	 * Deletes system events with the given keys and returns the database status code.  Use this method to delete events from the database.
	 * On success an expired event is sent to the peer and to the event server.
	 * 
	 * @param systemEventIds the array of system event IDs
	 * @return the status code returned by the database, 0 for success
	 */
	public int removeSystemEvent(NISystemEventID... systemEventIds) {
		// One expired event carries all the given IDs. It is sent only when the database returns
		// 0.
		int rc = dataBase.removeSystemEvent(systemEventIds);

		
		// send event expired event
		if ( rc == 0 ) {
			NISystemEventExpiredEventImpl evt = new NISystemEventExpiredEventImpl(systemEventIds);
			if (NIManagementCommandAgent.dualHMCsConfigured())
			    getSynchronizer().notifyPeerUpdateSystemEvent(evt);
			forwarder.forwardEvent(evt);
		}

		return rc;
	}

	/**
	 * Updates the given system event in the database and returns an integer status code.
	 * 
	 * @param systemEvent the NISystemEventImpl to update
	 * @see NISystemEventDatabase#updateSystemEvent
	 * @return an integer value, 0 for successful or non-zero for an error occurs.
	 */
	public int updateSystemEvent(NISystemEventImpl systemEvent) {
		int rc = dataBase.updateSystemEvent(systemEvent.getID(), systemEvent.getSeverity(), systemEvent.isAutoDeactivated());

		// The previous severity is not read here, so -1 is sent as the old value. Peer and clients
		// are notified whatever rc is.
		NISystemEventSeverityChangedEventImpl sevChanged = new NISystemEventSeverityChangedEventImpl(systemEvent.getID(), UNKNOWN, systemEvent
				.getSeverity());
		if (NIManagementCommandAgent.dualHMCsConfigured())
			getSynchronizer().notifyPeerUpdateSystemEvent(sevChanged);
		forwarder.forwardEvent(sevChanged);


		return rc;
	}

	/**
	 * Returns the system event with the given id.
	 * 
	 * @param id the NISystemEventID
	 * @return the system event
	 */
	public NISystemEventImpl getSystemEvent(NISystemEventID id) {
		return dataBase.getSystemEvent(id);
	}
	
	
	/**
	 * Deactive the system events with the given list of severity.
	 * 
	 * @return the number of events updated, or -1 if the events could not be fetched
	 */
	public int deactiveSystemEvent(int[] severities) {
		ArrayList systemEvents = null;
		int result = 0;
		try {
			// The cast needs dataBase to be the Derby implementation. A fetch failure returns -1;
			// otherwise the result counts updates that returned 0.
			systemEvents = (ArrayList)((NISystemEventDerbyObjectDatabase) dataBase).getSystemEventbySeverity(severities);
		} catch (SQLException e) {
			logger.debug_general("Failed to get warning and error events");
			result = -1;
		} 
		
		if (systemEvents != null) {
			for (int i = 0; i < systemEvents.size(); i++) {
				NISystemEventImpl sysEvent = (NISystemEventImpl)systemEvents.get(i);
				// Errors become inactive errors and warnings become inactive warnings. Events with
				// any other severity are written back unchanged and still notified.
				if (sysEvent.getSeverity() == 3) {
					sysEvent.setSeverity(5);
					
				} else if (sysEvent.getSeverity() == 2) {
					sysEvent.setSeverity(4);
				}
				
				int rc = updateSystemEvent(sysEvent);
				if (rc == 0) {
					result++;
				}
			}
		}

		return result;
	}

	/**
	 * Returns a List of NISystemEvent instances.  These system events are all of the system event in the database.
	 * 
	 * @return the List of NISystemEvent
	 */
	public List getSystemEvents() {
		return dataBase.getSystemEvents();
	}

	
	/**
	 * Returns a number of NISystemEvent instances. Those system events are in the database and start from given system event ID.
	 * 
	 * @return a list of NISystemEvents
	 */
	public List getSystemEvents(NISystemEventID id, int number) {
		return dataBase.getSystemEvents(id, number);
	}

	/**
	 * Returns a List of NISystemEvent instances which occurred between the input start and end timestamps (inclusive) and with one of the input severities.
	 * 
	 * @param start the Calendar start time
	 * @param end the Calendar end time
	 * @param severities an array of system event severities
	 * @return the List of NISystemEvent instances
	 * @see NISystemEventDatabase#getSystemEvents
	 */
	public List getSystemEvents(Calendar start, Calendar end, int[] severities) {
		return dataBase.getSystemEvents(start, end, severities);
	}
	
	public List getSystemEventsRange(Calendar start, Calendar end, int[] severities,NISystemEventID startingKey, int maxReturns, boolean bOrderByTime) {
		return dataBase.getSystemEventsRange(start, end, severities,startingKey,maxReturns, bOrderByTime);		
	}

	/**
	 * Returns the system events with one of the given severities.
	 */
	public List getSystemEventbySeverity(int[] severities) throws SQLException {
		return dataBase.getSystemEventbySeverity(severities);		
	}
	
	/**
	 * Returns the system event with the highest event id.
	 */
	public NISystemEventImpl getSystemEventWithMaxEventId() throws SQLException {
		return dataBase.getSystemEventWithMaxEventId();
	}
	
	/**
	 * this method is used to Set the Current System Event's Severity to Inactive and Notify the peer to sync DB
	 * @param systemEvents the system events
	 */
	public List setPreviousEventInactive(List<NISystemEventImpl> systemEvents) {
		List response = dataBase.setInactive(systemEvents);		
		Iterator i = response.iterator();
		NISystemEventSeverityChangedEventImpl event;
		while( i.hasNext()) {
			event = (NISystemEventSeverityChangedEventImpl) i.next();
			if (NIManagementCommandAgent.dualHMCsConfigured())
				getSynchronizer().notifyPeerUpdateSystemEvent(event);
			forwarder.forwardEvent(event);
		}
		return response;
	}
	
	
	/**
	 * this method is used to write the long description of a system event into the syslog file
	 * @param systemEvent the system event
	 */
	public void logSystemEventToSyslog(NISystemEvent systemEvent)
	{
		// Always translated to English. Severities other than 2 and 3, including inactive ones, go
		// to the info handler.
		TranslatedSystemEvent translatedSystemEvent = SystemEventTextTranslatorFactory.createTranslator().translate(systemEvent, Locale.ENGLISH);
		if(translatedSystemEvent != null) {				
			if(systemEvent.getSeverity() == 2)
				SyslogFileWarnHandler.output(translatedSystemEvent.getLongDescription());
			else if(systemEvent.getSeverity() == 3)
    			SyslogFileErrorHandler.output(translatedSystemEvent.getLongDescription());
    		else
    			SyslogFileInfoHandler.output(translatedSystemEvent.getLongDescription());
		}
		else
			logger.error("Could not get the long description of system event: " + systemEvent);
	}
	
	/**
	 * Timer Task Which Runs Periodicallt (Default 5 mins) to synchronize System Event Event table
	 * 
	 */
	private class syncDataBaselogTask extends TimerTask {
		
		public void run() {
			// Catching Throwable keeps an exception from ending the Timer thread, which would
			// cancel all later runs.
			try {				
				List tmp = new ArrayList();
				int count=1;
				while (true)
				{
					tmp.clear();
					System.gc();
					tmp = dataBase.getSystemEventEvents(5000);
					
					logger.debug_general("Count: "+count+". Fetch Sync Failed system event record number in database :  " + tmp.size());
					logger.debug_general("Now the system event number in database :  " + dataBase.getSystemEventCount());
					if (tmp != null) {
						logger.debug_general("Timer Task is Running to Sync System Event Event DataBase with Peer");
						Iterator itr = tmp.iterator();							
						
						while (itr.hasNext()) {				
							NISystemEventEventImpl event = (NISystemEventEventImpl) itr.next();
							// Unlike the startup drain, the peer is tried before clients are
							// notified.
							boolean updateStatus = getSynchronizer().notifyPeerUpdateSystemEvent(event);							
							forwarder.forwardEvent(event);

							//Remove the event from the NISystemEvent_Database
							if (updateStatus)
								dataBase.removeSystemEventEvent(event.getSystemEventID());
							else {
								//interrup the while loop,as the peer is down
								tmp = null;
								logger.debug_general("failed to sync system event to the peer hmc: " + event.getSystemEventID());
								break;
							}
						}		
					}
					count++;
					if(tmp == null || tmp.size() <= 0)
						break;
				}
										
			} catch (Throwable t) {
				logger.throwable(t);
			}
		}
		
	}	
	
	/**
	 * Timer Task to delete expired events 
	 * 
	 */
	private class ExpirationTask extends TimerTask {
		
		public void run() {
			ResultSet rs = null;
			try {
				rs = dataBase.getExpiredEvent();
				if (rs != null) {		
					logger.debug_general("Timer task is running to Remove Expired System Event from DataBase");
					NISystemEventImpl event;
					while(rs.next()) {
						event = (NISystemEventImpl) rs.getObject(1);
						dataBase.removeSystemEvent(event.getID());
						NISystemEventExpiredEventImpl evt = new NISystemEventExpiredEventImpl(event.getID());
						if (NIManagementCommandAgent.dualHMCsConfigured())
							getSynchronizer().notifyPeerUpdateSystemEvent(evt);
						forwarder.forwardEvent(evt);
					}			
				}		
				
				} catch (SQLException e) {
					logger.error("Failed to delelte expired events.");
					logger.throwable(e);
			} 
			
		}
		
	}	
	
	/**
	 * Timer Task that raises a warning event when the database is expected to reach its limit within 7 days.
	 */
	private class TrimmingPendingTask extends TimerTask {
		
		public void run() {
			boolean runTimerTask = true;
			//HMC2 needs to check to see if HMC1 is down
			if (NISecurityUtil.dualHMCsConfigured() && NISecurityUtil.getHMC() == 2) {
				NIRoutingTable routingTable = NIRoutingTable.getRoutingTable();
				NIRoutingTableEntry entry = routingTable.get("HMC1");
				runTimerTask = (!entry.isEssOnline() && !entry.isSecondaryEssOnline());
			}

			if (runTimerTask) {
				logger.debug_general("Timer task is running to compute event generating speed");
				int curCount = dataBase.getSystemEventCount();
				long curTime = System.currentTimeMillis();				
			
				long timediff = curTime - lastRecoredEvtTime;
				int numDiff;
				// A backwards clock would make the rate negative; the baseline time is moved to
				// now.
				if (timediff < 0) {
					// someone has change the system time.
					timediff = 1;
					// reset lastRecoredEvtTime
					lastRecoredEvtTime = curTime;
				}
				
				// events generated per day since the last recorded count
				BigDecimal numberPerDay = new BigDecimal(curCount - lastRecordedEvtCount).divide(new BigDecimal(timediff).divide(new BigDecimal(ONE_DAY),2), 2);
							
				BigInteger bigInt = numberPerDay.toBigInteger();
				numDiff = Integer.parseInt(bigInt.toString());		
			
									
				// Warn when fewer than 7 days of growth remain. For example, a limit of 50000 with
				// 49000 stored at 150 per day gives 1000/150 = 6.
				if( numDiff != 0 && (dataBase.getSystemEventLimitationNum() - curCount) / numDiff < 7 ) {
					NISystemEventImpl lastEvent = dataBase.getLatestSystemEvent(997);
					// Raise event 997 again only if none exists, the last one was deactivated, or
					// it is older than 7 days (604800000 ms).
					if(lastEvent == null || lastEvent.getSeverity() == 4 ||
						curTime - lastEvent.getTime().getTimeInMillis() > 604800000L) {
						// warn that database trimming is pending
						NISystemEventImpl trimPending = new NISystemEventImpl(997,
																	 	      2,
																	 	      new Object[0],new String[0]);	
						int theTrimPendingID = NISystemEventIDSequence.getInstance().getNextNumber();
						trimPending.setID(new NISystemEventID(theTrimPendingID));
						
						List systemEvents = new ArrayList();
						systemEvents.add(trimPending);
						// Passed through setInactive before it is stored; each resulting severity
						// change goes to the peer and to clients.
						setPreviousEventInactive(systemEvents);
						addSystemEvent(trimPending);						
				}
			}				
		}
			
		}
	
	}	
	
	
}
