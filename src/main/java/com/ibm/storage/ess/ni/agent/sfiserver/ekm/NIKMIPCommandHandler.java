/*
 * Subclasses build a batch of commands, and process sends each one through the shared static
 * communicator. It then blocks on an NIGroupCTB until the responses arrive or a timeout passes,
 * and flattens the response payloads into one list of results. Responses come back separately: a
 * caller finds the owning handler with getHandler by command ID and passes the response to
 * processCommand, which files it at that command's index in the group. setCommunicator must be
 * called before process, and both maps hold a command ID only while its batch is in flight.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIGroupCTB;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIResultImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NIKMIPCommandHandler
{
    private static final Logger logger = NILoggerFactory.getLogger(NIKMIPCommandHandler.class);
    protected static NIMRCommandCommunicator communicator = null;

    /**
     * Maps each command ID to its position in the current batch. sendCommands fills and empties
     * it, and processCommand reads it to place a response.
     */
    protected Map<NICommandID, Integer>              commandIndexMap = new HashMap<NICommandID, Integer>();
    /**
     * Shared by all handlers so an incoming response can be routed back to the handler that sent
     * it. It is synchronized because sending and receiving may run on different threads. If two
     * handlers in flight use the same command ID, the later entry replaces the earlier one.
     */
    protected static Map<NICommandID, NIKMIPCommandHandler> commandHandlerMap = Collections.synchronizedMap(new HashMap<NICommandID, NIKMIPCommandHandler>());
    /**
     * 120 * 1000 = 120000 milliseconds, two minutes, passed to Object.wait.
     */
    private static final int         WAIT_TIMEOUT = 120 * 1000;

    /**
     * The group for the batch in flight. Each sendCommands replaces it, so processCommand reports
     * to the batch this handler sent last.
     */
    private NIGroupCTB               groupCTB;

    public static void setCommunicator(NIMRCommandCommunicator commandCommunicator)
    {
        communicator = commandCommunicator;
    }

    public static NIMRCommandCommunicator getCommunicator()
    {
        return communicator;
    }

    
    /**
     * Returns the batch to send, or null when it cannot be built; process turns null into a single
     * failed result.
     */
    protected abstract NICommand[] constructCommands();

    public List process()
    {

        NICommand[] commands = constructCommands();

        // Nothing is sent in this case, and the caller gets a one-element list holding a failed
        // NIResultImpl with code 2.
        if (commands == null)
        {
            List list = new ArrayList();
            list.add(new NIResultImpl(false, 2L));
            return list;
        }

        return sendCommands(commands);
    }

    protected List sendCommands(NICommand[] commands)
    {
	    // Registration happens before any send, so a response that arrives at once can already be
	    // routed to this handler and index.
	    for(int i=0; i<commands.length; i++){
	    	commandIndexMap.put(commands[i].getID(), new Integer(i));
	    	commandHandlerMap.put(commands[i].getID(), this);
    	}
        groupCTB = new NIGroupCTB(commands);

        for(int i = 0; i < commands.length; i++){
            // A failed send is recorded as a null response at that command's index so the group
            // still counts it; combineResponses later skips the null.
            if( ! communicator.send(commands[i])){
                NICommandID id = commands[i].getID();
                logger.error("Failed to send command " + commands[i] + ", use a null response instead.");
                
                int index = (commandIndexMap.get(id)).intValue();
                groupCTB.processResponse(null, index);
            }
        }

        // Wait for the response
        NICommand[] responses = waitForResponse(groupCTB);

        // Every command is unregistered after the wait, including those that never answered, so
        // getHandler returns null for late responses.
        for(int i = 0; i < commands.length; i ++){
      	  commandIndexMap.remove(commands[i].getID());
      	  commandHandlerMap.remove(commands[i].getID());
        }

        return combineResponses(responses);
    }

    
	/**
	 * Walks the responses in batch order and skips null entries. A checkException failure is only
	 * logged, and the data is still read. An NIResult[] payload adds each element, a single
	 * NIResult adds one, and any other non-null payload is logged and dropped. For example,
	 * payloads [r1,r2], null and r3 give [r1,r2,r3].
	 */
	private List combineResponses(NICommand[] commands)
	{
	    List list = new ArrayList();
	
	    for(int i = 0; i < commands.length; i ++){
	    	
	    	if(commands[i] != null){
	            try {
					commands[i].checkException();
				} catch (Exception e) {
					logger.error("Exception caught for Performance query response " + i);
					logger.throwable(e);
				}

	            Object obj = commands[i].retrieveResponseData();
	
	            if(obj instanceof NIResult[]){
	                NIResult[] perf = (NIResult[]) obj;
	                if(perf != null && perf.length > 0){
	                    for(int x = 0; x < perf.length; x ++)
	                        list.add(perf[x]);
	                }
	            }else if(obj instanceof NIResult){
	            	list.add(obj);
	            }else if(obj != null){
	                logger.error("Unrecognized response data format " + obj);
	            }
	    	}
    	}

	    return list;
	}

    public void processCommand(NICommand command)
    {
        Integer idx = commandIndexMap.get(command.getID());
        
        // IDs not in this handler's current batch are only logged at debug level.
        if( idx != null){
            int x = idx.intValue();
            groupCTB.processResponse(command, x);
        }else   
            logger.debug_general("Receiving response for command id " + command.getID() + ", but is not the one expected!");
    }
    
    /**
     * Waits on the group's monitor only if it has not already reported success, and returns after
     * a notify, the timeout or an interrupt; an interrupt is logged, not rethrown. It returns
     * whatever the group holds then, so after a timeout some slots may still be null.
     */
    public NICommand[] waitForResponse(NIGroupCTB ctb)
    {
        synchronized (ctb) {
            try{
                if(! ctb.getSuccess()){
                    ctb.wait(WAIT_TIMEOUT);
                }
            } catch (InterruptedException e) {
                logger.warning("Response interrupted.");
            }
        }

        NICommand[] responses = ctb.getResponses();

        return responses;
    }
    
	/**
	 * Returns null when no batch in flight has sent a command with this ID.
	 */
	public static NIKMIPCommandHandler getHandler(NICommand command)
	{
		return commandHandlerMap.get(command.getID());
	}

}
