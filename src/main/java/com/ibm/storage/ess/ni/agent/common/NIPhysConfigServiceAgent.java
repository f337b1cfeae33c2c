/*
 * Builds the full tree of a hardware resource depth first. Each child named in the resource's
 * child ID list is read from the hardware view, attached to the resource, and then recursed into.
 * A null ID list ends a branch, and a child the view does not return is skipped.
 */
package com.ibm.storage.ess.ni.agent.common;

import com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareResourceQueryAdapter;
import com.ibm.storage.ess.ni.resource.hardware.NIAbstractHardwareResource;

import java.io.IOException;

/**
 * Base of the agents that report the physical configuration (enclosures, adapters, drives, ports)
 * from the node's resource manager, and of the hardware view's helpers.
 */
public class NIPhysConfigServiceAgent extends NIConfigServiceAgent {

	/**
	 * Reads the children of the resource (named by its list of child IDs) from the hardware view,
	 * adds them to it, and does the same for each child, down the whole tree.
	 *
	 * @throws IOException when the hardware view cannot be read
	 */
	public static void fetchChildrenObj(NIAbstractHardwareResource resource) throws IOException {
		String[] ids = resource.getChildrenIdList();
		for (int i = 0; (ids != null) && (i < ids.length); i++) {
			NIAbstractHardwareResource child = (NIAbstractHardwareResource) NIHardwareResourceQueryAdapter.getHardwareResourceByID(resource.getSFID(),
					ids[i], resource, false);
			if (child != null) {
				resource.addChild(child);
				fetchChildrenObj(child);
			}
		}
	}
}
