/*
 * Each trace method looks up its own signature on NITraceService by reflection and hands it, with
 * its arguments, to the private passOn. That method sends the call on through
 * NIHMCPhysicalConfigurationServiceAgent.passOn. Int arguments are boxed into the Object array,
 * while the parameter type given is int.class, so that getMethod finds the interface method. If
 * the node does not answer, the caller gets NIUnavailableServerException; an exception raised on
 * the node is thrown again here.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.option.NIKonaOption;
import com.ibm.storage.ess.ni.services.NITraceService;

/**
 * The console's trace service: the PE packages and statesaves are the nodes' own, so each request
 * is passed on to the node of the storage image that its option names, and the node's answer is
 * returned.
 */
public class NIHMCTraceServiceAgent implements NITraceService {

	public NIConfigResult createPEPackage(NIESSID essID, NIKonaOption option) throws NIServerException {
		// passOn relies on this order: the storage image ID first, the option second.
		return passOn("createPEPackage", new Class[] { NIESSID.class, NIKonaOption.class }, new Object[] { essID, option });
	}

	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option) throws NIServerException {
		return passOn("markStateSaveCopied", new Class[] { NIESSID.class, NIKonaOption.class }, new Object[] { essID, option });
	}

	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option, String statesave) throws NIServerException {
		return passOn("markStateSaveCopied", new Class[] { NIESSID.class, NIKonaOption.class, String.class },
				new Object[] { essID, option, statesave });
	}

	public NIConfigResult markStateSaveCopied(NIESSID essID, NIKonaOption option, String statesave, int type)
			throws NIServerException {
		// The int is boxed for the Object array, but int.class stays in the type array, since
		// getMethod needs the primitive parameter type.
		return passOn("markStateSaveCopied", new Class[] { NIESSID.class, NIKonaOption.class, String.class, int.class },
				new Object[] { essID, option, statesave, Integer.valueOf(type) });
	}

	public NIConfigResult updateSSlist(NIESSID essID, NIKonaOption option) throws NIServerException {
		return passOn("updateSSlist", new Class[] { NIESSID.class, NIKonaOption.class }, new Object[] { essID, option });
	}

	public NIConfigResult updateSSlist(NIESSID essID, NIKonaOption option, int type) throws NIServerException {
		return passOn("updateSSlist", new Class[] { NIESSID.class, NIKonaOption.class, int.class },
				new Object[] { essID, option, Integer.valueOf(type) });
	}

	/**
	 * Passes the trace call on to the node the option names: the storage image's node of the
	 * option's server number.
	 */
	private NIConfigResult passOn(String name, Class[] types, Object[] args) throws NIServerException {
		try {
			// The node name is the ID's text followed by the option's server number: ID text "X"
			// with server 0 gives "X0". A call whose type list does not match an NITraceService
			// method fails before anything is sent.
			return (NIConfigResult) NIHMCPhysicalConfigurationServiceAgent.passOn(NITraceService.class.getMethod(name, types), args,
					args[0].toString() + ((NIKonaOption) args[1]).getServerNumber());
		} catch (NoSuchMethodException e) {
			// This is thrown only if NITraceService has no method with these parameter types. It
			// is reported with code 2, as getPassword does.
			throw new NIServerException(2, e.toString());
		}
	}
}
