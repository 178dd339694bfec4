/*
 * Forwards both ILog calls to the java.util.logging logger named mirevel, whose level and handlers
 * decide what is enabled and written.
 */
package mirevel.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/** ILog on java.util.logging. */
public class JdkLog implements ILog {
	private final Logger logger = Logger.getLogger("mirevel");

	public boolean isEnabled(Level level) {
		return logger.isLoggable(level);
	}

	public void log(Level level, String msg, Throwable t) {
		logger.log(level, msg, t);
	}
}
