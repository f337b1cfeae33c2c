package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICopyServicesCommand;
import com.ibm.storage.ess.ni.command.extensions.NILogicalConfigCommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.lang.reflect.Method;

/**
 * Invocation handler for sending NICommands to the appropriate servers.
 * Samas / Node Descriptor Array
 * Samas / Volumes
 * Samas / Array Sites
 * Samas / Ranks
 * Samas / Extent Pools
 * Samas / Disks
 * Samas / Common methods that are not understood.
 */

public class NIConfigInvocationHandler
    extends NISFIServiceInvocationHandler
{
    /**
     * Compared with the invoked Method object. It stays null if the lookup fails, and then only
     * the name rules below apply.
     */
    Method queryVolumeSerialMethod;

    /**
     * HARD and VOLINIT are matched anywhere in the method name; the other names must match
     * exactly.
     */
    private static final String HARD = "HARD";
    private static final String VOLINIT = "VolInit";
    private static final String QUERYSPACEEFFICIENTVOLUME = "querySpaceEfficientVolume";
    private static final String RELEASEALLOCATEDSPACE = "releaseAllocatedSpace";
    private static final String QUERYVOLUMEHOSTACCESSINFO = "queryVolumeHostAccessInfo";
    private static final String QUERYVOLSOFTFENCESTATUS = "queryVolSoftFenceStatus";
    private static final String RESETVOLSOFTFENCESTATUS = "resetVolSoftFenceStatus";
    private static final String SYNCQUERYSPACEEFFICIENTVOLUME = "syncQuerySpaceEfficientVolume";
    private static final String QUERYSTORAGECONTROLLERSTATUS = "queryStorageControllerStatus";
    private static final String RESETVOLSPIDFENCESTATUS = "resetVolSPIDFenceStatus";
    
    /**
     * Constructor for the NIConfigInvocationHandler
     * @param rcc the reliable communications client pointer
     */
    public NIConfigInvocationHandler(NIReliableCommunicationsClient rcc)
    {
        super(rcc);
        try
        {
               // Only the overload that takes a single NILSSID is matched. A missing method is
               // ignored and leaves the field null.
               queryVolumeSerialMethod = NILogicalConfigurationService.class.getDeclaredMethod("queryVolumeSerial",
                  new Class[]{NILSSID.class});
        }
        catch(NoSuchMethodException nse)
        {
        }
    }

    /**
     * WSWS decides what servers to send the command to based on rules contained
     * in this class
     * @param method the method
     * @param args the arguments to the method
     * @param parameterTypes the types of the parameters
     * @return the command(s)
     */
    protected NICommand[] getCommands(Method method, Object[] args, Class[] parameterTypes)
    throws NIParameterInvalidServerException
    {
       
        if (((queryVolumeSerialMethod!=null) && queryVolumeSerialMethod.equals(method)) ||
             method.getName().indexOf(HARD) >= 0 || method.getName().indexOf(VOLINIT) >= 0 ||
             method.getName().equals(QUERYSPACEEFFICIENTVOLUME) || 
             method.getName().equals(SYNCQUERYSPACEEFFICIENTVOLUME) || method.getName().equals(RELEASEALLOCATEDSPACE) 
             || method.getName().equals(QUERYVOLUMEHOSTACCESSINFO) || method.getName().equals(QUERYVOLSOFTFENCESTATUS) 
             || method.getName().equals(RESETVOLSOFTFENCESTATUS)|| method.getName().equals(QUERYSTORAGECONTROLLERSTATUS)
             || method.getName().equals(RESETVOLSPIDFENCESTATUS))
        {
            // For these methods, the address info says which argument and which shape (list, pair,
            // target or source, resource) carry the ESS.
            NIAddressInfo addrInfo = NICSAddresser.findAddressInfo(args);
            
            String serverName = getServerName(method, args, parameterTypes, addrInfo);

            // One command per server. An ESS name "X" gives "X0" and "X1", and the two commands
            // are then linked as peers.
            NICopyServicesCommand[] commands = new NICopyServicesCommand[2];
            for (int cnt = 0; cnt < commands.length; cnt++)
            {
                commands[cnt] = new NICopyServicesCommand(method, args, addrInfo);
                commands[cnt].getAddress().setDestinationAddress(new NIMessageRouterAddress(1, serverName + cnt));
            }
            commands[0].setPeerID(commands[1].getID());
            commands[1].setPeerID(commands[0].getID());
            return commands;
        }
        else
        {

            // We now get the server name...
            String serverName = getServerName(method,args,parameterTypes);

            NILogicalConfigCommand[] commands = new NILogicalConfigCommand[2];
            for (int cnt = 0; cnt < commands.length; cnt++)
            {
                commands[cnt] = new NILogicalConfigCommand(method, args);
                commands[cnt].getAddress().setDestinationAddress(new NIMessageRouterAddress(1, serverName + cnt));
            }
            commands[0].setPeerID(commands[1].getID());
            commands[1].setPeerID(commands[0].getID());
            return commands;
        }
    }

    /**
     * Search for the server name from the ResourceID
     * @param rid resource from which we find the server name
     * @return the server name of the resource
     */
    protected String findServerName(NIResourceID rid)
    {
        // Empty when the ID has no ESS, which leaves destinations of just "0" and "1". A null rid
        // throws, and getServerName turns that into NIParameterInvalidServerException.
        String name = "";
        NIESSID essId = rid.getESS();
        if(essId != null)
        {
            name = essId.toString();
        }
        return name;
    }


    /**
     * ESSNI decides what server to send the command based upon the parameters.
     * In principle, this can send the command to CSM1 or CSM0.
     * @param method the method
     * @param args the arguments to the method
     * @param parameterTypes the types of the parameters
     * @return the name of the server
     */
    protected String getServerName(Method method, Object[] args, Class[] parameterTypes)
                                        throws NIParameterInvalidServerException
    {
        String serverName = null;
        int i=0;
        try
        {
            // The first matching parameter wins and later ones are ignored. Arrays use element 0
            // only. Null is returned when no parameter matches.
            for (i = 0; i < parameterTypes.length; i++)
            {
                if(NIResourceID.class.isAssignableFrom(parameterTypes[i]))
                {
                    serverName = findServerName((NIResourceID)args[i]);
                    break;
                }
                if(NIResource.class.isAssignableFrom(parameterTypes[i]))
                {
                    NIResourceID rid = ((NIResource)args[i]).getID();
                    serverName = findServerName(rid);
                    break;
                }
                if(NIResourceID[].class.isAssignableFrom(parameterTypes[i]))
                {
                    NIResourceID rid = ( (NIResourceID[])args[i])[0];
                    serverName = findServerName(rid);
                    break;
                }
                if(NIResource[].class.isAssignableFrom(parameterTypes[i]))
                {
                    NIResourceID rid = ((NIResource[])args[i])[0].getID();
                    serverName = findServerName(rid);
                    break;
                }
            }
        }
        catch(Exception e)
        {
            // A null argument, empty array or failed cast is reported with the argument at the
            // index reached, which is the one being examined.
            throw new NIParameterInvalidServerException(2, args[i]);
        }

        return serverName;
    }

    /**
     * 
     * Samas decides what server to send the command based upon the parameters.
     * In principle, this can send the command to CSM1 or CSM0.  Samas is a special
     * case in that one of the NIVolumeReleaseSpaceList, NIArrayChkSpcOpt, NIArrayMdfyPacingOpt 
     * contains the information that is needed.  Therefore, we must check positional parameters here
     * in order to determine the correct endpoint.
     * 
     * 
     * @param method the method
     * @param args the arguments to the method
     * @param parameterTypes the types of the parameters
     * @return the name of the server
     * @throws NIParameterInvalidServerException exception if parameters don't take correct form
     */
    private String getServerName(Method method, Object[] args, Class[] parameterTypes, NIAddressInfo addrInfo) throws NIParameterInvalidServerException
    {
        String serverName = null;
        Object primaryObject = null;
        // A negative elementNumber means the ESS is in the first argument.
        primaryObject = args[ (addrInfo.elementNumber < 0) ? 0:addrInfo.elementNumber];

        // Only the first element of a list decides the server. A wrong shape here throws a runtime
        // exception, which is not converted to NIParameterInvalidServerException.
        if(addrInfo.list)
        {
            if(addrInfo.pair)
            {
                // For pairs, the target flag chooses the target's ESS; otherwise the source's ESS
                // is used.
                if(addrInfo.target)
                {
                    serverName = ( (NIResourceIDPair[])primaryObject)[0].getTarget().getESS().toString();
                }
                else
                {
                    serverName = ( (NIResourceIDPair[])primaryObject)[0].getSource().getESS().toString();
                }
            }
            else
            {
                if(addrInfo.resource)
                {
                    serverName = ( (NIResource[])primaryObject)[0].getID().getESS().toString();
                }
                else
                {
                    serverName = ( (NIResourceID[])primaryObject)[0].getESS().toString();
                }
            }
        }
        else
        {
            serverName = ( (NIResourceID)primaryObject).getESS().toString();
        }
        return serverName;
    }

}
