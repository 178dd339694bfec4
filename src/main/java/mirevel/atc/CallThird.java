package mirevel.atc;

import mirevel.context.Context;
import mirevel.engine.handler.TranEvent;
import mirevel.engine.handler.TranHandlerChain;

public class CallThird {
	/** Lets the transaction's handlers close what must not stay open while a third party is called. */
	public static void interleave() {
		Context.getInstance(TranHandlerChain.class).fire(TranEvent.EVENT.INTERLEAVE);
	}
}
