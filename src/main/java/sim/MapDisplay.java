/*
 * Draws the shared simulation state on a Swing label: after the label's own painting it plots
 * every manganese nodule as a red dot, then the bardo and arpa of each active team in that team's
 * color, reading the static World.field and World.team directly; the world property only decides
 * whether anything is drawn. The per-team palette is built lazily on the first paint and kept in
 * static fields, so all instances share it.
 */
package sim;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

import javax.swing.Icon;
import javax.swing.JLabel;

public class MapDisplay extends JLabel {
	private World fieldWorld = null;
	/**
	 * Indexed by team number and sized to World.team.length when first built; stays null until the
	 * first paint.
	 */
	private static Color[] teamColors = null;
	public static Color hiColor = null;
	public int specialTeam = -1;
public MapDisplay() {
	super();
}
public MapDisplay(String text) {
	super(text);
}
public MapDisplay(String text, int horizontalAlignment) {
	super(text, horizontalAlignment);
}
public MapDisplay(String text, Icon icon, int horizontalAlignment) {
	super(text, icon, horizontalAlignment);
}
public MapDisplay(Icon image) {
	super(image);
}
public MapDisplay(Icon image, int horizontalAlignment) {
	super(image, horizontalAlignment);
}
public World getWorld() {
	return fieldWorld;
}
public void setWorld(World newWorld) {
	World old = fieldWorld;
	fieldWorld = newWorld;
	firePropertyChange("world", old, newWorld);
}
public void paint(Graphics g) {
	if(teamColors == null)
		initTeamColors();
	super.paint(g);
	World w = getWorld();
	if(w != null) {
		g.setColor(Color.red);
		// Locks the nodule list so it is not cleared and refilled while it is iterated, since
		// RemoteDisplay.updateWorld rebuilds it under the same lock.
		synchronized(World.field.manganese) {
			for(int i = 0; i < World.field.manganese.size(); i++) {
				Point2D.Double p = (Point2D.Double) World.field.manganese.get(i);
				g.fillOval((int)p.x - 1, (int)p.y - 1, 3, 3);
			}
		}
		for(int j = 0; j < World.team.length; j++) {
			Team t = World.team[j];
			if((t != null) && (t.active)) {
				paintBardo(g, t.bardo.pos, j);
				for(int i = 0; i < t.arpa.length; i++ ) {
					paintArpa(g, t.arpa[i].pos, j, i);
				}
			}
		}
	} else {
		// With no world set, a black cross is drawn over the whole label.
		g.setColor(Color.black);
		g.drawLine(0, 0, getWidth(), getHeight());
		g.drawLine(0, getHeight(), getWidth(), 0);
	}
}
public void paintBardo(Graphics g, Point2D.Double p, int t) {
	g.setColor(colorForTeam(t));
	g.fillRoundRect((int)(p.x)-2, (int)(p.y)-2, 5, 5, 1, 1);
	g.drawString(new StringBuffer("G").append(t+1).toString(),
		(int)(p.x)+5, (int)(p.y)+3);
}
public Color colorForTeam(int t) {
	return (t== specialTeam)? hiColor : teamColors[t];
}
public static void initTeamColors() {
	int n = World.team.length;
	teamColors = new Color[n];
	for(int i = 0; i < n; i++) {
		// With the 25 teams World creates, team 0 gets r=32, g=64+((25%8)*192)/25=71, b=192; n
		// must be at least 4, because n/4 is used as a modulus.
		int r = 32 + (i * 224) / n;
		int g = 64 + (((n - i) % (n/3)) * 192) / n;
		int b = 192 + ((i % (n/4)) * 64) / n;
		teamColors[i] = new Color( r, g, b);
	}
	hiColor = new Color(240, 240, 20);
}
public void paintArpa(Graphics g, Point2D.Double p, int t, int arpaIndex) {
	g.setColor(colorForTeam(t));
	g.drawRect((int)(p.x-1), (int)(p.y-1), 2, 2);
	g.drawString(String.valueOf(arpaIndex+1), (int)(p.x+3), (int)(p.y-3));
}
}
