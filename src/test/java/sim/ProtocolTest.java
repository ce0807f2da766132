/*
 * Starts a World and a NetServer on a free port once for the class, and talks to the server
 * through Client sockets that send one line and read one reply. The tests cover refused, duplicate
 * and accepted logins, unknown commands, logout, and the UPDATE queries compared against World
 * state. stopServer calls exit after all tests.
 */
package sim;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login, logout and world queries over a real NetServer on a free port.
 */
public class ProtocolTest {
	static NetServer ns;

	/**
	 * Reads the same /passwords.properties resource that Authenticator loads, so the tests don't
	 * hard-code passwords.
	 */
	static String password(String login) throws Exception {
		Properties p = new Properties();
		p.load(ProtocolTest.class.getResourceAsStream("/passwords.properties"));
		return p.getProperty(login);
	}

	/**
	 * Binding to port 0 lets the system pick a free port. It is closed again so the server can
	 * bind it, although another process could take it in between.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** A team client: one line sent, one line read. */
	static class Client {
		BufferedReader in;
		PrintWriter out;
		Client() throws Exception {
			Socket s = null;
			// The server thread may not be listening yet, so connecting is retried 100 ms apart
			// and fails after i passes 50, about five seconds.
			for(int i = 0; s == null; i++) {
				try {
					s = new Socket("localhost", NetServer.HUB_PORT);
				} catch (java.io.IOException e) {
					if(i > 50) throw e;
					Thread.sleep(100);
				}
			}
			in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			// autoflush makes println send each command at once, so readLine doesn't wait on a
			// buffered request.
			out = new PrintWriter(s.getOutputStream(), true);
		}
		String cmd(String line) throws Exception {
			out.println(line);
			return in.readLine();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		new World();
		NetServer.HUB_PORT = freePort();
		ns = new NetServer();
		new Thread(ns).start();
	}

	@AfterClass
	public static void stopServer() {
		ns.exit();
	}

	@Test
	public void loginAndLogoutOfTwoTeams() throws Exception {
		Client a = new Client();
		Client b = new Client();
		assertEquals("FAIL not logged in", a.cmd("0 POSITION"));
		assertEquals("FAIL Authentication failed", a.cmd("0 LOGIN G1 wrong"));
		// G0 and G26 are refused even though the password is G1's valid one.
		assertEquals("FAIL Authentication failed", a.cmd("0 LOGIN G0 " + password("G1")));
		assertEquals("FAIL Authentication failed", a.cmd("0 LOGIN G26 " + password("G1")));
		assertEquals("OK", a.cmd("0 LOGIN G1 " + password("G1")));
		// A second connection cannot log in as a team that is already active.
		assertEquals("FAIL Already connected", b.cmd("0 LOGIN G1 " + password("G1")));
		assertEquals("OK", b.cmd("0 LOGIN G2 " + password("G2")));
		assertTrue(World.team[0].active && World.team[1].active);
		assertEquals("FAIL Unknown command", a.cmd("0 FOO"));
		assertEquals("OK", a.cmd("0 LOGOUT"));
		assertFalse(World.team[0].active);
		assertTrue(World.team[1].active);
		assertEquals("FAIL not logged in", a.cmd("0 LOGOUT"));
		assertEquals("OK", b.cmd("0 LOGOUT"));
	}

	@Test
	public void worldQueries() throws Exception {
		Client c = new Client();
		assertEquals("OK", c.cmd("0 LOGIN G3 " + password("G3")));
		assertEquals("1", c.cmd("0 UPDATELOAD"));
		String team = c.cmd("0 UPDATETEAM");
		assertEquals(World.team[2].xform().trim(), team.trim());
		// The UPDATETEAM reply is the team's xform: one field for the bardo and one per arpa.
		assertEquals(1 + Team.numArpa, team.trim().split(" ").length);
		String field = c.cmd("0 UPDATEWORLD");
		assertEquals(World.field.manganese.size(), field.trim().split(" ").length);
		assertEquals("OK", c.cmd("0 LOGOUT"));
	}
}
