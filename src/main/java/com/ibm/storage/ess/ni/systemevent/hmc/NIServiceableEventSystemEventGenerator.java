/*
 * Turns serviceable events into system events, each carrying a numeric event ID, a severity, an
 * object argument array and a matching string argument array. The static block fills the
 * reference-code tables once, and the methods only read them after that. generateFromEvent returns
 * an empty list for any input. The static helpers each start a new list. For a null serviceable
 * event, or for a problem number of zero, they return null instead. Which reference-code table
 * holds the upper-cased code decides which event IDs are produced.
 */
package com.ibm.storage.ess.ni.systemevent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIDomainServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.hardware.NIServiceableEvent;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIHardwareChangedEventImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIServiceableEventID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.systemevent.agent.NIAbstractSystemEventGenerator;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIServiceableEventSystemEventGenerator extends
        NIAbstractSystemEventGenerator {
    private static Logger logger = NILoggerFactory
            .getLogger(NIServiceableEventSystemEventGenerator.class);

    /**
     * Encryption-group expiration codes and their days to expiration. A match yields event 244,
     * and the day count is passed as its third argument.
     */
    private static final Map<String, Integer> expirationDays = new HashMap<String, Integer>();
    /**
     * PID expiration code to PID type. Each key here also has an entry in pidExpirationDays, so
     * the type lookup in generateCustomerNotificationSystemEvent never returns null for a code
     * that passed the pidExpirationDays check.
     */
    private static final Map<String, String> SrcCodePIDType = new HashMap<String, String>();
    /**
     * Codes that report a new PID key install. A match makes
     * generateCustomerNotificationSystemEvent return null, so no system event is raised for it.
     */
    private static final Map<String, String> installPIDSrcCode = new HashMap<String, String>();
    /**
     * Days to expiration for each PID key reference code.
     */
    private static final Map<String, Integer> pidExpirationDays = new HashMap<String, Integer>();

    static {
        // encryption group expiration reference codes and their days to expiration
        expirationDays.put("BE14CFF6", 90);
        expirationDays.put("BE14CFF7", 60);
        expirationDays.put("BE14CFFA", 30);
        expirationDays.put("BE14CFFB", 14);
        expirationDays.put("BE14CFFC", 7);

        // PID key expiration reference codes: PID type and days to expiration
        SrcCodePIDType.put("BE1C8819",
        	"MCH");
        // Each PID type appears with 90, 30 and 0 days. A value of 0 later switches the event ID
        // from 254 to 255.
        pidExpirationDays.put("BE1C8819", 90);
        
        SrcCodePIDType.put("BE1C8829",
        	"MCZS");
        pidExpirationDays.put("BE1C8829",90);
        
        SrcCodePIDType.put("BE1C8839",
        	"MCBC");
        pidExpirationDays.put("BE1C8839",90);
        
        SrcCodePIDType.put("BE1C8849",
        	"MCBCA");
        pidExpirationDays.put("BE1C8849",90);
        
        SrcCodePIDType.put("BE1C8813"
        	,"MCH");
        pidExpirationDays.put("BE1C8813",
        	30);
        
        SrcCodePIDType.put("BE1C8823"
        	,"MCZS");
        pidExpirationDays.put("BE1C8823",
        	30);

        SrcCodePIDType.put("BE1C8833"
        	,"MCBC");
        pidExpirationDays.put("BE1C8833",
        	30);
        
        SrcCodePIDType.put("BE1C8843"
        	,"MCBCA");
        pidExpirationDays.put("BE1C8843",
        	30);

        SrcCodePIDType.put("BE1C8810"
        	,"MCH");
        pidExpirationDays.put("BE1C8810",
        	0);
        
        SrcCodePIDType.put("BE1C8820"
        	,"MCZS");
        pidExpirationDays.put("BE1C8820",
        	0);

        SrcCodePIDType.put("BE1C8830"
        	,"MCBC");
        pidExpirationDays.put("BE1C8830",
        	0);

        SrcCodePIDType.put("BE1C8840"
        	,"MCBCA");
        pidExpirationDays.put("BE1C8840",
        	0);

        // new PID key install
        installPIDSrcCode.put("BE1C1010", "MCH");
        installPIDSrcCode.put("BE1C1020", "MCZS");
        installPIDSrcCode.put("BE1C1030", "MCBC");
        installPIDSrcCode.put("BE1C1040", "MCBCA");
        
    }

    public NIServiceableEventSystemEventGenerator(
            NISystemEventAgent parentAgent) {
        super(parentAgent);
    }

    @Override
    public List generateFromEvent(NIEventImpl event) {
        // The add check below has an empty body, so nothing is ever added and the returned list is
        // always empty.
        List systemEvents = new ArrayList(4); //List to return
        if(event instanceof NIHardwareChangedEventImpl) {
            if(((NIHardwareChangedEventImpl)event).getNewResource() != null) {
            } //end check that this is an add
        } //end if( event instanceof NIHardwareChangedEventImpl)
        return systemEvents;
    } //end generateFromEvent(..)

    /**
     * Reports the outcome of a call home. It returns null for a null event, an empty list unless
     * the call-home status is 2 or 3, and otherwise one event 232.
     */
    public static List generateCallHomeCompleteSystemEvent(NIServiceableEvent serEvent) {
        List systemEvents = new ArrayList(1); //List to return
        if(serEvent == null) {
            return null;
        }

        int status = serEvent.getCallHomeStatus();
        logger.debug_general("callhome status: "+status);
        if(status == 2 || status == 3){
            // Status 2 gives severity 1 and status 3 gives severity 3; no other status reaches
            // this line.
            int sev = status == 2 ? 1 : 3;
             //Create the system event
             String problemNum = serEvent.getProblemNum(); //Undamaged problem number
             String refCode = serEvent.getRefCode(); //Reference Code, e.g. BE14CFF9
             String seText = serEvent.getSeText();    //Serviceable event text.
             
            
             // The object array and the string array list status, problem number, reference code
             // and text in the same order, so index i names the same value in both.
             NISystemEventImpl cEvent = new NISystemEventImpl(
                     232, //Event ID
                     sev, 
                     new Object[] {
                             new Integer(status),  //Arg List
                             problemNum, 
                             refCode, 
                             seText, 
                     }  ,
                     new String[] { //arg name array
                             String.valueOf(status),  //Arg List
                             problemNum, 
                             refCode, 
                             seText, 
                     } 
             );
            systemEvents.add(cEvent);
        }//end if(status == Success || status == Error)

        
        return systemEvents;
    }
    /**
     * Builds up to two events for an open serviceable event: one chosen by reference code (254,
     * 255, 244 or 245) and one event 230 for type 1. PID install codes give null, and PID
     * expiration codes return early with just their single event.
     */
    public static List generateCustomerNotificationSystemEvent(NIServiceableEvent serEvent) {
        List systemEvents = new ArrayList(1); //List to return
        if(serEvent == null) {
            return null;
        }
        
        // Only status 0 is handled here; any other status leaves the list empty at the end.
        if(serEvent.getStatus() == 0 ) {
        	// Upper-cased because every table key is upper case, so a lower-case code still
        	// matches.
        	String refCode = serEvent.getRefCode().toUpperCase();
        	if(installPIDSrcCode.containsKey(refCode)) 
        	{
        		logger.debug_general("received an PID installation notification");
        		// Null rather than an empty list, and returned before the type-1 check, so no
        		// event 230 is built either.
        		return null;
        	}
        	else
        	if(pidExpirationDays.containsKey(refCode) ) 
        	{
        		 NIESSID ess=null;
        		try {
        			// The ESS ID comes from the first resource in the domain query. If the query
        			// fails, throws or returns nothing, ess stays null and the event is still
        			// created with a null ESS ID.
        			NIConfigQueryResult queryResult = NIDomainServiceAgent.getInstance().getESSs();
        			if (queryResult != null && queryResult.isSuccessful()
        					&& queryResult.getResourceList().size()>0) 
        			{
        				ess = (NIESSID)((NIESS)queryResult.getResourceList().get(0) ).getID();
        			}
        			else
        			{
        				logger.error("ESS queryResult: " +queryResult);
        			}
        		} catch (NIServerException e) 
        		{
        			logger.throwable(e);
        		}
        		/*Get corresponding days-to-expire for this refCode*/
        		Integer days = pidExpirationDays.get(refCode);
        		/*Get corresponding PID type for this refCode*/
        		String pidType = SrcCodePIDType.get(refCode);
        		/*Get problem number*/
        		int problemNumber = -1;
        		try {
        			// If the problem number does not parse, the object argument stays -1 while the
        			// string argument keeps the raw text.
        			problemNumber = Integer.parseInt(serEvent.getProblemNum());
        		} catch (Exception e) {
        			logger.warning("Failed to parse problem number "+serEvent.getProblemNum()+ " to int");
        		} 
        		int event_ID = 254;
        		/*If days to expire is 0, use the expired event instead*/
        		if(days == 0) 
        		{
        			// Example: BE1C8810 maps to MCH with 0 days, giving event 255 with args (MCH,
        			// problem number). BE1C8813 maps to MCH with 30 days, which takes the else
        			// branch and gives event 254 with args (MCH, 30, problem number).
        			event_ID = 255;
        			NISystemEventImpl cEvent = new NISystemEventImpl(
        					event_ID,
        					2,
        					new Object[] {
        							pidType,
        							Integer.valueOf(problemNumber),
        					},
        					new String[] {
        							pidType,
        							serEvent.getProblemNum(),
        					}
        			);
        			 // The PID type also serves as the event's resource, and the ESS ID is the one
        			 // found by the domain query above.
        			 cEvent.setResource(pidType);
        			 cEvent.setESSID(ess);
        			systemEvents.add(cEvent);
        			
        		}
        		else
        		{
        			NISystemEventImpl cEvent = new NISystemEventImpl(
        					event_ID,
        					2,
        					new Object[] {
        							pidType,
        							days,
        							Integer.valueOf(problemNumber)
        					},
        					new String[] {
        							pidType,
        							days.toString(),
        							serEvent.getProblemNum(),
        					}
        			);
        			 cEvent.setResource(pidType);
        			 cEvent.setESSID(ess);
        			systemEvents.add(cEvent);
        		}
        		
        		// Returning here skips the type-1 notification below, so a PID expiration code
        		// yields exactly one event.
        		return systemEvents;
        	}
        	
        	// Example: BE14CFFA maps to 30 days, giving event 244 with severity 2 and args (ESS,
        	// encryption group 1 of that ESS, 30). Here the ESS comes from the event's own ID, not
        	// from a domain query.
        	if(expirationDays.containsKey(refCode))
        	{
        		Integer days = expirationDays.get(refCode);
        		NIESSID ess = ((NIServiceableEventID)serEvent.getID()).getESS();
        		NIEncryptionGroupID groupID = new NIEncryptionGroupID(ess, 1);
        		NISystemEventImpl cEvent = new NISystemEventImpl(
        				244,
        				2,
        				new Object[] {
        						ess,
        						groupID,
        						days
        				},
        				new String[] {
        						ess.toString(),
        						groupID.toString(),
        						days.toString()
        				}
        		);
        		cEvent.setESSID(ess);
        		systemEvents.add(cEvent);
        	}
        	else if("BE14CFFD".equals(refCode))
        	{
        		// This code has no day count, so event 245 is raised with severity 3 and only the
        		// ESS and the group as args.
        		NIESSID ess = ((NIServiceableEventID)serEvent.getID()).getESS();
        		NIEncryptionGroupID groupID = new NIEncryptionGroupID(ess, 1);
        		NISystemEventImpl cEvent = new NISystemEventImpl(
        				245,
        				3,
        				new Object[] {
        						ess,
        						groupID
        				},
        				new String[] {
        						ess.toString(),
        						groupID.toString()
        				}
        		);
        		cEvent.setESSID(ess);
        		systemEvents.add(cEvent);
        	}
        	
        }
        // Runs independently of the reference-code checks above, so a type-1 event with an
        // encryption code can return both event 244 or 245 and event 230 in one list.
        if(serEvent.getStatus() == 0 && 
        		(serEvent.getType() == 1 || 
        		serEvent.getType() == 1)) {

            //Determine if the service call could be sent.
            int status = serEvent.getCallHomeStatus();
            // Severity is fixed at 2; the call-home status is passed only as the third argument.
            int sev = 2;

            //Create the system event
            String problemNum = serEvent.getProblemNum(); //Undamaged problem number
            String refCode = serEvent.getRefCode(); //Reference Code, e.g. BE14CFF9
            String seText = serEvent.getSeText();    //Serviceable event text.
            
                        
            NISystemEventImpl cEvent = new NISystemEventImpl(
                    230, //Event ID
                    sev, 
                    new Object[] {
                            problemNum, 
                            refCode, 
                            new Integer(status),  //Arg List
                            seText, 
                    } ,
                    new String[] { //arg name array
                            problemNum, 
                            refCode, 
                            String.valueOf(status),  //Arg List
                            seText, 
                    } 
            );
            systemEvents.add(cEvent);
        } //end if( event.getStatus == open && customer notification)

 
        return systemEvents;
    }
    
    
	/**
	 * Returns null for problem number 0. Any other value, including a negative one, gives one
	 * event 231 with severity 1 and the number as its only argument.
	 */
	public static List generateCustomerNotificationClosedSystemEvent(int problemNumber) {
		List systemEvents = new ArrayList(1);
		if (problemNumber == 0)
			return null;
		systemEvents.add(new NISystemEventImpl(
				231, 
				1,
				new Object[] {
					Integer.valueOf(problemNumber)
				},
				
				new String[] {
					Integer.toString(problemNumber)
				}));
		return systemEvents;
	}

}
