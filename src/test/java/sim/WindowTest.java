/*
 * Exercises the Swing windows by finding components through the names set on them and polling
 * conditions until they hold. It checks Simulator's status line as a team becomes active and
 * inactive, the map's pixels, the standalone main methods and World.main. Simulator and NetServer
 * run on their own threads, which are joined after the window is disposed or exit is called.
 */
package sim;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JProgressBar;

import org.junit.Test;

/**
 * The server window, its simulation loop and the standalone starts; they need a display (Xvfb).
 */
public class WindowTest {

	/**
	 * Depth-first search by getName. It returns the first match and null when no descendant has
	 * that name.
	 */
	static Component find(Container c, String name) {
		for(Component k : c.getComponents()) {
			if(name.equals(k.getName()))
				return k;
			if(k instanceof Container) {
				Component f = find((Container) k, name);
				if(f != null)
					return f;
			}
		}
		return null;
	}

	/**
	 * Checks up to 100 times, 50 ms apart (about five seconds), then asserts, so a condition that
	 * never holds fails the test instead of hanging it.
	 */
	static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for(int i = 0; i < 100 && !cond.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void serverStartsListensAndStopsWithItsWindow() throws Exception {
		Simulator sim = new Simulator();
		NetServer.HUB_PORT = ProtocolTest.freePort();
		NetServer ns = new NetServer();
		Thread s = new Thread(sim);
		Thread n = new Thread(ns);
		s.start();
		n.start();
		assertEquals("La commessa CoSMO", sim.window.getTitle());
		waitFor(() -> "In attesa".equals(sim.window.getStatus()));
		assertEquals("FAIL not logged in", new ProtocolTest.Client().cmd("0 LOGOUT"));
		sim.window.dispose();
		s.join(2000);
		assertFalse(s.isAlive());
		ns.exit();
		n.join(2000);
		assertFalse(n.isAlive());
	}

	@Test
	public void housekeepingFollowsTheTeams() throws Exception {
		Simulator sim = new Simulator();
		// The restart settings are static, so they are saved here and restored in finally for the
		// later tests.
		int timeout = Simulator.RESTART_TIMEOUT;
		long pause = Simulator.RESTART_PAUSE;
		Thread s = new Thread(sim);
		s.start();
		try {
			waitFor(() -> "In attesa".equals(sim.window.getStatus()));
			Team t = World.team[0];
			// Setting fresh timestamps and active by hand, without a login, is enough to switch
			// the status to running.
			t.startTime = t.lastcmdts = System.currentTimeMillis();
			t.active = true;
			waitFor(() -> "Simulazione in corso".equals(sim.window.getStatus()));
			JProgressBar load = (JProgressBar) find(sim.window, "LoadBar");
			waitFor(() -> load.getValue() == 4);
			// The nodules are shrunk to 10. After the team goes inactive, the field must be back
			// to at least 100.
			World.field.manganese.setSize(10);
			t.active = false;
			waitFor(() -> "In attesa".equals(sim.window.getStatus()));
			waitFor(() -> World.field.manganese.size() >= 100);
			// With both restart settings at zero, the Simulator thread must end and its window
			// must stop being displayable.
			Simulator.RESTART_TIMEOUT = 0;
			Simulator.RESTART_PAUSE = 0;
			s.join(2000);
			assertFalse(sim.window.isDisplayable());
		} finally {
			Simulator.RESTART_TIMEOUT = timeout;
			Simulator.RESTART_PAUSE = pause;
			sim.window.dispose();
		}
	}

	@Test
	public void liveMapDrawsNodulesAndActiveTeams() {
		SimulatorWindow w = new SimulatorWindow();
		try {
			MapDisplay map = (MapDisplay) find(w, "Map");
			World.field.manganese.clear();
			World.field.manganese.add(new Point2D.Double(100, 100));
			for(int j = 0; j < 2; j++) {
				Team t = World.team[j];
				t.active = true;
				t.bardo.pos = new Point2D.Double(200 + 200 * j, 200);
				for(int i = 0; i < Team.numArpa; i++)
					t.arpa[i].pos = new Point2D.Double(50, 400);
			}
			w.setSpecialTeam(1);
			BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
			map.paint(img.getGraphics());
			// The nodule at (100, 100) is drawn in red, team 0's bardo in its team color, and team
			// 1's bardo in hiColor because setSpecialTeam(1) was called.
			assertEquals(0xff0000, img.getRGB(100, 100) & 0xffffff);
			assertEquals(map.colorForTeam(0).getRGB(), img.getRGB(200, 200));
			assertEquals(MapDisplay.hiColor.getRGB(), img.getRGB(400, 200));
		} finally {
			w.dispose();
		}
	}

	@Test
	public void consoleAndWindowStartOnTheirOwn() {
		Console.main(new String[0]);
		SimulatorWindow.main(new String[0]);
		int found = 0;
		// getFrames also returns frames disposed by earlier tests, so only displayable ones count.
		// Exactly the two opened by the mains should remain.
		for(Frame f : Frame.getFrames()) {
			if(!f.isDisplayable())
				continue;
			MapDisplay map = (MapDisplay) find(f, "Map");
			assertEquals(512, map.getIcon().getIconWidth());
			assertEquals(512, map.getWidth());
			assertEquals(512, map.getHeight());
			assertNotNull(find(f, "StatusLine"));
			assertNotNull(find(f, "RepaintSwitch"));
			found++;
			f.dispose();
		}
		assertEquals(2, found);
	}

	@Test
	public void worldMainBuildsAndPrintsAWorld() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			World.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The printed text must begin with the default Object.toString of the World.
		assertTrue(printed.toString().startsWith("sim.World@"));
		assertEquals(25, World.team.length);
		assertTrue(World.field.manganese.size() >= 150);
	}
}
