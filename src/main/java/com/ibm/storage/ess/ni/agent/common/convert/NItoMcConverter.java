/*
 * Static builders wrap Java values as resource manager data types, mirroring the readers in
 * NIfromMcConverter. They also assemble the structured input of the volume map and mask actions
 * from volume IDs. Values that do not fit a 32-bit integer go as text, which the readers parse
 * back.
 */
package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIESSState;

/**
 * Builds resource manager values from Java values, and the input of the volume group's volume map
 * and mask actions.
 */
public class NItoMcConverter {

	public static CtString fromString(String value) {
		return new CtString(value);
	}

	public static CtInt32 fromInt(int value) {
		return new CtInt32(value);
	}

	/**
	 * A value outside 32 bits is sent as decimal text.
	 */
	public static CtDataType fromLong(long value) {
		// The cast test keeps 42 as CtInt32 42 and sends 3000000000 as the text "3000000000",
		// which toLong parses back.
		return (value == (int) value) ? (CtDataType) new CtInt32((int) value) : new CtString(Long.toString(value));
	}

	/**
	 * A fractional number is sent as text.
	 */
	public static CtString fromFloat(float value) {
		return new CtString(Float.toString(value));
	}

	public static CtInt32 fromBoolean(boolean value) {
		// Writes 1 for true and 0 for false; toBoolean reads any non-zero value back as true.
		return new CtInt32(value ? 1 : 0);
	}

	/**
	 * @return the group's number, or -1 for no group
	 */
	public static CtInt32 fromVolumeGroupID(NIVolumeGroupID id) {
		// -1 is also what the host and port converters read back as no volume group.
		return new CtInt32((id == null) ? -1 : id.getVolumeGroupNumber());
	}

	public static CtInt32 fromESSState(NIESSState state) {
		return new CtInt32(NIOptionConverter.fromNIESSState(state));
	}

	public static CtArray fromIntArray(int[] values) {
		// A null array is sent as an empty CtArray, while toIntegerArray reads a missing array as
		// null.
		CtDataType[] data = new CtDataType[(values == null) ? 0 : values.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = new CtInt32(values[i]);
		}
		return new CtArray(data);
	}

	/**
	 * A volume as the node numbers it: LSS in the high byte, volume in the low one; -1 for none.
	 */
	public static int fromVolumeID(NIVolumeID id) {
		// LSS 0x12 with volume 0x34 gives 0x1234 (4660).
		return (id == null) ? -1 : ((id.getLSS().getLSSNumber() << 8) | id.getVolNumber());
	}

	public static CtArray fromVolumeIDs(NIVolumeID[] ids) {
		int[] numbers = new int[(ids == null) ? 0 : ids.length];
		for (int i = 0; i < numbers.length; i++) {
			// A null entry becomes -1 through fromVolumeID.
			numbers[i] = fromVolumeID(ids[i]);
		}
		return fromIntArray(numbers);
	}

	/**
	 * Input of changeVolumeMap: the volumes by LUN position (-1 for an empty position), whether
	 * volumes with recent I/O are kept (safe), the I/O window in seconds, and the volumes the change
	 * removes.
	 */
	public static CtStructuredData toChangeVolumeMap(NIVolumeID[] volumes, boolean safe, int lastIOWindow, NIVolumeID[] toRemove) {
		// The four fields go in this order. A null volume list or remove list is sent as an empty
		// array.
		return new CtStructuredData(new CtDataType[] { fromVolumeIDs(volumes), fromBoolean(safe), new CtInt32(lastIOWindow),
				fromVolumeIDs(toRemove) });
	}

	/**
	 * Input of changeVolumeMask: the volumes of the group, then the same fields as
	 * toChangeVolumeMap.
	 */
	public static CtStructuredData toChangeVolumeMask(NIVolumeID[] volumes, boolean safe, int lastIOWindow, NIVolumeID[] toRemove) {
		// Builds exactly the same four-field structure as toChangeVolumeMap.
		return toChangeVolumeMap(volumes, safe, lastIOWindow, toRemove);
	}
}
