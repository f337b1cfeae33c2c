/*
 * Models one extent of the HARD ioctl and converts it to and from its 24-byte record. One
 * constructor parses a record found at an offset in a byte array, and toRecord writes a record
 * back. Both use the same field order.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * NIFbHARDExtent implementation. Its record in the HARD ioctl (extent format 1) is 24 bytes: the
 * starting LBA at +0 and the ending LBA at +8 (8 bytes each), the block size at +16 and the checks
 * at +20 (4 bytes each).
 */
public class NIFbHARDExtentImpl implements NIFbHARDExtent, Serializable {
  private static final long serialVersionUID = 1L;

  /** Length of an extent record of format 1. */
  public static final int RECORD_LENGTH = 24;

  private long startLBA;
  private long endLBA;
  private int blockSize;
  private int checks;

  public NIFbHARDExtentImpl(long startLBA, long endLBA, int blockSize, int checks) {
    this.startLBA = startLBA;
    this.endLBA = endLBA;
    this.blockSize = blockSize;
    this.checks = checks;
  }

  /**
   * The extent of the record at offset of data.
   */
  public NIFbHARDExtentImpl(byte[] data, int offset) {
    // wrap sets the position to offset, so the reads start at the record, and ByteBuffer is
    // big-endian by default; if fewer than 24 bytes remain after offset, wrap throws
    // IndexOutOfBoundsException.
    ByteBuffer record = ByteBuffer.wrap(data, offset, RECORD_LENGTH);
    this.startLBA = record.getLong();
    this.endLBA = record.getLong();
    this.blockSize = record.getInt();
    this.checks = record.getInt();
  }

  /**
   * The record of an extent.
   */
  public static byte[] toRecord(NIFbHARDExtent extent) {
    // Writes the fields big-endian in the order the parsing constructor reads them, so startLBA 1
    // fills bytes 0 to 7 as seven 0x00 bytes and then 0x01, and toRecord of a parsed extent gives
    // back the same 24 bytes.
    return ByteBuffer.allocate(RECORD_LENGTH).putLong(extent.getStartLBA()).putLong(extent.getEndLBA())
        .putInt(extent.getBlockSize()).putInt(extent.getChecks()).array();
  }

  public long getStartLBA() {
    return startLBA;
  }

  public long getEndLBA() {
    return endLBA;
  }

  public int getBlockSize() {
    return blockSize;
  }

  public int getChecks() {
    return checks;
  }

  public String toString() {
    // Prints the LBAs and checks in hex, so startLBA 255 and endLBA 4095 print as 0xff-0xfff;
    // toHexString treats negative values as unsigned.
    return "LBA 0x" + Long.toHexString(startLBA) + "-0x" + Long.toHexString(endLBA) + ", block size " + blockSize
        + ", checks 0x" + Integer.toHexString(checks);
  }
}
