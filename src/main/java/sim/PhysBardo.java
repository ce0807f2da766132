package sim;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Il bardo: la base di una squadra
 */
public class PhysBardo implements Serializable {
	public Point2D.Double pos;
	public int load = 0;
	public static int maxload = 100;
	/**
	 * The arpa at the dock, null when the dock is free.
	 */
	public PhysArpa dockedArpa = null;
	/**
	 * Takes the docked arpa's load into the bardo's own.
	 */
	public synchronized void update() {
		if(dockedArpa != null) {
			load += dockedArpa.load;
			dockedArpa.load = 0;
		}
	}
}
