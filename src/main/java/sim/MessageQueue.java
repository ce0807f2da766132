package sim;

import java.io.Serializable;
import java.util.Vector;

/**
 * Messaggi in attesa per un arpa, il più vecchio per primo
 */
public class MessageQueue implements Serializable {
	private Vector messages = new Vector();
	public synchronized boolean isEmpty() {
		return messages.isEmpty();
	}
	public synchronized void enqueue(String msg) {
		messages.add(msg);
	}
	public synchronized String dequeue() {
		return (String) messages.remove(0);
	}
}
