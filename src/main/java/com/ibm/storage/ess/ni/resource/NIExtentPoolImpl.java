/*
 * Holds the state of one extent pool: counts of ranks, volumes and extents, limit and threshold
 * values for real, virtual and space-efficient extents, an encryption group and segment-size
 * flags. Most setters record their own name through the inherited addChangedMethod. The
 * constructors assign fields directly, but send nonzero limits and thresholds (or a true virtual
 * limit flag) through the matching setters so those count as changes. A custom readObject restores
 * fields by name through reflection, so streams that lack some fields still load with zero
 * defaults, and then derives segmentSizeFlags for pools that have ranks.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;

public class NIExtentPoolImpl extends NIResourceImpl implements NIExtentPool {

	private static final long serialVersionUID = 1L;
	protected int extentStatus;
	protected int numVolumes;
	protected NIExtentPoolID id;
	protected String userName;
	protected int rankGroup;
	protected int numRanks;
	protected long numExtents;
	protected boolean extentLimitEnabled;
	protected float extentLimit;
	protected float extentThreshold;
	protected  NIEncryptionGroupID egID;
	protected NIExtentType type;
	// Bit Map of Segment Sizes of the ranks in this extent pool.
	protected int segmentSizeFlags;

	/**
	 * Equals the name that setExtentThreshold records through addChangedMethod.
	 */
	public static String SET_EXTENT_THRESHOLD_METHOD_NAME = "setExtentThreshold";

	/**
	 * Each of these four names equals the string its same-named setter records, e.g.
	 * setEseMaxLimit records "setEseMaxLimit".
	 */
	public static final String SET_ESE_EXTENT_MAX_LIMIT_METHOD_NAME = "setEseMaxLimit";
	public static final String SET_ESE_EXTENT_THRESHOLD_METHOD_NAME = "setEseThreshold";
	public static final String SET_ESE_EXTENT_MIN_LIMIT_METHOD_NAME = "setEseMinLimit";
	public static final String SET_EXTENT_LIMIT_METHOD_NAME        = "setExtentLimit";


	/*CS Specific Data ---------------Start-------------------------------*/

		protected long numVirtualExtents;
		protected int numVirtualRanks;
		protected int numAuxiliaryVolumes;
		protected int virtualExtentStatus;
		protected boolean virtualExtentLimitEnabled;
		protected float virtualExtentLimit;
		protected float virtualExtentThreshold;

	/*CS Specific Data ---------------End-------------------------------*/

  protected int numSpaceEfficientVolumes;

	protected float eseMaxLimit;//space efficient Extent limit
	protected float eseMinLimit;//space efficient Extent limit
	protected float eseThreshold;//space efficient Extent threshold
	protected int eseStatus;


	/**
	 * Most arguments go straight into fields, so extentLimitEnabled, extentThreshold, the counts
	 * and the statuses never register as changes. Only a nonzero limit or threshold, or a true
	 * virtualExtentLimitEnabled, passes through its setter and is recorded.
	 * numSpaceEfficientVolumes and segmentSizeFlags stay 0 here.
	 */
	public NIExtentPoolImpl(NIExtentPoolID _id, int _rankGroup, NIExtentType _type, String _userName, int _numRanks, int _numVirtualRanks, int _numVolumes,  int _numAuxiliaryVolumes,
			long _numExtents, long _numVirtualExtents, boolean _extentLimitEnabled, boolean _virtualExtentLimitEnabled, float _extentLimit, float _virtualExtentLimit, float _extentThreshold,
			float _virtualExtentThreshold, int _extentStatus,int _virtualExtentStatus,NIEncryptionGroupID _egID, float _eseMaxLimit,float _eseMinLimit,float _eseThreshold, int _eseStatus) {
		id = _id;
		rankGroup = _rankGroup;
		type = _type;
		userName = _userName;
		id = _id;
		numRanks = _numRanks;
		numVirtualRanks = _numVirtualRanks;
		numVolumes = _numVolumes;
		numAuxiliaryVolumes = _numAuxiliaryVolumes;
		numExtents = _numExtents;
		numVirtualExtents = _numVirtualExtents;
		extentLimitEnabled = _extentLimitEnabled;
		extentLimit = _extentLimit;
		extentThreshold = _extentThreshold;
		extentStatus = _extentStatus;
		virtualExtentStatus = _virtualExtentStatus;
		egID = _egID;
		// setters called respectively to fill out addchangedmethod field
		if (_extentLimit == 0)
			extentLimit = _extentLimit;
		else
			this.setExtentLimit(_extentLimit);

		// Example: true calls setVirtualExtentLimitEnabled and is recorded, while false is stored
		// silently, which equals the field's default anyway.
		if (!_virtualExtentLimitEnabled)
			virtualExtentLimitEnabled = _virtualExtentLimitEnabled;
		else
			this.setVirtualExtentLimitEnabled(_virtualExtentLimitEnabled);
		if (_virtualExtentLimit == 0)
			virtualExtentLimit = _virtualExtentLimit;
		else
			this.setVirtualExtentLimit(_virtualExtentLimit);
		if (_virtualExtentThreshold == 0)
			virtualExtentThreshold = _virtualExtentThreshold;
		else
			this.setVirtualExtentThreshold(_virtualExtentThreshold);

		// A limit of 0 is stored without recording, whereas 50.0f, for instance, goes through
		// setEseMaxLimit and records "setEseMaxLimit".
		if (_eseMaxLimit == 0)
			eseMaxLimit = _eseMaxLimit;
		else
			this.setEseMaxLimit(_eseMaxLimit);

		if (_eseMinLimit == 0)
			eseMinLimit = _eseMinLimit;
		else
			this.setEseMinLimit(_eseMinLimit);

		if (_eseThreshold == 0)
			eseThreshold = _eseThreshold;
		else
			this.setEseThreshold(_eseThreshold);

		eseStatus = _eseStatus;

	}

	/**
	 * Runs the main constructor, then stores the segment-size bit map, which the main constructor
	 * leaves at 0. It is assigned directly, so it is not recorded as a change.
	 */
	public NIExtentPoolImpl(NIExtentPoolID _id, int _rankGroup, NIExtentType _type, String _userName, int _numRanks, int _numVirtualRanks, int _numVolumes,  int _numAuxiliaryVolumes,
			long _numExtents, long _numVirtualExtents, boolean _extentLimitEnabled, boolean _virtualExtentLimitEnabled, float _extentLimit, float _virtualExtentLimit, float _extentThreshold,
			float _virtualExtentThreshold, int _extentStatus,int _virtualExtentStatus,NIEncryptionGroupID _egID, float _eseMaxLimit,float _eseMinLimit,float _eseThreshold, int _eseStatus,int _segmentSizeFlags) {
		this(_id, _rankGroup, _type, _userName, _numRanks, _numVirtualRanks, _numVolumes,
				 _numAuxiliaryVolumes, _numExtents, _numVirtualExtents, _extentLimitEnabled,
				 _virtualExtentLimitEnabled, _extentLimit, _virtualExtentLimit,
				 _extentThreshold, _virtualExtentThreshold, _extentStatus,
				 _virtualExtentStatus, _egID, _eseMaxLimit,_eseMinLimit, _eseThreshold, _eseStatus);
		segmentSizeFlags = _segmentSizeFlags;
	}


	/**
	 * Leaves every field at its Java default (0, false or null), with nothing recorded.
	 */
	public NIExtentPoolImpl() {
	}

	public NIExtentPoolID getID() {
		return id;
	}

	/**
	 * Casts the generic resource ID, so passing any other NIResourceID type throws
	 * ClassCastException. Unlike most setters here, it records no change.
	 */
	public void setID(NIResourceID _id) {
		id = (NIExtentPoolID)_id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String _userName) {
		this.addChangedMethod("setUserName");
		userName = _userName;
	}

	public int getRankGroup() {
		return rankGroup;
	}

	public int getNumRanks() {
		return numRanks;
	}

	public int getNumVolumes() {
		return numVolumes;
	}

	public NIExtentType getExtentType() {
		return type;
	}

	public long getNumExtents() {
		return numExtents;
	}

	public boolean isExtentLimitEnabled() {
		return extentLimitEnabled;
	}

	public void setExtentLimitEnabled(boolean _b) {
		this.addChangedMethod("setExtentLimitEnabled");
		extentLimitEnabled = _b;
	}

	public float getExtentLimit() {
		return extentLimit;
	}

	/**
	 * Records the change on every call, even when the value is the same. The constructor calls it
	 * only for a nonzero limit.
	 */
	public void setExtentLimit(float _f) {
		this.addChangedMethod("setExtentLimit");
		extentLimit = _f;
	}

	public float getExtentThreshold() {
		return extentThreshold;
	}

	public void setExtentThreshold(float _f) {
		this.addChangedMethod("setExtentThreshold");
		extentThreshold = _f;
	}

	public void setRankGroup(int _i) {
		this.addChangedMethod("setRankGroup");
		rankGroup = _i;
	}

	public void setNumRanks(int _numRanks) {
		this.addChangedMethod("setNumRanks");
		numRanks = _numRanks;
	}

	public void setNumVolumes(int _numVolumes) {
		this.addChangedMethod("setNumVolumes");
		numVolumes = _numVolumes;
	}

	public void setExtentType(NIExtentType _type) {
		this.addChangedMethod("setExtentType");
		type = _type;
	}

	public void setNumExtents(long _numExtents) {
		this.addChangedMethod("setNumExtents");
		numExtents = _numExtents;
	}

	public int getExtentStatus() {
		return extentStatus;
	}

	/*-----------------------CS Specific Methods - Start -----------------------*/
		public long getNumVirtualExtents()
		{
			return numVirtualExtents;
		}

		/**
		 * The virtual counts and status setters here are plain assignments that record nothing,
		 * unlike the virtual limit and threshold setters further down.
		 */
		public void setNumVirtualExtents(long _numVirtualExtents)
		{
			numVirtualExtents = _numVirtualExtents;
		}

		public int getNumVirtualRanks()
		{
			return numVirtualRanks;
		}

		public void setNumVirtualRanks(int _numVirtualRanks)
		{
			numVirtualRanks = _numVirtualRanks;
		}

		public int getNumAuxiliaryVolumes()
		{
			return numAuxiliaryVolumes;
		}

		public void setNumAuxiliaryVolumes(int _numAuxVolumes)
		{
			numAuxiliaryVolumes = _numAuxVolumes;
		}

		public int getVirtualExtentStatus() {
			return virtualExtentStatus;
		}

		public void setVirtualExtentStatus(int _extentStatus){
			virtualExtentStatus = _extentStatus;
		}

		public boolean isVirtualExtentLimitEnabled() {
			return virtualExtentLimitEnabled;
		}

		public void setVirtualExtentLimitEnabled(boolean _f) {
			this.addChangedMethod("setVirtualExtentLimitEnabled");
			virtualExtentLimitEnabled = _f;
		}

		public float getVirtualExtentLimit() {
			return virtualExtentLimit;
		}

		public void setVirtualExtentLimit(float _f) {
			this.addChangedMethod("setVirtualExtentLimit");
			virtualExtentLimit = _f;
		}

		public float getVirtualExtentThreshold() {
			return virtualExtentThreshold;
		}

		public void setVirtualExtentThreshold(float _f) {
			this.addChangedMethod("setVirtualExtentThreshold");
			virtualExtentThreshold = _f;
		}

	/*-----------------------CS Specific Methods - End -----------------------*/

		public String toString()
		{
			// Prints the encryption group as its numeric ID, or 0 when none is set.
			// numSpaceEfficientVolumes is not part of the output.
			StringBuffer sb = new StringBuffer("NIExtentPool: [");

			sb.append("id = " +           id + ", ");
			sb.append("rankGroup = " +         rankGroup + ", ");
			sb.append("type = " +         type + ", ");
			sb.append("userName = " +      userName + ", ");
			sb.append("numRanks = " +      numRanks + ", ");
			sb.append("numVolumes = " +      numVolumes + ", ");
			sb.append("numExtents = " +      numExtents + ", ");
			sb.append("extentStatus = " +      extentStatus + ", ");
			sb.append("extentLimitEnabled = " +    extentLimitEnabled + ", ");
			sb.append("extentLimit = " +    extentLimit + ", ");
			sb.append("extentThreshold = " +    extentThreshold + ", ");

			sb.append("numVirtualExtents = " +    numVirtualExtents + ", ");
			sb.append("numVirtualRanks = " +    numVirtualRanks + ", ");
			sb.append("numAuxiliaryVolumes = " +    numAuxiliaryVolumes + ", ");
			sb.append("virtualExtentStatus = " +    virtualExtentStatus + ", ");
			sb.append("virtualExtentLimitEnabled = " +    virtualExtentLimitEnabled + ", ");
			sb.append("virtualExtentLimit = " +    virtualExtentLimit + ", ");
			sb.append("virtualExtentThreshold = " +    virtualExtentThreshold + ", ");
			sb.append("segmentSizeFlags = " +    segmentSizeFlags + ", ");
			sb.append("egID = " +    (egID == null ? 0 : egID.getID()) + ", ");
			sb.append("eseMaxLimit = " +    eseMaxLimit + ", ");
			sb.append("eseMinLimit = " +    eseMinLimit + ", ");
			sb.append("eseThreshold = " +    eseThreshold + ", ");
			sb.append("eseStatus = " +    eseStatus + "]");

			return sb.toString();
		}


	/**
	 * Lazily builds a group with ID 0 on the pool's ESS, or on null when the pool has no ID. It
	 * caches the group in egID, so later calls and toString see that same object rather than null.
	 */
	public  NIEncryptionGroupID getEncryptionGroupID() {
		if (egID == null) {
		  egID = new  NIEncryptionGroupID((id != null ? id.getESS() :null), 0);
		}
		return egID;
	}


	/**
	 * Plain assignment that records no change. The constructors never set this count, so it stays
	 * 0 until this is called.
	 */
	public void setNumSpaceEfficientVolumes(int _numSpaceEfficientVolumes)
	{
			this.numSpaceEfficientVolumes = _numSpaceEfficientVolumes;
	}

	public int getNumSpaceEfficientVolumes()
	{
			return this.numSpaceEfficientVolumes;
	}


	public float getEseMaxLimit() {
		return eseMaxLimit;
	}

	public void setEseMaxLimit(float _eseMaxLimit) {
		this.addChangedMethod("setEseMaxLimit");
		this.eseMaxLimit = _eseMaxLimit;
	}

	public float getEseMinLimit() {
	    return eseMinLimit;
    }

	public void setEseMinLimit(float _eseMinLimit) {
		this.addChangedMethod("setEseMinLimit");
		this.eseMinLimit = _eseMinLimit;
	}

	public float getEseThreshold() {
	    return eseThreshold;
	}

	public void setEseThreshold(float _eseThreshold) {
		this.addChangedMethod("setEseThreshold");
		this.eseThreshold = _eseThreshold;
	}

	public int getEseStatus() {
		return eseStatus;
	}

	@Override
	public int getSegmentSizeFlags() {
		return segmentSizeFlags;
	}

	/**
	 * Reads the stream as a GetField set. For each field declared by the runtime class, it copies
	 * the stream value of the same name, falling back to 0, false or null when the stream lacks
	 * that name, so a stream missing some fields still loads.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {

	     ObjectInputStream.GetField fields = in.readFields();
	     Field[] thisfields = this.getClass().getDeclaredFields();

	     // Each primitive type is paired with its typed set and get overloads, so the default has
	     // the field's exact type. Every reference field shares the Object pair with a null
	     // default.
	     for( int i=0; i<thisfields.length; i++){
	    	 thisfields[i].setAccessible(true);
	            // Static names such as serialVersionUID and the method-name constants are not
	            // serial fields, so get throws IllegalArgumentException. That exception, like one
	            // from a type mismatch or an unsettable field, is swallowed and the field keeps
	            // its current value.
	            try{
	                if(  thisfields[i].getType() ==  int.class ){
	                    thisfields[i].setInt(this, fields.get(thisfields[i].getName(),0) );
	                }else if(  thisfields[i].getType() ==  long.class ){
	                	thisfields[i].setLong(this, fields.get(thisfields[i].getName(),(long) 0) );
	                }else if(  thisfields[i].getType() ==  boolean.class ){
	                    thisfields[i].setBoolean(this, fields.get(thisfields[i].getName(),false) );
	                }else if(  thisfields[i].getType() ==  short.class ){
	                	thisfields[i].setShort(this, fields.get(thisfields[i].getName(),(short)0) );
	                }else if(  thisfields[i].getType() ==  char.class ){
	                	thisfields[i].setChar(this, fields.get(thisfields[i].getName(),(char)0) );
	                }else if(  thisfields[i].getType() ==  double.class ){
	                    thisfields[i].setDouble(this, fields.get(thisfields[i].getName(),(double)0) );
	                }else if(  thisfields[i].getType() ==  byte.class ){
	                    thisfields[i].setByte(this, fields.get(thisfields[i].getName(),(byte)0) );
	                }else if(  thisfields[i].getType() ==  float.class ){
	                	thisfields[i].setFloat(this, fields.get(thisfields[i].getName(),(float)0) );
	                }else{
	                	thisfields[i].set(this, fields.get(thisfields[i].getName(),null) );
	                }
	            }catch( IllegalArgumentException e ){
	            } catch (IllegalAccessException e) {
			}
	    }


		/*
		 * Default value of segmentSizeFlags is 0. On receiving an NIExtentPool object with ranks
		 * but 0 in segmentSizeFlags, the value is set to 64.
		 */
		if( segmentSizeFlags == 0 && getNumRanks() > 0 ){
			// Placed after the loop because it reads the restored numRanks. For example, numRanks
			// 4 with flags 0 becomes 64, while numRanks 0 leaves the flags at 0.
			this.segmentSizeFlags = 64;
		}
	  }
	}
