package sim;

import java.io.InputStream;
import java.util.Properties;

/**
 * Controlla login e password delle squadre, lette da /passwords.properties (G1=... fino a G25=...)
 */
public class Authenticator {
	private static Properties passwords = null;
	/**
	 * Returns the team index (G1 gives 0), or -1 when the login is refused.
	 */
	public static synchronized int checkCredentials(String login, String key) {
		try {
			if(passwords == null) {
				Properties p = new Properties();
				InputStream is = Authenticator.class.getResourceAsStream("/passwords.properties");
				p.load(is);
				is.close();
				passwords = p;
			}
			if(key.equals(passwords.getProperty(login)))
				return Integer.parseInt(login.substring(1)) - 1;
		} catch (Exception e) {
			Logger.log("AUTH errore: " + e);
		}
		return -1;
	}
}
