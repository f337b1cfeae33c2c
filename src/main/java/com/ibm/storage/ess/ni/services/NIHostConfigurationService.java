package com.ibm.storage.ess.ni.services;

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

/**
 * The Interface NIHostConfigurationService
 *
 */
public interface NIHostConfigurationService {

	// Hosts
	
	/**
	 * Gets the all hosts.
	 *
	 * @param essID the ess id
	 * @return An NIConfigQueryResult object containing the hosts defined on the ESS.
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHosts(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	/**
	 * Gets the hosts.
	 *
	 * @param nihIDs the nih ids
	 * @return An NIConfigQueryResult object containing the specified hosts or an error.
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHosts(NIHostID[] nihIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	/**
	 * Creates the host.
	 *
	 * @param nihToCreate the nih to create
	 * @return an NIConfigCreatedResult object for the created host, or an error.
	 * @throws NIServerException 
	 * @throws NIUnavailableServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigCreatedResult createHost(NIHost nihToCreate) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	

	

	/**
	 * Delete a host.
	 *
	 * @param nihToDelete the nih to delete
	 * @return an NIConfigResult object representing the delete result, or an error.
	 * @throws NIServerException 
	 * @throws NIUnavailableServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult deleteHost(NIHostID nihToDelete) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * Delete Host
	 * @param nihToDelete
	 * @return
	 * @throws NIServerException 
	 * @throws NIUnavailableServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult deleteHost(NIHost nihToDelete) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * Modify host.
	 *
	 * @param nihToModify the nih to modify
	 * @return an NIConfigResult object representing the modify result, or an error.
	 * @throws NIServerException 
	 * @throws NIUnavailableServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult modifyHost(NIHost nihToModify) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	/**
	 * Takes the ESS ID and return the list of user names that have been created on ESS
	 * @param essID
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIHostUserNamesResult queryHostUserNames(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	/**
	 * Takes the ESS as input and returns the port profiles that have been created on ESS
	 * @param essID
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIPortProfilesResult queryPortProfiles(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	// Host Ports
	
	/**
	 * Gets the host ports.
	 *
	 * @param onEss the on ess
	 * @param scsiVersion the scsi version
	 * @return the host ports
	 */
	public abstract NIConfigQueryResult queryHostPorts(NIESSID onEss, String scsiVersion) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	

	/**
	 * Gets the SCSI host ports.
	 *
	 * @param onEss the on ess
	 * @return the SCSI host ports
	 */
	public abstract NIConfigQueryResult getSCSIHostPorts(NIESSID onEss) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	/**
	 * Gets the SCSI host ports.
	 *
	 * @param hpIDs the hp i ds
	 * @return the SCSI host ports
	 */
	public abstract NIConfigQueryResult getSCSIHostPorts(NISCSIHostPortID[] hpIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	

	/**
	 * Gets the host ports.
	 *
	 * @param onEss the on ess
	 * @return the host ports
	 */
	public abstract NIConfigQueryResult getHostPorts(NIESSID onEss) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	

	/**
	 * Gets the host ports.
	 *
	 * @param nihPortIDsToQuery the nih port i ds to query
	 * @return the host ports
	 */
	public abstract NIConfigQueryResult getHostPorts(NIHostPortID[] nihPortIDsToQuery) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * Gets the host ports.
	 *
	 * @param forHost the for host
	 * @return the host ports
	 */
	public abstract NIConfigQueryResult getHostPorts(NIHostID forHost) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	

	/**
	 * Creates the host port.
	 *
	 * @param hostPortsToCreate the host port to create
	 * @return the create result
	 */
	public abstract NIConfigCreatedResult createHostPort(NIHostPort hostPortsToCreate) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * Delete host port.
	 *
	 * @param portToDelete the port to delete
	 * @return the delete result
	 */
	public abstract NIConfigResult deleteHostPort(NIHostPortID portToDelete) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	
	
	/**
	 * Modify host port.
	 *
	 * @param portToModify the port to modify
	 */
	public abstract NIConfigResult modifyHostPort(NIHostPort portToModify) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	
	
	/**
	 * Query volume map of the host.
	 *
	 * @param forHost the for host
	 * @return the host volume map
	 */

	public abstract NIConfigQueryResult queryVolumeMap(NIHostID forHost) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	
	
	/**
	 * Modify volume map.
	 *
	 * @param forHost the for host
	 * @param volumeMapToModify the volume map to modify
	 * @return the status
	 */
	public abstract NIConfigResult modifyVolumeMap(NIHostID forHost, NIHostVolumeMap volumeMapToModify) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	
	
	/**
	 * Modify volume map.
	 *
	 * @param forHost the for host
	 * @param volumeMapToModify the volume map to modify
	 * @param volumeOpts the volume opts
	 * @return the status
	 */
	public abstract NIConfigResult modifyVolumeMap(NIHostID forHost, NIHostVolumeMap volumeMapToModify, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	
	
	
	
	/**
	 * Assign volumes to host.
	 *
	 * @param host the host
	 * @param volumeNames the volume names
	 * @return the status
	 */
	public abstract NIConfigResult assignVolumes(NIHostID host, NIVolumeID[] volumeNames) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	

	/**
	 * Assign volumes to host.
	 * @param host the host
	 * @param volumeNames the volume names
	 * @param volumeOpts the volume opts
	 * @return the status
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult assignVolumes(NIHostID host, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	
	

	/**
	 * Assign volumes to host port.
	 *
	 * @param hostPort the host port
	 * @param volumeNames the volume names
	 * @return the status
	 */
	public abstract NIConfigResult assignVolumes(NIHostPortID hostPort, NIVolumeID[] volumeNames) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	

	/**
	 * Assign volumes to host port.
	 * @param hostPort the host port
	 * @param volumeNames the volume names
	 * @param volumeOpts the volume opts
	 * @return the status
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult assignVolumes(NIHostPortID hostPort, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	
	
	
	

	/**
	 * Unassign the Volumes from the Host.
	 * @param host the host
	 * @param volumeNames the volume names
	 * @return the status
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult unassignVolumes(NIHostID host, NIVolumeID[] volumeNames) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	

	/**
	 * Unassign the Volumes from the Host .
	 * @param host the host
	 * @param volumeNames the volume names
	 * @param volumeOpts the volume opts
	 * @return the status
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult unassignVolumes(NIHostID host, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	


	/**
	 * Unassign Volumes host ports.
	 * @param hostPort the host port
	 * @param volumeNames the volume names
	 * @return the status
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult unassignVolumes(NIHostPortID hostPort, NIVolumeID[] volumeNames) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	
	
	
	
	/**
	 * Unassign Volumes host ports.
	 * @param hostPort the host port
	 * @param volumeNames the volume names
	 * @param volumeOpts the volume opts
	 * @return the status
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult unassignVolumes(NIHostPortID hostPort, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Query IO Port Mask of the Host.
	 * @param forHost the for host
	 * @return the status
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult queryIOPortMask(NIHostID forHost) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	
	
	
	/**
	 * Modify IO Port Mask of the Host.
	 * @param forHost the for host
	 * @param ipm the IO Port Mask Object.
	 * @return the status
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult modifyIOPortMask(NIHostID forHost, NIPortMask ipm) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	
	/**
	 * Query the Unknow WWPN 
	 * @param essID
	 * @param startPoint
	 * @param rowsReq
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIQueryUnknownWWPNResult queryUnknownWWPNs(NIESSID essID, int startPoint, int rowsReq) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	/**
	 * Queries the Known WWPN 
	 * @param essID
	 * @param startPoint
	 * @param rowsReq
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIQueryKnownWWPNResult queryKnownWWPNs(NIESSID essID, int startPoint, int rowsReq) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Get Cluster/LPARs on the ESS
	 * @param essID
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigQueryResult getClusters(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Get Cluster/LPARs for specific cluster id
	 * @param clusterIDs
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigQueryResult getClusters(NIHostClusterID[] clusterIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	/**
	 * Get Cluster and its LPARs of the cluster
	 * @param essID
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigQueryResult getClustersSimplifiedInfo(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Get Cluster and its LPARs of the cluster
	 * @param clusterIDs
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigQueryResult getClustersSimplifiedInfo(NIHostClusterID[] clusterIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Add a cluster to the ESS 
	 * @param cluster
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigCreatedResult createCluster(NIHostCluster cluster)throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Delete a cluster
	 * @param clusterID
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigResult deleteCluster(NIHostClusterID clusterID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Modify a Cluster
	 * @param cluster
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigResult modifyCluster(NIHostCluster cluster) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * queryClusterVolumeMap
	 * @param clusterID
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigQueryResult queryClusterVolumeMap(NIHostClusterID clusterID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Assign volumes to a cluster
	 * @param cluster
	 * @param volumeNames
	 * @param volumeOpts
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigResult assignVolumesToCluster(NIHostClusterID cluster, NIVolumeID[] volumeNames,NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	/**
	 * Unassign volumes from a cluster
	 * @param cluster - cluster where to remove the volumes
	 * @param volumeNames
	 * @param volumeOpts - options for trying to perform this operation
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 */
	public abstract NIConfigResult unassignVolumesFromCluster(NIHostClusterID cluster, NIVolumeID[] volumeNames,NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	/**
	 * Modify Cluster Volume Map
	 * @param cluster
	 * @param volumeMapToModify
	 * @param volumeOpts
	 * @return
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 * @throws NIUnauthorizedServerException 
	 */
	public abstract NIConfigResult modifyClusterVolumeMap(NIHostClusterID cluster, NIHostVolumeMap volumeMapToModify,NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	


	
	

	
	
	/**
	 * Gets the hosts.
	 * @param nihNames the nih names
	 * @return the hosts
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHosts(NIHostName[] nihNames) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Gets the hosts.
	 * @param clusterName the cluster name
	 * @return the hosts
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHosts(NIHostClusterID clusterName) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	
	/**
	 * Gets the hosts simplified info.
	 * @param essID the ess id
	 * @return the hosts simplified info
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostsSimplifiedInfo(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Gets the hosts simplified info.
	 * @param nihNames the nih names
	 * @return the hosts simplified info
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostsSimplifiedInfo(NIHostName[] nihNames) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Gets the hosts simplified info.
	 * @param nihIDs the nih ids
	 * @return the hosts simplified info
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostsSimplifiedInfo(NIHostID[] nihIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Gets the hosts simplified info.
	 * @param clusterID the cluster id
	 * @return the hosts simplified info
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostsSimplifiedInfo(NIHostClusterID clusterID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * Delete host.
	 * @param nihToDelete the nih to delete
	 * @return the nI config result
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult deleteHost(NIHostName nihToDelete) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * Gets the ports.
	 * @param portWWPNs the port wwp ns
	 * @return the ports
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostPorts(NIHostPortWWPN[] portWWPNs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	
	/**
	 * Gets the ports.
	 * @param nihName the nih name
	 * @return the ports
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostPorts(NIHostName nihName) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * Gets the host ports simplified info.
	 * @param essID the ess id
	 * @return the host ports simplified info
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostPortsSimplifiedInfo(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Gets the host ports simplified info.
	 * @param wwpns the wwpns
	 * @return the host ports simplified info
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostPortsSimplifiedInfo(NIHostPortWWPN[] wwpns) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	/**
	 * Gets the host ports simplified info.
	 * @param nihName the nih name
	 * @return the host ports simplified info
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult getHostPortsSimplifiedInfo(NIHostName nihName) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	

	/**
	 * Delete host port.
	 * @param portToDelete the port to delete
	 * @return the nI config result
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult deleteHostPort(NIHostPortWWPN portToDelete) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;


	

	/**
	 * Query host volume map.
	 * @param nihName the nih name
	 * @return NIConfigQueryResult
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult queryHostVolumeMap(NIHostName nihName) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;


	/**
	 * Modify host volume map.
	 * @param nihName the nih name
	 * @param volumeMapToModify the volume map to modify
	 * @param volumeOpts the volume opts
	 * @return NIConfigResult
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult modifyHostVolumeMap(NIHostName nihName, NIHostVolumeMap volumeMapToModify, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;


	/**
	 * Assign volumes to the host.
	 * @param nihName the nih name
	 * @param volumeNames the volume names
	 * @param volumeOpts the volume opts
	 * @return the nI config result
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult assignVolumesToHost(NIHostName nihName, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
	
	
	
	
	
	/**
	 * Assign volumes to host port.
	 * @param wwpn the wwpn
	 * @param volumeNames the volume names
	 * @param volumeOpts the volume opts
	 * @return the nI config result
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult assignVolumesToHostPort(NIHostPortWWPN wwpn, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;


	/**
	 * Unassign volumes from host.
	 * @param nihName the nih name
	 * @param volumeNames the volume names
	 * @param volumeOpts the volume opts
	 * @return the nI config result
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult unassignVolumesFromHost(NIHostName nihName, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;


	/**
	 * Unassign volumes from host port.
	 * @param wwpn the wwpn
	 * @param volumeNames the volume names
	 * @param volumeOpts the volume opts
	 * @return the nI config result
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult unassignVolumesFromHostPort(NIHostPortWWPN wwpn, NIVolumeID[] volumeNames, NIVolumeGroupOption[] volumeOpts) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;


	/**
	 * Query host IO port mask.
	 * @param nihName the nih name
	 * @return the nI config query result
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigQueryResult queryHostIOPortMask(NIHostName nihName) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;


	/**
	 * Modify host IO port mask.
	 * @param nihName the nih name
	 * @param ipm the ipm
	 * @return the nI config result
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public abstract NIConfigResult modifyHostIOPortMask(NIHostName nihName, NIPortMask ipm) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;



	 
	 
}
