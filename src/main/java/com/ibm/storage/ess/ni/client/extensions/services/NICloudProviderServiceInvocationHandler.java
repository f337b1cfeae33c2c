package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NICloudServiceProvider;
import com.ibm.storage.ess.ni.application.results.NICSPConfigResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.results.NICSPConfigResultImpl;
import com.ibm.storage.ess.ni.services.NICloudProviderService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Invocation handler for the cloud service provider services
 */
public class  NICloudProviderServiceInvocationHandler extends NISFIServiceInvocationHandler
{
	/**
	 * Lookup name for the delete method used during rollback; it must match the
	 * NICloudProviderService method name exactly, since calls are matched on Method.getName().
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NISFIServiceInvocationHandler.class);

    public static final String CREATE_CLOUD_METHOD    = "createCloudServiceProvider";
    public static final String QUERY_CLOUD_METHOD = "getCloudServiceProvider";
    public static final String DELETE_CLOUD_METHOD = "deleteCloudServiceProvider";

    /**
     * Constructor for the NICloudProviderServiceInvocationHandler
     * @param rcc the reliable communications client pointer
     */
    public NICloudProviderServiceInvocationHandler(NIReliableCommunicationsClient rcc)
    {
        super(rcc);
    }

    /**
     * Samas desides what server to send the command based upon the parameters.
     * @param method the method to invoke
     * @param args   the arguments to the method
     * @return the name of the server
     */
    private String getServerName(Method method, Object[] args) throws NIParameterInvalidServerException
    {
        // Stays empty when there are no arguments or the method is not recognized; the
        // destinations then become just "0" and "1".
        String serverName = "";

        if ((args != null) && (args.length > 0))
        {
           if (method.getName().equals(CREATE_CLOUD_METHOD))
           {
               if ((args[0]!=null) && args[0].getClass().isArray())
               {
                    // Assumes the array's element type is NICloudServiceProvider; any other array
                    // type throws ClassCastException here.
                    NICloudServiceProvider[] cspArray = (NICloudServiceProvider[])args[0];
                    if ((cspArray != null) && (cspArray.length > 0))
                    {
                        // Only the first provider's ESS decides the destination, so all entries
                        // are expected to be on the same ESS.
                        NICloudServiceProvider csp = cspArray[0];
                        serverName = csp.getID().getESS().toString();
                    }
               }
           }
           else if (method.getName().equals(QUERY_CLOUD_METHOD) ||
                    method.getName().equals(DELETE_CLOUD_METHOD))
           {
               if ((args[0]!=null) && args[0].getClass().isArray())
               {
                    NICloudServiceProviderID[] ids = (NICloudServiceProviderID[])args[0];
                    if ((ids != null) && (ids.length > 0))
                    {
                        NICloudServiceProviderID id = ids[0];
                        serverName = id.getESS().toString();
                    }
               }
               else if ((args[0]!=null) && (args[0] instanceof NIESSID))
               {
                   serverName = ((NIESSID)args[0]).toString();
               }
           }
        }
        return serverName;
    }

    /**
     * WSWS decides what servers to send the command to based on rules contained
     * in this class
     * @param method the method
     * @param args   the arguments to the method
     * @param parameterTypes the types of the parameters
     * @return the command(s)
     */
    @Override
    protected NICommand[] getCommands(Method method, Object[] args, Class[] parameterTypes)
                                                        throws NIParameterInvalidServerException
    {
        // We now get the server name...
        String serverName = getServerName(method, args);

        // Always one command per server: an ESS name "X" gives destinations "X0" and "X1" on
        // router address type 1.
        NICommand[] commands = new NICommand[2];
        for (int cnt = 0; cnt < commands.length; cnt++)
        {
            commands[cnt] = new NICommand(method, args);
            commands[cnt].getAddress().setDestinationAddress(new NIMessageRouterAddress(1, serverName + cnt));
        }
        // Each command carries the other's ID, so the pair is linked as peers.
        commands[0].setPeerID(commands[1].getID());
        commands[1].setPeerID(commands[0].getID());
        return commands;
    }
    

    /**
     * Setup a rollback command.
     * @param givenIDs Already created CSP IDs
     * @param results previous results
     * @return the results of the rollback attempt
     */
   public Object rollback(NICloudServiceProviderID[] givenIDs, NICSPConfigResult[] results) throws NIParameterInvalidServerException
    {
        // If we only got a result from one server, there is nothing to rollback...it is done!
        if ((results != null) &&
            (results.length == 1))
        {
            // The input array is returned unchanged, not a new rollback result.
            return results;
        }

        NICommand[] rollbackCommands = new NICommand[2]; // TODO: This need to be dynamic!!!
        List returnedResult = new ArrayList();
       
        Class[] rollbackParameterTypes;
        Method rollbackMethod;

        Object rollbackResult = null;
        
        // Let's figure out the correct method to invoke
        try 
        {
            rollbackParameterTypes = new Class[]{NICloudServiceProviderID[].class};
            // Rollback is a delete looked up by its exact NICloudServiceProviderID[] signature. If
            // the lookup fails, the original results are returned.
            rollbackMethod = NICloudProviderService.class.getMethod(DELETE_CLOUD_METHOD, rollbackParameterTypes);
        }
        catch (Exception overall)
        {
            logger.error("Getting method deleteCloudServer hit an exception");
            logger.throwable(overall);
            return results;
        }


        // Now we can get the commands (one per server)
        NICommand[] retCommands = getCommands(rollbackMethod, new Object[]{givenIDs}, new Class[]{NICloudServiceProviderID[].class});

        try
        {
            // Any exception from sending or processing is logged below and swallowed. Pairs
            // collected so far are still returned.
            rollbackResult = super.processResults(rcc.sendGroup(retCommands));

            if (rollbackResult != null)
            {
                // Assumes processResults returns an NICSPConfigResult array for the delete method.
                NICSPConfigResult[] rollbackResults = (NICSPConfigResult[]) rollbackResult;
                for(int j = 0; j < rollbackResults.length; j++)
                {
                    NICSPConfigResult rollbackRes = rollbackResults[j];
                    NICSPConfigResult failedResult = null;
                    NICSPConfigResult succesResult = null;
                    int i = 0;
                    // Looks for the failed and the successful original result that share this
                    // rollback result's resource ID. The stop test runs at the top of the next
                    // pass, once both have been found.
                    for (i = 0; i < results.length; i++)
                    {
                        NICSPConfigResult result = results[i];
                        if ((failedResult!=null) && (succesResult!=null))
                        {
                            break;
                        }
                        else if(result.getResourceID().equals(rollbackRes.getResourceID()) &&
                                (!result.isSuccessful()))
                        {
                            failedResult = result;
                        }
                        else if(result.getResourceID().equals(rollbackRes.getResourceID()) &&
                                result.isSuccessful())
                        {
                            succesResult = result;
                        }
                    }
                    //If the rollback result is for the same location
                    if ((succesResult != null) && (rollbackRes.getLocation() == succesResult.getLocation()))
                    {
                        // The failed original and the flagged rollback result are added together,
                        // so the returned array holds them in that order.
                        returnedResult.add(failedResult);
                        ((NICSPConfigResultImpl)rollbackRes).setRollbackFlag(true);
                        returnedResult.add(rollbackRes);
                    }
                }
             }
             else
             {
                logger.error("Results for CSP creation rollback are null");
             }
        }
        catch (Exception overall)
        {
            logger.error("Operation rollback CSP creation hit an  exception");
            logger.throwable(overall);
            // Do nothing, leaving it as best effort at this point
        }

        // Returns only the collected pairs: an empty array when nothing matched, when the results
        // were null, or after an exception.
        return returnedResult.toArray(new NICSPConfigResult[0]);
    }
}
