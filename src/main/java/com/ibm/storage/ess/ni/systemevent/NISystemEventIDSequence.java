/*
 * Holds one process-wide numbering state behind getInstance: init chooses this HMC's range from
 * its server name and picks up after the highest stored number, and getNextNumber then hands out
 * numbers one by one. Both methods synchronize on the instance, and NISystemEventProcessor also
 * locks it to take a run of numbers without interleaving. Until init runs, numbers come from the
 * HMC1 range starting at 1.
 */
package com.ibm.storage.ess.ni.systemevent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

/**
 * Numbers the system events this HMC creates. The two HMCs of a pair number from separate ranges,
 * so that the events they exchange never collide: HMC1 below 1073741823, the other above
 * 1073741824 (as NISystemEventDerbyObjectDatabase.getSystemEventWithMaxEventId reads them). After a
 * range is used up the numbers start over at its beginning.
 */
public class NISystemEventIDSequence implements NIESSNIConstants {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventIDSequence.class);

	/**
	 * Neither HMC ever gives out 1073741823 or 1073741824, the two numbers between the ranges.
	 */
	private static final int HMC1_FIRST = 1;
	private static final int HMC1_LAST = 1073741822;
	private static final int OTHER_FIRST = 1073741825;
	private static final int OTHER_LAST = Integer.MAX_VALUE;

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final NISystemEventIDSequence sequence = new NISystemEventIDSequence();

	private int first = HMC1_FIRST;
	private int last = HMC1_LAST;
	/**
	 * The number getNextNumber gives next.
	 */
	private int next = HMC1_FIRST;

	private NISystemEventIDSequence() {
	}

	public static NISystemEventIDSequence getInstance() {
		return sequence;
	}

	/**
	 * Continues after the highest number of this HMC's range in the opened database.
	 */
	public synchronized void init(NISystemEventDatabaseManager manager) {
		if (HMC1_SERVER_NAME.equals(NIMessageRouterMetaData.getEssServerName())) {
			first = HMC1_FIRST;
			last = HMC1_LAST;
		} else {
			first = OTHER_FIRST;
			last = OTHER_LAST;
		}
		// Reset before the read, so a failed or empty read leaves numbering at the start of the
		// range.
		next = first;
		try {
			NISystemEventImpl latest = manager.getSystemEventWithMaxEventId();
			if (latest != null && latest.getID() != null) {
				int number = latest.getID().getEventNumber();
				// For HMC1, a stored highest of 500 gives next 501; a stored 1073741822 equals
				// last and gives 1; a number outside the range also restarts at first.
				next = (number >= first && number < last) ? number + 1 : first;
			}
		} catch (Exception e) {
			logger.error("Failed to read the highest system event ID, numbering starts at " + first);
			logger.throwable(e);
		}
		logger.debug_general("System event IDs continue at " + next);
	}

	public synchronized int getNextNumber() {
		int number = next;
		// At last, which for the other HMC is Integer.MAX_VALUE, next wraps to first instead of
		// overflowing to a negative value; for example, 2147483647 is returned and next becomes
		// 1073741825.
		next = (number >= last) ? first : number + 1;
		return number;
	}
}
