/*
 * Provides the listener types for this event, with NIESSEventListener first and then the parent's
 * types, built once and cached in a static field. extractNIESS decodes one fixed-layout binary
 * record into an NIESSImpl, given the record's byte offset in the array. A running offset walks
 * the record field by field, skipping unused parts. Fields the record lacks are given to the
 * resource as zero or null.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSEventListener;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

public class NIESSEventImpl extends NIEventImpl implements NIESSEvent, NIEventExtractionConstants{
	private static final long serialVersionUID = 1L;
	public static final Logger logger = NILoggerFactory.getLogger(NIESSEvent.class);
    
    static private Class[] listenerTypes = null;
    
    @Override
	public Class[] getListenerTypes() {
    	// The cache is static, so every instance shares the array built by the first call.
    	if(listenerTypes == null) {
    		buildListenerTypes();
    	}
    	return(listenerTypes);
    }
    
    private void buildListenerTypes() {
    	// The local name hides the static field; with two parent types the result has three slots,
    	// the ESS listener at index 0.
    	Class[] listenerTypes = super.getListenerTypes();
    	NIESSEventImpl.listenerTypes = new Class[listenerTypes.length+1];
    	NIESSEventImpl.listenerTypes[0] = NIESSEventListener.class;
    	System.arraycopy(listenerTypes, 0, NIESSEventImpl.listenerTypes, 1, listenerTypes.length);
    }
    
    /**
     * With start 0, serial is read at 18, node name at 40, WWNN at 73, second id at 90, the smart
     * tier mode at 1500 and the large-capacity RAID 5 flag at 1993.
     */
    protected NIESS extractNIESS(NIByteArray byteArray, int start,boolean isSarcData){
    	int            offset     = 0;
    	NIESSID        essID      = null;
    	String         wwnnStr    = null;
    	long           wwnn       = 0;
    	NIESSState     currState  = null;
    	NIESSState     prevState  = null;
		int            smt        = 0;
		int            smtMonit   = 0;
		int            smtCooldw  = 0;
		int            ior        = 0; 
		int            mcm        = 0;
		String         mtmAggNum  = null;
		int    		   ssdRaid10  = 0;
		int    		   nlRaid10   = 0;
		int    		   ssdRaid6   = 0;
		int    		   spcRsv     = 0;
		int            etAll      = 0;
		int			   raid5Lg    = 0;
		String[]	   mtmList    = null;
		String[]	   fcList     = null;
		String[]	   sasList    = null;		
		String[]	   nlList     = null;		
		NIESS          niess = null;
		String     machineType        = null;

		// fixed-layout record: fields are read in order, unused ones are skipped
		offset += 18;
		String serial = byteArray.extractString(offset + start, 18);
		offset += 18;
		// The model comes from the serial string, not from a separate record field.
		machineType = new NIMtmsParser(serial).getModel();
		offset += 4;
		String nodeName = byteArray.extractString(offset + start, 33, "utf-8");
		offset += 33;
		wwnnStr = byteArray.extractString(offset + start, 17);
		offset += 17;
		// The WWNN is hex text; Long.parseLong throws NumberFormatException above
		// 7FFFFFFFFFFFFFFF, and nothing here catches it. An empty field gives an ID built from the
		// serial alone.
		if (wwnnStr.length() > 0) {
			wwnn = Long.parseLong(wwnnStr,16);
			essID = new NIESSID(serial, wwnn);
		} else {
			essID = new NIESSID(serial);
		}
		String niId2 = byteArray.extractString(offset + start, 257);
		offset += 257;
		// A 1024-byte field and a 4-byte field are passed over before the OpenStack flags.
		offset += 1024 + 4;
		// Each flag is a 4-byte field where zero means false.
		boolean isOpenStackConfigured = byteArray.extractBooleanZeroFalse(offset + start);
		offset += 4;	   
		boolean isOpenStackEnabled = byteArray.extractBooleanZeroFalse(offset + start);
		offset += 4;
		NIVolumeGroupID vgID = new NIVolumeGroupID(essID, byteArray.extractInt(offset + start));
		offset += 4;
		// six unused fields
		offset += 6 * 4;
		currState = NIOptionConverter.toNIESSState(byteArray.extractInt(offset + start));
		// A 13-byte gap separates the current state from the previous state.
		offset += 4 + 13;
		prevState = NIOptionConverter.toNIESSState(byteArray.extractInt(offset + start));
		offset += 4;
		// seventeen unused fields
		offset += 17 * 4;
		smt = NIMiscConverter.toNISmartTierMode(byteArray.extractInt(offset + start));
		offset += 4;
		smtMonit = NIMiscConverter.toNISmartTierMonitoringMode(byteArray.extractInt(offset + start));
		offset += 4;
		// Kept raw; only the value 1 becomes true when passed to the resource.
		smtCooldw = byteArray.extractInt(offset + start);
		offset += 4;
		ior = NIMiscConverter.toNiIoPriorityManagementMode(byteArray.extractInt(offset + start));
		// Four more bytes follow the I/O priority field and are skipped.
		offset += 4 + 4;
		mcm = NIMiscConverter.toNiMirrorCoordinationMode(byteArray.extractInt(offset + start));
		offset += 4;
		mtmAggNum = byteArray.extractString(offset + start, 17);
		offset += 17;
		ssdRaid10 = NIMiscConverter.toNiSSDRaid10SwitchStatus(byteArray.extractInt(offset + start));
		offset += 4;
		nlRaid10 = NIMiscConverter.toNiNLRaid10SwitchStatus(byteArray.extractInt(offset + start));
		offset += 4;
		ssdRaid6 = NIMiscConverter.toNiSSDRaid6SwitchStatus(byteArray.extractInt(offset + start));
		offset += 4;
		spcRsv = NIMiscConverter.toNiSpaceReservation(byteArray.extractInt(offset + start));
		offset += 4;
		etAll = NIMiscConverter.toNIETAllocationOrder(byteArray.extractInt(offset + start));
		offset += 4;
		// four lists of six 18-character strings each
		mtmList =  byteArray.extractStringArray(offset + start,  18, 6);	
		// Each list takes 108 bytes: six strings of 18 bytes.
		offset += 108;
		fcList =  byteArray.extractStringArray(offset + start,  18, 6);	
		offset += 108;
		sasList =  byteArray.extractStringArray(offset + start,  18, 6);	
		offset += 108;	
		nlList =  byteArray.extractStringArray(offset + start,  18, 6);	
		offset += 108;		    		
		raid5Lg = NIMiscConverter.toNIRaid5ArrayLargeCapacity(byteArray.extractInt(offset + start));	
		offset += 4;
    	// The zeros and null fill resource fields that this record does not carry.
    	niess = new NIESSImpl( essID, nodeName, niId2,
							    isOpenStackConfigured, isOpenStackEnabled, vgID,
							    currState, prevState,
							    machineType, 0, 0, 0, 0, null,
							    smtCooldw == 1, smt, smtMonit,
							    ior, 0, mcm, mtmAggNum,
							    ssdRaid10, nlRaid10, ssdRaid6, spcRsv, etAll,
							    mtmList, fcList, sasList, nlList,
							    raid5Lg
							    );
    	return(niess);
    }
}
