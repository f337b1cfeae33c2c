/*
 * Writes entries through the audit handler from the factory until the file passes its rotation
 * limit. It then counts lines across the current and rotated files.
 */
package com.ibm.storage.ess.ni.agent.hmc.syslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The audit syslog file is rotated by logrotate with the configuration shipped in src/main/config
 * (installed as /opt/essni/etc/audit_syslog.conf) once the next entry would pass 1 MiB; writing
 * goes on in a new file and no entry is lost.
 */
public class NISyslogFileHandlerTest {

	@Test
	public void auditSyslogFileRotatesAtItsLimit() throws Exception {
		File log = new File(NISyslogFileHandlerFactory.AUDIT_LOG_FILE);
		File rotated = new File(log.getPath() + ".1");
		log.getParentFile().mkdirs();
		// Old files are removed so that both line counts start from zero.
		log.delete();
		rotated.delete();
		// Set before the handler is obtained, so rotation reads its configuration from the source
		// tree rather than the installed location.
		NISyslogFileHandler.ROTATE_CONFIG_DIR = new File("src/main/config").getAbsolutePath() + "/";

		NISyslogFileHandler handler = NISyslogFileHandlerFactory.getInstance()
				.getNISyslogFileHandler(NISyslogFileHandlerFactory.TYPE_AUDIT_LOG);
		char[] text = new char[1000];
		Arrays.fill(text, 'x');
		// Each entry is about 1,000 bytes, so 1,100 of them pass 1 MiB (1,048,576 bytes) around
		// entry 1,040. That forces one rotation, with the remaining entries written to the new
		// file.
		for (int i = 0; i < 1100; i++) {
			handler.output(i + " " + new String(text));
		}

		assertTrue("rotated file " + rotated, rotated.isFile());
		// ISO-8859-1 maps every byte to a character, so reading never fails on the file's content.
		int before = Files.readAllLines(rotated.toPath(), StandardCharsets.ISO_8859_1).size();
		int after = Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1).size();
		// The two counts add up to 1,100 only if no entry was lost or written twice across the
		// rotation.
		assertEquals(1100, before + after);
		assertTrue("new file " + log.length() + " bytes", after > 0 && log.length() < 1048576);
	}
}
