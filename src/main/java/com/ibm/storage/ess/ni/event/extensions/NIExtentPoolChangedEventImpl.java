/*
 * Represents a change to an extent pool as a before/after pair of NIExtentPool objects and turns
 * that change into SNMP trap objects. The pair comes either from the two-argument constructor or
 * from setData, which decodes both pools from one byte buffer with the inherited
 * extractNIExtentPool. Both paths then call buildTraps, which replaces trapVector, and
 * getSnmpTraps returns that vector. Listener types are cached statically, with this event's
 * listener first.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap223;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap227;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Calendar;
import java.util.Vector;

/**
 * Implements interface <code>NIExtentPoolChangedEvent</code> 
 * @see NIExtentPoolChangedEvent
 */

public class NIExtentPoolChangedEventImpl extends NIExtentPoolEventImpl 
												implements NIExtentPoolChangedEvent,
												NIEventExtractionConstants {
	
	private static final Logger logger = NILoggerFactory
	.getLogger(NIExtentPoolChangedEventImpl.class);
	
	private static final long serialVersionUID = 1L;
    /**
     * extent pool before change
     */
    private NIExtentPool oldResource;
    /**
     * extent pool after change
     */
    private NIExtentPool newResource;
    
    private static Class[] listenerTypes = null;
    
    /**
     * Starts empty, so an instance built with the no-argument constructor and never given data
     * returns an empty vector.
     */
    private Vector trapVector = new Vector();
    
    public NIExtentPoolChangedEventImpl(){}
    
    public NIExtentPoolChangedEventImpl(NIExtentPool oldResource, NIExtentPool newResource)
    {
        this.oldResource = oldResource;
        this.newResource = newResource;
        this.date = Calendar.getInstance().getTime();
        NIESSID ess = newResource.getID().getESS();
        // When model is null the label is the ESS string form; otherwise it is
        // type-model*plant+sequence, so type T, model M, plant P and sequence S give "T-M*PS".
        buildTraps((ess.getModel() == null) ? ess.toString()
                : ess.getType() + "-" + ess.getModel() + "*" + ess.getManufacturePlant() + ess.getSequence());
    }

    public void setData(byte[] data){
    		
    	NIByteArray ba = null;
		int bytesParsed = 0;
		boolean isDataBigEndian;

		// The header holds a byte-order flag at byte 0, the new-data length at 4, a further int at
		// 8 that is skipped and a second flag at 12. After 8 more bytes, the old pool starts at
		// byte 20 and the new pool lengthOfNewData bytes later.
		ba = new NIByteArray(data);

		isDataBigEndian = ba.extractBooleanZeroTrue(0);
		ba.setBigEndian(isDataBigEndian);

		bytesParsed += 4; // skip endian flag
		int lengthOfNewData = ba.extractInt(bytesParsed, true);
		bytesParsed += 4;
		ba.extractInt(bytesParsed, true);
		bytesParsed += 4;

		isDataBigEndian = ba.extractBooleanZeroTrue(bytesParsed);

		bytesParsed += 8;
		oldResource = extractNIExtentPool(ba, bytesParsed, isDataBigEndian);
		// With lengthOfNewData of 188, the size extractNIExtentPool reads, the new pool record
		// starts at byte 208.
		newResource = extractNIExtentPool(ba, bytesParsed + lengthOfNewData, isDataBigEndian);

		// These are the first 18 bytes of the new pool record, the same machine string the pool ID
		// was built from.
		String eventMTMS = ba.extractString(bytesParsed + lengthOfNewData, 18);
		// A null string is only logged with a stack trace; buildTraps still runs with null.
		if(eventMTMS == null){
			logger.warning("String mtms is null, dumping stack trace...");
			logger.throwable(new Throwable());
		}
		buildTraps(eventMTMS);
    }

    /**
     * Builds the traps of the change, from the pools before and after it.
     */
    private void buildTraps(String eventMTMS)
    {
		// A fresh vector on each call, so traps from an earlier call are dropped.
		trapVector = new Vector();
		if (oldResource.getExtentStatus() != newResource.getExtentStatus())
		{
			// The cast needs newResource to be an NIExtentPoolImpl; any other implementation
			// causes a ClassCastException.
			if (((NIExtentPoolImpl)newResource).getNumSpaceEfficientVolumes() > 0) 
			{
				NISnmpTrap223 extentPoolstatusTrap = new NISnmpTrap223(newResource, eventMTMS);
				trapVector.add(extentPoolstatusTrap);
			}
		}
		
		// Trap 227 needs a changed ESE status whose new value is 1, or 10 with at least one rank.
		if (oldResource.getEseStatus() != newResource.getEseStatus() &&
				(newResource.getEseStatus() == 1 ||
				(newResource.getEseStatus() == 10 && newResource
						.getNumRanks() > 0))) 
		{
			NISnmpTrap227 trap = new NISnmpTrap227(newResource, eventMTMS);
			trapVector.add(trap);
		}
    }
    
    public NIExtentPool getOldResource() {
		return oldResource;
	}

	public NIExtentPool getNewResource() {
		return newResource;
	}
	
	/**
	 * Cached in this class's own static field, with this event's listener ahead of the types from
	 * NIExtentPoolEventImpl.
	 */
	public Class[] getListenerTypes(){
    	if (listenerTypes == null){
            buildListenerTypes();
        }
    	return listenerTypes;
    }
    
    private void buildListenerTypes(){
        Class[] superListeners = super.getListenerTypes();
        listenerTypes = new Class[superListeners.length + 1];
        listenerTypes[0] = NIExtentPoolChangedEventListener.class;
        System.arraycopy(superListeners, 0, listenerTypes, 1, superListeners.length);
    }
    
    public Vector getSnmpTraps() {
  	   return trapVector;
     }
}
