/*
 * Holds the manganese nodes, scattered at construction in random clusters over a 512 by 512 area,
 * and serializes them as text.
 */
package sim;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Vector;

public class Field implements Serializable {
  public Vector manganese = new Vector();
  public static double groupArea = 30;
  public static double groupP = 0.90d;
  public static int height = 512;
  public static double seedP = 0.98d;
  public static int width = 512;

  public Field() {
    super();
    // Genera una popolazione di manganese
    int ntries = 0;
    // At least five clusters are seeded, then seeding continues while a 0.98 draw succeeds or
    // fewer than 150 nodes exist.
    while ((ntries++<5)||(Math.random()<seedP)||(manganese.size()<150)) {
        Point2D.Double gloc = randomPoint();
        // Each cluster gets a geometric number of nodes, 9 on average, and possibly none.
        while (Math.random()<groupP) {
          manganese.add(randomPoint(gloc, groupArea));
        }
    }
  }
  public static Point2D.Double randomPoint() {
    return new Point2D.Double(Math.random()*width, Math.random()*height);
  }
  public static Point2D.Double randomPoint(Point2D.Double i, double radius) {
    int m;
    int n;
    m = (Math.random()>.5d)?1:-1;
    n = (Math.random()>.5d)?1:-1;
    // Each offset is a sign times the product of two uniform draws times the radius, so nodes
    // crowd toward the centre and may land outside the field.
    return new Point2D.Double(i.x+(m*Math.random()*Math.random()*radius), i.y+(n*Math.random()*Math.random()*radius));
  }
  /**
   * Emits x,y pairs truncated to int, each followed by a space.
   */
  public String xform() {
    int cnt = manganese.size();
    StringBuffer m = new StringBuffer();
    for (int i=0; i<cnt; i++) {
      Point2D.Double p = (Point2D.Double)manganese.elementAt(i);
      m.append((int)p.x);
      m.append(",");
      m.append((int)p.y);
      m.append(" ");
    }
    return m.toString();
  }
}
