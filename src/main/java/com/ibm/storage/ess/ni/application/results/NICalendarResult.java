package com.ibm.storage.ess.ni.application.results;

import java.util.Calendar;

/**
 * The date and time of a storage image.
 */
public interface NICalendarResult extends NIResult {

	/**
	 * The date and time of the storage image, in its time zone.
	 */
	Calendar getCalendar();
}
