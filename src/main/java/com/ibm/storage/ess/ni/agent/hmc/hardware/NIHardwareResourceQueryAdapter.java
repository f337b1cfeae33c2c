package com.ibm.storage.ess.ni.agent.hmc.hardware;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIServiceableEvent;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageSystemImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.io.IOException;

/**
 * Reads the hardware view of the storage facilities (resources, their states and the serviceable
 * events) from the console's hardware (RAS) server, the one that reports hardware changes on port
 * 3901. That server is a program of the console, not part of this one: the queries fail with an
 * IOException, which the callers handle as a hardware server that cannot be reached.
 */
public class NIHardwareResourceQueryAdapter {

	private static final Logger logger = NILoggerFactory.getLogger(NIHardwareResourceQueryAdapter.class);

	private static NIDomainService dsa = null;

	private NIHardwareResourceQueryAdapter() {
	}

	/**
	 * @param domainService the domain service agent of the HMC, null in simulator mode
	 */
	public static void initDomainService(NIDomainService domainService) {
		dsa = domainService;
	}

	/**
	 * @return the storage facility named by its MTMS text, as the hardware server reports it
	 */
	public static NIStorageFacilityID getSFID(String sfID) {
		return new NIStorageFacilityID(sfID.trim());
	}

	/**
	 * @return the storage system of the facility, as a template holding its ID only
	 */
	public static NIHardwareResource init(NIStorageFacilityID sfID) {
		if (sfID == null) {
			return null;
		}
		return new NIStorageSystemImpl(sfID, null, false, sfID.toString(), null, null, false);
	}

	/**
	 * The resource of the ID in the facility, with its children when asked.
	 */
	public static NIHardwareResource getHardwareResourceByID(NIStorageFacilityID sfID, String id, boolean withChildren)
			throws IOException {
		return getHardwareResourceByID(sfID, id, null, withChildren);
	}

	/**
	 * The resource of the ID in the facility, as a child of the given parent.
	 */
	public static NIHardwareResource getHardwareResourceByID(NIStorageFacilityID sfID, String id, NIHardwareResource parent,
			boolean withChildren) throws IOException {
		throw unreachable("hardware resource " + id + " of " + sfID);
	}

	/**
	 * The serviceable event of the problem number.
	 */
	public static NIServiceableEvent getServiceableEventByNumber(int number) throws IOException {
		throw unreachable("serviceable event " + number);
	}

	private static IOException unreachable(String what) {
		logger.debug_general("No hardware server to read " + what + " from" + (dsa == null ? " (simulator mode)" : ""));
		return new IOException("The console hardware server is not available to read " + what);
	}
}
