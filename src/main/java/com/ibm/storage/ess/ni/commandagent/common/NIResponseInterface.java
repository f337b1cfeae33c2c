package com.ibm.storage.ess.ni.commandagent.common;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

/**
 * Where a command agent sends commands and replies.
 */
public interface NIResponseInterface {

	/** @return true when the command was handed on towards its destination */
	boolean send(NICommand command);
}
