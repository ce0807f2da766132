/*
 * Prints a message to standard output, prefixed by the current date in brackets.
 */
package sim;

import java.util.Date;

public class Logger {
  public Logger() {
    super();
  }
  public static void log(String m) {
    Date now = new Date();
    System.out.println("["+now+"] "+m);
  }
}
