/*
 * Turns encryption group created, changed and deleted notifications into lists of system events.
 * generateFromEvent runs five checks on the same incoming event and joins their lists, so one
 * notification can produce several events. Each check tests the event type itself and returns an
 * empty list for types it does not handle. Changed notifications are compared position by position
 * between the old and new resource arrays, and each check that does this returns nothing if either
 * array is null or their lengths differ. Every produced event starts with the decorated ESS name
 * and carries its values twice: once as raw objects and once as strings in the same order.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIEncryptionGroupDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NIEncryptionPolicySystemEventGenerator extends
		NIAbstractSystemEventGenerator
{
	private static final Logger logger = NILoggerFactory.getLogger(NIEncryptionPolicySystemEventGenerator.class);
	
	private NISystemEventAgent agent = null;

    public NIEncryptionPolicySystemEventGenerator(NISystemEventAgent agent)
    {
    	super(agent);
    }

	@Override
	public List generateFromEvent(NIEventImpl event)
	{
		// The result follows the call order below: recovery key events, then relabel, creation,
		// certificate update and disable events. A created notification can only yield creation
		// events here. A deleted notification can yield recovery key and disable events. A changed
		// notification can yield recovery key, relabel and certificate events.
		List reList = new ArrayList();
		reList.addAll(generateRecoveryKeyStateChangedEvent(event));
		reList.addAll(generateEGRelabelEvent(event));
		reList.addAll(generateEncryptionGroupCreatedEvent(event));
		reList.addAll(generateCertificateUpdatedEvent(event));
		reList.addAll(generateEncryptionGroupDisabledEvent(event));
		return reList;
	}
	
	/**
	 * Reports a relabel at each index where the group is in state 0 both before and after, and its
	 * primary or secondary key label differs once surrounding whitespace is ignored. For example,
	 * old label " A " and new label "A" are equal after trimming and produce nothing, while an old
	 * null and a new "B" produce one code 26 event.
	 */
	private List generateEGRelabelEvent(NIEventImpl event)
	{
		List reList = new ArrayList();
		if (event instanceof NIEncryptionGroupChangedEvent)
		{
			NIEncryptionGroupChangedEvent egEvent = (NIEncryptionGroupChangedEvent)event;
			NIEncryptionGroup[] oldEgArray = egEvent.getOldResources();
			NIEncryptionGroup[] newEgArray = egEvent.getNewResources();
			if (oldEgArray == null || newEgArray == null || 
				oldEgArray.length != newEgArray.length)
			{
				return reList;
			}
			
			for (int i = 0; i < newEgArray.length; i++)
			{
				if (oldEgArray[i].getState() == 0 &&
					newEgArray[i].getState() == 0)
				{
					// Labels are trimmed only for the comparison. A null label stays null, so the
					// test below can tell a missing label from a present one.
					String oldKeyLabel = (oldEgArray[i].getKeyLabel() == null? null
							:oldEgArray[i].getKeyLabel().trim());
					String newKeyLabel = (newEgArray[i].getKeyLabel() == null? null
							:newEgArray[i].getKeyLabel().trim());
					String oldSecondaryKeyLabel = (oldEgArray[i].getSecondaryKeyLabel() == null?null
							:oldEgArray[i].getSecondaryKeyLabel().trim());
					String newSecondaryKeyLabel = (newEgArray[i].getSecondaryKeyLabel() == null? null
							:newEgArray[i].getSecondaryKeyLabel().trim());
					
					// Both labels null counts as unchanged. A null on either side with a value on
					// the other counts as changed in both directions, because equals(null) is
					// false. The secondary label is checked the same way as the primary.
					if ((oldKeyLabel == null && newKeyLabel != null) ||
						(oldKeyLabel != null && (oldKeyLabel.equals(newKeyLabel) == false)) ||
						(oldSecondaryKeyLabel == null && newSecondaryKeyLabel != null) ||
						(oldSecondaryKeyLabel != null && (oldSecondaryKeyLabel.equals(newSecondaryKeyLabel) == false)))
					{
						// Code 26 carries the ESS name, old primary, old secondary, new primary
						// and new secondary labels in that order in both arrays. These are the
						// untrimmed getter values, so reported labels keep any surrounding spaces.
						reList.add(new NISystemEventImpl(26,
                                            		  1,
                                            		  new Object[] { decorateESSName(), oldEgArray[i].getKeyLabel(),
                                        					  oldEgArray[i].getSecondaryKeyLabel(), newEgArray[i].getKeyLabel(),
                                        					  newEgArray[i].getSecondaryKeyLabel()
                                            		  },
                                            		  new String[] { decorateESSName(), oldEgArray[i].getKeyLabel(),
                                        					  oldEgArray[i].getSecondaryKeyLabel(), newEgArray[i].getKeyLabel(),
                                        					  newEgArray[i].getSecondaryKeyLabel()
                                            		  }));
					}
				}
			}
			
		}
		return reList;
	}
	
	private List generateReckeyStateChangedEvent(NIEventImpl event)
	{
        List reList = new ArrayList();
		if (event instanceof NIEncryptionGroupCreatedEvent)
		{
			NIEncryptionGroup[] nigroups = ((NIEncryptionGroupCreatedEvent)event).getResources();
			for (int i = 0; i < nigroups.length;i++)
			{
				if (nigroups[i].getState() == 3 &&
					nigroups[i].getDRKState() == 0)
				{
					reList.add(new NISystemEventImpl(27,
                                          			1,
                                          			new Object[] { decorateESSName(),
                                          				new Integer(nigroups[i].getDRKState()) 
                                          			},
                                          			new String[] { decorateESSName(),
                                          				"used"
                                          			}));
				}
			}
		}
        else if (event instanceof NIEncryptionGroupDeletedEvent)
        {
            NIEncryptionGroup[] nigroups = ((NIEncryptionGroupDeletedEvent)event).getResources();
        	for (int i = 0; i < nigroups.length;i++)
        	{   
        		if (nigroups[i].getState() == 3 &&
        				nigroups[i].getDRKState() == 1)
        		{
        			reList.add(new NISystemEventImpl(27,
                                        			1,
                                        			new Object[] { decorateESSName(),
                                        					new Integer(nigroups[i].getDRKState()) 
                                        			},
                                        			new String[] { decorateESSName(),
                                        					"enabled"
                                        			}));
        		}
        	}
        }
        else if (event instanceof NIEncryptionGroupChangedEvent)
        {
        	NIEncryptionGroupChangedEvent egEvent = (NIEncryptionGroupChangedEvent)event;
            NIEncryptionGroup[] oldEgArray = egEvent.getOldResources();
            NIEncryptionGroup[] newEgArray = egEvent.getNewResources();
            if (oldEgArray == null || newEgArray == null || 
                oldEgArray.length != newEgArray.length)
            {
                return reList;
            }
        	for (int i = 0; i < newEgArray.length; i++)
        	{
        		if (oldEgArray[i].getDRKState() == newEgArray[i].getDRKState())
        			continue;
        		String state = "";
                 if (oldEgArray[i].getDRKState() == 60 &&
                		 newEgArray[i].getDRKState() == 1) {
                	 state = "enabled";
                 }
                 if (oldEgArray[i].getDRKState() == 50 &&
                		 newEgArray[i].getDRKState() == 2) {
                	 state = "disabled";
                 }
                 if (oldEgArray[i].getDRKState() == 21 &&
                		 newEgArray[i].getDRKState() == 0) {
                	 state = "rekeyed";
                 }
                 reList.add(new NISystemEventImpl(27,
                                         		 1,
                                         		 new Object[] { decorateESSName(),
                                         				 new Integer(newEgArray[i].getDRKState())
                                         		 },
                                         		 new String[] { decorateESSName(),
                                         				 state
                                         		 }));
        	}
        }
		return reList;
	}
	
	/**
	 * Maps each old-to-new DRK state pair to a word: 60 to 1 is "enabled", 50 to 2 is "disabled",
	 * 30 to 0 is "used" and 21 to 0 is "rekeyed". Any other pair, including an unchanged state,
	 * adds no event. For deletions, a different rule applies further down.
	 */
	private List generateRecoveryKeyStateChangedEvent(NIEventImpl event)
	{
		List reList = new ArrayList();
		if (event instanceof NIEncryptionGroupChangedEvent )
		{
			// Get resource changed event
			NIEncryptionGroupChangedEvent egEvent = (NIEncryptionGroupChangedEvent)event;
			NIEncryptionGroup[] oldEgArray = egEvent.getOldResources();
			NIEncryptionGroup[] newEgArray = egEvent.getNewResources();
			if (oldEgArray == null || newEgArray == null ||
				oldEgArray.length != newEgArray.length)
			{
				return reList;
			}
			// generate events by each key state
			for (int i = 0; i < oldEgArray.length; i++)
			{
				// Groups are paired by array index, so the old and new arrays must list the same
				// groups in the same order for the comparison to mean anything.
				NIEncryptionGroup oldEG = oldEgArray[i];
				NIEncryptionGroup newEG = newEgArray[i];

				String state = "";
				// For example, old 21 and new 0 fail the first three tests and reach the fourth,
				// which sets "rekeyed". The else-if chain means at most one word per group.
				if (oldEG.getDRKState() == 60 &&
						newEG.getDRKState() == 1)
				{
					state = "enabled";
				}
				else if (oldEG.getDRKState() == 50 &&
						newEG.getDRKState() == 2)
				{
					state = "disabled";
				}
				else if (oldEG.getDRKState() == 30 &&
						newEG.getDRKState() == 0)
				{
					state = "used";
				}
				else if (oldEG.getDRKState() == 21 &&
						newEG.getDRKState() == 0)
				{
					state = "rekeyed";
				}
					
					
				// state starts as an empty string and is never set to null, so the length test
				// decides. An unlisted transition such as 60 to 2 leaves it empty and is skipped.
				if (state != null && state.length() > 0)
				{
					// The object array holds the new DRK state, for example Integer 1 after an
					// enable, while the string array holds the matching word.
					reList.add(new NISystemEventImpl(27,
								1,
								new Object[] { decorateESSName(), 
											   new Integer(newEG.getDRKState())
											},
								new String[] { decorateESSName(),
											   state
											}
								));
				}
			}
		}
		else if (event instanceof NIEncryptionGroupDeletedEvent)
		{
			// For a deletion, only groups whose DRK state is 2 are reported, always with the word
			// "disabled" and regardless of the group state. The array is iterated directly, so
			// getResources must return a non-null array.
			NIEncryptionGroup[] deletedEgs = ((NIEncryptionGroupDeletedEvent)event).getResources();
			for (NIEncryptionGroup eg : deletedEgs)
			{
				if (eg.getDRKState() == 2)
				{
					reList.add(new NISystemEventImpl(27,
												 1,
										         new Object[] { decorateESSName(),
										 				  	new Integer(eg.getDRKState())
										                 },
										                 new String[] { decorateESSName(),
										                 		"disabled"	
										                 }
										          ));
				}
			}
		}
		return reList;
	}
	
    /**
     * Emits one event per created group that is in state 0; groups in any other state are skipped.
     * KMIP groups get code 241 carrying only the group ID. Groups with any other protocol get code
     * 237, which also carries the primary and secondary key labels; these may be null in both
     * arrays.
     */
    private List generateEncryptionGroupCreatedEvent(NIEventImpl event)
    {
        List reList = new ArrayList();
        
        if (event instanceof NIEncryptionGroupCreatedEvent )
        {
            NIEncryptionGroupCreatedEvent egce = (NIEncryptionGroupCreatedEvent)event;
            NIEncryptionGroup[] egs = egce.getResources();
            
            // A null or empty resource array yields an empty list rather than an exception.
            if (egs == null || egs.length <= 0)
            {
                return reList;
            }
            
            for (NIEncryptionGroup encryptionGroup : egs)
            {
                if (encryptionGroup.getState() == 0)
                {
                	if (encryptionGroup.getGroupProtocol() == NIKeyServerProtocol.KMIP)
                	{
                		reList.add(new NISystemEventImpl(241,
      			                 1,
                		                 new Object[] { decorateESSName(),
                		                         encryptionGroup.getID().toString(),
                		        },
                		        new String[] { decorateESSName(),
                		        		encryptionGroup.getID().toString(),
                		        }));
                	}
                	else
                	{
                		reList.add(new NISystemEventImpl(237,
					        				 1,
					        		         new Object[] { decorateESSName(),
					        		       encryptionGroup.getID().toString(),
                                               encryptionGroup.getKeyLabel(),
                                               encryptionGroup.getSecondaryKeyLabel(),
					        				 },
					        		         new String[] { decorateESSName(),
                                               encryptionGroup.getID().toString(),
                                               encryptionGroup.getKeyLabel(),
                                               encryptionGroup.getSecondaryKeyLabel(),
					        				 }));
                	}
                }
            }
        }
        
        return reList;
    }
    
    private String toString(int[] vals)
    {
    	StringBuffer buffer = new StringBuffer();
    	if(vals!=null){
    		for(int i=0;i<vals.length;i++){
    			buffer.append(vals[i]);
    			if(i!=vals.length-1){
    				buffer.append(", ");
    			}
    		}
    	}
    	return buffer.toString();
    }

    /**
     * Formats the date, a '#' separator, then the time using the hh hour field. A null calendar
     * gives an empty string, so the string array built from it never holds null at these
     * positions.
     */
    public static String toString (Calendar calendar)
    {
    	StringBuffer buffer = new StringBuffer();
    	if(calendar != null){
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd#hh:mm:ss");
    		return sdf.format(calendar.getTime());
    	}
    	return "";
    }
    
    /**
     * The old group is cast to NIEncryptionGroupImpl to reach isCertificateUpdated, so the old
     * array must hold that implementation. Whether a certificate counts as updated is decided
     * entirely by that method.
     */
    private List generateCertificateUpdatedEvent(NIEventImpl event)
    {
    	List rlist = new ArrayList();
    	if (event instanceof NIEncryptionGroupChangedEvent)
    	{
    		NIEncryptionGroupChangedEvent egEvent = (NIEncryptionGroupChangedEvent)event;
    		NIEncryptionGroup[] oldEgs = egEvent.getOldResources();
    		NIEncryptionGroup[] newEgs = egEvent.getNewResources();
    		if (oldEgs == null || newEgs == null || oldEgs.length != newEgs.length)
    		{
    			return rlist;
    		}
    		for (int i =0; i < oldEgs.length; i++)
    		{
    			NIEncryptionGroup oldEg = oldEgs[i];
    			NIEncryptionGroup newEg = newEgs[i];
    			if (((NIEncryptionGroupImpl)oldEg).isCertificateUpdated(newEg))
    			{
    				rlist.add(generateEGCertificateUpdateEvent(decorateESSName(), oldEg, newEg));
    			}
    		}
    	}
    	return rlist;
    }
    
    /**
     * Returns null when either group is null. Otherwise it builds code 238 with the group ID,
     * followed by old-then-new pairs of certificate type, expiration date, certificate details,
     * CGC install state and pending certificate details.
     */
    public static NISystemEventImpl generateEGCertificateUpdateEvent(String essName, 
																	 NIEncryptionGroup oldEg, 
																	 NIEncryptionGroup newEg)
    {
        if (oldEg == null || newEg == null)
        {
            return null;
        }
        // In the string array, dates go through toString(Calendar), null certificate details
        // become empty strings, and the install states are rendered as decimal text. Each position
        // therefore matches the same position in the object array.
        NISystemEventImpl rEvent = new NISystemEventImpl(238,
                         1,
                         new Object[] {essName,
                                   newEg.getID().toString(),
                                   oldEg.getGroupCertificateType(),
                                   newEg.getGroupCertificateType(),
                                   oldEg.getCertificateExpirationDate(),
                                   newEg.getCertificateExpirationDate(),
                                   oldEg.getEncryptionGroupCertDetails(),
                                   newEg.getEncryptionGroupCertDetails(),
                                   new Integer(oldEg.getCGCInstallState()),
                                   new Integer(newEg.getCGCInstallState()),
                                   oldEg.getPendingCertDetails(),
                                   newEg.getPendingCertDetails()
                                   },
                         new String[] {essName,
                                   newEg.getID().toString(),
                                   oldEg.getGroupCertificateType(),
                                   newEg.getGroupCertificateType(),
                                   toString(oldEg.getCertificateExpirationDate()),
                                   toString(newEg.getCertificateExpirationDate()),
                                   oldEg.getEncryptionGroupCertDetails() == null ? "" :
                                   		oldEg.getEncryptionGroupCertDetails().toString(),
                                   newEg.getEncryptionGroupCertDetails() == null ? "" : 
                                   		newEg.getEncryptionGroupCertDetails().toString(),
                                   new Integer(oldEg.getCGCInstallState()).toString(),
                                   new Integer(newEg.getCGCInstallState()).toString(),
                                   oldEg.getPendingCertDetails() == null ? "" :
                                		oldEg.getPendingCertDetails().toString(),
                                  newEg.getPendingCertDetails() == null ? "" :
                                		newEg.getPendingCertDetails().toString()
                                   });
    	// The ESS ID comes from the new group's ID, independent of the essName argument.
    	rEvent.setESSID(newEg.getID().getESS());
    	return rEvent;
    }
    
    /**
     * For a deletion, reports each group in state 3 whose DRK state is anything but 1. For
     * example, state 3 with DRK 2 yields this code 239 event. It also yields a code 27 "disabled"
     * event from generateRecoveryKeyStateChangedEvent, because generateFromEvent runs both checks.
     */
    private List generateEncryptionGroupDisabledEvent(NIEventImpl event)
    {
    	List reList = new ArrayList();
    	if (event instanceof NIEncryptionGroupDeletedEvent)
    	{
    		NIEncryptionGroup[] deletedEgs = ((NIEncryptionGroupDeletedEvent)event).getResources();
    		for (NIEncryptionGroup eg : deletedEgs)
    		{
    			if (eg.getState() == 3 && 
    				eg.getDRKState() != 1)
    			{
    				// The state is autoboxed into the object array and turned into text by string
    				// concatenation for the string array.
    				reList.add(new NISystemEventImpl(239,
    								 1,
    								 new Object[] {decorateESSName(), eg.getID().toString(), eg.getState()},
    								 new String[] {decorateESSName(), eg.getID().toString(), eg.getState()+""}));
    			}
    		}
    	}
    	return reList;
    }
}
