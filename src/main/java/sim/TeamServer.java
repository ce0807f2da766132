/*
 * Each connection gets its own thread, started by the constructor, which reads command lines,
 * passes each to this connection's CmdProcessor and writes back its reply. At end of stream or on
 * a read error the socket is closed.
 */
package sim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Serve una connessione sul proprio thread: una riga di risposta per ogni comando
 */
public class TeamServer implements Runnable {
	private BufferedReader in;
	private PrintWriter out;
	private Socket sock;
	private CmdProcessor processor = new CmdProcessor();
	public TeamServer(BufferedReader in, PrintWriter out, Socket s) {
		this.in = in;
		this.out = out;
		sock = s;
		new Thread(this, "Team Server").start();
	}
	public void run() {
		try {
			String cmd;
			while((cmd = in.readLine()) != null)
				out.println(processor.parse(cmd));
		} catch (IOException e) {
			System.err.println(e);
		}
		try {
			sock.close();
		} catch (IOException e) {}
	}
}
