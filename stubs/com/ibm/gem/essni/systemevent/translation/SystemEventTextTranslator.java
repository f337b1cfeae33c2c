// Stand-in for the console's system event text translation library, written from the project's
// one caller (NISystemEventDatabaseManager): it builds an event's text from the event's own fields
// (severity, type, storage image, time and parameters).
package com.ibm.gem.essni.systemevent.translation;

import com.ibm.storage.ess.ni.application.resource.NISystemEvent;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Turns a system event into its text. The words are English; the locale formats the time.
 */
public class SystemEventTextTranslator {

	// By severity number: see NISystemEvent.SEVERITY_*.
	private static final String[] SEVERITIES = { "Unknown", "Informational", "Warning", "Error",
			"Inactive warning", "Inactive error" };

	/**
	 * The text of the event, or null for no event.
	 */
	public TranslatedSystemEvent translate(NISystemEvent event, Locale locale) {
		if (event == null) {
			return null;
		}
		if (locale == null) {
			locale = Locale.ENGLISH;
		}
		int severity = event.getSeverity();
		StringBuilder sb = new StringBuilder();
		sb.append(severity >= 0 && severity < SEVERITIES.length ? SEVERITIES[severity] : "Severity " + severity);
		sb.append(" system event ").append(event.getEventType());
		if (event.getESSID() != null) {
			sb.append(" on ").append(event.getESSID());
		}
		Calendar time = event.getTime();
		if (time != null) {
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale);
			format.setTimeZone(time.getTimeZone());
			sb.append(" at ").append(format.format(time.getTime()));
		}
		int count = event.getParameterNum();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? ": " : ", ").append(parameterText(event, i));
		}
		if (event.isAutoDeactivated()) {
			sb.append(" (deactivated automatically)");
		}
		return new TranslatedSystemEvent(sb.toString());
	}

	/**
	 * The display text of a parameter, else its raw value.
	 */
	private static String parameterText(NISystemEvent event, int index) {
		String text = null;
		try {
			text = event.getFormattedParam(index);
		} catch (IndexOutOfBoundsException e) {
			// fewer display texts than parameters: use the raw value
		}
		return text != null ? text : String.valueOf(event.getParameter(index));
	}
}
