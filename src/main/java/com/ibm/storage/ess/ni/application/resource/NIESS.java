/*
 * Read-only view of a storage facility image: its user-given name and description, model, iSeries
 * serial number and requested state. It also gives the smart tier, smart tier monitoring and I/O
 * priority management modes as int codes, four groups of MC attribute strings, and the EssNetCS
 * switches together with the volume group that getAllowedEssNetCS returns.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIESSState;

/**
 * A storage facility image (the storage unit as its host systems see it).
 */
public interface NIESS extends NIResource {

	public String getUserName();

	public String getUserDescription();

	public boolean isEssNetCSEnabled();

	public boolean isLimitEssNetCS();

	public NIVolumeGroupID getAllowedEssNetCS();

	public NIESSState getRequestedState();

	public String getModel();

	public String getiSeriesSerialNumber();

	public int getSmartTierMode();

	public int getSmartTierMonitoringMode();

	public int getIoPriorityManagementMode();

	public String[] getMCHAttributes();

	public String[] getMCZSAttributes();

	public String[] getMCBCAttributes();

	public String[] getMCBCAAttributes();
}
