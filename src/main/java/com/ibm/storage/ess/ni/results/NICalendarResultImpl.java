/*
 * Pairs a storage image ID with its clock reading and the base success flag and code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NICalendarResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.util.Calendar;

/**
 * NICalendarResult implementation: the clock of a storage image, null when it was not read.
 */
public class NICalendarResultImpl extends NIResultImpl implements NICalendarResult {
	private static final long serialVersionUID = 1L;

	/**
	 * Has no getter and is read only by toString.
	 */
	private NIESSID ess;

	private Calendar calendar;

	public NICalendarResultImpl(NIESSID ess, boolean isSuccessful, long code, Calendar calendar) {
		super(isSuccessful, code);
		this.ess = ess;
		this.calendar = calendar;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public String toString() {
		// A null calendar prints as "null"; otherwise getTime turns it into a Date and that Date's
		// text is printed.
		return super.toString() + "; ess: " + ess + "; time: " + ((calendar == null) ? null : calendar.getTime());
	}
}
