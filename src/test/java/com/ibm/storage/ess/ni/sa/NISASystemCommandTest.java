/*
 * Runs a shell command through NISASystemCommand with a temporary file as its output target. exec
 * must return the process exit status, 3 here, and the file must already hold the command's
 * output, "done", once exec returns.
 */
package com.ibm.storage.ess.ni.sa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NISASystemCommandTest
{
	@Test
	public void runsACommandAndReturnsItsExitCodeAndOutput() throws Exception
	{
		File out = File.createTempFile("nisa", ".out");
		out.deleteOnExit();
		NISASystemCommand command = new NISASystemCommand(new String[] { "sh", "-c", "echo done; exit 3" }, null, null, out, null);
		assertEquals(3, command.exec());
		// exec returns once the output is copied
		assertEquals("done", new String(Files.readAllBytes(out.toPath())).trim());
	}
}
