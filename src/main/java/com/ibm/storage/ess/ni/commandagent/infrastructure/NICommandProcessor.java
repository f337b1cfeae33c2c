/*
 * Runs one worker thread of a pool that takes NICommand objects from a shared NIQueueConsolidator,
 * executes each one against shared services and response interfaces, and reports completion to a
 * NICommandProcessorMonitor, which is also this thread's group. The worker writes the command and
 * startTime fields, and other threads read them through getCommand, getAuthorizationInfo and
 * getCurrentProcessingTime to see what is running and for how long. stopRunning and cancel end the
 * loop from outside by clearing running. A cancelled processor is replaced through clone, because
 * a finished thread cannot be started again.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.FilterLogger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.util.NIQueueConsolidator;

/**
 * This class provides the underlying processing engine of the command processor threads. 
 * The object pulls requests from the passed in queue. 
 * When a command comes in, the NICommand.execute() method is invoked by the processor object. 
 * The processor records the time when it starts processing for the current command. Once 
 * the NICommand.execute() method has completed, the processor clears the resource set methods
 * just executed and notifies the monitor that processing of the command is complete.
 * 
 * If the NICommand.execute() method throws any exception, the processor waits for the
 * next request in the queue.
 * 
 */
public class NICommandProcessor extends Thread implements Cloneable
{
	//// Static Fields
	
	/**
	 * Fast CCW logger filter 
	 */
	private static final FilterLogger logFilter = new FilterLogger(NILoggerFactory.getLogger(NICommandProcessor.class));
	
	//// Fields
	/** 
	 * This field hold the response interface to be used by the command processor thread 
	 */
	private NIResponseInterface responseInterface;
	
	/**
	 * This field holds the service interface object to be used by the command thread.
	 */
	private NIServicesInterface services;
	
	/** 
	 * This field holds the queue to be dequeued from to pull the next command. 
	 */
	private NIQueueConsolidator queue = null;
	
	/** 
	 * This field holds the state indicating if the command processor is currently running. This field is set
	 * to false to stop the command processor. 
	 */
	private boolean running = false;
	
	/** 
	 * This field holds a unique identifier for each command processor thread 
	 */
	private int number = -1;
	
	/**
	 * This field holds the reference to the monitor to which 
	 * notification happens after processing of a command completes. 
	 */
	private NICommandProcessorMonitor monitor = null;
	
	/** 
	 * This field holds the command object that the command processor is currently invoking the execute method on 
	 */	
	private NICommand command = null;
	
	/**
	 * Start time of response to currently running command. This is used to calculate how long a command has been processing
	 */
	private long startTime;
	
	//// Static Initializers
	
	/* 
	 * The logFilter has the FastCCW messaging/reservation logger set filtered on.
	 */
	static
	{
		// Runs once when the class loads and adds the NIInternalFCCWService logger, keyed by that
		// class name, to the shared filter; run, stopRunning and cancel all get their loggers
		// through logFilter.getLogger.
		logFilter.addFilterLogger(NIInternalFCCWService.class.getName(), NILoggerFactory.getLogger(NIInternalFCCWService.class));
	}
	
	//// Constructors

	/**
	 * Constructor for the command processor which requires the queue, message interface, response interface,
	 * and command processor monitor be passed to the processor. However the command processor does not begin
	 * processing when initially constructed.
	 * 
	 * @param queue to be read and processed from the queue of commands.
	 * @param services the NIServicesInterface
	 * @param responseInterface the NIResponseInterface
	 * @param monitor monitor the command processor monitor that will be notified once processing
	 * for the command is complete.
	 * @param number number representing a unique identifier for the processor within the command processor
	 * instance
	 */
	public NICommandProcessor(NIQueueConsolidator queue, NIServicesInterface services, NIResponseInterface responseInterface, NICommandProcessorMonitor monitor, int number)
	{
		// The monitor is cast to ThreadGroup, so the object passed in must be a ThreadGroup
		// subclass or construction fails with ClassCastException; the thread name carries the
		// number so traces can tell processors apart.
		super((ThreadGroup) monitor, "NICommandProcessor " + number);
		this.queue = queue;
		this.services = services;
		this.responseInterface = responseInterface;
		this.number = number;
		this.monitor = monitor;
		// As a daemon thread, a processor blocked in dequeue does not keep the JVM alive.
		this.setDaemon(true);
	}

	//// Methods
	
	/**
	 * This method is what the thread runs to process a NICommand. It first pulls a command from the queue
	 * and execute on that command. Once the command successfully completes, the monitor will be updated.
	 * Before and after the processor begins executing a command it will log a message to the agent trace. 
	 */
	public void run()
	{
		running = true;
		// A startTime of 0 marks the processor as idle, so getCurrentProcessingTime reports 0
		// until a command actually starts executing.
		startTime = 0;
		while(running)
		{
			// The logger is chosen from the command field as it stands before dequeue; after the
			// first pass, the finally block has always reset that field to null.
			LoggerInterface logger = logFilter.getLogger(command);
			try
			{
				long queueStart = System.currentTimeMillis();
				// Blocks until a command arrives; an interrupt delivered while waiting here ends
				// up in the InterruptedException handler below.
				command = (NICommand) queue.dequeue();
				long queueWaitTime = System.currentTimeMillis() - queueStart;
				String clientType = "Internal";
				// Any failure along getID().getClientID().getClientType(), such as a null link,
				// leaves the label as "Internal"; the value only feeds the two trace lines.
				try{clientType = command.getID().getClientID().getClientType();}catch(Exception e){}
				logger.debug_general("CP#" + number + ": Executing command: " + command.getID() + " after waiting for " + queueWaitTime + " ms. clientType:" + clientType);
				// startTime is taken after the queue wait, so getCurrentProcessingTime measures
				// execution alone; the time spent waiting on the queue is only logged.
				startTime = System.currentTimeMillis();
				command.execute(services, responseInterface);
				long elapsedTime = System.currentTimeMillis() - startTime;
				logger.debug_general("CP#" + number + ": Done executing command: " + command.getID() + ", it costs " + elapsedTime + " ms. clientType:" + clientType);
				command.clearResourceSetMethods();
				// The monitor is notified only when execute returns normally; a command that
				// throws is logged by a handler below and is never passed to
				// updateProcessorComplete.
				monitor.updateProcessorComplete(number, command);
				command = null;
			} catch (InterruptedException e)
			{
				// Thread.interrupted is static and clears this thread's interrupt flag, so the
				// next dequeue blocks normally if running is still true; stopRunning reads this
				// same flag to decide whether to join.
				this.interrupted();
				logger.debug_general("processor interrupted", NICommandProcessor.class.getSimpleName(), "run", null);
			} catch (Exception e)
			{
				logger.error("Unexpected exception occurred");
				logger.throwable(e);
			} catch(OutOfMemoryError err)
			{
				//run the garbage collector to hopefully free up more memory
				command = null;
				// Clearing command first drops this thread's reference to the failing command
				// before the collection request, and the loop then goes on to the next dequeue.
				logger.error("OOM occurred, attempting recovery");
				logger.debug_general("before GC call, free mem: " + Runtime.getRuntime().freeMemory());
				System.gc();
				this.yield();
				logger.debug_general("after GC call, free mem: " + Runtime.getRuntime().freeMemory());
				logger.throwable(err);
			}finally
			{
				// Runs on every path, so between commands getCommand and the other getters return
				// null and getCurrentProcessingTime returns 0.
				command = null;
				startTime = 0;
			}
		}
		// Reached only after running is false, which stopRunning or cancel set; the monitor
		// receives this processor's number.
		monitor.processorEnded(number);
	}
	
	/**
	 * Method to stop the command processor from running indefinitely. This method will interrupt
	 * the thread waiting to dequeue a command, and if interrupted the processor will exit gracefully.
	 * If the thread is not interrupted, this method waits for it to exit before returning.
	 * @throws InterruptedException
	 */
	public void stopRunning() throws InterruptedException
	{
		// Clearing running first makes the loop exit after its current pass, whatever the
		// interrupt below achieves.
		running = false;
		// Sets this thread's interrupt flag, which wakes a blocked dequeue with
		// InterruptedException.
		interrupt();
		
		// if interrupted, processor is likely waiting on queue.dequeue() - exit cleanly
		// if not, then processor is in execute, wait for it to finish
		this.yield();
		// isInterrupted does not clear the flag; the worker clears it by calling interrupted() in
		// run. A cleared flag therefore leads to a join that waits until run returns, while a flag
		// that is still set lets this method continue without waiting.
		if(!this.isInterrupted())
		{
			this.join();
		}

		//If there is an executing command then have the command know we are dying	
		if(command != null)
		{
			try
			{
				// Only reached when command is still set, which cannot happen after the join has
				// completed, because the loop's finally block nulls the field; the callback tells
				// the command that no response will follow.
				command.callback(new NIUnavailableServerException(6, "Command agent is shutting down. Command execution started but response will not be sent back."));
			} catch (Exception e)
			{
				LoggerInterface logger = logFilter.getLogger(command);
				logger.error("Encountered a problem cancelling currently executing command.");
				logger.throwable(e);
			}
		}	
	}

	/**
	 * This method will get me the identifier for the client associated with the command that this command processor is currently processing
	 * @return authorization info of the client that the command processor is currently running command for 
	 */
	public NIAuthorizationInfo getAuthorizationInfo()
	{
		// Returns null while idle; otherwise the value comes from the current command.
		return (command == null) ? null : command.getAuthorizationInfo();
	}
	
	/**
	 * This method will get me the connect of the client that the command processor is currently processing 
	 * @return client connection token of client that the command processor is currently running command for
	 */
	public String getClientConnectionToken()
	{
		// The token is the client ID's toString value; it is null while idle.
		return (command == null) ? null : command.getID().getClientID().toString();
	}
	
	
	/**
	 * This method will get me the identifier for the command processor.
	 * @return the number ID of the command processor
	
	 */
	public int getNumber()
	{
		return this.number;
	}
	
	/**
	 * This method will get me how long the command processor has been processing the current command
	 * or 0 if the command processor is not processing a command
	 * @return long time in milliseconds the command processor has spent processing the current command
	 */
	long getCurrentProcessingTime()
	{
		// Example: with startTime 10000 and a current time of 10250 this returns 250; while
		// startTime is 0 it returns 0 rather than the raw current time.
		return(startTime == 0) ? startTime : System.currentTimeMillis() - startTime;
	}
	
	/**
	 * This method notifies the currently running command that it was forcefully timed out, stops the
	 * processing loop and lowers the priority of this thread
	 */
	@SuppressWarnings("deprecation")
	public void cancel()
	{

		//If there is an executing command then have the command know we are going to interrupt the stuck thread	
		if(command != null)
		{
			LoggerInterface logger = logFilter.getLogger(command);
			try
			{
				logger.warning("Cancelling command: " + command);
				// Tells the running command it has timed out; if the callback throws, the error is
				// logged and the cancel still goes ahead.
				command.callback(new NITimeoutServerException(0, "Thread hung while processing command, command forcefully timed out"));
			} catch (Exception e)
			{
				logger.error("Encountered a problem cancelling currently executing command.");
				logger.throwable(e);
			}
		}		
		//Stop the current thread
		running = false;
		// The thread itself is neither interrupted nor stopped. Clearing running makes the loop
		// exit once the current execute returns, and clearing command makes the getters report
		// this processor as idle at once.
		command = null;
		// Minimum priority gives a thread that is still stuck a smaller share of the CPU relative
		// to the other processors.
		this.setPriority(Thread.MIN_PRIORITY);
	}
	
	/**
	 * This method will create a new copy of the type NICommandProcessor based on the fields from the 
	 * calling NICommandProcessor.
	 * @return a reference to a clone the NICommandProcessor
	 */
	public Object clone()
	{
		// A Thread object cannot be started twice, so this builds a new, unstarted processor with
		// the same queue, services, response interface, monitor and number; the caller must start
		// it.
		return new NICommandProcessor(queue, services, responseInterface, monitor, number);
	}

	/**
	 * This method gets the current command being processed by the processor
	 * @return current command or null if no command is being executed
	 */
	public NICommand getCommand()
	{
		return this.command;
	}
}
