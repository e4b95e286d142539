/*
 * Stand-in for the host program's logging: writes every message to standard error.
 */
package vellavex.log;

import java.text.MessageFormat;

public class Log {

	public static void errorMessage(String message, Object... arguments) {
		System.err.println("ERROR: " + MessageFormat.format(message, arguments));
	}

	public static void logException(String message, Throwable exception, Object... arguments) {
		System.err.println("EXCEPTION: " + MessageFormat.format(message, arguments));
		exception.printStackTrace();
	}

	public static void warning(String message) {
		System.err.println("WARNING: " + message);
	}

	public static void printInfoText(String message, Object... arguments) {
		System.err.println("INFO: " + MessageFormat.format(message, arguments));
	}
}
