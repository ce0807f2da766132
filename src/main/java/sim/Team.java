/*
 * One team's pieces: a bardo placed at a random field point, and numArpa arpa placed by
 * Field.randomPoint around it with radius 60, each with a random heading in [0, 2π). Each update
 * call advances every piece, then checks three end conditions, namely exhaustion of all arpa, a
 * full bardo and command silence, each of which clears active and logs a result line and a stats
 * line; more than one can fire in the same call.
 */
package sim;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Un team
 */
public class Team implements Serializable {
	public PhysBardo bardo;
	public PhysArpa[] arpa;
	public String login;
	public String password;
	public static int numArpa = 5;
	public boolean active = false;
	protected transient PropertyChangeSupport propertyChange;
	public long startTime = 0L;
	public long lastcmdts = 0L;
	public static int CMD_TIMEOUT = 20 * 1000;
	public Team() {
		super();
		arpa = new PhysArpa[numArpa];
		for(int i= 0; i < arpa.length; i++)
			arpa[i] = new PhysArpa();
		bardo = new PhysBardo();
		bardo.pos = Field.randomPoint();
		for(int i = 0; i < arpa.length; i++ ) {
			arpa[i].pos = Field.randomPoint(bardo.pos, 60);
			arpa[i].heading = Math.random() * 2 * Math.PI;
		}
	}
	// il nome deve essere in nella forma G[0-9]+
	public Team(String n) {
		this();
		login = n;
	}
	public String stats() {
		// Format: load/maxload units, then index(charge,load) for each arpa, then the remaining
		// nodule count.
		StringBuffer r = new StringBuffer().append(bardo.load).append("/").append(PhysBardo.maxload).append(" units, ");
		for(int i = 0; i < numArpa; i++) {
			PhysArpa current = arpa[i];
			r.append(i).append("(").append((int)current.charge).append(",").append(current.load).append(") ");
		}
		r.append(World.field.manganese.size()).append(" noduli rimasti");
		return r.toString();
	}
	public void update() {
		boolean dead = true;
		bardo.update();
		for(int i = 0; i < arpa.length; i++) {
			arpa[i].update();
			// A team is dead only when no arpa has charge above 1.
			if(arpa[i].charge > 1)
				dead = false;
		}
		long now = System.currentTimeMillis();
		if(dead) {
			/* Tutti gli arpa della squadra sono morti */
			active = false;
			Logger.log(new StringBuffer().append("DEAD ").append(login)
				.append(" after ").append(now - startTime).append("ms").toString());
			Logger.log(new StringBuffer().append("DSTATS ").append(login)
				.append(" ").append(stats()).toString());
		}
		if(bardo.load >= PhysBardo.maxload) {
			/* La squadra ha riempito il bardo con PhysBardo.maxload unità di materiale */
			active = false;
			Logger.log(new StringBuffer().append("FULL! ").append(login)
				.append(" after ").append(now - startTime).append("ms").toString());
			Logger.log(new StringBuffer().append("FSTATS ").append(login)
				.append(" ").append(stats()).toString());
		}
		// Both spans must exceed CMD_TIMEOUT (20 s): a team started 5 s ago with lastcmdts still 0
		// is not starved.
		if(now - lastcmdts > CMD_TIMEOUT &&
				now - startTime > CMD_TIMEOUT) {
			/* La squadra non ha inviato comandi negli ultimi Team.CMD_TIMEOUT millisecondi */
			active = false;
			Logger.log(new StringBuffer().append("STARVE ").append(login)
				.append(" after ").append(now - startTime).append("ms").toString());
			Logger.log(new StringBuffer().append("SSTATS ").append(login)
				.append(" ").append(stats()).toString());
		}
	}
	public String xform() {
		StringBuffer r = new StringBuffer();
		Point2D.Double pos = bardo.pos;
		// Coordinates are truncated to int and every pair ends in a space, so a bardo at (10.7,
		// 20.2) gives "10,20 ".
		r.append((int)pos.x); r.append(",");
		r.append((int)pos.y); r.append(" ");
		for(int i = 0; i < numArpa; i++) {
			pos = arpa[i].pos;
			r.append((int)pos.x); r.append(",");
			r.append((int)pos.y); r.append(" ");
		}
		return r.toString();
	}
}
