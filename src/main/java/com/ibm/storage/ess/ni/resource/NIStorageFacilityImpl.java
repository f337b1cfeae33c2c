/*
 * Holds a storage facility's ID, model, power control mode, power and Energy Star flags, and
 * measured power and inlet temperature, as given at construction. Only the power control mode can
 * change: its setter records the name held in SET_POWER_CONTROL_MODE in the inherited list, so a
 * modify knows to send it.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;

/**
 * NIStorageFacility implementation. Its power state, Energy Star setting and power control mode
 * are those the console's power control keeps; the measured power usage and average inlet
 * temperature those of its storage system in the console's hardware view.
 */
public class NIStorageFacilityImpl extends NIResourceImpl implements NIStorageFacility {
	private static final long serialVersionUID = 1L;

	/**
	 * Equals the setter's method name, matching the names other setters record, so code can test
	 * getSetMethods against this constant instead of a literal.
	 */
	public final static String SET_POWER_CONTROL_MODE = "setPowerControlMode";

	private NIStorageFacilityID id;
	private String model;
	private NISFPowerControlMode powerControlMode;
	private boolean poweredOn;
	private boolean energyStar;
	private int measuredPowerUsage;
	private int measuredAverageInletTemp;

	public NIStorageFacilityImpl(NIStorageFacilityID id, String model, NISFPowerControlMode powerControlMode, boolean poweredOn,
			boolean energyStar, int measuredPowerUsage, int measuredAverageInletTemp) {
		this.id = id;
		this.model = model;
		this.powerControlMode = powerControlMode;
		this.poweredOn = poweredOn;
		this.energyStar = energyStar;
		this.measuredPowerUsage = measuredPowerUsage;
		this.measuredAverageInletTemp = measuredAverageInletTemp;
	}

	public NIResourceID getID() {
		return id;
	}

	public String getModel() {
		return model;
	}

	public NISFPowerControlMode getPowerControlMode() {
		return powerControlMode;
	}

	public void setPowerControlMode(NISFPowerControlMode powerControlMode) {
		this.powerControlMode = powerControlMode;
		// Assigned before recording; the order does not matter, since addChangedMethod only stores
		// the name.
		addChangedMethod(SET_POWER_CONTROL_MODE);
	}

	public int getMeasuredPowerUsage() {
		return measuredPowerUsage;
	}

	public int getMeasuredAverageInletTemp() {
		return measuredAverageInletTemp;
	}

	public boolean isPoweredOn() {
		return poweredOn;
	}

	public boolean isEnergyStarEnabled() {
		return energyStar;
	}

	public String toString() {
		// Leaves out the measured power usage and inlet temperature.
		return "NIStorageFacility: [id = " + id + ", model = " + model + ", powerControlMode = " + powerControlMode + ", poweredOn = "
				+ poweredOn + ", energyStar = " + energyStar + "]";
	}
}
