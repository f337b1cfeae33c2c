/*
 * A volume group with a type, a settable volume list and a legacy volume map. Callers must check
 * getVolumeGroupList for null and fall back to getVolumeMap.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;

/**
 * A volume group: the set of volumes the hosts assigned to it can reach.
 */
public interface NIVolumeGroup extends NIResource {

	public NIVolumeGroupType getType();

	/**
	 * The volumes of the group (a map by LUN for the map types); null when the client sent only a
	 * volume map.
	 */
	public NIVolumeGroupVolumeList getVolumeGroupList();

	public void setVolumeGroupList(NIVolumeGroupVolumeList volumeGroupList);

	/**
	 * The volumes of the group as older clients send them.
	 */
	public NIVolumeMap getVolumeMap();
}
