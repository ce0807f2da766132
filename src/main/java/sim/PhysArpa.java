package sim;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Un arpa: il robot di una squadra
 */
public class PhysArpa implements Serializable {
	public Point2D.Double pos;
	/**
	 * Radians on the screen axes: 0 along +x, pi/2 along +y (downwards).
	 */
	public double heading;
	public double charge = maxCharge;
	public int load = 0;
	public boolean moving = false;
	public boolean docked = false;
	public boolean charging = false;
	/**
	 * 'R' (heading grows), 'L' or 'S', as TURN sets it.
	 */
	public char turning = 'S';
	public MessageQueue msgQueue = new MessageQueue();
	public static int maxload = 10;
	public static double maxCharge = 100;
	/**
	 * Units advanced, radians turned and charge spent by a moving arpa in one tick.
	 */
	public static double step = 2;
	public static double turnAngle = Math.PI / 18;
	public static double moveCost = 0.1;
	public static double rechargeRate = 1;
	public void update() {
		if(charging)
			charge = Math.min(charge + rechargeRate, maxCharge);
		if(moving && charge > 0) {
			if(turning == 'R')
				heading += turnAngle;
			else if(turning == 'L')
				heading -= turnAngle;
			pos.x += step * Math.cos(heading);
			pos.y += step * Math.sin(heading);
			charge -= moveCost;
		}
		if(charge <= 0)
			moving = false;
	}
}
