/*
 * Checks what the default scheduler does when a command arrives at a full queue. Nine commands are
 * scheduled into a queue of 8 with a reduction of 0.25 and no processors started. On the ninth, 8
 * × 0.25 = 2 of the oldest are removed and answered with NIUnavailableServerException through
 * their own response interfaces. The remaining seven, commands 2 to 8, stay queued in arrival
 * order.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NIDefaultCommandSchedulerTest
{
	@Test
	public void dropsTheOldestPartOfAFullQueueAndAnswersEachUnavailable() throws Exception
	{
		// Maximum 8 waiting commands; a full queue is cut by a quarter of that size.
		NIDefaultCommandScheduler scheduler = new NIDefaultCommandScheduler(1, 8, .25);
		final List<NICommand> replies = new ArrayList<NICommand>();
		NICommand[] commands = new NICommand[9];
		for (int i = 0; i < commands.length; i++)
		{
			// The method is never invoked, because no processors run; only queueing is tested.
			commands[i] = new NICommand(Runnable.class.getMethod("run"), null);
			// Each command carries its own response interface, through which a dropped command is
			// answered.
			commands[i].setResponseInterface(new NIResponseInterface()
			{
				public boolean send(NICommand reply)
				{
					return replies.add(reply);
				}
			});
			// The first eight fill the queue; scheduling the ninth triggers the drop.
			scheduler.schedule(commands[i]);
		}
		// the ninth found 8 waiting: a quarter of 8, the two oldest, were dropped and answered
		assertEquals(Arrays.asList(commands[0], commands[1]), replies);
		for (NICommand reply : replies)
		{
			try
			{
				reply.checkException();
				fail("a dropped command was answered without an error");
			}
			catch (NIUnavailableServerException e)
			{
				// expected: the sender may send it again
			}
		}
		// FIFO order: commands 2 to 8 come out in the order they were scheduled, the ninth last.
		for (int i = 2; i < commands.length; i++)
		{
			assertSame(commands[i], scheduler.getQueue().dequeue());
		}
	}
}
