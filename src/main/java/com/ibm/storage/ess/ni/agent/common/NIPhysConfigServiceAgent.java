package com.ibm.storage.ess.ni.agent.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.hardware.NIAbstractHardwareResource;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the agents that report the physical configuration (enclosures, adapters, drives, ports)
 * from the node's resource manager, and of the hardware view's helpers.
 */
public class NIPhysConfigServiceAgent extends NIConfigServiceAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIPhysConfigServiceAgent.class);

	/**
	 * The console's hardware view, looked up when it is first needed so that the node's agents do
	 * not depend on console classes.
	 */
	private static final String HARDWARE_QUERY = "com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareResourceQueryAdapter";

	/**
	 * Reads the children of the resource (named by its list of child IDs) from the hardware view,
	 * adds them to it, and does the same for each child, down the whole tree.
	 *
	 * @throws IOException when the hardware view cannot be read
	 */
	public static void fetchChildrenObj(NIAbstractHardwareResource resource) throws IOException {
		String[] ids = resource.getChildrenIdList();
		for (int i = 0; (ids != null) && (i < ids.length); i++) {
			NIAbstractHardwareResource child;
			try {
				Method query = Class.forName(HARDWARE_QUERY).getMethod("getHardwareResourceByID", NIStorageFacilityID.class, String.class,
						NIHardwareResource.class, boolean.class);
				child = (NIAbstractHardwareResource) query.invoke(null, resource.getSFID(), ids[i], resource, Boolean.FALSE);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof IOException) {
					throw (IOException) e.getCause();
				}
				throw new IOException("Hardware view failed on " + ids[i], e.getCause());
			} catch (ReflectiveOperationException e) {
				logger.throwable(e);
				throw new IOException("No hardware view to read " + ids[i] + " from", e);
			}
			if (child != null) {
				resource.addChild(child);
				fetchChildrenObj(child);
			}
		}
	}
}
