package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.NIFilteredQueryAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIAuxVolumeConverter;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NISoftFenceResetResultsBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIStorageControllerQueryBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIVerifyKeyServerProtocolCommandHandler;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertType;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolSfStatusResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupCertificateUpdate;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupOption;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupRelable;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolSfStatusResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NILogicalConfigurationServiceAgent
	extends NIConfigServiceAgent
	implements NILogicalConfigurationService {

	private static final SmartLogger logger = new SmartLogger (
		NILogicalConfigurationServiceAgent.class, false);
	private NICpssddInterface ci;
	private NIOutstandingRequestTable ort;
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIQueryVolSfStatusResult[] queryVolSoftFenceStatus (NILSSID lss)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		//get the volumes in this LSS
		NIConfigQueryResult nicqr = getVolumes (lss);
		if (! nicqr.isSuccessful())
		{
			return
				new NIQueryVolSfStatusResult[] { new NIQueryVolSfStatusResultImpl
					(
						lss,
						false,
						nicqr.getCode()
					) };
		}
		else
		{
			// The volume list is passed to the builder so the replies can be matched to these
			// volumes.
			List resourceList = nicqr.getResourceList();

			//if resourceList is empty, just return empty query
			//result array
			if (resourceList.isEmpty())
			{
				// An empty LSS returns a zero-length array and sends nothing to the SFI server; a
				// failed lookup instead returns one unsuccessful entry.
				return new NIQueryVolSfStatusResult[0];
			}
			else
			{
				NIEscrow escrow = NIEscrowFactory.getRealIouEscrow
					(NIQueryVolSfStatusResult.class);
				// The request is stored under this ID before sending, so the reply can be routed
				// back to this escrow.
				Integer requestID =
					ort.getNIRequestID().generateRequestID();
				NIStorageControllerQueryBuilder builder = new NIStorageControllerQueryBuilder
					(lss,resourceList);

				//wait up to 120 seconds for the query results
				ort.storeOutstandingRequest
					(requestID,escrow,builder,120000L);

				//check the cache for a volume definition.
				//it does not matter which one it is, so just get
				//the first one.
				int logLSSNum = lss.getLSSNumber();
				// Stays 0 when the cache has no volume for this LSS.
				int phyVolNum = 0;

				if (NIAgentCache.CACHE.areVolumesDefined(logLSSNum))
				{
					phyVolNum = NIAgentCache.CACHE.getFirstVolNum(logLSSNum);
				}

				//create a byte array
				NIPabsByteOS baos = new NIPabsByteOS(247,requestID.intValue(),true);
				byte[] ccw = createCCWforStorageControllerQuery(logLSSNum);

				//add the array to the byte array
				baos.addPabiArray(ccw,1,ccw.length,logLSSNum,phyVolNum);

				//send the message to the SFI server
				ci.sendRequest(baos.toByteArray());

				//close byte stream
				baos.closeOS();

				// The caller gets an IOU that is fulfilled when the builder receives the reply or
				// the 120-second limit runs out.
				return new NIQueryVolSfStatusResult[]{
					(NIQueryVolSfStatusResult)escrow.issueIou() };
			}
		}
	}
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIQueryVolSfStatusResult[] queryStorageControllerStatus (NILSSID lss)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		// Both queries send the same storage controller query and return the same result.
		return queryVolSoftFenceStatus (lss);
	}
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult[] resetVolSoftFenceStatus (NIVolumeID[] volumes)
					throws NIUnavailableServerException,
							 	NIServerException,
								NIUnsupportedException,
								NIUnauthorizedServerException
	{
		final int RESET_SOFT_FENCE = 0;

		return resetVolFenceState (volumes, RESET_SOFT_FENCE);
	}
//-----------------------------------------------------------------------------
	/**
	 *	Helper method common to both the reset soft fence 
	 *	and reset SPID fence methods.
	 */
	private NIConfigResult[] resetVolFenceState (NIVolumeID[] volumes, 
													int fenceType)
					throws NIUnavailableServerException,
							 	NIServerException,
								NIUnsupportedException,
								NIUnauthorizedServerException
	{
		// Any fenceType other than this value is treated as a soft fence reset, so the public
		// callers must pass 0 or 1 to match RESET_SOFT_FENCE and RESET_SPID_FENCE.
		final int SPID_FENCE = 1;
		
		//create a map for resetting the volumes in parallel
		//the map will have volumes segmented by LSS
		Map lssMap = divideVolumesIntoLSSs (volumes);

		//set up escrow and simple datastructure needed to generate ccw;
		//a 16-byte array where four bytes are placed for the LSS id and
		//four bytes for the starting index
		NIEscrow escrow = NIEscrowFactory.getRealIouEscrow
			(NIConfigResult.class);
		Integer requestID = ort.getNIRequestID().generateRequestID();
		// One 16-byte header buffer is reused for every LSS; both fields are rewritten on each
		// pass before addPabiArray reads it, so no value carries over from the previous LSS.
		byte []emptyBytes = new byte[16];

		//create a builder to process the results
		NISoftFenceResetResultsBuilder builder = new NISoftFenceResetResultsBuilder
			(lssMap,volumes.length);

		//wait up to 840 seconds for the reset results
		ort.storeOutstandingRequest(requestID,escrow,builder,840000L);

		//reset fence state is done at an LSS level...
        int resultsLength = 0;
		// One message is sent per LSS, all under the same request ID. The LinkedHashMap keeps LSSs
		// in the order they first appear in the input, which fixes the order of the starting
		// indexes.
		for (Iterator i = lssMap.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry me = (Map.Entry)i.next();

			NIPabsByteOS baos = new NIPabsByteOS(247,requestID.intValue());
			int storageController = ((NILSSID)me.getKey()).getLSSNumber();
			List physicalVolumesInLSS = (List)me.getValue();
			// With no cached volume definition for this LSS, volume number 0 is sent.
			int lssPhysicalVolNum = 0;

			//check the cache for a volume definition.
			//it does not matter which one it is, so just get
			//the first one.
			if (NIAgentCache.CACHE.areVolumesDefined(storageController))
			{
				lssPhysicalVolNum = NIAgentCache.CACHE.getFirstVolNum
					(storageController);
			}

			// Stays empty only if neither builder below runs; each branch replaces it.
			byte[] ccw = new byte[0];
			if (fenceType == SPID_FENCE)
			{
				//generate the CCW for resetting the SPID fence.
				ccw = createCCWforResetSPIDFence (storageController, physicalVolumesInLSS);
			}
			else //default is the soft fence
			{
				//generate the CCW for resetting the soft fence status.
				ccw = createCCWforResetSoftFence (storageController, physicalVolumesInLSS);
			}

			//create the header with the LSS id and starting index
			//put it in the ccw
			NIByteArrayServices.storeNumberIntoCCW
				(emptyBytes,0,
				4,
				storageController);
			// The second field is where this LSS's results start in the combined result. For
			// example, with 3 volumes in the first LSS and 2 in the second, the first gets index 0
			// and the second gets index 3.
			NIByteArrayServices.storeNumberIntoCCW
				(emptyBytes,4,
				4,
				resultsLength);

			//increase the offset..
			resultsLength += physicalVolumesInLSS.size();

			//add the array to the byte array
			baos.addPabiArray(ccw,
				1,ccw.length,
				storageController,
				lssPhysicalVolNum,emptyBytes);

			//send the message to the SFI server
			ci.sendRequest(baos.toByteArray());

			//close byte stream
			baos.closeOS();
		}

		// One IOU stands for the results of all LSSs; the builder fills it in as the replies
		// arrive.
		NIConfigResult[] ncr = new NIConfigResult[]{(NIConfigResult)escrow.issueIou()};

		return ncr;
	}

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult[] resetVolSPIDFenceStatus (NIVolumeID[] volumes)
					throws NIUnavailableServerException,
							 	NIServerException,
								NIUnsupportedException,
								NIUnauthorizedServerException
	{
		final int RESET_SPID_FENCE = 1;

		return resetVolFenceState (volumes, RESET_SPID_FENCE);
	}
//-----------------------------------------------------------------------------
	/**
	 *	Create a map of lists; each list contains corresponding volume ids and
	 *	the map key is an LSSID. Usually this method is used for sorting
	 *	the volumes by LSS for reset commands.
	 *
	 *	@param volumes	the input volume ids to divide
	 *
	 *	@return a map that contains a list of volumes keyed by LSSID
	 */
	private Map divideVolumesIntoLSSs (NIVolumeID[] volumes)
	{
		// A LinkedHashMap keeps the LSS groups in input order. A null array gives an empty map,
		// null entries are skipped, and a volume listed twice appears twice in its list.
		Map lssMap = new LinkedHashMap ();

		if (volumes == null)
		{
			return lssMap;
		}

		for (int i = 0; i < volumes.length; i++)
		{
			if (volumes[i] != null)
			{
				NILSSID keyID = volumes[i].getLSS();
				List volumeList = (List)lssMap.get(keyID);

				if (volumeList != null)
				{
					volumeList.add(volumes[i]);
				}
				else
				{
					volumeList = new ArrayList();
					volumeList.add (volumes[i]);
					lssMap.put (keyID,volumeList);
				}
			}
		}

		return lssMap;
	}
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIAuxVolumeCapacityResult queryAuxVolumeCapacity
		(NIAuxVolumeType type, NIExtentPoolID poolID, long capacity)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		return NIConfigurationConstants.determineAuxVolumeCapacity (type, capacity);
	}
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIFilteredQueryResult filterQueryVolumes (NILSSID[] lss,
													 NIFilter filter)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		return
			NIFilteredQueryAgent.filterQueryVolumes (this, lss, filter, null);
	}

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIFilteredQueryResult filterQueryVolumes (NILSSID[] lss,
													 NIFilter filter,
													 NIVolumeGroupID vgid)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		return
			NIFilteredQueryAgent.filterQueryVolumes (this, lss, filter, vgid);
	}

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIResult validateAuxVolumeCapacities
		(NIExtentPoolID poolID, long totalLogicalStorage, long totalPhysicalStorage)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		NIAuxVolumeConverter converter = new NIAuxVolumeConverter ();
		return executeClassAction ("IBM.EssAuxiliaryVolume", poolID,
				converter, "validate",
				converter.toValidateAction (poolID, totalLogicalStorage, totalPhysicalStorage));
		}
		
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult createEncryptionGroup (NIEncryptionGroup egid)
		throws NIUnavailableServerException, NIServerException,
		NIUnsupportedException, NIUnauthorizedServerException 
	{
		if (egid == null) {
			return new NIConfigResultImpl (null, false, 
					-1099694077L);
		}
   		// Only IDs of 1 or less get past this check; larger IDs fail before anything is sent.
   		if (egid.getEncryptionGroupID () > 1) {
			return new NIConfigResultImpl (egid.getID (), false, 
					-1099632604L); 
		}

   		NIESSConverter converter = new NIESSConverter ();
		String keyLabel = egid.getKeyLabel ();
		String secondaryKeyLabel = egid.getSecondaryKeyLabel ();
		// make IPP protocol as the default value if the user is not setting an enum value
		if (egid.getGroupProtocol () == null) {
			((NIEncryptionGroupImpl)egid).setGroupProtocol (NIKeyServerProtocol.IPP);
		}
		NIKeyServerProtocol protocol = egid.getGroupProtocol (); 
		// The label rules are checked before the key-server check, so a label error is reported
		// even when the protocol is also not allowed.
		int failureCode = verifyEncryptionGroupProtocol (protocol, keyLabel, secondaryKeyLabel);
		if (failureCode != 0) {
			return new NIConfigResultImpl (egid.getID (), false, failureCode);
		}
		failureCode = verifyKeyServerProtocol (protocol);
		if (failureCode != 0) {
			return new NIConfigResultImpl (egid.getID (), false, failureCode);			
		}

		// For IPP, a missing secondary label copies the primary, while an explicit secondary equal
		// to the primary is rejected.
		if (protocol == NIKeyServerProtocol.IPP) {
			if (secondaryKeyLabel == null) {
				egid.setSecondaryKeyLabel (keyLabel);
			}
			else if (secondaryKeyLabel.equals (keyLabel)) {
				return new NIConfigResultImpl (egid.getID (), false, 
						-1099688141L);
			}
		}
		else {
			// setting empty string labels to maintain convention that if protocol=KMIP,
			// label string should be empty
			egid.setKeyLabel ("");
			egid.setSecondaryKeyLabel ("");
		}

		NIConfigResult result = executeAction ("IBM.EssStorageFacilityImage", egid
				.getID ().getESS(), converter, "createEncryptionGroup", converter
				.toCreateEncryptionGroupAction (egid));
		// The result is rebuilt so it carries the group's ID, whatever ID executeAction reported.
		NIConfigResult returnResult = new NIConfigResultImpl (egid.getID (), result.isSuccessful (), result.getCode ());
		
		return returnResult;
	}
/**
	 * Verifies that the given key server protocol is allowed.
	 * @return the failure code or 0 if the key server protocol is allowed
	 */
	private int verifyKeyServerProtocol (NIKeyServerProtocol protocol) {
		// Returns the first failing code in list order. An empty list counts as allowed.
		List resultList = new NIVerifyKeyServerProtocolCommandHandler (protocol).process ();	
		NIResult[] results = (NIResult[]) resultList.toArray (new NIResult[resultList.size ()]);
		for (int index = 0; index < results.length; index++) {
			if (! results[index].isSuccessful ()) {
				return results[index].getCode ();
			}
		}
		return 0;
	}
/**
	 * Performs validation on group protocol. If the group protocol =IPP, then the key label
	 * must be supplied and it must not be blank. If the group protocol=KMIP, then both key labels 
	 * must be null or blank. Any other protocol is rejected.
	 * 
	 * @param protocol the protocol; NIKeyServerProtocol.IPP or NIKeyServerProtocol.KMIP
	 * @param keyLabel the key label
	 * @param secondaryKeyLabel the secondary key label
	 * @return the failure code or 0 if the group protocol and labels are valid
	 */
	private int verifyEncryptionGroupProtocol (NIKeyServerProtocol protocol, String keyLabel, 
			String secondaryKeyLabel) {
		if (protocol == NIKeyServerProtocol.IPP) {
			// For IPP only the primary label is required; the secondary may be null and is filled
			// in by the caller. Whitespace-only labels count as blank because of trim.
			if ((keyLabel == null) || (keyLabel.trim ().length () == 0)) {
				logger.error ("For IPP encryption group, key label is required.");
				return -1106046954;	
			}			
		}
		else if (protocol == NIKeyServerProtocol.KMIP) {
			// For KMIP, a non-blank value in either label is rejected, with the same code as a
			// missing IPP label.
			if (((keyLabel != null) && (keyLabel.trim ().length () > 0)) 
					|| ((secondaryKeyLabel != null) && (secondaryKeyLabel.trim ().length () > 0))) {
				logger.error ("For KMIP encryption group, cannot specify key label.");
				return -1106046954;
			}
		}
		else {
			logger.error ("UNKNOWN group protocol");
			return -1106039552;
		}
		return 0;
	}

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult deleteEncryptionGroup (NIEncryptionGroupID egid)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException 
	{
		if (egid == null) {
			return new NIConfigResultImpl (null, false, 
					-1099694077L);
		}
   		// The same ID limit as in createEncryptionGroup applies.
   		if (egid.getID () > 1) {
			return new NIConfigResultImpl (egid, false, 
					-1099632604L); 
		}
		NIESSConverter converter = new NIESSConverter ();
   		NIConfigResult nicr = executeAction ("IBM.EssStorageFacilityImage", egid
				.getESS(), converter, "deleteEncryptionGroup", 
						converter.toDeleteEncryptionGroupAction (egid));
		return new NIConfigResultImpl (egid, nicr.isSuccessful (), nicr.getCode ());
	}
//-----------------------------------------------------------------------------
	/**
	 * This is the backward-compatible version of relabelEncryptionGroup and is
	 * equivalent to calling: 
	 * <code>relabelEncryptionGroup (egid, keyLabel, secondaryKeyLabel, null, null);</code>.
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult relabelEncryptionGroup (NIEncryptionGroupID egid,
			String keyLabel, String secondaryKeyLabel)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException 
	{
		// call the core method with null options
		return relabelEncryptionGroup (egid, keyLabel, secondaryKeyLabel, null);
	}
	
//-----------------------------------------------------------------------------
	/**
	 * This is the backward-compatible version of relabelEncryptionGroup and is
	 * equivalent to calling: 
	 * <code>relabelEncryptionGroup (egid, keyLabel, secondaryKeyLabel, options, null);</code>.
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult relabelEncryptionGroup (NIEncryptionGroupID egid,
			String keyLabel, String secondaryKeyLabel,
			NIEncryptionGroupOption[] options) 
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException 
	{
		// call the core method with a null certificate type
		return relabelEncryptionGroup (egid, keyLabel, secondaryKeyLabel, options, null);
	}

//-----------------------------------------------------------------------------
	/**
	 * Update the labels for the given encryption group. If both labels are null, 
	 * the existing values will be used (as opposed to being nulled out). 
	 * Otherwise the given values overwrite the existing ones; a null secondary label
	 * is set to the key label. If a certificate update option is provided without a
	 * certificate type, the IBM certificate type is used.
	 * <li>Use of this command for KMIP Encryption groups
	 * 	<ul>
	 * 		<li>The only acceptable values for the arguments are actual null or empty
	 * 			strings, otherwise an error result is returned
	 * 	</ul>
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult relabelEncryptionGroup (NIEncryptionGroupID egid,
			String keyLabel, String secondaryKeyLabel, 
			NIEncryptionGroupOption[] options, NIEncyptionGroupCertType type) 
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException 
	{		
		if (egid == null) {
			return new NIConfigResultImpl (null, false, 
					-1099694077L);
		}
   		if (egid.getID () > 1) {
			return new NIConfigResultImpl (egid, false, 
					-1099632604L); 
		}	
   		// The existing group is read first so its protocol decides which label rules apply, and so
   		// its stored labels can be reused.
   		NIQueryEncryptionGroupsResult result = getEncryptionGroups (new NIEncryptionGroupID[]{egid});
		if (result.isSuccessful () && (result.getEncryptionGroups ().size () == 1)) {
	   		NIEncryptionGroup group = (NIEncryptionGroup)result.getEncryptionGroups ().get (0);	
			
	   		if (group.getGroupProtocol () == NIKeyServerProtocol.KMIP) {
				// if for whatever reason an empty string is supplied for non-null values, just
				// allow it in
				if (((keyLabel != null) && (keyLabel.length () != 0)) 
						|| ((secondaryKeyLabel != null) && (secondaryKeyLabel.length () != 0))) {
					logger.error ("For KMIP encryption group, cannot specify key label.");
					return new NIConfigResultImpl (egid, false, 
							-1106046954L);
				}
				keyLabel = "";
				secondaryKeyLabel = "";
			}
			else {
		   		// Passing both labels as null keeps the stored labels instead of clearing them;
		   		// the stored secondary may still be null and is then copied below.
		   		if ((keyLabel == null) && (secondaryKeyLabel == null)) { 
					keyLabel = group.getKeyLabel ();
					secondaryKeyLabel = group.getSecondaryKeyLabel ();
		   		}
		   		if (secondaryKeyLabel == null) {
					secondaryKeyLabel = keyLabel;
				}
				else if (secondaryKeyLabel.equals (keyLabel)) {
					// The code differs from the one createEncryptionGroup returns for the same
					// condition.
					return new NIConfigResultImpl (egid, false, 
							-1099688140L);
				}
			}
   			NIESSConverter converter = new NIESSConverter ();
   			NIEncryptionGroupOption option = null;
   			if (options == null || options.length == 0) {
   				// this is the backward-compatible path
   				option = NIEncryptionGroupRelable.Option;
   			}
   			else {
   				// Only the first option is used; any later ones are ignored.
   				option = options[0];
   				if (option instanceof NIEncryptionGroupCertificateUpdate) {
   					// A certificate update without a type defaults to the IBM type; other options
   					// pass type through unchanged, even when it is null.
   					if (type == null) {
   						type = NIEncyptionGroupCertType.IBM;
   					}
   				}
   			}
   			NIConfigResult nicr = executeAction ("IBM.EssStorageFacilityImage", egid
   					.getESS(), converter, "relabelEncryptionGroup", converter
   						.toRelabelEncryptionGroupAction (egid, keyLabel, secondaryKeyLabel, option, type));
   			return new NIConfigResultImpl (egid, nicr.isSuccessful (), nicr.getCode ());
	   	}
		else if (result.getCode () == -1106046970) {
			logger.error ("querying the existing labels failed, encryption not supported");
			return new NIConfigResultImpl (egid, false, -1106046948L);			
		}
		else if (result.getEncryptionGroups ().size () != 1) {
			logger.error ("couldn't query the given encryption group, ID must be invalid");
			return new NIConfigResultImpl (egid, false, -1106046947L);							
		}
		else {
			logger.error ("unable to successfully query the encryption group, reason code is " 
					+ result.getCode () + ", returning error result");
			return new NIConfigResultImpl (egid, false, 
					-1099688139L);
		}
	}
//-----------------------------------------------------------------------------
}
