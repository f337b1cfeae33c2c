/*
 * Finds which I/O port resources of a list have their bit set in a host port mask. getIOPortList
 * turns each port's number into a bit index through getBitIndex and tests that bit through
 * NIByteArray, keeping the list order. Ports with no place in the mask, or a bit past its end, are
 * left out.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between I/O port numbers and the bits of a host port mask. Port number 0xEPSN names
 * enclosure E (0 to 7), card slot S (0 to 5) and port N (0 to 7) of the card, so the mask holds
 * 8 x 6 x 8 = 384 bits: bit E*48 + S*8 + N, counted from the most significant bit of byte 0.
 */
public class NIPortMaskBitIndexConverter {
	/**
	 * These are the multipliers of the bit index: slots per enclosure and ports per card.
	 */
	private static final int SLOTS_PER_ENCLOSURE = 6;
	private static final int PORTS_PER_SLOT = 8;

	private NIPortMaskBitIndexConverter() {
	}

	/**
	 * The mask bit of an I/O port number, or -1 when the number names no place in the mask.
	 */
	private static int getBitIndex(int ioPortNumber) {
		// Only the nibbles E, S and N are read, so bits 8 to 11 of the number play no part.
		// Example: 0x1234 gives enclosure 1, slot 3 and port 4, so the bit is (1*6+3)*8+4 = 76,
		// which is bit 4 of byte 9.
		int enclosure = (ioPortNumber >> 12) & 0x0f;
		int slot = (ioPortNumber >> 4) & 0x0f;
		int port = ioPortNumber & 0x0f;
		if (slot >= SLOTS_PER_ENCLOSURE || port >= PORTS_PER_SLOT) {
			return -1;
		}
		return (enclosure * SLOTS_PER_ENCLOSURE + slot) * PORTS_PER_SLOT + port;
	}

	/**
	 * The ports of ioPorts (I/O port resources) whose bit is set in the mask, in the order of
	 * ioPorts. A null list gives an empty one.
	 */
	public static List getIOPortList(byte[] mask, List ioPorts) {
		List selected = new ArrayList();
		if (ioPorts == null || mask == null) {
			return selected;
		}
		NIByteArray maskBits = new NIByteArray(mask);
		for (int i = 0; i < ioPorts.size(); i++) {
			Object port = ioPorts.get(i);
			if (!(port instanceof NIResource) || !(((NIResource) port).getID() instanceof NIIOPortID)) {
				continue;
			}
			int bit = getBitIndex(((NIIOPortID) ((NIResource) port).getID()).getIOPortNumber());
			// The enclosure nibble can reach 15, past the 8 enclosures, so the byte index is also
			// checked against the mask length.
			if (bit >= 0 && bit / 8 < mask.length && maskBits.bitIsSet(bit / 8, bit % 8)) {
				selected.add(port);
			}
		}
		return selected;
	}
}
