/*
 * Sends a notification email through an SMTP server, but only when the agent type is 3; on any
 * other agent send just logs. getInstance lazily creates one shared instance, and setDomainService
 * must be given a domain service before send can mail anything. On each send, the first storage
 * plex is read again through that service for its notify flag, recipients, SMTP host and port.
 * Then one message goes to the first recipient only, with the vendor subject prefix and sender.
 */
package com.ibm.storage.ess.ni.emailer;

import com.ibm.hwmca.fw.eventmon.email.Emailer;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.application.resource.NISMTPSettings;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.util.NIVendorManager;

public class NIEmailerClient {
	
	private String[] emailAddress;
    private String smtpAddress;
    private boolean emailEnabled;
    private int smtpPort;
    private static NIEmailerClient emailInstance;
    private NIDomainService domainService;
	
    private final static Logger logger = NILoggerFactory.getLogger(NIEmailerClient.class);
    
    /**
     * Fixed once in the constructor from the agent type; when false, send logs and returns without
     * touching any other field.
     */
    private boolean isMM = false;
    
	private NIEmailerClient() {
		// agent type 3 is the MM agent
		if(NIAgentProperties.getAgentType() == 3) {
			isMM = true;
		}
				
	}
	
	public static NIEmailerClient getInstance() {
		// Lazy creation on first call; later calls return the same object and its settings.
		if(emailInstance == null) {
			logger.debug_general("Instatation of EmailerClient");
			emailInstance = new NIEmailerClient();
		}
		return emailInstance;		
	}

	public void send(String subject, String txt) {		
		if(isMM) {
			String smtpServerAddress = null;
			String smtpServerPort = null;
			String sendEmail = null;		
			// Refreshes the fields from the plex on every call; when the plex, its hosts or its
			// SMTP settings are missing, the previous values stay.
			setSmtpContactInformation();
			if(emailEnabled && emailAddress != null && (emailAddress.length > 0)) {
				try{
					Emailer email = new Emailer(smtpAddress,smtpPort);
					String smtpSubjectPrefix = NIVendorManager.getVendorMgr().getEmailSubjectPrefix();
					// An empty or null prefix leaves the subject as given; a prefix "[X] " with
					// subject "Alert" gives "[X] Alert".
					if(smtpSubjectPrefix != null && smtpSubjectPrefix.length() > 0) {
						subject = smtpSubjectPrefix + subject;  
					}
					email.send(emailAddress[0], NIVendorManager.getVendorMgr().getEmailSender(), subject, txt);
					logger.debug_general("Email Sent OK!");
				}
				catch(Exception e){
					logger.throwable(e);
				}
				
			}
			else {
				logger.debug_general("NIEmailerClient: email is Disabled or  No emailAddress object to send to");
			}
		}
		else {
			logger.debug_general("NIEmailerClient: trying to send on non MM machine ");
		}
	}

	public void setDomainService(NIDomainService domainService) {
		if(domainService == null) {
			logger.debug_general("NIEmailerClient: DomainService is null");
		}
		this.domainService = domainService;
		// Until a later plex read sets the flag, send refuses to mail, even though the ten-slot
		// array passes its length check.
		emailEnabled = false;
		emailAddress = new String[10];
		
		
	}
	
	private String[] setSmtpContactInformation() {
		NIStoragePlex plex = null;
		String[] configuredHosts = null;
		if(domainService != null) {
			try
			{
				logger.debug_general("Performing domainServices query");
				NIConfigQueryResult result = domainService.getStoragePlex();
				if ((result!=null) && result.isSuccessful()  &&
					(result.getResourceList() != null)       && (result.getResourceList().size() > 0)) {
					// Only the first resource of the query result is used.
					plex = (NIStoragePlex) result.getResourceList().get(0);
				}
			}
			catch(Exception e) {
				logger.throwable(e);
			}
			if (plex != null) {
				configuredHosts = plex.getSNMPAddresses();
								
				if (configuredHosts == null) {
					logger.debug_general("Do not have any configured hosts to send emails"); 
				}
				else {
		        	for(int i=0; i<configuredHosts.length; i++) {
		        		logger.debug_general("configuredHosts["+i+"] = "+configuredHosts[i]);
		        	}
							        	
		        	emailEnabled = plex.isEmailNotifyEnabled();
		        	
		    		// A missing sender address disables mail even when the plex enables
		    		// notification.
		    		if (NIVendorManager.getVendorMgr().getEmailSender() == null) {
		        		emailEnabled = false;
		        		logger.debug_general("Email notification is disabled because sender email address is not configured.");	        		
		        	}
		        	
		        	emailAddress = plex.getEmailAddresses();		        	
					NISMTPSettings smtpSettings = plex.getSMTPSettings();
					if (smtpSettings == null) {
						logger.debug_general("NULL SMTP Settings");
					}
					else {
						smtpPort = smtpSettings.getSMTPPort();
						smtpAddress = smtpSettings.getSMTPServer().getHostAddress();
						String address="";
						if(emailAddress != null && emailAddress.length > 0) {
							address = emailAddress[0];
						}
						logger.debug_general("emailAddress: " +address+ " SMTP: "+smtpAddress + "SMTP Port:" + smtpPort);
					}

				}
			}
		} else {
			logger.error("DomainServices not set in NIEmailerClient");
		}
		
		return configuredHosts;		
	}
}
