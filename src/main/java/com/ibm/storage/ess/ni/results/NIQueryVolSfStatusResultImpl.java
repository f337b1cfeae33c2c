package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolSfStatusResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * All flags default to false, and volName defaults to null, when a constructor does not set them.
 */
public class NIQueryVolSfStatusResultImpl extends NIConfigResultImpl implements
		NIQueryVolSfStatusResult {

	private static final long serialVersionUID = 1L;

	private boolean isSfEnabled;
	
	private boolean isSPIDFenceEnabled;

	private boolean isAlias;
	
	private String volName;

	/**
	 * @param _volumeID -			NIVolumeID
	 * @param _volName - 			String
	 * @param _isSfEnabled -		boolean
	 * @param _isAlias -			boolean
	 * @param _isSuccess -			boolean
	 * @param _returnCode -			int
	 */
	public NIQueryVolSfStatusResultImpl(NIVolumeID _volumeID, String _volName,
			boolean _isSfEnabled, boolean _isAlias, boolean _isSuccess,
			int _returnCode) {

		// This constructor leaves isSPIDFenceEnabled false.
		super(_volumeID, _isSuccess, _returnCode);
		
		this.volName = _volName;
		this.isSfEnabled = _isSfEnabled;
		this.isAlias = _isAlias;
		
	}

	/**
	 * @param _volumeID			NIVolumeID
	 * @param _volName			String
	 * @param _isSfEnabled		boolean
	 * @param _isSPIDFenceEnabled	boolean
	 * @param _isAlias			boolean
	 * @param _isSuccess		boolean
	 * @param _returnCode		int
	 */
	public NIQueryVolSfStatusResultImpl(NIVolumeID _volumeID, String _volName, boolean _isSfEnabled,
			boolean _isSPIDFenceEnabled, boolean _isAlias, boolean _isSuccess,
			int _returnCode) {

		super(_volumeID, _isSuccess, _returnCode);
		
		this.volName = _volName;
		this.isSfEnabled = _isSfEnabled;
		this.isSPIDFenceEnabled = _isSPIDFenceEnabled;
		this.isAlias = _isAlias;
		
	}
	
	/**
	 * @param _identifier -			NIResourceID
	 * @param _isSuccess -			boolean
	 * @param _returnCode - 		int
	 */
	public NIQueryVolSfStatusResultImpl(NIResourceID _identifier,
										boolean _isSuccess, int _returnCode) {

		// Used when only an identifier and an outcome are known; every flag reads false and
		// getVolumeName returns null.
		super(_identifier, _isSuccess, _returnCode);

	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryVolSfStatusResult#isSoftFenceEnabled()
	 */
	public boolean isSoftFenceEnabled() {

		// This returns the flag passed as _isSfEnabled.
		return this.isSfEnabled;
		
	}

	public boolean isAliasVolume() {
		
		return this.isAlias;
	}

	public String getVolumeName() {
		return volName;
	}

	public boolean isSPIDFenceEnabled() {
		return isSPIDFenceEnabled;
	}
	
	
	
}
