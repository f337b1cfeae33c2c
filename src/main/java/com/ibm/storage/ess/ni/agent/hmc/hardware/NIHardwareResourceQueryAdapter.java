/*
 * Turns the hardware server's attribute tables into the facility's hardware resource objects and
 * serviceable events. getSFID cuts a resource ID down to its facility. getHardwareResourceByID
 * looks up a display ID through RasServer, builds the parent chain up to the top and picks the
 * resource class from the "kind" attribute. getServiceableEventByNumber maps an event's text
 * attributes to the numeric codes of the event object.
 */
package com.ibm.storage.ess.ni.agent.hmc.hardware;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.NIPhysConfigServiceAgent;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.application.resource.hardware.NIServiceableEvent;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.hardware.NIAbstractHardwareResource;
import com.ibm.storage.ess.ni.resource.hardware.NIDACardImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIDCUPSImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIHACardImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIHMCImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIIOEnclosureImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIIOPortImpl;
import com.ibm.storage.ess.ni.resource.hardware.NINVCCardImpl;
import com.ibm.storage.ess.ni.resource.hardware.NINodeImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIRackImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIServiceableEventImpl;
import com.ibm.storage.ess.ni.resource.hardware.NISlotBaffleImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageDriveImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageEnclosureImpl;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageSystemImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.io.IOException;
import java.util.Hashtable;

import ras.RasServer;

/**
 * Reads the hardware view of the storage facilities (resources, their states and the serviceable
 * events) from the console's hardware (RAS) server, the one that reports hardware changes on port
 * 3901. A resource is named by its display ID in its facility; the notifications name it as the
 * facility, "/" and the display ID. The server gives a resource's attributes, with its kind and
 * parent; the serviceable events are numbered. A view that cannot be read gives an IOException,
 * which the callers handle as a hardware server that cannot be reached.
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
	 * @return the storage facility named by its MTMS text, or by the ID of one of its resources
	 *         (the facility, "/" and the display ID), as the hardware server reports it
	 */
	public static NIStorageFacilityID getSFID(String sfID) {
		// The facility is the text before the first slash, trimmed; with no slash the whole text
		// is used. For example "AB/CD" gives "AB" and " AB " gives "AB".
		int slash = sfID.indexOf('/');
		return new NIStorageFacilityID(((slash < 0) ? sfID : sfID.substring(0, slash)).trim());
	}

	/**
	 * @return the storage system of the facility, as a template holding its ID only
	 */
	public static NIHardwareResource init(NIStorageFacilityID sfID) {
		if (sfID == null) {
			return null;
		}
		// No attributes and no parent are passed, so the object carries only the facility's ID,
		// which also serves as its display ID.
		return new NIStorageSystemImpl(sfID, null, false, sfID.toString(), null, null, false);
	}

	/**
	 * @return the attribute of the resource of the display ID in the facility, null when the view
	 *         has no such resource or attribute
	 */
	public static String getAttribute(NIStorageFacilityID sfID, String id, String name) throws IOException {
		// The hardware server is asked by facility text and display ID; a missing resource gives
		// null rather than an exception.
		Hashtable attrs = RasServer.getResource(sfID.toString(), id);
		return (attrs == null) ? null : (String) attrs.get(name);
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
	 *
	 * @return null when the view has no such resource
	 */
	public static NIHardwareResource getHardwareResourceByID(NIStorageFacilityID sfID, String id, NIHardwareResource parent,
			boolean withChildren) throws IOException {
		// Any facility prefix is dropped. Without a slash, indexOf gives -1 and the whole ID is
		// kept; "AB/R1" gives "R1".
		String displayID = id.substring(id.indexOf('/') + 1).trim();
		Hashtable attrs = RasServer.getResource(sfID.toString(), displayID);
		if (attrs == null) {
			logger.debug_general("The hardware view has no resource " + displayID + " of " + sfID);
			return null;
		}
		// Each parent is fetched without children and without a given parent, so the recursion
		// climbs the "parent" attributes until a resource has none; a parent the view lacks gives
		// null as the parent.
		if (parent == null && attrs.get("parent") != null) {
			parent = getHardwareResourceByID(sfID, (String) attrs.get("parent"), null, false);
		}
		String kind = (String) attrs.get("kind");
		NIHardwareResource resource;
		// The kind string picks the implementation class; every class gets the same arguments,
		// including the raw attribute table.
		if ("StorageSystem".equals(kind)) {
			resource = new NIStorageSystemImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("Node".equals(kind)) {
			resource = new NINodeImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("DACard".equals(kind)) {
			resource = new NIDACardImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("HACard".equals(kind)) {
			resource = new NIHACardImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("IOPort".equals(kind)) {
			resource = new NIIOPortImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("IOEnclosure".equals(kind)) {
			resource = new NIIOEnclosureImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("StorageEnclosure".equals(kind)) {
			resource = new NIStorageEnclosureImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("StorageDrive".equals(kind)) {
			resource = new NIStorageDriveImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("DCUPS".equals(kind)) {
			resource = new NIDCUPSImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("HMC".equals(kind)) {
			resource = new NIHMCImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("Rack".equals(kind)) {
			resource = new NIRackImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("NVCCard".equals(kind)) {
			resource = new NINVCCardImpl(sfID, parent, false, displayID, attrs, null, false);
		} else if ("SlotBaffle".equals(kind)) {
			resource = new NISlotBaffleImpl(sfID, parent, false, displayID, attrs, null, false);
		} else {
			// An unknown or missing kind, here or at any level of the parent chain, fails the
			// whole lookup.
			throw new IOException("Hardware resource " + displayID + " of " + sfID + " is of an unknown kind " + kind);
		}
		if (withChildren) {
			// Children are filled in by the physical configuration agent only after the resource
			// itself is built.
			NIPhysConfigServiceAgent.fetchChildrenObj((NIAbstractHardwareResource) resource);
		}
		return resource;
	}

	/**
	 * The serviceable event of the problem number.
	 *
	 * @exception IOException when the view cannot be read or has no such event
	 */
	public static NIServiceableEvent getServiceableEventByNumber(int number) throws IOException {
		// An event number the server does not know becomes an IOException, unlike a missing
		// resource, which gives null.
		Hashtable attrs = RasServer.getServiceableEvent(number);
		if (attrs == null) {
			throw new IOException("The hardware view has no serviceable event " + number);
		}
		String callHome = (String) attrs.get("CallHomeStatus");
		// Status words are matched without regard to case: "attempting" gives 1, "successful" 2,
		// "failed" 3, and anything else, a missing value included, gives 0; for example "Failed"
		// gives 3.
		int callHomeStatus = "attempting".equalsIgnoreCase(callHome) ? 1 : "successful".equalsIgnoreCase(callHome) ? 2
				: "failed".equalsIgnoreCase(callHome) ? 3 : 0;
		// The facility goes through getSFID, so a resource-style ID there is cut at its slash.
		// Status "open" gives 0 and any other value 1; type "1" gives 1 and anything else 0;
		// crossHMC is true only for the text "true", ignoring case, so a missing value gives
		// false.
		return new NIServiceableEventImpl(getSFID((String) attrs.get("facility")), String.valueOf(number), (String) attrs.get("refCode"),
				(String) attrs.get("text"), "open".equalsIgnoreCase((String) attrs.get("Status")) ? 0 : 1,
				"1".equals(attrs.get("type")) ? 1 : 0, callHomeStatus, Boolean.parseBoolean((String) attrs.get("crossHMC")));
	}
}
