/*
 * Holds the outcome of a licensed-feature-key query: a machine signature and a descriptor array
 * set once by the constructor, plus a flag that setNoLICExisted may change afterwards. toString
 * appends all three to the base result text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NILICFeatureKeyDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.Serializable;

public class NIQueryLICFeatureKeysResultImpl extends NIResultImpl implements
		NIQueryLICFeatureKeysResult, Serializable {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = NILoggerFactory
			.getLogger(NIAsyncPPRCMasterInfoImpl.class);

	/**
	 * Standard serial version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The machine signature
	 */
	protected String machineSignature;
	
	protected NILICFeatureKeyDescriptor[] featureKeyDescriptors;
	
	/**
	 * Stays false unless setNoLICExisted is called after construction.
	 */
	protected boolean noLICExists = false;
	
	public String getMachineSignature() {
		return machineSignature;
	}

	/**
	 * Returns the stored array reference itself, so callers see and share the same array.
	 */
	public NILICFeatureKeyDescriptor[] getLICFeatureKeyDescriptors() {
		return featureKeyDescriptors;
	}
	
	public boolean noLICFileExists(){
		return noLICExists;
	}

	/**
	 * This constructor will be 
	 * used when performing a 
	 * successful or unsuccessful query
	 * @param machineSignature the machine signature
	 * @param featureKeyDescriptors the feature key descriptors
	 */
	public NIQueryLICFeatureKeysResultImpl(String machineSignature,
					NILICFeatureKeyDescriptor[] featureKeyDescriptors,
					boolean exec, int token){
		super(exec, token);
		this.machineSignature = machineSignature;
		this.featureKeyDescriptors = featureKeyDescriptors;
	}
	
	public void setNoLICExisted(boolean exists){
		noLICExists = exists;
	}

	
	public String toString(){
		String descriptorsString = null;
		if(featureKeyDescriptors != null){
			descriptorsString = "[";
			// Stops one short of the end so the last descriptor gets no trailing separator; three
			// descriptors a, b, c give "[a, b, c]".
			for(int i = 0; i < featureKeyDescriptors.length - 1; i++){
				descriptorsString += featureKeyDescriptors[i] + ", ";
			}
			// An empty array yields "[]". A null array leaves descriptorsString null, which
			// concatenation prints as "null".
			if(featureKeyDescriptors.length != 0){
				descriptorsString += featureKeyDescriptors[featureKeyDescriptors.length-1];
			}
			descriptorsString += "]";
		}
		return super.toString() + "; Machine signature: " + machineSignature +
				"; Descriptors: " + descriptorsString
				+ "; noLICExisted: " + noLICExists;
	}
}
