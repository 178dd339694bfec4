/*
 * Passes an event along the handlers in list order, each handler handing it on by calling next.
 */
package mirevel.engine.handler;

import java.util.ArrayList;
import java.util.List;

import mirevel.context.Context;
import mirevel.handler.HandlerContext;

/** The handlers of one transaction, made from the prototype's "tranHandler" classes. */
public class TranHandlerChain implements HandlerContext {
	private final List<TranHandler> handlers = new ArrayList<TranHandler>();
	private int pos;

	public TranHandlerChain() throws ReflectiveOperationException {
		for (Object c : (List) Context.getPrototype().getInstance("tranHandler")) {
			handlers.add((TranHandler) ((Class) c).newInstance());
		}
	}

	public void fire(TranEvent event) {
		// fire resets pos and each next advances it by one, so a handler that does not call next
		// ends the walk for that event.
		pos = 0;
		next(event);
	}

	public void next(Object event) {
		// Past the last handler, next does nothing, so an empty list makes fire a no-op.
		if (pos < handlers.size()) {
			handlers.get(pos++).handlerTranEvent(this, (TranEvent) event);
		}
	}
}
