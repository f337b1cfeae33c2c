/*
 * Holds a volume group's ID, name and type and its volumes, given either as a volume list or as a
 * volume map. Each setter reports its change through addChangedMethod before storing the value,
 * and toStringForAudit prints the group with the volumes from whichever source is set.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;

/**
 * NIVolumeGroupImpl is the implementation of NIVolumeGroup.
 */
public class NIVolumeGroupImpl extends NIResourceImpl implements NIVolumeGroup {

	private static final long serialVersionUID = 1L;

	/**
	 * ID and type have no setters; the name and the two volume sources do.
	 */
	private NIVolumeGroupID id;
	private String userName;
	private NIVolumeGroupType type;
	private NIVolumeGroupVolumeList volumeGroupList;
	private NIVolumeMap volumeMap;

	public NIVolumeGroupImpl(NIVolumeGroupID id, String userName, NIVolumeGroupType type) {
		this.id = id;
		this.userName = userName;
		this.type = type;
	}

	public NIResourceID getID() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		addChangedMethod("setUserName");
		this.userName = userName;
	}

	public NIVolumeGroupType getType() {
		return type;
	}

	public NIVolumeGroupVolumeList getVolumeGroupList() {
		return volumeGroupList;
	}

	public void setVolumeGroupList(NIVolumeGroupVolumeList volumeGroupList) {
		addChangedMethod("setVolumeGroupList");
		this.volumeGroupList = volumeGroupList;
	}

	public NIVolumeMap getVolumeMap() {
		return volumeMap;
	}

	public void setVolumeMap(NIVolumeMap volumeMap) {
		addChangedMethod("setVolumeMap");
		this.volumeMap = volumeMap;
	}

	/**
	 * The group for the audit log: ID, name, type and volumes.
	 */
	public String toStringForAudit() {
		StringBuffer sb = new StringBuffer();
		// append prints "null" for a null ID, name or type.
		sb.append(id).append(" name=").append(userName).append(" type=").append(type);
		NIVolumeID[] volumes = null;
		// The list takes precedence when both are set; the map is read only when there is no list.
		if (volumeGroupList != null) {
			volumes = volumeGroupList.getVolumesInVolumeGroup().toArray(new NIVolumeID[0]);
		} else if (volumeMap != null) {
			volumes = volumeMap.toArray();
		}
		// With neither source set the volumes part is left out; an empty list or map prints "
		// volumes=" with nothing after it.
		if (volumes != null) {
			sb.append(" volumes=");
			for (int i = 0; i < volumes.length; i++) {
				// Example: volumes A and B give " volumes=A,B", with no space after the comma.
				sb.append(i == 0 ? "" : ",").append(volumes[i]);
			}
		}
		return sb.toString();
	}
}
