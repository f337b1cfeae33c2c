/*
 * Wraps one byte array and reads unsigned numbers, strings and bits out of it at given offsets.
 * Every numeric reader goes through extractNumber, which assembles the bytes in the order chosen
 * by the bigEndian flag. The array reference and the flag are the only state, so a reader sees any
 * later setBigEndian or setByteArray call. Bad indexes throw ArrayIndexOutOfBoundsException,
 * except in the string readers, which return null for a start outside the array.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Reads fields out of (and sets bits in) a byte array received from the storage facility. The
 * array is used as given, not copied. Numbers are big-endian unless setBigEndian(false) is called.
 * Bits are numbered from the most significant one: bit 0 of a byte is 0x80, bit 7 is 0x01.
 * Strings are NUL-terminated within their field and trimmed.
 */
public class NIByteArray implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = NILoggerFactory.getLogger(NIByteArray.class);

	/**
	 * A single-byte character set, so every byte maps to exactly one character and a field's
	 * length in bytes equals its length in characters.
	 */
	private static final String DEFAULT_CHARSET = "ISO-8859-1";
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private byte[] bytes;
	/**
	 * Used by every reader that takes no explicit order argument.
	 */
	private boolean bigEndian = true;

	/**
	 * An empty array, on which every index reader throws and allBitsSet returns false.
	 */
	public NIByteArray() {
		this(new byte[0]);
	}

	public NIByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getByteArray() {
		return bytes;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public byte getByte(int index) {
		return bytes[index];
	}

	/**
	 * The byte at index as an unsigned value, 0 to 255.
	 */
	public int getByteAsInt(int index) {
		// The mask removes sign extension: byte 0xF0 reads as 240, not -16.
		return bytes[index] & 0xff;
	}

	public byte extractByte(int offset) {
		return bytes[offset];
	}

	/**
	 * A copy of the bytes from start to end, both included.
	 */
	public byte[] getBytes(int start, int end) {
		// An end equal to start - 1 gives an empty copy, and an end further before start gives a
		// negative size and NegativeArraySizeException.
		byte[] part = new byte[end - start + 1];
		System.arraycopy(bytes, start, part, 0, part.length);
		return part;
	}

	public short extractShort(int offset) {
		// The cast keeps the low 16 bits, so 0xFF 0xFE reads as -2.
		return (short) extractNumber(offset, 2, bigEndian);
	}

	/**
	 * The 4-byte int at offset in the byte order set on this array.
	 */
	public int extractInt(int offset) {
		return (int) extractNumber(offset, 4, bigEndian);
	}

	/**
	 * The 4-byte int at offset in the given byte order, whatever order is set on this array.
	 */
	public int extractInt(int offset, boolean bigEndian) {
		return (int) extractNumber(offset, 4, bigEndian);
	}

	public long extractLong(int offset) {
		return extractNumber(offset, 8, bigEndian);
	}

	/**
	 * The bytes from start to end (both included) as a number; only the low 32 bits are kept.
	 */
	public int getIntValueFromBytes(int start, int end) {
		// Example: bytes 0x00 0x01 0x00 read big-endian give 256. With more than four bytes, the
		// cast cuts off the high bytes.
		return (int) extractNumber(start, end - start + 1, bigEndian);
	}

	/**
	 * The bytes from start to end (both included) as a number; only the low 64 bits are kept.
	 */
	public long getLongValueFromBytes(int start, int end) {
		return extractNumber(start, end - start + 1, bigEndian);
	}

	/**
	 * Bytes are shifted in most significant first. Big-endian walks from offset upward,
	 * little-endian from offset + length - 1 downward. Example: bytes 0x01 0x02 give 0x0102 = 258
	 * big-endian and 0x0201 = 513 little-endian. Beyond eight bytes, the earliest bytes are
	 * shifted out of the long.
	 */
	private long extractNumber(int offset, int length, boolean bigEndianOrder) {
		long value = 0;
		for (int i = 0; i < length; i++) {
			int index = bigEndianOrder ? offset + i : offset + length - 1 - i;
			// The mask stops a negative byte from filling the upper bits with ones.
			value = (value << 8) | (bytes[index] & 0xff);
		}
		return value;
	}

	/**
	 * True when the 4-byte int at offset is not 0.
	 */
	public boolean extractBooleanZeroFalse(int offset) {
		return extractInt(offset) != 0;
	}

	/**
	 * True when the 4-byte int at offset is 0.
	 */
	public boolean extractBooleanZeroTrue(int offset) {
		return extractInt(offset) == 0;
	}

	/**
	 * The text of the length-byte field at offset, read as ISO-8859-1. Null when offset lies
	 * outside the array.
	 */
	public String extractString(int offset, int length) {
		return extractString(offset, length, DEFAULT_CHARSET);
	}

	/**
	 * The text of the length-byte field at offset in the given character set, up to the first NUL
	 * and trimmed. A field running past the array is cut at its end. Null when offset lies outside
	 * the array or the character set is unknown.
	 */
	public String extractString(int offset, int length, String charset) {
		// Only the start is checked; a negative length makes end lower than offset and gives an
		// empty string.
		if (offset < 0 || offset >= bytes.length) {
			return null;
		}
		int end = Math.min(offset + length, bytes.length);
		int stop = offset;
		// Example: a 4-byte field holding A, B, NUL, C reads as AB, because text after the first
		// NUL is ignored.
		while (stop < end && bytes[stop] != 0) {
			stop++;
		}
		try {
			// trim() also removes padding blanks and control characters at either end.
			return new String(bytes, offset, stop - offset, charset).trim();
		} catch (UnsupportedEncodingException e) {
			logger.throwable(e);
			return null;
		}
	}

	/**
	 * count consecutive string fields of length bytes each, starting at offset.
	 */
	public String[] extractStringArray(int offset, int length, int count) {
		String[] strings = new String[count];
		// A field that starts past the array end gives a null entry, not an exception.
		for (int i = 0; i < count; i++) {
			strings[i] = extractString(offset + i * length, length);
		}
		return strings;
	}

	public boolean bitIsSet(int byteIndex, int bitIndex) {
		// 0x80 >>> bitIndex turns the bit number into a mask, e.g. bit 3 gives 0x10.
		return (bytes[byteIndex] & (0x80 >>> bitIndex)) != 0;
	}

	public void setBit(int byteIndex, int bitIndex) {
		// Writes into the wrapped array itself, so any holder of the same array sees the change.
		bytes[byteIndex] = (byte) (bytes[byteIndex] | (0x80 >>> bitIndex));
	}

	/**
	 * True when the array has bytes and every bit of every byte is set.
	 */
	public boolean allBitsSet() {
		if (bytes.length == 0) {
			return false;
		}
		for (int i = 0; i < bytes.length; i++) {
			// 0xff is cast to byte so that it is compared as -1, the value of a full byte in Java.
			if (bytes[i] != (byte) 0xff) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Two uppercase hex digits per byte, for example {0x12, 0x3A} gives "123A".
	 */
	public static String toHexString(byte[] data) {
		StringBuilder text = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift undoes sign extension: byte 0xFA shifts to -1, & 0x0f gives
			// 15, and the text is FA.
			text.append(HEX_DIGITS[(data[i] >> 4) & 0x0f]).append(HEX_DIGITS[data[i] & 0x0f]);
		}
		return text.toString();
	}

	/**
	 * The bytes written as hex digits, two per byte, for example "01FF" gives {0x01, 0xFF}. An odd
	 * count of digits is read as if led by a 0; null gives an empty array. Throws
	 * NumberFormatException for a character that is not a hex digit.
	 */
	public static byte[] hexToByteArray(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		// Example: ABC becomes 0ABC and gives 0x0A, 0xBC; an empty string gives an empty array.
		String digits = (hex.length() % 2 == 0) ? hex : "0" + hex;
		byte[] data = new byte[digits.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Values above 0x7F become negative bytes through the cast but keep the same bit
			// pattern.
			data[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
