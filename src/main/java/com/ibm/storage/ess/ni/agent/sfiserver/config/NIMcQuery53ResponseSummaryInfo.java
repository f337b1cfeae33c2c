/*
 * Decodes the per-extent-pool summary entries of a query 53 response into value objects, one per
 * pool. extractSummaryInfo gets the pool count and data length from NIMcQuery53ResponseHeader. It
 * then walks fixed 8-byte entries that start 32 bytes past the output data index, and decodes each
 * entry's pool ID, two percentages, a 16-bit flag word and an extent-size byte. An entry that
 * would run past the data length becomes a placeholder whose infoIsValid is false. The two string
 * methods print field values only for valid entries.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * This class handles the extraction of the per extent pool summary information from a query 53 response.
 */
public class NIMcQuery53ResponseSummaryInfo {

	
	/**
	 * Entry layout used by extractSummaryInfo: pool ID at offsets 0–1, the two percentages at 2
	 * and 3, the flag word at 4–5 and the extent-size byte at 6, all inside these 8 bytes.
	 */
	protected static final int ENTRY_SIZE = 8;	// Each entry of extent pool info is 8 bytes
	
	/**
	 * Package-private and false for an entry that did not fit within the response data or came
	 * from the single-argument constructor; the other fields then hold placeholder values.
	 */
	boolean infoIsValid;
	
	// Pool ID related
	protected static final int EXTENT_POOL_ID_IN_SUMMARY_OFFSET = 0;
	/**
	 * Read as a 2-byte value, so a decoded ID is in the range 0–65535.
	 */
	private int poolID;
	
	// Rep capacity related
	protected static final int REP_WARNING_PERCENTAGE_OFFSET = 0x02;
	/**
	 * Read from a single byte (0–255) when decoded; -1 from the single-argument constructor and 0
	 * for an out-of-range extracted entry.
	 */
	private int repCapAvailableWarningPercentage;
	
	// Real Capacity related
	protected static final int REAL_EXTENT_THRESHOLD_PERCENTAGE_OFFSET = 0x03;
	/**
	 * Same ranges as the repository percentage: one byte when decoded, -1 or 0 for placeholders.
	 */
	private int realExtThresholdPercentage = 0;
	
	// Extent pool flags
	protected static final int EXTENT_POOL_FLAGS_OFFSET = 0x04;
	
	// FB extent pool
	protected static final int FB_EXTENT_POOL_BIT = 0x8000;
	/**
	 * This and the flag bits below are tested against the 16-bit word at offset 4; for example, a
	 * word of 0xC800 sets FB type, repository configured and extent sizes valid, and clears the
	 * rest.
	 */
	private boolean		poolIsOfFBType;
	
	// Rep configured for extent pool
	protected static final int REP_CONFIGURED_BIT = 0x4000;
	private boolean		repConfigured;
	
	// ESE Volumes configured for extent pool
	protected static final int ESE_VOLS_CONFIGURED_BIT = 0x2000;
	private boolean		eseVolsConfigured;
	
	// Standard Volumes configured for extent pool
	protected static final int STD_VOLS_CONFIGURED_BIT = 0x1000;
	private boolean		stdVolsConfigured;
	
	// Extent Sizes Valid
	protected static final int EXTENT_SIZES_VALID_BIT = 0x0800;
	private boolean		extentSizesValid;
	
	// Rep capacity at warning percentage
	protected static final int REPOSITORY_AT_WARNING_PERCENTAGE_BIT = 0x0400;
	private boolean		repAtWarningPercentage;
	
	// Rep capacity at 0%
	protected static final int NO_AVAILABLE_REPOSITORY_CAP_BIT = 0x0200;
	private boolean		noAvailableRepCap;
	
	// Real capacity at warning percentage
	protected static final int REAL_CAP_AT_WARNING_PERCENTAGE_BIT = 0x0100;
	private boolean		realCapAtWarningPercentage;
	
	// Real capacity at 0%
	protected static final int NO_AVAILABLE_REAL_CAP_BIT = 0x0080;
	private boolean		noAvailableRealCap;
	
	// Repository contains inaccessible space
	protected static final int REPOSITORY_CONTAINS_INACCESSIBLE_SPACE_BIT = 0x0001;
	/**
	 * Uses the lowest bit of the flag word, apart from the 0x8000–0x0080 group above.
	 */
	private boolean repContainsInaccessibleSpace = false;
	
	// Extent Sizes
	protected static final int EXTENT_SIZES_OFFSET = 0x06;
	
	// 1GB extent sizes used in pool
	protected static final int FLAG_1GB_EXTENTS_BIT = 0x40;
	/**
	 * The extent-size bits are tested against the separate byte at offset 6, not the flag word; a
	 * byte of 0x41 sets both the 1GB and the 16MB flag.
	 */
	private boolean flag1GBExtents;
	
	// 16MB extent sizes used in pool
	protected static final int FLAG_16MB_EXTENTS_BIT = 0x01;
	private boolean	flag16MBExtents;
	
	
	/**
	 * Constructor
	 */
	public NIMcQuery53ResponseSummaryInfo( boolean infoValidFlag,				// Does this set of info represent an entry for a configured pool?
											int extentPoolID, 
											int repWarningCapTh, 
											int realWarningCapTh,
											boolean	extentPoolIsFBType, 
											boolean	repConfigFlag,
											boolean eseVolsConfigFlag,
											boolean stdVolsConfigFlag,
											boolean	repAtWarningPercentageFlag,
											boolean	noRepCapLeftFlag,
											boolean realCapAtWarningPercentageFlag,
											boolean noRealCapLeftFlag,
											boolean	repContainsInaccessibleSpaceFlag,
											boolean	extentSizesValidFlag,
											boolean	has1GbExtFlag, 
											boolean has16MbExtFlag ) { 
		
		// Stores every argument as given with no range or consistency checks, so the decoding in
		// extractSummaryInfo is the only place the values are derived.
		this.infoIsValid						= infoValidFlag;
		this.poolID								= extentPoolID;
		this.repCapAvailableWarningPercentage	= repWarningCapTh;
		this.realExtThresholdPercentage			= realWarningCapTh;
		this.poolIsOfFBType						= extentPoolIsFBType;
		this.repConfigured						= repConfigFlag;
		this.eseVolsConfigured					= eseVolsConfigFlag;
		this.stdVolsConfigured					= stdVolsConfigFlag;
		this.repAtWarningPercentage 			= repAtWarningPercentageFlag;
		this.noAvailableRepCap 					= noRepCapLeftFlag;
		this.realCapAtWarningPercentage 		= realCapAtWarningPercentageFlag;
		this.noAvailableRealCap 				= noRealCapLeftFlag;
		this.repContainsInaccessibleSpace 		= repContainsInaccessibleSpaceFlag;
		this.extentSizesValid 					= extentSizesValidFlag;
		this.flag1GBExtents 					= has1GbExtFlag; 
		this.flag16MBExtents					= has16MbExtFlag;	
	}
	
	
	/**
	 * Constructor for an entry which does not describe a configured extent pool
	 * @param extentPoolID
	 */
	public NIMcQuery53ResponseSummaryInfo(int extentPoolID) {
		// Uses -1 for both percentages, which tells these entries apart from out-of-range
		// extracted entries that carry 0.
		this( false, extentPoolID, -1, -1, false, false, false, false, false, false, false, false, false, false, false, false );
	}
	
	
	
	/**
	 * Is this extent pool info valid
	 * @return
	 */
	public boolean IsInfoValid() {
		// Callers should check this before using the other getters, whose values are placeholders
		// when it is false.
		return this.infoIsValid;
	}
	
	
	/**
	 * Method to retrieve the Extent Pool ID
	 * @return
	 */
	public int getExtentPoolID() {
		return this.poolID;
	}


	/**
	 * Returns the raw byte value with no percent conversion.
	 */
	public int getRepCapAvailableWarningPercentage() {
		return this.repCapAvailableWarningPercentage;
	}


	public int getRealExtThresholdPercentage() {
		return this.realExtThresholdPercentage;
	}


	public boolean	isPoolOfFBType() {
		return this.poolIsOfFBType;
	}


	public boolean	repositoryConfigured() {
		return this.repConfigured;
	}


	public boolean	eseVolsConfigured() {
		return this.eseVolsConfigured;
	}

	
	public boolean	stdVolsConfigured() {
		return this.stdVolsConfigured;
	}

	
	public boolean	isRepAtWarningPercentage() {
		return this.repAtWarningPercentage;
	}
	
	
	public boolean	noAvailableRepCap() {
		return this.noAvailableRepCap;
	}

	
	public boolean	isRealCapAtWarningPercentage() {
		return this.realCapAtWarningPercentage;
	}

	
	public boolean	noAvailableRealCap() {
		return this.noAvailableRealCap;
	}

	
	public boolean	repContainsInaccessibleSpace() {
		return this.repContainsInaccessibleSpace;
	}

	
	public boolean isExtentSizesValid() {
		return this.extentSizesValid;
	}
	
	
	public boolean isFlag1GBExtents() {
		return this.flag1GBExtents;
	}

	public boolean isFlag16MBExtents() {
		return this.flag16MBExtents;
	}
	
	
	
	/**
	 * Method to extract the summary info of each extent pool from the response
	 * @param response
	 * @return
	 */
	public static NIMcQuery53ResponseSummaryInfo[] extractSummaryInfo( NIResponseData response) {

		// Absolute index of the output data; both the entry start and the bounds limit below are
		// absolute positions built from it.
		int outputDataIndex = response.getIndexToOutputData();

		NIMcQuery53ResponseHeader mcQuery53Header = NIMcQuery53ResponseHeader.extractHeader( response );
		// Length of the output data counted from outputDataIndex, used only for the per-entry
		// bounds check.
		int lengthOfData = mcQuery53Header.getLengthOfData();
		
		int countOfPools = mcQuery53Header.getCountOfPools();
		// One slot per pool reported by the header; the loop fills every slot, valid or not. A
		// count of 0 yields an empty array.
		NIMcQuery53ResponseSummaryInfo[] poolsSummaryInfo = new NIMcQuery53ResponseSummaryInfo[countOfPools];
		
		//
		// Loop over the extent pools
		//
		for( int poolIndex = 0; poolIndex < countOfPools; poolIndex++ ) {

			//
			// This is an array, with 8-byte entries (each Extent Pool) following the 32-byte foundation data
			// Check to ensure the response is big enough
			//
			int startLocationForCurrentPool = outputDataIndex + 32 + (poolIndex * NIMcQuery53ResponseSummaryInfo.ENTRY_SIZE);
			
			// Reset on each pass so one out-of-range entry does not mark the entries before it.
			boolean		infoValidFlag = true;
			// An entry is decoded only if all 8 bytes end at or before the data end. Example:
			// outputDataIndex 10, lengthOfData 56 gives a limit of 66. Pool 2 starts at 58 and
			// ends at 66, so it is accepted. Pool 3 starts at 66 and ends at 74, so it becomes a
			// placeholder.
			if( (startLocationForCurrentPool + NIMcQuery53ResponseSummaryInfo.ENTRY_SIZE) <= (lengthOfData + outputDataIndex)) {

				// Grab the various fields
				int		poolID = response.getIntValueFromByteArray( startLocationForCurrentPool + NIMcQuery53ResponseSummaryInfo.EXTENT_POOL_ID_IN_SUMMARY_OFFSET, 2 );
				
				// Both percentage thresholds are single bytes at offsets 2 and 3.
				int		repWarningCapTh = response.getIntValueFromByteArray( startLocationForCurrentPool + NIMcQuery53ResponseSummaryInfo.REP_WARNING_PERCENTAGE_OFFSET, 1 );
				int		realWarningCapTh = response.getIntValueFromByteArray( startLocationForCurrentPool + NIMcQuery53ResponseSummaryInfo.REAL_EXTENT_THRESHOLD_PERCENTAGE_OFFSET, 1 );
				
				// Two bytes, so the flag word covers offsets 4 and 5 and holds every bit from
				// 0x8000 to 0x0001.
				int		extentPoolFlags = response.getIntValueFromByteArray( startLocationForCurrentPool + NIMcQuery53ResponseSummaryInfo.EXTENT_POOL_FLAGS_OFFSET, 2 );
				// These defaults are overwritten unconditionally below; each flag ends up true
				// only when its exact bit is set.
				boolean	extentPoolIsFBType = false;			// Bit not yet processed
				boolean	repConfigFlag = false;				// Bit not yet processed
				boolean	eseVolsConfigFlag = false;			// Bit not yet processed
				boolean	stdVolsConfigFlag = false;			// Bit not yet processed
				boolean	extentSiVolsValidFlg = false;		// Bit not yet processed
				boolean	repAtWarningPercentageFlag = false;	// Bit not yet processed
				boolean	noRepCapLeftFlag = false;			// Bit not yet processed
				boolean	realCapAtWarningPercentageFlag = false;	// Bit not yet processed
				boolean	noRealCapLeftFlag = false;			// Bit not yet processed
				boolean	repContainsInaccessibleSpace = false;	// Bit not yet processed
				
				extentPoolIsFBType 			= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.FB_EXTENT_POOL_BIT) ==NIMcQuery53ResponseSummaryInfo.FB_EXTENT_POOL_BIT;
				repConfigFlag 				= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.REP_CONFIGURED_BIT) ==NIMcQuery53ResponseSummaryInfo.REP_CONFIGURED_BIT;
				eseVolsConfigFlag			= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.ESE_VOLS_CONFIGURED_BIT) ==NIMcQuery53ResponseSummaryInfo.ESE_VOLS_CONFIGURED_BIT;
				stdVolsConfigFlag			= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.STD_VOLS_CONFIGURED_BIT) ==NIMcQuery53ResponseSummaryInfo.STD_VOLS_CONFIGURED_BIT;
				repAtWarningPercentageFlag	= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.REPOSITORY_AT_WARNING_PERCENTAGE_BIT) ==NIMcQuery53ResponseSummaryInfo.REPOSITORY_AT_WARNING_PERCENTAGE_BIT;
				noRepCapLeftFlag			= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.NO_AVAILABLE_REPOSITORY_CAP_BIT) ==NIMcQuery53ResponseSummaryInfo.NO_AVAILABLE_REPOSITORY_CAP_BIT;
				realCapAtWarningPercentageFlag 	= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.REAL_CAP_AT_WARNING_PERCENTAGE_BIT) ==NIMcQuery53ResponseSummaryInfo.REAL_CAP_AT_WARNING_PERCENTAGE_BIT;
				noRealCapLeftFlag 				= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.NO_AVAILABLE_REAL_CAP_BIT) ==NIMcQuery53ResponseSummaryInfo.NO_AVAILABLE_REAL_CAP_BIT;
				repContainsInaccessibleSpace 	= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.REPOSITORY_CONTAINS_INACCESSIBLE_SPACE_BIT) ==NIMcQuery53ResponseSummaryInfo.REPOSITORY_CONTAINS_INACCESSIBLE_SPACE_BIT;
				// Decoded last but passed to the constructor in the extentSizesValidFlag position,
				// after repContainsInaccessibleSpace.
				extentSiVolsValidFlg 			= (extentPoolFlags & NIMcQuery53ResponseSummaryInfo.EXTENT_SIZES_VALID_BIT) ==NIMcQuery53ResponseSummaryInfo.EXTENT_SIZES_VALID_BIT;

				// Extent Sizes
				int		extentSizesFlags = response.getIntValueFromByteArray( startLocationForCurrentPool + NIMcQuery53ResponseSummaryInfo.EXTENT_SIZES_OFFSET, 1 );	
				boolean	has1GbExtFlag = false;		// Bit not yet processed
				boolean	has16MbExtFlag = false;		// Bit not yet processed
				// A byte of 0x40 gives has1GbExtFlag true and has16MbExtFlag false; other bits of
				// the byte are ignored.
				has1GbExtFlag 				= (extentSizesFlags & NIMcQuery53ResponseSummaryInfo.FLAG_1GB_EXTENTS_BIT) ==NIMcQuery53ResponseSummaryInfo.FLAG_1GB_EXTENTS_BIT;
				has16MbExtFlag 				= (extentSizesFlags & NIMcQuery53ResponseSummaryInfo.FLAG_16MB_EXTENTS_BIT) ==NIMcQuery53ResponseSummaryInfo.FLAG_16MB_EXTENTS_BIT;

				
				
				// Arguments are positional and mostly boolean, so their order must match the
				// constructor's parameter list exactly. A swap would compile and silently mislabel
				// flags.
				NIMcQuery53ResponseSummaryInfo	newPoolInfo = new NIMcQuery53ResponseSummaryInfo( 
						infoValidFlag, 
						poolID, 
						repWarningCapTh,
						realWarningCapTh,
						extentPoolIsFBType, 
						repConfigFlag,
						eseVolsConfigFlag,
						stdVolsConfigFlag,
						repAtWarningPercentageFlag,
						noRepCapLeftFlag,
						realCapAtWarningPercentageFlag,
						noRealCapLeftFlag,
						repContainsInaccessibleSpace,
						extentSiVolsValidFlg,
						has1GbExtFlag, 
						has16MbExtFlag );
				
				poolsSummaryInfo[poolIndex] = newPoolInfo;
			}
			else {
				// It is not valid
				infoValidFlag = false;
				// The placeholder carries pool ID 0 rather than the real ID, so callers cannot
				// tell which pool it stands for. Because the bound is fixed and entry starts only
				// grow, every later entry also becomes a placeholder.
				NIMcQuery53ResponseSummaryInfo	newPoolInfo = new NIMcQuery53ResponseSummaryInfo( infoValidFlag, 0, 0, 0, false, false, false, false, false, false, false, false, false, false, false, false );
				poolsSummaryInfo[poolIndex] = newPoolInfo;
			}
			
		}
		
		// The array length always equals the header's pool count, with no null slots.
		return poolsSummaryInfo;
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuffer	buffer = new StringBuffer("");
		
		buffer.append( "Summary: [" );

		// Invalid entries print only fixed text, so placeholder values never appear in the output.
		if( this.infoIsValid) {
			buffer.append( " poolID: " ).append( this.poolID );
			
			buffer.append( " repCapAvailableWarningPercentage: " ).append( this.repCapAvailableWarningPercentage ).append( ", " );
			// Only the real-capacity threshold is shown with a percent sign.
			buffer.append( " realExtThresholdPercentage: " ).append( this.realExtThresholdPercentage ).append( "%, " );
			
			buffer.append( " poolIsOfFBType: " ).append( this.poolIsOfFBType ).append( ", " );
			buffer.append( " repConfigured: " ).append( this.repConfigured ).append( ", " );
			buffer.append( " eseVolsConfigured: " ).append( this.eseVolsConfigured ).append( ", " );
			buffer.append( " stdVolsConfigured: " ).append( this.stdVolsConfigured ).append( ", " );
			
			buffer.append( " repAtWarningPercentage: " ).append( this.repAtWarningPercentage ).append( ", " );
			buffer.append( " noAvailableRepCap: " ).append( this.noAvailableRepCap ).append( ", " );
			buffer.append( " realCapAtWarningPercentage: " ).append( this.realCapAtWarningPercentage ).append( ", " );
			buffer.append( " noAvailableRealCap: " ).append( this.noAvailableRealCap ).append( ", " );
			buffer.append( " repContainsInaccessibleSpace: " ).append( this.repContainsInaccessibleSpace ).append( ", " );
			
			buffer.append( " extentSizesValid: " ).append( this.extentSizesValid ).append( ", " );
			buffer.append( " flag1GBExtents: " ).append( this.flag1GBExtents ).append( ", " );
			buffer.append( " flag16MBExtents: " ).append( this.flag16MBExtents );
		}
		else {
			// For an invalid entry the output is just this fixed text inside the brackets.
			buffer.append( "Info is not vaild!" );
		}
		
		buffer.append( "]." );
		
		return buffer.toString();
	}	
	
	
	
	/**
	 * Compact form of {@link #toString()} listing only the values.
	 */
	public String toSimpleString() {
		// Prints the same fields in the same order as toString, but as bare comma-separated
		// values; the pool ID is prefixed with "P", so pool 5 appears as "P5".
		StringBuffer	buffer = new StringBuffer("");
		
		buffer.append( "Summary: [ " );

		// Uses the same validity switch as toString.
		if( this.infoIsValid) {
			buffer.append( "P").append( this.poolID ).append( ", " );
			buffer.append( this.repCapAvailableWarningPercentage ).append( ", " );
			buffer.append( this.realExtThresholdPercentage ).append( "%, " );
			
			buffer.append( this.poolIsOfFBType ).append( ", " );
			buffer.append( this.repConfigured ).append( ", " );
			buffer.append( this.eseVolsConfigured ).append( ", " );
			buffer.append( this.stdVolsConfigured ).append( ", " );
			
			buffer.append( this.repAtWarningPercentage ).append( ", " );
			buffer.append( this.noAvailableRepCap ).append( ", " );
			buffer.append( this.realCapAtWarningPercentage ).append( ", " );
			buffer.append( this.noAvailableRealCap ).append( ", " );
			buffer.append( this.repContainsInaccessibleSpace ).append( ", " );
			
			buffer.append( this.extentSizesValid ).append( ", " );
			buffer.append( this.flag1GBExtents ).append( ", " );
			buffer.append( this.flag16MBExtents );
		}
		else {
			buffer.append( "Info is not vaild!" );
		}
		
		// The closing text has a leading space, matching the space after the opening bracket.
		buffer.append( " ]." );
		
		return buffer.toString();
	}	
	
	
}
