/*
 * Access switches for one HMC, each held as an int state code, with one getter and one setter per
 * channel: command line, modem, web UI, CIM agent, AOS and RSC. getHMC tells which HMC the values
 * belong to; the code values themselves are not defined here.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * Which ways into an HMC are open: command line, modem, web user interface, CIM agent, assist
 * on site and remote support.
 */
public interface NIHMCAccess extends NIResource {

	public int getHMC();

	public int getCommandLineAccessState();

	public int getModemAccessState();

	public int getWuiAccessState();

	public int getCIMAgentState();

	public int getAosAccessState();

	public int getRscAccessState();

	public void setCommandLineAccessState(int state);

	public void setModemAccessState(int state);

	public void setWuiAccessState(int state);

	public void setCIMAgentState(int state);

	public void setAosAccessState(int state);

	public void setRscAccessState(int state);
}
