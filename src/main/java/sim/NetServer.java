/*
 * Listens on HUB_PORT in its own thread and hands each accepted socket, wrapped in a line reader
 * and an auto-flushing writer, to a new TeamServer, then returns to accept.
 */
package sim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server in attesa di connessioni
 */
public class NetServer implements Runnable {
	public static int HUB_PORT = 7890;
	private ServerSocket ssocket = null;
	/**
	 * Read timeout in milliseconds (15 s) that RemoteDisplay applies to its client socket.
	 */
	public static int SO_TIMEOUT = 15*1000;
	private boolean running = true;
	public void exit() {
		if(ssocket == null)
			return;
		try {
			// Cleared before closing, so the IOException that the close makes accept throw in run
			// ends the loop without an error message.
			running = false;
			ssocket.close();
		} catch (IOException e) {
			System.err.println("Errore nella chiusura dei socket");
			System.err.println(e);
		}
	}
	public void run() {
		try {
			ssocket = new ServerSocket(HUB_PORT);
			while(running) {
				Socket s = ssocket.accept();
				Logger.log(new StringBuffer("CONNECT from ")
					.append(s.getInetAddress().getHostName()).toString());
				BufferedReader in = new BufferedReader(
					new InputStreamReader(s.getInputStream()));
				PrintWriter out = new PrintWriter(
					new OutputStreamWriter(s.getOutputStream()), true);
				new TeamServer(in, out, s);				
			}
		} catch (IOException e) {
			if(running) {
				System.err.println("Trouble with server sockets");
				System.err.println(e);
			}
		}
	}
}
