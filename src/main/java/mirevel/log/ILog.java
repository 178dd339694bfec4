/*
 * Logging abstraction keyed by java.util.logging levels, with a level check separate from the log
 * call.
 */
package mirevel.log;

import java.util.logging.Level;

public interface ILog {
	boolean isEnabled(Level level);

	void log(Level level, String msg, Throwable t);
}
