/*
 * Runs the simulator window as a network client: it logs in to the hub as one team and, instead of
 * simulating, polls the server every 250 ms and copies the replies into the static World state
 * that MapDisplay paints. Each request is one command line answered by one reply line through
 * exec, which reconnects and resends once if the stream ends. The team's own pieces are refreshed
 * every tick, the nodule list every 8th tick and the load figure every 10th, until the window is
 * closed, when it sends LOGOUT.
 */
package sim;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public class RemoteDisplay extends Simulator {
	private BufferedReader in;
	private PrintWriter out;
	public int teamno;
	private Socket sock = null;
	private String server;
	private String password;
	private String login;
public RemoteDisplay(String serverName, String loginName, String pass) {
	super();
	server = serverName;
	login = loginName;
	password = pass;
	reconnect();
}
public void connect() {
	// Up to 10 attempts, one second apart; any previous socket is closed before each try.
	int n = 10;
	
	IOException error = null;
	
	while(n-->0) {
		if(sock != null) {
			try {sock.close();} catch (Exception e) {};
		}
		try {
			sock = new Socket(server, NetServer.HUB_PORT);
			sock.setSoTimeout(NetServer.SO_TIMEOUT);
			out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream()), true);
			in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			out.println(new StringBuffer().append(CmdProcessor.MAGIC_LOGIN_CODE)
				.append(" LOGIN ").append(login).append(" ").append(password).toString());
			String resp = in.readLine();
			if(resp == null)
				throw new IOException("Connessione chiusa dal server");
			// A reply not starting with OK, in any letter case, is a rejected login: it is printed
			// and the process exits with status 5 instead of retrying.
			if(!resp.regionMatches(true, 0, "OK", 0, 2)) {
				System.err.println(resp);
				sock.close();
				System.exit(5);
			}
			// The login carries the team number after its first character, counted from 1: login
			// G3 gives teamno 2.
			teamno = Integer.parseInt(login.substring(1))-1;
			return;
		} catch (IOException e) {
			try {
				error = e;
				Thread.sleep(1000L);
			} catch (InterruptedException e2) {}
		}
	}
	// Reached only after all 10 attempts failed with an IOException; the last one is reported and
	// the process exits with status 10.
	if(error != null) {
		System.err.println(new StringBuffer().append("Impossibile connettersi a ").append(server).append(":").toString());
		System.err.println(error);
		System.exit(10);
	}
}
public String exec(String cmd) throws IOException {
	out.println(cmd);
	String r = in.readLine();
	// A null reply means the stream ended. The command is resent once over a new connection, and a
	// second null is thrown to the caller as an IOException.
	if(r == null) {
		reconnect();
		out.println(cmd);
		r = in.readLine();
	}
	if(r == null)
		throw new IOException("Connessione chiusa dal server");
	return r;
}
public static void main(String[] args) {
	String serv;
	// Arguments are login, password and an optional server host, which defaults to localhost.
	if(args.length <= 2)
		serv = "localhost";
	else
		serv = args[2];
	RemoteDisplay rm= new RemoteDisplay(serv, args[0], args[1]);
	rm.window.setTitle(new StringBuffer()
		.append(rm.window.getTitle()).append(": ").append(args[0]).toString());
	rm.window.setStatus(new StringBuffer().append("Connesso a ").append(serv).toString());
	rm.run();
	System.exit(0);
}
public void reconnect() {
	// The previous status text is restored once connect returns.
	String s = window.getStatus();
	window.setStatus(new StringBuffer().append("Connessione a ").append(server).append("...").toString());
	connect();
	window.setStatus(s);
}
public void run() {
	long i = 0;
	long time = 250;
	// The own team stays hidden until the first updateTeam fills in its positions and marks it
	// active.
	World.team[teamno].active = false;
	window.setSpecialTeam(teamno);
	updateWorld();
	window.repaint(1000);
	while(window.isDisplayable()) {
		long ticktime = System.currentTimeMillis();
		if(window.isRefreshEnabled()) {
			updateTeam();
			if(i % 8 == 0)
				updateWorld();
			window.repaint(100);
		}
		if(i % 10 == 0) {
			updateLoad();
			window.repaint(100);
			// time is the sleep left over from the last tick, so this shows how many of the 250 ms
			// that tick's work took.
			window.setTime(250-(int)time);
		}
		i++;
		try {
			time = ticktime + 250 - System.currentTimeMillis();
			if(time > 0)
				Thread.sleep(time);
		} catch (InterruptedException e) {}
	}
	try {
		exec("0 LOGOUT");
		sock.close();
	} catch(IOException e) {
		System.err.println(e);
		e.printStackTrace();
	}
}
public void updateLoad() {
	try {
		String resp = exec("0 UPDATELOAD");
		StringTokenizer st = new StringTokenizer(resp);
		int i = Integer.parseInt(st.nextToken());
		window.setLoad(i);
	} catch(IOException e) {
		this.reconnect();
	}
}
public void updateTeam() {
	try {
		String resp = exec("0 UPDATETEAM");
		// The reply is bardo x,y then one x,y pair per arpa, the layout Team.xform builds; a short
		// reply makes nextToken throw.
		StringTokenizer st = new StringTokenizer(resp, ", ");
		World.team[teamno].bardo.pos.x = Integer.parseInt(st.nextToken());
		World.team[teamno].bardo.pos.y = Integer.parseInt(st.nextToken());
		for(int j = 0; j < Team.numArpa; j++) {
			World.team[teamno].arpa[j].pos.x = Integer.parseInt(st.nextToken());
			World.team[teamno].arpa[j].pos.y = Integer.parseInt(st.nextToken());
		}
		World.team[teamno].active = true;
	} catch(IOException e) {
		this.reconnect();
	}
}
public void updateWorld() {
	try {
		String resp = exec("0 UPDATEWORLD");
		StringTokenizer st = new StringTokenizer(resp, ", ");
		Vector vec = World.field.manganese;
		synchronized(vec) {
			// Replaced wholesale under the list's lock, so a concurrent paint never sees it half
			// filled.
			vec.clear();
			while(st.hasMoreTokens()) {
				int x = Integer.parseInt(st.nextToken());
				int y = Integer.parseInt(st.nextToken());
				vec.add(new Point2D.Double(x, y));
			}
		}
	} catch(IOException e) {
		this.reconnect();
	}
}
}
