/*
 * Static helpers turn the attribute values of resource manager rows (CtInt32, CtString, CtArray,
 * CtStructuredData) into Java numbers, text, flags, arrays and calendars. toAttributeMap is the
 * usual first step: converters index a row by name and then pass each value through toString,
 * toInteger, toBoolean and the like. The number readers all go through toString, so a CtInt32 and
 * its decimal text read alike. A bad value is logged and read as 0 instead of thrown. The class
 * holds no state beyond its logger.
 */
package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads resource manager values into Java values. A missing value (null) reads as 0, false or
 * null; a number held as text is parsed.
 */
public class NIfromMcConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NIfromMcConverter.class);

	/** Dates are kept by the node as yyyyMMddHHmmss in GMT. */
	private static final String DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * The attributes of a row by name; entries with a null name or value are left out.
	 */
	public static Map<String, CtDataType> toAttributeMap(McAttribute[] attrs) {
		Map<String, CtDataType> map = new HashMap<String, CtDataType>();
		// A null array gives an empty map. A later attribute with the same name replaces an
		// earlier one, so for [a=1, a=2] the map holds a=2.
		for (int i = 0; (attrs != null) && (i < attrs.length); i++) {
			if (attrs[i] != null && attrs[i].getName() != null && attrs[i].getValue() != null) {
				map.put(attrs[i].getName(), attrs[i].getValue());
			}
		}
		return map;
	}

	/**
	 * Reads a row carried in action output as name and value pairs (the name a string).
	 */
	public static McAttribute[] toAttributes(CtStructuredData pairs) {
		CtDataType[] data = (pairs == null) ? new CtDataType[0] : pairs.getData();
		// Integer division pairs the elements: 4 elements give 2 attributes, and an odd fifth
		// element is dropped. A name element that is neither text nor CtInt32 gives a null name,
		// which toAttributeMap later skips.
		McAttribute[] attrs = new McAttribute[data.length / 2];
		for (int i = 0; i < attrs.length; i++) {
			attrs[i] = new McAttribute(toString(data[2 * i]), 0, data[2 * i + 1]);
		}
		return attrs;
	}

	/**
	 * The attributes of a hardware row as the hardware resources read them: each pair names the
	 * row's attribute and the resource's key; the values are text, and missing ones are left out.
	 */
	public static Hashtable toHardwareAttributes(McAttribute[] attrs, String[][] names) {
		Map<String, CtDataType> row = toAttributeMap(attrs);
		Hashtable table = new Hashtable();
		for (int i = 0; i < names.length; i++) {
			String text = toString(row.get(names[i][0]));
			// Hashtable rejects null values, so a missing attribute is skipped rather than put.
			if (text != null) {
				table.put(names[i][1], text);
			}
		}
		return table;
	}

	public static int toInteger(CtDataType value) {
		// Narrows toLong with a plain cast, so text beyond 32 bits wraps: "3000000000" reads as
		// -1294967296.
		return (int) toLong(value);
	}

	public static long toLong(CtDataType value) {
		// A CtInt32 is taken directly. Anything else goes through toString, so text such as " 42 "
		// trims to 42 and a missing value reads as 0.
		if (value instanceof CtInt32) {
			return ((CtInt32) value).getData();
		}
		String text = toString(value);
		if (text == null || text.trim().length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			// Non-numeric text such as "abc" is logged and read as 0, so callers cannot tell it
			// from a stored 0.
			logger.error("Not a number: " + text);
			return 0;
		}
	}

	/**
	 * A number kept as text (e.g. "80.5"); a missing or bad value gives 0.
	 */
	public static float toFloat(CtDataType value) {
		String text = toString(value);
		try {
			// Float.parseFloat also accepts forms such as "1.0E10", which Float.toString in
			// fromFloat can write.
			return (text == null || text.trim().length() == 0) ? 0f : Float.parseFloat(text.trim());
		} catch (NumberFormatException e) {
			logger.error("Not a number: " + text);
			return 0f;
		}
	}

	public static String toString(CtDataType value) {
		if (value instanceof CtString) {
			return ((CtString) value).getData();
		}
		// Only CtString and CtInt32 are read: a CtInt32 of 7 gives "7", and null or any other type
		// gives null.
		return (value instanceof CtInt32) ? Integer.toString(((CtInt32) value).getData()) : null;
	}

	/**
	 * A number is true when it is not 0; text is true when it is "true" or "yes".
	 */
	public static boolean toBoolean(CtDataType value) {
		if (value instanceof CtString) {
			String text = ((CtString) value).getData();
			// The text test runs first because toLong would log "true" as not a number. Text such
			// as "no" or "false" falls through to toLong, which logs it and gives false.
			if ("true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text)) {
				return true;
			}
		}
		return toLong(value) != 0;
	}

	/**
	 * Reads hex text such as a WWNN ("5005076303FFC08F"); a missing or bad value gives 0.
	 */
	public static long toLongfromHexString(CtDataType value) {
		String text = toString(value);
		if (text == null || text.trim().length() == 0) {
			return 0;
		}
		try {
			// An optional 0x prefix is stripped and the digits are read as unsigned, so
			// "FFFFFFFFFFFFFFFF" gives -1 and round-trips through %016X. A seventeenth digit
			// overflows and gives 0.
			return Long.parseUnsignedLong(text.trim().replaceFirst("^0[xX]", ""), 16);
		} catch (NumberFormatException e) {
			logger.error("Not a hex number: " + text);
			return 0;
		}
	}

	/**
	 * @return the elements as numbers, or null for a missing array
	 */
	public static int[] toIntegerArray(CtArray value) {
		if (value == null) {
			return null;
		}
		// Every element is read with toInteger, so a missing or non-numeric element becomes 0
		// rather than being dropped.
		int[] ints = new int[value.getData().length];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = toInteger(value.getData()[i]);
		}
		return ints;
	}

	/**
	 * @return the elements as text, or null for a missing array
	 */
	public static String[] toStringArray(CtArray value) {
		if (value == null) {
			return null;
		}
		String[] strings = new String[value.getData().length];
		for (int i = 0; i < strings.length; i++) {
			// Elements that are neither text nor CtInt32 become null entries.
			strings[i] = toString(value.getData()[i]);
		}
		return strings;
	}

	/**
	 * @return the date of yyyyMMddHHmmss text (GMT), or null for missing, empty or bad text
	 */
	public static Calendar stringToCalendar(String date) {
		if (date == null || date.trim().length() == 0) {
			return null;
		}
		// A new formatter is made on each call because SimpleDateFormat keeps parse state and is
		// not thread safe.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			// The instant comes from the GMT parse, but the Calendar itself uses the default time
			// zone, so its fields show local time.
			Calendar calendar = Calendar.getInstance();
			// The formatter is lenient by default, so an out-of-range field such as month 13 rolls
			// over instead of failing.
			calendar.setTime(format.parse(date.trim()));
			return calendar;
		} catch (ParseException e) {
			logger.error("Not a date: " + date);
			return null;
		}
	}

	/**
	 * @return yyyyMMddHHmmss text (GMT) of the date, or "" for null
	 */
	public static String calendarToString(Calendar date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Formats in GMT whatever zone the calendar carries, so stringToCalendar reads the same
		// instant back.
		return format.format(date.getTime());
	}
}
