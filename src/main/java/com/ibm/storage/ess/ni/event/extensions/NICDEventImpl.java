/*
 * Event type for ids 205 and 206. Its listener list puts NICDEventListener ahead of the parent's
 * types, built once and cached in a static field. setData accepts an offset and buffer and ignores
 * both.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NICDEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NICDEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

public class NICDEventImpl extends NIEventImpl implements NICDEvent {
	private static final long serialVersionUID = 1L;

    static private Class[] listenerTypes = null;
    
    public Class[] getListenerTypes() {
    	if( listenerTypes == null ) {
    		buildListenerTypes();
    	}
    	return( listenerTypes );
    }
    
    private void buildListenerTypes() {
    	Class[] listenerTypes = super.getListenerTypes();
    	NICDEventImpl.listenerTypes = new Class[listenerTypes.length+1];
    	NICDEventImpl.listenerTypes[0] = NICDEventListener.class;
    	System.arraycopy(listenerTypes, 0, NICDEventImpl.listenerTypes, 1, listenerTypes.length);
    }
    
    public static boolean isCDEvent(int eventId){
    	// Inclusive range: 205 and 206 give true, 204 and 207 give false.
    	return ((eventId >= 205 &&
    			eventId <= 206) ? true : false);
    }
    
    public void setData(int off, byte[] data){
    	// do nothing.
    }
}
