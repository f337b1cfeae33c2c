/*
 * The constructor ignores the proxy it is given; only Object's public methods exist here, and
 * NIProxyService passes those on too.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * The logical configuration methods answered on the client, through NIProxyService, from other
 * calls on the plain proxy given. No method of the service is composed on the client: every call
 * goes on to the configuration handler.
 */
public class NILogicalConfigurationServiceMethods
{
	public NILogicalConfigurationServiceMethods(NILogicalConfigurationService service)
	{
	}
}
