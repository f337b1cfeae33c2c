/*
 * Holds the access states for one HMC, known only by an int number, with a getter and a setter for
 * each state. Every setter stores the value and then records its own name through the inherited
 * addChangedMethod. Its readObject restores fields by name through reflection, with 0 for any
 * absent value. It then resets the aos and rsc states to -1 when the stream lacks them, matching
 * what the one-argument constructor gives.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;

public class NIHMCAccessImpl extends NIResourceImpl implements NIHMCAccess {
	private static final long serialVersionUID = 1L;
	protected int HMC;
	protected int cmdLineAccessState;
	protected int modemAccessState;
	protected int wuiAccessState;
	protected int cimAgentState;
	protected int aosAccessState;
	protected int rscAccessState;

	/**
	 * Starts all six states at -1 through the full constructor, so only the HMC number carries a
	 * real value.
	 */
	public NIHMCAccessImpl(int _hmc) {
		this(_hmc, -1, -1, -1, -1, -1, -1);
	}

	/**
	 * Assigns fields without calling the setters, so a new object carries no recorded changes.
	 */
	public NIHMCAccessImpl(int _hmc, int _cmdLineAccessState, int _modemAccessState, int _wuiAccessState, int _cimAgentState, int _aosAccessState, int _rscAccessState) {
		HMC = _hmc;
		cmdLineAccessState = _cmdLineAccessState;
		modemAccessState = _modemAccessState;
		wuiAccessState = _wuiAccessState;
		cimAgentState = _cimAgentState;
		aosAccessState = _aosAccessState;
		rscAccessState = _rscAccessState;
	}

	public int getHMC() {
		return HMC;
	}
	
	public int getCommandLineAccessState() {
		return cmdLineAccessState;
	}

	public int getModemAccessState() {
		return modemAccessState;
	}

	public int getWuiAccessState() {
		return wuiAccessState;
	}

	public int getCIMAgentState() {
		return cimAgentState;
	}

	public int getAosAccessState() {
		return aosAccessState;
	}

	public int getRscAccessState() {
		return rscAccessState;
	}

	/**
	 * Each setter assigns first and records its name afterwards. For example, setWuiAccessState(2)
	 * leaves wuiAccessState at 2 and records "setWuiAccessState".
	 */
	public void setCommandLineAccessState(int _i) {
		cmdLineAccessState = _i;
		this.addChangedMethod("setCommandLineAccessState");
	}

	public void setModemAccessState(int _i) {
		modemAccessState = _i;
		this.addChangedMethod("setModemAccessState");
	}

	public void setWuiAccessState(int _i) {
		wuiAccessState = _i;
		this.addChangedMethod("setWuiAccessState");
	}

	public void setCIMAgentState(int _i) {
		cimAgentState = _i;
		this.addChangedMethod("setCIMAgentState");
	}

	public void setAosAccessState(int _i) {
		aosAccessState = _i;
		this.addChangedMethod("setAosAccessState");
	}

	public void setRscAccessState(int _i) {
		rscAccessState = _i;
		this.addChangedMethod("setRscAccessState");
	}

	/**
	 * Always returns null. The HMC number is kept in HMC, not in a resource ID.
	 */
	public NIResourceID getID() {
		return null;
	}

	/**
	 * The aos state is printed under the label "aosAgentState", and the wui state comes last.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("NIHMCAccess: [");

		sb.append("hmc = " + HMC + ", ");
		sb.append("cmdLineAccessState = " + cmdLineAccessState + ", ");
		sb.append("modemAccessState = " + modemAccessState + ", ");
		sb.append("cimAgentState = " + cimAgentState + ", ");
		sb.append("aosAgentState = " + aosAccessState + ", ");		
		sb.append("rscAccessState = " + rscAccessState + ", ");
		sb.append("wuiAccessState = " + wuiAccessState + "]");
		

		return sb.toString();
	}
	
	 /**
	  * Copies each declared field from the stream by name, using its type's default (0 for the int
	  * states) when the stream lacks that name. serialVersionUID is static and not a serial field,
	  * so its lookup throws and the exception is swallowed.
	  */
	 private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
		 

		 	ObjectInputStream.GetField fields = in.readFields();

			Field[] thisfields = this.getClass().getDeclaredFields();

		 	for( int i=0; i<thisfields.length; i++){
		 		thisfields[i].setAccessible(true);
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
		 // states missing from the stream default to -1
		 if(fields.defaulted("aosAccessState"))
		 {
			aosAccessState = -1;
		 }
		 // Must follow the loop, which has already written 0 for an absent field. For example, a
		 // stream without rscAccessState ends with -1 rather than 0.
		 if(fields.defaulted("rscAccessState"))
		 {
		    rscAccessState = -1;
		 } 
	}
	
}
