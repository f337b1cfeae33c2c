/*
 * Resolves a FRU ID to the drive row whose serial number matches and runs one resource manager
 * action on it, with no action input, through an inline converter that only supplies the select
 * string.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.host.NISCSIHostConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.services.NIFRURepairService;

/**
 * The storage node's repair of field replaceable units: the drives (rows of IBM.EssDDM, named by
 * their serial number), which the resource manager readies for replacement.
 */
public class NIFRURepairServiceAgent extends NIConfigServiceAgent implements NIFRURepairService
{
	/**
	 * Runs the resource manager's action prepareForService on the drive of the FRU ID; one result,
	 * this node's.
	 */
	@Override
	public NIConfigResult[] prepareFRUForService(NIFRUID fruID) throws NIServerException
	{
		return new NIConfigResult[] { executeAction("IBM.EssDDM", fruID, new NIResourceConverter()
		{
			public NIResource toResource(McAttribute[] attrs)
			{
				// The converter here only selects rows; it builds no resource from them.
				return null;
			}

			public String toSelectString(NIResourceID id)
			{
				// The ID is cast back to NIFRUID, so it must be the FRU ID given to executeAction.
				// The serial number is quoted the same way the host converter quotes values.
				return "serialNumber==" + NISCSIHostConverter.quote(((NIFRUID) id).getSerialNumber());
			}
		}, "prepareForService", null) };
	}
}
