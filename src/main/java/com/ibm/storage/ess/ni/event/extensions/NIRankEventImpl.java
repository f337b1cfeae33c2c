/*
 * Parses one rank record, starting at a caller-given offset in an NIByteArray, into an NIRankImpl.
 * Fields are read in a fixed order with a running position, and fixed padding gaps are skipped
 * along the way. The array-ID slots are trimmed at the first -1. Listener types are cached in a
 * static array that all instances share, with the rank listener first.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankEventListener;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

public class NIRankEventImpl extends NIEventImpl implements NIRankEvent,
		NIEventExtractionConstants {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance, and filled by the first call to getListenerTypes.
	 */
	private static Class[] listenerTypes = null;

	@Override
	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			buildListenerTypes();
		}
		return listenerTypes;
	}

	/**
	 * pos is the byte distance from offset. Each read moves it by the field's width, so the order
	 * of reads must match the record layout exactly.
	 */
	protected NIRank extractNIRank(final NIByteArray byteArray, final int offset, boolean swapCSTypes) {
		NIESSID essID = null;

		int pos = 0;
		// The server ID occupies 18 bytes and also forms the ESS ID that every identifier in this
		// rank is built on.
		String ibmESSServerID = byteArray.extractString(offset + pos,
				16 + 2);
		pos += 16 + 2;

		essID = new NIESSID(ibmESSServerID);
		NIExtentType extent;
		
		NIRankID rankState = new NIRankID(essID, byteArray.extractInt(offset
				+ pos));
		pos += 4;

		// The group name is 17 bytes, and 4 padding bytes follow it.
		String rankGroup = byteArray.extractString(offset + pos, 16 + 1);
		pos += (17);

		// skip over 4 bytes used for space allignment
		pos += (4);

		NIExtentPoolID groupState = new NIExtentPoolID(essID, byteArray
				.extractInt(offset + pos));
		pos += (4);

		int unformattedAllocated = byteArray.extractInt(offset + pos);
		pos += (4);

		extent = NIOptionConverter.toNIExtentType(byteArray.extractInt(offset + pos));
		pos += (4);

		int formattedAllocated = byteArray.extractInt(offset + pos);
		pos += (4);

		// skip over four byte space left by allignment
		pos += (4);

		// The RAID type is read as a 9-byte string and converted by NIOptionConverter.
		NIRaidType raid = NIOptionConverter.toNIRaidType(byteArray.extractString(offset + pos,
				9));
		pos += (9);
		
		// up to eight array ids, the list ends at the first -1
		int[] arrayStates = new int[8];
		int num = 0;
		boolean terminated = false;
		// All eight slots are read, but num counts only the slots before the first -1. With slots
		// [3, 7, -1, 9, ...], num is 2, and the 9 after the terminator is ignored.
		for (int i = 0; i < 8; i++) {
			arrayStates[i] = byteArray.extractInt(offset + pos
					+(4 * i));
			if(!terminated && arrayStates[i]!=-1) {
				num++;
			}else if(arrayStates[i]==-1) {
				terminated = true;
			}
		}

		NIArrayID[] ids = new NIArrayID[num];		
		for(int i=0;i<num;i++) {
			ids[i] = new NIArrayID(essID,arrayStates[i]);
		}
		
		
		// pos moves past all eight 4-byte slots whatever num is, so the fields that follow keep
		// fixed positions.
		pos += (8 * 4);

		int formatted = byteArray.extractInt(offset + pos);
		pos += (4);

		int unformatted = byteArray.extractInt(offset + pos);
		pos += (4);
		
		int server = byteArray.extractInt(offset + pos);
		pos += (4);
		
		int flash = byteArray.extractInt(offset + pos);
		pos += (4);

		int rankAttribute1 = byteArray.extractInt(offset + pos);
		pos += (4);

		int rankAttribute2 = byteArray.extractInt(offset + pos);
		pos += (4);

		int rankAttribute3 = byteArray.extractInt(offset + pos);
		pos += (4);

		int rankAttribute4 = byteArray.extractInt(offset + pos);
		pos += (4);

		// Skips 9 bytes that are not decoded.
		pos += (9);
		
		
		NIEncryptionGroupID encryptionGroup = new NIEncryptionGroupID(essID, byteArray.extractInt(offset
				+ pos));
		pos += (4);

		int encrypted = byteArray.extractInt(offset + pos);
		pos += (4);
		
		int deviceAdapter = byteArray.extractInt(offset + pos);
		pos += (4);
		
		int preferredServer = byteArray.extractInt(offset + pos);
		pos += (4);
		
		NIExtentPoolID encryptionGroupAffinity = null;
		// A negative preferred server, such as -1, leaves the affinity null.
		if(preferredServer >= 0) {
			encryptionGroupAffinity = new NIExtentPoolID(essID, preferredServer);
		}

		// The last field in the record, so the advance of pos after it is not used.
		int stateFlags = byteArray.extractInt(offset + pos);
		pos += (4);

		return new NIRankImpl(rankState, ids, extent, groupState,
				rankGroup, unformattedAllocated, raid,
				formatted, unformatted, server, flash,
				rankAttribute1, rankAttribute2, rankAttribute3, rankAttribute4, formattedAllocated,
				encryptionGroup, encrypted,deviceAdapter, stateFlags, encryptionGroupAffinity);
	}


	/**
	 * Builds [NIRankListener, then the parent's types in order] and stores it in the shared static
	 * field.
	 */
	private void buildListenerTypes() {
		Class[] tmpListeners = super.getListenerTypes();
		listenerTypes = new Class[tmpListeners.length + 1];
		listenerTypes[0] = NIRankEventListener.class;
		System.arraycopy(tmpListeners, 0, listenerTypes, 1,
				tmpListeners.length);
	}
}
