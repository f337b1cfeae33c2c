/*
 * Carries one change of a hardware resource together with the counts of open serviceable events.
 * Unlike most events here, it gets its date through the parent constructor, and the resources are
 * read through the two getters.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * A hardware resource changed; carries it before and after the change, with the number of open
 * serviceable events against it before and after.
 */
public class NIHardwareChangedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private NIHardwareResource oldResource;
	private NIHardwareResource newResource;
	private int oldOpenServiceableEvents;
	private int newOpenServiceableEvents;

	public NIHardwareChangedEventImpl(NIHardwareResource oldResource, NIHardwareResource newResource,
			int oldOpenServiceableEvents, int newOpenServiceableEvents) {
		// The current time goes to the parent constructor, so the date is set before any field of
		// this class.
		super(new Date());
		this.oldResource = oldResource;
		this.newResource = newResource;
		// Both counts are stored as given, with no range check, so negative values pass through
		// unchanged.
		this.oldOpenServiceableEvents = oldOpenServiceableEvents;
		this.newOpenServiceableEvents = newOpenServiceableEvents;
	}

	public NIHardwareResource getOldResource() {
		return oldResource;
	}

	public NIHardwareResource getNewResource() {
		return newResource;
	}
}
