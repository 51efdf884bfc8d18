package it.pelrato.app2date;

/**
 * Where the content server is: its host, the ports to probe, and the
 * port that answered the probe.
 */
public class ConfigClass {

	public static String host = "localhost";
	public static String[] ports = { "8080" };

	private static String activeServerPort = ports[0];

	/** Keeps the port the server told to use; false when it is not a port number. */
	public static boolean setActiveServerPort(String port) {
		try {
			int p = Integer.parseInt(port.trim());
			if (p <= 0 || p > 65535) {
				return false;
			}
			activeServerPort = String.valueOf(p);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String getServerUrl() {
		return "http://" + host + ":" + activeServerPort + "/";
	}
}
