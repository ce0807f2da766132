/*
 * Drives the simulation at one tick per 250 ms on its own thread, while main runs the network
 * server on another and waits for the window to close. While any team is active each tick advances
 * the world; when none is, the simulator waits, regenerates a field with fewer than 100 nodules,
 * and after a pause disposes the window, which ends both the tick loop and main, shutting the
 * server down.
 */
package sim;

public class Simulator implements Runnable {
	public SimulatorWindow window = null;
	public World world = null;
	public long startTime;
	public static int RESTART_TIMEOUT = 10 * 60 * 1000;
	public long pauseTime ;
	public static long RESTART_PAUSE = 30 * 1000;
public Simulator() {
	super();
	world = new World();
	window = new SimulatorWindow();
}
public static void main(String[] args) {
	Simulator sim = new Simulator();
	NetServer ns = new NetServer();
	Thread s = new Thread(sim, "Simulatore");
	Thread n = new Thread(ns, "Main Net Server");
	Logger.log("---START---");
	s.start();
	n.start();
	while(sim.window.isDisplayable()) {
		try {
			Thread.sleep(1000);
		} catch (Exception e) {}
	}
	Logger.log("---STOP---");
	ns.exit();
	System.exit(0);
}
public void run() {
	boolean inactive = false;
	startTime = System.currentTimeMillis();
	long i = 0;
	long time = 250;
	window.setStatus("Avvio");
	while(window.isDisplayable()) {
		long ticktime = System.currentTimeMillis();
		if(World.getActiveTeams() > 0) {
			World.update();
			if(inactive) {
				window.setStatus("Simulazione in corso");
				inactive = false;
			}
			if(window.isRefreshEnabled())
				window.repaint(250);
		} else {
			long now = System.currentTimeMillis();
			if(inactive) {
				// A restart needs the run to be older than RESTART_TIMEOUT (10 minutes) and the
				// idle spell longer than RESTART_PAUSE (30 s).
				if(now - startTime > RESTART_TIMEOUT &&
						now - pauseTime > RESTART_PAUSE) {
					Logger.log("RESTART nessuna simulazione in corso, riavvio...");
					window.dispose();
				}
			} else {
				inactive = true;
				window.setStatus("In attesa");
				pauseTime = now;
				if(World.field.manganese.size() < 100) {
					Logger.log("RESTART Campo esaurito, viene rigenerato");
					World.field = new Field();
				}
				window.repaint();
			}
		}
		if(i % 8 == 0)
			window.setLoad(World.getActiveTeams());
		if(i % 2 == 0) 
			window.setTime(250-(int)time);
		try {
			time = ticktime + 250 - System.currentTimeMillis();
			// On every 100th tick, if more than 150 ms are spare, a garbage collection is run and
			// the remaining sleep is recomputed.
			if(time > 150) {
				if(i%100==0) {
					System.gc();
					time = ticktime + 250 - System.currentTimeMillis();
				}
			}
			if(time > 0)
				Thread.sleep(time);
		} catch (InterruptedException e) {}
		i++;
	}
}
}
