/*
 * Carries no call, so its inherited execute answers it with NIUnsupportedException.
 */
package com.ibm.storage.ess.ni.command.extensions;

/**
 * The command that asks for the ID of the storage plex. It is not a service call; its timeout is
 * the one the timeout oracle gives its class.
 */
public class NIGetStoragePlexIDCommand extends NICommand
{
	private static final long serialVersionUID = 1L;
}
