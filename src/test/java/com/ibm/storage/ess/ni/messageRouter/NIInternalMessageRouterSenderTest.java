/*
 * Sets this JVM up as HMC1 and sends a getExtentPools command through the internal sender to
 * channel 1 of a node named after the storage image, a node with no route. The sender must return
 * one null reply per command well inside the 20 s test timeout, although the wait given to send is
 * 600000 ms.
 */
package com.ibm.storage.ess.ni.messageRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import org.junit.Test;

/**
 * The console's internal sender, in this JVM as HMC1 with no route to any node: a command that
 * cannot be sent is answered at once with no reply, not after the wait.
 */
public class NIInternalMessageRouterSenderTest {
	static {
		// The static block runs when the class is loaded, so the setting is in place before the
		// sender singleton is first used.
		NIServersTestSupport.agentSettings("nodeAddress=HMC1\n");
	}

	@Test(timeout = 20000)
	public void commandToAnUnreachableNodeGivesNoReplyWithoutWaiting() throws Exception {
		NIESSID ess = new NIESSID("IBM.2107-75ABC01");
		NICommand command = new NICommand(NILogicalConfigurationService.class.getMethod("getExtentPools", NIESSID.class), new Object[] { ess });
		command.getAddress().setDestinationAddress(new NIMessageRouterAddress(1, ess + "1"));
		// 600000 ms is ten minutes; if the sender waited that long, the 20 s test timeout would
		// fail the test.
		NICommand[] replies = NIInternalMessageRouterSender.getInstance().send(new NICommand[] { command }, 600000L);
		assertEquals(1, replies.length);
		// The array keeps its length of one, with a null slot for the command that was not
		// answered.
		assertNull(replies[0]);
	}
}
