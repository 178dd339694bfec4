/*
 * Declares a single callback, next, that takes an event of any type.
 */
package mirevel.handler;

public interface HandlerContext {
	void next(Object event);
}
