/*
 * Decodes one extent-pool record from a byte buffer into an NIExtentPoolImpl and supplies the
 * listener types for extent-pool events. extractNIExtentPool reads a fixed 188-byte layout and
 * passes over several fields without reading them. It turns percentage-scaled integers into
 * fractions and ties the pool to an encryption-group ID on the same machine.
 * NIExtentPoolChangedEventImpl calls it twice, once for the pool before a change and once for the
 * pool after it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolEventListener;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

public class NIExtentPoolEventImpl extends NIEventImpl implements NIExtentPoolEvent,
																		NIEventExtractionConstants {
    
	private static final long serialVersionUID = 1L;
	private static final Logger logger = NILoggerFactory.getLogger(NIExtentPoolEventImpl.class);
   
	/**
	 * bytesParsed is relative to the record start, so every read uses offset+bytesParsed, and the
	 * widths it advances through sum to 188 bytes.
	 */
	protected NIExtentPool extractNIExtentPool(NIByteArray ba, int offset, boolean isBigEndian){
    	NIExtentPool extentPool = null;
        int bytesParsed = 0;
	    
	    // The same NIESSID from this 18-byte machine string is used for both the pool ID and the
	    // associated encryption-group ID.
	    String mtmsString = ba.extractString(offset+bytesParsed,18);
	    bytesParsed+=18;
	    
	    NIESSID eseEssID = new NIESSID(mtmsString);
	    	
	    NIExtentPoolID extentPoolID = 
	    		new NIExtentPoolID(eseEssID, ba.extractInt(offset+bytesParsed));
	    	
	    bytesParsed += 4;

	    // The 33-byte name is decoded as UTF-8.
	    String extentname = ba.extractString(offset + bytesParsed, 33, "utf-8");
	    bytesParsed+=33;
	    
	    int reservedExtents = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    int allocationsize = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    int availablecapacity = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    int rstTotalCapacity = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    
	    // The raw type code is mapped through NIOptionConverter.
	    NIExtentType extentPoolType = NIOptionConverter.toNIExtentType(ba.extractInt(offset+bytesParsed));
	    bytesParsed+=4;
	    int addrGrpCount = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    // Two 4-byte fields are passed over without reading.
	    bytesParsed+=4;
	    bytesParsed+=4;
	    boolean mfExists = ba.extractBooleanZeroFalse(offset+bytesParsed);
	    bytesParsed+=4;
	    int warmExtentThreshold = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    int rsOverSubscriptionFactor = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    bytesParsed+=4;
	    int rstreserveExtentSpace = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    int rsExtentOption = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    bytesParsed+=4;
	    bytesParsed+=4;
	    bytesParsed+=4;
	    boolean warmthresholdActive = ba.extractBooleanZeroFalse(offset+bytesParsed);
	    bytesParsed+=4;
	    int warmExtentLimit = ba.extractInt(offset+bytesParsed);
	    bytesParsed+=4;
	    int rsCapacityEnrollmentFactor = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    int rsNumericEnrollmentFactor = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    // A 4-byte, a 9-byte and another 4-byte field are skipped, 17 bytes in all.
	    bytesParsed += 4;
	    bytesParsed += 9;
	    bytesParsed += 4;
	    int rstTotalSpaceEfficient = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    
	    // associated encryption group
	    int rsAssociatedEncryptionGroup = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    // Not passed to the constructor; it is set afterwards as the pool's space-efficient volume
	    // count, which buildTraps in NIExtentPoolChangedEventImpl checks for a value above zero
	    // before adding trap 223.
	    int rstNumericEnrollmentFactor = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    int numberOfComponent = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    int numberOfCryptographicKey = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    int durationOfPeriod = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    int durationOfWindowCounter = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    int totalWindowCounter = ba.extractInt(offset+bytesParsed);
	    bytesParsed += 4;
	    
	    NIEncryptionGroupID encGrpIdentifier = 
	    	new NIEncryptionGroupID(eseEssID,rsAssociatedEncryptionGroup);
	    
	    // Several integers arrive scaled by 100 and are divided by 100.0 into floats, so a warm
	    // extent threshold of 85 becomes 0.85 and an over-subscription factor of 150 becomes 1.5.
	    extentPool = new NIExtentPoolImpl(extentPoolID, reservedExtents,
		    	extentPoolType, extentname,allocationsize,availablecapacity,
		    	rstTotalCapacity, rstTotalSpaceEfficient, addrGrpCount, 
		    	rsExtentOption, mfExists, warmthresholdActive,
		    	(float)((float)warmExtentThreshold/100.0), (float)((float)warmExtentLimit/100.0), 
		    	(float)((float)rsOverSubscriptionFactor/100.0), (float)((float)rsCapacityEnrollmentFactor/100.0),
		    	rstreserveExtentSpace,rsNumericEnrollmentFactor,encGrpIdentifier,
		    	(float)((float)numberOfComponent/100.0),(float)((float)numberOfCryptographicKey/100.0),
		    	(float)((float)durationOfPeriod/100.0),
		    		durationOfWindowCounter, totalWindowCounter);
	    	    
	    ((NIExtentPoolImpl)extentPool).setNumSpaceEfficientVolumes(rstNumericEnrollmentFactor);
    	
    	
    	return extentPool;
    	
    }
    
	 /**
	  * A static cache for this class only, separate from the same-named fields in its subclass and
	  * superclass.
	  */
	 private static Class[] listenerTypes = null;

	    public Class[] getListenerTypes(){
	    	
	    	if (listenerTypes == null){
	            buildListenerTypes();
	        }
	    	
	    	return listenerTypes;
	    }

	    /**
	     * Puts NIExtentPoolEventListener first and the superclass types after it;
	     * NIExtentPoolChangedEventImpl then puts its own listener in front of this array.
	     */
	    private void buildListenerTypes(){
	        
	        Class[] superListeners = super.getListenerTypes();
	        
	        listenerTypes = new Class[superListeners.length + 1];
	        
	        listenerTypes[0] = NIExtentPoolEventListener.class;
	        System.arraycopy(superListeners, 0, listenerTypes, 1, superListeners.length);
	    }
}
