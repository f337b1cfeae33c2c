/*
 * Singleton thread that sends batches of commands through a message router and pairs each reply
 * with the command that asked for it. send registers every command ID in two maps: one to the
 * batch's shared NIGroupCTB and one to its position in the batch. It then sends each command and
 * blocks in waitForResponse. Meanwhile run receives replies and hands each one to its batch. Both
 * maps are guarded by the ctbMap lock, and waitForResponse removes a batch's entries once it
 * finishes waiting.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIGroupCTB;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.IOException;
import java.util.HashMap;

public class NIInternalMessageRouterSender extends Thread
{

   private Logger logger = NILoggerFactory.getLogger(NIInternalMessageRouterSender.class);
   private NIMRCommandCommunicator communicator = null;
   private NIMessageRouterAddress dest = null;
   /**
    * Both maps are keyed by command ID and always read or written under the ctbMap lock. indexMap
    * gives the slot in the batch for a reply.
    */
   private HashMap<NICommandID, NIGroupCTB> ctbMap = new HashMap<NICommandID, NIGroupCTB>();
   private HashMap<NICommandID, Integer> indexMap = new HashMap<NICommandID, Integer>();
   private boolean isRunning;
   private boolean isConnected;
   private static NIInternalMessageRouterSender sender;
   
   public static synchronized NIInternalMessageRouterSender getInstance()
   {
      if (sender == null)
      {
         sender = new NIInternalMessageRouterSender();
         // The receiving thread is started only if the first connection attempt succeeds;
         // otherwise send retries later.
         if (sender.isConnected())
            sender.start();
      }
      return sender;
   }
   
   private NIInternalMessageRouterSender()
   {
      // dest is also stamped on every outgoing command as its return address, so replies come back
      // to this communicator.
      dest = new NIMessageRouterAddress(27, NIMessageRouterMetaData.getEssServerName());
      communicator = new NIMRCommandCommunicator(dest);
      isConnected = connectToMR();
   }
   
   private boolean connectToMR()
   {
      // Returns false when there is no communicator or connect throws; the failure is logged.
      boolean connected = false;
      if (communicator != null)
      {
         try 
         {
            connected = communicator.connect();
         }
         catch (NIMessageRouterException e)
         {
            logger.error("Failed to connect to MR");
            logger.throwable(e);
         }
  
      }
      return connected;
   }
   
   public NICommand[] send(NICommand[] commands, long timeoutMillis)
   {
	   // Each send retries the connection while disconnected and starts the receiver once it
	   // connects.
	   if (!isConnected)
	   {
		   isConnected = connectToMR();
		   if (isConnected)
	           start();
	   }
	   
      NIGroupCTB ctb = new NIGroupCTB(commands);
      
      if (isConnected)
      {
    	  // Indexes for the whole batch are recorded first. Each ctbMap entry is added just before
    	  // its own command is sent, so the receiver, which checks ctbMap first, finds both
    	  // entries.
    	  for (int i = 0; i < commands.length; i++)
    	  {
    		  commands[i].getAddress().setReturnAddress(dest);
    		  synchronized (ctbMap)
    		  {
    			  indexMap.put(commands[i].getID(), Integer.valueOf(i));
    		  }
    	  }
    	  for (int i = 0; i < commands.length; i++)
    	  {
    		  synchronized (ctbMap)
    		  {
    			  ctbMap.put(commands[i].getID(), ctb);
    		  }
    		  // A command that cannot be sent gets no reply: it counts as answered with none.
    		  if (!communicator.send(commands[i]))
    			  ctb.processResponse(null, i);
    	  }
    	  // For a batch of 3 commands and a timeout of 5000, this blocks for up to 5000 ms.
    	  return waitForResponse(ctb, timeoutMillis);
      }
      else
      {
    	  // Nothing was sent, so the caller gets the responses held by a fresh CTB.
    	  return ctb.getResponses();
      }
   }
   
   private NICommand[] waitForResponse(NIGroupCTB ctb, long timeoutMillis)
   {
      synchronized (ctb)
      {
	    try
	    {
	       // Skips waiting when the batch has already succeeded. A timeout of 0 makes Object.wait
	       // wait with no limit.
	       if (!ctb.getSuccess())
	          ctb.wait(timeoutMillis);
	    }
	    catch (InterruptedException e)
	    {
	       // After an interrupt, whatever responses are already held are returned.
	       logger.warning("Waiting for response interrupted.");
	    }
      }
      NICommand[] responses = ctb.getResponses();
      NICommand[] commands = ctb.getCommands();
      
      // Entries are removed under the same lock the receiver uses, so later replies for these IDs
      // are ignored. They were put under the commands' IDs: a missing reply leaves a null response.
      synchronized (ctbMap)
      {
    	  for (int i = 0; i < commands.length; i++)
    	  {
    	       ctbMap.remove(commands[i].getID());
    	       indexMap.remove(commands[i].getID());
    	  }
      }

      return responses;
   }
   
   public boolean isConnected()
   {
	   return isConnected;
   }
   
   public void run()
   {
      isRunning = true;
      // A reply whose ID is no longer registered, for example after its batch timed out, is
      // dropped. Receive errors are logged and the loop keeps going.
      while (isRunning)
      {
    	  NICommand command = null;
         try
         {
            command = communicator.receive();
            synchronized (ctbMap)
            {
               if (ctbMap.containsKey(command.getID()))
                  ctbMap.get(command.getID()).processResponse(command, indexMap.get(command.getID()).intValue());
            }
         }
         catch (NIMessageRouterException e)
         {
            logger.throwable(e);
         }
         catch (InterruptedException e)
         {
            logger.throwable(e);
         }
         catch (IOException e)
         {
               logger.throwable(e);
         }
      }
   }

   public synchronized void terminate()
   {
      if (isRunning)
      {
         // The interrupt and the cleared flag let the loop exit once the current receive returns
         // or throws.
         interrupt();
         isRunning = false;
      }
   }
}
