/*
 * Holds the state of one encryption group: its ID, primary and secondary key labels, state and
 * error code, the key server tied to an error, rank and extent pool counts, key timestamps, key
 * server protocol, per-slot key retrieval results and certificate details. Most constructors chain
 * down to the three-argument one, which sets the protocol to IPP, and then replace the protocol
 * from a name string or an int code. Accessors hand out the stored field values directly,
 * including the arrays themselves. Custom serialization remaps drkState so that a real 0 survives
 * the round trip. isCertificateUpdated compares the certificate-related fields with another group
 * using null-aware equality.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIEGCertDetails;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NIEncryptionGroupImpl
extends NIResourceImpl
implements NIEncryptionGroup
{

	/**
	 * Fixed at 1, so objects written by this class can still be read as long as the value stays
	 * the same; changing it makes existing serialized streams unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private NIEncryptionGroupID egID;
	private int state;
	private String keyLabel;
	private String secondaryKeyLabel;
	private int errorCode;
	private NIEKMServer ekmServer;
	private int numRanksConfigured;
	private int numExtentPoolsConfigured;
	private Calendar gkTimestamp;
	private Calendar dkTimestamp;
	private Calendar drkTimestamp;
    /**
     * Defaults to 1. Only 0 and the sentinel below get special handling in readObject and
     * writeObject; every other value is serialized as is.
     */
    private int drkState = 1;
 
    /**
     * Sentinel used only while writing. A stream with no drkState value leaves the field at 0,
     * because deserialization skips this class's field initializers, and readObject maps that 0 to
     * the default 1. A genuine 0 therefore has to be written as -99.
     */
    private static final int DRK_CONFIGURED_FOR_SERIALIZATION = -99;

    private String groupCertificateType;
    private NIKeyServerProtocol groupProtocol;
    /**
     * The int-protocol constructors compare against this code: 1 selects KMIP and any other value
     * selects IPP.
     */
    private int PROTOCOL_TYPE_KMIP = 1;
    /**
     * Each of these three arrays starts with four slots, holding null Calendars or zero statuses.
     * Constructors that take arrays replace them with the caller's arrays as given, so the length
     * may differ or be null.
     */
    private Calendar[] encryptionGroupsLastSuccessfulPKR = new Calendar[4];
    private Calendar[] encryptionGroupsLastFailedPKR = new Calendar[4];
    private int[] keyRetrievalStatus = new int[4];
    private Calendar certExpirationDate;
    private String uuid;
    /**
     * Stays -1 unless one of the certificate-detail constructors supplies an install state.
     */
    private int certInstallState = -1;
    private NIEGCertDetails certDetails;
    private NIEGCertDetails pendingCertDetails;
    
	
	/**
	 * Sets only the ID, the labels and the IPP protocol. Every other field keeps its declared
	 * default, for example drkState 1 and certInstallState -1.
	 */
	public NIEncryptionGroupImpl(
		NIEncryptionGroupID egID,
		String keyLabel,
		String secondaryKeyLabel )	
	{
		super();
		
		this.egID = egID;
		this.keyLabel = keyLabel;
		this.secondaryKeyLabel = secondaryKeyLabel;
		//set default to IPP
        this.groupProtocol = NIKeyServerProtocol.IPP;;
		
	
	}	
	
    /**
     * Takes the protocol as passed, so a null protocol leaves groupProtocol null.
     */
    public NIEncryptionGroupImpl(
        NIEncryptionGroupID egID,
        String keyLabel,
        String secondaryKeyLabel,
        NIKeyServerProtocol protocol)
    {
        super();
        
        this.egID = egID;
        this.keyLabel = keyLabel;
        this.secondaryKeyLabel = secondaryKeyLabel;
        this.groupProtocol = protocol;                
    
    }   

	public NIEncryptionGroupImpl(
		NIEncryptionGroupID egID,
		String keyLabel,
		String secondaryKeyLabel,
		int state,
		int errorCode,
		NIEKMServer ekmServer,
		int numRanksConfigured,
		int numExtentPoolsConfigured,
		Calendar gkTimestamp,
		Calendar dkTimestamp,
		Calendar drkTimestamp,
		int drkState,
        String groupCertificateType )	
	{
		// Delegating here first sets the protocol to IPP, which the string and int variants below
		// then overwrite.
		this( egID, keyLabel, secondaryKeyLabel );
		
		this.state = state;
		this.errorCode = errorCode; 
		this.ekmServer = ekmServer;
		this.numRanksConfigured = numRanksConfigured;
		this.numExtentPoolsConfigured = numExtentPoolsConfigured;
		this.gkTimestamp = gkTimestamp;
		this.dkTimestamp = dkTimestamp;
		this.drkTimestamp = drkTimestamp;
		this.drkState = drkState;
		this.groupCertificateType = groupCertificateType;
	
	}
	
	public NIEncryptionGroupImpl(
        NIEncryptionGroupID egID,
        String keyLabel,
        String secondaryKeyLabel,
        int state,
        int errorCode,
        NIEKMServer ekmServer,
        int numRanksConfigured,
        int numExtentPoolsConfigured,
        Calendar gkTimestamp,
        Calendar dkTimestamp,
        Calendar drkTimestamp,
        int drkState,
        String groupCertificateType,
        String protocol)    
    {
        this( egID, keyLabel, secondaryKeyLabel,state,errorCode,ekmServer,numRanksConfigured,numExtentPoolsConfigured,gkTimestamp,dkTimestamp,drkTimestamp,drkState,groupCertificateType );
        
        // valueOf matches the exact constant name. "KMIP" gives KMIP, but "kmip", an unknown name
        // or a null string throws, and the catch turns all of these into a null protocol.
        try{
      	    this.groupProtocol = NIKeyServerProtocol.valueOf(protocol);
        } catch(Exception e) {
        	this.groupProtocol = null;
        }

            
    
    }   
	
	public NIEncryptionGroupImpl(
		        NIEncryptionGroupID egID,
		        String keyLabel,
		        String secondaryKeyLabel,
		        int state,
		        int errorCode,
		        NIEKMServer ekmServer,
		        int numRanksConfigured,
		        int numExtentPoolsConfigured,
		        Calendar gkTimestamp,
		        Calendar dkTimestamp,
		        Calendar drkTimestamp,
		        int drkState,
		        String groupCertificateType,
		        String protocol,
		        Calendar certExpirationDate,
		        String uuid)    
    {
        // Reuses the string-protocol constructor, then adds the expiration date and uuid.
        // Certificate details and install state keep their defaults.
        this( egID, keyLabel, secondaryKeyLabel,state,errorCode,ekmServer,numRanksConfigured,numExtentPoolsConfigured,gkTimestamp,dkTimestamp,drkTimestamp,drkState,groupCertificateType,protocol );      
        this.certExpirationDate = certExpirationDate;
        this.uuid = uuid;
    }
	
	public NIEncryptionGroupImpl(
	        NIEncryptionGroupID egID,
	        String keyLabel,
	        String secondaryKeyLabel,
	        int state,
	        int errorCode,
	        NIEKMServer ekmServer,
	        int numRanksConfigured,
	        int numExtentPoolsConfigured,
	        Calendar gkTimestamp,
	        Calendar dkTimestamp,
	        Calendar drkTimestamp,
	        int drkState,
	        String groupCertificateType,
	        String protocol,
	        Calendar certExpirationDate,
	        String uuid,
	        Calendar egCertDate,
            String egCertInfo,
            int certInstallState,
            Calendar pendedCertDate,
            Calendar certExpiryDate,
            String pendedCertInfo)    
    {
        this( egID, keyLabel, secondaryKeyLabel,state,errorCode,ekmServer,numRanksConfigured,numExtentPoolsConfigured,gkTimestamp,dkTimestamp,drkTimestamp,drkState,groupCertificateType,protocol );      
        this.certExpirationDate = certExpirationDate;
        this.uuid = uuid;
        this.certInstallState = certInstallState;
        // Both detail objects are always created, even when every input is null. The current
        // certificate takes this group's expiration date, while the pending one takes the separate
        // certExpiryDate.
        this.certDetails = new NIEGCertDetails(egCertInfo, egCertDate, this.certExpirationDate);
        this.pendingCertDetails = new NIEGCertDetails(pendedCertInfo, pendedCertDate, certExpiryDate);  
    }
	
	public NIEncryptionGroupImpl(
	        NIEncryptionGroupID egID,
	        String keyLabel,
	        String secondaryKeyLabel,
	        int state,
	        int errorCode,
	        NIEKMServer ekmServer,
	        int numRanksConfigured,
	        int numExtentPoolsConfigured,
	        Calendar gkTimestamp,
	        Calendar dkTimestamp,
	        Calendar drkTimestamp,
	        int drkState,
	        String groupCertificateType,
	        int protocolType)
	{
	    this( egID, keyLabel, secondaryKeyLabel,state,errorCode,ekmServer,numRanksConfigured,numExtentPoolsConfigured,gkTimestamp,dkTimestamp,drkTimestamp,drkState,groupCertificateType );
        // For example, protocolType 1 gives KMIP, while 0 or 2 falls through to IPP.
        if (protocolType == PROTOCOL_TYPE_KMIP)
	        this.groupProtocol = NIKeyServerProtocol.KMIP;
	    else
	        this.groupProtocol = NIKeyServerProtocol.IPP;
	}
	
	public NIEncryptionGroupImpl(
            NIEncryptionGroupID egID,
            String keyLabel,
            String secondaryKeyLabel,
            int state,
            int errorCode,
            NIEKMServer ekmServer,
            int numRanksConfigured,
            int numExtentPoolsConfigured,
            Calendar gkTimestamp,
            Calendar dkTimestamp,
            Calendar drkTimestamp,
            int drkState,
            String groupCertificateType,
            int protocolType,
            int[] keyRetrievalStatus,
            Calendar[] encryptionGroupsLastSuccessfulPKR,
            Calendar[] encryptionGroupsLastFailedPKR,
            Calendar certExpirationDate,
            String uuid)    
    {
        this( egID, keyLabel, secondaryKeyLabel,state,errorCode,ekmServer,numRanksConfigured,numExtentPoolsConfigured,gkTimestamp,
                dkTimestamp,drkTimestamp,drkState,groupCertificateType );
        if (protocolType == PROTOCOL_TYPE_KMIP)
            this.groupProtocol = NIKeyServerProtocol.KMIP;
        else
            this.groupProtocol = NIKeyServerProtocol.IPP;
        // Stores the caller's arrays without copying them, so later changes the caller makes to
        // those arrays show up in this object.
        this.keyRetrievalStatus = keyRetrievalStatus;
        this.encryptionGroupsLastSuccessfulPKR = encryptionGroupsLastSuccessfulPKR;
        this.encryptionGroupsLastFailedPKR = encryptionGroupsLastFailedPKR;
        this.certExpirationDate = certExpirationDate;
        this.uuid = uuid;
    }
	
    public NIEncryptionGroupImpl(
            NIEncryptionGroupID egID,
            String keyLabel,
            String secondaryKeyLabel,
            int state,
            int errorCode,
            NIEKMServer ekmServer,
            int numRanksConfigured,
            int numExtentPoolsConfigured,
            Calendar gkTimestamp,
            Calendar dkTimestamp,
            Calendar drkTimestamp,
            int drkState,
            String groupCertificateType,
            int protocolType,
            int[] keyRetrievalStatus,
            Calendar[] encryptionGroupsLastSuccessfulPKR,
            Calendar[] encryptionGroupsLastFailedPKR,
            Calendar certExpirationDate,
            String uuid,
            Calendar egCertDate,
            String egCertInfo,
            int certInstallState,
            Calendar pendedCertDate,
            Calendar certExpiryDate,
            String pendedCertInfo)    
    {
        this( egID, keyLabel, secondaryKeyLabel,state,errorCode,ekmServer,numRanksConfigured,numExtentPoolsConfigured,gkTimestamp,
                dkTimestamp,drkTimestamp,drkState,groupCertificateType );
        // Same int-to-protocol mapping as the constructors above: only 1 selects KMIP.
        if (protocolType == PROTOCOL_TYPE_KMIP)
            this.groupProtocol = NIKeyServerProtocol.KMIP;
        else
            this.groupProtocol = NIKeyServerProtocol.IPP;
        this.keyRetrievalStatus = keyRetrievalStatus;
        this.encryptionGroupsLastSuccessfulPKR = encryptionGroupsLastSuccessfulPKR;
        this.encryptionGroupsLastFailedPKR = encryptionGroupsLastFailedPKR;
        this.certExpirationDate = certExpirationDate;
        this.uuid = uuid;
        this.certInstallState = certInstallState;
        // Unlike the string-protocol variant, the current certificate's expiry comes straight from
        // the parameter, which holds the same value just stored in the field.
        this.certDetails = new NIEGCertDetails(egCertInfo, egCertDate, certExpirationDate);
        this.pendingCertDetails = new NIEGCertDetails(pendedCertInfo, pendedCertDate, certExpiryDate);  
    }
	
    public void setState(int state)
    {
        this.state = state;
    }
    
    public int getState()
    {
        return this.state;
    }
    
    public String getKeyLabel()
    {
        return this.keyLabel;
    }
    
    public void setKeyLabel( String keyLabel )
    {
        this.keyLabel = keyLabel;
    }
    
    public String getSecondaryKeyLabel()
    {
        return this.secondaryKeyLabel;
    }
    
    public void setSecondaryKeyLabel( String skl )
    {
        this.secondaryKeyLabel = skl;
    }
    
    /**
     * Unwraps the numeric ID by calling egID.getID(), so a group built with a null ID fails here.
     * getID below returns the ID object itself instead.
     */
    public int getEncryptionGroupID()
    {
        return this.egID.getID();
    }
    
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public int getErrorCode()
    {
        return this.errorCode;
    }

    public void setErrorEKM(final NIEKMServer ekm)
    {
        this.ekmServer = ekm;
    }
    
    public NIEKMServer getErrorEKM()
    {
        return this.ekmServer;
    }
    
    public void setNumberOfRanksConfigured( int numRanksConfigured )
    {
        this.numRanksConfigured = numRanksConfigured;
    }
    
    public int getNumberOfRanksConfigured()
    {
        return this.numRanksConfigured;
    }
    
    public void setNumberOfExtentPoolsConfigured( int num)
    {
        this.numExtentPoolsConfigured = num;
    }
    
    public int getNumberOfExtentPoolsConfigured()
    {
        return this.numExtentPoolsConfigured;
    }
     
    public void setGKTimestamp(Calendar gkTimestamp)
    {
        this.gkTimestamp = gkTimestamp;
    }
    
    public Calendar getGKTimestamp()
    {
        return this.gkTimestamp;
    }
    
    public void setDKTimestamp(Calendar dkTimestamp)
    {
        this.dkTimestamp = dkTimestamp;
    }
    
    public Calendar getDKTimestamp()
    {
        return this.dkTimestamp;
    }
    
    public void setDRKTimestamp(Calendar drkTimestamp)
    {
        this.drkTimestamp = drkTimestamp;
    }
    
    public Calendar getDRKTimestamp()
    {
        return this.drkTimestamp;
    }
    
    public void setDRKState(int drkState)
    {
        this.drkState = drkState;
    }
    
    public int getDRKState()
    {
        return this.drkState;
    }

    public String getGroupCertificateType()
    {
        return this.groupCertificateType;
    }
    
    public NIResourceID getID()
    {
    	return egID;
    }
    
    /**
     * Returns the internal array, not a copy, so writes into it change this group's recorded PKR
     * times.
     */
    public Calendar[] getEncryptionGroupsLastSuccessfulPKR()
    {
        return this.encryptionGroupsLastSuccessfulPKR;
    }
    
    public Calendar[] getEncryptionGroupsLastFailedPKR()
    {
        return this.encryptionGroupsLastFailedPKR;
    }
    
    /**
     * Timestamps print through Date.toString, or as "null" when unset. The two PKR arrays go
     * through the formatting helper below. keyRetrievalStatus is not included in the output.
     */
    public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "NIEncryptionGroupImpl [" );
		sb.append( "ID = " + this.egID + ", " );
		sb.append( "State = " + this.state + ", " );
		sb.append( "KeyLabel = " + this.keyLabel + ", " );
		sb.append( "SecondaryKeyLabel = " + this.secondaryKeyLabel + ", " );
		sb.append( "ErrorCode = " + this.errorCode + ", " );
		sb.append( "EKMServer = " + this.ekmServer + ", ");
		sb.append( "NumRanksConfigured = " + this.numRanksConfigured + ", " );
		sb.append( "NumExtentPoolsConfigured = " + this.numExtentPoolsConfigured + ", " );
		sb.append( "GKTimestamp = " + ((this.gkTimestamp == null) ? "null" : this.gkTimestamp.getTime().toString()) + ", ");
		sb.append( "DKTimestamp = " + ((this.dkTimestamp == null) ? "null" : this.dkTimestamp.getTime().toString()) + ", ");
		sb.append( "DRKTimestamp = " + ((this.drkTimestamp == null) ? "null" : this.drkTimestamp.getTime().toString()) + ", ");
		sb.append( "DRKState = " + this.drkState + ", " );	
        sb.append( "GroupCertificateType = " + this.groupCertificateType + ", " );
        sb.append( "GroupProtocol = " + ((this.groupProtocol == null) ? "null" :  this.groupProtocol.name()) + ", ");
        sb.append( "CertificateExpirationDate= " + ((this.certExpirationDate == null) ? "null" : this.certExpirationDate.getTime().toString()) + ", ");
        sb.append( "CertificateInstallState = " + this.certInstallState + ", " );
        sb.append( "CertificateInfo= " + this.certDetails + ", ");
        sb.append( "PendingCertificateInfo= " + this.pendingCertDetails + ", ");
        sb.append( "UUID = " + ((uuid == null) ? "null" : uuid)  + ", " );
		sb.append( "EncryptionGroupsLastSuccessfulPKR = { " + toString(encryptionGroupsLastSuccessfulPKR) + " }, ");
        sb.append( "EncryptionGroupsLastFailedPKR = { " + toString(encryptionGroupsLastFailedPKR) + " } ] ");
		return sb.toString();
	}

    /**
     * Turns an array into a comma-separated list. A null array gives an empty string, and a null
     * entry is appended as the text "null". Calendars use the pattern yyyy-MM-dd#hh:mm:ss, and any
     * other entry uses its own toString. For example, a Calendar followed by null gives the
     * formatted time, then ", null".
     */
    private String toString( Object[] valueArray )
    {
        StringBuffer sbuf = new StringBuffer();
        if( valueArray != null )
        {
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd#hh:mm:ss" );
            for( int i = 0; i < valueArray.length; i++ )
            {
                if( valueArray[i] == null )
                    sbuf.append( (String) valueArray[i] );
                else if( valueArray[i] instanceof Calendar )
                    sbuf.append( sdf.format( ((Calendar)valueArray[i]).getTime() ) );
                else
                    sbuf.append( valueArray[i].toString() );
                // The separator is added after every entry except the last, so a one-entry array
                // produces no comma.
                if( i != (valueArray.length - 1) )
                    sbuf.append( ", " );
            }
        }
        return sbuf.toString();
    }
    
    /**
     * Reverses the mapping in writeObject. A stored -99 becomes 0, and a 0 becomes 1, because a 0
     * here can only mean the stream carried no drkState value. Any other value, such as 2, stays
     * as read.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        
        // This check has to run before the -99 check. Otherwise a value just restored to 0 could
        // not be told apart from a missing one.
        if (this.drkState == 0)
        {
            this.drkState = 1;
        }
        else if (this.drkState == DRK_CONFIGURED_FOR_SERIALIZATION)
        {
            this.drkState = 0;
        }       
    }
    
    /**
     * Temporarily swaps a drkState of 0 for the sentinel so the stream records it as -99. The
     * finally block restores 0 even if writing throws, so the live object never keeps the
     * sentinel.
     */
    private void writeObject(ObjectOutputStream out)
    throws IOException
    {
        if (this.drkState == 0)
            this.drkState = DRK_CONFIGURED_FOR_SERIALIZATION;
        try {
            out.defaultWriteObject();
        } finally {
            if (this.drkState == DRK_CONFIGURED_FOR_SERIALIZATION)
                this.drkState = 0;
        }
    }
    
    public void setGroupProtocol(NIKeyServerProtocol protocol)
    {
        this.groupProtocol = protocol;
    }
    
    public NIKeyServerProtocol getGroupProtocol()
    {
        return this.groupProtocol;
    }

    public int[] getKeyRetrievalStatus()
    {
        return this.keyRetrievalStatus;
    }
    
    public void setKeyRetrievalStatus( int[] status)
    {
        this.keyRetrievalStatus = status;
    }
    
    public Calendar getCertificateExpirationDate()
    {
        return this.certExpirationDate;
    }
    
    public String getUUID()
    {
        return this.uuid;
    }

    public int getCGCInstallState()
    {
        return this.certInstallState;
    }
    
    public NIEGCertDetails getEncryptionGroupCertDetails() {
        return this.certDetails;
    }
    
    public NIEGCertDetails getPendingCertDetails() {
        return this.pendingCertDetails;
    }
    
    /**
     * Returns true as soon as the install state, certificate type, expiration date, current
     * details or pending details differ from other's. Details are compared with
     * NIEGCertDetails.equals. other must not be null, because its getters are called directly.
     */
    public boolean isCertificateUpdated(NIEncryptionGroup other) {
        if ((this.certInstallState != other.getCGCInstallState())
                || objectNotEqual(this.groupCertificateType, other.getGroupCertificateType())
                || objectNotEqual(this.certExpirationDate, other.getCertificateExpirationDate())
                || objectNotEqual(this.certDetails, other.getEncryptionGroupCertDetails())
                || objectNotEqual(this.pendingCertDetails, other.getPendingCertDetails())) {
            return true;
        } else 
            return false;
    }
    
    /**
     * Null-aware inequality: two nulls count as equal and return false, exactly one null returns
     * true, and otherwise the result is the negation of obj1.equals(obj2).
     */
    private boolean objectNotEqual(Object obj1, Object obj2) {
        if (obj1 != null)
            return !obj1.equals(obj2);
        else if (obj2 != null) 
            return true;
        return false;
    }
}
