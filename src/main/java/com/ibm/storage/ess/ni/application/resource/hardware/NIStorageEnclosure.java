/*
 * Adds the enclosure's install time and its counts of installed drives and of slots to the
 * hardware resource view.
 */
package com.ibm.storage.ess.ni.application.resource.hardware;

import java.util.Calendar;

/**
 * A storage enclosure (holds drives, power supplies and interface cards).
 */
public interface NIStorageEnclosure extends NIHardwareResource {

	public Calendar getInstalledTime();

	public int getNumberOfDrives();

	public int getNumberOfSlots();
}
