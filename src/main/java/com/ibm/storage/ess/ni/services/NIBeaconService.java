/*
 * Declares tier-placement requests for volumes and extents, together with queries of assignment
 * status, tier definitions, tier configuration and extent distribution. Volume-level methods take
 * an array of volume IDs. Extent-level methods take one volume and an int array of extent numbers
 * within it. Each method returns an array of result objects and declares the same four exceptions:
 * unavailable, server, unsupported and unauthorized.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconConfigResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconExtentDistQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconStatusQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierDefinitionQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconTargetTier;

/**
 * Placement of volumes and extents on storage tiers, and the queries of tier
 * assignment, tier definitions and extent distribution.
 */
public interface NIBeaconService {

    /**
     * Assigns the volumes to the tier and with the priority the options name.
     */
    NIBeaconConfigResult[] assignVolumes(NIVolumeID[] volumeIDs, NIBeaconOption[] options)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Assigns the given extents of one volume to the tier the options name.
     */
    NIBeaconConfigResult[] assignExtents(
            NIVolumeID volumeID, int[] extents, NIBeaconOption[] options)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Undoes assignVolumes for the volumes; it takes no options, because only the assignment is
     * removed.
     */
    NIBeaconConfigResult[] unassignVolumes(NIVolumeID[] volumeIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Undoes assignExtents for the given extents of one volume.
     */
    NIBeaconConfigResult[] unassignExtents(NIVolumeID volumeID, int[] extents)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Reports the assignment state that assignVolumes and unassignVolumes change.
     */
    NIBeaconStatusQueryResult[] queryVolumeAssignStatus(NIVolumeID[] volumeIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Extent-level counterpart of the volume status query; extents are numbered within the one
     * volume given.
     */
    NIBeaconStatusQueryResult[] queryExtentAssignStatus(NIVolumeID volumeID, int[] extents)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Works per extent pool, unlike the volume and extent methods.
     */
    NIBeaconTierDefinitionQueryResult[] queryTierDefinition(NIExtentPoolID[] extentPoolIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Gives capacities in the default unit; callers use it when the unit overload throws
     * NIUnsupportedException. The name keeps its spelling, and callers must use it as written.
     */
    NIBeaconTierConfigQueryResult[] queryTierConfiguartion(
            NIExtentPoolID extentPoolID, NIBeaconTargetTier[] tiers)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Capacities in the given unit. A server that does not support the unit option throws
     * NIUnsupportedException; the overload above then gives the default unit.
     */
    NIBeaconTierConfigQueryResult[] queryTierConfiguartion(
            NIExtentPoolID extentPoolID, NIBeaconTargetTier[] tiers, NICapacityUnitOption unit)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Gives capacities in the default unit; it is the fallback for the unit overload below.
     */
    NIBeaconExtentDistQueryResult[] queryExtentDistribution(NIVolumeID[] volumeIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Capacities in the given unit, with the same fallback as queryTierConfiguartion.
     */
    NIBeaconExtentDistQueryResult[] queryExtentDistribution(
            NIVolumeID[] volumeIDs, NICapacityUnitOption unit)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;

    /**
     * Resets the assignment status of the pools.
     */
    NIBeaconConfigResult[] resetAssignStatus(NIExtentPoolID[] extentPoolIDs)
        throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
        NIUnauthorizedServerException;
}
