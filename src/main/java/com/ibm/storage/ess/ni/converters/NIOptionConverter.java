/*
 * Maps the node's numeric and string codes to NI option objects and back. Extent and RAID types
 * map to fixed option singletons. Image states and nonzero topologies are wrapped in private
 * subclasses created on demand and kept in two concurrent maps, so every call for one number
 * returns the same object. The reverse methods read the number back out of those wrappers and give
 * a sentinel for anything else.
 */
package com.ibm.storage.ess.ni.converters;

import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyUnknown;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIRaidType10;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIRaidType6;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts between the numbers and strings the storage node reports and the NI option objects.
 * Image states and fabric topologies have no option class per value, so they are carried as an
 * option holding the node's number (topology 0, not known, is NIFabricTopologyUnknown).
 */
public class NIOptionConverter {

	/** The extent type numbers of the node: 0 CKD, 1 FB. */
	private static final int EXTENT_TYPE_CKD = 0;
	private static final int EXTENT_TYPE_FB = 1;
	private static final int TOPOLOGY_UNKNOWN = 0;

	/**
	 * Caches shared by all threads; entries are never removed, so each distinct number seen stays
	 * for the life of the class.
	 */
	private static final Map<Integer, NIESSState> states = new ConcurrentHashMap<>();
	private static final Map<Integer, NIFabricTopology> topologies = new ConcurrentHashMap<>();

	/** An image state by the node's number. */
	private static final class NIESSStateValue extends NIESSState {
		private static final long serialVersionUID = 1L;
		private final int value;

		private NIESSStateValue(int value) {
			this.value = value;
		}

		/**
		 * Equality and hash go by the node's number alone, so two wrappers of one number match as
		 * map keys or list elements.
		 */
		@Override
		public boolean equals(Object o) {
			return (o instanceof NIESSStateValue) && ((NIESSStateValue) o).value == value;
		}

		@Override
		public int hashCode() {
			return value;
		}

		@Override
		public String toString() {
			return "NIESSState(" + value + ")";
		}
	}

	/** A fabric topology by the node's number. */
	private static final class NIFabricTopologyValue extends NIFabricTopology {
		private static final long serialVersionUID = 1L;
		private final int value;

		private NIFabricTopologyValue(int value) {
			this.value = value;
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof NIFabricTopologyValue) && ((NIFabricTopologyValue) o).value == value;
		}

		@Override
		public int hashCode() {
			return value;
		}

		@Override
		public String toString() {
			return "NIFabricTopology(" + value + ")";
		}
	}

	/**
	 * @return the option at the node's number in the table, or null when the number is outside it
	 */
	public static NIOption toOption(int value, NIOption[] table) {
		// Negative numbers, and numbers at or past the table length, give null rather than an
		// exception.
		return (value >= 0 && value < table.length) ? table[value] : null;
	}

	/**
	 * @return the node's number of the option (its index in the table), or -1 when it is not there
	 */
	public static int fromOption(NIOption option, NIOption[] table) {
		// The null check comes first because indexOf(null) would match an empty slot in the table;
		// otherwise the lookup goes by equals.
		return (option == null) ? -1 : java.util.Arrays.asList(table).indexOf(option);
	}

	public static NIESSState toNIESSState(int state) {
		// putIfAbsent then get: when two threads race, both get the one instance that won, though
		// each call builds a wrapper first.
		states.putIfAbsent(state, new NIESSStateValue(state));
		return states.get(state);
	}

	/**
	 * @return the node's number of the state, or -1 for null
	 */
	public static int fromNIESSState(NIESSState state) {
		// Any state not made by toNIESSState, null included, gives -1.
		return (state instanceof NIESSStateValue) ? ((NIESSStateValue) state).value : -1;
	}

	/**
	 * @return CKD for 0, FB for 1, null for any other number
	 */
	public static NIExtentType toNIExtentType(int type) {
		return (type == EXTENT_TYPE_CKD) ? NIExtentTypeCKD.Option : (type == EXTENT_TYPE_FB) ? NIExtentTypeFB.Option : null;
	}

	/**
	 * @return 0 for CKD, 1 for FB, -1 for null
	 */
	public static int fromNIExtentType(NIExtentType type) {
		return (type instanceof NIExtentTypeCKD) ? EXTENT_TYPE_CKD : (type instanceof NIExtentTypeFB) ? EXTENT_TYPE_FB : -1;
	}

	/**
	 * Reads the RAID level in a string such as "RAID5", "raid 10" or "6". Any other string gives
	 * null.
	 */
	public static NIRaidType toNIRaidType(String raid) {
		// Drops every non-digit: "RAID5" gives "5", "raid 10" gives "10", and "RAID 5 v2" gives
		// "52", which yields null.
		String level = (raid == null) ? "" : raid.replaceAll("[^0-9]", "");
		return level.equals("5") ? NIRaidType5.Option : level.equals("6") ? NIRaidType6.Option
				: level.equals("10") ? NIRaidType10.Option : null;
	}

	/**
	 * @return "RAID5", "RAID6", "RAID10", or "" for null
	 */
	public static String fromNIRaidType(NIRaidType raid) {
		return (raid instanceof NIRaidType5) ? "RAID5" : (raid instanceof NIRaidType6) ? "RAID6"
				: (raid instanceof NIRaidType10) ? "RAID10" : "";
	}

	public static NIFabricTopology toNIFabricTopology(int topology) {
		if (topology == TOPOLOGY_UNKNOWN) {
			return NIFabricTopologyUnknown.Option;
		}
		// Zero never reaches the cache, so unknown is always the shared NIFabricTopologyUnknown
		// option.
		topologies.putIfAbsent(topology, new NIFabricTopologyValue(topology));
		return topologies.get(topology);
	}

	/**
	 * @return the node's number of the topology; 0 for unknown or null
	 */
	public static int fromNIFabricTopology(NIFabricTopology topology) {
		// NIFabricTopologyUnknown is not a wrapper, so it and null give 0, which
		// toNIFabricTopology turns back into unknown.
		return (topology instanceof NIFabricTopologyValue) ? ((NIFabricTopologyValue) topology).value : TOPOLOGY_UNKNOWN;
	}
}
