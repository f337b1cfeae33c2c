/*
 * Static helpers that fold child hardware states into a parent state. The redundant-part combiners
 * count online, failed and in-service parts, and the two relate methods merge such a result with
 * the parent's own state. The enclosure method takes the power supply and card results, and the
 * node method takes the drive result. queryChildrenListByChildExp gathers child lists by matching
 * display IDs.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NINode;
import com.ibm.storage.ess.ni.application.resource.hardware.NIStorageSystem;
import com.ibm.storage.ess.ni.resource.hardware.NIAbstractHardwareResource;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Folds the states of redundant parts (power supplies, interface cards or controllers of a
 * storage enclosure, drives of a node) into the state their parent reports. The hardware kinds
 * share one set of state codes: 0 online, 2 service required, 3 service required and offline,
 * 6 service in progress, 11 redundancy lost, -1 unknown.
 */
public class NIHardwareStateCombineUtil {

	private static final int STATE_UNKNOWN = NINode.STATE_UNKNOWN;
	private static final int STATE_ONLINE = NINode.STATE_ONLINE;
	private static final int STATE_SERVICE_REQUIRED_ONLINE = NINode.STATE_SERVICE_REQUIRED_ONLINE;
	private static final int STATE_SERVICE_REQUIRED_OFFLINE = NINode.STATE_SERVICE_REQUIRED_OFFLINE;
	private static final int STATE_SERVICE_IN_PROGRESS = NINode.STATE_SERVICE_IN_PROGRESS;
	private static final int STATE_REDUNDANCY_LOSS = NIStorageSystem.HW_STATE_SERVICE_REQUIRED_REDUNDANCY_LOSS;

	/**
	 * Combined states from the least to the most severe; a code not listed counts as unknown.
	 */
	private static final int[] SEVERITY_ORDER = { STATE_UNKNOWN, STATE_ONLINE, STATE_SERVICE_IN_PROGRESS,
			STATE_REDUNDANCY_LOSS, STATE_SERVICE_REQUIRED_ONLINE, STATE_SERVICE_REQUIRED_OFFLINE };

	private NIHardwareStateCombineUtil() {
	}

	/**
	 * Adds to result the children of parent whose display ID matches the regular expression. A
	 * null expression adds nothing.
	 */
	public static void queryChildrenListByChildExp(List result, String childExp, NIHardwareResource parent) {
		// A null parent or null child list also adds nothing; result is appended to and never
		// cleared.
		if (childExp == null || parent == null || parent.getChildren() == null) {
			return;
		}
		// matches() requires the whole display ID to match the expression, not just a part of it.
		// An invalid expression throws PatternSyntaxException.
		Pattern pattern = Pattern.compile(childExp);
		List children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			// Children outside the abstract class, and children with a null display ID, are
			// skipped.
			if (child instanceof NIAbstractHardwareResource) {
				String displayID = ((NIAbstractHardwareResource) child).getDisplayID();
				if (displayID != null && pattern.matcher(displayID).matches()) {
					result.add(child);
				}
			}
		}
	}

	/**
	 * The power supplies of an enclosure back each other up: all online gives online, some failed
	 * gives redundancy lost, none online gives service required offline. No supply gives unknown.
	 */
	public static int combinePsuState(List psus) {
		return combineRedundantState(psus, STATE_REDUNDANCY_LOSS);
	}

	/**
	 * The interface cards of an enclosure back each other up: a failed card while another is
	 * online gives service required, none online gives service required offline.
	 */
	public static int combineFcicState(List cards) {
		return combineRedundantState(cards, STATE_SERVICE_REQUIRED_ONLINE);
	}

	/**
	 * The controllers of an SSD enclosure, combined like interface cards.
	 */
	public static int combineSSDControllerState(List controllers) {
		return combineRedundantState(controllers, STATE_SERVICE_REQUIRED_ONLINE);
	}

	/**
	 * The enclosure's own state when it is not online; otherwise the most severe of online, the
	 * power supply state and the card state (unknown parts are left out).
	 */
	public static int combineRelatedToStorageEnclosureState(int enclosureState, int psuState, int fcIcState) {
		// Any enclosure state other than online, including unknown, is returned as it is and hides
		// the part states.
		if (enclosureState != STATE_ONLINE) {
			return enclosureState;
		}
		// Example: a power supply state of redundancy lost and a card state of service required
		// give service required, the later entry of SEVERITY_ORDER. Unknown part states rank below
		// online and leave online in place.
		return mostSevere(mostSevere(STATE_ONLINE, psuState), fcIcState);
	}

	/**
	 * Service required when any drive needs service (or is offline), unknown without drives,
	 * otherwise online.
	 */
	public static int combineNodeDriveState(List drives) {
		if (drives == null || drives.isEmpty()) {
			return STATE_UNKNOWN;
		}
		for (int i = 0; i < drives.size(); i++) {
			int state = ((NIHardwareResource) drives.get(i)).getState();
			// An offline drive is reported the same as one that needs service while online; drives
			// in any other state leave the result online.
			if (state == STATE_SERVICE_REQUIRED_ONLINE || state == STATE_SERVICE_REQUIRED_OFFLINE) {
				return STATE_SERVICE_REQUIRED_ONLINE;
			}
		}
		return STATE_ONLINE;
	}

	/**
	 * An online node whose drives need service reports drive service required; any other node
	 * state is kept.
	 */
	public static int combineRelatedToNodeState(int nodeState, int driveState) {
		// The drive result must be exactly service required, so unknown (no drives) leaves the
		// node state unchanged.
		if (nodeState == STATE_ONLINE && driveState == STATE_SERVICE_REQUIRED_ONLINE) {
			return NINode.STATE_DRIVE_SERVICE_REQUIRED;
		}
		return nodeState;
	}

	/**
	 * Unknown without parts; service required offline when no part is online; partialFailure when
	 * some part needs service (or is offline); service in progress when a part is being serviced;
	 * otherwise online.
	 */
	private static int combineRedundantState(List parts, int partialFailure) {
		if (parts == null || parts.isEmpty()) {
			return STATE_UNKNOWN;
		}
		int online = 0;
		boolean failed = false;
		boolean inService = false;
		for (int i = 0; i < parts.size(); i++) {
			// States other than online, the two service-required states and service in progress,
			// such as redundancy lost or unknown, change none of the counts.
			int state = ((NIHardwareResource) parts.get(i)).getState();
			if (state == STATE_ONLINE) {
				online++;
			} else if (state == STATE_SERVICE_REQUIRED_ONLINE || state == STATE_SERVICE_REQUIRED_OFFLINE) {
				failed = true;
			} else if (state == STATE_SERVICE_IN_PROGRESS) {
				inService = true;
			}
		}
		// Example: two power supplies that both need service give service required offline, while
		// one online and one needing service give partialFailure, which is redundancy lost for
		// power supplies. Parts that are only in service, with none online, also count as offline.
		if (online == 0 && (failed || inService)) {
			return STATE_SERVICE_REQUIRED_OFFLINE;
		}
		if (failed) {
			return partialFailure;
		}
		if (inService) {
			return STATE_SERVICE_IN_PROGRESS;
		}
		// Reached with no online part only when every part was in an uncounted state, which gives
		// unknown.
		return (online == 0) ? STATE_UNKNOWN : STATE_ONLINE;
	}

	private static int mostSevere(int state1, int state2) {
		// A tie keeps state1, so a state of equal rank never replaces the first one.
		return (rank(state2) > rank(state1)) ? state2 : state1;
	}

	private static int rank(int state) {
		for (int i = 0; i < SEVERITY_ORDER.length; i++) {
			if (SEVERITY_ORDER[i] == state) {
				return i;
			}
		}
		// Unlisted codes share rank 0 with unknown, so they never win over a listed state.
		return 0;
	}
}
