package mirevel.engine.context;

import java.util.ArrayList;
import java.util.List;

public class Err {
	private static final List<String> errors = new ArrayList<String>();

	public static synchronized void addError(String fmt, Object... args) {
		String msg = String.format(fmt, args);
		Log.error(msg);
		errors.add(msg);
	}

	/** The errors recorded since the last call, which clears them. */
	public static synchronized List<String> takeErrors() {
		List<String> taken = new ArrayList<String>(errors);
		errors.clear();
		return taken;
	}
}
