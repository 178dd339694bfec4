/*
 * Resolves objects per thread first and falls back to a single DynObject that all threads share.
 * seed registers an object for the current thread under a class, and clear drops all of that
 * thread's seeds.
 */
package mirevel.context;

import java.util.HashMap;
import java.util.Map;

import mirevel.core.DynObject;

public class Context {
	private static final DynObject prototype = new DynObject();
	private static final ThreadLocal<Map<Class, Object>> seeds = new ThreadLocal<Map<Class, Object>>() {
		protected Map<Class, Object> initialValue() {
			return new HashMap<Class, Object>();
		}
	};

	public static DynObject getPrototype() {
		return prototype;
	}

	public static void seed(Class c, Object o) {
		seeds.get().put(c, o);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> c) {
		Object o = seeds.get().get(c);
		// Lookup uses the exact class given, so an object seeded under a subclass is not found
		// when asking for its superclass.
		return o != null ? (T) o : prototype.getInstance(c);
	}

	public static void clear() {
		seeds.get().clear();
	}
}
