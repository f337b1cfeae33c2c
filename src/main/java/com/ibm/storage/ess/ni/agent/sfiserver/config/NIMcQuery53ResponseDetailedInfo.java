/*
 * Declares what every version of a pool's detailed query 53 entry offers, so the builder can treat
 * versions 1 to 3 alike.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

/**
 * The detailed information of one extent pool in a query 53 response, in one of its versions.
 */
public interface NIMcQuery53ResponseDetailedInfo
{
	/**
	 * False when the response held no complete entry.
	 */
	boolean IsInfoValid();

	int getExtentPoolID();

	/**
	 * The values without their names.
	 */
	String toSimpleString();
}
