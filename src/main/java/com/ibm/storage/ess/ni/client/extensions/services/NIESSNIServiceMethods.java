/*
 * The constructor ignores rcc; only Object's public methods exist here, and NIProxyService passes
 * those on as well.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;

/**
 * The ESSNI service methods answered on the client, through NIProxyService. NIESSNIService declares
 * no method, so every call goes on to the HMC handler.
 */
public class NIESSNIServiceMethods
{
	public NIESSNIServiceMethods(NIReliableCommunicationsClient rcc)
	{
	}
}
