/*
 * Routes performance-service proxy calls to servers. The two SledRunner report methods become two
 * commands, one for each of two servers whose names are built from the ESS of the first argument.
 * The four performance sample queries become a single command for HMC1 that is flagged as a sample
 * query. Every other method's commands come from a NICSInvocationHandler. combineArrays is
 * overridden so that two SledRunner result arrays are coalesced rather than handled by the parent.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.results.NISledRunnerResultCoalescer;

import java.lang.reflect.Method;

public class NIPerfServiceInvocationHandler extends NISFIServiceInvocationHandler {

	/**
	 * The SledRunner Report Resource Method name
	 */
	private static final String METHOD_GET_SLEDRUNNER_CLASS_REPORTS = "getSledRunnerClassReports";
	
	/**
	 * The SledRunner Report Resource Method name
	 */
	private static final String METHOD_GET_SLEDRUNNER_RESOURCE_REPORTS = "getSledRunnerResourceReports";
	
	/**
	 * The performance sample query method name
	 */
	private static final String METHOD_GET_SYSTEM_PERFORMANCE_SAMPLES = "getSystemPerformanceSamples";
	/**
	 * The performance sample query method name
	 */
	private static final String METHOD_GET_POOL_PERFORMANCE_SAMPLES = "getPoolPerformanceSamples";
	/**
	 * The performance sample query method name
	 */
	private static final String METHOD_GET_IOPORT_PERFORMANCE_SAMPLES = "getIOPortPerformanceSamples";
	/**
	 * The performance sample query method name
	 */
	private static final String METHOD_GET_RANK_PERFORMANCE_SAMPLES = "getRankPerformanceSamples";
	
	/**
	 * Handler building the commands for all other methods
	 */
	private NICSInvocationHandler csh;

	public NIPerfServiceInvocationHandler(NIReliableCommunicationsClient rcc) {
		super(rcc);
		// The delegate is created once and shares this handler's communications client, so
		// commands it builds for other methods use the same pipeline.
		csh = new NICSInvocationHandler(rcc);
	}

    protected NICommand[] getCommands(Method method, Object[] args, Class[] parameterTypes) throws NIParameterInvalidServerException {
    	NICommand[] commands = null;

    	if (METHOD_GET_SLEDRUNNER_CLASS_REPORTS.equals(method.getName()) || METHOD_GET_SLEDRUNNER_RESOURCE_REPORTS.equals(method.getName())) {
			// A missing first argument makes getServerName throw before any command is created.
			String essServerName = getServerName(method, args, parameterTypes);		  
			commands = new NICommand[2];
			for (int i=0; i<commands.length; i++) {
				commands[i] = new NICommand(method, args);
				// Each command gets address type 1 and the ESS name followed by its index. For
				// example, an ESS string "E" gives the servers "E0" and "E1". Both commands are
				// built from the same args array.
				NIMessageRouterAddress destAddress = 
					new NIMessageRouterAddress(1,
							( essServerName + i ));
				commands[i].getAddress().setDestinationAddress(destAddress);
			}
    	}
		else if (METHOD_GET_SYSTEM_PERFORMANCE_SAMPLES.equals(method.getName())
			|| METHOD_GET_IOPORT_PERFORMANCE_SAMPLES.equals(method.getName())
			|| METHOD_GET_POOL_PERFORMANCE_SAMPLES.equals(method.getName())
			|| METHOD_GET_RANK_PERFORMANCE_SAMPLES.equals(method.getName())) {
			commands = new NICommand[1];
			NIMessageRouterAddress destAddress = 
				new NIMessageRouterAddress(2, 
				  "HMC1");  //just send to the first HMC
			commands[0] = new NICommand(method, args);
			commands[0].getAddress().setDestinationAddress(destAddress);
			// Only these four sample queries set this flag. All other paths leave it as NICommand
			// creates it.
			commands[0].setPerformanceSampleQuery(true);
		}
		else 
			commands = csh.getCommands(method, args, parameterTypes);
    	
    	// The commands are null only if the delegate returned null.
    	return commands;
    }
    
    
    private String getServerName(Method method, Object[] args, Class[] parameterTypes) throws NIParameterInvalidServerException {
		
		// A null args array, an empty one, or a null first argument is rejected with the same
		// exception.
		if ((args == null) || (args.length < 1) || (args[0] == null))
			throw new NIParameterInvalidServerException(2, args);
		
		Object parm1 = args[0];
		
		// When the first argument is an array, only its first element picks the server. That
		// element must be non-null.
		if (parm1.getClass().isArray()) {
			parm1 = ((Object[])args[0])[0];
		} else {
			parm1 = args[0];
		}
		if (parm1 == null)
			throw new NIParameterInvalidServerException(2, args);
		
		// Any argument that is not an NIResource is cast to NIResourceID.
		if (parm1 instanceof NIResource)
			return ((NIResource)parm1).getID().getESS().toString();
		else
			return ((NIResourceID)parm1).getESS().toString();
    }
    
    
    protected Object combineArrays(Object[] responses) {
    	boolean sledRunner = false;
    	int numRespond = 0;
		// Counts the non-null responses and notes whether any of them is a NISledRunnerResult
		// array.
		for (int i=0; i<responses.length; i++) {
			if (responses[i] != null) {
				numRespond++;
				if (responses[i] instanceof NISledRunnerResult[])
					sledRunner = true;
			}
		}

		//if this is sled runner just do the two servers as a special case
		if (sledRunner && numRespond == 2)			
	        return NISledRunnerResultCoalescer.coalesce(
	        		(NISledRunnerResult[])responses[0], (NISledRunnerResult[])responses[1]);
		else
			return super.combineArrays(responses);
    }

}
