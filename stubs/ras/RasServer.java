// Stand-in for the console's hardware (RAS) server, the console program that keeps the hardware
// view of the storage facilities and their serviceable events and reports changes to the HMC
// server on port 3901. Written from what the HMC's callers read; it keeps the view in a data file.
package ras;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hardware view, read from the properties file named by the system property ras.data: the
 * attributes of each hardware resource (resource.FACILITY/ID.ATTRIBUTE, with the attribute names
 * the server reports, e.g. Name, State, Location Code, items, and the stand-in's own kind and
 * parent) and of each serviceable event (event.NUMBER.ATTRIBUTE: facility, Status, CallHomeStatus,
 * type, refCode, text, crossHMC). The file is read again whenever it changed.
 * <p>
 * Run as a program, it is the server changing its view: it applies the notification line given
 * (heartbeat:TYPE:ID; then property:NAME;oldValue:OLD;newValue:NEW; for each property changed)
 * to the data file, then sends the line to the HMC server's hardware event port.
 */
public final class RasServer {

	public static final String DATA_PROPERTY = "ras.data";

	private static final int HARDWARE_EVENT_PORT = 3901;

	private static final Pattern HEARTBEAT = Pattern.compile("heartbeat:([^:;]+):([^;:]+);");

	private static final Pattern PROPERTY = Pattern.compile("property:([^;:]+);oldValue:([^;:]*);newValue:([^;:]*);");

	private static Properties view = new Properties();

	private static long readAt = -1;

	private RasServer() {
	}

	private static File file() throws IOException {
		String name = System.getProperty(DATA_PROPERTY);
		if (name == null) {
			throw new IOException("No hardware view: the system property " + DATA_PROPERTY + " names no data file");
		}
		return new File(name);
	}

	private static Properties view() throws IOException {
		File file = file();
		if (file.lastModified() != readAt) {
			Properties read = new Properties();
			InputStream in = new FileInputStream(file);
			try {
				read.load(in);
			} finally {
				in.close();
			}
			view = read;
			readAt = file.lastModified();
		}
		return view;
	}

	private static Hashtable attributes(String prefix) throws IOException {
		Hashtable attrs = new Hashtable();
		Properties all = view();
		for (Iterator it = all.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String key = (String) e.getKey();
			if (key.startsWith(prefix)) {
				attrs.put(key.substring(prefix.length()), ((String) e.getValue()).trim());
			}
		}
		return attrs.isEmpty() ? null : attrs;
	}

	/**
	 * @return the attributes of the resource of the facility (its text, e.g. "IBM.2107-75ABC00"),
	 *         null when the view has no such resource
	 */
	public static synchronized Hashtable getResource(String facility, String id) throws IOException {
		return attributes("resource." + facility + "/" + id + ".");
	}

	/**
	 * @return the attributes of the serviceable event, null when the view has no such event
	 */
	public static synchronized Hashtable getServiceableEvent(int number) throws IOException {
		return attributes("event." + number + ".");
	}

	/**
	 * Sets in the data file the new values of the properties the notification line reports: of the
	 * resource it names (FACILITY/ID) or, for a serviceable event notification, of the event.
	 */
	public static synchronized void apply(String line) throws IOException {
		Matcher heartbeat = HEARTBEAT.matcher(line);
		if (!heartbeat.find()) {
			throw new IOException("Not a notification: " + line);
		}
		String prefix = heartbeat.group(1).startsWith("ServiceableEvent") ? "event." : "resource.";
		Properties changed = new Properties();
		changed.putAll(view());
		Matcher property = PROPERTY.matcher(line);
		while (property.find()) {
			changed.setProperty(prefix + heartbeat.group(2) + "." + property.group(1), property.group(3));
		}
		OutputStream out = new FileOutputStream(file());
		try {
			changed.store(out, "hardware view");
		} finally {
			out.close();
		}
	}

	/**
	 * java ras.RasServer LINE [HOST]: applies the line to the view and reports it to the HMC server
	 * on HOST (127.0.0.1 by default).
	 */
	public static void main(String[] args) throws Exception {
		apply(args[0]);
		Socket socket = new Socket((args.length > 1) ? args[1] : "127.0.0.1", HARDWARE_EVENT_PORT);
		try {
			Writer w = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			w.write(args[0] + "\n");
			w.flush();
			socket.shutdownOutput();
			socket.getInputStream().read();
		} finally {
			socket.close();
		}
	}
}
