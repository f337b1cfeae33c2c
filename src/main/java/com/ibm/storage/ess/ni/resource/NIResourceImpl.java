/*
 * Gives every resource a per-object list of setter names. Setters call addChangedMethod, callers
 * read the list through getSetMethods, and clearSetMethods empties it.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the resource implementations. Each setter records its name here through
 * addChangedMethod, so that a modify command knows which attributes the client changed;
 * clearSetMethods forgets them (for example before a queried resource is handed to a client).
 */
public abstract class NIResourceImpl implements NIResource {

	private static final long serialVersionUID = 1L;

	/**
	 * Names of the setters called since the last clear, in call order, each name once.
	 */
	private ArrayList<String> setMethods = new ArrayList<String>();

	/**
	 * Records that the setter of the given name was called.
	 */
	protected void addChangedMethod(String methodName) {
		// Goes through getSetMethods rather than the field, so a null list left by deserialization
		// is replaced first.
		List<String> methods = getSetMethods();
		// Keeps each name once: calling setTopology three times leaves one "setTopology" entry at
		// its first position.
		if (!methods.contains(methodName)) {
			methods.add(methodName);
		}
	}

	/**
	 * The names of the setters called since the last clear. The list is the live one: removing a
	 * name from it makes the modify skip that attribute.
	 */
	public List<String> getSetMethods() {
		if (setMethods == null) {
			// a stream written without the list
			setMethods = new ArrayList<String>();
		}
		return setMethods;
	}

	/**
	 * Forgets every recorded setter.
	 */
	public void clearSetMethods() {
		getSetMethods().clear();
	}
}
