package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIOffloadFileResult;

import java.util.List;

/**
 * Class NIOffloadFileResultImpl provides implementation of the NIOffloadFileResult
 * interface. 
 * 
 */
public class NIOffloadFileResultImpl extends NIResultImpl implements
		NIOffloadFileResult {
	
	/**
	 * Standard serial version ID.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * Contains a list of file names that was associated with the offload file
	 */
	private List<String> fileNames;

	/**
	 * @param exec
	 * @param token
	 * @param filenames
	 */
	public NIOffloadFileResultImpl(boolean exec, long token, List<String> filenames) {
		super(exec, token);
		// The list is kept as passed, without a copy, and getFileNames returns that same list. A
		// null argument stays null.
		this.fileNames = filenames;
	}

	public List<String> getFileNames() {
		return fileNames;
	}

}
