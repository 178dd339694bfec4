/*
 * Stores and fetches objects keyed by a class.
 */
package mirevel.engine;

public interface HasProperties {
	void setInstance(Class c, Object o);

	<T> T getInstance(Class<T> c);
}
