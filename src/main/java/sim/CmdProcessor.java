/*
 * Interprets one text command line per call for a single client connection and applies it to the
 * shared World state. Replies start with OK, FAIL or NULL; the three UPDATE commands instead
 * return bare data. Each line is a number, then a keyword, then arguments. For most commands the
 * number selects the team's arpa, and on LOGIN it is compared with MAGIC_LOGIN_CODE. authTeamNo
 * and service persist between calls, so LOGIN must succeed before any other command is accepted.
 * Handlers read and change World.team and World.field directly, locking the manganese vector or
 * the bardo where several connections may touch them.
 */
package sim;

import java.awt.geom.Point2D;
import java.util.StringTokenizer;

public class CmdProcessor {

    /**
     * Team login name recorded by a normal LOGIN; the LOGOUT log lines use it, and a service login
     * leaves it untouched.
     */
    public String login = null;
    /**
     * Index into World.team of the authenticated team, or -1 before LOGIN and after LOGOUT; parse
     * rejects every command except LOGIN while it is negative.
     */
    public int authTeamNo = -1;
    /**
     * A LOGIN whose leading number equals this value opens a service connection instead of
     * claiming the team slot.
     */
    public static int MAGIC_LOGIN_CODE = 74927304;
    /**
     * True for a service connection, which authenticates without replacing the Team or marking it
     * active, so LOGOUT then leaves the team's active flag alone.
     */
    public boolean service = false;

  /**
   * Replies with the charge passed through disturb and truncated toward zero, so a charge of 7.9
   * gives OK 7 and -0.4 gives OK 0.
   */
  private String batt(int teamno, int arpano, StringTokenizer tokens) {
    try {
      double chg = World.team[teamno].arpa[arpano].charge;
      return "OK " + (int) disturb(chg);
    } catch (Exception ex) {
      return "FAIL " + ex;
    }
  }

  /**
   * Returns the value narrowed to float and otherwise unchanged; batt and position pass their
   * readings through it.
   */
  private float disturb(double chg) {

    return (float)chg;
  }

  private String dock(int teamno, int arpano, StringTokenizer tokens) {
    try {
      PhysBardo dest = World.team[teamno].bardo;
      PhysArpa arpa = World.team[teamno].arpa[arpano];
      // The 0.5 charge is taken before any check, so a refused dock still costs it.
      arpa.charge-= 0.5;
      if (arpa.moving) return "FAIL moving";
      // Locking the bardo keeps two arpas from both seeing the dock as free and claiming it at
      // once.
      synchronized(dest) {
        if (dest.dockedArpa!=null) return "FAIL dock busy";
        // The squared-distance limit of 10 means the arpa must be within about 3.16 units; on
        // success it is moved exactly onto the bardo and starts charging.
        if (dest.pos.distanceSq(arpa.pos)>10) return "FAIL too far";
        dest.dockedArpa = arpa;
        arpa.docked = true;
        arpa.charging = true;
        arpa.pos.x = dest.pos.x;
        arpa.pos.y = dest.pos.y;
        return "OK";
      }
    } catch (Exception ex) {
      return "FAIL " + ex;
    }  
  }

  private String grab(int teamno, int arpano, StringTokenizer tokens) {
    try {
      int coll = 0;
      PhysArpa arpa = World.team[teamno].arpa[arpano];
      // The 0.1 base cost is taken even when the arpa is moving and the command fails.
      arpa.charge-= 0.1;
      if (arpa.moving)
        return "FAIL moving";
      // Collects every node within distance 10 (squared distance under 100), each costing 0.2
      // charge, while load is below maxload and charge is positive. The vector stays locked for
      // the whole sweep so indexes remain valid. Example: with two nodes in range and room for one
      // more unit, the reply is OK 1.
      synchronized(World.field.manganese) {
      for (int i=0; i<World.field.manganese.size(); i++) {
        Point2D.Double mn = (Point2D.Double)World.field.manganese.elementAt(i);
        if (mn.distanceSq(arpa.pos)<100) {
          if (arpa.load<PhysArpa.maxload) {
            if (arpa.charge>0) {
              coll++;
              arpa.load++;
              arpa.charge-= 0.2;
              World.field.manganese.removeElementAt(i);
              // Step back so the element shifted into slot i by the removal is still examined.
              i--;
            }
          }
        }
      }
      }
      return "OK " + coll;
    } catch (Exception ex) {
      return "FAIL " + ex;
    }
  }

  private String id(int teamno, int arpano, StringTokenizer tokens) {
    try {
      return "OK " + World.team[teamno].arpa[arpano].hashCode();
    } catch (Exception ex) {
      return "FAIL " + ex;
    }
  }

  /**
   * Replies as OK followed by the current load and then the capacity.
   */
  private String load(int teamno, int arpano, StringTokenizer tokens) {
    try {
      PhysArpa arpa = World.team[teamno].arpa[arpano];
      return "OK " + arpa.load + " " + PhysArpa.maxload;
    } catch (Exception ex) {
      return "FAIL " + ex;
    }
  }

  private String login(int currentTeamNo, int code, StringTokenizer tokens) {
    try {
      // Team id and key are the next two tokens; a missing token throws and becomes a FAIL reply.
      String tid = tokens.nextToken();
      String key = tokens.nextToken();
      int teamno = Authenticator.checkCredentials(tid, key);
      if (teamno < 0) {
        return "FAIL Authentication failed";
      }
      // The service path is checked before the active flag, so a service login succeeds even while
      // the team is already connected.
      if (code == MAGIC_LOGIN_CODE) {
        authTeamNo = teamno;
        service = true;
        return "OK";
      }
      
      if (World.team[teamno].active) {
        return "FAIL Already connected";
      }

      // A fresh Team replaces whatever the slot held, discarding the previous session's state
      // before the team is marked active and its start time recorded.
      World.team[teamno] = new Team();
      World.team[teamno].login = tid;
      login = tid;
      World.team[teamno].active = true;
      service = false;
      World.team[teamno].startTime = System.currentTimeMillis();
      Logger.log("LOGIN " + tid + " "+ sim.World.field.manganese.size() +" noduli presenti");
      authTeamNo = teamno;
      return "OK";
    } catch (Exception ex) {
      return "FAIL " + ex;
    }
  }

  private String logout(int teamno, int code) {
    try {
      // A service connection may log out even when the team is inactive; a normal one fails if the
      // team is already inactive.
      if ((!World.team[teamno].active)&&(!service)) {
        return "FAIL Already disconnected";
      }
      authTeamNo = -1;
      // Only a normal connection clears the active flag, so a service logout leaves the team's own
      // session running.
      if (!service)
        World.team[teamno].active = false;
      // Session length is measured from the startTime set at the team's last normal LOGIN.
      long tct = System.currentTimeMillis()-World.team[teamno].startTime;
      Logger.log("LOGOUT " + login + " after " + tct + "ms"); 
      Logger.log("LSTATS " + login + " " + World.team[teamno].stats());
      if (service) Logger.log("(was a service connection)");
      return "OK";
    } catch (Exception ex) {
      return "FAIL " + ex;
    }
  }

    public static void main(String[] args) {

    }

    /**
     * Splits the line on whitespace into the numeric code, then the keyword, and leaves any
     * arguments in the tokenizer for the handler. Example: 3 THRUST ON calls thrust with arpa 3,
     * and ON is read there. A non-numeric code, a missing keyword or an out-of-range index throws
     * and comes back as FAIL plus the exception text.
     */
    public String parse(String cmd) {
        try {
            StringTokenizer tokens = new StringTokenizer(cmd);
            // Snapshot taken before this command runs; a LOGIN on this call changes authTeamNo
            // only for the following calls.
            int aTeamNo = authTeamNo;
            int code = Integer.parseInt(tokens.nextToken());
            String keyword = tokens.nextToken();

            // update timestamp for this team
            if (aTeamNo >= 0) {
                // Stamped before dispatch, so commands that later fail also count as activity.
                World.team[aTeamNo].lastcmdts = System.currentTimeMillis();
            }

            // LOGIN è l'unico comando consentito senza autenticazione
            if (keyword.equalsIgnoreCase("LOGIN")) {
                return login(aTeamNo, code, tokens);
            }

            // verifica corretta autenticazione, che deve esserci in ogni momento tranne all'inizio
            if (authTeamNo < 0) {
                return "FAIL not logged in";
            }

            // LOGOUT and the three UPDATE commands run regardless of battery charge, and the
            // UPDATE handlers ignore the code.
            if (keyword.equalsIgnoreCase("LOGOUT")) {
                return logout(aTeamNo, code);
            }

            if (keyword.equalsIgnoreCase("UPDATEWORLD")) {
                return updateWorld(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("UPDATETEAM")) {
                return updateTeam(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("UPDATELOAD")) {
                return updateLoad(aTeamNo, code, tokens);
            }

            // the remaining commands need battery charge left
            if (World.team[aTeamNo].arpa[code].charge <= 0) {
                return "FAIL out of battery power";
            }

            if (keyword.equalsIgnoreCase("THRUST")) {
                    return thrust(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("TURN")) {
                    return turn(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("POSITION")) {
                    return position(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("SCAN")) {
                    return scan(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("GRAB")) {
                    return grab(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("DOCK")) {
                    return dock(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("UNDOCK")) {
                    return undock(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("BATT")) {
                    return batt(aTeamNo, code, tokens);
            }

            if (keyword.equalsIgnoreCase("SEND")) {
                    return send(aTeamNo, code, tokens);
            }
            if (keyword.equalsIgnoreCase("RECV")) {
                    return recv(aTeamNo, code, tokens);
            }
            if (keyword.equalsIgnoreCase("LOAD")) {
                    return load(aTeamNo, code, tokens);
            }
            if (keyword.equalsIgnoreCase("ID")) {
                    return id(aTeamNo, code, tokens);
            }
            
            // Reached only by an authenticated, charged arpa with an unrecognized keyword; all
            // keywords compare case-insensitively.
            return "FAIL Unknown command";
        } catch (Exception ex) {
            return "FAIL " + ex;
        }
    }

  /**
   * Replies with the arpa's offset from its team's bardo as two floats, x then y; an arpa at (110,
   * 40) with the bardo at (100, 50) gives OK 10.0 -10.0.
   */
  private String position(int teamno, int arpano, StringTokenizer tokens) {
    try {
      Point2D.Double arpapos = World.team[teamno].arpa[arpano].pos;
      Point2D.Double bpos = World.team[teamno].bardo.pos;
      float odx = disturb(arpapos.x - bpos.x);
      float ody = disturb(arpapos.y - bpos.y);
      return "OK " + odx + " " + ody;
    } catch (Exception ex) {
      return "FAIL " + ex;
    }
  }

  private String recv(int teamno, int arpano, StringTokenizer tokens) {
    try {
      // An empty queue yields a NULL reply rather than FAIL; otherwise the next message is taken
      // with dequeue.
      if (World.team[teamno].arpa[arpano].msgQueue.isEmpty())
        return "NULL no messages";
      return "OK " + World.team[teamno].arpa[arpano].msgQueue.dequeue();
    } catch(Exception ex) {
      return "FAIL " + ex;
    }
  }

  /**
   * Looks along a bearing given in degrees, added to the arpa's heading. Replies with the distance
   * to the nearest manganese node within 4 degrees of that bearing, or -1 when none is closer than
   * 100; each scan costs 0.1 charge.
   */
  private String scan(int teamno, int arpano, StringTokenizer tokens) {
      try {
        double angle = Math.toRadians(Double.valueOf(tokens.nextToken()));
        double dist;
        int quadrant = 1;
        PhysArpa arpa = World.team[teamno].arpa[arpano];
        arpa.charge-= 0.1;
        angle+= arpa.heading; 
        // porta l'angolo tra 0 e 2pi (canonico)
        while (angle<0) angle+= 2*Math.PI;
        while (angle>2*Math.PI) angle-= 2*Math.PI; // normalizzato
        // Worked case: 90 degrees with heading 0 normalizes to exactly pi/2, which is not below
        // pi/2, so quadrant 2 is chosen.
        if (angle<(Math.PI/2)) quadrant = 1;
        else if (angle<Math.PI) quadrant = 2;
        else if (angle<(3*Math.PI/2)) quadrant = 3;
        else quadrant = 4;

        // Starting value larger than any in-field distance (1024 with the default 512 by 512
        // field); it only matters if it drops below 100.
        dist = World.field.width+World.field.height;

        double t = Math.tan(Math.PI/45); // ogni quadrante si allarga dei 4 gradi di tolleranza
        synchronized (World.field.manganese) {
        for (int i=0; i<World.field.manganese.size(); i++) {
          Point2D.Double mn = (Point2D.Double)World.field.manganese.elementAt(i);
          double odx = mn.x - arpa.pos.x;
          double ody = mn.y - arpa.pos.y;
          Point2D.Double candidate = null;
          // Each case keeps nodes in its quadrant widened by 4 degrees on both edges, so the exact
          // angle test runs only on nearby candidates. Continuing the trace with the arpa at the
          // origin, a node at (0, 50) passes case 2 because 0 < 50*t and 50 > 0.
          switch(quadrant) {
              case 1: if ((odx>-ody*t)&&(ody>-odx*t)) candidate = mn; break;
              case 2: if ((odx<ody*t)&&(ody>odx*t)) candidate = mn; break;
              case 3: if ((odx<-ody*t)&&(ody<-odx*t)) candidate = mn; break;
              case 4: if ((odx>ody*t)&&(ody<odx*t)) candidate = mn; break;
          }
          if (candidate!=null) {
            double ma;
            ma = Math.atan2(ody, odx);
            if (ma<0) ma+= 2*Math.PI; // stesso intervallo di angle
            if (Math.abs(ma-angle)<(Math.PI/45) || Math.abs(ma-angle)>2*Math.PI-(Math.PI/45)) { // 4 gradi di tolleranza, anche attorno allo 0
              // Trace continued: atan2(50, 0) is pi/2, the difference is 0, so dist becomes 50 and
              // the reply is OK 50.0.
              double mdist = mn.distance(arpa.pos);
              if (mdist<dist) dist = mdist;
            }
          }
        }
        }

        // A node found at 100 or more is reported the same as no node.
        if (dist<100)
          return "OK " + dist;
        else
          return "OK -1";
      } catch (Exception ex) {
        return "FAIL " + ex ;
      }
  }

  /**
   * Joins the remaining tokens into one message, each preceded by a space, and enqueues it on
   * every other arpa of the same team, never the sender. Example: 2 SEND hi there queues " hi
   * there", so a later RECV replies with OK followed by two spaces; each send costs 0.1 charge.
   */
  private String send(int teamno, int arpano, StringTokenizer tokens) {
    try {
      PhysArpa arpa = World.team[teamno].arpa[arpano];
      arpa.charge-= 0.1;
      String msg = "";
      while (tokens.hasMoreTokens()) {
        msg+= " " + tokens.nextToken();
      }
      for (int i=0; i<Team.numArpa; i++) {
        if (i!=arpano) {
          World.team[teamno].arpa[i].msgQueue.enqueue(msg);
        }
      }
      return "OK";
    } catch (Exception ex) {
      return "FAIL "+ex;
    }
  }

  private String thrust(int teamno, int arpano, StringTokenizer tokens) {
    
      try {
        PhysArpa arpa = World.team[teamno].arpa[arpano];
        // A docked arpa must UNDOCK before thrusting; ON and OFF are accepted in any letter case,
        // and moving blocks DOCK and GRAB.
        if (arpa.docked) return "FAIL docked";
        String stat = tokens.nextToken();
        if (stat.equalsIgnoreCase("ON")) {
          arpa.moving = true;
        } else if (stat.equalsIgnoreCase("OFF")) {
            World.team[teamno].arpa[arpano].moving = false;
        } else return ("FAIL status must be ON or OFF");
        return "OK";
      } catch (Exception ex) {
        return "FAIL "+ex;
      }
  }

  private String turn(int teamno, int arpano, StringTokenizer tokens) {
      try {
        if (World.team[teamno].arpa[arpano].docked) return "FAIL docked";
        String dir = tokens.nextToken();
        if (!(dir.equalsIgnoreCase("R")) &&
            !(dir.equalsIgnoreCase("L")) &&
            !(dir.equalsIgnoreCase("S"))) return ("FAIL dir must be R, L or S");
        // Only the first character is stored, uppercased; the check above limits the whole token
        // to R, L or S.
        World.team[teamno].arpa[arpano].turning = Character.toUpperCase(dir.charAt(0));
        return "OK";
      } catch (Exception ex) {
        return "FAIL "+ex;
      }
  }

  private String undock(int teamno, int arpano, StringTokenizer tokens) {
    try {
      PhysBardo dest = World.team[teamno].bardo;
      PhysArpa arpa = World.team[teamno].arpa[arpano];
      // Ownership is checked before taking the bardo lock; inside the lock the dock is released
      // and charging stops.
      if ((!arpa.docked)||(dest.dockedArpa!=arpa)) return "FAIL not docked";
      synchronized(dest)
      {
        dest.dockedArpa = null;
        arpa.docked = false;
        arpa.charging = false;
      }
      return "OK";
    } catch (Exception ex) {
      return "FAIL " + ex;
    }
  }

  private String updateLoad(int teamno, int arpano, StringTokenizer tokens) {
    // Replies with the bare number of active teams, without an OK prefix.
    return String.valueOf(World.getActiveTeams());
  }

  private String updateTeam(int teamno, int arpano, StringTokenizer tokens) {
    // Returns the team's xform text as is, with no OK prefix.
    return World.team[teamno].xform();
  }

  private String updateWorld(int teamno, int arpano, StringTokenizer tokens) {
    // Returns the manganese positions from Field.xform, with no OK prefix.
    return World.field.xform();
  }
}
