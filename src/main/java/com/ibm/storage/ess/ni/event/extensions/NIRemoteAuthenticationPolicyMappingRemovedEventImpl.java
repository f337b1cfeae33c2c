/*
 * Stamps the removal with the current time through the superclass and keeps the five strings
 * unchanged, so a null or empty value passes through as given.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * A user name or group mapping was removed from a remote authentication policy; carries the mapping name,
 * the mapped resource and its new and old value, as far as the change gives them.
 */
public class NIRemoteAuthenticationPolicyMappingRemovedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String policyName;
	private String mappingName;
	private String resource;
	private String newResource;
	private String oldResource;

	/**
	 * The arguments are policy, mapping, resource, new value, old value; all five are strings, so
	 * swapping the last two would compile without any error.
	 */
	public NIRemoteAuthenticationPolicyMappingRemovedEventImpl(String policyName, String mappingName, String resource,
			String newResource, String oldResource) {
		super(new Date());
		this.policyName = policyName;
		this.mappingName = mappingName;
		this.resource = resource;
		this.newResource = newResource;
		this.oldResource = oldResource;
	}
}
