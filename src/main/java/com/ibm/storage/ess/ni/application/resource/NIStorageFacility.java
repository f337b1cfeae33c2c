/*
 * Read-only view of a storage facility: its model, power control mode, power state and Energy Star
 * setting, plus two measured values held as whole numbers, power in watts and inlet temperature in
 * degrees Celsius.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;

/**
 * A storage facility: the frames, power and cooling that hold one or two storage images.
 */
public interface NIStorageFacility extends NIResource {

	public String getModel();

	public NISFPowerControlMode getPowerControlMode();

	/**
	 * The measured power use in watts.
	 */
	public int getMeasuredPowerUsage();

	/**
	 * The measured average inlet air temperature in degrees Celsius.
	 */
	public int getMeasuredAverageInletTemp();

	public boolean isPoweredOn();

	/**
	 * Whether Energy Star power saving is on.
	 */
	public boolean isEnergyStarEnabled();
}
