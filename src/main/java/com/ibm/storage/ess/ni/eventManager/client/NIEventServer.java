package com.ibm.storage.ess.ni.eventManager.client;

/**
 * The event server as the command agents know it. The HMC command agent registers it among its
 * service classes, so commands find it under this interface.
 */
public interface NIEventServer
{
}
