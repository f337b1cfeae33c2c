/*
 * Implements the host-configuration service contract by refusing every operation: each overridden
 * method throws NIUnsupportedException with the message "Unsupported for this ESS Model." and
 * never reads its arguments. The class declares no fields, so no state carries from one call to
 * the next and calls may come in any order. Queries, creates, modifies, deletes, assigns and
 * unassigns for hosts, host ports, clusters, port masks and volume maps all end the same way.
 * Callers that use the NIHostConfigurationService interface must treat NIUnsupportedException as
 * the normal result of every call here. The unavailable, unauthorized and server exceptions appear
 * in the signatures, but no path in this class raises them.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.resource.NIHost;
import com.ibm.storage.ess.ni.application.resource.NIHostCluster;
import com.ibm.storage.ess.ni.application.resource.NIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIHostVolumeMap;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHostUserNamesResult;
import com.ibm.storage.ess.ni.application.results.NIPortProfilesResult;
import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NIQueryUnknownWWPNResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NIHostID;
import com.ibm.storage.ess.ni.identifiers.NIHostName;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortWWPN;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupOption;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;

public class NIHostConfigurationServiceImpl implements NIHostConfigurationService {

	public NIHostConfigurationServiceImpl(NICommunicationClient niCommuncationClient) {
	}
	
	@Override
	public NIHostUserNamesResult queryHostUserNames(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The server ID is never read, so a null or unknown serverID produces this same exception
		// rather than an unavailable or unauthorized error.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIPortProfilesResult queryPortProfiles(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The method throws before contacting any server, so it cannot be used to check whether
		// serverID is reachable.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The body is on the signature line and throws at once; volumeId may be null, empty or
	 * malformed and the outcome is the same.
	 */
	@Override
	public NIConfigQueryResult queryHostPorts(NIESSID serverID, String volumeId)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {	throw new NIUnsupportedException("Unsupported for this ESS Model."); }
		
	@Override
	public NIConfigQueryResult getSCSIHostPorts(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// This whole-server form of getSCSIHostPorts gives no list, not even an empty one, so
		// callers cannot read "no SCSI ports" from its result.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getSCSIHostPorts(
			NISCSIHostPortID[] huIDs) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException,
			NIUnsupportedException {
		// The array is never iterated, so a null array, an empty array and an array holding null
		// elements all raise the same exception with no NullPointerException.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigCreatedResult createHostPort(NIHostPort hostPort)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No NIConfigCreatedResult is built, so nothing is created and the caller gets no new
		// identifier; the hostPort object is left untouched.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
	
		
	@Override
	public NIConfigResult deleteHostPort(NIHostPortID huID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Nothing is removed for huID, and the method does not check whether that port exists
		// before throwing.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
	
	@Override
	public NIConfigResult modifyHostPort(NIHostPort updatedPort)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// updatedPort is neither validated nor sent, so a caller's pending changes stay only in
		// its own object.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
	
	@Override
	public NIQueryUnknownWWPNResult queryUnknownWWPNs(NIESSID serverID,
			int startIndex, int numberOfHosts)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// startIndex and numberOfHosts are not range-checked; for example, a start of -1 with a
		// count of 0 throws the same NIUnsupportedException as a start of 0 with a count of 10,
		// never IllegalArgumentException.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
	
	@Override
	public NIConfigCreatedResult createHost(NIHost hostObject) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException, NIUnsupportedException {
		// No host is created, so code that needs a returned host ID must handle this exception
		// before it reads any result.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult deleteHost(NIHost host)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// This deleteHost overload and the ones taking NIHostID and NIHostName all fail the same
		// way, so retrying with another key form changes nothing.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyHost(NIHost host)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// hostObject fields are not compared with any stored host; the exception comes before any
		// difference is computed.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHosts(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The exception replaces an empty host list; callers that treat an empty result as "no
		// hosts defined" must catch it separately.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
	
	@Override
	public NIQueryKnownWWPNResult queryKnownWWPNs(NIESSID serverID,
			int startIndex, int numberOfHosts)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Paging for known WWPNs is rejected the same way as for unknown ones, whatever the
		// startIndex and numberOfHosts values.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
	
	@Override
	public NIConfigResult assignVolumes( NIHostID hostID, NIVolumeID[] volumeIDArray ) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException, NIUnsupportedException {
		// No volume in volumeIDArray is assigned, so even a long array leaves no partial
		// assignment behind to undo.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult assignVolumes( NIHostPortID hostPortID, NIVolumeID[] volumeIDArray ) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException, NIUnsupportedException {
		// The host-port form of assignVolumes fails the same way as the host-ID form, whatever the
		// port or volume IDs.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult deleteHost(NIHostID hostID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// hostID is not looked up, so an ID that does not exist gets this exception rather than a
		// not-found server error.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No server-wide host port listing is produced for serverID.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIHostPortID[] hostPortIDs)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The hostPortIDs array is not read, so its length, including zero, does not affect the
		// outcome.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIHostID hostID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Ports are not resolved for hostID, so callers cannot list a host's ports through this
		// overload.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHosts(NIHostID[] hostIDs)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {

		// Every overload of getHosts throws this same exception, whatever the argument type.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyIOPortMask(NIHostID hostID, NIPortMask portMask)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// portMask is not applied, so the host's I/O port access stays as it was before the call.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyVolumeMap(NIHostID hostID, NIHostVolumeMap vMap)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// vMap is not sent; the plain form and the form with volume-group options fail alike.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult queryIOPortMask(NIHostID hostID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No port mask is returned for hostID, so a later modifyIOPortMask call cannot be based on
		// a query result.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult queryVolumeMap(NIHostID hostID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No volume map is read, so a read-modify-write sequence with modifyVolumeMap fails at
		// this first step.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult unassignVolumes(NIHostID hostID,
			NIVolumeID[] volumeIDs) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException,
			NIUnsupportedException {
		// No volume is unassigned, and volumeIDs entries are not checked for duplicates or nulls.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult unassignVolumes(NIHostPortID hostPortID,
			NIVolumeID[] volumeIDs) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException,
			NIUnsupportedException {
		// The host-port form of unassignVolumes rejects the request the same way as the host-ID
		// form.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyVolumeMap(NIHostID hostID, NIHostVolumeMap vMap,
			NIVolumeGroupOption[] options) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException,
			NIUnsupportedException {
		// The options array is ignored, so passing volume-group options does not change the
		// result.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult assignVolumes(NIHostID hostID, NIVolumeID[] volumeIDs,
			NIVolumeGroupOption[] options) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException,
			NIUnsupportedException {
		// Adding options to assignVolumes for a host still leads to the same exception.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult assignVolumes(NIHostPortID hostPortID,
			NIVolumeID[] volumeIDs, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// hostPortID, volumeIDs and options are all unread; a null in any of them gives this same
		// exception.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult unassignVolumes(NIHostID hostID,
			NIVolumeID[] volumeIDs, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No volume-group option makes unassignment proceed for a host.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult unassignVolumes(NIHostPortID hostPortID,
			NIVolumeID[] volumeIDs, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The host-port form with options also throws before reading any argument.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
	
	
	
	@Override
	public NIConfigQueryResult getClusters(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No cluster listing is produced for serverID, not even an empty array.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getClusters(NIHostClusterID[] clusterIDs)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// clusterIDs is not iterated, so an empty or null array gives this same exception.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getClustersSimplifiedInfo(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The simplified-info form gives no lighter fallback; it fails just like getClusters.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getClustersSimplifiedInfo(NIHostClusterID[] clusterIDs)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Asking for simplified cluster data by ID is refused the same way as the full form.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigCreatedResult createCluster(NIHostCluster cluster)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No cluster is created, and members described in the cluster object are not checked.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult deleteCluster(NIHostClusterID clusterID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// clusterID is not resolved, so deleting an unknown cluster does not give a different
		// error.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyCluster(NIHostCluster cluster)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Cluster changes in the argument are not compared or applied.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult queryClusterVolumeMap(NIHostClusterID clusterID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No cluster volume map is returned for clusterID.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyClusterVolumeMap(NIHostClusterID clusterID,
			NIHostVolumeMap vMap, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// vMap and options are not applied to the cluster; the whole request is refused.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult assignVolumesToCluster(NIHostClusterID clusterID,
			NIVolumeID[] volumeIDs, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No volume is assigned to the cluster, so none of its members gains access through this
		// call.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult unassignVolumesFromCluster(NIHostClusterID clusterID,
			NIVolumeID[] volumeIDs, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Cluster unassignment is refused before any volume ID is read.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	
	@Override
	public NIConfigQueryResult getHosts(NIHostName[] hostNames)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Lookup by host name gives no partial match; the names are never compared.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHosts(NIHostClusterID storageFacilityImage)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The NIHostClusterID argument, named storageFacilityImage, is not read, so host filtering
		// by it does not happen.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostsSimplifiedInfo(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The simplified host listing for a server fails the same way as getHosts.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostsSimplifiedInfo(NIHostName[] hostNames)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// hostNames is not iterated, so an empty array does not come back as an empty result.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostsSimplifiedInfo(
			NIHostClusterID storageFacilityImage)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Simplified host info by cluster ID is refused before storageFacilityImage is used.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult deleteHost(NIHostName hostNames) throws NIUnavailableServerException, NIUnauthorizedServerException, NIServerException, NIUnsupportedException {
		// The single host name is not resolved; name-based delete fails like the ID- and
		// object-based forms.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIHostPortWWPN[] hostPortWWPN)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No WWPN is matched, so callers cannot use this overload to find which host owns a port.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostPorts(NIHostName hostName)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Ports are not listed for hostName.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostPortsSimplifiedInfo(NIESSID serverID)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No server-wide simplified port listing is produced.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostPortsSimplifiedInfo(
			NIHostPortWWPN[] hostPortsWWPN)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// hostPortsWWPN is not iterated, so its contents do not affect the outcome.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostPortsSimplifiedInfo(NIHostName hostName)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Simplified ports by host name are refused the same way as full port data.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult deleteHostPort(NIHostPortWWPN hostPortWWPN)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No port is deleted for hostPortWWPN; the WWPN-based and ID-based deleteHostPort
		// overloads both throw.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult queryHostVolumeMap(NIHostName hostName)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No volume map is read for hostName.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyHostVolumeMap(NIHostName hostName,
			NIHostVolumeMap vmap, NIVolumeGroupOption[] volumeGroup)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// vmap and the volumeGroup options are not applied for the named host.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult assignVolumesToHost(NIHostName hostName,
			NIVolumeID[] volumeID, NIVolumeGroupOption[] volumeGroup)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No volume is assigned to the named host, whatever volumeID holds.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult assignVolumesToHostPort(
			NIHostPortWWPN hostPortWWPN, NIVolumeID[] volumeIDs,
			NIVolumeGroupOption[] volumeGroup)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// The port-level assignment by WWPN is refused before any volume ID is read.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult unassignVolumesFromHost(NIHostName hostName,
			NIVolumeID[] volumeIDs, NIVolumeGroupOption[] volumeGroup)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Unassigning volumes from a named host leaves its mapping as it was.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult unassignVolumesFromHostPort(
			NIHostPortWWPN hostPortWWPN, NIVolumeID[] volumeIDs,
			NIVolumeGroupOption[] volumeGroup)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Port-level unassignment by WWPN fails the same way as the host-level form.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult queryHostIOPortMask(NIHostName hostName)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// No I/O port mask is returned for hostName.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyHostIOPortMask(NIHostName hostName,
			NIPortMask portMask) throws NIUnavailableServerException,
			NIUnauthorizedServerException, NIServerException,
			NIUnsupportedException {
		// portMask is not applied to the named host.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getHostsSimplifiedInfo(NIHostID[] hostIDs)
			throws NIUnavailableServerException, NIUnauthorizedServerException,
			NIServerException, NIUnsupportedException {
		// Simplified host info by ID is refused like every other query here, so every overload of
		// this family throws.
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}
}
