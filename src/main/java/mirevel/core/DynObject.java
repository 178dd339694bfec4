/*
 * Stores objects by name in a concurrent map. The class-keyed methods use the class's name as the
 * key, so getInstance(String) with that name reaches the same entry.
 */
package mirevel.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mirevel.engine.HasProperties;

public class DynObject implements HasProperties {
	/**
	 * ConcurrentHashMap rejects nulls, so setInstance with a null object throws
	 * NullPointerException.
	 */
	private final Map<String, Object> props = new ConcurrentHashMap<String, Object>();

	public Object getInstance(String name) {
		return props.get(name);
	}

	@SuppressWarnings("unchecked")
	public <T> T getInstance(Class<T> c) {
		return (T) props.get(c.getName());
	}

	public void setInstance(String name, Object o) {
		props.put(name, o);
	}

	public void setInstance(Class c, Object o) {
		props.put(c.getName(), o);
	}
}
