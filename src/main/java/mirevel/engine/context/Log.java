/*
 * Logs through a single JdkLog, mapping debug to FINE, info to INFO, warn to WARNING, and both
 * fatal and error to SEVERE.
 */
package mirevel.engine.context;

import java.util.logging.Level;

import mirevel.log.ILog;
import mirevel.log.JdkLog;

public class Log {
	private static final ILog log = new JdkLog();

	public static boolean isInfoEnabled() {
		return log.isEnabled(Level.INFO);
	}

	public static boolean isDebugEnabled() {
		return log.isEnabled(Level.FINE);
	}

	public static void debug(String fmt, Object... args) {
		write(Level.FINE, null, fmt, args);
	}

	public static void info(String fmt, Object... args) {
		write(Level.INFO, null, fmt, args);
	}

	public static void warn(String fmt, Object... args) {
		write(Level.WARNING, null, fmt, args);
	}

	public static void fatal(String fmt, Object... args) {
		write(Level.SEVERE, null, fmt, args);
	}

	public static void error(String fmt, Object... args) {
		write(Level.SEVERE, null, fmt, args);
	}

	public static void error(Throwable t, String fmt, Object... args) {
		write(Level.SEVERE, t, fmt, args);
	}

	private static void write(Level level, Throwable t, String fmt, Object... args) {
		if (log.isEnabled(level)) {
			// Formatting happens only when the level is enabled and args are given, so a fmt with
			// a literal % and no args is logged as it stands; with args, a bad format throws.
			log.log(level, args.length > 0 ? String.format(fmt, args) : fmt, t);
		}
	}
}
