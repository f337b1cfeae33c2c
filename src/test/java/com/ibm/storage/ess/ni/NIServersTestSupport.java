/*
 * Test helper that launches the servers as separate processes through src/main/bin/ownhosts.sh,
 * each with its own host folder, logs and settings file in one temporary directory. It then waits
 * until each server prints that it started. Settings files are the src/main/config ones with test
 * lines appended. stop destroys every child and removes the directory, and a shutdown hook kills
 * any child left behind. The static helpers build a client, pools and ranks, and agent settings
 * for tests that run agents in their own JVM.
 */
package com.ibm.storage.ess.ni;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClientFactory;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType6;
import com.ibm.storage.ess.ni.resource.NIArrayImpl;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * Runs the storage node server and the HMC server as child JVMs of a test, with the settings files
 * of src/main/config and a fresh directory for their logs, database and host folders (each server
 * has its own, as the README starts them with src/main/bin/ownhosts.sh). Their ports are fixed: a
 * test class starts them once (@BeforeClass), stops them in @AfterClass, and no two run at a time.
 */
public class NIServersTestSupport {
	/** The storage node of the settings in src/main/config, and its storage image. */
	public static final String NODE = "IBM.2107-75ABC010";
	/**
	 * The node ID above is this storage image ID with a trailing 0.
	 */
	public static final String ESS = "IBM.2107-75ABC01";

	/**
	 * Each start polls the child's output for up to 60 s before failing.
	 */
	private static final long START_LIMIT_MILLIS = 60000;

	private final Path dir;
	/**
	 * Holds every started child in start order; the shutdown hook reads it and stop clears it.
	 */
	private final List<Process> children = new ArrayList<Process>();

	public NIServersTestSupport() throws IOException {
		dir = Files.createTempDirectory("niservers");
		// children outlive no test JVM, even one that ends before stop()
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// Iterates over a copy, so the hook works on a snapshot even if the list changes
				// meanwhile.
				for (Process child : new ArrayList<Process>(children)) {
					child.destroyForcibly();
				}
			}
		});
	}

	/**
	 * Starts the storage node (node0.properties) and waits for it to be up.
	 * @param settings lines added to the node's settings file, e.g. to move a peer; a line
	 *        starting with -D is a system property of the node's JVM instead
	 */
	public void startNode(String... settings) throws Exception {
		List<String> lines = new ArrayList<String>();
		List<String> properties = new ArrayList<String>();
		// Entries starting with -D go on the JVM command line; the rest are appended to
		// node0.properties.
		for (String s : settings)
			(s.startsWith("-D") ? properties : lines).add(s);
		properties.add("-Dcom.ibm.storage.ess.ni.agent=" + settingsFile("node0.properties", lines.toArray(new String[0])));
		// Relative paths resolve against the working directory, so these tests run from the
		// project root.
		properties.add("-Dcom.ibm.rsct.rmc.data=" + new File("stubs/rsct-node-sample.properties").getAbsolutePath());
		start("node", "127.0.0.2", "com.ibm.storage.ess.ni.agent.sfiserver.NISFIServer", properties.toArray(new String[0]));
	}

	/**
	 * Starts the HMC server HMC1 (hmc1.properties), the primary console, with its hardware view
	 * (rasData()), and waits for it to be up.
	 */
	public void startHMC() throws Exception {
		File db = dir.resolve("db").toFile();
		db.mkdirs();
		// An empty hmcprimary file in the HMC's own host folder makes it the primary console.
		File primary = dir.resolve("hmc-hosts/opt/esshmc/data/hmcprimary").toFile();
		primary.getParentFile().mkdirs();
		primary.createNewFile();
		// Files.copy fails when the target already exists, so startHMC works once per instance.
		Files.copy(new File("stubs/ras-hmc-sample.properties").toPath(), rasData().toPath());
		start("hmc", "127.0.0.1", "com.ibm.storage.ess.ni.agent.hmc.NIHMCServer",
				"-Dcom.ibm.storage.ess.ni.agent=" + settingsFile("hmc1.properties"), "-Ddb2j.system.home=" + db + "/",
				"-Dcom.ibm.rsct.rmc.data=" + new File("stubs/rsct-hmc-sample.properties").getAbsolutePath(), "-Dras.data=" + rasData());
	}

	/** The HMC's hardware view: the data file of the hardware server stand-in, a copy of stubs/ras-hmc-sample.properties. */
	public File rasData() {
		return dir.resolve("ras.properties").toFile();
	}

	/**
	 * Starts the second HMC server HMC2 (hmc2.properties, its router moved to routerIP, with the
	 * given lines added) and waits for it to be up.
	 */
	public void startHMC2(String routerIP, String... settings) throws Exception {
		File db = dir.resolve("db2").toFile();
		db.mkdirs();
		List<String> lines = new ArrayList<String>();
		// primaryIP goes before the caller's lines, so a primaryIP line from the caller wins,
		// since the last value of a key is taken.
		lines.add("primaryIP=" + routerIP);
		lines.addAll(Arrays.asList(settings));
		start("hmc2", routerIP, "com.ibm.storage.ess.ni.agent.hmc.NIHMCServer",
				"-Dcom.ibm.storage.ess.ni.agent=" + settingsFile("hmc2.properties", lines.toArray(new String[0])),
				"-Ddb2j.system.home=" + db + "/",
				"-Dcom.ibm.rsct.rmc.data=" + new File("stubs/rsct-hmc2-sample.properties").getAbsolutePath());
	}

	/**
	 * A file of the servers' directory: "hmc-logs/..." is in the HMC's trace directory, "hmc-hosts/var/adm/mm/..." in its own
	 * /var/adm/mm (set before the start, or seen by the running server).
	 */
	public File file(String path) {
		return dir.resolve(path).toFile();
	}

	/** A client of the HMC at 127.0.0.1 for the user, not yet connected; its commands wait 30 s at most. */
	public static NIReliableCommunicationsClient client(String user, String password) throws Exception {
		NIReliableCommunicationsClient client = NIReliableCommunicationsClientFactory.getClient(InetAddress.getByName("127.0.0.1"), null, user,
				password);
		// Tests that need longer commands set their own timeout after this one.
		client.setCommandTimeout(30);
		return client;
	}

	/** A pool of the extent type in rank group 0 of the storage image, to be made (its ID -1). */
	public static NIExtentPoolImpl newPool(NIExtentType type) {
		NIExtentPoolImpl pool = new NIExtentPoolImpl();
		// ID number -1 marks a pool not yet made; rankInNewPool replaces it with the made pool's
		// ID.
		pool.setID(new NIExtentPoolID(new NIESSID(ESS), -1));
		pool.setExtentType(type);
		pool.setRankGroup(0);
		return pool;
	}

	/**
	 * Makes the pool, which then carries its ID, and a rank in it on a new RAID 6 array of the array
	 * site, through the client's service or the node's own agent.
	 * @return the rank's ID
	 */
	public static NIRankID rankInNewPool(NILogicalConfigurationService logical, NIExtentPoolImpl pool, int site) throws Exception {
		// The order matters: the pool is made first and given its real ID, because createRank
		// takes the pool. The array comes next, and the rank is built on the array's new ID. Each
		// step asserts success, so a failure stops at the step that failed.
		NIConfigCreatedResult p = logical.createExtentPool(pool);
		assertTrue("pool: " + p, p.isSuccessful());
		pool.setID(p.getResourceID());
		NIESSID ess = new NIESSID(ESS);
		NIConfigCreatedResult a = logical.createArray(new NIArrayImpl(new NIArrayID(ess, -1), new NIArraySiteID[] { new NIArraySiteID(ess, site) },
				NIRaidType6.Option, null, 0, 0, null, null));
		assertTrue("array: " + a, a.isSuccessful());
		NIConfigCreatedResult r = logical.createRank(new NIRankImpl(new NIRankID(ess, -1), new NIArrayID[] { (NIArrayID) a.getResourceID() },
				pool.getExtentType(), null, -1, null, 0, 0, 0, 0, 0, 0, null, null, 0), pool);
		assertTrue("rank: " + r, r.isSuccessful());
		return (NIRankID) r.getResourceID();
	}

	/**
	 * Points the agents a test runs in its own JVM at a new settings file of the lines, e.g.
	 * "nodeAddress=HMC1\n".
	 * @return the setting's former value
	 */
	public static String agentSettings(String lines) {
		try {
			File settings = File.createTempFile("agent", ".properties");
			settings.deleteOnExit();
			Files.write(settings.toPath(), lines.getBytes(StandardCharsets.ISO_8859_1));
			// setProperty returns the previous value, or null when there was none, so the caller
			// can restore it.
			return System.setProperty("com.ibm.storage.ess.ni.agent", settings.getPath());
		}
		catch (IOException e) {
			throw new IllegalStateException("No settings file written", e);
		}
	}

	/** The settings file of src/main/config, with the given lines added (a repeated key takes the last value). */
	public File settingsFile(String name, String... settings) throws IOException {
		// The file is read from the working directory in ISO-8859-1, the encoding of properties
		// files.
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File("src/main/config", name).toPath(), StandardCharsets.ISO_8859_1));
		for (String s : settings)
			lines.add(s);
		// The file is written into the servers' directory under the same name, so a later call for
		// that name replaces it.
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);
		return file;
	}

	private void start(String name, String routerIP, String mainClass, String... properties) throws Exception {
		// Binding port 1720 on the router address and closing it at once checks that no other
		// server holds the port before the child starts.
		try (ServerSocket probe = new ServerSocket()) {
			probe.bind(new InetSocketAddress(InetAddress.getByName(routerIP), 1720));
		}
		catch (IOException e) {
			throw new IllegalStateException(routerIP + ":1720 is in use: is another " + name + " server running?", e);
		}
		List<String> command = new ArrayList<String>();
		command.add("sh");
		command.add(new File("src/main/bin/ownhosts.sh").getAbsolutePath());
		// ownhosts.sh takes the server's own host folder first, then the java command line to run.
		command.add(dir.resolve(name + "-hosts").toString());
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		// The child runs on the test's class path, so it loads the same server classes.
		command.add(System.getProperty("java.class.path"));
		command.add("-Dcom.ibm.storage.ess.ni.logging.LogDir=" + dir.resolve(name + "-logs"));
		for (String p : properties)
			command.add(p);
		command.add(mainClass);
		File out = dir.resolve(name + ".out").toFile();
		// Standard output and standard error both go to <name>.out, which is polled below and
		// quoted on failure.
		Process child = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		children.add(child);
		long deadline = System.currentTimeMillis() + START_LIMIT_MILLIS;
		while (true) {
			// The whole file is reread every 100 ms; the server counts as up once a line ends with
			// " started".
			String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
			if (output.contains(" started" + System.lineSeparator()))
				return;
			// A child that died or passed the deadline fails the start with the last 4000
			// characters of its output. The child stays in children, so stop or the shutdown hook
			// still ends it.
			if (!child.isAlive() || System.currentTimeMillis() > deadline)
				throw new IllegalStateException("The " + name + " server did not start" + (child.isAlive() ? " in time" : "")
						+ ", its output:\n" + output.substring(Math.max(0, output.length() - 4000)));
			Thread.sleep(100);
		}
	}

	/** Destroys the children (waiting for them to end, so that their ports are free) and deletes the directory. */
	public void stop() throws Exception {
		for (Process child : children) {
			// Tries a plain destroy first and forces it after 10 s, so the ports are free for the
			// next test class.
			child.destroy();
			if (!child.waitFor(10, TimeUnit.SECONDS)) {
				child.destroyForcibly();
				child.waitFor(10, TimeUnit.SECONDS);
			}
		}
		children.clear();
		try (Stream<Path> paths = Files.walk(dir)) {
			// Reverse order visits files before their directories, so each directory is empty when
			// it is deleted.
			for (Iterator<Path> i = paths.sorted(Comparator.reverseOrder()).iterator(); i.hasNext();) {
				i.next().toFile().delete();
			}
		}
	}
}
