/*
 * Holds the fields of one HARD ioctl and serializes them into the control block the driver reads.
 * Callers set numExtents, extentSpecificationLen and the first numExtents entries of hardExtents
 * before calling toByteArray.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;
import com.ibm.storage.ess.ni.results.NIFbHARDExtentImpl;

/**
 * The HARD ioctl of the FB LUN driver: queries (ioctl 3) or applies (ioctl 2) the HARD extents of
 * one LUN. Its reply comes back to the outstanding request table under essniTagID.
 */
public class NIFbIoctlLunHard
{
	public static final int MAX_EXTENTS = 32;

	public int essniTagID;
	public byte lssNum;
	public byte volNum;
	public byte extentFormat;
	public short extentSpecificationLen;
	public short numExtents;
	public int extentDataLen;
	/**
	 * numExtents must not exceed these 32 entries, or toByteArray reads past the array.
	 */
	public NIFbHARDExtent[] hardExtents = new NIFbHARDExtent[MAX_EXTENTS];

	/**
	 * The 16-byte control block the driver reads: tag ID at +0 (4 bytes), LSS at +4, LUN at +5,
	 * extent format at +6, extent record length at +8 (2 bytes), extent count at +10 (2 bytes) and
	 * the length of the extent data at +12 (4 bytes); then the record of each extent.
	 */
	public byte[] toByteArray()
	{
		// Each record gets extentSpecificationLen bytes: 2 extents of 24 bytes make a 64-byte
		// block with records at +16 and +40. A longer record is cut, and a shorter one leaves
		// zeros.
		byte[] block = new byte[16 + numExtents * extentSpecificationLen];
		for (int i = 0; i < numExtents; i++)
		{
			byte[] record = NIFbHARDExtentImpl.toRecord(hardExtents[i]);
			System.arraycopy(record, 0, block, 16 + i * extentSpecificationLen, Math.min(record.length, extentSpecificationLen));
		}
		NIByteArrayServices.storeNumberIntoCCW(block, 0, 4, essniTagID);
		block[4] = lssNum;
		block[5] = volNum;
		block[6] = extentFormat;
		NIByteArrayServices.storeNumberIntoCCW(block, 8, 2, extentSpecificationLen);
		NIByteArrayServices.storeNumberIntoCCW(block, 10, 2, numExtents);
		// extentDataLen is written as set, not computed from the records, and byte +7 stays zero.
		NIByteArrayServices.storeNumberIntoCCW(block, 12, 4, extentDataLen);
		return block;
	}
}
