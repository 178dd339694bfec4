/*
 * Rewrites a throwable's stack trace in place, keeping every frame whose class lies outside the
 * java.lang.reflect, sun.reflect and jdk.internal.reflect packages.
 */
package mirevel.exception;

import java.util.ArrayList;
import java.util.List;

public class StackTraceElements {
	/** Drops the reflection frames from the trace of t. */
	public static void filterStackTrace(Throwable t) {
		List<StackTraceElement> kept = new ArrayList<StackTraceElement>();
		for (StackTraceElement e : t.getStackTrace()) {
			String c = e.getClassName();
			if (!c.startsWith("java.lang.reflect.") && !c.startsWith("sun.reflect.") && !c.startsWith("jdk.internal.reflect.")) {
				kept.add(e);
			}
		}
		// Only t itself changes, and the traces of its causes and suppressed exceptions are left
		// as they were.
		t.setStackTrace(kept.toArray(new StackTraceElement[0]));
	}
}
