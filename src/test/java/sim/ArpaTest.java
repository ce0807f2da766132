/*
 * Drives team G1's arpas through CmdProcessor.parse after a real LOGIN and treats each
 * World.update call as one tick. The tests check both the reply strings and the PhysArpa and
 * PhysBardo fields those commands change. setUp calls new World() before logging in, and the tests
 * then reach its state through the static World.team and World.field.
 */
package sim;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Arpa commands through CmdProcessor.parse after a real LOGIN, with World.update as the ticks.
 */
public class ArpaTest {
	CmdProcessor cp;
	Team team;

	/**
	 * Each call makes a new CmdProcessor and asserts OK on a LOGIN whose password comes from the
	 * same properties resource. Later commands on the returned processor then act for that team.
	 */
	CmdProcessor login(String login) throws Exception {
		CmdProcessor p = new CmdProcessor();
		assertEquals("OK", p.parse("0 LOGIN " + login + " " + ProtocolTest.password(login)));
		return p;
	}

	@Before
	public void setUp() throws Exception {
		new World();
		cp = login("G1");
		// Team index 0 belongs to G1, since Authenticator maps G<n> to n - 1.
		team = World.team[0];
	}

	@Test
	public void steering() {
		PhysArpa a = team.arpa[0];
		a.heading = 0;
		assertEquals("OK", cp.parse("0 THRUST ON"));
		double x = a.pos.x;
		World.update();
		// With heading 0, cos is 1 and sin is 0, so one moving tick adds exactly step to x.
		assertEquals(x + PhysArpa.step, a.pos.x, 1e-9);
		// POSITION replies with the arpa's offset from its bardo, printed as floats.
		assertEquals("OK " + (float)(a.pos.x - team.bardo.pos.x) + " " + (float)(a.pos.y - team.bardo.pos.y),
			cp.parse("0 POSITION"));
		assertEquals("OK", cp.parse("0 TURN R"));
		double y = a.pos.y;
		World.update();
		// After TURN R the tick first adds turnAngle (pi/18) to heading and then steps. sin(pi/18)
		// > 0 makes y grow, and moveCost is taken from charge.
		assertEquals(PhysArpa.turnAngle, a.heading, 1e-9);
		assertTrue(a.pos.y > y && a.charge < PhysArpa.maxCharge);
		assertEquals("OK", cp.parse("0 TURN L"));
		World.update();
		assertEquals(0, a.heading, 1e-9);
		assertEquals("OK", cp.parse("0 THRUST OFF"));
		x = a.pos.x;
		World.update();
		// The tolerance is 0, because after THRUST OFF update leaves the position untouched.
		assertEquals(x, a.pos.x, 0);
		assertEquals("FAIL dir must be R, L or S", cp.parse("0 TURN X"));
		// the last charge stops a moving arpa, and an empty one takes no commands
		a.moving = true;
		// The tick spends moveCost on top of half a moveCost, so charge becomes -moveCost/2.
		// update then clears moving because charge <= 0.
		a.charge = PhysArpa.moveCost / 2;
		World.update();
		assertFalse(a.moving);
		assertEquals("FAIL out of battery power", cp.parse("0 POSITION"));
	}

	@Test
	public void scanFindsTheNearestNoduleAlongHeadingPlusAngle() {
		PhysArpa a = team.arpa[0];
		a.heading = Math.PI / 2;
		World.field.manganese.clear();
		World.field.manganese.add(new Point2D.Double(a.pos.x + 80, a.pos.y + 2));
		World.field.manganese.add(new Point2D.Double(a.pos.x + 50, a.pos.y + 1));
		World.field.manganese.add(new Point2D.Double(a.pos.x - 1, a.pos.y + 40));
		World.field.manganese.add(new Point2D.Double(a.pos.x - 150, a.pos.y - 1));
		// With heading pi/2, SCAN -90 looks along +x. The nearest nodule there is at (+50, +1), at
		// distance sqrt(2501) ≈ 50.01. SCAN 0 looks along +y and finds (-1, +40) at sqrt(1601) ≈
		// 40.01. SCAN 90 and SCAN 45 both reply -1.
		assertTrue(cp.parse("0 SCAN -90").startsWith("OK 50.0"));
		assertTrue(cp.parse("0 SCAN 0").startsWith("OK 40.01"));
		assertEquals("OK -1", cp.parse("0 SCAN 90"));
		assertEquals("OK -1", cp.parse("0 SCAN 45"));
	}

	@Test
	public void grabAndLoad() {
		PhysArpa a = team.arpa[0];
		World.field.manganese.clear();
		for(int i = 0; i < 3; i++)
			World.field.manganese.add(new Point2D.Double(a.pos.x + 3 * i, a.pos.y));
		World.field.manganese.add(new Point2D.Double(a.pos.x + 20, a.pos.y));
		// The nodules at 0, 3 and 6 units are taken and the one at 20 is left. LOAD replies with
		// the current load and then maxload.
		assertEquals("OK 3", cp.parse("0 GRAB"));
		assertEquals("OK 3 " + PhysArpa.maxload, cp.parse("0 LOAD"));
		assertEquals(1, World.field.manganese.size());
		for(int i = 0; i < 20; i++)
			World.field.manganese.add(new Point2D.Double(a.pos.x, a.pos.y));
		a.moving = true;
		assertEquals("FAIL moving", cp.parse("0 GRAB"));
		a.moving = false;
		// Of the 20 new nodules only maxload - 3 fit, so LOAD ends at maxload.
		assertEquals("OK " + (PhysArpa.maxload - 3), cp.parse("0 GRAB"));
		assertEquals("OK " + PhysArpa.maxload + " " + PhysArpa.maxload, cp.parse("0 LOAD"));
	}

	@Test
	public void dockRechargesAndUnloads() {
		PhysBardo b = team.bardo;
		PhysArpa a = team.arpa[1];
		a.pos = new Point2D.Double(b.pos.x + 10, b.pos.y);
		// 10 units from the bardo is refused and 3 units is accepted. Docking puts the arpa
		// exactly on the bardo's position.
		assertEquals("FAIL too far", cp.parse("1 DOCK"));
		a.pos = new Point2D.Double(b.pos.x + 3, b.pos.y);
		a.moving = true;
		assertEquals("FAIL moving", cp.parse("1 DOCK"));
		a.moving = false;
		assertEquals("OK", cp.parse("1 DOCK"));
		assertEquals(b.pos, a.pos);
		team.arpa[2].pos = new Point2D.Double(b.pos.x, b.pos.y);
		// The bardo has a single dockedArpa, so a second arpa is refused while the dock is taken.
		assertEquals("FAIL dock busy", cp.parse("2 DOCK"));
		assertEquals("FAIL docked", cp.parse("1 THRUST ON"));
		assertEquals("FAIL docked", cp.parse("1 TURN R"));
		a.load = 5;
		a.charge = 50;
		// One tick moves the arpa's load of 5 into the bardo and recharges 50 by rechargeRate.
		// BATT replies with the charge as an int.
		World.update();
		assertEquals(5, b.load);
		assertEquals(0, a.load);
		assertEquals("OK " + (int)(50 + PhysArpa.rechargeRate), cp.parse("1 BATT"));
		assertEquals("FAIL not docked", cp.parse("2 UNDOCK"));
		assertEquals("OK", cp.parse("1 UNDOCK"));
		assertEquals("FAIL not docked", cp.parse("1 UNDOCK"));
		assertNull(b.dockedArpa);
		double charge = a.charge;
		World.update();
		// Once undocked, the arpa is neither charging nor moving, so the tick leaves its charge
		// unchanged.
		assertEquals(charge, a.charge, 0);
	}

	@Test
	public void messagesIdAndQueue() {
		// Each SEND is queued for the other arpas and not for the sender. Arpa 2 receives both
		// messages oldest first, arpa 0 has its own copy, and arpa 1 gets nothing.
		assertEquals("OK", cp.parse("1 SEND ciao"));
		assertEquals("OK", cp.parse("1 SEND mondo"));
		assertEquals("NULL no messages", cp.parse("1 RECV"));
		assertEquals("OK  ciao", cp.parse("2 RECV"));
		assertEquals("OK  mondo", cp.parse("2 RECV"));
		assertEquals("NULL no messages", cp.parse("2 RECV"));
		assertEquals("OK  ciao", cp.parse("0 RECV"));
		// ID replies with the arpa object's hashCode, so two arpas give different replies.
		assertEquals("OK " + team.arpa[3].hashCode(), cp.parse("3 ID"));
		assertNotEquals(cp.parse("3 ID"), cp.parse("4 ID"));
	}

	@Test
	public void endOfRun() throws Exception {
		login("G2");
		login("G3");
		CmdProcessor playing = login("G4");
		// G1's arpas are left with charge 1, G2's bardo is full, and G3's last command is older
		// than CMD_TIMEOUT. One tick must end all three and keep only G4.
		for(int i = 0; i < Team.numArpa; i++)
			team.arpa[i].charge = 1;
		World.team[1].bardo.load = PhysBardo.maxload;
		World.team[2].startTime = World.team[2].lastcmdts = System.currentTimeMillis() - Team.CMD_TIMEOUT - 1000;
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The end-of-run messages go to System.out, so it is captured here and restored in finally
		// even when update throws.
		System.setOut(new PrintStream(log, true));
		try {
			World.update();
		} finally {
			System.setOut(out);
		}
		assertFalse(team.active || World.team[1].active || World.team[2].active);
		assertTrue(World.team[3].active);
		assertEquals(1, World.getActiveTeams());
		String s = log.toString();
		assertTrue(s.contains("DEAD G1") && s.contains("DSTATS G1"));
		assertTrue(s.contains("FULL! G2") && s.contains("FSTATS G2 " + PhysBardo.maxload + "/"));
		assertTrue(s.contains("STARVE G3") && s.contains("SSTATS G3"));
		// G1 was already ended by the tick, so its LOGOUT fails while G4's still succeeds.
		assertEquals("FAIL Already disconnected", cp.parse("0 LOGOUT"));
		assertEquals("OK", playing.parse("0 LOGOUT"));
	}
}
