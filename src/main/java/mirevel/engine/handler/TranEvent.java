/*
 * Events that a TranHandlerChain passes to its handlers; CallThird fires INTERLEAVE.
 */
package mirevel.engine.handler;

public interface TranEvent {
	enum EVENT implements TranEvent {
		START, END, EXCEPTION, INTERLEAVE
	}
}
