/*
 * Describes one licensed program: its type, PID number, its own VRMF and the minimum bundle VRMF
 * as strings, the facility MTMS, and install and expiry dates as Calendars.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.util.Calendar;

/**
 * A licensed program (PID) installed for the storage facility.
 */
public interface NISoftwarePID extends NIResource {

	public String getType();

	public String getPIDNumber();

	public String getMinBundleVrmf();

	public String getPIDVrmf();

	public String getSFMtms();

	public Calendar getInstallationDate();

	public Calendar getExpirationDate();
}
