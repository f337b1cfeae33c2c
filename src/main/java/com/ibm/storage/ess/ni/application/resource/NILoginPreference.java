/*
 * Serializable holder of the login message text.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * The message users see when they log in to the console.
 */
public interface NILoginPreference extends java.io.Serializable {

	String getMessage();
}
