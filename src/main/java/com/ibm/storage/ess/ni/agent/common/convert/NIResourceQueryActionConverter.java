package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * A converter that reads the output of a resource or class action into an NI result.
 */
public interface NIResourceQueryActionConverter extends NIResourceConverter {

	/**
	 * @param action   the action's name
	 * @param response the action's responses
	 * @param id       the storage image the action ran on
	 * @return the result, or null when the converter does not read that action
	 */
	public NIResult convertQueryAction(String action, McActionRsp[] response, NIESSID id) throws NIServerException;
}
