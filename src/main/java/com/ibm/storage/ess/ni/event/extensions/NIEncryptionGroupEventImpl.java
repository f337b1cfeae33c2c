/*
 * Decodes one encryption-group record from an event byte buffer into NIEncryptionGroup objects,
 * and supplies the listener types for encryption-group events. extractNIEncryptionGroup walks a
 * fixed layout field by field and adds each field's width to bytesParsed. Private helpers read
 * one-element arrays and four-element int or string rows. Other helpers turn epoch seconds,
 * yyyyMMddHHmmss text and comma-separated triples into Calendar objects. A record whose decoded
 * group number is not positive is dropped, and the listener-type array is built once and cached in
 * a static field.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupEventListener;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NIEncryptionGroupEventImpl extends NIEventImpl implements NIEncryptionGroupEvent,
		NIEventExtractionConstants {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = NILoggerFactory
			.getLogger(NIEncryptionGroupEventImpl.class);

	/**
	 * Reads 1480 bytes from offset, the sum of all widths added to bytesParsed. The helpers return
	 * one-element arrays, so the result holds at most one group, and it is empty when the decoded
	 * group number is zero or negative.
	 */
	protected NIEncryptionGroup[] extractNIEncryptionGroup(NIByteArray ba,
			int offset, boolean isBigEndian)

	{
		NIEncryptionGroup[] encryptionGroup = null;
		int bytesParsed = 0;

		// The 18-byte machine string becomes the NIESSID that the group ID is built on.
		String[] mtms = extractStringArray(ba, offset + bytesParsed, 18);
		bytesParsed += 18;

		// create NIESSID object
		NIESSID[] niessid = new NIESSID[mtms.length];

		// Array to store NIEncryptionGroupID objects
		NIEncryptionGroupID[] encGrpidArray = new NIEncryptionGroupID[niessid.length];

		// mtms has one element, so this runs once; the 4-byte group number after the machine
		// string is read inside the loop, and bytesParsed moves past it only afterwards.
		for (int count = 0; count < mtms.length; count++) {
			// Create ESSID instance and store in the array
			niessid[count] = new NIESSID(mtms[count]);
			// Create NIEncryptionGroupID instance and store in the array
			encGrpidArray[count] = new NIEncryptionGroupID(niessid[count],
					extractIntArray(ba, offset + bytesParsed)[count]);

		}
		bytesParsed += 4;

		// Extract user assigned - name
		String[] name = extractStringArray(ba, offset + bytesParsed, 65, "utf-8");
		bytesParsed += 65;

		String[] exName = extractStringArray(ba, offset + bytesParsed, 65,
				"utf-8");
		// The external name is kept only when it differs from the user name; an equal value is
		// cleared to null, and a null user name leaves the external name as read.
		for (int count = 0; count < exName.length; count++) {
			if (name[count] != null) {
				if (name[count].equals(exName[count])) {
					exName[count] = null;
				}
			}
		}
		bytesParsed += 65;
		// Extract group option
		int[] options = extractIntArray(ba, offset + bytesParsed);
		bytesParsed += 4;

		// extract start time - calendar
		int[] startTimestampint = extractIntArray(ba, offset + bytesParsed);
		Calendar[] startCal = new Calendar[startTimestampint.length];
		for (int count = 0; count < startTimestampint.length; count++) {
			// Zero or negative epoch-second values leave the Calendar null.
			if (startTimestampint[count] > 0) {
				startCal[count] = Calendar.getInstance();
				// The cast to long before multiplying by 1000 avoids int overflow: 2,000,000,000
				// seconds times 1000 exceeds the int range but fits in a long.
				Date startdate = new Date((long) startTimestampint[count] * 1000);
				startCal[count].setTime(startdate);
			}
		}
		bytesParsed += 4;

		// Extract completed timestamp - calendar
		int[] completedTimestampint = extractIntArray(ba, offset + bytesParsed);
		Calendar[] completedCal = new Calendar[completedTimestampint.length];
		for (int count = 0; count < completedTimestampint.length; count++) {
			// Same conversion as the start time, so non-positive seconds give null.
			if (completedTimestampint[count] > 0) {
				completedCal[count] = Calendar.getInstance();
				Date startdate = new Date(
						(long) completedTimestampint[count] * 1000);
				completedCal[count].setTime(startdate);
			}
		}
		bytesParsed += 4;

		// Extract updated timestamp - calendar
		int[] updateTimestampint = extractIntArray(ba, offset + bytesParsed);
		Calendar[] updatedCal = new Calendar[updateTimestampint.length];
		for (int count = 0; count < updateTimestampint.length; count++) {
			if (updateTimestampint[count] > 0) {
				updatedCal[count] = Calendar.getInstance();
				Date startdate = new Date(
						(long) updateTimestampint[count] * 1000);
				updatedCal[count].setTime(startdate);
			}
		}
		bytesParsed += 4;

		// Extract status
		int[] status = extractIntArray(ba, offset + bytesParsed);
		bytesParsed += 4;

		// extract type - esegrouptype
		int[] eseGroupTypeInt = extractIntArray(ba, offset + bytesParsed);
		bytesParsed += 4;

		// Extract unique key identifier
		String[] keyID = extractStringArray(ba, offset + bytesParsed, 9);
		bytesParsed += 9;

		// Extract rankGroupAlloc
		int[] rankGroup = extractIntArray(ba, offset + bytesParsed);
		bytesParsed += 4;

		// Extract cap data
		int[][] capdata = extract2dIntArray(ba, offset + bytesParsed);
		bytesParsed += 16;

		// extract solarwind and gigawind timestamps
		Calendar[][] solarcal2d = stringArrayToCalendar(extract2dStringArray(ba,
				offset + bytesParsed, 15));
		bytesParsed += 60;

		Calendar[][] gigacal2d = stringArrayToCalendar(extract2dStringArray(ba,
				offset + bytesParsed, 15));
		bytesParsed += 60;

		// extract transaction date string and convert to calendar

		Calendar[] transcal = timestampStringToCalendar(extractStringArray(ba,
				offset + bytesParsed, 15));
		bytesParsed += 15;

		// Extract locatnotes
		String[] notes = extractStringArray(ba, offset + bytesParsed, 65);
		bytesParsed += 65;

		// extract alternate completed timestamp
		Calendar[] altCompstring = timestampStringToCalendar(extractStringArray(
				ba, offset + bytesParsed, 15));
		bytesParsed += 15;

		// extract reason code
		int[] reasonCode = extractIntArray(ba, offset + bytesParsed);
		bytesParsed += 4;
		// A 513-byte UTF-8 description, the widest field with the host notes below.
		String[] descriptionString = extractStringArray(ba, offset
				+ bytesParsed, 513, "utf-8");
		bytesParsed += 513;
		// Extract copytimestampint
		Calendar[] intcal = timestampStringToCalendar(extractStringArray(ba,
				offset + bytesParsed, 15));
		bytesParsed += 15;

		// extract copyTimestampExt
		Calendar[] extcal = timestampStringToCalendar(extractStringArray(ba,
				offset + bytesParsed, 15));
		bytesParsed += 15;

		// extract host copy notes
		String[] hostnotes = extractStringArray(ba, offset + bytesParsed, 513,
				"utf-8");
		bytesParsed += 513;

		List<NIEncryptionGroup> encList = new ArrayList<NIEncryptionGroup>();

		for (int count = 0; count < mtms.length; count++) {
			// A group number of zero or less means no group is present, so nothing is added.
			if (encGrpidArray[count].getID() > 0) {
				encList.add(new NIEncryptionGroupImpl(encGrpidArray[count],
						name[count], exName[count], options[count],
						eseGroupTypeInt[count], null, 0, 0, startCal[count],
						completedCal[count], updatedCal[count], status[count],
						keyID[count], rankGroup[count], capdata[count],
						solarcal2d[count], gigacal2d[count], transcal[count],
						notes[count], altCompstring[count], descriptionString[count],
						reasonCode[count], intcal[count], extcal[count],
						hostnotes[count]));

			}

		}

		encryptionGroup = encList
				.toArray(new NIEncryptionGroup[encList.size()]);

		return encryptionGroup;

	}

	/**
	 * The result has the input's length. Null or blank entries map to null. Text that
	 * SimpleDateFormat rejects is logged and also stays null, because cal[i] is assigned only
	 * after parse returns.
	 */
	private Calendar[] timestampStringToCalendar(String[] timestampString) {

		Calendar[] cal = new Calendar[timestampString.length];

		for (int i = 0; i < timestampString.length; i++) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			if (timestampString[i] == null
					|| timestampString[i].trim().length() == 0) {
				cal[i] = null;
				continue;
			}

			try {
				Date date = sdf.parse(timestampString[i]);
				cal[i] = Calendar.getInstance();
				cal[i].setTime(date);
			} catch (ParseException e) {
				logger.throwable(e);
			}
		}

		return cal;
	}

	/**
	 * Reads count strings, fixed at one, of length bytes each, placed back to back from offset and
	 * decoded with the given charset. The one-element result lets the caller index every field by
	 * the same record counter.
	 */
	private String[] extractStringArray(NIByteArray ba, int offset, int length,
			String charset) {
		int count = 1;

		String[] temp = new String[count];

		for (int i = 0; i < count; i++) {
			temp[i] = ba.extractString(offset + (length * i), length, charset);
		}
		return temp;
	}

	/**
	 * Same as the charset overload, but uses NIByteArray's extractString without a charset.
	 */
	private String[] extractStringArray(NIByteArray ba, int offset, int length) {
		int count = 1;

		String[] temp = new String[count];

		for (int i = 0; i < count; i++) {
			temp[i] = ba.extractString(offset + (length * i), length);
		}
		return temp;
	}

	/**
	 * One 4-byte integer read at offset and wrapped in a one-element array.
	 */
	private int[] extractIntArray(NIByteArray ba, int offset) {
		int count = 1;

		int[] temp = new int[count];

		for (int i = 0; i < count; i++) {
			temp[i] = ba.extractInt(offset + (4 * i));
		}
		return temp;
	}

	/**
	 * Fills a one-by-four grid. With dim1 fixed at one, the row term is always zero, so element j
	 * comes from offset + 4*j; for example, j=3 reads bytes offset+12 to offset+15.
	 */
	private int[][] extract2dIntArray(NIByteArray ba, int offset) {
		int dim1 = 1;
		int dim2 = 4;
		int byteCount = 4;

		int[][] temp = new int[dim1][dim2];

		for (int i = 0; i < dim1; i++) {

			for (int j = 0; j < dim2; j++) {
				temp[i][j] = ba.extractInt(offset + (dim1 * dim2 * i * byteCount)
						+ byteCount * j);

			}
		}
		return temp;
	}

	/**
	 * Reads four strings of stringByteCount bytes each; for the 15-byte fields, element j starts
	 * at offset + 15*j, so the block spans 60 bytes.
	 */
	private String[][] extract2dStringArray(NIByteArray ba, int offset,
			int stringByteCount) {
		int dim1 = 1;
		int dim2 = 4;
		String[][] temp = new String[dim1][dim2];

		for (int i = 0; i < dim1; i++) {

			for (int j = 0; j < dim2; j++) {
				temp[i][j] = ba.extractString(offset + (stringByteCount * i)
						+ stringByteCount * j, stringByteCount);

			}
		}
		return temp;
	}

	// Each entry has the form "cryptog,component,timeInMillis"
	private Calendar[][] stringArrayToCalendar(String[][] solarwindList) {

		// The output is always one by four. Only entries whose cryptog is 1 and whose component is
		// 1 to 4 are stored: "1,3,5000" sets cal[0][2] to 5000 ms after the epoch, while
		// "2,1,5000" is ignored.
		Calendar[][] cal = new Calendar[1][4];

		for (int x = 0; x < solarwindList.length; x++) {

			for (int y = 0; y < solarwindList[x].length; y++) {

				if (solarwindList[x][y] != null) {

					String data = solarwindList[x][y];
					// Entries without exactly three comma-separated parts are skipped; a
					// non-numeric part makes parseInt or parseLong throw NumberFormatException,
					// which this method does not catch.
					String[] dataArray = data.split(",");

					if ((dataArray != null) && (dataArray.length == 3)) {
						int cryptog = Integer.parseInt(dataArray[0]);
						int component = Integer.parseInt(dataArray[1]);
						long timeInMillis = Long.parseLong(dataArray[2]);

						if ((cryptog > 0) && (cryptog <= 1) && (component > 0)
								&& (component <= 4)) {
							Calendar myCal = Calendar.getInstance(TimeZone
									.getDefault());
							myCal.setTimeInMillis(timeInMillis);
							cal[cryptog - 1][component - 1] = myCal;
						}
					}
				}
			}
		}
		return cal;
	}

	/**
	 * Shared by every instance of this class and filled on first use; the same-named static fields
	 * in other event classes are separate arrays.
	 */
	private static Class[] listenerTypes = null;

	/**
	 * Built on the first call and cached in a static field shared by all instances.
	 * NIEncryptionGroupEventListener goes first, followed by the superclass types.
	 */
	public Class[] getListenerTypes() {

		if (listenerTypes == null) {
			buildListenerTypes();
		}

		return listenerTypes;
	}

	private void buildListenerTypes() {

		// This local variable shadows the static field, so the static array is reached through the
		// class name below.
		Class[] listenerTypes = super.getListenerTypes();

		// One extra slot at index 0 holds this event's listener, and the superclass types move to
		// index 1 onward.
		NIEncryptionGroupEventImpl.listenerTypes = new Class[listenerTypes.length + 1];

		NIEncryptionGroupEventImpl.listenerTypes[0] = NIEncryptionGroupEventListener.class;
		System.arraycopy(listenerTypes, 0,
				NIEncryptionGroupEventImpl.listenerTypes, 1,
				listenerTypes.length);
	}

}
