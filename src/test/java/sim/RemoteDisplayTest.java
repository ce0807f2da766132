/*
 * Checks RemoteDisplay three ways. It runs in process against a NetServer next to a playing
 * client, against a bare ServerSocket that drops every connection after its login, and as a child
 * JVM whose exit status is asserted.
 */
package sim;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JCheckBox;
import javax.swing.JProgressBar;

import org.junit.Test;

/**
 * A team's remote display against a real NetServer, and against one that ends its connections.
 */
public class RemoteDisplayTest {

	/**
	 * Starts a new JVM with the running java executable and class path, sharing this process's
	 * console, and returns its exit status.
	 */
	static int runRemoteDisplay(String login, String password) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
			"sim.RemoteDisplay", login, password).inheritIO().start();
		return p.waitFor();
	}

	@Test
	public void showsItsTeamAndLogsOutWhenClosed() throws Exception {
		NetServer.HUB_PORT = ProtocolTest.freePort();
		NetServer ns = new NetServer();
		new Thread(ns).start();
		try {
			ProtocolTest.Client player = new ProtocolTest.Client();
			RemoteDisplay rd = new RemoteDisplay("localhost", "G2", ProtocolTest.password("G2"));
			assertEquals(1, rd.teamno);
			assertEquals("OK", player.cmd("0 LOGIN G2 " + ProtocolTest.password("G2")));
			((JCheckBox) WindowTest.find(rd.window, "RepaintSwitch")).setSelected(true);
			Thread t = new Thread(rd::run);
			t.start();
			JProgressBar load = (JProgressBar) WindowTest.find(rd.window, "LoadBar");
			// Polls for up to about five seconds until the load bar and team G2's active flag show
			// the display is following the game.
			WindowTest.waitFor(() -> load.getValue() == 4 && World.team[1].active);
			assertEquals(1, ((MapDisplay) WindowTest.find(rd.window, "Map")).specialTeam);
			// Disposing the window must end run, and join waits up to two seconds for that.
			rd.window.dispose();
			t.join(2000);
			assertFalse(t.isAlive());
			// the service connection's LOGOUT leaves the playing team in
			assertTrue(World.team[1].active);
			assertEquals("OK", player.cmd("0 LOGOUT"));
		} finally {
			ns.exit();
		}
	}

	@Test
	public void reconnectsWhenTheServerEndsTheConnection() throws Exception {
		NetServer.HUB_PORT = ProtocolTest.freePort();
		ServerSocket ss = new ServerSocket(NetServer.HUB_PORT);
		// answers each login, then ends the connection at the next command
		new Thread(() -> {
			try {
				while(true) {
					Socket s = ss.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					in.readLine();
					new PrintWriter(s.getOutputStream(), true).println("OK");
					// The second readLine consumes one command and then closes. Each of the three
					// update calls below must return without throwing although its connection is
					// ended.
					in.readLine();
					s.close();
				}
			} catch(Exception e) {}
		}).start();
		try {
			RemoteDisplay rd = new RemoteDisplay("localhost", "G3", "x");
			rd.updateLoad();
			rd.updateTeam();
			rd.updateWorld();
			rd.window.dispose();
		} finally {
			ss.close();
		}
	}

	@Test
	public void exitsWhenNoServerAnswersOrTheLoginIsRefused() throws Exception {
		NetServer.HUB_PORT = 7890;
		// Nothing is expected to listen on this port, and the child must exit with status 10.
		assertEquals(10, runRemoteDisplay("G1", ProtocolTest.password("G1")));
		NetServer ns = new NetServer();
		new Thread(ns).start();
		try {
			// Gives the server thread time to listen before the child connects. A wrong password
			// must end the child with status 5.
			Thread.sleep(500);
			assertEquals(5, runRemoteDisplay("G1", "sbagliata"));
		} finally {
			ns.exit();
		}
	}
}
