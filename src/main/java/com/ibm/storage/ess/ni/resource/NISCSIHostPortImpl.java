/*
 * Models one SCSI host port as a settable bean. The constructors fill its attributes, build the
 * WWPN object from the port ID's (or host ID's) ESS plus the raw WWPN, and turn blank names and
 * port speeds into defaults. Getters and setters then read and change the fields directly; among
 * these, only setHost also reports the change, through addChangedMethod. toString, hashCode and
 * equals all cover the same attribute set. equals compares several identifier fields by their
 * toString text and the topology only by its class, and none of the three uses the login
 * descriptors or the WWPN object.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NILoginDescriptor;
import com.ibm.storage.ess.ni.identifiers.NIHostID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortWWPN;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortWWPN;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;

public class NISCSIHostPortImpl extends NIResourceImpl implements
        NISCSIHostPort {
    private static final long serialVersionUID = 1L;
    /**
     * Starts at 0 in every constructor that takes arguments; setStatus is its only other writer,
     * and toString, hashCode and equals all include it.
     */
    protected int status;
    protected NISCSIHostPortID iD;

    /**
     * Built from the ESS and wwpn by the argument-taking constructors and left null by the
     * no-argument one; no setter rebuilds it afterwards.
     */
    protected NIHostPortWWPN scsiHostPortWWPN;
    protected String userHostName;
    protected String userHostDesc;
    protected long wwpn;
    protected NIVolumeGroupID volumeGroup;
    protected String portProfile;
    protected NIFabricTopology attachingPortTopology;
    protected int portGroup;
    protected NIPortMask portMask;
    protected String hostType;
    protected int logicalBlockSize;
    protected int addressDiscovery;
    /**
     * The initializer gives "Unknown" even under the no-argument constructor; setPortSpeedString
     * and getPortSpeedString both turn null or empty back into "Unknown".
     */
    protected String portSpeedStr = "Unknown";
    protected NISCSIHostID hostid;
    /**
     * Starts null in every constructor; only setLoginDescriptors fills it, keeping the caller's
     * array reference as is.
     */
    protected NILoginDescriptor[] loginDescriptors;
    /**
     * Name that setHost passes to addChangedMethod whenever it accepts a new host ID.
     */
    public static final String METHOD_SET_HOST = "setHost";

    /**
     * portID must be non-null because its ESS is read to build the WWPN object; this constructor
     * leaves the host ID null.
     */
    public NISCSIHostPortImpl(NISCSIHostPortID portID, long wwpn,
            NIVolumeGroupID volumeGroup, String portProfile,
            String userHostName, String userHostDesc, String hostType,
            int logicalBlockSize, int addressDiscovery,
            NIFabricTopology attachingPortTopology, int portGroup,
            NIPortMask portMask) {
        this.wwpn = wwpn;
        this.volumeGroup = volumeGroup;
        this.portProfile = portProfile;
        // A null host name or description becomes an empty string, so toString and equals see ""
        // rather than null; the setters below do not do this.
        this.userHostName = (userHostName == null) ? "" : userHostName;
        this.userHostDesc = (userHostDesc == null ) ? "" : userHostDesc;
        this.hostType = hostType;
        this.logicalBlockSize = logicalBlockSize;
        this.addressDiscovery = addressDiscovery;
        this.iD = portID;
        this.attachingPortTopology = attachingPortTopology;
        this.portGroup = portGroup;
        this.portMask = portMask;
        // A new port starts with status 0 and an unknown speed; the constructor that also takes a
        // speed and host ID replaces the speed afterwards.
        this.status = 0;  
        this.portSpeedStr = "Unknown";
        this.scsiHostPortWWPN = new NISCSIHostPortWWPN(portID.getESS(), wwpn);
    }
    
    /**
     * @param portID
     * @param wwpn
     * @param volumeGroup
     * @param portProfile
     * @param userHostName
     * @param userHostDesc
     * @param hostType
     * @param logicalBlockSize
     * @param addressDiscovery
     * @param attachingPortTopology
     * @param portGroup
     * @param portMask
     * @param portSpeedStr
     * @param hostid
     */
    public NISCSIHostPortImpl(NISCSIHostPortID portID, long wwpn,
            NIVolumeGroupID volumeGroup, String portProfile,
            String userHostName, String userHostDesc, String hostType,
            int logicalBlockSize, int addressDiscovery,
            NIFabricTopology attachingPortTopology, int portGroup,
            NIPortMask portMask, String portSpeedStr, NISCSIHostID hostid) {
        // Delegates first so the WWPN object and the name defaults are built, then sets only the
        // speed and host ID; a null or empty speed string keeps "Unknown".
        this(portID, wwpn, volumeGroup, portProfile, userHostName, userHostDesc, hostType,
                logicalBlockSize, addressDiscovery,
                attachingPortTopology, portGroup,
                portMask);
        if (portSpeedStr != null && !portSpeedStr.equals(""))
            this.portSpeedStr = portSpeedStr;
        else
            this.portSpeedStr = "Unknown";
        this.hostid = hostid;
    }

    public NISCSIHostPortImpl(NISCSIHostID hostid, long wwpn) {
        // Builds a port known only by its host and WWPN: the port ID pairs the host's ESS with -1,
        // and the volume group, names, mask and other attributes stay null or 0.
        this.iD = new NISCSIHostPortID(hostid.getESS(), -1);
        this.hostid = hostid;
        this.wwpn = wwpn;
        this.status = 0;  
        this.portSpeedStr = "Unknown";
        this.scsiHostPortWWPN = new NISCSIHostPortWWPN(hostid.getESS(), wwpn);
    }    

    /**
     * Constructs a <code>NISCSIHostPortImpl</code> object.
     * 
     */
    public NISCSIHostPortImpl() {
        // Leaves iD, the WWPN object, the names and every other reference null until set; only
        // portSpeedStr gets a value, from its initializer.
        super();
    }

    /**
     * Gets the ID of NIResource interface.
     * @return the ID.
     */
    public NIResourceID getID() {
        return iD;
    }

    /**
     * Get the host port's WWPN object;
     * @return the WWPN object;
     */
    public NIHostPortWWPN getHostPortWWPN() {
        return scsiHostPortWWPN;
    }

    /**
     * Get the host port's WWPN.
     * @return the WWPN.
     */
    public long getWWPN() {
        return wwpn;
    }

    /**
     * Get the attached host name.
     * @return the host name.
     */
    public String getUserHostName() {
        return userHostName;
    }

    /**
     * Get the attached host description.
     * @return the description.
     */
    public String getUserHostDescription() {
        return userHostDesc;
    }

    /**
     * get the host type.
     * @return the host type.
     */
    public String getHostType() {
        return hostType;
    }

    /**
     * Get the logical block size.
     * @return the logical block size.
     */
    public int getLogicalBlockSize() {
        return logicalBlockSize;
    }

    /**
     * get the address discover.
     * @return the address discover.
     */
    public int getAddressDiscovery() {
        return addressDiscovery;
    }

    /**
     * Get the volume group.
     * @return the volume group.
     */
    public NIVolumeGroupID getVolumeGroup() {
        return volumeGroup;
    }

    /**
     * Get the port profile.
     * @return the port profile.
     */
    public String getPortProfile() {
        return portProfile;
    }

    /**
     * Get the topology of the attaching port.
     * @return the the topology of the attaching port.
     */
    public NIFabricTopology getAttachingPortTopology() {
        return attachingPortTopology;
    }

    /**
     * Get the port group.
     * @return the port group.
     */
    public int getPortGroup() {
        return portGroup;
    }

    /**
     * Get the host port's port mask.
     * @return the port mask.
     */
    public NIPortMask getPortMask() {
        return portMask;
    }

    /**
     * Set the host port's port mask.
     * @param portMask the port mask.
     */
    public void setPortMask(NIPortMask portMask) {
        this.portMask = portMask;
    }

    /**
     * Set the volume group.
     * @param volumeGroup
     */
    public void setVolumeGroup(NIVolumeGroupID volumeGroup) {
        this.volumeGroup = volumeGroup;
    }

    /**
     * Set the port profile.
     * @param portProfile
     */
    public void setPortProfile(String portProfile) {
        this.portProfile = portProfile;
    }

    /**
     * Sets the port group.
     * @param portGroup
     */
    public void setPortGroup(int portGroup) {
        this.portGroup = portGroup;
    }

    public void setID(NIResourceID id) {
        // Casts to NISCSIHostPortID, so any other NIResourceID type throws ClassCastException;
        // setPortID stores the same field without a cast.
        iD = (NISCSIHostPortID) id;
    }

    public void setWWPN(long wwpn) {
        // Changes only the numeric WWPN; getHostPortWWPN keeps returning the object built at
        // construction.
        this.wwpn = wwpn;
    }

    public void setAttachingPortTopology(NIFabricTopology topology) {
        this.attachingPortTopology = topology;
    }

    public void setUserHostName(String userHostName) {
        // Stores null as given, unlike the constructor, which turns a null name into an empty
        // string.
        this.userHostName = userHostName;
    }

    public void setUserHostDescription(String userHostDesc) {
        this.userHostDesc = userHostDesc;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    public void setLogicalBlockSize(int logicalBlockSize) {
        this.logicalBlockSize = logicalBlockSize;
    }

    public void setAddressDiscovery(int addressDiscovery) {
        this.addressDiscovery = addressDiscovery;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPortSpeedString() {
        // Turns a null or empty field into "Unknown" in place before returning, so callers never
        // get either; toString reads the speed through here for that reason.
        if (portSpeedStr == null || portSpeedStr.equals(""))
            portSpeedStr = "Unknown";
        return portSpeedStr;
    }

    public void setPortSpeedString(String portSpeedStr) {
        if (portSpeedStr != null && !portSpeedStr.equals(""))
            this.portSpeedStr = portSpeedStr;
        else
            this.portSpeedStr = "Unknown";
    }

    /**
     * Get the host ID that the host port is visble to.
     * 
     * @return The host ID that the host port is visble to.
     */
    public NIHostID getHost() {
        return hostid;
    }

    /**
     * Set the host ID that the host port is visble to.
     * 
     * @param hostID The host ID that the host port is visble to.
     */
    @Override
    public void setHost(NIHostID hostID) {
        // Accepts only null or an NISCSIHostID; any other host ID type is ignored and no change is
        // recorded. For an accepted value the change is recorded first, then the field is
        // replaced.
        if (hostID == null || hostID instanceof NISCSIHostID) {
            addChangedMethod(METHOD_SET_HOST);
            hostid = (NISCSIHostID) hostID;
        }
    }

    public void setPortID(NISCSIHostPortID portID) {
        this.iD = portID;
    }

    /**
     * Get login descriptor array for the host port.
     * @return The login descripter array for the host port. The attribute
     *         will be null when there is no login for the host port.
     */
    public NILoginDescriptor[] getLoginDescriptors() {
        return loginDescriptors;
    }

    /**
     * set login descriptor array for the host port.
     * @param loginDescriptors
     *            the login descripter array for the host port.
     */
    public void setLoginDescriptors(NILoginDescriptor[] loginDescriptors) {
        this.loginDescriptors = loginDescriptors;
    }    
    
    public String toString( ) {
        // Builds a one-line trace of every attribute except the login descriptors and the WWPN
        // object.
        StringBuffer ret = new StringBuffer( "NISCSIHostPort: [" );
        ret.append( "status = " + status +", ");
        ret.append( "iD = " + iD +", ");
        ret.append( "userHostName = " + userHostName +", ");
        ret.append( "userHostDesc = " + userHostDesc +", ");
        // Long.toHexString treats the value as unsigned and drops leading zeros, so a wwpn of 255
        // prints as 0xFF and a negative one prints all 16 hex digits.
        ret.append( "wwpn = 0x" + Long.toHexString(wwpn).toUpperCase() +", ");
        ret.append( "volumeGroup = " + volumeGroup +", ");
        ret.append( "portProfile = " + portProfile +", ");
        ret.append( "attachingPortTopology = " + attachingPortTopology +", ");
        ret.append( "portGroup = " + portGroup +", ");
        ret.append( "portMask = " + portMask +", ");
        ret.append( "hostType = " + hostType +", ");
        ret.append( "logicalBlockSize = " + logicalBlockSize +", ");
        ret.append( "addressDiscovery = " + addressDiscovery +", ");
        ret.append( "portSpeedStr = " + getPortSpeedString() +", ");
        ret.append( "hostid = " + hostid + "]"); 
        return ret.toString();
    }

    @Override
    public int hashCode() {
        // Folds each attribute into a running hash with multiplier 31 in a fixed order; any setter
        // call changes the result, so a port should not be changed while it sits in a hash-based
        // collection.
        final int prime = 31;
        int result = 1;
        result = prime * result + addressDiscovery;
        // Hashes only the topology's class name, to match equals, which compares topologies by
        // class alone; two topologies of one class hash alike whatever their state.
        result = prime
                * result
                + ((attachingPortTopology == null) ? 0
                        : attachingPortTopology.getClass().toString().hashCode());
        result = prime * result
                + ((hostType == null) ? 0 : hostType.hashCode());
        result = prime * result + ((hostid == null) ? 0 : hostid.hashCode());
        result = prime * result + ((iD == null) ? 0 : iD.hashCode());
        result = prime * result + logicalBlockSize;
        result = prime * result + portGroup;
        result = prime * result
                + ((portMask == null) ? 0 : portMask.hashCode());
        result = prime * result
                + ((portProfile == null) ? 0 : portProfile.hashCode());
        result = prime * result
                + ((portSpeedStr == null) ? 0 : portSpeedStr.hashCode());
        result = prime * result + status;
        result = prime * result
                + ((userHostDesc == null) ? 0 : userHostDesc.hashCode());
        result = prime * result
                + ((userHostName == null) ? 0 : userHostName.hashCode());
        result = prime * result
                + ((volumeGroup == null) ? 0 : volumeGroup.hashCode());
        // Folds the 64-bit WWPN into 32 bits as Long.hashCode does: for 0x0000000100000002 the
        // high word 1 is XORed in, giving 0x0000000100000003, whose low 32 bits are 3.
        result = prime * result + (int) (wwpn ^ (wwpn >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than a class check, so a subclass instance can equal this one.
        if (!(obj instanceof NISCSIHostPortImpl))
            return false;
        NISCSIHostPortImpl other = (NISCSIHostPortImpl) obj;
        // Topologies match when both are null, or both are non-null and of the same class; their
        // own fields are never looked at.
        if (attachingPortTopology == null) {
            if (other.attachingPortTopology != null)
                return false;
        } else if (other.attachingPortTopology == null) {
            return false;
        } else if (!attachingPortTopology.getClass().equals(
                other.attachingPortTopology.getClass())) {
            return false;
        }
        if (addressDiscovery != other.addressDiscovery)
            return false;
        if (hostType == null) {
            if (other.hostType != null)
                return false;
        } else if (!hostType.equals(other.hostType))
            return false;
        // Host ID, port ID, port mask and volume group are compared by their toString text rather
        // than by equals, so two objects that print alike count as equal.
        if (hostid == null) {
            if (other.hostid != null)
                return false;
        } else if (other.hostid == null) {
            return false;
        } else if (!hostid.toString().equals(other.hostid.toString())) {
            return false;
        }
        if (iD == null) {
            if (other.iD != null)
                return false;
        } else if (other.iD == null) {
            return false;
        } else if (!iD.toString().equals(other.iD.toString())) {
            return false;
        }
        if (logicalBlockSize != other.logicalBlockSize)
            return false;
        if (portGroup != other.portGroup)
            return false;
        if (portMask == null) {
            if (other.portMask != null)
                return false;
        } else if (other.portMask == null) {
            return false;
        } else if (!portMask.toString().equals(other.portMask.toString())) {
            return false;
        }
        if (portProfile == null) {
            if (other.portProfile != null)
                return false;
        } else if (!portProfile.equals(other.portProfile))
            return false;
        // Compares the raw field, not getPortSpeedString, so here a null field and "Unknown"
        // differ, although the getter would return "Unknown" for both.
        if (portSpeedStr == null) {
            if (other.portSpeedStr != null)
                return false;
        } else if (!portSpeedStr.equals(other.portSpeedStr))
            return false;
        if (status != other.status)
            return false;
        if (userHostDesc == null) {
            if (other.userHostDesc != null)
                return false;
        } else if (!userHostDesc.equals(other.userHostDesc))
            return false;
        if (userHostName == null) {
            if (other.userHostName != null)
                return false;
        } else if (!userHostName.equals(other.userHostName))
            return false;
        if (volumeGroup == null) {
            if (other.volumeGroup != null)
                return false;
        } else if (other.volumeGroup == null) {
            return false;
        } else if (!volumeGroup.toString().equals(other.volumeGroup.toString())) {
            return false;
        }
        if (wwpn != other.wwpn)
            return false;
        return true;
    }

}
