// Stand-in for a key server (the encryption key manager the HMC's key server settings name),
// written from the HMC's callers in this project: it takes the connections of the HMC's access
// test, heartbeat and key retrieval paths on this machine. It serves no keys.
package keyserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on an address and port, takes each connection and reads what the client sends until
 * the client closes it.
 * <p>
 * usage: java -cp target/classes keyserver.KeyServer ADDRESS PORT
 */
public class KeyServer extends Thread {

	private final ServerSocket server;

	public KeyServer(InetAddress address, int port) throws IOException {
		super("KeyServer-" + port);
		setDaemon(true);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port));
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				System.out.println("Key server " + server.getLocalSocketAddress() + ": connection from " + client.getRemoteSocketAddress());
				new Thread("KeyServer-client") {
					public void run() {
						try (Socket s = client; InputStream in = s.getInputStream()) {
							while (in.read(new byte[4096]) >= 0) {
							}
						} catch (IOException e) {
							// the client went away
						}
					}
				}.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("Key server: " + e);
				}
			}
		}
	}

	/** Stops listening; the key server no longer takes connections. */
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		KeyServer server = new KeyServer(InetAddress.getByName(args[0]), Integer.parseInt(args[1]));
		System.out.println("Key server " + server.server.getLocalSocketAddress() + " started");
		server.setDaemon(false);
		server.start();
	}
}
