/*
 * Base for transaction handlers: it routes START, END and EXCEPTION to the overridable hooks.
 */
package mirevel.engine.handler;

import mirevel.context.Context;
import mirevel.handler.HandlerContext;

public abstract class TranHandler {
	protected void handlerTranEvent(HandlerContext ctx, TranEvent event) {
		if (event == TranEvent.EVENT.START) {
			handleTranStart();
		} else if (event == TranEvent.EVENT.END) {
			handleTranEnd();
		} else if (event == TranEvent.EVENT.EXCEPTION) {
			handleException(Context.getInstance(Exception.class));
		}
		// Every event, INTERLEAVE included, is then passed on; an override that skips ctx.next
		// stops the chain.
		ctx.next(event);
	}

	protected void handleTranStart() {
	}

	protected void handleTranEnd() {
	}

	protected void handleException(Exception e) {
	}
}
