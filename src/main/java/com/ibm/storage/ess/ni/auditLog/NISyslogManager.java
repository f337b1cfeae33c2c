/*
 * Manages remote syslog server entries on this HMC by running one shell script with different
 * argument lists and turning its exit codes into reason codes. Create, modify and delete first
 * compare the requested HMC id with this HMC's id. They then build the script arguments from the
 * request and run the script, and on a zero exit they restart the syslog service and map that
 * restart's exit code instead. Query starts the script with --queryServer, parses its key=value
 * output into server objects tagged with this HMC's id, and filters them by the requested IDs.
 * Callers get the single shared instance from getSyslogManager.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NISyslogServer;
import com.ibm.storage.ess.ni.application.results.NISyslogConfigQueryResult;
import com.ibm.storage.ess.ni.identifiers.NISyslogServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.resource.NISyslogServerImpl;
import com.ibm.storage.ess.ni.results.NISyslogConfigQueryResultImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.util.NIProcessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

public class NISyslogManager
{
    private static final Logger logger = NILoggerFactory.getLogger(NISyslogManager.class);

    /**
     * Lazily created shared instance, set and read only inside the synchronized getSyslogManager.
     */
    private static NISyslogManager syslogManager = null;

    private final static String RS_SYSLOG_UTILS = "/opt/esshmc/bin/rsRSyslogUtils.sh";

    /**
     * Argument list that restarts the syslog service; create, modify and delete pass it after the
     * script exits 0.
     */
    private final static String[] RS_SYSLOG_UTILS_RESTART = {"--restartService"};

    // get hmc ID
    private static int hmcId = (NIMessageRouterMetaData.getEssServerName().equals("HMC1")) ? 1 : 2;
    
    /**
     * Private, so instances come only from getSyslogManager.
     */
    private NISyslogManager() {}

    /**
     * Once created, the same instance is returned on every call; synchronized so that concurrent
     * first calls cannot create two instances.
     */
    public synchronized static NISyslogManager getSyslogManager()
    {
        if (syslogManager == null)
        {
            try
            {
                syslogManager = new NISyslogManager();
            }
            catch (Exception e)
            {
                logger.throwable(e);
                syslogManager = null;
            }
        }
       
        return syslogManager;
    }

    /**
     * Maps a script exit code to the reason code returned to callers. 0 stays 0; 100, 101, 102 and
     * 106 get their own values; any other value, including -1 when no exit code was obtained, gets
     * the default failure code. Only 101 depends on forceDisRpt: true gives -1099688130 and false
     * gives -1099688129, and deleteSyslogServer checks for the latter value.
     */
    private int getReasonCode(int exitCode, boolean forceDisRpt)
    {
        int rc = 0;
        
        switch (exitCode)
        {
           case 0:
               rc = 0;                         //Success
               break;

           case 100:
              rc = -1099688131;
               break;

           case 101:
               if (forceDisRpt)
               {
                   rc = -1099688130;
               }
               else
               {
                   rc = -1099688129;
               }
               break;

           case 102:
               rc = -1099688123;
               break;

           case 106:
               rc = -1099688119;
               break;

           default:
               rc = -1099688122;
               break;
        }

        return rc;
    }

    /**
     * Returns 0 without running anything when the server's HMC id is neither 0 nor this HMC's id.
     * Otherwise the script adds the server with protocol tcp. The result is the mapped exit code
     * of the add, or, when the add exits 0, the mapped exit code of the service restart, so a
     * failed restart is reported even though the entry was added.
     */
    public int createSyslogServer(NISyslogServer syslogServer)
    {
       logger.debug_general(syslogServer.toString());

        // check against the input hmc
        int hmcIdIn = syslogServer.getHMC();

        // check hmc id
        if (!runOnCurrentHMC(hmcIdIn))
        {
           logger.debug_general("hmcId = " + hmcIdIn + ". Won't run on this HMC");
           return 0;
        }
        
        int rc = 0;
        int exitCode = -1;
        String[] parm;

        parm = constructCreateParameter(syslogServer);

        if (parm == null)  // invalid syslog server ID
        {
           rc = -1099694077;
           return rc;
        }

        exitCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, parm, null, null);
        logger.debug_general("Return code = " + exitCode);

        if (exitCode == 0)  // need to restart after successful create
        {
            rc = restartSyslogServer();
            rc = getReasonCode(rc, true);
        }
        else
        {
            rc = getReasonCode(exitCode, true);
        }

        return rc;
    }

    private int restartSyslogServer()
    {
        // Returns the raw exit code; each caller maps it with getReasonCode.
        int exitCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, RS_SYSLOG_UTILS_RESTART, null, null);

        return exitCode;
    }

    /**
     * Works like createSyslogServer but sends only the fields whose setters were recorded on the
     * object. A failed modify is mapped with forceDisRpt true and a failed restart with false, so
     * an exit code of 101 yields different reason codes in the two steps.
     */
    public int modifySyslogServer(NISyslogServer syslogServer)
    {
       logger.debug_general(syslogServer.toString());

       // check against the input hmc
       int hmcIdIn = syslogServer.getHMC();

        // check hmc id
        if (!runOnCurrentHMC(hmcIdIn))
        {
           logger.debug_general("hmcId = " + hmcIdIn + ". Won't run on this HMC");
           return 0;
        }

        int rc = 0;
        int exitCode = -1;
        String[] parm;

        parm = constructModifyParameter(syslogServer);

        if (parm == null) //invalid request
        {
           rc = -1099694077;
           return rc;
        }

        exitCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, parm, null, null);
        logger.debug_general("Return code = " + exitCode);

        if (exitCode == 0)
        {
            rc = restartSyslogServer();
            rc = getReasonCode(rc, false);
        }
        else 
        {
            rc = getReasonCode(exitCode, true);
        }

        return rc;
    }

    /**
     * Removes one server by name. The exit code is mapped with forceDisRpt false. A successful
     * removal is followed by a restart whose mapped exit code becomes the result, while an exit
     * code of 101, which maps to -1099688129, is returned as 0 without a restart.
     */
    public int deleteSyslogServer(NISyslogServerID syslogServerID, int hmcIdIn)
    {
       logger.debug_general(syslogServerID.toString());

       // check hmc id
       if (!runOnCurrentHMC(hmcIdIn))
       {
          logger.debug_general("hmcId = " + hmcIdIn + ". Won't run on this HMC");
          return 0;
       }

       int rc = 0;
       int exitCode = -1;
       // Wrapped in an array because the argument builder takes several IDs; a null ID or one
       // without a name leaves only --removeServer in the arguments.
       NISyslogServerID[] serverIds = {syslogServerID};

       String[] parm = constructQueryOrDeleteParameter(serverIds, false);

       if (parm == null)  // invalid syslog server ID
       {
           rc = -1099694077;
           return rc;
       }

       exitCode = NIProcessUtil.runAndGetExitCode(RS_SYSLOG_UTILS, parm, null, null);
       logger.debug_general("Return code = " + exitCode);
       rc = getReasonCode(exitCode, false);

       if (exitCode == 0)
        {
            rc = restartSyslogServer();
           rc = getReasonCode(rc, false);
        }
       else if (rc == -1099688129)
       {
           rc = 0; // treated as success
        }

       return rc;
    }

    /**
     * When the HMC id does not match, returns an empty successful result, since a query is not an
     * error there. Otherwise it lists every server the script reports. If syslogServerIDs is
     * non-null, only entries whose ID equals one of its elements are kept, so an empty array gives
     * an empty list while null returns everything.
     */
    public NISyslogConfigQueryResult querySyslogServer(NISyslogServerID[] syslogServerIDs, int hmcIdIn)
    {
        List<NISyslogServerImpl> serverList = new ArrayList<NISyslogServerImpl>(0);
       int rc = 0;

       // check hmc id
       if (!runOnCurrentHMC(hmcIdIn))
       {
          logger.debug_general("hmcId = " + hmcIdIn + ". Won't run on this HMC");
              // this is only query, don't return error if not on current HMC
           return new NISyslogConfigQueryResultImpl(serverList, true, rc);
       }

       int exitCode = -1;
       String[] parm = {"--queryServer"};

       Process p = NIProcessUtil.startProcess(RS_SYSLOG_UTILS, parm, null, null);

       if (p != null && p.getInputStream() != null)
       {
          try
          {
             // Output is read fully before waitFor, because a child process that fills its output
             // pipe blocks and would never exit. If parsing throws, serverList stays the empty
             // list and exitCode stays -1, so the result carries the default failure code.
             serverList = parseQueryOutput(p);
             exitCode = p.waitFor();
             logger.debug_general("Return code = " + exitCode);
          }
          catch (Exception e)
          {
             logger.throwable(e);
          }
          finally
          {
             p.destroy();
          }

          rc = getReasonCode(exitCode, false);

          List<NISyslogServerImpl> results = null;
          if (syslogServerIDs == null)
          {
              results = serverList;
          }
          else 
          {
              results = new ArrayList<NISyslogServerImpl>();
              // Output order is kept, and an entry is added once per matching element, so
              // duplicate IDs in the request produce duplicate entries.
              for (NISyslogServerImpl entry : serverList)
              {
                  for (int i = 0; i<syslogServerIDs.length; i++) 
                  {
                      if ((syslogServerIDs[i] != null) && syslogServerIDs[i].equals(entry.getID()))
                      {
                          results.add(entry);
                      }
                  }
              }
          }

          return new NISyslogConfigQueryResultImpl(results, rc == 0, rc);
       }
       else
       {
           // The process could not be started or has no output stream; the result carries the same
           // default failure code that getReasonCode gives for unknown exit codes.
           return new NISyslogConfigQueryResultImpl(serverList, false, -1099688122L);
       }
    }

    private List<NISyslogServerImpl> parseQueryOutput(Process p)
    {
       List<NISyslogServerImpl> serverList = new ArrayList<NISyslogServerImpl>();

       Scanner s = new Scanner(p.getInputStream());
       s.useDelimiter("=|\n");

       NISyslogServerImpl newServer = null;

       if (s.hasNext() && "NAME".equalsIgnoreCase(s.next().trim()))
       {
          String key = "NAME"; // handle iteration, always starts at "NAME"
          while (key !=  null)
          {
             key = key.trim();
             String valueTemp = s.next();
             if (valueTemp == null) // something wrong, return what we had
             {
                break;
             }

             String value = valueTemp.trim();

             // A NAME key finishes the server built so far: it is tagged with this HMC's id, its
             // recorded setter actions are cleared, and it is added before the next server is
             // started.
             if ("NAME".equalsIgnoreCase(key))
             {
                if (newServer != null)
                {
                    newServer.setHMC(hmcId);
                    newServer.clearActions();
                   serverList.add(newServer);
                   newServer = null;
                }

                NISyslogServerID serverId = new NISyslogServerID(value);
                newServer = new NISyslogServerImpl(serverId);
             }
             else if ("IP".equalsIgnoreCase(key))
             {
                 newServer.setIp(value);
             }
             else if ("PORT".equalsIgnoreCase(key))
             {
                 // A non-numeric port throws NumberFormatException, which ends parsing and is
                 // caught in querySyslogServer.
                 newServer.setPort(Integer.parseInt(value));
             }
             else if ("STATE".equalsIgnoreCase(key))
             {
                // Any STATE value other than ACTIVE, ignoring case, becomes 0; likewise any ONLINE
                // value other than Y.
                if ("ACTIVE".equalsIgnoreCase(value))
                {
                    newServer.setState(1);
                }
                else
                {
                    newServer.setState(0);
                }
             }
             else if ("ONLINE".equalsIgnoreCase(key))
             {
                if ("Y".equalsIgnoreCase(value))
                {
                    newServer.setAccessState(1);
                }
                else
                {
                    newServer.setAccessState(0);
                }
             }
             else  // something not expected
             {
                 // An unknown key stops parsing; servers already completed are returned, but the
                 // one still being built is not added.
                 break;
             }

             // handle iteration
             if (s.hasNext())
             {
                 key = s.next();
             }
             else // end parsing
             {
                if (newServer != null)  //this handles the last server in the list
                {
                    newServer.setHMC(hmcId);
                    serverList.add(newServer);
                    newServer.clearActions();
                }

                break;
             }
          }
       }

       return serverList;
    }

    /**
     * Always builds a full add command. For example, state 1 and port 514 give --protocol tcp
     * --port 514 --state active, and any state other than 1 gives inactive.
     */
    private String[] constructCreateParameter(NISyslogServer serverInfo)
    {
       String name = ((NISyslogServerID) serverInfo.getID()).getServerName();
       String addr = serverInfo.getIP();
       int port = serverInfo.getPort();
       int state = serverInfo.getState();

       return new String[]{"--addServer", "--name", name, "--addr", addr,
                           "--protocol", "tcp", "--port", new Integer(port).toString(),
                           "--state", (state == 1) ? "active" : "inactive"};
    }

    /**
     * Casts to NISyslogServerImpl to read the recorded setter names, and each of setIP, setPort
     * and setState found adds its option. If only setPort was recorded the result is
     * --modifyServer --name, the name, --port and the port; with nothing recorded only the name is
     * sent.
     */
    private String[] constructModifyParameter(NISyslogServer serverInfo)
    {
       String name = ((NISyslogServerID) serverInfo.getID()).getServerName();
       Vector action = ((NISyslogServerImpl)serverInfo).getActions();
       int state = serverInfo.getState();
       List<String> parmList = new ArrayList<String>();

       parmList.add("--modifyServer");
       parmList.add("--name");
       parmList.add(name);

       if (action.contains("setIP"))
       {
          parmList.add("--addr");
          parmList.add(serverInfo.getIP());
       }
       if (action.contains("setPort"))
       {
          parmList.add("--port");
          int port = serverInfo.getPort();
          parmList.add(new Integer(port).toString());
       }
       if (action.contains("setState"))
       {
             parmList.add("--state");
             parmList.add((state == 1) ? "active" : "inactive");
        }

       return parmList.toArray(new String[parmList.size()]);
    }

    /**
     * Builds --queryServer or --removeServer, then --name and a comma-joined list of names,
     * skipping null IDs and IDs without a name. For example, IDs a, null, b give --removeServer
     * --name a,b, and with no usable names only the verb remains.
     */
    private String[] constructQueryOrDeleteParameter(NISyslogServerID[] serverIDs, boolean queryOnly)
    {
       String[] parm = null;
       Vector paramArray = new Vector();
       boolean first = false;
       StringBuffer nameSbf = null;

       if (queryOnly)
       {
          paramArray.add("--queryServer");
       }
       else // delete
       {
          paramArray.add("--removeServer");
       }

       if (serverIDs != null)
       {
          nameSbf = new StringBuffer(); // construct names as a comma separated list

          for (NISyslogServerID sid : serverIDs)
          {
             if (sid != null && sid.getServerName() != null)
             {
                // first becomes true once --name has been added, so each later name is preceded by
                // a comma instead of another --name.
                if (!first)
                {
                    first = true;
                    paramArray.add("--name");
                }
                else
                {
                    nameSbf.append(",");
                }

                nameSbf.append(sid.getServerName());
             }
          }

          if (nameSbf.toString().length() != 0)
          {
             paramArray.add(nameSbf.toString());
          }
       }

       parm = (String[])paramArray.toArray(new String[paramArray.size()]);

       return parm;
    }
    // check against input hmc number 
    //   hmcId of 0 will run on either hmc
    //   an integer value of hmcId equal to the current hmc
    private boolean runOnCurrentHMC(int checkHmcId)
    {
        if (checkHmcId == 0 || checkHmcId == hmcId)
        {
            return true;
        }
        return false;
    }
    
    //check against the input HMC id. 
    //   if true then successful to proceed the current HMC
    public boolean runOnlyOnCurrentHMC(int checkHmcId)
    {
        // Unlike runOnCurrentHMC, an id of 0 gets no special treatment, but any non-matching id
        // still passes when dual HMCs are not configured.
        if (checkHmcId == hmcId)
        {
            return true;
        }
        if (!NISecurityUtil.dualHMCsConfigured()) 
        {
            return true;
        }
        return false;
    }
    
}
