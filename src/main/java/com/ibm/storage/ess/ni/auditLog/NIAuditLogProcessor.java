/*
 * Runs as a thread that takes finished commands off the shared audit response queue and turns each
 * into audit log lines. processResponse builds a lookup key from the method name, qualified by
 * service name, session, file type or nothing depending on the service, and asks the audit table
 * for an entry ID. logEntries fills the single reused logEntry, calls a converter method found by
 * reflection for per-command details, and writes each line to the audit file handler and usually
 * to the syslog handler. Successful policy results then trigger one extra entry per user security
 * action through the second logEntries overload.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.server.NIClientConnection;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.results.NIPolicyResultImpl;
import com.ibm.storage.ess.ni.security.common.NIUserSecurityAction;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * This thread waits for newly received requests/responses.
 * Based on received request/response, it decides what audit 
 * log entries should be written and calls NIAuditLogFileHandler
 * to write log.
 * 
 *
 */
public class
NIAuditLogProcessor extends Thread
{
	private static final Logger logger = NILoggerFactory.getLogger(NIAuditLogProcessor.class);
	/**
	 * Converter names are this prefix plus the method name with its first letter upper-cased, e.g.
	 * "assignVolumes" becomes "convertAssignVolumes".
	 */
	private static final String CMD_CONVERT_PREFIX = "convert";
	private static final Class[] CMD_CONVERT_ARGS = { NICommand.class };
	private static final Class[] SECURITY_ACTION_CONVERT_ARGS = { NIUserSecurityAction.class };
	
	private NIAuditLogCommandResponseQueue	responseQueue;
	private NIAuditLogTable auditLogTable = NIAuditLogTable.getInstance();

	private String logLocation = "";
	private boolean running = false;
	
	// objects used by multiple methods, created here to minimize memory use
	private NIAuditLogEntryImpl logEntry = new NIAuditLogEntryImpl();   // used to construct log entry
	private NIAuditLogFileHandler fileHandler = NIAuditLogFileHandler.getInstance();
	private NIAuditLogSyslogFileHandler syslogFileHandler  = NIAuditLogSyslogFileHandler.getAuditLogSyslogFileHandler();
	private NIAuditLogCommandConverter commandConverter = new NIAuditLogCommandConverter();
	
	public
	NIAuditLogProcessor()
	{
		super("NIAuditLogProcessor");
		responseQueue = NIAuditLogCommandResponseQueue.getInstance();
		logLocation = NIAuditLogUtil.getLogLocation();
		// shutdown clears this flag, but the loop tests it only between dequeues, so a blocked
		// dequeue must return or be interrupted first.
		running = true;
	}

	public void
	run()
	{
		// wait for new requests/responses
		running = true;

		while (running)
		{
			try
			{
				NICommand cmd = responseQueue.dequeue();
				processResponse(cmd);
			}
			catch (InterruptedException e)
			{
				// if we get interrupted, we'll just check again and see if
				// we should keep going.

				interrupted();
				// Clears the interrupt status so a pending interrupt is not carried into the next
				// dequeue call.
				logger.debug_general("processor interrupted", "NIAuditLogProcessor", "run", null);
			}
			catch (Exception e)
			{
				// The broad catch keeps the thread alive when one command fails to process.
				logger.error("Unexpected error occurred");
				logger.throwable(e);
			}
		}
	}
	
	private void
	processResponse(NICommand command)
	{
		// Internal FCCW commands are not audited
		if (command.getServiceName().equals("com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService"))
		{
			return;
		}
		
		// clear the previous entry
		logEntry.reset();
		
		// The table key starts as the bare method name and some services qualify it below, e.g. a
		// FlashCopy method "x" becomes "com.ibm.storage.ess.ni.services.NIFlashCopyService.x".
		String methodName = command.getMethodName();
		
		if (command.getServiceName().equals("com.ibm.storage.ess.ni.services.NIFlashCopyService") ||
			command.getServiceName().equals("com.ibm.storage.ess.ni.services.NIPPRCService"))
		{
			methodName = command.getServiceName() + 
						 "." + 
						 methodName;
		}
		else if (command.getServiceName().equals("com.ibm.storage.ess.ni.services.NISessionService"))
		{
			Object[] parameters = command.getParameters();
			NISession[] session = null;
			for (int i = 0; i < parameters.length; i++)
			{
				if (parameters[i] instanceof NISession[])
				{
					session = (NISession[])parameters[i];
					break;
				}
			}
			if (session != null && session.length > 0)
			{
				// Only the first session in the first NISession[] parameter is appended, as
				// "method.<session>".
				methodName += "." +
							 session[0].toString();
			}
		}
		else if (command.getServiceName().equals("com.ibm.storage.ess.ni.services.NIFileManagementService"))
		{
			Object[] parameters = command.getParameters();
			if ("exportFile".equals(methodName) ||
			    "importFile".equals(methodName))
			{
				// The second parameter is taken as the file type, giving keys such as
				// "exportFile.<type>".
				String fileType = parameters[1].toString(); 
				methodName += "." + fileType;
			}
		}
		else if (command.getServiceName().equals("com.ibm.storage.ess.ni.services.NIHostConfigurationService"))
		{
			if ("unassignVolumes".equals(methodName) ||
			    "assignVolumes".equals(methodName))
			{
				methodName = command.getServiceName() + "." + 
				             methodName;
			}
		
		}
		// A null ID means the table has no entry for this key and the command is not audited.
		String entryID = auditLogTable.getEntryID(methodName);
		// If null, there is no audit log entry for it.
		if (entryID != null)
		{
			// get log entries
			boolean hasError = false;
			
			try
			{
				// Deal with exception first.  If 
				// exception occurred, checkException will 
				// throw it.
				command.checkException();
				
			}
			catch (Exception e)
			{
				hasError = true;
				// Failed commands are always logged; successful ones below are logged only when
				// they returned response data.
				logEntries(entryID, command);
			}

			if (!hasError)
			{
				Object data = command.retrieveResponseData();
				if (data != null)
				{
					logEntries(entryID, command);
				}
			}
			
		} // if entryID <> null
	}
	
	// In case of NIPolicyResult, this command writes
	// one entry for EVERY user security action.
	private void
	logEntries(String entryID, NICommand command)
	{
		NIAuditLogTableEntry entry =	auditLogTable.getEntry(entryID);
		String userName = getUserName(command);
		String clientType = getClientType(command);
		if (entry == null)
		{
			logger.error("Invalid audit log entry, entryID = " + entryID);
			return;
		}
		
		// Static fields from the table entry go in first, then the per-call user, client type,
		// location and time.
		logEntry.setStaticFields(entry);

		// get other items
		logEntry.setUserName(userName);
		logEntry.setClientType(clientType);
		logEntry.setLogLocation(logLocation);
		logEntry.setTime();
		
		// Now, get command-specific fields.  Call
		// custom log constructor by method name

		if (command.getParameters().length == 0)
		{
			// With no parameters the entry gets exit code -1 and the method returns before writing
			// anything.
			logEntry.setExitCode("-1");
			return;
		}

		// The converter name uses the raw method name, not the service-qualified key built in
		// processResponse.
		String commandClass = command.getMethodName(); 

		StringBuffer converterMethodName = new StringBuffer(CMD_CONVERT_PREFIX);
		converterMethodName.append(commandClass.substring(0, 1).toUpperCase());
		converterMethodName.append(commandClass.substring(1));

		Vector<NIAuditLogCommandInfo> varFields = new Vector<NIAuditLogCommandInfo>();
		try
		{
			// Fails if the method name does not map to 
			// a converter method.
			varFields = (Vector) NIAuditLogCommandConverter.class.getDeclaredMethod(converterMethodName.toString(), CMD_CONVERT_ARGS).
			                  invoke(commandConverter, new Object[] {command});
		}
		catch (Exception e)
		{
			logger.throwable(e);
		}
		
		// Each command info produces one line in the audit file and one in syslog format; with
		// none, only the audit file gets a line.
		if (varFields.size() > 0)
		{
			for (int i = 0; i < varFields.size(); i++)
			{
				logEntry.setCommandInfo(varFields.elementAt(i));
				fileHandler.output(logEntry.toString());
				syslogFileHandler.output(NIAuditLogEntryFormatter.formatEntry(logEntry, false));
			}
		}
		else
		{
			fileHandler.output(logEntry.toString());
		}
		
		Object responseData = command.retrieveResponseData();
		if (responseData != null)
		{
            // Policy results are handled after the command's own lines, reusing logEntry for each
            // security action.
            if (responseData instanceof NIPolicyResult)
            {
                NIPolicyResult result = (NIPolicyResult)responseData;
                if (result.isSuccessful())  // only log successful security actions
                {
                	Vector userSecurityActions = 
                		((NIPolicyResultImpl)responseData).getUserSecurityActions();
                	if (userSecurityActions != null)
                	{
                		for (Enumeration e = userSecurityActions.elements(); e.hasMoreElements();)
                		{
                			NIUserSecurityAction action = (NIUserSecurityAction)e.nextElement();
                			logEntries(userName, clientType, action);
                		}
                	}
                }
            }
        }
	}
	
	// Write log entries for user security actions
	private void
	logEntries(String userName, 
			   String clientType, 
			   NIUserSecurityAction action)
	{
		// The action's method name serves both as the table key and as the base of the converter
		// name.
		String methodName = action.getMethodNameCalled();
		String entryID = auditLogTable.getEntryID(methodName);
		NIAuditLogTableEntry entry =	auditLogTable
			.getEntry(entryID);
		// Unlike the command path, a missing table entry is skipped here without logging an error.
		if (entry != null)
		{
			logEntry.setStaticFields(entry);
			
			logEntry.setUserName(userName);
			logEntry.setClientType(clientType);
			logEntry.setLogLocation(logLocation);
			logEntry.setTime();
			
			StringBuffer converterMethodName = 
				new StringBuffer(CMD_CONVERT_PREFIX);
			converterMethodName.append(
					methodName.substring(0, 1).toUpperCase());
			converterMethodName.append(methodName.substring(1));
			
			Vector<NIAuditLogCommandInfo> varFields = 
				new Vector<NIAuditLogCommandInfo>();
			try
			{
				// Fails if the method name does not map to 
				// a converter method.
				varFields = (Vector) NIAuditLogCommandConverter.class.getDeclaredMethod(converterMethodName.toString(), 
						                        SECURITY_ACTION_CONVERT_ARGS).
						                        invoke(commandConverter, new Object[] {action});
				
			}
			catch (Exception e)
			{
				logger.throwable(e);
			}
			
			// The null check also covers a converter that returns null.
			if (varFields != null && varFields.size() > 0)
			{
				for (int i = 0; i < varFields.size(); i++)
				{
					logEntry.setCommandInfo(varFields.elementAt(i));
					fileHandler.output(logEntry.toString());
					syslogFileHandler.output(NIAuditLogEntryFormatter.formatEntry(logEntry, false));
				}
			}
			else
			{
				fileHandler.output(logEntry.toString());
			}
		}
	}
	
	private String getUserName(NICommand cmd)
	{
		NIClientConnection client = null;
		String userName = "";
		NICommunicationServer commServer = null;
 		
		try 
		{
			// If the communication server cannot be obtained, or the client is unknown, the user
			// name stays empty.
			commServer = NICommunicationServer.getInstanceOf();
		}
		catch (Exception e)
		{
			logger.error("Failed to get NICommunicationServer");
			logger.throwable(e);
			return userName;
		}
		client = commServer.getClient(cmd.getID().getClientID());
		if (client != null)
		{
		    userName =
		    	client.getAuthenticationInfo().getUsername();
		}
		return userName;
	}
	
	private String getClientType(NICommand cmd)
	{
		// Any missing link in the command, ID or client ID chain yields an empty client type
		// instead of an exception.
		if (cmd != null && cmd.getID() != null && cmd.getID().getClientID() != null)
		{
			return cmd.getID().getClientID().getClientType();
		}
		else
		{
			return "";
		}
	}
	
	public void
	shutdown()
	{
		logger.debug_general("Shutting down NIAuditLogProcessor.");
		running = false;
	}
}
